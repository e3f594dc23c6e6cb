/*
 * Builds a settings row in code. A vertical title and subtitle column takes all free width, and a
 * SwitchMaterial sized to its content follows it. The text colours come from the theme attributes
 * textTitle and textSubTitle at construction. The setters then act directly on the text views or
 * the switch. Nothing links the switch's checked state to the row, so callers set it and listen
 * for it themselves.
 */
package com.soldator.wechatclear.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.soldator.wechatclear.R;
import com.soldator.wechatclear.permission.ThemeUtils;

/**
 * A settings row: title, subtitle below it, and a switch on the right (hidden with
 * setSwitchVisable(-1)). The row's own click and the switch's click are separate listeners.
 */
public class SubTitleTextView extends LinearLayout {
    private final TextView titleText;
    private final TextView subTitleText;
    private final SwitchMaterial aSwitch;

    public SubTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp converted to pixels for the screen density; the vertical padding is half of that.
        // At density 3 this gives 48px at the sides and 24px at the top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleText = new TextView(context);
        titleText.setTextSize(16);
        titleText.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textTitle, context));
        subTitleText = new TextView(context);
        subTitleText.setTextSize(13);
        subTitleText.setTextColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, context));
        texts.addView(titleText);
        texts.addView(subTitleText);
        // Width 0 with weight 1 lets the text column take all the space the switch does not use,
        // which pushes the switch to the right edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        aSwitch = new SwitchMaterial(context);
        addView(aSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setSubTitleText(CharSequence text) {
        subTitleText.setText(text);
    }

    public void setSubTitleColor(int colour) {
        subTitleText.setTextColor(colour);
    }

    /** -1 hides the switch; any other value shows it. */
    public void setSwitchVisable(int visibility) {
        aSwitch.setVisibility(visibility == -1 ? GONE : VISIBLE);
    }

    public void setSwitchOnClickListener(OnClickListener listener) {
        aSwitch.setOnClickListener(listener);
    }

    public void setSwitchEnable(boolean enable) {
        aSwitch.setEnabled(enable);
    }

    public void setaSwitchChecked(boolean checked) {
        // setChecked changes the switch without a click, so the listener from
        // setSwitchOnClickListener is not called.
        aSwitch.setChecked(checked);
    }

    /** A disabled row is dimmed and takes no clicks. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only this view's own enabled state changes; the switch keeps its own, which
        // setSwitchEnable controls.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
