/*
 * Adjusts the share parameters for each target before a one-key share runs. For either WeChat
 * target it sets share type 4, and for Sina Weibo it replaces the text with the string given to
 * the constructor. Any other platform keeps its parameters unchanged.
 */
package com.braroto.statics.braroto.Callback;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareContentCustomize implements ShareContentCustomizeCallback {
    private String text;

    public ShareContentCustomize(String text) {
        this.text = text;
    }

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)) {
            paramsToShare.setShareType(4);
        } else if(platform.getName().equals(SinaWeibo.NAME)){
            paramsToShare.setText(text);
        }
    }

}
