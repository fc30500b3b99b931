/*
 * First step of password recovery, with fields for the account and a code. The back row finishes
 * the screen, and the next-step button opens NewPswActivity.
 */
package com.braroto.statics.braroto.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroto.statics.braroto.R;

public class ForgetActivity extends Activity implements View.OnClickListener {

    private LinearLayout back_layout;
    private EditText et_find_user;
    private EditText et_find_code;
    private TextView tv_get_code;
    private TextView tv_next_step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        init();
    }

    private void init(){
        back_layout = (LinearLayout) findViewById(R.id.forget_back_layout);
        et_find_user = (EditText) findViewById(R.id.et_find_user);
        et_find_code = (EditText) findViewById(R.id.et_find_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code_find);
        tv_next_step = (TextView) findViewById(R.id.tv_find_next_step);

        // Listeners are attached inside init, after the lookups, so the fields are already bound
        // when a tap arrives.
        back_layout.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        tv_next_step.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back_layout){
            finish();
        }else if (v == tv_get_code){

        }else if (v == tv_next_step){
            // This screen is not finished, so pressing back on the new-password screen returns
            // here with the typed values kept; the fields are not checked before moving on.
            startActivity(new Intent(this,NewPswActivity.class));
        }
    }
}
