/*
 * Robolectric tests of the main tab screen. Switching tabs changes the shown activity, the icons
 * and the label colours, and two back presses exit and stop PoemService. On start, the app
 * compares its version with the server's, offers an update in a dialog, downloads the package and
 * starts its installer. A fresh MainActivity is built before each test. waitFor runs the main
 * looper for the version check and the download, which finish later.
 */
package com.braroto.statics.braroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.braroto.statics.braroto.CareChosen.ChosenActivity;
import com.braroto.statics.braroto.Jinri.TodayActivity;
import com.braroto.statics.braroto.PoemService.PoemService;
import com.braroto.statics.braroto.Setting.MeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Gives the drawable resource id that the icon was created from, so it can be compared with
     * R.drawable ids.
     */
    private int drawableOf(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int colourOf(int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabBarSwitchesTabIconAndColour() {
        TabHost tabHost = main.getTabHost();
        // The first tab shown is the today page; TestSupport builds each tab's activity from its
        // intent.
        assertEquals(TodayActivity.class.getName(), TestSupport.currentTab(main).get().getClass().getName());

        main.findViewById(R.id.mTab3).performClick();
        assertEquals("me", tabHost.getCurrentTabTag());
        assertEquals(MeActivity.class.getName(), TestSupport.currentTab(main).get().getClass().getName());
        // The chosen tab's icon turns to its pressed image and its label to main_green; the other
        // tabs go back to their normal images and main_grey.
        assertEquals(R.drawable.setting_pressed, drawableOf(R.id.img_setting));
        assertEquals(R.drawable.jinri_normal, drawableOf(R.id.img_today));
        int green = main.getResources().getColor(R.color.main_green);
        assertEquals(green, colourOf(R.id.tv_setting));
        assertEquals(main.getResources().getColor(R.color.main_grey), colourOf(R.id.tv_today));

        main.findViewById(R.id.mTab2).performClick();
        assertEquals("choice", tabHost.getCurrentTabTag());
        assertEquals(ChosenActivity.class.getName(), TestSupport.currentTab(main).get().getClass().getName());
        assertEquals(R.drawable.jingxuan_pressed, drawableOf(R.id.img_choice));
        // Leaving the me tab resets its icon to the normal image.
        assertEquals(R.drawable.setting_normal, drawableOf(R.id.img_setting));
        assertEquals(green, colourOf(R.id.tv_choice));
    }

    @Test
    public void backTwiceExitsAndStopsThePlayer() {
        // The two presses come with no time between them. The first only shows the exit toast, and
        // the second finishes the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出青年读诗", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // Destroying the activity must stop PoemService.
        controller.destroy();
        assertEquals(PoemService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // The update dialog appears only after the version check has run, so the test waits for
        // it.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("青年读诗1.10已经发布了，快点去更新吧", shadowOf(dialog).getMessage().toString());

        // The positive button starts the download, and the installer intent is started once the
        // download ends.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The downloaded file must have the same content as the package the server serves.
        assertEquals(Files.readString(new File("stubs/content/braroto.apk").toPath()), Files.readString(apk.toPath()));
    }

    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first dialog is cleared so that the wait below passes only for a dialog from the
        // second activity.
        ShadowAlertDialog.reset();
        // Here 1.9 is installed and 1.10 is offered. Compared as text, 1.9 would rank higher;
        // compared part by part as numbers, 10 beats 9, so the update dialog must still appear.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.9";
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
