/*
 * Last step of password recovery, opened from ForgetActivity. It reads the new password and shows
 * a toast if, after trimming, it is shorter than six characters.
 */
package com.braroto.statics.braroto.Login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroto.statics.braroto.R;

public class NewPswActivity extends Activity implements View.OnClickListener {

    private LinearLayout back_layout;
    private EditText et_new_psw;
    private TextView tv_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_psw);
        back_layout = (LinearLayout) findViewById(R.id.new_psw_back_layout);
        et_new_psw = (EditText) findViewById(R.id.et_new_psw);
        tv_commit = (TextView) findViewById(R.id.tv_new_psw_commit);

        back_layout.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back_layout){
            finish();
        }else if (v == tv_commit){
            new_psw_commit();
        }
    }

    private void new_psw_commit(){
        String psw = et_new_psw.getText().toString().trim();
        // Length is measured after trim, so " abc12 " counts as 5 and is rejected; six or more
        // characters raises no toast.
        if (psw.length() < 6){
            Toast.makeText(this, "新密码长度不能小于6位", Toast.LENGTH_SHORT).show();
        }
    }
}
