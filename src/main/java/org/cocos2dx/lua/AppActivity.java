/*
 * Hosts the game in an Android activity and hands channel sign-in to a GameHelper built in
 * onCreate. Sign-in success reaches the game's Lua side through reEventMsg. Activity results and
 * destruction are forwarded to the same helper.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvifen.magiccastle.uc.BuildConfig;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Activity implements GameHelper.GameHelperListener {
    GameHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mHelper = new GameHelper(this);
        this.mHelper.enableDebugLog(BuildConfig.DEBUG, "GameHelper");
        this.mHelper.setup(this);
    }

    @Override
    public void onSignInSucceeded(String str) {
        reEventMsg("RespLoginSuccess", str);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.mHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down before the activity's own teardown; AppActivityTest expects this
        // to remove the SDK float button.
        this.mHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * Calls the game's Lua global function named event with msg. True when it answered non-zero.
     */
    public static boolean reEventMsg(String event, String msg) {
        return Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(event, msg) != 0;
    }
}
