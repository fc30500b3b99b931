/*
 * Robolectric tests of the account screens: the me tab's signed-in and signed-out layouts, the
 * sign-in checks, the register flow with its SMS code, and the forgotten-password flow. Each test
 * builds its activities directly and clicks their views. Results are read from toasts, the log,
 * the static Common.isLogin flag and the queue of started intents. Results that arrive after the
 * click are awaited with TestSupport.waitFor, which runs the main looper until they appear.
 */
package com.braroto.statics.braroto.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braroto.statics.braroto.Common.Common;
import com.braroto.statics.braroto.MainActivity;
import com.braroto.statics.braroto.R;
import com.braroto.statics.braroto.Setting.SettingActivity;
import com.braroto.statics.braroto.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // Common.isLogin is static and some tests set it, so each test starts signed out.
        Common.isLogin = false;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Takes the oldest started intent not yet taken, so each call must follow the click it checks;
     * it throws a null pointer if nothing was started.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void meTabShowsSignInOrSignedInAndLeadsToLoginAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mTab3).performClick();
        // TestSupport builds the me screen from the current tab's intent, as a device's TabHost
        // would.
        ActivityController<? extends Activity> controller = TestSupport.currentTab(main);
        Activity me = controller.get();
        assertEquals(View.VISIBLE, me.findViewById(R.id.not_login_layout).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.is_login_layout).getVisibility());
        me.findViewById(R.id.tv_login_once).performClick();
        assertEquals(LoginActivity.class.getName(), next(me));
        me.findViewById(R.id.iv_me_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(me));

        Common.isLogin = true;
        // Pausing and resuming the same activity must swap the two layouts, so the screen has to
        // reread the flag when it resumes.
        controller.pause().resume();
        assertEquals(View.GONE, me.findViewById(R.id.not_login_layout).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.is_login_layout).getVisibility());
    }

    @Test
    public void signInRefusesEmptyAndWrongAndAcceptsTheRightOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the refusal toast is checked at once without waiting, so this
        // check happens on the click itself.
        login.findViewById(R.id.tv_btn_login).performClick();
        assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_username, "123456");
        type(login, R.id.et_login_psw, "654321");
        login.findViewById(R.id.tv_btn_login).performClick();
        // A wrong pair is refused only after the main looper has run, which is why waitFor is
        // needed, and the flag must stay false.
        TestSupport.waitFor(() -> "账号或密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Common.isLogin);

        // The user name stays 123456. The password, with spaces around it, must be trimmed to
        // 123456 for the pair to be accepted; the activity then finishes and sets the flag.
        type(login, R.id.et_login_psw, " 123456 ");
        login.findViewById(R.id.tv_btn_login).performClick();
        TestSupport.waitFor(login::isFinishing);
        assertTrue(Common.isLogin);

        login.findViewById(R.id.tv_btn_reg).performClick();
        assertEquals(RegisterActivity.class.getName(), next(login));
        login.findViewById(R.id.tv_btn_forget).performClick();
        assertEquals(ForgetActivity.class.getName(), next(login));
    }

    @Test
    public void registerChecksTheNumberAndTheSentCode() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_reg_user, "1381234567");
        register.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_reg_user, "13812345678");
        register.findViewById(R.id.tv_get_code).performClick();
        TestSupport.waitFor(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重新发送(60)", ((TextView) register.findViewById(R.id.tv_get_code)).getText().toString());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // The sent code is the last word of the newest SMSSDK log line, the text after its last
        // space.
        String sent = logs.get(logs.size() - 1).msg;
        String code = sent.substring(sent.lastIndexOf(' ') + 1);

        // Picks a code that surely differs from the real one: 0001 if the real one is 0000, else
        // 0000. The wrong code gives the failure toast and leaves the screen open.
        type(register, R.id.et_reg_code, code.equals("0000") ? "0001" : "0000");
        register.findViewById(R.id.tv_reg_commit).performClick();
        TestSupport.waitFor(() -> "验证码发送失败，请重新发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        type(register, R.id.et_reg_code, code);
        register.findViewById(R.id.tv_reg_commit).performClick();
        TestSupport.waitFor(register::isFinishing);
        // The intent that started FillInInfoActivity is reused below, so the new screen gets the
        // same extras.
        Intent info = shadowOf(register).getNextStartedActivity();
        assertEquals(FillInInfoActivity.class.getName(), info.getComponent().getClassName());

        FillInInfoActivity fill = Robolectric.buildActivity(FillInInfoActivity.class, info).setup().get();
        fill.findViewById(R.id.rb_woman).performClick();
        // Choosing the woman button writes a line containing woman under the log tag tag.
        assertTrue(ShadowLog.getLogsForTag("tag").toString().contains("woman"));
        fill.findViewById(R.id.info_back_layout).performClick();
        assertTrue(fill.isFinishing());
    }

    @Test
    public void forgotPasswordLeadsToANewOneOfAtLeastSixCharacters() {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        forget.findViewById(R.id.tv_find_next_step).performClick();
        Intent intent = shadowOf(forget).getNextStartedActivity();
        assertEquals(NewPswActivity.class.getName(), intent.getComponent().getClassName());

        NewPswActivity newPsw = Robolectric.buildActivity(NewPswActivity.class, intent).setup().get();
        // Spaces are trimmed before the length check. The raw text has nine characters, but abc12
        // has five, so it is refused.
        type(newPsw, R.id.et_new_psw, "  abc12  ");
        newPsw.findViewById(R.id.tv_new_psw_commit).performClick();
        assertEquals("新密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the null check below mean that abc123, with six characters,
        // raises no toast at all.
        ShadowToast.reset();
        type(newPsw, R.id.et_new_psw, "abc123");
        newPsw.findViewById(R.id.tv_new_psw_commit).performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
