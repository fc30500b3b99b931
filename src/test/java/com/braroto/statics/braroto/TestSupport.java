package com.braroto.statics.braroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;

import com.braroto.statics.braroto.CareChosen.ContactService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.Callable;

import poemserver.PoemServer;

/**
 * What the tests share: the stand-in poem server, the host's part of a tab, and waiting for the
 * app's worker threads.
 */
public final class TestSupport {

    /**
     * Starts the stand-in server and reads today's list, as the today page does before anything
     * else (ItemChoiceActivity sizes its flags from that list when it is first loaded).
     */
    public static void start() throws Exception {
        PoemServer.ensureStarted(new File("stubs/content"));
        ContactService.getDates();
        // Every poem plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Builds the current tab's activity from its intent, as a device's TabHost would. */
    public static ActivityController<? extends Activity> currentTab(TabActivity main) {
        return started(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
    }

    /** Builds and starts the activity that an intent names. */
    public static ActivityController<? extends Activity> started(Intent intent) {
        try {
            Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(activity, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
