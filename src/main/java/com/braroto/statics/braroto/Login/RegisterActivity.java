/*
 * Registers a phone number through SMSSDK verification codes. init starts the SDK and registers an
 * EventHandler that forwards each SDK callback as a Message to handler. getCode asks for a code
 * and runs a countdown thread that posts ticks to the same handler. commit submits the entered
 * code and shows a centred spinner. A successful verification opens FillInInfoActivity, and
 * onDestroy unregisters the SDK handlers.
 */
package com.braroto.statics.braroto.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.R;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private EditText et_user;
    private EditText et_code;
    private TextView tv_cancel;
    private TextView tv_get_code;
    private TextView tv_commit;
    /**
     * Seconds left before another code can be requested: the countdown thread decrements it, the
     * handler reads it for the label and resets it to 60 when the countdown ends.
     */
    private int countdown = 60;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init(){
        et_user = (EditText) findViewById(R.id.et_reg_user);
        et_code = (EditText) findViewById(R.id.et_reg_code);
        tv_cancel = (TextView) findViewById(R.id.tv_reg_cancel);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_commit = (TextView) findViewById(R.id.tv_reg_commit);

        tv_cancel.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        tv_commit.setOnClickListener(this);

        // Created here but not added to any layout; createProgressBar adds it on the first commit.
        progressBar = new ProgressBar(this);

        // The SDK is initialised before the event handler is registered and before getCode or
        // commit can call it.
        SMSSDK.initSDK(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        EventHandler eventHandler = new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);

    }

    /**
     * Bound to the main looper at construction, this handler takes three kinds of message: -2
     * countdown ticks, -1 countdown end, and SDK results.
     */
    private Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
          if (msg.what == -2){
              // countdown is read when the tick is handled, so it may already have been
              // decremented by the worker.
              tv_get_code.setText("重新发送("+countdown+")");
          }else if (msg.what == -1){
              tv_get_code.setText("获取验证码");
              tv_get_code.setClickable(true);
              // The reset to 60 lets the next request start a full countdown.
              countdown = 60;
          }else {
              int event = msg.arg1;
              int result = msg.arg2;
              Object data = msg.obj;
              if (result == SMSSDK.RESULT_COMPLETE){
                  if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                      // This hides the spinner that commit showed; the spinner is hidden only
                      // here, on successful verification.
                      progressBar.setVisibility(View.GONE);
                      Toast.makeText(getApplicationContext(), "验证码验证成功", Toast.LENGTH_SHORT).show();
                      startActivity(new Intent(RegisterActivity.this,FillInInfoActivity.class));
                      finish();
                  }else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
                      Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                  }else {
                      ((Throwable) data).printStackTrace();
                  }
              }else if (result == SMSSDK.RESULT_ERROR) {
                  // Shown for a failed result of any event, including a code submission.
                  Toast.makeText(getApplicationContext(), "验证码发送失败，请重新发送", Toast.LENGTH_SHORT).show();
              }
          }
      }
    };

    @Override
    public void onClick(View v) {
        if (v == tv_cancel){
            finish();
        }else if (v == tv_get_code){
            getCode();
        }else if (v == tv_commit){
            commit();
        }
    }

    public void getCode(){
        String phoneNums = et_user.getText().toString().trim();
        // Nothing happens unless Common.judgePhoneNums accepts the trimmed number.
        if (Common.judgePhoneNums(phoneNums,getApplicationContext())){
            SMSSDK.getVerificationCode("86",phoneNums);
            // Disabling the button stops a second tap from starting another countdown thread on
            // the shared field.
            tv_get_code.setClickable(false);
            tv_get_code.setText("重新发送("+countdown+")");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starting from 60, each pass posts a tick, sleeps one second and decrements,
                    // giving 60 ticks; the loop then exits at 0 and a single -1 follows.
                    while (countdown > 0){
                        handler.sendEmptyMessage(-2);
                        if (countdown <= 0){
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        countdown--;
                    }
                    handler.sendEmptyMessage(-1);
                }
            }).start();
        }
    }

    public void commit(){
        String code = et_code.getText().toString().trim();
        String phoneNums = et_user.getText().toString().trim();
        // Only the code is checked for emptiness; the phone number is submitted as typed.
        if (TextUtils.isEmpty(code)){
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
        }else {
            SMSSDK.submitVerificationCode("86", phoneNums, code);
            createProgressBar();
        }
    }

    private void createProgressBar() {
        // android.R.id.content is the FrameLayout holding the activity's content view, so the bar
        // is laid over the whole layout.
        FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置对齐方式
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        progressBar.setVisibility(View.VISIBLE);
        // A second commit, after a wrong code, shows the bar that is already there.
        if (progressBar.getParent() == null) {
            layout.addView(progressBar);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the SDK from posting results to this activity's handler after it is
        // destroyed.
        SMSSDK.unregisterAllEventHandler();
        super.onDestroy();
    }
}
