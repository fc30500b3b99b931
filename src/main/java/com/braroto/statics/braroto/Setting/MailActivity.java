/*
 * Shows the public address constant and closes on a tap of the back area. FeedBackActivity uses
 * the same constant as its mail recipient.
 */
package com.braroto.statics.braroto.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braroto.statics.braroto.R;

/**
 * The address that poems and recordings are sent to.
 */
public class MailActivity extends Activity implements View.OnClickListener {
    //投稿和反馈的邮箱
    public static final String MAIL = "verse@verse-app.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        // This is the only view with a listener, so onClick needs no check of which view was
        // tapped.
        findViewById(R.id.mail_back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_mail)).setText(MAIL);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
