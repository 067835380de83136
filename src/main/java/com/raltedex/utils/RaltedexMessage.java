package com.raltedex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 对话框：加载中、确认、提示
 */
public class RaltedexMessage {
	private Activity activity;

	public RaltedexMessage(Activity activity) {
		this.activity = activity;
	}

	public Dialog showLoading(String msg) {
		return ProgressDialog.show(activity, null, msg, true, true);
	}

	public Dialog confirm(String title, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("确定", ok)
				.setNegativeButton("取消", cancel).show();
	}

	public Dialog alert(String title, String msg) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("确定", null)
				.show();
	}
}
