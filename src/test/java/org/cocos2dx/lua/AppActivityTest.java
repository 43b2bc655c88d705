/*
 * Robolectric tests drive AppActivity and its GameHelper against the Lua bridge and the SDK
 * singleton from the stubs folder. Before each test, every Lua global the helper calls is
 * registered to record "name:value" into events, and the SDK fields the assertions read are reset.
 * The device is set online with 2 GiB of RAM. Each test then launches the activity, calls helper
 * methods or plays the SDK's answers through its kept listeners, and checks the Lua calls and SDK
 * state that result.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Ordered record of every Lua global call, as "name:value"; the order matters because several
     * tests assert on a given index.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * This is the same shared instance that GameHelper gets, so its fields carry over between
     * tests unless reset below.
     */
    private final UCGameSDK sdk = UCGameSDK.defaultSDK();
    /**
     * This is the answer of the IsSDKLogin global. A test sets it to 0 to check that every SDK
     * call is then skipped.
     */
    private int isSdkLogin = 1;
    /**
     * Holds whether the float button existed at the most recent recorded Lua call. This lets
     * logout tests tell whether the button was rebuilt before RespLoginSuccess reached the game.
     */
    private boolean buttonAtLogin;

    @Before
    public void playTheGame() {
        // The function map is static, so it is cleared to keep one test's functions from answering
        // in another.
        Cocos2dxLuaJavaBridge.luaGlobalFunctions.clear();
        for (String name : Arrays.asList("DeviceMark", "LoginInitSdkRec", "RespLoginFail", "RespLoginSuccess")) {
            // Each lambda captures its own name from the loop. Returning 1 makes
            // AppActivity.reEventMsg report true.
            Cocos2dxLuaJavaBridge.luaGlobalFunctions.put(name, value -> {
                events.add(name + ":" + value);
                buttonAtLogin = sdk.floatButtonCreated;
                return 1;
            });
        }
        Cocos2dxLuaJavaBridge.luaGlobalFunctions.put("IsSDKLogin", value -> isSdkLogin);
        sdk.gameParamInfo = null;
        sdk.sid = null;
        sdk.exitListener = null;
        sdk.extendData = null;
        sdk.floatButtonCreated = false;
        sdk.floatButtonVisible = false;
        // 2048L << 20 is 2048 × 1,048,576 = 2,147,483,648 bytes (2 GiB), well above the 512 MiB
        // mark tested below.
        setDevice(true, 2048L << 20);
    }

    private void setDevice(boolean online, long totalMem) {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes Utils.isNetworkAvailable return false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = totalMem;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
    }

    private ActivityController<AppActivity> launch() {
        // Starting from the launcher intent also checks that the manifest routes launch to
        // AppActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenvifen.magiccastle.uc");
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        // setup() carries the activity through create, start and resume, so GameHelper.setup has
        // already run on return.
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    private GameHelper launchAndLogin() {
        GameHelper helper = launch().get().mHelper;
        helper.sdkLogin();
        // Clearing here leaves only what follows the login in events.
        events.clear();
        return helper;
    }

    private String signIn(String sid) {
        // The expected success text carries the sid, two fixed platform fields, "1" and the sid
        // again, each followed by "$".
        return "RespLoginSuccess:" + sid + "$uc_platform$uc_platform$1$" + sid + "$";
    }

    @Test
    public void startInitialisesTheSdkAndLoginReachesTheGame() {
        GameHelper helper = launch().get().mHelper;
        // After setup with a network, the helper is not yet signed in. Its only Lua call is
        // LoginInitSdkRec with an empty value; there is no DeviceMark because RAM is 2 GiB.
        assertEquals(GameHelper.STATE_DISCONNECTED, helper.mState);
        assertEquals(Arrays.asList("LoginInitSdkRec:"), events);
        assertEquals(SdkConfig.cpId, sdk.gameParamInfo.cpId);
        assertEquals(SdkConfig.gameId, sdk.gameParamInfo.gameId);
        assertEquals(SdkConfig.serverId, sdk.gameParamInfo.serverId);
        assertTrue(sdk.gameParamInfo.featureSwitch.first);
        assertFalse(sdk.gameParamInfo.featureSwitch.second);
        assertEquals(UCOrientation.LANDSCAPE, sdk.orientation);
        assertEquals(UCLoginFaceType.USE_WIDGET, sdk.loginFaceType);
        assertEquals(SdkConfig.debugMode, sdk.debugMode);
        // A second setup on a configured helper throws, unlike the offline case below, where setup
        // stopped early.
        assertThrows(IllegalStateException.class, () -> helper.setup(null));

        helper.sdkLogin();
        // Index 1 is used because events was not cleared, so index 0 still holds the init call
        // from launch.
        assertEquals(signIn(sdk.sid), events.get(1));
        assertTrue(sdk.floatButtonCreated && sdk.floatButtonVisible);
        assertEquals(100.0d, sdk.floatButtonX, 0);
        assertEquals(50.0d, sdk.floatButtonY, 0);
    }

    @Test
    public void lowMemoryMarksTheDeviceUpTo512MiB() {
        // 512 MiB is 536,870,912 bytes and gives DeviceMark:0, while 513 MiB gives no mark. The
        // low-memory bound therefore includes 512 MiB.
        setDevice(true, 512L << 20);
        launch();
        assertEquals("DeviceMark:0", events.get(0));
        events.clear();
        setDevice(true, 513L << 20);
        launch();
        assertEquals(Arrays.asList("LoginInitSdkRec:"), events);
    }

    @Test
    public void offlineStartAsksForTheSettingsAndMaySetUpAgain() {
        setDevice(false, 2048L << 20);
        AppActivity activity = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click's work is posted to the main looper; idling runs it before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Setup stopped at the network check, so the state is still UNCONFIGURED and no Lua call
        // was made.
        assertEquals(GameHelper.STATE_UNCONFIGURED, activity.mHelper.mState);
        assertTrue(events.isEmpty());

        // Before init, a call only starts init.
        activity.mHelper.sdkLogin();
        assertEquals(Arrays.asList("LoginInitSdkRec:"), events);
        assertNull(sdk.sid);
        // Once init is done, login reaches the game though setup stopped at the network check.
        activity.mHelper.sdkLogin();
        assertEquals(signIn(sdk.sid), events.get(1));

        setDevice(true, 2048L << 20);
        // Once online, setup may run again because the first call never configured the helper.
        activity.mHelper.setup(activity);
        assertEquals(GameHelper.STATE_DISCONNECTED, activity.mHelper.mState);
    }

    @Test
    public void withoutTheSdkTheSdkCallsDoNothing() {
        // With IsSDKLogin answering 0, even init at launch leaves the SDK untouched, which is why
        // gameParamInfo stays null.
        isSdkLogin = 0;
        GameHelper helper = launch().get().mHelper;
        helper.sdkLogin();
        helper.sdkExit();
        helper.sdkSubmitExtendData("1001#Hero#12#3#S3#1500000000");
        helper.sdkShowFloatButton();
        assertTrue(events.isEmpty());
        assertNull(sdk.gameParamInfo);
        assertNull(sdk.exitListener);
        assertNull(sdk.extendData);
        assertFalse(sdk.floatButtonVisible);
    }

    @Test
    public void loginFailuresTellTheGameOrInitAgain() {
        launchAndLogin();
        // Code -600 tells the game RespLoginFail, while -10 restarts init instead.
        sdk.loginListener.callback(-600, "");
        assertEquals(Arrays.asList("RespLoginFail:"), events);
        events.clear();
        sdk.loginListener.callback(-10, "");
        assertEquals(Arrays.asList("LoginInitSdkRec:"), events);
    }

    @Test
    public void logoutAndItsNoticesLogInAgain() {
        GameHelper helper = launchAndLogin();
        String oldSid = sdk.sid;
        // Logout clears the sid and calls the logout listener with 0. The helper logs in again,
        // giving a new random sid, with no float button present at that moment.
        helper.sdkLogout();
        assertEquals(Arrays.asList(signIn(sdk.sid)), events);
        assertFalse(sdk.sid.equals(oldSid));
        assertFalse(buttonAtLogin);

        // Notices 0 and -2 both log in again before the float button is rebuilt, yet the button
        // exists once the callback returns.
        for (int notice : new int[] {0, -2}) {
            events.clear();
            sdk.logoutListener.callback(notice, "");
            assertEquals(Arrays.asList(signIn(sdk.sid)), events);
            assertFalse(buttonAtLogin);
            assertTrue(sdk.floatButtonCreated);
        }
        events.clear();
        // Notice -11 logs in again with the button already present, and -10 goes back to init.
        sdk.logoutListener.callback(-11, "");
        assertEquals(Arrays.asList(signIn(sdk.sid)), events);
        assertTrue(buttonAtLogin);
        events.clear();
        sdk.logoutListener.callback(-10, "");
        assertEquals(Arrays.asList("LoginInitSdkRec:"), events);
    }

    @Test
    public void exitGoesOnWhenThePlayerStays() {
        GameHelper helper = launchAndLogin();
        helper.sdkExit();
        // The exit call only keeps the listener. Answering -703 plays a player who stays, so the
        // game goes on with no Lua call and the float button kept.
        sdk.exitListener.callback(-703, "");
        assertTrue(sdk.floatButtonCreated);
        assertTrue(events.isEmpty());
    }

    @Test
    public void roleDataIsSentOnlyWhenWhole() throws Exception {
        GameHelper helper = launch().get().mHelper;
        // Fewer than six '#' fields, or a last field that is not a number, submits nothing.
        helper.sdkSubmitExtendData("1001#Hero#12");
        helper.sdkSubmitExtendData("1001#Hero#12#3#S3#yesterday");
        assertNull(sdk.extendData);
        // The fields are, in order, roleId, roleName, roleLevel, zoneId, zoneName and roleCTime;
        // only the last is stored as a number.
        helper.sdkSubmitExtendData("1001#Hero#12#3#S3#1500000000");
        assertEquals("loginGameRole", sdk.extendDataType);
        JSONObject data = sdk.extendData;
        assertEquals("1001", data.getString("roleId"));
        assertEquals("Hero", data.getString("roleName"));
        assertEquals("12", data.getString("roleLevel"));
        assertEquals("3", data.getString("zoneId"));
        assertEquals("S3", data.getString("zoneName"));
        // The expected value is a boxed Long, so a creation time stored as an Integer would not be
        // equal.
        assertEquals(1500000000L, data.get("roleCTime"));
    }

    @Test
    public void floatButtonNeedsLoginAndGoesWithTheActivity() {
        ActivityController<AppActivity> controller = launch();
        GameHelper helper = controller.get().mHelper;
        // Before login, creating the float button does nothing.
        helper.sdkCreateFloatButton();
        assertFalse(sdk.floatButtonCreated);
        helper.sdkLogin();
        helper.sdkDestoryFloatButton();
        assertFalse(sdk.floatButtonCreated);
        // After login, showing the button also creates it once it has been destroyed.
        helper.sdkShowFloatButton();
        assertTrue(sdk.floatButtonCreated && sdk.floatButtonVisible);
        // Destroying the activity removes the button through AppActivity.onDestroy.
        controller.destroy();
        assertFalse(sdk.floatButtonCreated);
    }

    @Test
    public void alertsShowTheirTextWithAnOkButton() {
        GameHelper helper = launch().get().mHelper;
        // Button text is compared with the platform's ok string resource rather than a literal.
        String ok = RuntimeEnvironment.getApplication().getString(android.R.string.ok);
        helper.showAlert("Title", "Message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        assertEquals(ok, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        helper.showAlert("Only message");
        assertEquals("Only message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // This dialog is not shown yet, and AlertDialog builds its buttons only on show, so show()
        // must come before getButton.
        AlertDialog simple = (AlertDialog) helper.makeSimpleDialog("Simple");
        simple.show();
        assertEquals("Simple", shadowOf(simple).getMessage());
        assertEquals(ok, simple.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void debugLinesGoUnderTheTagOnlyWhileEnabled() {
        GameHelper helper = launch().get().mHelper;
        // Enabling logs a line of its own, and a state change is logged only while logging is
        // enabled. Only DEBUG lines under the given tag are collected.
        helper.enableDebugLog(true, "Castle");
        helper.setState(GameHelper.STATE_CONNECTED);
        helper.enableDebugLog(false, "Castle");
        helper.setState(GameHelper.STATE_DISCONNECTED);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Castle")) {
            if (item.type == Log.DEBUG) {
                lines.add(item.msg);
            }
        }
        assertEquals(Arrays.asList("GameHelper: Debug log enabled, tag: Castle",
                "GameHelper: State change DISCONNECTED -> CONNECTED"), lines);
    }

    @Test
    public void signInStateAndTexts() {
        GameHelper helper = launch().get().mHelper;
        assertFalse(helper.isSignedIn());
        helper.setState(GameHelper.STATE_CONNECTED);
        assertTrue(helper.isSignedIn());
        // Code 0 prints as SUCCESS(0), while code 5 has no name and prints as "Unknown error code
        // 5". An activity result code adds its own name.
        assertEquals("SignInFailureReason(serviceErrorCode:SUCCESS(0))", new GameHelper.SignInFailureReason(0).toString());
        assertEquals("SignInFailureReason(serviceErrorCode:Unknown error code 5,activityResultCode:SIGN_IN_FAILED)",
                new GameHelper.SignInFailureReason(5, GameHelper.GamesActivityResultCodes.RESULT_SIGN_IN_FAILED).toString());
        StringBuilder sb = new StringBuilder();
        // Each byte gives two uppercase hex digits read as unsigned: -1 gives "FF" and 10 gives
        // "0A".
        helper.byteToString(sb, (byte) -1);
        helper.byteToString(sb, (byte) 10);
        assertEquals("FF0A", sb.toString());
    }
}
