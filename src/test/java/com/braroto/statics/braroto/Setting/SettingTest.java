/*
 * Robolectric tests of the settings screen and the screens it opens: sharing the app per platform,
 * showing and clearing the cache size, sign-out, about, mail and feedback. Results are read from
 * the OnekeyShare log, view texts, dialogs, toasts, started intents and the static Common.isLogin
 * flag, which setUp resets to signed out.
 */
package com.braroto.statics.braroto.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.R;
import com.braroto.statics.braroto.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        Common.isLogin = false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row, takes the intent that the click started from the queue, and builds and starts
     * the activity it names.
     */
    private static Activity open(Activity from, int row) {
        from.findViewById(row).performClick();
        return TestSupport.started(shadowOf(from).getNextStartedActivity()).get();
    }

    @Test
    public void sharingTheAppShapesThePostPerPlatform() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.layout_share).performClick();
        // The share sheet logs one line per platform, and the customize callback makes the posts
        // differ.
        String posts = ShadowLog.getLogsForTag("OnekeyShare").toString();
        // Weibo gets the link appended to the text itself.
        assertTrue(posts, posts.contains("SinaWeibo: title=青年读诗 text=一个人拥有此生此世是不够的，他还应该拥有诗意的世界http://verse-app.example url="));
        // Moments keeps the text without the link, uses the link as url and the icon URL as image,
        // and sets shareType to 4.
        assertTrue(posts, posts.contains("WechatMoments: title=青年读诗 text=一个人拥有此生此世是不够的，他还应该拥有诗意的世界 url=http://verse-app.example imageUrl=" + Common.shareUrl_icon + " shareType=4"));
    }

    @Test
    public void showsTheCacheSizeAndClearsItAfterAConfirm() throws Exception {
        // Built without setup only to learn the cache folder before a created screen computes the
        // size.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).get();
        File cache = new File(setting.getCacheDir(), "image_manager_disk_cache/poems");
        cache.mkdirs();
        Files.write(new File(cache, "a.mp3").toPath(), new byte[1024]);
        Files.write(new File(cache.getParentFile(), "b.jpg").toPath(), new byte[512]);
        // 1024 bytes in a subfolder plus 512 at the top make 1536 bytes, which shows as 1.5 KB
        // with two digits on each side of the point: 01.50KB. The count includes subfolders.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("01.50KB", text(setting, R.id.tv_bin));

        setting.findViewById(R.id.layout_bin).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要清除缓存？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The lambda needs a variable that is not reassigned, and setting was reassigned above.
        final SettingActivity shown = setting;
        // Clearing ends later; zero bytes then shows as 00.00B, and the whole
        // image_manager_disk_cache folder is gone.
        TestSupport.waitFor(() -> text(shown, R.id.tv_bin).equals("00.00B"));
        assertFalse(cache.getParentFile().exists());
    }

    @Test
    public void signOutIsOfferedOnlyWhenSignedIn() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, setting.findViewById(R.id.layout_logout).getVisibility());

        Common.isLogin = true;
        // A new screen is built after the flag is set. Signing out clears the flag and closes the
        // screen.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_logout).getVisibility());
        setting.findViewById(R.id.layout_logout).performClick();
        assertFalse(Common.isLogin);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void feedbackMailAndAboutScreens() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity about = open(setting, R.id.layout_about);
        assertEquals("版本 1.0", text(about, R.id.tv_about_version));
        about.findViewById(R.id.about_back_layout).performClick();
        assertTrue(about.isFinishing());

        // The mail screen shows the address held in MailActivity.MAIL.
        assertEquals(MailActivity.MAIL, text(open(setting, R.id.layout_mail), R.id.tv_mail));

        Activity feedback = open(setting, R.id.layout_feedback);
        // Empty feedback is refused with a toast. With text, a SENDTO mail to that address carries
        // the text as EXTRA_TEXT.
        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("读得真好");
        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + MailActivity.MAIL, mail.getDataString());
        assertEquals("读得真好", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
