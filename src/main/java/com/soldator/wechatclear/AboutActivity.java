/*
 * Shows the about screen: applies the theme and window setup, adds a toolbar whose back arrow
 * closes the activity, and fills the version line from DeviceInfo.
 */
package com.soldator.wechatclear;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dratevio.user_module.DeviceInfo;
import com.soldator.wechatclear.permission.StatusBarUtil;
import com.soldator.wechatclear.permission.StatusBarUtil2;
import com.soldator.wechatclear.permission.ThemeUtils;

/**
 * 关于: the app's name and installed version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and window setup run before super.onCreate, so the views inflated afterwards are
        // created under the chosen theme.
        ThemeUtils.applyTheme(this, false, true);
        StatusBarUtil2.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.version)).setText("版本 " + new DeviceInfo(this).getVersionName());
    }
}
