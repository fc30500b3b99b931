/*
 * Shows the profile screen. Each time it resumes it switches between the logged-in and logged-out
 * layouts according to Common.isLogin, and a tap opens the settings or login screen. The header
 * image is sized from the screen height once, in onCreate.
 */
package com.braroto.statics.braroto.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.Login.LoginActivity;
import com.braroto.statics.braroto.R;

public class MeActivity extends Activity  implements View.OnClickListener{
    private ImageView iv_setting;
    private ImageView iv_top_tip;
    private TextView tv_login;
    private RelativeLayout not_login_layout;
    private LinearLayout is_login_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        not_login_layout = (RelativeLayout) findViewById(R.id.not_login_layout);
        is_login_layout = (LinearLayout) findViewById(R.id.is_login_layout);
        iv_top_tip = (ImageView) findViewById(R.id.iv_me_pic);
        iv_setting = (ImageView) findViewById(R.id.iv_me_setting);
        tv_login = (TextView) findViewById(R.id.tv_login_once);
        iv_setting.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        setHeight(iv_top_tip);
        iv_top_tip.setBackgroundResource(R.drawable.top_pic);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume rather than onCreate, so returning from LoginActivity, or from a
        // logout in SettingActivity, updates the layout without recreating the activity.
        if(!Common.isLogin){
            not_login_layout.setVisibility(View.VISIBLE);
            is_login_layout.setVisibility(View.GONE);
        }else{
            not_login_layout.setVisibility(View.GONE);
            is_login_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==iv_setting){
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }else if(v==tv_login){
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Sets the view's height to five elevenths of the display height; on a 1920-pixel display that
     * is 5*1920/11 = 872 after integer division. The cast requires the view's parent to be a
     * RelativeLayout.
     */
    private void setHeight(View v){
        Display display = getWindowManager().getDefaultDisplay();
        // 取得 屏幕 高度值 height
        int height = display.getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.height = 5 * height / 11;
        v.setLayoutParams(layoutParams);
    }
}
