/*
 * Hosts the personal-area screens as an ActivityGroup that embeds one child activity's decor view
 * at a time inside a ScrollView. The container, title views, LocalActivityManager and current
 * child class are kept in static fields so that child screens can swap themselves through the
 * static loadChild. onCreate must look these up before the first child loads, and the info screen
 * is always loaded first. setPersonalInfo saves a server profile into the stored login info that
 * the children read.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

public class BookPersonalfActivity extends ActivityGroup {
	/**
	 * These statics hold null until this activity's onCreate has run, so the static loadChild
	 * depends on the host already existing.
	 */
	public static LocalActivityManager mLocalActivityManager;
	public static View currentView;
	public static Context mContext;
	/**
	 * Set on each swap and read by dispatchKeyEvent to tell whether the info screen is showing.
	 */
	public static Class currentActivity;
	public static int backType = 0;
	
	public static ScrollView container = null;
	public static LinearLayout llTitleBack = null;
	public static TextView title_name = null;
	public static RelativeLayout title_bar_id=null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext=this;
		setContentView(R.layout.book_personal_layout);
		init();
		initview();
		loadChild();
	}
	private void init(){
		mLocalActivityManager=getLocalActivityManager();
	}
	
	private void initview(){
		container = (ScrollView) findViewById(R.id.containerBody);
		llTitleBack= (LinearLayout) findViewById(R.id.llTitleBack);
		title_name= (TextView) findViewById(R.id.title_name);
		title_bar_id=(RelativeLayout) this.findViewById(R.id.title_bar_id);
	}
	
	private boolean isLogin(){
		return false;
	}
	/**
	 * Sets the title to the login string, then embeds the info screen as the first child.
	 */
	private void loadChild(){
		currentActivity = BookPersonalInfoActivity.class;
		setTitle();
		container.removeAllViews();
		// The child's id is its simple class name. With FLAG_ACTIVITY_CLEAR_TOP, a child already
		// registered under that id is finished and started anew rather than reused.
		currentView=mLocalActivityManager.startActivity(BookPersonalInfoActivity.class.getSimpleName(), new Intent(this,BookPersonalInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		container.addView(currentView);
	}
	
	public static void loadChild(Class targetActivity,Context mContext,Bundle bundle){
		// The context is cast to Activity, so callers pass the calling child activity itself.
		CommonUtil.hideSoftInput((Activity)mContext);
		currentActivity = targetActivity;
		Intent intent = new Intent(mContext,
				targetActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// A ScrollView holds only one direct child, so the old view must be removed before the new
		// one is added.
		container.removeAllViews();
		currentView = mLocalActivityManager.startActivity(targetActivity.getSimpleName(),intent).getDecorView();
		container.addView(currentView);
	}
	
	private void setTitle(){
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.login));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isTrue = false;
		// A back key press on any child other than the info screen clicks the title back bar. The
		// info screen, key-up events and other keys take the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && currentActivity != BookPersonalInfoActivity.class) {
			llTitleBack.performClick();
			isTrue = true;
		}else{
			isTrue = super.dispatchKeyEvent(event);
		}
		return isTrue;
	}
	
	public static void setPersonalInfo(PersonalInfo mPersonalInfo){
		// The application context is used, so saving does not depend on a live activity.
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "user_key", mPersonalInfo.user_key);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "user_id", mPersonalInfo.user_id);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "user_phoneNumber", mPersonalInfo.user_phoneNumber);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "user_name", mPersonalInfo.user_name);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "nickname", mPersonalInfo.nickname);
		String currency = null;
		String maincurrency = null;
		String subcurrency = null;
		try{
			// Each amount is parsed as a double and cut to an int, so "12.7" becomes "12" and
			// "-3.9" becomes "-3". If any of the three fails, for example null or non-numeric, the
			// catch keeps all three raw strings, including those that parsed.
			currency = String.valueOf((int)Double.valueOf(mPersonalInfo.currency).doubleValue());
			maincurrency = String.valueOf((int)Double.valueOf(mPersonalInfo.maincurrency).doubleValue());
			subcurrency = String.valueOf((int)Double.valueOf(mPersonalInfo.subcurrency).doubleValue());
		}catch(Exception e){
			currency = mPersonalInfo.currency;
			maincurrency = mPersonalInfo.maincurrency;
			subcurrency = mPersonalInfo.subcurrency;
		}
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "user_currency", currency);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "maincurrency", maincurrency);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "subcurrency", subcurrency);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "user_type", mPersonalInfo.user_type);
		StorageUtils.setUserLoginInfo(PocketreadingApplication.mApp, "user_image_path", mPersonalInfo.head_img_path);
	}
}
