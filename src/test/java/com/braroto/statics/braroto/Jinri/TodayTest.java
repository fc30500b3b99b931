/*
 * Drives the today tab inside MainActivity against the test server. It checks the poem and reciter
 * fields, runs a real PoemService through play, seek, pause, resume and the track's end, opens the
 * poem text with both a good and a missing article, opens and closes the avatar, and reads the
 * logged share posts for each platform.
 */
package com.braroto.statics.braroto.Jinri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.MainActivity;
import com.braroto.statics.braroto.PoemService.PoemService;
import com.braroto.statics.braroto.R;
import com.braroto.statics.braroto.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TodayTest {
    /**
     * Today's files are expected under a folder named by CurrentTimeString.
     */
    private final String day = "http://static.example/" + Common.CurrentTimeString() + "/";
    private Activity today;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // The playing flag is static, so it is reset so that one test's playback does not carry
        // into the next.
        ViewPagerAdapter.isplaying_today = false;
        // The today page is whichever tab MainActivity shows first.
        today = TestSupport.currentTab(Robolectric.buildActivity(MainActivity.class).setup().get()).get();
        TestSupport.waitFor(() -> text(R.id.tv_today_intro).length() > 0 && text(R.id.today_title).length() > 0);
    }

    private String text(int id) {
        return ((TextView) today.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysPoemAndReciterFromTheServer() {
        assertEquals("游子吟", text(R.id.today_title));
        assertEquals("孟郊", text(R.id.today_poet));
        assertEquals("陈舟", text(R.id.today_reciter));
        assertEquals("VOL.18", text(R.id.today_vol));
        assertEquals("陈舟", text(R.id.tv_today_reciter));
        // Each intro line ends with a newline, including the last.
        assertEquals("陈舟，中学老师，爱听雨，也爱读诗。\n这一期读《游子吟》。\n", text(R.id.tv_today_intro));
    }

    @Test
    public void playSeekPauseReachPoemServiceAndItsBroadcastsComeBack() throws Exception {
        ImageButton play = (ImageButton) today.findViewById(R.id.today_play);
        final SeekBar seekBar = (SeekBar) today.findViewById(R.id.today_seekbar);
        play.performClick();
        Intent start = shadowOf(today).getNextStartedService();
        assertEquals("com.app.media.MUSIC_SERVICE", start.getAction());
        assertEquals(day + "poem.mp3", start.getStringExtra("url_mp3"));
        assertEquals("游子吟", start.getStringExtra("title"));
        // Starting playback swaps the button icon to pause before any word from the service.
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // A real PoemService receives the same intent and reports back through broadcasts.
        ServiceController<PoemService> service = Robolectric.buildService(PoemService.class, start).create().startCommand(0, 1);
        // A seek bar max of 60000 means the service reported a 60-second track.
        TestSupport.waitFor(() -> seekBar.getMax() == 60000);
        // Advancing the main looper 5 seconds lets the periodic progress updates reach at least
        // 5000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(() -> seekBar.getProgress() >= 5000);

        // A user-made progress change sends op 3 with the new position.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40000, true);
        Intent seek = shadowOf(today).getNextStartedService();
        assertEquals(3, seek.getIntExtra("op", -1));
        service.withIntent(seek).startCommand(0, 2);
        TestSupport.waitFor(() -> seekBar.getProgress() >= 40000);

        // A second click sends op 2 and turns the icon back to play.
        play.performClick();
        Intent pause = shadowOf(today).getNextStartedService();
        assertEquals(2, pause.getIntExtra("op", -1));
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        service.withIntent(pause).startCommand(0, 3);

        // Resuming near 40 seconds and advancing 30 runs past the 60-second end. The bar then
        // returns to 0 and the icon shows play.
        play.performClick();
        service.withIntent(shadowOf(today).getNextStartedService()).startCommand(0, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> seekBar.getProgress() == 0);
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        service.destroy();
    }

    @Test
    public void coverOpensThePoemText() throws Exception {
        today.findViewById(R.id.today_cover).performClick();
        Intent intent = shadowOf(today).getNextStartedActivity();
        // The cover passes the article URL from today's folder.
        assertEquals(day + "article.txt", intent.getStringExtra("article"));
        final Activity poem = Robolectric.buildActivity(ShowPoemActivity.class, intent).setup().get();
        assertEquals("游子吟", ((TextView) poem.findViewById(R.id.show_poem_title)).getText().toString());
        TestSupport.waitFor(() -> ((TextView) poem.findViewById(R.id.show_poem_article)).length() > 0);
        assertTrue(((TextView) poem.findViewById(R.id.show_poem_article)).getText().toString().startsWith("慈母手中线，游子身上衣。\n"));

        // No article exists for 2000-01-01, so the read fails and the failure toast appears.
        intent.putExtra("article", "http://static.example/2000-01-01/article.txt");
        Robolectric.buildActivity(ShowPoemActivity.class, intent).setup();
        TestSupport.waitFor(() -> "读取数据失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void avatarOpensTheImageAndATapClosesIt() {
        today.findViewById(R.id.iv_today_reciter).performClick();
        Intent intent = shadowOf(today).getNextStartedActivity();
        assertEquals(day + "avatar.jpg", intent.getStringExtra("avatar"));
        Activity image = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        // Tapping the image finishes the viewer.
        image.findViewById(R.id.iv_show_image).performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void shareShapesThePostPerPlatform() {
        today.findViewById(R.id.iv_today_share).performClick();
        String posts = ShadowLog.getLogsForTag("OnekeyShare").toString();
        // The Weibo post joins the text and link with no separator and no url field. The WeChat
        // post carries the link in a separate url field.
        assertTrue(posts, posts.contains("SinaWeibo: title=青年读诗 text=[游子吟] | [孟郊] 为你读诗" + Common.shareUrl + Common.CurrentTimeString() + " "));
        assertTrue(posts, posts.contains("Wechat: title=青年读诗 text=[游子吟] | [孟郊] 为你读诗 url=" + Common.shareUrl + Common.CurrentTimeString()));
        assertTrue(posts, posts.contains("shareType=4"));
    }
}
