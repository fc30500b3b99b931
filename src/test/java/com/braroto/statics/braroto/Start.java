package com.braroto.statics.braroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import poemserver.PoemServer;

/**
 * The app's start in its host (not part of the test run): starts the stand-in poem server if it
 * is not up, creates MainActivity, builds the current tab's activity as a device's TabHost would,
 * lets the main looper run until today's poem has come, and prints what the screens show.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        PoemServer.ensureStarted(new File("stubs/content"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Activity today = TestSupport.currentTab(main).get();
        TestSupport.waitFor(() -> ((TextView) today.findViewById(R.id.tv_today_intro)).length() > 0);

        System.out.println("== 今日 ==");
        print(today.getWindow().getDecorView());
        System.out.println("== 底部标签 ==");
        print(main.findViewById(R.id.main_layout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("== 对话框 ==");
            System.out.println(shadowOf(dialog).getMessage());
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
