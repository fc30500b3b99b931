/*
 * Stand-in for the one-click share sheet. show() makes the post for each platform from what was
 * set, lets the customize callback change it, and writes what would be posted to the log
 * (tag OnekeyShare) instead of posting it.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private ShareContentCustomizeCallback callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void show(Context context) {
        Platform[] platforms = {new SinaWeibo(), new Wechat(), new WechatMoments()};
        for (Platform platform : platforms) {
            Platform.ShareParams params = new Platform.ShareParams(title, text, url, imageUrl);
            if (callback != null) {
                callback.onShare(platform, params);
            }
            Log.i("OnekeyShare", platform.getName() + ": " + params);
        }
    }
}
