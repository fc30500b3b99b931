/*
 * Uses one click handler for back and commit. Back closes the screen; commit trims the text, then
 * either toasts on empty or starts a mailto intent with a fixed subject and the text as body.
 */
package com.braroto.statics.braroto.Setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braroto.statics.braroto.R;

/**
 * Takes a feedback text and hands it to a mail app, addressed to MailActivity.MAIL.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
    private View back_layout;
    private EditText et_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        back_layout = findViewById(R.id.feedback_back_layout);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        back_layout.setOnClickListener(this);
        findViewById(R.id.tv_feedback_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity, so any clicked view other than back is treated as
        // commit.
        if (v == back_layout) {
            finish();
            return;
        }
        // Trimming first means text made only of spaces counts as empty.
        String text = et_feedback.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
        } else {
            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail
            // addresses.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MailActivity.MAIL));
            intent.putExtra(Intent.EXTRA_SUBJECT, "青年读诗意见反馈");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
        }
    }
}
