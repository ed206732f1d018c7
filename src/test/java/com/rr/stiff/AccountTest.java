/*
 * Drives the account calls Lua makes on AppActivity against a local AccountServer and checks, in
 * order, the Lua calls they produce. Each test starts a fresh server and points AppActivity at it
 * before anything else, then usually runs initSdk first so later calls carry a session. The
 * registration helpers read the SMS code straight from the server, and several tests then check
 * what the app stored in its preference stores.
 */
package com.rr.stiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import accountserver.AccountServer;

import com.app.AppActivity;

import module.com.config.LoginHelper;
import module.com.prefs.PrefsUtil;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account calls, as Lua makes them, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {
    /**
     * Prefix of a successful login message: a numeric id, then the fields 1.0 and 1000, the second
     * matching the id passed to InitSdk; tests append the remaining fields, the first of which is
     * the phone number or empty.
     */
    private static final String LOGGED_IN = "OnLoginCallBack\\(\\d+\\|1\\.0\\|1000\\|";
    private AccountServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 leaves the port choice to the server; getUrl then reports the address to hand to
        // AppActivity.
        server = new AccountServer(0);
        server.start();
        // The URL has to be in place before InitSdk, since InitSdk is what first reaches the
        // server.
        AppActivity.setUrl(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Inits with id 1000 and checks only the callback name, leaving the payload to
     * initSdkHandsLuaTheServersSession.
     */
    private void initSdk() throws InterruptedException {
        AppActivity.InitSdk("1000", "vest");
        assertTrue(nextLua().startsWith("onSDKInitSuccess("));
    }

    /**
     * Requests a registration code, then registers with the code the server recorded for that
     * number; each step must answer Lua with its success call before the next one runs.
     */
    private void register(String phone, String password) throws InterruptedException {
        AppActivity.GetRegisterCode(phone);
        assertEquals("OnGetRegisterCodeSuccess()", nextLua());
        AppActivity.RegisterAccount(phone, server.getSmsCode(phone), password, "");
        assertEquals("OnRegisterCallBack()", nextLua());
    }

    @Test
    public void initSdkHandsLuaTheServersSession() throws Exception {
        AppActivity.InitSdk("1000", "vest");

        String init = nextLua();
        // The payload is JSON with code 0 and a non-empty session string, and LoginHelper keeps a
        // session too.
        assertTrue(init, init.matches("onSDKInitSuccess\\(\\{\"code\":0,.*\"session\":\".+\".*\\)"));
        assertNotEquals("", LoginHelper.getInstance().getMSession());
    }

    @Test
    public void unreachableServerFailsInitAndCodes() throws Exception {
        // With the server stopped before InitSdk, init reports a login failure with no reason, and
        // a code request fails as well.
        server.stop();

        AppActivity.InitSdk("1000", "vest");
        assertEquals("OnLoginFailedCallBack()", nextLua());
        AppActivity.GetRegisterCode("9000000001");
        assertEquals("OnGetRegisterCodeFailed()", nextLua());
    }

    @Test
    public void guestLoginsAndTheSameDeviceKeepsItsGuest() throws Exception {
        initSdk();
        AppActivity.GuestLogin();
        // For a guest the phone field is empty and the next two fields are 0.
        assertTrue(nextLua().matches(LOGGED_IN + "\\|0\\|0\\|\\w+\\)"));

        AppActivity.NewGuestLogin();
        String first = nextLua();
        AppActivity.NewGuestLogin();
        String second = nextLua();
        assertTrue(first.matches(LOGGED_IN + "\\|0\\|0\\|\\w+\\)"));
        // The text before the first '|' is "OnLoginCallBack(" plus the user id, so equal prefixes
        // mean both new-guest logins on one device got the same id.
        assertEquals(first.substring(0, first.indexOf('|')), second.substring(0, second.indexOf('|')));
    }

    @Test
    public void randomUuidReplacesTheAndroidIdAndIsKept() {
        // Robolectric's settings store lets the test set ANDROID_ID; getDeviceId_2 reports it
        // until a random UUID is set.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AppActivity.getDeviceId_2());

        AppActivity.SetRandomUUID();
        String uuid = AppActivity.getDeviceId_2();
        // After SetRandomUUID the id is a 36-character string of lowercase hex digits and dashes,
        // and a second read returns the same value.
        assertTrue(uuid.matches("[0-9a-f-]{36}"));
        assertEquals(uuid, AppActivity.getDeviceId_2());
    }

    @Test
    public void registeredAccountLogsInAndIsKept() throws Exception {
        initSdk();
        register("9000000002", "secret");

        // startApp reset the last login time and moved the clock on, so this first loginByMobile
        // of the test is not dropped.
        AppActivity.loginByMobile("9000000002", "secret", "1");

        // A phone login puts the number in the phone field followed by 1 and 0; the number and
        // password are then kept under the android_ keys of the Cocos2dx store.
        assertTrue(nextLua().matches(LOGGED_IN + "9000000002\\|1\\|0\\|\\w+\\)"));
        assertEquals("9000000002", Cocos2dxHelper.getStringForKey("android_phonenumber", ""));
        assertEquals("secret", Cocos2dxHelper.getStringForKey("android_password", ""));
    }

    @Test
    public void registerAndLoginRefusals() throws Exception {
        initSdk();
        // "000000" is not the code the server sent, so registration is refused with "wrong code";
        // an empty code gives "register error" instead.
        AppActivity.RegisterAccount("9000000003", "000000", "secret", "");
        assertEquals("OnRegisterFailedCallBack(wrong code)", nextLua());
        AppActivity.RegisterAccount("9000000003", "", "secret", "");
        assertEquals("OnRegisterFailedCallBack(register error)", nextLua());

        register("9000000003", "secret");
        AppActivity.loginByMobile("9000000003", "wrong", "1");
        assertEquals("OnLoginFailedCallBack(wrong password)", nextLua());
        // Without this 3 s step the next loginByMobile would come too soon after the previous one
        // and be dropped, and nextLua would time out.
        advanceClock();
        // An empty password fails with no reason in the callback, unlike a wrong one.
        AppActivity.loginByMobile("9000000003", "", "1");
        assertEquals("OnLoginFailedCallBack()", nextLua());
    }

    @Test
    public void phoneLoginKeepsTheReturnedPassword() throws Exception {
        initSdk();
        AppActivity.GetPhoneLoginCode("9000000004");
        // The phone-login code request answers with the same success call as a registration code.
        assertEquals("OnGetRegisterCodeSuccess()", nextLua());

        // Logs in with the SMS code and password pw4; the test then checks that pw4 is kept under
        // android_password.
        AppActivity.phoneLogin("9000000004", "pw4", server.getSmsCode("9000000004"));

        assertTrue(nextLua().matches(LOGGED_IN + "9000000004\\|1\\|0\\|\\w+\\)"));
        assertEquals("pw4", Cocos2dxHelper.getStringForKey("android_password", ""));
    }

    @Test
    public void checkPhoneLoginChecksTheCode() throws Exception {
        initSdk();
        AppActivity.GetPhoneLoginCode("9000000005");
        // Discards the code-request answer so the next read is the check result.
        nextLua();

        AppActivity.CheckPhoneLogin("9000000005", "000000");
        assertEquals("OnCheckPhoneLoginFailed(wrong code)", nextLua());
        AppActivity.CheckPhoneLogin("9000000005", server.getSmsCode("9000000005"));
        assertEquals("OnCheckPhoneLoginSuccess()", nextLua());
    }

    @Test
    public void resetPasswordChangesTheLogin() throws Exception {
        initSdk();
        register("9000000006", "old");
        AppActivity.setPasswordCode("9000000006");
        assertEquals("OnSetPasswordCodeSuccess()", nextLua());

        // A wrong code is refused; only the server's code gets OnResetPasswordSuccess.
        AppActivity.resetPassword("9000000006", "000000", "new");
        assertEquals("OnResetPasswordFailed(wrong code)", nextLua());
        AppActivity.resetPassword("9000000006", server.getSmsCode("9000000006"), "new");
        assertEquals("OnResetPasswordSuccess()", nextLua());
        // The new password is kept through PrefsUtil under "password", and the login that follows
        // shows the server accepted it too.
        assertEquals("new", PrefsUtil.getString(activity, "password"));
        AppActivity.loginByMobile("9000000006", "new", "0");
        assertTrue(nextLua().matches(LOGGED_IN + "9000000006\\|1\\|0\\|\\w+\\)"));
    }

    @Test
    public void bindingAPhoneNumber() throws Exception {
        initSdk();
        AppActivity.sendBindCode("9000000007");
        assertEquals("OnSendBindCodeSuccess()", nextLua());
        String code = server.getSmsCode("9000000007");

        // One SMS code serves bindAccount and then NewBindMobileNumber; it is still accepted after
        // the first bind.
        AppActivity.bindAccount("9000000007", code, "pw7");
        assertEquals("OnBindAccountSuccess()", nextLua());
        AppActivity.NewBindMobileNumber("9000000007", code, "pw7", "");
        assertEquals("OnBindAccountSuccess()", nextLua());
        AppActivity.NewBindMobileNumber("9000000007", "000000", "pw7", "");
        assertEquals("OnBindAccountFailed(wrong code)", nextLua());
        // With the right code but an empty password the bind fails with "bind error" rather than
        // "wrong code".
        AppActivity.NewBindMobileNumber("9000000007", code, "", "");
        assertEquals("OnBindAccountFailed(bind error)", nextLua());
        // Binding sets up a password login for the number, so loginByMobile with pw7 succeeds.
        AppActivity.loginByMobile("9000000007", "pw7", "0");
        assertTrue(nextLua().matches(LOGGED_IN + "9000000007\\|1\\|0\\|\\w+\\)"));
    }

    @Test
    public void changeAccountClearsTheSessionAndFeedPassesThrough() throws Exception {
        initSdk();

        AppActivity.ChangeAccount();
        // ChangeAccount sends Lua nothing; its effect shows in the emptied LoginHelper session.
        assertLuaQuiet();
        assertEquals("", LoginHelper.getInstance().getMSession());

        // sdkFuncFeedLua wraps its argument unchanged in OnLoginCallBack.
        AppActivity.sdkFuncFeedLua("1|2|3");
        assertEquals("OnLoginCallBack(1|2|3)", nextLua());
    }
}
