/*
 * Drives the UCGameSDK sign-in flow for the game activity and reports the session back to the
 * game. setup checks device memory and the network, reads from AppActivity whether SDK login is
 * enabled, stores the listener and starts sdkInit. Initialization is asynchronous: only the
 * success callback of initSDK sets m_bInitSdk. Each sdk* method that checks this flag calls
 * sdkInit again and returns, instead of acting, while the flag is unset. A successful login hands
 * a '$'-separated session string to the listener and then creates and shows the float button,
 * while logout notifications from the SDK lead back into init, login or logout. SDK UI work is
 * posted to the UI thread through runOnUiThread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;

import org.cocos2dx.lua.utils.InvokeHelper;
import org.cocos2dx.lua.utils.Utils;
import org.json.JSONObject;

/**
 * Each instance is tied to the Activity given to the constructor, which serves as the Context for
 * dialogs and as the host for every SDK call.
 */
public class GameHelper {
    /**
     * Bit flags: CLIENT_ALL is 1|2|4, the union of CLIENT_GAMES, CLIENT_PLUS and CLIENT_APPSTATE.
     */
    public static final int CLIENT_ALL = 7;
    public static final int CLIENT_APPSTATE = 4;
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_NONE = 0;
    public static final int CLIENT_PLUS = 2;
    /**
     * The state values double as indexes into STATE_NAMES, so they must stay 0 to 3 in this order.
     */
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_UNCONFIGURED = 0;
    Activity mActivity;
    int mClientCurrentlyConnecting;
    int mConnectedClients;
    /**
     * Set true only by the success branch of the initSDK callback. It is cleared when the login
     * callback or the logout notification reports status -10, which forces a fresh sdkInit.
     */
    Boolean m_bInitSdk = false;
    /**
     * When true, a successful initialization starts sdkLogin at once.
     */
    boolean mAutoSignIn = false;
    /**
     * Taken from AppActivity during setup; while false, every sdk* method returns without touching
     * the SDK.
     */
    boolean mUseSDK = false;
    /**
     * True from a successful createFloatButton on the UI thread until the matching
     * destoryFloatButton. It gates destroy and decides whether show must create the button first.
     */
    boolean mFloatButton = false;
    /**
     * Set by a login callback with code 0 and cleared by sdkLogout; sdkCreateFloatButton does
     * nothing without it.
     */
    boolean mLoginState = false;
    boolean mDebugLog = false;
    String mDebugTag = "GameHelper";
    int mState = STATE_UNCONFIGURED;
    GameHelperListener mListener = null;
    String mInvitationId;
    int mRequestedClients = 0;
    /**
     * Indexed by the old and new state in setState.
     */
    public static final String[] STATE_NAMES = {"UNCONFIGURED", "DISCONNECTED", "CONNECTING", "CONNECTED"};

    public interface GameHelperListener {
        void onSignInSucceeded(String str);
    }

    /**
     * Pairs a service error code with an optional activity result code for logging;
     * NO_ACTIVITY_RESULT_CODE marks the second code as absent.
     */
    public static class SignInFailureReason {
        public static final int NO_ACTIVITY_RESULT_CODE = -100;
        int mActivityResultCode;
        int mServiceErrorCode;

        public SignInFailureReason(int serverErrorCode, int activityResultCode) {
            this.mServiceErrorCode = serverErrorCode;
            this.mActivityResultCode = activityResultCode;
        }

        public SignInFailureReason(int serverErrorCode) {
            this(serverErrorCode, NO_ACTIVITY_RESULT_CODE);
        }

        public int getServiceErrorCode() {
            return this.mServiceErrorCode;
        }

        public int getActivityResultCode() {
            return this.mActivityResultCode;
        }

        /**
         * The activity part is dropped when absent: new SignInFailureReason(0) prints
         * "SignInFailureReason(serviceErrorCode:SUCCESS(0))", while (0, -1) adds
         * ",activityResultCode:RESULT_OK".
         */
        public String toString() {
            return "SignInFailureReason(serviceErrorCode:" + GameHelper.errorCodeToString(this.mServiceErrorCode) + (this.mActivityResultCode == NO_ACTIVITY_RESULT_CODE ? ")" : ",activityResultCode:" + GameHelper.activityResponseCodeToString(this.mActivityResultCode) + ")");
        }
    }

    public static class ConnectionResult {
        public static final int SUCCESS = 0;
    }

    public static class GamesActivityResultCodes {
        public static final int RESULT_SIGN_IN_FAILED = -2;
    }

    public GameHelper(Activity act) {
        this.mActivity = act;
    }

    /**
     * Must run before the sdk* methods, because it sets mUseSDK, which they all test.
     */
    public void setup(GameHelperListener listener) {
        // Any other state means setup already ran. When the network check fails, the state stays
        // STATE_UNCONFIGURED, so setup may be called again.
        if (this.mState != STATE_UNCONFIGURED) {
            String error = "GameHelper重复初始化";
            logError(error);
            throw new IllegalStateException(error);
        }
        // The total is divided by 1048576 (2^20) with integer division, and the device counts as
        // low-end when the quotient is at most 512. Any total below 537919488 (513 times 2^20)
        // qualifies, while 1073741824 gives 1024 and is skipped.
        Long allMemSize = InvokeHelper.getTotalMemorySize(this.mActivity);
        Long physicalMemory = allMemSize / 1048576;
        if (physicalMemory <= 512) {
            AppActivity.reEventMsg("DeviceMark", "0");
            debugLog("低配置设备");
        }
        // The boolean returned here is the only source of mUseSDK.
        this.mUseSDK = AppActivity.reEventMsg("IsSDKLogin", "");
        // Kept before the network check, so a login that follows an offline start reaches it.
        this.mListener = listener;
        // Without a connection, the SDK is not initialized and the state is not advanced.
        if (checkNetwork()) {
            sdkInit();
            setState(STATE_DISCONNECTED);
        }
    }

    /**
     * Returns false at once when offline; showing the dialog does not block, so the result does
     * not wait for the user's choice.
     */
    public Boolean checkNetwork() {
        Boolean isConn = true;
        if (!Utils.isNetworkAvailable(this.mActivity)) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this.mActivity);
            ab.setMessage("网络未连接,请设置网络");
            ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system settings screen with request code 0.
                    Intent intent = new Intent("android.settings.SETTINGS");
                    GameHelper.this.mActivity.startActivityForResult(intent, 0);
                }
            });
            ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ends the whole process, not just the activity.
                    System.exit(0);
                }
            });
            ab.show();
            isConn = false;
        }
        return isConn;
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    void notifyListener(boolean success) {
        // Picks one of three labels; the failure wording depends only on whether
        // mSignInFailureReason is set.
        debugLog("Notifying LISTENER of sign-in " + (success ? "SUCCESS" : this.mSignInFailureReason != null ? "FAILURE (error)" : "FAILURE (no error)"));
        if (this.mListener != null) {
            if (success) {
            }
        }
    }

    /**
     * newState must be a valid index into STATE_NAMES; otherwise the lookup throws before mState
     * changes.
     */
    void setState(int newState) {
        String oldName = STATE_NAMES[this.mState];
        String newName = STATE_NAMES[newState];
        this.mState = newState;
        debugLog("State change " + oldName + " -> " + newName);
    }

    Context getContext() {
        return this.mActivity;
    }

    SignInFailureReason mSignInFailureReason = null;
    boolean mUserInitiatedSignIn = false;

    /**
     * Builds and shows the dialog immediately, so callers must be on the UI thread.
     */
    public void showAlert(String title, String message) {
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(getContext()).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }

    Dialog makeSimpleDialog(String text) {
        return new AlertDialog.Builder(getContext()).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }

    /**
     * The tag is replaced even when logging is turned off, so logWarn and logError switch to it as
     * well.
     */
    public void enableDebugLog(boolean enabled, String tag) {
        this.mDebugLog = enabled;
        this.mDebugTag = tag;
        if (enabled) {
            debugLog("Debug log enabled, tag: " + tag);
        }
    }

    /**
     * Silent unless enableDebugLog turned logging on; the warning and error helpers below ignore
     * that switch.
     */
    void debugLog(String message) {
        if (this.mDebugLog) {
            Log.d(this.mDebugTag, "GameHelper: " + message);
        }
    }

    void logWarn(String message) {
        Log.w(this.mDebugTag, "!!! GameHelper WARNING: " + message);
    }

    void logError(String message) {
        Log.e(this.mDebugTag, "*** GameHelper ERROR: " + message);
    }

    /**
     * True only in STATE_CONNECTED; an SDK login, which sets mLoginState, does not change mState.
     */
    public boolean isSignedIn() {
        return this.mState == STATE_CONNECTED;
    }

    /**
     * Appends the byte as two uppercase hex digits. A negative byte is shifted by 256 first to
     * give 0 to 255, so -1 becomes 255 and prints "FF", and 10 prints "0A".
     */
    void byteToString(StringBuilder sb, byte b) {
        int x;
        if (b < 0) {
            x = b + 256;
        } else {
            x = b;
        }
        // High nibble, then low nibble: for 171, 171/16 = 10 gives "A" and 171%16 = 11 gives "B".
        int i = x / 16;
        int j = x % 16;
        sb.append("0123456789ABCDEF".substring(i, i + 1));
        sb.append("0123456789ABCDEF".substring(j, j + 1));
    }

    /**
     * Does nothing once m_bInitSdk is true or when SDK login is off. Otherwise it registers the
     * logout listener and then starts initSDK, whose callback runs later.
     */
    public void sdkInit() {
        if (this.mUseSDK && !this.m_bInitSdk) {
            try {
                // The listener dispatches on status: -10 forces a new initialization, -11 starts
                // login again, 0 removes the float button and logs in again, and -2 runs
                // sdkLogout.
                UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {
                    @Override
                    public void callback(int statuscode, String msg) {
                        String ss = "游戏接收到用户退出通知。" + msg + statuscode;
                        GameHelper.this.logError(ss);
                        // Clearing the flag first is required, since sdkInit returns at once while
                        // m_bInitSdk is still true.
                        if (statuscode == -10) {
                            GameHelper.this.m_bInitSdk = false;
                            GameHelper.this.sdkInit();
                        }
                        if (statuscode == -11) {
                            GameHelper.this.sdkLogin();
                        }
                        if (statuscode == 0) {
                            GameHelper.this.sdkDestoryFloatButton();
                            GameHelper.this.sdkLogin();
                        }
                        if (statuscode == -2) {
                            GameHelper.this.sdkLogout();
                        }
                    }
                });
            } catch (UCCallbackListenerNullException e) {
            }
            try {
                GameParamInfo gpi = new GameParamInfo();
                gpi.setCpId(SdkConfig.cpId);
                gpi.setGameId(SdkConfig.gameId);
                gpi.setServerId(SdkConfig.serverId);
                gpi.setFeatureSwitch(new FeatureSwitch(true, false));
                UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
                UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
                // Initialization is fixed to landscape with the widget login face. The callback
                // logs every result, but only code 0 changes any state.
                UCGameSDK.defaultSDK().initSDK(this.mActivity, UCLogLevel.DEBUG, SdkConfig.debugMode, gpi, new UCCallbackListener<String>() {
                    @Override
                    public void callback(int code, String msg) {
                        Log.e("UCGameSDK", "UCGameSDK初始化接口返回数据 msg:" + msg + ",code:" + code + ",debug:" + SdkConfig.debugMode + "\n");
                        switch (code) {
                            case -2:
                                GameHelper.this.logError("UCGameSDK初始化失败\n");
                                return;
                            case 0:
                                // Set before notifying AppActivity and before the automatic login,
                                // which checks it.
                                GameHelper.this.m_bInitSdk = true;
                                AppActivity.reEventMsg("LoginInitSdkRec", "");
                                if (GameHelper.this.mAutoSignIn) {
                                    GameHelper.this.sdkLogin();
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                });
            } catch (UCCallbackListenerNullException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If initialization has not finished, this only starts it and returns. The login is not
     * queued, so it must be requested again after init succeeds, unless mAutoSignIn is set.
     */
    public void sdkLogin() {
        if (this.mUseSDK) {
            if (!this.m_bInitSdk) {
                logError("Init not yet!");
                sdkInit();
                return;
            }
            // The SDK login UI is opened from the UI thread, and its callback arrives later.
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
                            @Override
                            public void callback(int code, String msg) {
                                GameHelper.this.logError("UCGameSdk登录接口返回数据:code=" + code + ",msg=" + msg);
                                if (code == 0) {
                                    // Set before creating the float button, since
                                    // sdkCreateFloatButton does nothing without it.
                                    GameHelper.this.mLoginState = true;
                                    // Five fields, each followed by '$', with the session id first
                                    // and last: "sid$uc_platform$uc_platform$1$sid$".
                                    String strData = String.format("%s$%s$%s$%s$%s$", UCGameSDK.defaultSDK().getSid(), "uc_platform", "uc_platform", "1", UCGameSDK.defaultSDK().getSid());
                                    // mListener is used without a null check, so setup must have
                                    // stored a listener before any login succeeds.
                                    GameHelper.this.mListener.onSignInSucceeded(strData);
                                    GameHelper.this.sdkCreateFloatButton();
                                    GameHelper.this.sdkShowFloatButton();
                                }
                                // Same recovery as in the logout listener: clearing m_bInitSdk
                                // lets sdkInit run again.
                                if (code == -10) {
                                    GameHelper.this.m_bInitSdk = false;
                                    GameHelper.this.sdkInit();
                                }
                                // This code is only reported to AppActivity; the login state is
                                // left as it is.
                                if (code == -600) {
                                    AppActivity.reEventMsg("RespLoginFail", "");
                                }
                            }
                        };
                        UCGameSDK.defaultSDK().login(GameHelper.this.mActivity, loginCallbackListener);
                    } catch (UCCallbackListenerNullException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Clears mLoginState before calling the SDK, so float-button creation is refused from then on,
     * even if the logout call throws.
     */
    public void sdkLogout() {
        if (this.mUseSDK) {
            if (!this.m_bInitSdk) {
                logError("Init not yet!");
                sdkInit();
                return;
            }
            try {
                this.mLoginState = false;
                UCGameSDK.defaultSDK().logout();
            } catch (UCCallbackListenerNullException e) {
            }
        }
    }

    /**
     * Unlike the other sdk* methods, this skips the initialization check and leaves that case to
     * the SDK callback.
     */
    public void sdkExit() {
        if (this.mUseSDK) {
            UCGameSDK.defaultSDK().exitSDK(this.mActivity, new UCCallbackListener<String>() {
                @Override
                public void callback(int statuscode, String msg) {
                    GameHelper.this.debugLog("sdkExit:code" + statuscode + "msg" + msg);
                    // -703 is only logged, -702 removes the float button and ends the process, and
                    // any other code does nothing.
                    if (-703 == statuscode) {
                        GameHelper.this.debugLog("Init not yet!");
                    } else if (-702 == statuscode) {
                        GameHelper.this.sdkDestoryFloatButton();
                        System.exit(0);
                    }
                }
            });
        }
    }

    public void sdkSubmitExtendData(String strData) {
        if (this.mUseSDK) {
            if (!this.m_bInitSdk) {
                logError("Init not yet!");
                sdkInit();
                return;
            }
            // Expects "roleId#roleName#roleLevel#zoneId#zoneName#roleCTime". The limit of 6 keeps
            // any further '#' inside the last field. With fewer than six fields, or a non-numeric
            // last field, the error is logged and nothing is submitted. For example,
            // "1001#Hero#12#3#S3#1500000000" sends roleCTime as the long 1500000000.
            String[] sourceStrArray = strData.split("#", 6);
            try {
                JSONObject jsonExData = new JSONObject();
                jsonExData.put("roleId", sourceStrArray[0]);
                jsonExData.put("roleName", sourceStrArray[1]);
                jsonExData.put("roleLevel", sourceStrArray[2]);
                jsonExData.put("zoneId", sourceStrArray[3]);
                jsonExData.put("zoneName", sourceStrArray[4]);
                // roleCTime is the only field sent as a number; the other five stay strings.
                jsonExData.put("roleCTime", Long.parseLong(sourceStrArray[5]));
                UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);
                debugLog("提交游戏扩展数据功能调用成功");
            } catch (Exception e) {
                logError("提交游戏扩展数据失败:" + e);
            }
        }
    }

    /**
     * Acts only after init and after a successful login; the SDK call itself is posted to the UI
     * thread.
     */
    public void sdkCreateFloatButton() {
        if (this.mUseSDK) {
            if (!this.m_bInitSdk) {
                logError("Init not yet!");
                sdkInit();
            } else if (this.mLoginState) {
                this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UCGameSDK.defaultSDK().createFloatButton(GameHelper.this.mActivity, new UCCallbackListener<String>() {
                                @Override
                                public void callback(int statuscode, String data) {
                                    Log.d("SelectServerActivity`floatButton Callback", "statusCode == " + statuscode + "  data == " + data);
                                }
                            });
                            // Reached only if createFloatButton did not throw, so a failed
                            // creation leaves the flag false and the next show tries to create
                            // again.
                            GameHelper.this.mFloatButton = true;
                        } catch (UCCallbackListenerNullException e) {
                            e.printStackTrace();
                        } catch (UCFloatButtonCreateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates the button first while mFloatButton is still false, then posts the show with the
     * fixed arguments 100 and 50.
     */
    public void sdkShowFloatButton() {
        if (this.mUseSDK) {
            if (!this.m_bInitSdk) {
                logError("Init not yet!");
                sdkInit();
                return;
            }
            if (!this.mFloatButton) {
                sdkCreateFloatButton();
            }
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UCGameSDK.defaultSDK().showFloatButton(GameHelper.this.mActivity, 100.0d, 50.0d, true);
                    } catch (UCCallbackListenerNullException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no button exists. The flag is cleared on the UI thread right after the SDK
     * call.
     */
    public void sdkDestoryFloatButton() {
        if (this.mUseSDK) {
            if (!this.m_bInitSdk) {
                logError("Init not yet!");
                sdkInit();
            } else if (this.mFloatButton) {
                this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UCGameSDK.defaultSDK().destoryFloatButton(GameHelper.this.mActivity);
                        GameHelper.this.mFloatButton = false;
                    }
                });
            }
        }
    }

    /**
     * Recognizes only SUCCESS; any other code, for example 5, yields "Unknown error code 5".
     */
    static String errorCodeToString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS(" + errorCode + ")";
            default:
                return "Unknown error code " + errorCode;
        }
    }

    /**
     * In Android, Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so -2, -1 and 0 map to names,
     * and anything else, for example 3, prints as "3".
     */
    static String activityResponseCodeToString(int respCode) {
        switch (respCode) {
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                return "SIGN_IN_FAILED";
            case Activity.RESULT_OK:
                return "RESULT_OK";
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
            default:
                return String.valueOf(respCode);
        }
    }

    /**
     * Removes the float button if one exists; with SDK login off, it does nothing.
     */
    public void onDestroy() {
        sdkDestoryFloatButton();
    }
}
