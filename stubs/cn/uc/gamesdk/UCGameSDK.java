/*
 * Records each setting and listener it is handed in public fields of one shared instance, and
 * turns away a null listener with UCCallbackListenerNullException. Login stores a random UUID as
 * the session id that getSid returns until logout clears it, and the float-button calls only set
 * flags and coordinates.
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.info.GameParamInfo;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the channel's sign-in SDK (cn.uc.gamesdk), which no registry serves: only what
 * GameHelper calls. It keeps what it is handed where a test can read it. Init, login and logout
 * succeed at once; every other answer that a person gives in the SDK's own screens is given by
 * calling the listener kept here.
 */
public class UCGameSDK {
    private static final UCGameSDK sDefaultSDK = new UCGameSDK();

    public UCCallbackListener<String> logoutListener;
    public UCCallbackListener<String> initListener;
    public UCCallbackListener<String> loginListener;
    public UCCallbackListener<String> exitListener;
    public UCCallbackListener<String> floatButtonListener;
    public UCOrientation orientation;
    public UCLoginFaceType loginFaceType;
    public UCLogLevel logLevel;
    public boolean debugMode;
    public GameParamInfo gameParamInfo;
    public String sid;
    public String extendDataType;
    public JSONObject extendData;
    public boolean floatButtonCreated;
    public boolean floatButtonVisible;
    public double floatButtonX;
    public double floatButtonY;

    public static UCGameSDK defaultSDK() {
        return sDefaultSDK;
    }

    private static <T> T notNull(T listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
        return listener;
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        this.logoutListener = notNull(listener);
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }

    public void setLoginUISwitch(UCLoginFaceType loginFaceType) {
        this.loginFaceType = loginFaceType;
    }

    public void initSDK(Activity activity, UCLogLevel logLevel, boolean debugMode, GameParamInfo gameParamInfo, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        this.initListener = notNull(listener);
        this.logLevel = logLevel;
        this.debugMode = debugMode;
        this.gameParamInfo = gameParamInfo;
        listener.callback(0, "init");
    }

    public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        this.loginListener = notNull(listener);
        this.sid = UUID.randomUUID().toString();
        listener.callback(0, this.sid);
    }

    public String getSid() {
        return this.sid;
    }

    public void logout() throws UCCallbackListenerNullException {
        notNull(this.logoutListener);
        this.sid = null;
        this.logoutListener.callback(0, "logout");
    }

    public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
        this.exitListener = listener;
    }

    public void submitExtendData(String type, JSONObject data) {
        this.extendDataType = type;
        this.extendData = data;
    }

    public void createFloatButton(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException, UCFloatButtonCreateException {
        this.floatButtonListener = notNull(listener);
        if (activity == null) {
            throw new UCFloatButtonCreateException();
        }
        this.floatButtonCreated = true;
    }

    public void showFloatButton(Activity activity, double x, double y, boolean visible) throws UCCallbackListenerNullException {
        this.floatButtonX = x;
        this.floatButtonY = y;
        this.floatButtonVisible = visible;
    }

    public void destoryFloatButton(Activity activity) {
        this.floatButtonCreated = false;
        this.floatButtonVisible = false;
    }
}
