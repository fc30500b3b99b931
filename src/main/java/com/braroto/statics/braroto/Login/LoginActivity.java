/*
 * Signs a user in by checking the trimmed username and password. When both are present, a modal
 * progress dialog appears and a worker thread compares them with a fixed literal. The worker posts
 * the outcome to a main-thread Handler, which dismisses the dialog and sets the shared
 * Common.isLogin flag. On success the handler also finishes the activity. The register and forgot
 * links open their own screens.
 */
package com.braroto.statics.braroto.Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.R;

public class LoginActivity extends Activity implements View.OnClickListener {

    private TextView tv_login;
    private TextView tv_reg;
    private TextView tv_forget;
    private EditText et_username;
    private EditText et_psw;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        // initListener uses the fields that init has just assigned, so the two calls must run in
        // this order.
        initListener();
    }

    private void init(){
        tv_login = (TextView) findViewById(R.id.tv_btn_login);
        tv_forget = (TextView) findViewById(R.id.tv_btn_forget);
        tv_reg = (TextView) findViewById(R.id.tv_btn_reg);
        et_username = (EditText) findViewById(R.id.et_login_username);
        et_psw = (EditText) findViewById(R.id.et_login_psw);
    }

    private void initListener(){
        tv_forget.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_reg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_login){
            login();
        }else if (v == tv_reg){
            startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
        }else if (v == tv_forget){
            startActivity(new Intent(LoginActivity.this,ForgetActivity.class));
        }
    }

    private void login(){
        final String username = et_username.getText().toString().trim();
        final String psw = et_psw.getText().toString().trim();
        // Both values are trimmed first, so whitespace-only input counts as empty and neither the
        // dialog nor the thread starts.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(psw)){
            Toast.makeText(this, "请输入用户名或密码", Toast.LENGTH_SHORT).show();
        }else {
            // The dialog is assigned before the thread starts, so the handler always has one to
            // dismiss.
            progressDialog = ProgressDialog.show(this,"登录","正在登录，请稍后");
            new Thread(){
                public void run() {
                    Message msg = new Message();
                    // what is 0 for a match and 1 for a mismatch, the two codes handleMessage
                    // branches on.
                    if (username.equals("123456") && psw.equals("123456")){
                        msg.what = 0;
                    }else {
                        msg.what = 1;
                    }
                    // The worker cannot touch views, so the result travels as a Message to the
                    // handler.
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Built during construction on the main thread, so this Handler uses the main looper and
     * handleMessage may update the UI.
     */
    private Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
          progressDialog.dismiss();
          if (msg.what == 0){
              // A failed attempt sets the flag back to false even if an earlier login had set it
              // true.
              Common.isLogin = true;
              Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
              finish();
          }else if (msg.what == 1){
              Common.isLogin = false;
              Toast.makeText(getApplicationContext(), "账号或密码错误，请重新输入", Toast.LENGTH_SHORT).show();
          }
      }
    };
}
