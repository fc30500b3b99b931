package com.braroto.statics.braroto.Common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.braroto.statics.braroto.Callback.ShareContentCustomize;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Values and helpers shared by the screens and the services.
 */
public class Common {
    //是否已登录
    public static boolean isLogin = false;
    //服务器上的版本文件，第一行是最新版本号
    public static final String config = "http://static.verse.example/version.txt";
    //最新安装包
    public static final String versionUrl = "http://static.verse.example/braroto.apk";
    //分享页地址，后接日期
    public static final String shareUrl = "http://verse-app.example/poem/";
    public static final String shareUrl_icon = "http://verse-app.example/icon.png";

    private static final int TIME_ANIMATION = 300;

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first line of the version file, or null when the server has none.
     */
    public static String getServiceVersion(String url) throws Exception {
        InputStream is = ReadService(url);
        if (is == null) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String version = reader.readLine();
        reader.close();
        return version == null ? null : version.trim();
    }

    //当天日期，即服务器上当天的目录名
    public static String CurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The body of the URL, or null when the server answers other than 200.
     */
    public static InputStream ReadService(String parth) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(parth).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return null;
        }
        return connection.getInputStream();
    }

    //判断手机号码是否合理
    public static boolean judgePhoneNums(String phoneNums, Context context) {
        if (phoneNums.matches("1[3-9]\\d{9}")) {
            return true;
        }
        Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        return false;
    }

    public static void showShare(String text, String url, Context context) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // The callback receives the text and the link joined into one string.
        oks.setShareContentCustomizeCallback(new ShareContentCustomize(text + url));
        oks.setTitle("青年读诗");
        oks.setText(text);
        oks.setUrl(url);
        oks.setTitleUrl(url);
        oks.setImageUrl(shareUrl_icon);
        // 启动分享GUI
        oks.show(context);
    }

    //毫秒转为 mm:ss
    public static String toTime(int time) {
        int second = time / 1000;
        return String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
    }

    /**
     * Slides the toolbar from one Y position to the other and hides it. Returns the new hidden
     * state.
     */
    public static boolean hideTools(View v, float from, float to) {
        moveTools(v, 0, to - from);
        v.setVisibility(View.GONE);
        return true;
    }

    /**
     * Shows the toolbar and slides it back from one Y position to the other. Returns the new
     * hidden state.
     */
    public static boolean showTools(View v, float from, float to) {
        v.setVisibility(View.VISIBLE);
        moveTools(v, from - to, 0);
        return false;
    }

    private static void moveTools(View v, float fromDelta, float toDelta) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromDelta, toDelta);
        animation.setDuration(TIME_ANIMATION);
        v.startAnimation(animation);
    }
}
