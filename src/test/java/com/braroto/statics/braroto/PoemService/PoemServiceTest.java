/*
 * Robolectric tests of PoemService, which plays a poem recording in a MediaPlayer in response to
 * intents sent to onStartCommand. Intents carrying url_mp3 start a poem, and intents carrying op
 * and position act on the poem now playing. The service saves a played recording in the cache
 * under the date taken from its URL, and plays that file the next time. Each test creates the
 * service, sends commands and reads the private mPlayer field through its shadow.
 */
package com.braroto.statics.braroto.PoemService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.braroto.statics.braroto.CareChosen.ItemChoiceActivity;
import com.braroto.statics.braroto.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.LocalDate;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class PoemServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<PoemService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // The service is only created here; each test starts it through command, and tearDown
        // destroys it.
        service = Robolectric.buildService(PoemService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static String mp3(int daysAgo) {
        // The URL's path holds the ISO date of that many days before today, and the tests expect
        // the cache file to be named after that date.
        return "http://static.verse.example/" + LocalDate.now().minusDays(daysAgo) + "/poem.mp3";
    }

    private void command(Intent intent) throws Exception {
        // Runs one start command, then one pass of the main looper, so work the service posted is
        // done before the checks.
        service.withIntent(intent).startCommand(0, 1);
        TestSupport.waitFor(() -> true);
    }

    private Intent poem(int position) {
        // The position doubles as the days-ago count, so poem(1) and poem(2) have different URLs.
        return new Intent().putExtra("url_mp3", mp3(position)).putExtra("title", "t" + position).putExtra("position", position);
    }

    private Intent op(int op, int position) {
        return new Intent().putExtra("op", op).putExtra("position", position);
    }

    private ShadowMediaPlayer player() {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(service.get(), "mPlayer"));
    }

    @Test
    public void streamsAndCachesThenPlaysTheCachedFile() throws Exception {
        // The cache name is the URL's date, a dot and the file name. The file is deleted first so
        // that the first play streams from the URL.
        final File cached = new File(context.getCacheDir(), "image_manager_disk_cache/" + LocalDate.now().minusDays(1) + ".poem.mp3");
        cached.delete();
        command(poem(1));
        assertEquals(DataSource.toDataSource(mp3(1)), player().getDataSource());
        assertTrue(player().isReallyPlaying());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // The file is saved in the background while playing; it is complete when its length
        // matches the served recording.
        TestSupport.waitFor(() -> cached.length() == new File("stubs/content/shared/poem.mp3").length());

        // op 2 for the playing position pauses playback and removes the notification.
        command(op(2, 1));
        assertFalse(player().isReallyPlaying());
        assertEquals(0, shadowOf(notifications).size());

        command(poem(1));
        // On the second play, the cached file is the data source instead of the URL.
        assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), player().getDataSource());
    }

    @Test
    public void aTodayPageRecordingIsCachedUnderItsDayAndNotPlayedForAnotherDay() throws Exception {
        final File cached = new File(context.getCacheDir(), "image_manager_disk_cache/" + LocalDate.now() + ".poem.mp3");
        cached.delete();
        // An intent with only url_mp3, as the today page sends it, is still cached under today's
        // date.
        command(new Intent().putExtra("url_mp3", "http://static.example/" + LocalDate.now() + "/poem.mp3"));
        TestSupport.waitFor(() -> cached.length() == new File("stubs/content/shared/poem.mp3").length());

        String later = "http://static.example/" + LocalDate.now().plusMonths(2) + "/poem.mp3";
        // There is no file for a date two months on, so that URL is streamed even though a file
        // for today exists.
        command(new Intent().putExtra("url_mp3", later));
        assertEquals(DataSource.toDataSource(later), player().getDataSource());
    }

    @Test
    public void aSecondPoemTakesOverAndCommandsForTheFirstAreIgnored() throws Exception {
        command(poem(1));
        // Marks list item 1 as playing; starting poem 2 must clear that flag.
        ItemChoiceActivity.isplaying_jingxuan[1] = true;
        command(poem(2));
        assertFalse(ItemChoiceActivity.isplaying_jingxuan[1]);
        assertEquals(DataSource.toDataSource(mp3(2)), player().getDataSource());

        // Commands naming the old position 1 change nothing. op 2 for position 2 pauses, and op 1
        // for position 1 does not restart playback.
        command(op(2, 1));
        assertTrue(player().isReallyPlaying());
        command(op(2, 2));
        assertFalse(player().isReallyPlaying());
        command(op(1, 1));
        assertFalse(player().isReallyPlaying());
    }

    @Test
    public void aCallPausesAndItsEndResumesOnlyWhatItPaused() throws Exception {
        command(poem(3));
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, and the return to idle resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player().isReallyPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player().isReallyPlaying());

        // After the user pauses, a call and its end must leave the player paused.
        command(op(2, 3));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player().isReallyPlaying());
    }

    @Test
    public void aRestartWithoutAnIntentIsIgnoredAndDestroyStopsTheTimer() throws Exception {
        // Called directly with a null intent, as after a restart, and it must not throw.
        service.get().onStartCommand(null, 0, 2);
        Timer timer = ReflectionHelpers.getField(service.get(), "timer");
        service.destroy();
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so this proves
        // that destroy cancelled the service's timer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void aDeadServerIsBroadcastAsAnError() throws Exception {
        command(poem(3));
        // A server-died error from the player must send a broadcast with action com.braroto.ERROR.
        player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> intent.getAction().equals("com.braroto.ERROR")));
    }
}
