/*
 * Chooses between the light and dark app themes and sets the status bar icon style to match.
 * applyTheme follows the system night mode when the auto-dark preference is on, and otherwise the
 * stored dark-mode preference, then calls setTheme. A theme only reaches views inflated after it
 * is set, so the call belongs before setContentView. The other helpers resolve a theme color
 * attribute and read the system night flag.
 */
package com.soldator.wechatclear.permission;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import com.soldator.wechatclear.R;

public final class ThemeUtils {
    public static final ThemeUtils INSTANCE = new ThemeUtils();

    private ThemeUtils() {
    }

    /**
     * Resolves the attribute through the context's theme, following references, and returns the
     * raw data. If the attribute is absent, the data of 0 from the fresh TypedValue comes back.
     */
    public static final int getThemeAttrColor(int attrColor, Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attrColor, typedValue, true);
        return typedValue.data;
    }

    /**
     * The two flags act the same way: either one makes a dark theme clear the light status bar and
     * a light theme set it.
     */
    public static final void applyTheme(Activity context, boolean darkStatusBar, boolean lightStatusBar) {
        if (SettingsPrefs.isAutoDarkMode((Context) context)) {
            if (isDarkMode((Activity) context)) {
                context.setTheme(R.style.AppThemeDark);
                if (lightStatusBar) {
                    StatusBarUtil.clearLightStatusBar((Activity) context);
                }

                if (darkStatusBar) {
                    StatusBarUtil.clearLightStatusBar((Activity) context);
                }
            } else {
                context.setTheme(R.style.AppThemeLight);
                if (lightStatusBar) {
                    StatusBarUtil.setLightStatusBar((Activity) context);
                }

                if (darkStatusBar) {
                    StatusBarUtil.setLightStatusBar((Activity) context);
                }
            }
        } else if (SettingsPrefs.isDarkMode((Context) context)) {
            context.setTheme(R.style.AppThemeDark);
            if (lightStatusBar) {
                StatusBarUtil.clearLightStatusBar((Activity) context);
            }

            if (darkStatusBar) {
                StatusBarUtil.clearLightStatusBar((Activity) context);
            }
        } else {
            context.setTheme(R.style.AppThemeLight);
            if (lightStatusBar) {
                StatusBarUtil.setLightStatusBar((Activity) context);
            }

            if (darkStatusBar) {
                StatusBarUtil.setLightStatusBar((Activity) context);
            }
        }

    }

    public static final boolean isDarkMode(Activity context) {
        Resources resources = context.getResources();
        int uiMode = resources.getConfiguration().uiMode;
        // Keeps only the night bits of uiMode. For example, 0x21 (normal type plus night yes)
        // masks to 0x20 and gives true.
        int nightMode = uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
