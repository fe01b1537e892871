/*
 * Keeps one process-wide stack of activities: addActivity pushes, currentActivity reads the top,
 * finishActivity drops one, and AppExit finishes the rest and kills the process. getAppManager
 * must run first, because it creates both the instance and the stack.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用的 Activity 栈：界面启动时登记，崩溃处理时取当前界面，退出时结束全部界面和进程。
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		// The stack is created only together with the first instance, so activityStack stays null
		// until this runs.
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	/**
	 * 添加 Activity 到栈顶
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 当前（最后登记的）Activity，栈为空时返回 null
	 */
	public Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * 从栈中移除并结束指定的 Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removing it first means currentActivity stops returning it, even if the activity was
			// already finishing.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束栈中所有 Activity
	 */
	private void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出应用：结束所有 Activity 并结束进程。崩溃后主线程的 Looper 已停止，所以必须直接结束进程。
	 */
	public void AppExit(Context context) {
		try {
			finishAllActivity();
		} catch (Exception e) {
		}
		// This still runs if finishing throws, because the exception above is swallowed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
