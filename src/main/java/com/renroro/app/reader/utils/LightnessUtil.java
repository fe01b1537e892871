/*
 * Reads and switches the system brightness mode through Settings.System, and sets the brightness
 * of a single activity's window.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 阅读界面的亮度调节。亮度值与系统亮度同一刻度（0-255），-1 表示跟随系统。
 */
public class LightnessUtil {

	/**
	 * 系统是否开启了自动亮度
	 */
	public static boolean isAutoBrightness(Activity activity) {
		try {
			return Settings.System.getInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			// A missing setting counts as manual brightness.
			return false;
		}
	}

	/**
	 * 关闭系统自动亮度（改为手动），需要 WRITE_SETTINGS 权限
	 */
	public static void stopAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * 设置当前窗口亮度：lightness 为 0-255，-1 则恢复为跟随系统亮度
	 */
	public static void SetLightness(Activity activity, int lightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		if (lightness == -1) {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		} else {
			// Window brightness is a fraction from 0 to 1, e.g. 128 becomes about 0.50.
			lp.screenBrightness = lightness / 255f;
		}
		// The edited attributes take effect only once they are set back on the window.
		activity.getWindow().setAttributes(lp);
	}
}
