/*
 * Plays one recited poem at a time in the background and reports its state to the screens by
 * broadcast. A start intent carrying url_mp3 loads a new track: from the disk cache if a copy
 * exists, and otherwise streamed from the URL while a separate thread copies it into the cache. An
 * op extra then plays, pauses or seeks, but only when its position matches playingPosition. A
 * one-second timer broadcasts progress, preparation and completion send duration and completion
 * broadcasts, and a phone-state listener pauses and resumes playback around calls. init rebuilds
 * the notification before each notify.
 */
package com.braroto.statics.braroto.PoemService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.braroto.statics.braroto.CareChosen.ItemChoiceActivity;
import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.Jinri.ViewPagerAdapter;
import com.braroto.statics.braroto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PoemService extends Service implements MediaPlayer.OnErrorListener ,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener{
    /**
     * Created once in onCreate and reused for every track through reset. It is nulled only in
     * onDestroy, which is why the timer task and the call listener test it for null.
     */
    private MediaPlayer mPlayer;
    //音乐存放地址
    private String url_mp3;
    private String title;
    private String poet;
    private String reciter;
    private String article;
    private String url_jxCover;

    private String url_avatar;
    private String url_intro;
    //音乐播放位置
    private static int playingPosition=-1;
    /**
     * Values of the op extra read in onStartCommand; a missing op (-1) skips both init and the
     * switch.
     */
    private final int MUSIC_PLAY =1;
    private final int MUSIC_PAUSE = 2;
    private final int PROGRESS_CHANGE = 3;
    /**
     * The same folder name SettingActivity measures and deletes, so clearing the cache there also
     * removes saved audio.
     */
    private final String cacheName = "image_manager_disk_cache";
    //第一次开启服务
    private static boolean isFirst =true;
    private TelephonyManager manager;
    private NotificationManager notificationManager;
    private Notification notification;
    //电话打来时是否暂停了播放
    private boolean pausedForCall = false;
    //电话状态监听器 销毁时注销
    private MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();

    @Override
    public void onCreate() {
        super.onCreate();
        //开启定时器 设置进度
        timer.schedule(timerTask, 0, 1000);
        mPlayer = new MediaPlayer();

        manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //设置电话状态监听器
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The system restarts this sticky service with a null intent; there is nothing to act on.
        if(intent == null){
            return super.onStartCommand(intent,flags,startId);
        }
        // Only a start that names a track loads one; play, pause and seek commands without url_mp3
        // go straight to the op handling below using the current track.
        if(intent.getStringExtra("url_mp3")!=null){
            //设置资源路径
            url_mp3 = intent.getStringExtra("url_mp3");
            title = intent.getStringExtra("title");
            poet = intent.getStringExtra("poet");
            reciter = intent.getStringExtra("reciter");
            article = intent.getStringExtra("article");
            url_jxCover = intent.getStringExtra("jxCover");
            url_avatar = intent.getStringExtra("avatar");
            url_intro = intent.getStringExtra("intro");
            //修改上一首正在播放的 但被切换了的播放图片
            if(playingPosition != -1){
                ItemChoiceActivity.isplaying_jingxuan[playingPosition]=false;
            }
            playingPosition= intent.getIntExtra("position",0);
            if(isFirst){
                isFirst =false;
            }
            // reset returns the player to the idle state, which setDataSource requires before a
            // new source can be set.
            mPlayer.reset();
            //检查缓存里有无 有则缓存播，无则先播后下载到缓存
            File file =readCache();
            if(file!=null){
                try {
                    mPlayer.setDataSource(file.getAbsolutePath());
                    if(!mPlayer.isPlaying()){
                        // prepare blocks until the local file is ready, whereas the URL branch
                        // below uses prepareAsync and finishes later through onPrepared.
                        mPlayer.prepare();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unplayable cached file is dropped, so the next start streams the URL, and
                    // the error is reported like onError's.
                    file.delete();
                    sendBroadcast(new Intent("com.braroto.ERROR"));
                }
            }else{
                try {
                    mPlayer.setDataSource(url_mp3);
                    //缓存mp3数据
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                saveMedia(url_mp3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    if(!mPlayer.isPlaying()){
                        mPlayer.prepareAsync();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnPreparedListener(this);
        }
        //接收MUSIC的状态
        int op = intent.getIntExtra("op",-1);
        int position = intent.getIntExtra("position",0);
        if(op != -1){
            init();
        }
        switch (op){
            case MUSIC_PLAY:
                // Play and pause both require the command's position to equal playingPosition, so
                // a button for another item does nothing. Play posts the notification and pause
                // cancels it.
                if(!mPlayer.isPlaying()&&position == playingPosition){
                    mPlayer.start();
                    notificationManager.notify(0,notification);
                }
                break;
            case MUSIC_PAUSE:
                if(mPlayer.isPlaying()&&position == playingPosition) {
                    mPlayer.pause();
                    notificationManager.cancel(0);
                }
                break;
            case PROGRESS_CHANGE:
                if(position == playingPosition) {
                    // progress goes straight to seekTo, which takes milliseconds, the same unit
                    // the timer broadcasts.
                    int currentTime = intent.getExtras().getInt("progress");
                    mPlayer.seekTo(currentTime);
                }
                break;
        }
        return super.onStartCommand(intent,flags,startId);
    }
    @Override
    public void onDestroy() {
        // The timer is stopped before the player is released, so no more progress broadcasts are
        // sent; the call listener is removed so it can no longer touch the player.
        timer.cancel();
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            if (notificationManager != null) {
                notificationManager.cancel(0);
            }
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; all control arrives as startService intents
        // handled in onStartCommand.
        return null;
    }
    //定时器 延时0ms 每隔1000ms
    private Timer timer = new Timer();
    //定义定时任务 每隔一秒发送用户进度信息
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            //获取歌曲当前播放进度 并将其传送给主界面 进行进度显示
            if(mPlayer!=null&& mPlayer.isPlaying()){
                // In milliseconds, tagged with playingPosition so each screen can tell whether the
                // progress belongs to its item.
                int seekBarProgress = mPlayer.getCurrentPosition();
                Intent intent = new Intent();
                intent.putExtra("seekBarProgress",seekBarProgress);
                intent.putExtra("position",playingPosition);
                intent.setAction("com.braroto.PROGRESS");
                sendBroadcast(intent);
            }
        }
    };
    //设置进度条最大值
    public void setup(){
        int duration = mPlayer.getDuration();
        Intent intent  = new Intent();
        intent.putExtra("duration",duration);
        intent.putExtra("position", playingPosition);
        intent.setAction("com.braroto.DURATION");
        sendBroadcast(intent);
    }

    private void stop(){
        if(mPlayer!=null)
            mPlayer.stop();
    }

    //错误监听 失败则发送error广播 去toast
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only a server-died error is broadcast. Returning false tells MediaPlayer the error was
        // not handled, so it then calls the completion listener if one is set.
        if(what==MediaPlayer.MEDIA_ERROR_SERVER_DIED){
            Intent intent =new Intent();
            intent.setAction("com.braroto.ERROR");
            sendBroadcast(intent);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //在装载完成后调用
        mPlayer.setOnCompletionListener(this);
        mPlayer.start();
        init();
        notificationManager.notify(0,notification);
    }

    //播放完 发送广播 去修改图片
    @Override
    public void onCompletion(MediaPlayer mp) {
        Intent intent = new Intent();
        intent.putExtra("position", playingPosition);
        intent.setAction("com.braroto.COMPLETION");
        sendBroadcast(intent);
        // Position 0 is also tracked by ViewPagerAdapter.isplaying_today, so both flags are
        // cleared for it.
        if(playingPosition ==0){
            ViewPagerAdapter.isplaying_today =false;
        }
        ItemChoiceActivity.isplaying_jingxuan[playingPosition] =false;
        Log.e("Tag","=============>test");
    }
    //读缓存 若存在则返回文件
    private File readCache(){
        // Keeps the day folder and file name and turns "/" into "." so they become one flat file
        // name (2026-12-17.poem.mp3), whichever server the URL names.
        String path = url_mp3.substring(url_mp3.lastIndexOf("/",url_mp3.lastIndexOf("/")-1)+1).replace("/",".");
        File file = new File(getCacheDir(),cacheName+File.separator+path);
        if(file.exists()){
            return file;
        }else
            return null;
    }
    //保存音频到本地
    private void saveMedia(String parth) throws Exception{
        // Uses the same name derivation as readCache, so the file written here is exactly the one
        // readCache later finds.
        String path = parth.substring(parth.lastIndexOf("/",parth.lastIndexOf("/")-1)+1).replace("/",".");
        File file =  new File(getCacheDir(),cacheName+ File.separator+path);
        InputStream input = Common.ReadService(parth);
        // A null stream from Common.ReadService ends the save before any folder or file is
        // created.
        if(input == null){
            return;
        }
        File dir = new File(getCacheDir(),cacheName);
        dir.mkdir();
        // Written under a .part name and renamed once whole, so readCache never finds a cut-off
        // or unfinished download.
        File part = new File(file.getPath() + ".part");
        part.createNewFile();
        OutputStream output = new FileOutputStream(part);
        byte[] data =new byte[1024];
        int len =0;
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        while((len = input.read(data,0,1024))!=-1){
            output.write(data,0,len);
        }
        input.close();
        output.close();
        part.renameTo(file);
    }

    /**
     * Builds the notification but does not post it; callers post it with id 0, the same id that
     * pause and onDestroy cancel. Tapping it reopens ItemChoiceActivity with the current track's
     * details.
     */
    private void showNotification(){
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder build =new NotificationCompat.Builder(this);
        build.setContentTitle("青年读诗").setContentText(title).setWhen(System.currentTimeMillis()).setAutoCancel(true).setSmallIcon(R.mipmap.icon);
        Intent intent =new Intent(this, ItemChoiceActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("poet",poet);
        intent.putExtra("reciter",reciter);
        intent.putExtra("article",article);
        intent.putExtra("jxCover",url_jxCover);
        intent.putExtra("poem",url_mp3);
        //notification使用
        intent.putExtra("position",playingPosition);
        intent.putExtra("avatar",url_avatar);
        intent.putExtra("intro",url_intro);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0, so the notification always opens the latest track.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        build.setContentIntent(pendingIntent);
        notification = build.build();
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while playback runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
    }
    private void init(){
        setup();
        showNotification();
    }
    //电话监听服务
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Pauses for ringing or an active call, and on idle resumes only what the call
            // paused, so a poem the user paused, or none at all, stays as it was.
            switch (state) {
                // 空闲
                case TelephonyManager.CALL_STATE_IDLE:
                    // 重新开始播放音乐
                    if(mPlayer!= null && pausedForCall)
                        mPlayer.start();
                    // Cleared on every idle, so one call's pause is resumed at most once.
                    pausedForCall = false;
                    break;
                // 响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    if(mPlayer!= null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        pausedForCall = true;
                    }
                    break;
                // 接通
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if(mPlayer!= null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        pausedForCall = true;
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
