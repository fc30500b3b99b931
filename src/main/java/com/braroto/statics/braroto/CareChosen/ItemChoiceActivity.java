/*
 * Shows one chosen poem entry and controls its audio. Title, poet, reciter and the entry's URLs
 * arrive as Intent extras. Images load through Glide, and a background thread reads the article
 * and intro texts and hands them to mHandler for display. Playback is driven by starting the music
 * service with intents that carry an op code and this entry's position. The service reports back
 * through broadcasts, which are received only between onResume and onPause. The static
 * isplaying_jingxuan array and ViewPagerAdapter.isplaying_today record which entry is playing
 * across screens. Touch moves on the scroll view hide or show the toolbar.
 */
package com.braroto.statics.braroto.CareChosen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.Common.MyScrollView;
import com.braroto.statics.braroto.Jinri.GlideCircleTransform;
import com.braroto.statics.braroto.Jinri.ShowImageActivity;
import com.braroto.statics.braroto.Jinri.ViewPagerAdapter;
import com.braroto.statics.braroto.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ItemChoiceActivity extends Activity implements View.OnClickListener, MyScrollView.BottomListener,
        View.OnTouchListener {

    private LinearLayout back_layout;
    private ImageButton jingxuan_play;
    private SeekBar jingxuan_seekbar;
    private TextView tv_duration;
    private TextView tv_title;
    private TextView tv_poet;
    private TextView tv_reciter;
    private TextView tv_reciter_2;
    private TextView tv_article;
    private ImageView iv_jxcover;
    private ImageView iv_avatar;
    private ImageView iv_item_share;
    private RelativeLayout tool_layout;
    private MyScrollView scrollView;
    private TextView tv_intro;
    private static final int TIME_ANIMATION = 300;
    /**
     * Y of the previous touch event; the difference from it gives the slide direction.
     */
    private float lastY;
    /**
     * Set only by getToolHeight: hideY is imgY plus the toolbar height, and the two values are the
     * end points passed to Common.hideTools and showTools.
     */
    private float hideY;
    private float imgY;
    private float imgHeight;
    private boolean isUpSlide;

    private String title;
    private String poet;
    private String reciter;
    private String url_jxCover;
    private String url_avatar;
    private String url_mp3;
    private String url_poem;
    private String url_intro;

    //下面的属性是为服务和广播服务的
    private final String MUSIC_SERVICE = "com.app.media.MUSIC_SERVICE";
    /**
     * These action strings must match the ones the music service broadcasts; RESET is sent by
     * reset().
     */
    private final String DURATION = "com.braroto.DURATION";
    private final String PROGRESS = "com.braroto.PROGRESS";
    private final String ERROR = "com.braroto.ERROR";
    private final String COMPLETION = "com.braroto.COMPLETION";
    private final String RESET = "com.braroto.RESET";
    /**
     * Op codes sent in the "op" extra to the music service; init sends no op at all.
     */
    private final int PLAY = 1;
    private final int PAUSE = 2;
    private final int PROGRESS_CHANGE = 3;
    //播放状态
    private final int STATE_PLAY = 1;
    private final int STATE_PAUSE = 2;
    /**
     * Starting in the paused state makes the first click on the play button call play().
     */
    private int flag = STATE_PAUSE;
    /**
     * Index of this entry; it indexes isplaying_jingxuan and filters broadcasts that carry a
     * different position.
     */
    private int position = 0;
    private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();

    //用position来标记条目
    public static boolean[] isplaying_jingxuan = new boolean[ContactService.max];

    //用来保证只在第一次触摸时读取工具栏高度
    private boolean isFirst = true;
    private boolean isToolsHide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_choice);
        //记录第一次是否在播放
        if (ViewPagerAdapter.isplaying_today) {
            // Entry 0 shares its playing state with the today item, and play() keeps them in step
            // the other way. With a size of 0 this index throws.
            isplaying_jingxuan[0] = true;
        }

        //获得传递的值
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        poet = intent.getStringExtra("poet");
        reciter = intent.getStringExtra("reciter");
        url_jxCover = intent.getStringExtra("jxCover");
        url_poem = intent.getStringExtra("article");
        url_mp3 = intent.getStringExtra("poem");
        //获得点击的position
        position = intent.getExtras().getInt("position");
        //获得头像和简介的地址
        url_avatar = intent.getStringExtra("avatar");
        url_intro = intent.getStringExtra("intro");

        initView();

        //先测量一次再设置高度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        iv_jxcover.measure(w, h);
        //设置封面的高度
        int width = iv_jxcover.getMeasuredWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_jxcover.getLayoutParams();
        params.height = (int) (width / 1.5);
        iv_jxcover.setLayoutParams(params);

        //用线程来读取文章和简介
        Thread readContent = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    String[] str = new String[2];
                    str[0] = readArticle(url_poem);
                    str[1] = readIntros(url_intro);
                    msg.what = 0;
                    msg.obj = str;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                // The views are only touched in mHandler, on the main thread, never on this
                // thread.
                mHandler.sendMessage(msg);
            }
        };

        readContent.start();

        tv_title.setText(title);
        tv_poet.setText(poet);
        tv_reciter.setText(reciter);
        tv_reciter_2.setText(reciter);


        //这个模块是加载图片
        Glide.with(this).load(url_jxCover).placeholder(R.drawable.jxcover_holder).into(iv_jxcover);
        Glide.with(this).load(url_avatar).transform(new GlideCircleTransform(this))
                .placeholder(R.drawable.avatar_holder).into(iv_avatar);
        iv_avatar.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(DURATION);
        filter.addAction(PROGRESS);
        filter.addAction(ERROR);
        filter.addAction(COMPLETION);

        registerReceiver(myBroadcastReceiver, filter);
        //如果该条目正在播放，则恢复播放状态
        if (isplaying_jingxuan[position]) {
            play();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the receiver again, so it is unregistered on every pause.
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v == back_layout) {
            finish();
        } else if (v == jingxuan_play) {
            // flag is the state shown on the button: playing pauses and paused plays.
            switch (flag) {
                case STATE_PLAY:
                    pause();
                    break;
                case STATE_PAUSE:
                    play();
                    break;
            }
        } else if (v == iv_avatar) {
            Intent intent = new Intent(this, ShowImageActivity.class);
            intent.putExtra("avatar", url_avatar);
            startActivity(intent);
        } else if (v == iv_item_share) {
            //从文章地址中截取日期
            String day = url_poem.substring(url_poem.lastIndexOf("/",url_poem.lastIndexOf("/")-1)+1, url_poem.lastIndexOf("/"));
            String msg = "[" + title + "] | [" + poet + "] 为你读诗";
            // day is the day folder of url_poem, the path part before the file name, whichever
            // server the URL names. The shared link is Common.shareUrl followed by that day.
            Common.showShare(msg, Common.shareUrl + day, getApplicationContext());
        }
    }

    /**
     * Looks up the views and attaches the listeners. It must run before anything in onCreate
     * touches the views.
     */
    private void initView() {
        back_layout = (LinearLayout) findViewById(R.id.jingxuan_back_layout);
        back_layout.setOnClickListener(this);

        jingxuan_play = (ImageButton) findViewById(R.id.jingxuan_play);
        jingxuan_play.setOnClickListener(this);

        jingxuan_seekbar = (SeekBar) findViewById(R.id.jingxuan_seekbar);
        ShowSeekBar();
        tv_duration = (TextView) findViewById(R.id.jingxuan_poem_time);

        tv_title = (TextView) findViewById(R.id.jingxuan_title);
        tv_poet = (TextView) findViewById(R.id.jingxuan_poet);
        tv_reciter = (TextView) findViewById(R.id.jingxuan_reciter);
        tv_article = (TextView) findViewById(R.id.jingxuan_article);
        tv_intro = (TextView) findViewById(R.id.tv_jingxuan_intro);
        tv_reciter_2 = (TextView) findViewById(R.id.tv_jingxuan_reciter);
        iv_avatar = (ImageView) findViewById(R.id.iv_jingxuan_reciter);
        iv_jxcover = (ImageView) findViewById(R.id.jingxuan_jxcover);
        iv_item_share = (ImageView) findViewById(R.id.iv_item_share);
        iv_item_share.setOnClickListener(this);

        tool_layout = (RelativeLayout) findViewById(R.id.tool);
        // The toolbar starts shown, as isToolsHide says, so its height can be read on first touch.
        tool_layout.setVisibility(View.VISIBLE);
        scrollView = (MyScrollView) findViewById(R.id.my_scrollview);
        scrollView.setBottomListener(this);
        scrollView.setOnTouchListener(this);
    }

    /**
     * Each line is followed by two line breaks, so paragraphs are spaced out. When the stream is
     * null, a toast is posted to the main thread and null is returned.
     */
    public String readArticle(String parth) throws Exception {
        InputStream is = Common.ReadService(parth);
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line + "\n" + "\n");
            }
            reader.close();
            return result.toString();
        } else {
            // This runs on the reading thread, so the toast is shown from the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "读取数据失败", Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }
    }

    /**
     * Same as readArticle, except that each line gets only one line break.
     */
    public String readIntros(String parth) throws Exception {
        InputStream is = Common.ReadService(parth);
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line + "\n");
            }
            reader.close();
            return result.toString();
        } else {
            // This runs on the reading thread, so the toast is shown from the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "读取数据失败", Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }
    }

    //拖动进度条时通知音乐服务跳到指定位置播放
    private void ShowSeekBar() {
        // Only changes made by the user are sent to the service. The seek bar's max is set from
        // the DURATION broadcast, so progress is in the same unit as that duration.
        jingxuan_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Intent intent = new Intent();
                    intent.setAction(MUSIC_SERVICE);
                    intent.setPackage(getPackageName());
                    intent.putExtra("op", PROGRESS_CHANGE);
                    intent.putExtra("progress", progress);
                    intent.putExtra("position", position);
                    //调用音乐服务传递消息
                    startService(intent);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    //广播接收器的内部类
    class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Every action except ERROR is ignored unless its position extra equals this entry's
         * position; ERROR shows a toast for any position.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DURATION)) {
                // The default of -1 marks a missing extra, and such a broadcast is ignored.
                int duration = intent.getIntExtra("duration", -1);
                if (duration != -1) {
                    //接收到的position不是当前position就不执行任何操作
                    if (intent.getExtras().getInt("position") == position) {
                        jingxuan_seekbar.setMax(duration);
                        tv_duration.setText(Common.toTime(duration));
                    }
                }
            } else if (intent.getAction().equals(PROGRESS)) {
                int progress = intent.getIntExtra("seekBarProgress", -1);
                if (progress != -1) {
                    //接收到的position不是当前position就不执行任何操作
                    if (intent.getExtras().getInt("position") == position) {
                        jingxuan_seekbar.setProgress(progress);
                    }
                }
            } else if (intent.getAction().equals(ERROR)) {
                Toast.makeText(getApplicationContext(), "音频加载出错", Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals(COMPLETION)) {
                //接收到的position不是当前position就不执行任何操作
                if (intent.getExtras().getInt("position") == position) {
                    jingxuan_seekbar.setProgress(0);
                    // After completion, the flag and icon go back to paused. isplaying_jingxuan
                    // stays true, so the next play() sends the PLAY op instead of calling init.
                    flag = STATE_PAUSE;
                    jingxuan_play.setImageResource(R.drawable.play);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread while the activity is being constructed.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String[] str = (String[]) msg.obj;
                tv_article.setText(str[0]);
                tv_intro.setText(str[1]);
            } else if (msg.what == 1) {
                Toast.makeText(getApplicationContext(), "网络访问异常", Toast.LENGTH_LONG).show();
            }
        }
    };

    /***********************
     * 隐藏工具栏
     *********************/
    @Override
    public void onBottom() {
        // At the bottom of the scroll, a hidden toolbar is shown again. The value returned by
        // showTools becomes the new hidden state.
        if (isToolsHide) {
            isToolsHide = Common.showTools(tool_layout, hideY, imgY);
        }

    }

    @Override
    //只要触点发生变化就会调用这个方法
    public boolean onTouch(View v, MotionEvent event) {
        // The toolbar's Y and height are read only on the first touch, when layout has already run
        // and the values are no longer zero.
        if (isFirst) {
            isFirst = false;
            getToolHeight();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //上滑
                isUpSlide = (event.getY() - lastY) < 0;
                if (isUpSlide) {//隐藏操作
                    //没有隐藏&&不在底部
                    if (!isToolsHide && !scrollView.isBottom()) {
                        isToolsHide = Common.hideTools(tool_layout, imgY, hideY);
                    }
                } else {//出现操作
                    if (isToolsHide) {
                        isToolsHide = Common.showTools(tool_layout, hideY, imgY);
                    }
                }
                lastY = event.getY();
                break;

        }
        // Returning false leaves the event to the scroll view, so it still scrolls.
        return false;
    }

    /**
     * Sends the whole item to the music service with no op code. Only play() calls it, and only
     * when this entry is not yet marked as playing.
     */
    private void init() {
        Intent intent = new Intent();
        intent.setAction(MUSIC_SERVICE);
        intent.setPackage(getPackageName());
        intent.putExtra("url_mp3", url_mp3);
        intent.putExtra("position", position);
        intent.putExtra("title", title);
        intent.putExtra("poet", poet);
        intent.putExtra("article", url_poem);
        intent.putExtra("jxCover", url_jxCover);
        intent.putExtra("reciter", reciter);
        intent.putExtra("avatar", url_avatar);
        intent.putExtra("intro", url_intro);

        //调用服务开启音乐
        startService(intent);
    }

    //播放音频，传递消息
    public void play() {
        // The first play of an entry starts the service with the full item through init and marks
        // the entry. Later plays only send the PLAY op with this position.
        flag = STATE_PLAY;
        jingxuan_play.setImageResource(R.drawable.pause);

        if (!isplaying_jingxuan[position]) {
            //切换后seekbar没有复位，下面实现复位
            jingxuan_seekbar.setProgress(0);
            init();
            isplaying_jingxuan[position] = true;
            //今日精选正在播放时，取消其播放状态并发送复位广播
            if (ViewPagerAdapter.isplaying_today) {
                ViewPagerAdapter.isplaying_today = false;
                reset();
            }
            //播放的是第0条时，同步今日精选的播放状态
            if (position == 0) {
                ViewPagerAdapter.isplaying_today = true;
            }
        } else {//如果正在播放
            //调用音乐服务传递消息
            Intent intent = new Intent();
            intent.setAction(MUSIC_SERVICE);
            intent.setPackage(getPackageName());
            intent.putExtra("op", PLAY);
            intent.putExtra("position", position);
            startService(intent);
        }
    }

    //暂停音频，传递消息
    public void pause() {
        flag = STATE_PAUSE;
        jingxuan_play.setImageResource(R.drawable.play);

        Intent intent = new Intent();
        intent.setAction(MUSIC_SERVICE);
        intent.setPackage(getPackageName());
        intent.putExtra("op", PAUSE);
        intent.putExtra("position", position);
        startService(intent);
    }

    //发送广播，用以复位今日精选的播放条目
    private void reset() {
        Intent intent = new Intent();
        intent.setAction(RESET);
        sendBroadcast(intent);
    }

    /**
     * With the toolbar at Y 1700 and height 120, imgY is 1700 and hideY is 1820, one toolbar
     * height lower.
     */
    private void getToolHeight() {
        //获取工具栏的Y坐标
        imgY = tool_layout.getY();
        imgHeight = tool_layout.getHeight();
        hideY = imgY + imgHeight;
    }
}
