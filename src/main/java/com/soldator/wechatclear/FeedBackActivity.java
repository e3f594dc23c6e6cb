/*
 * Collects feedback text and passes it to whatever app the user picks: the send button builds an
 * ACTION_SEND plain-text intent and shows a chooser titled 发送反馈.
 */
package com.soldator.wechatclear;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.soldator.wechatclear.permission.ThemeUtils;

/**
 * Feedback page of the drawer: takes the user's text and hands it on with a send intent.
 */
public class FeedBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the inflated layout uses it.
        ThemeUtils.applyTheme(this, true, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText feedbackText = findViewById(R.id.feedbackText);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is read when the button is pressed, so an empty field still sends an
                // empty message.
                intent.putExtra(Intent.EXTRA_TEXT, feedbackText.getText().toString());
                startActivity(Intent.createChooser(intent, "发送反馈"));
            }
        });
    }
}
