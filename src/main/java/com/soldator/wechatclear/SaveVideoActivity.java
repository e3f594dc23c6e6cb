/*
 * An activity that only shows R.layout.activity_save_video and has no logic of its own.
 */
package com.soldator.wechatclear;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SaveVideoActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_video);
    }

}
