/*
 * Shows the installed version from the package manager, and closes when the back area is tapped.
 */
package com.braroto.statics.braroto.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.about_back_layout).setOnClickListener(this);
        TextView tv_version = (TextView) findViewById(R.id.tv_about_version);
        // If the package cannot be read, the version is empty and only the "版本 " prefix shows.
        tv_version.setText("版本 " + Common.getCurrentVersion(this));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
