package com.raltedex.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 管理已打开的Activity，用于退出程序和返回首页时关闭其它页面
 */
public class MyActivityManager {
	private static MyActivityManager instance = new MyActivityManager();
	private LinkedList<Activity> activities = new LinkedList<Activity>();

	public static MyActivityManager getActivityManage() {
		return instance;
	}

	public void addActivity(Activity activity) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			Activity a = it.next();
			if (a == activity || a.isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	/** 移到栈顶 */
	public void pushActivity(Activity activity) {
		addActivity(activity);
	}

	public void removeAllActivity() {
		for (Activity a : activities) {
			a.finish();
		}
		activities.clear();
	}

	public void removeAllActivityExceptOne(Class<?> cls) {
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			Activity a = it.next();
			if (!a.getClass().equals(cls)) {
				a.finish();
				it.remove();
			}
		}
	}
}
