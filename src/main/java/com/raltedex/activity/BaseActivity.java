/*
 * Base class for the app's activities. On create it registers the activity with MyActivityManager,
 * hides the title bar, keeps the application object and cache directory, and hooks MobclickAgent
 * error, resume and pause reporting. The simple class name taken from TAG picks out special cases.
 * A subclass named MainActivity turns the application's update tip and timer on while it lives and
 * off when it is destroyed. One named ButtonOne asks for confirmation on Back before removing
 * every registered activity. Subclasses store their running AsyncTask in currentTask so that it is
 * cancelled on destroy.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.MyActivityManager;
import com.mobclick.android.MobclickAgent;

/**
 * 
 *         Activity的基类
 * 
 */
public class BaseActivity extends Activity {
    private final String TAG = getClass().getName(); // 当前类的完整类名
    protected Context mContext = null;
    private Dialog tipDialog = null; // 提示对话框

    public RaltedexApplication raltedexApp;
    protected String cacheDir;
    protected AsyncTask currentTask;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Splitting on a literal dot leaves the simple class name as the last element, so
            // com.raltedex.activity.ButtonOne gives ButtonOne.
            String[] classNameStrings = TAG.split("[.]");
            if (classNameStrings[classNameStrings.length - 1].equals("ButtonOne")) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyActivityManager.getActivityManage().removeAllActivity();
                    }
                };
                new RaltedexMessage(this).confirm("警告", "确定退出吗？", listener, null);

                // Returning false without calling super keeps Back from finishing the activity;
                // only the dialog's confirm listener closes anything.
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 捕获错误信息umeng
        MobclickAgent.onError(this);

        mContext = this.getApplicationContext();

        MyActivityManager.getActivityManage().addActivity(this);

        // requestWindowFeature must run before setContentView, so subclasses call super.onCreate
        // before setting their layout, as ButtonOne does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        raltedexApp = (RaltedexApplication) this.getApplication();
        cacheDir = this.getCacheDir().getAbsolutePath();

        String[] classNameStrings = TAG.split("[.]");
        if (classNameStrings[classNameStrings.length - 1].equals("MainActivity")) {
            raltedexApp.setUpdateTip(true);
            raltedexApp.setStartTimer(true);
        }

    }

    protected void onStart() {
        super.onStart();

    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onStop() {
        super.onStop();

    }

    protected void onDestroy() {

        String[] classNameStrings = TAG.split("[.]");
        // Undoes the flags set in onCreate for MainActivity, using the same simple-name test.
        if (classNameStrings[classNameStrings.length - 1].equals("MainActivity")) {
            raltedexApp.setUpdateTip(false);
            raltedexApp.setStartTimer(false);
        }

        // currentTask may be null or already finished; any exception from cancel is caught so that
        // super.onDestroy still runs.
        try {
            this.currentTask.cancel(true);
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onRestart() {
        super.onRestart();

    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyActivityManager.getActivityManage().pushActivity(this);
    }

    protected void handleException(Exception e) {

    }
}
