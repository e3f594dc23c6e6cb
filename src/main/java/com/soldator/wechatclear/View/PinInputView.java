/*
 * Builds a PIN keypad in code and keeps the typed digits in one StringBuilder that both the key
 * handler and the dots view's drawing read. Every key click goes through press. press edits the
 * buffer, redraws the dots and calls the completion listener once the buffer holds PIN_LENGTH
 * digits. showError sets the error flag from outside; drawing reads it, and press clears it
 * together with the buffer on the next key.
 */
package com.soldator.wechatclear.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldator.wechatclear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * PIN pad: a row of dots above a keypad (1-9, 取消, 0, 删除). When PIN_LENGTH digits are in, the
 * completion listener gets them. showError() turns the dots red until the next key is pressed.
 */
public class PinInputView extends LinearLayout {
    /**
     * Sets both how many dots are drawn and the length at which the completion listener fires.
     */
    public static final int PIN_LENGTH = 4;

    public interface CancelClickListener {
        void onCancelClick();
    }

    public interface OnPinCompleteListener {
        void onPinComplete(String pin);
    }

    private final StringBuilder pin = new StringBuilder();
    /**
     * Holds every key except 取消, so 删除 also takes the colour passed to setNumColor.
     */
    private final List<TextView> numKeys = new ArrayList<>();
    private TextView cancelButton;
    private final View dots;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pointColor = Color.WHITE;
    private boolean error;
    private CancelClickListener cancelClickListener;
    private OnPinCompleteListener pinCompleteListener;

    public PinInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        dots = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                float radius = dp(6), step = dp(28);
                // x is the centre of the first dot, placed so that the row is centred. With 4 dots
                // 28dp apart, the centres span 84dp, and x is half of the width left over.
                float x = (getWidth() - step * (PIN_LENGTH - 1)) / 2f;
                paint.setStrokeWidth(dp(1.5f));
                for (int i = 0; i < PIN_LENGTH; i++) {
                    paint.setColor(error ? getResources().getColor(R.color.WariningRed, null) : pointColor);
                    // Filled dots count the digits typed so far. In the error state every dot is
                    // filled red, however many digits are in.
                    paint.setStyle(error || i < pin.length() ? Paint.Style.FILL : Paint.Style.STROKE);
                    canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
                }
            }
        };
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, (int) dp(48)));
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "取消", "0", "删除"};
        LinearLayout row = null;
        // Labels go three to a row, making four rows of 60dp. A new row starts at indices 0, 3, 6
        // and 9, so row is always set before a key is added to it.
        for (int i = 0; i < labels.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) dp(60)));
            }
            final String label = labels[i];
            TextView key = new TextView(context);
            key.setText(label);
            key.setGravity(Gravity.CENTER);
            // Single-character labels are the digits and get the larger text.
            key.setTextSize(label.length() == 1 ? 26 : 16);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(label);
                }
            });
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            if (label.equals("取消")) {
                cancelButton = key;
            } else {
                numKeys.add(key);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void press(String label) {
        if (label.equals("取消")) {
            if (cancelClickListener != null) {
                cancelClickListener.onCancelClick();
            }
            return;
        }
        // The first key after an error starts from an empty entry; if that key is 删除, the entry
        // just stays empty.
        if (error) {
            error = false;
            pin.setLength(0);
        }
        if (label.equals("删除")) {
            if (pin.length() > 0) {
                pin.setLength(pin.length() - 1);
            }
        } else {
            // A digit pressed when the entry is already full starts a new entry with that digit,
            // so the buffer never grows past PIN_LENGTH.
            if (pin.length() == PIN_LENGTH) {
                pin.setLength(0);
            }
            pin.append(label);
        }
        dots.invalidate();
        // The full entry stays in the buffer after the listener gets it. The next digit then
        // starts over through the full-buffer branch above.
        if (label.length() == 1 && pin.length() == PIN_LENGTH && pinCompleteListener != null) {
            pinCompleteListener.onPinComplete(pin.toString());
        }
    }

    public void setOnCancelClickListener(CancelClickListener listener) {
        cancelClickListener = listener;
    }

    public void setOnPinCompleteListener(OnPinCompleteListener listener) {
        pinCompleteListener = listener;
    }

    /** Empties the entry; red dots from showError() stay until the next key. */
    public void clearInput() {
        pin.setLength(0);
        dots.invalidate();
    }

    public void showError() {
        error = true;
        dots.invalidate();
    }

    public void setNumColor(int colour) {
        for (TextView key : numKeys) {
            key.setTextColor(colour);
        }
    }

    public void setCancelButtonColor(int colour) {
        cancelButton.setTextColor(colour);
    }

    public void setPointColor(int colour) {
        pointColor = colour;
        dots.invalidate();
    }
}
