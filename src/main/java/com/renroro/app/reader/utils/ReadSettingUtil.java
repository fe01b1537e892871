/*
 * Forwards reader settings: font size to BookPageFactory, brightness to LightnessUtil and
 * orientation to the activity.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ReadSettingUtil {

	
	/**
	 * 设置字体大小
	 */
	public static void setFontSize(BookPageFactory pageFactory, int size){
		pageFactory.setFontSize(size);
	}
	
	/**
	 * 设置亮度
	 */
	public static void setBrightNess(Activity activity, int progress){
		LogUtil.i("ReadSetting","setBrightNess-------------------------------");
		/**
		 * 亮度进行调节，如果progress为-1，说明是自动调节亮度，
		 * 如果为数值,判断是否为自动调节的,如果是的就把他关掉为手动亮度
		 */
		if (progress != -1) {
			/**
			 * 非自动调节亮度，手动调节亮度
			 */
			if (LightnessUtil.isAutoBrightness(activity)) {
				LightnessUtil.stopAutoBrightness(activity);
			}
		}

		LightnessUtil.SetLightness(activity, progress);
	}
	
	/**
	 * 设置屏幕显示方向
	 */
	public static void setScreenHorL(Activity activity,boolean isPortrait){
		if(isPortrait){
			//竖屏
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			//横屏
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
