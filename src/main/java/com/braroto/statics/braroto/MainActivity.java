/*
 * Hosts three tabs built from TodayActivity, ChosenActivity and MeActivity, with custom tab
 * buttons that switch the tab and recolour their icons and labels. On creation it measures the
 * main layout, passes its height to the first tab, and starts an AsyncTask that fetches the
 * server's version string and compares it with the installed one. When the server's version is
 * newer, a dialog offers an update. Accepting it downloads the package on a plain thread with a
 * progress dialog, then posts back through mHandler to open the system installer on the saved
 * file. A back press must be repeated within two seconds to finish, and destroying the activity
 * stops PoemService.
 */
package com.braroto.statics.braroto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.braroto.statics.braroto.CareChosen.ChosenActivity;
import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.Jinri.TodayActivity;
import com.braroto.statics.braroto.PoemService.PoemService;
import com.braroto.statics.braroto.Setting.MeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends TabActivity implements View.OnClickListener {
    private LinearLayout mTab1;
    private LinearLayout mTab2;
    private LinearLayout mTab3;

    private ImageView img_today;
    private ImageView img_choice;
    private ImageView img_setting;

    private TextView tv_today;
    private TextView tv_choice;
    private TextView tv_setting;

    private TabHost tabHost;
    /**
     * Tags for the three tabs; onClick selects tabs by these same strings.
     */
    private final String TODAY="today";
    private final String CHOICE="choice";
    private final String ME="me";

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * show it.
     */
    private long exitTime = 0;

    private LinearLayout main_layout;
    private int height;

    private ProgressDialog progressDialog;
    /**
     * Set by checkVersion on the background thread and later read for the comparison and for the
     * update dialog's text.
     */
    private String serviceVersion;
    private Handler mHandler;
    /**
     * The same file name is used when saving the download to external storage and when handing it
     * to the installer, so both point at one file.
     */
    private String appName="braroto.apk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // init must run before the tabs are added, since it sets the height passed in the first
        // tab's intent.
        init();

        tabHost=getTabHost();

        Intent intent=new Intent(this,TodayActivity.class);
        intent.putExtra("height",height);
        tabHost.addTab(tabHost.newTabSpec(TODAY).setIndicator(TODAY).setContent(intent));

        intent=new Intent(this,ChosenActivity.class);
        tabHost.addTab(tabHost.newTabSpec(CHOICE).setIndicator(CHOICE).setContent(intent));

        intent=new Intent(this,MeActivity.class);
        tabHost.addTab(tabHost.newTabSpec(ME).setIndicator(ME).setContent(intent));

        new CheckNewestVersionAsyncTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call in onPause, so each visible period is
        // reported to the analytics library.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    class CheckNewestVersionAsyncTask extends AsyncTask<Void,Void,Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isNewer=false;

            if(checkVersion()){
                String currentVersion= Common.getCurrentVersion(getApplicationContext());
                // Compared part by part as numbers, so 1.10 is newer than 1.9: the longer run of
                // digits is the larger, and parts of one length compare as text.
                String[] service=serviceVersion.split("\\.");
                String[] current=currentVersion.split("\\.");
                int result=0;
                for(int i=0;result==0&&i<Math.max(service.length,current.length);i++){
                    // A missing part counts as "0", so 1.2 and 1.2.0 compare equal and no update
                    // is offered. The loop stops at the first part that differs.
                    String s=i<service.length?service[i]:"0";
                    String c=i<current.length?current[i]:"0";
                    result=s.length()!=c.length()?s.length()-c.length():s.compareTo(c);
                }
                if(result>0){
                    isNewer=true;
                }else {
                    isNewer=false;
                }
            }

            return isNewer;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                doNewVersionDlgShow();
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private void init() {
        mTab1= (LinearLayout) findViewById(R.id.mTab1);
        mTab2= (LinearLayout) findViewById(R.id.mTab2);
        mTab3= (LinearLayout) findViewById(R.id.mTab3);

        img_today= (ImageView) findViewById(R.id.img_today);
        img_choice= (ImageView) findViewById(R.id.img_choice);
        img_setting= (ImageView) findViewById(R.id.img_setting);

        tv_today= (TextView) findViewById(R.id.tv_today);
        tv_choice= (TextView) findViewById(R.id.tv_choice);
        tv_setting= (TextView) findViewById(R.id.tv_setting);

        main_layout= (LinearLayout) findViewById(R.id.main_layout);

        // Measuring with unspecified specs gives the layout's natural height before the first
        // layout pass, and that value is what the first tab receives.
        int w=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);

        main_layout.measure(w,h);
        height=main_layout.getMeasuredHeight();

        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        mTab3.setOnClickListener(this);

        // One progress dialog is created here and reused by each download.
        progressDialog=new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);//设置进度条是否为不明确
        // Created on the main thread, so runnables posted to it from the download thread run on
        // the UI thread.
        mHandler=new Handler();
    }

    private boolean checkVersion(){
        // Returns true only when Common.getServiceVersion returns without throwing and gives a
        // non-null string. On an exception, serviceVersion is reset to null.
        boolean hasVersion=false;

        try {
            serviceVersion=Common.getServiceVersion(Common.config);
        } catch (Exception e) {
            e.printStackTrace();
            serviceVersion=null;
            return hasVersion;
        }

        if(serviceVersion!=null){
            hasVersion=true;
        }

        return hasVersion;
    }

    @Override
    public void onClick(View v) {
        // Each branch selects one tab and gives its icon the pressed image and its label the green
        // colour. It resets the other two to their normal images and grey.
        if(v==mTab1){
            tabHost.setCurrentTabByTag(TODAY);
            img_today.setImageResource(R.drawable.jinri_pressed);
            img_choice.setImageResource(R.drawable.jingxuan_normal);
            img_setting.setImageResource(R.drawable.setting_normal);

            tv_today.setTextColor(getResources().getColor(R.color.main_green));
            tv_choice.setTextColor(getResources().getColor(R.color.main_grey));
            tv_setting.setTextColor(getResources().getColor(R.color.main_grey));

        }else if(v==mTab2){
            tabHost.setCurrentTabByTag(CHOICE);
            img_today.setImageResource(R.drawable.jinri_normal);
            img_choice.setImageResource(R.drawable.jingxuan_pressed);
            img_setting.setImageResource(R.drawable.setting_normal);

            tv_today.setTextColor(getResources().getColor(R.color.main_grey));
            tv_choice.setTextColor(getResources().getColor(R.color.main_green));
            tv_setting.setTextColor(getResources().getColor(R.color.main_grey));

        }else if(v==mTab3){
            tabHost.setCurrentTabByTag(ME);
            img_today.setImageResource(R.drawable.jinri_normal);
            img_choice.setImageResource(R.drawable.jingxuan_normal);
            img_setting.setImageResource(R.drawable.setting_pressed);

            tv_today.setTextColor(getResources().getColor(R.color.main_grey));
            tv_choice.setTextColor(getResources().getColor(R.color.main_grey));
            tv_setting.setTextColor(getResources().getColor(R.color.main_green));
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled=false;
        if(event.getKeyCode()== KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
            // A press more than 2000 ms after the last recorded one only shows a toast and records
            // the time; a second press within that window finishes the activity. After a press at
            // 10000 ms, a press at 11500 ms exits, but one at 12500 ms shows the toast again.
            if((System.currentTimeMillis() - exitTime) > 2000){
                Toast.makeText(getApplicationContext(), "再按一次退出青年读诗", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // The back key-down is consumed here in both branches; every other event goes to the
            // default dispatch.
            handled=true;
        }else{
            handled=super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // The poem service is stopped together with the activity that hosts the tabs.
        Intent intent=new Intent(this,PoemService.class);
        stopService(intent);
        super.onDestroy();
    }

    private void doNewVersionDlgShow(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.setTitle("新版本升级");
        builder.setMessage("青年读诗"+serviceVersion+"已经发布了，快点去更新吧");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                progressDialog.setTitle("正在下载");
                progressDialog.setMessage("请稍后......");
                downNewestVersion(Common.versionUrl);
            }
        });
        builder.create().show();
    }

    private void downNewestVersion(final String url){
        progressDialog.show();
        new Thread(){
            @Override
            public void run() {
                HttpClient client=new DefaultHttpClient();
                HttpGet get=new HttpGet(url);
                HttpResponse response;
                try {
                    response=client.execute(get);
                    HttpEntity httpEntity=response.getEntity();
                    // The entity length sets the bar's maximum. Progress is only reported when the
                    // length is positive, since an unknown length comes back as a negative number.
                    long length=httpEntity.getContentLength();
                    progressDialog.setMax( (int) length);

                    InputStream is= httpEntity.getContent();
                    FileOutputStream fileOutputStream=null;
                    if(is!=null){
                        File file=new File(Environment.getExternalStorageDirectory(),appName);
                        fileOutputStream=new FileOutputStream(file);

                        // Copies the body in 1024-byte chunks, adding each chunk's size to
                        // templength, so a 3000-byte body reports 1024, 2048 and then 3000.
                        byte[] buf=new byte[1024];
                        int ch=-1;
                        int templength=0;
                        while ( (ch=is.read(buf) )!=-1){
                            fileOutputStream.write(buf,0,ch);
                            templength+=ch;
                            if(length>0){
                                progressDialog.setProgress(templength);
                            }
                        }
                        is.close();
                    }

                    fileOutputStream.flush();
                    if(fileOutputStream!=null){
                        fileOutputStream.close();
                    }

                    // Reached only after the whole body has been written; down hands the rest to
                    // the main thread.
                    down();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed download closes the progress dialog and tells the user.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                            Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }

    private void down(){
        // Posted through mHandler so the dialog is closed and the installer started on the main
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                update();
            }
        });
    }

    private void update(){
        // ACTION_VIEW with the Android package MIME type on the saved file asks the system to
        // install it.
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), appName)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
