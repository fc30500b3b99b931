/*
 * Opens the detail screen through the chosen list's row 2, then checks its text and intro,
 * playback intents and the duration broadcast, how the toolbar reacts to swipes and to reaching
 * the bottom, the avatar intent, and the logged share text. The share test covers both the entry's
 * own date and the date taken from a today-page article URL.
 */
package com.braroto.statics.braroto.CareChosen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.Common.MyScrollView;
import com.braroto.statics.braroto.Jinri.ShowImageActivity;
import com.braroto.statics.braroto.R;
import com.braroto.statics.braroto.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ItemChoiceTest {
    /**
     * Row 2 of the list is two days old, so its files sit in that date's folder.
     */
    private final String day = LocalDate.now().minusDays(2).toString();
    private ItemChoiceActivity item;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        ChosenActivity chosen = Robolectric.buildActivity(ChosenActivity.class).setup().get();
        ListView list = (ListView) chosen.findViewById(R.id.lv_choice);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(2);
        // The detail screen is built from the very intent the list click started, so it gets the
        // same extras.
        item = Robolectric.buildActivity(ItemChoiceActivity.class, shadowOf(chosen).getNextStartedActivity()).setup().get();
        // The intro arrives asynchronously and is the last field waited for.
        TestSupport.waitFor(() -> text(R.id.tv_jingxuan_intro).length() > 0);
    }

    private String text(int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEntryWithItsArticleAndIntro() {
        assertEquals("清明", text(R.id.jingxuan_title));
        assertEquals("杜牧", text(R.id.jingxuan_poet));
        assertEquals("许然", text(R.id.jingxuan_reciter));
        // The served lines are separated by blank lines, and a newline is added after each line,
        // so the text ends in two newlines.
        assertEquals("清明时节雨纷纷，路上行人欲断魂。\n\n借问酒家何处有，牧童遥指杏花村。\n\n", text(R.id.jingxuan_article));
        assertTrue(text(R.id.tv_jingxuan_intro).startsWith("许然，"));
    }

    @Test
    public void playPauseSeekAndTheDurationBroadcast() throws Exception {
        item.findViewById(R.id.jingxuan_play).performClick();
        Intent play = shadowOf(item).getNextStartedService();
        assertEquals("http://static.verse.example/" + day + "/poem.mp3", play.getStringExtra("url_mp3"));
        assertEquals(2, play.getIntExtra("position", -1));
        // The per-position flag array marks index 2 as playing after the first click.
        assertTrue(ItemChoiceActivity.isplaying_jingxuan[2]);

        // 83000 ms is 83 seconds, which toTime turns into 1 minute 23 seconds, so "01:23".
        item.sendBroadcast(new Intent("com.braroto.DURATION").putExtra("duration", 83000).putExtra("position", 2));
        // An always-true wait still lets the looper run, so the broadcast is delivered before the
        // label is read.
        TestSupport.waitFor(() -> true);
        assertEquals("01:23", text(R.id.jingxuan_poem_time));

        item.findViewById(R.id.jingxuan_play).performClick();
        // A second click on the playing entry sends op 2, the same op the today page sends when it
        // pauses.
        assertEquals(2, shadowOf(item).getNextStartedService().getIntExtra("op", -1));
    }

    private void touch(View view, int action, float y) {
        // Builds an event at x 100 and the given y, with the time set to now.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    @Test
    public void toolbarHidesOnAnUpwardSwipeAndComesBackOnADownwardOneOrAtTheBottom() {
        MyScrollView scrollView = (MyScrollView) item.findViewById(R.id.my_scrollview);
        View tool = item.findViewById(R.id.tool);
        assertEquals(View.VISIBLE, tool.getVisibility());
        // A finger moving from 300 up to 200 hides the toolbar. Moving down to 250 brings it back,
        // and moving up to 100 hides it again.
        touch(scrollView, MotionEvent.ACTION_DOWN, 300);
        touch(scrollView, MotionEvent.ACTION_MOVE, 200);
        assertEquals(View.GONE, tool.getVisibility());
        touch(scrollView, MotionEvent.ACTION_MOVE, 250);
        assertEquals(View.VISIBLE, tool.getVisibility());

        touch(scrollView, MotionEvent.ACTION_MOVE, 100);
        assertEquals(View.GONE, tool.getVisibility());
        // Scrolling far past the end reaches the bottom, and the bottom listener shows the toolbar
        // again.
        scrollView.scrollTo(0, 100000);
        assertEquals(View.VISIBLE, tool.getVisibility());
    }

    @Test
    public void avatarOpensTheImageAndShareShapesThePost() {
        item.findViewById(R.id.iv_jingxuan_reciter).performClick();
        Intent image = shadowOf(item).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://static.verse.example/" + day + "/avatar.jpg", image.getStringExtra("avatar"));

        item.findViewById(R.id.iv_item_share).performClick();
        // The share text pairs the bracketed title and poet, and the link is shareUrl followed by
        // the entry's date.
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").toString().contains("text=[清明] | [杜牧] 为你读诗 url=" + Common.shareUrl + day));
    }

    @Test
    public void shareFromATodayPagePoemSendsItsDay() {
        String today = LocalDate.now().toString();
        // Only the article extra changes, to a URL in today's folder, so the shared link must take
        // its date from that path.
        Intent fromNotification = new Intent(item.getIntent()).putExtra("article", "http://static.example/" + today + "/article.txt");
        TestSupport.started(fromNotification).get().findViewById(R.id.iv_item_share).performClick();
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").toString().contains("url=" + Common.shareUrl + today + " "));
    }
}
