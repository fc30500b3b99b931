/*
 * Shows the profile form that opens after SMS verification succeeds in registration. init binds
 * the views and makes this activity the listener for taps and for gender changes. One onClick
 * tells the tapped views apart by reference, and the back row closes the screen. onCheckedChanged
 * logs which gender button is now checked.
 */
package com.braroto.statics.braroto.Login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braroto.statics.braroto.R;

/**
 * Acting as both listener types means every handler must dispatch on which view or group fired it.
 */
public class FillInInfoActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    private ImageView iv_info_avatar;
    private EditText et_info_username;
    private EditText et_info_psw;
    private TextView tv_info_commit;
    private RadioGroup sex;
    private RadioButton male;
    private RadioButton female;
    private LinearLayout back_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_in_info);
        // init must follow setContentView, since findViewById searches the layout just inflated;
        // called earlier, every lookup would return null.
        init();
    }

    private void init(){
        iv_info_avatar = (ImageView) findViewById(R.id.iv_info_avatar);
        et_info_username = (EditText) findViewById(R.id.et_info_username);
        et_info_psw = (EditText) findViewById(R.id.et_info_psw);
        tv_info_commit = (TextView) findViewById(R.id.tv_info_commit);
        sex = (RadioGroup) findViewById(R.id.rg_sex);
        male = (RadioButton) findViewById(R.id.rb_man);
        female = (RadioButton) findViewById(R.id.rb_woman);
        back_layout = (LinearLayout) findViewById(R.id.info_back_layout);

        tv_info_commit.setOnClickListener(this);
        iv_info_avatar.setOnClickListener(this);
        back_layout.setOnClickListener(this);
        sex.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reference comparison works because init registered this listener on exactly these field
        // objects.
        if (v == iv_info_avatar){

        }else if (v == tv_info_commit){

        }else if (v == back_layout){
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the newly checked button's id, matched against the bound buttons' ids;
        // clearing the group reports -1, which matches neither branch, so nothing is logged.
        if (checkedId == male.getId()){
            Log.e("tag","=================>man");
        }else if (checkedId == female.getId()){
            Log.e("tag","=================>woman");
        }
    }
}
