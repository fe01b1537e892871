/*
 * Runs as an Android service that takes download commands from start intents and passes them to a
 * DownloadManager built on the first start. Each intent carries url, fileName and path extras; its
 * action chooses start, pause or delete, and an intent without a url does nothing. The manager is
 * closed when the service is destroyed.
 */
package com.renroro.app.reader.down.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

/**<br/>功能简述: 下载服务<br/>
 */
public class DownService extends Service {
	
	private DownloadManager mDownloadManager;
	public final static String START_ACTION = "com.renroro.download.services.MyDownService.start";
	public final static String PAUSE_ACTION = "com.renroro.download.services.MyDownService.pause";
	public final static String DELETE_ACTION = "com.renroro.download.services.MyDownService.delete";

	/**
	 * 开始下载
	 */
	private void start(String urlStr,String name,String path)
	{
		// A url the manager already tracks is not added again, so repeated start intents create no
		// duplicate task.
		if (!this.mDownloadManager.hasTask(urlStr))
		{
			Log.e("ssss", "hasTask---not in:"+"fileName:"+name+";path:"+path);
			this.mDownloadManager.addTask(urlStr, name, path);// 开始下载
		}
	}
	
	private void delete(String url)
	{

	}
	
	/**
	 * 暂停下载
	 */
	private void pause(String url)
	{
		this.mDownloadManager.pauseTask(url);
	}


	@Override
	public IBinder onBind(Intent intent) {
		// With a null binder no client can bind, so commands arrive only through onStart.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		this.mDownloadManager.close();
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(mDownloadManager == null)
		{
			mDownloadManager = new DownloadManager(this);
		}
		
		if(intent !=null)
		{
			String url = intent.getStringExtra("url");
			String fileName = intent.getStringExtra("fileName");
			String path = intent.getStringExtra("path");
			
			if(!TextUtils.isEmpty(url))
			{
				if(START_ACTION.equals(intent.getAction()))
				{
					start(url,fileName,path);
				}else if(PAUSE_ACTION.equals(intent.getAction()))
				{
					pause(url);
				}else if(DELETE_ACTION.equals(intent.getAction()))
				{
					delete(url);
				}
			}
		}

	}

}
