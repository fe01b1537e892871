/*
 * Reads and changes screen brightness, either for one activity window or system-wide. Builder
 * captures the system brightness and auto mode into an instance, whose setters write
 * Settings.System. The static preview methods change only the current window's screenBrightness.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class ScreenBrightnessTool {
	private Context context;
	private int sysBrightness;
	private boolean sysAutomaticMode;
	
	/**
	 * Passing this to brightnessPreview sets screenBrightness to -1, which the platform treats as
	 * no window override.
	 */
	public static final int ACTIVITY_BRIGHTNESS_AUTOMATIC = -1;
	
	public static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;
	public static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
	
	public static final int MIN_BRIGHTNESS = 0;
	public static final int MAX_BRIGHTNESS = 100;
	public static final int SCREEN_BRIGHTNESS_DEFAULT = 75;
	/**
	 * These are the raw system bounds used for mapping. The floor of 30 keeps 0 percent from fully
	 * darkening the screen.
	 */
	private static final int mMinBrighrness=30;
	private static final int mMaxBrighrness=255;
	private ScreenBrightnessTool(Context context, int sysBrightness, boolean sysAutomaticMode) {
		this.context = context;
		this.sysBrightness = sysBrightness;
		this.sysAutomaticMode = sysAutomaticMode;
	}
	public static ScreenBrightnessTool Builder(Context context) {
		try {
			int sysBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			boolean sysAutomaticMode = (1 == Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
			return new ScreenBrightnessTool(context, sysBrightness, sysAutomaticMode);
		} catch (Settings.SettingNotFoundException snfe) {
			// Builder returns null if either setting is missing, so callers must check before use.
			return null;
		}
	}
	
	/**
	 * 调节当前Activity亮度
	 * @param activity
	 * @param brightness 亮度值：0-1
	 */
	public static void brightnessPreview(Activity activity, float brightness) {
		Window mWindow = activity.getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();
		params.screenBrightness = brightness;
		mWindow.setAttributes(params);
	}
	
	/**
	 * 
	 * @param activity
	 * @param per_progress 根据进度调节亮度
	 */
	public static void brightnessPreviewFromPercent(Activity activity, float per_progress) {
		// Maps 0 to 1 onto 30/255 to 1. For example, 0 gives about 0.118, 0.5 gives about 0.559
		// and 1 gives 1.0, because 225 is 255 minus 30.
		float brightness = (float)mMinBrighrness/(float)mMaxBrighrness + per_progress * (float)(225/(float)mMaxBrighrness);
		Window mWindow = activity.getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();
		params.screenBrightness = brightness;
		mWindow.setAttributes(params);
	}
	
	public boolean getSystemAutomaticMode() {
		return sysAutomaticMode;
	}
	public int getSystemBrightness() {
		return sysBrightness;
	}

	/**
	 * 设置亮度
	 * @param percent 百分比
	 */
	public void setBrightness(int percent) {
		// Maps 0 to 100 onto 30 to 255 and truncates, so 50 gives 142. sysBrightness stays at the
		// value that Builder read.
		int brightness = (int)((float)(mMaxBrighrness - mMinBrighrness) * percent / 100.0F + mMinBrighrness);
		Settings.System.putInt(context.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, brightness);
	}
	public void setMode(int mode) {
		// Values other than 0 and 1 are ignored. The cached flag is updated before the setting is
		// written.
		if (mode == SCREEN_BRIGHTNESS_MODE_AUTOMATIC || mode == SCREEN_BRIGHTNESS_MODE_MANUAL) {
			sysAutomaticMode = (mode == SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,mode);
		}
	}
}
