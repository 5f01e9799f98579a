/*
 * Drives the login screen against the local server that JobTest starts: a correct login that
 * stores the user's id, token and host and opens the hub; a wrong password and an empty name that
 * keep the screen open; the two-step reset of a forgotten password; and the settings icon that
 * depends on the device maker. Each test builds fresh screens with Robolectric and types and
 * clicks through JobTest's helpers. Server replies come on other threads, so checks that need one
 * wait with waitFor, while checks made on the phone alone are asserted right after the click.
 */
package com.britelin.spt.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import com.britelin.spt.mobile.activity.ForgetPwdActivity;
import com.britelin.spt.mobile.activity.LoginActivity;
import com.britelin.spt.mobile.activity.PatrolMainActivity;
import com.britelin.spt.mobile.activity.RunsetActivity;
import com.britelin.spt.mobile.db.DefineDBTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Logging in, resetting a forgotten password, background-run settings. */
public class LoginTest extends JobTest {

    /**
     * Unlike JobTest.loginAs, this returns right after the click without waiting, so each test
     * picks its own signal: the screen finishing on success, or a refusal toast.
     */
    private static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.userNameTextView, user);
        type(activity, R.id.passwordTextView, password);
        click(activity, R.id.loginButton);
        return activity;
    }

    @Test
    public void logsInAndReachesTheHub() {
        LoginActivity activity = login("ranger", "ranger123");
        // The screen finishing is the sign that the server accepted the login; started() then
        // finds the hub intent among what the screen launched.
        waitFor("login", activity::isFinishing);
        assertNotNull(started(activity, PatrolMainActivity.class));
        SharedPreferences user = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The ranger account's id in the server's seeded users is expected to be "2"; a non-empty
        // token shows the login reply was stored.
        assertEquals("2", user.getString("user_id", null));
        assertFalse(user.getString("token", "").isEmpty());
        // The host saved in the config rows must be the local server's base address, so later
        // requests go to it.
        assertEquals(standin.StandIn.BASE, DefineDBTools.getUrl(activity, "host"));
    }

    @Test
    public void wrongPasswordAndEmptyNameStayOnLogin() {
        LoginActivity activity = login("ranger", "wrong");
        // The refusal needs the server's reply, so the test waits for its toast instead of
        // asserting at once.
        waitFor("refusal", () -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(started(activity, PatrolMainActivity.class));

        // An empty user name is refused on the phone before any request, so the toast is already
        // there when click returns after idling the looper.
        type(activity, R.id.userNameTextView, "");
        click(activity, R.id.loginButton);
        assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetsForgottenPasswordWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget_pwd);
        assertNotNull(started(login, ForgetPwdActivity.class));

        // Built directly, without the intent, since only the start of the reset screen was checked
        // above.
        ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(reset, R.id.et_user, "admin");
        type(reset, R.id.et_phone, "13800000001");
        type(reset, R.id.et_code, "wrong");
        click(reset, R.id.btn_next);
        assertEquals("验证码不正确，请重新填写", ShadowToast.getTextOfLatestToast());
        // The first step compares the typed code with the code the screen keeps in its mCode
        // field, read here by reflection; the wrong code just before is refused with a toast and
        // no request.
        type(reset, R.id.et_code, ReflectionHelpers.getField(reset, "mCode"));
        click(reset, R.id.btn_next);
        waitFor("sms step", () -> reset.findViewById(R.id.ll_two).getVisibility() == View.VISIBLE);

        // The SMS code is read from the server's verifyCodes rows for this phone number, as the
        // user would read it from the message.
        String code = server.store.find("verifyCodes", row -> "13800000001".equals(row.getString("phone"))).getString("code");
        type(reset, R.id.et_verify_code, code);
        type(reset, R.id.et_new_pwd, "fresh456");
        click(reset, R.id.btn_commit);
        // The server drops the code row once the reset uses it, so an empty verifyCodes table
        // marks the reset as done.
        waitFor("reset", () -> server.store.find("verifyCodes", row -> true) == null);

        try {
            LoginActivity again = login("admin", "fresh456");
            waitFor("login with the new password", again::isFinishing);
            assertNotNull(started(again, PatrolMainActivity.class));
        } finally {
            // Puts the seeded admin password back even when an assertion fails, because the server
            // data is only reset per test class and later tests log in with admin123.
            server.store.find("users", row -> "admin".equals(row.getString("userName"))).put("password", "admin123");
        }
    }

    @Test
    public void settingsIconOpensRunsetOnlyOnNamedMakers() {
        // The maker is read when the screen is created, so a new screen is built after each change
        // of the field.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Google");
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.system_settings).getVisibility());

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        LoginActivity xiaomi = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(xiaomi, R.id.system_settings);
        assertNotNull(started(xiaomi, RunsetActivity.class));
        // Only checks that the background-run settings screen sets up without throwing.
        Robolectric.buildActivity(RunsetActivity.class).setup();
    }
}
