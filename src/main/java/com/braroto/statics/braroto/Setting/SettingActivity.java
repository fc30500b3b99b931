/*
 * Settings screen that shows the size of the cache folder, clears it after confirmation, and opens
 * the share, feedback, mail and about screens. init binds the rows and sets the cache folder path,
 * and onResume recomputes and shows the size. Clearing runs a confirmation dialog, then a progress
 * dialog and a background CleanThread that reports back through handler, which updates the label
 * and dismisses the progress dialog. Logout resets Common.isLogin and closes the screen.
 */
package com.braroto.statics.braroto.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.Common.FileOperation;
import com.braroto.statics.braroto.R;

import java.io.File;

public class SettingActivity extends Activity implements View.OnClickListener{
    private RelativeLayout layout_about;
    private RelativeLayout layout_bin;
    private RelativeLayout layout_mail;
    private LinearLayout layout_share;
    private RelativeLayout layout_feedback;
    private RelativeLayout layout_logout;
    private LinearLayout layout_back;
    /**
     * Same folder that PoemService uses for cached audio, so the size shown and the clear action
     * include downloaded poems.
     */
    private final String cacheName ="image_manager_disk_cache";
    private TextView bin_cache;
    private File file;
    private FileOperation fileOperation;
    private long cacheSize;
    private String cacheSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Recomputed on every resume. If the size lookup throws, cacheSizeText keeps its previous
            // value, which is null the first time.
            cacheSize = fileOperation.getFileSize(file);
            cacheSizeText =fileOperation.FormetFileSize(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bin_cache.setText(cacheSizeText);
    }

    @Override
    public void onClick(View v) {
        if(v == layout_share){//分享
            showShare();
        }else if(v == layout_feedback){
            startActivity(new Intent(this,FeedBackActivity.class));
        }else if(v == layout_bin){
            dialog();
        }else if(v == layout_mail){
            startActivity(new Intent(this,MailActivity.class));
        }else if(v == layout_about){
            startActivity(new Intent(this,AboutActivity.class));
        }else if(v == layout_back){
            finish();
        }else if(v==layout_logout){
            Common.isLogin = false;
            finish();
        }
    }
    private void init(){
        layout_share = (LinearLayout) findViewById(R.id.layout_share);
        layout_back = (LinearLayout) findViewById(R.id.me_back_layout);
        layout_back.setVisibility(View.GONE);
        layout_feedback = (RelativeLayout) findViewById(R.id.layout_feedback);
        layout_bin = (RelativeLayout) findViewById(R.id.layout_bin);
        layout_mail = (RelativeLayout) findViewById(R.id.layout_mail);
        layout_about = (RelativeLayout) findViewById(R.id.layout_about);
        layout_logout = (RelativeLayout) findViewById(R.id.layout_logout);
        // The logout row is shown, and given its click listener, only while logged in.
        if(!Common.isLogin){
            layout_logout.setVisibility(View.GONE);
        }else{
            layout_logout.setVisibility(View.VISIBLE);
            layout_logout.setOnClickListener(this);
        }
        layout_share.setOnClickListener(this);
        layout_feedback.setOnClickListener(this);
        layout_bin.setOnClickListener(this);
        layout_mail.setOnClickListener(this);
        layout_about.setOnClickListener(this);
        bin_cache = (TextView) findViewById(R.id.tv_bin);
        // Must be set before onResume runs, which the onCreate-then-onResume order ensures.
        file = new File(getCacheDir(),cacheName);
        fileOperation =new FileOperation();
    }
    public void showShare() {
        String url= "http://verse-app.example";
        String text="一个人拥有此生此世是不够的，他还应该拥有诗意的世界";
        Common.showShare(text, url, this);
    }

    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要清除缓存？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // progressDialog is assigned before the thread starts, so the handler always has a
                // dialog to dismiss.
                progressDialog = ProgressDialog.show(SettingActivity.this, "CLEAN", "CLEANING");
                new CleanThread().start();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    private ProgressDialog progressDialog;
    /**
     * Created on the main thread, so handleMessage runs there and can update views. The what codes
     * are 0 for success, 1 when deleteDirectory returns false and 2 when it throws.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                // Shows an empty size directly instead of measuring the folder again.
                bin_cache.setText("00.00B");
            }else if(msg.what==1){
                Toast.makeText(getApplicationContext(),"缓存清除失败",Toast.LENGTH_SHORT).show();
            }else if(msg.what ==2){
                Toast.makeText(getApplicationContext(),"缓存清除失败:",Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 程序结束时关闭ShareSDK
        ShareSDK.stopSDK(this);
    }

    class CleanThread extends Thread {
        @Override
        public void run() {
            Message msg =new Message();
            try {
                // Keeps the progress dialog up for at least two seconds before the delete starts.
                sleep(2000);
                boolean result = fileOperation.deleteDirectory(file);
                if (result) {
                    msg.what=0;
                } else {
                    msg.what=1;
                }
                handler.sendMessage(msg);
            } catch (InterruptedException e) {
                // On interruption no message is sent and nothing is deleted.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                msg.obj=e;
                msg.what=2;
                handler.sendMessage(msg);
            }

        }
    }

}
