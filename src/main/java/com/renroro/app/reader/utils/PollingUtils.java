/*
 * Schedules a daily repeating wake-up alarm that starts the given service with the given action,
 * and cancels it again. startPollingService lets initRegTime copy the current clock into the
 * static HOUR_OF_DAY, MINUTE and SECOND fields when the hour is 9 to 20. The getters then fill any
 * field still at -1 with a random value, and the result becomes today's first trigger time,
 * repeated every 24 hours. The fields keep their values for the life of the process, so later
 * calls reuse them.
 */
package com.renroro.app.reader.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * 轮询工具类
 * @Description
 *	开启轮询服务只需要调用startPollingService方法
 */
public class PollingUtils {
  
    // 开启轮询服务  
    public static void startPollingService(Context context,int requestCode, Class<?> cls, String action) {  
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
        Intent intent = new Intent(context, cls);  
        intent.setAction(action);  
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per service and action,
        // so a repeated call replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);   
        //初始化每日随机刷新时间(上午9点到晚上8点)
        initRegTime(context);
        //定时器，从每天随机时间刷新一次(上午9点到晚上8点)
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());  
        // The date stays today, and a time already passed makes AlarmManager fire at once.
        // Example: called at 14:05:30, the fields become 14, 5, 30, so the first run is today at
        // 14:05:30.000, effectively right away.
        calendar.set(Calendar.HOUR_OF_DAY, getHourRandom(context)); 
        calendar.set(Calendar.MINUTE, getMinuteRandom(context));
        calendar.set(Calendar.SECOND,getSecondRandom(context));
        calendar.set(Calendar.MILLISECOND, 0); 
    	manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMillis, pendingIntent);
    }  
    //24小时  
    private static final long intervalMillis =24 * 60 * 60 *1000;  
  
    public static int HOUR_OF_DAY = -1;
    public static int MINUTE = -1;
    public static int SECOND = -1;
    
    //获取当前日期，根据当前日期来获取每日刷新时间
    private static void initRegTime(Context context){
        Calendar c = Calendar.getInstance();  
        SimpleDateFormat sdf_H = new SimpleDateFormat("H");
        SimpleDateFormat sdf_m = new SimpleDateFormat("m");
        SimpleDateFormat sdf_s = new SimpleDateFormat("s");
        String cur_hour = sdf_H.format(c.getTime());
        String cur_minute = sdf_m.format(c.getTime());
        String cur_second = sdf_s.format(c.getTime());
        // Outside 9 to 20 the fields keep their previous values, so a first call at 22:00 leaves
        // them at -1 for the random getters.
        if(Integer.valueOf(cur_hour)>=9 && Integer.valueOf(cur_hour)<=20){//上午9:00-晚上20:00点刷新
        	HOUR_OF_DAY = Integer.valueOf(cur_hour);
        	MINUTE = Integer.valueOf(cur_minute);
        	SECOND = Integer.valueOf(cur_second);
        }
    }
    
    
    private static int getHourRandom(Context context){
    	if(HOUR_OF_DAY<0){
    		Random rand = new Random();  
            // nextInt(12) yields 0 to 11, so the hour lands in 9 to 20.
            int randNumber = rand.nextInt(12)+9;  
            HOUR_OF_DAY = randNumber;
    	}
        LogUtil.e("dev", "------------------------------------------------ pool_time_hour :"+HOUR_OF_DAY);
    	return HOUR_OF_DAY;
    }
    
    private static int getMinuteRandom(Context context){
    	if(MINUTE<0){
    		Random rand = new Random();  
            int randNumber = rand.nextInt(60);  
            MINUTE = randNumber;
    	}
        LogUtil.e("dev", "------------------------------------------------ pool_time_minute :"+MINUTE);
    	return MINUTE;
    }
    
    private static int getSecondRandom(Context context){
    	if(SECOND<0){
    		Random rand = new Random();  
    		int randNumber = rand.nextInt(60);  
    		SECOND = randNumber;
    	}
    	LogUtil.e("dev", "------------------------------------------------ pool_time_second :"+SECOND);
    	return SECOND;
    }
    
    //停止轮询服务  
    public static void stopPollingService(Context context, Class<?> cls, String action) {  
        // This uses the same component, action and request code 0 as startPollingService, so the
        // PendingIntent matches and cancel removes that alarm.
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
        Intent intent = new Intent(context, cls);  
        intent.setAction(action);  
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
        manager.cancel(pendingIntent);  
    }  
  
}
