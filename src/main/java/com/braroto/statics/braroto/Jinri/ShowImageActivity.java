/*
 * Loads the URL from the intent into a full-screen image view with Glide, and closes when that
 * view is tapped.
 */
package com.braroto.statics.braroto.Jinri;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.braroto.statics.braroto.R;

/**
 * The reciter's avatar (extra avatar, a URL) shown large; a tap closes it.
 */
public class ShowImageActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        ImageView iv_show_image = (ImageView) findViewById(R.id.iv_show_image);
        // The placeholder drawable shows while the image is loading.
        Glide.with(this).load(getIntent().getStringExtra("avatar")).placeholder(R.drawable.avatar_holder).into(iv_show_image);
        iv_show_image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The image view is the only view with this listener, so any tap ends the screen.
        finish();
    }
}
