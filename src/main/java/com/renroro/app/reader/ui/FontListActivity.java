/*
 * Shows a list of reader fonts, with a system font row first, lets the user download fonts through
 * a background service, and lets them pick one as the reading font. The list comes first from a
 * cache keyed by the MD5 of the list URL. A network request then refreshes that cache, but it
 * redraws the rows only when the cache had nothing. The chosen font's download path is kept in the
 * ReaderSetting preferences under fontTypeId. Download broadcasts reach their row through a map
 * from full URL to row position, and the receiver is registered between onResume and onStop.
 */
package com.renroro.app.reader.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.FontListData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FontListActivity extends BaseReadActivity implements OnLoadingInterface{

	PocketreadingApplication application;
	SharedPreferences readerSetting;
	
	LinearLayout llFontList;
	View fontItem;
	/**
	 * Relative download path of the font in use, as stored in preferences, or "-1" for the system
	 * font; each row's state is decided by comparing it with that font's download path.
	 */
	String fontTypeId;
	/**
	 * Fonts from the cache or the network; position i here is row i+1 in llFontList, because the
	 * system font row is always added first.
	 */
	ArrayList<FontListData.Font> listFont = new ArrayList<FontListData.Font>(); 
	
	TextView tvTitleInfo;
	ImageButton ibBack;
	ImageButton ibSearch;
	
	/**
	 * Maps HOST plus a font's download path to its row index in llFontList, so download
	 * broadcasts, which carry the full URL, can find their row; filled in initFontView.
	 */
	Map<String,Integer> map = new HashMap<String,Integer>();
	String[] urls = new String[]{
			"http://apk.r1.market.hiapk.com/data/upload/2014/05_21/10/com.tencent.qqpinyin_104738.apk",
			"http://apk.r1.market.hiapk.com/data/upload/2014/05_21/10/com.estrongs.android.pop_102601.apk",
			"http://cdn.market.hiapk.com/data/upload//2014/03_04/15/com.ohnineline.sas.kids_155257.apk",
			"http://cdn.market.hiapk.com/data/upload/2014/01_25/17/com.cat.simulation_174012.apk",
			"http://cdn.market.hiapk.com/data/upload/2014/01_27/17/com.cleevio.spendee_171849.apk"
			};
	
	
	final String HOST = "http://reader.example";
	final String url = HOST+"/android2/font/fontlist.jsp";
	/**
	 * Value of fontTypeId when no font has been picked; it equals the tag on the system font's use
	 * button, so that row shows as in use by default.
	 */
	private String defaultFontTypeId = "-1";
	private BitmapDrawable mDefaultFontBitmap;

	/**
	 * Loads the icon through the application context because the activity is not attached to a
	 * context yet; the same drawable serves as placeholder and error image for every font preview.
	 */
	public FontListActivity() {
		mDefaultFontBitmap = (BitmapDrawable) PocketreadingApplication
		.getContext().getResources().getDrawable(R.drawable.font_icon);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_list_activity);
		application = (PocketreadingApplication) getApplication();
		initViews();
		initDatas();
	}
	
	private void initViews() {
		llFontList = (LinearLayout) findViewById(R.id.llFontList);
		tvTitleInfo = (TextView) findViewById(R.id.tvTitleInfo);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibSearch = (ImageButton) findViewById(R.id.ibSearch);
		ibSearch.setVisibility(View.GONE);
		tvTitleInfo.setText("字体");
		ibBack.setOnClickListener(this);
		tvTitleInfo.setOnClickListener(this);
	}
	
	
	@SuppressWarnings("unchecked")
	private void initDatas() {
		readerSetting = getSharedPreferences("ReaderSetting", 0);
		// Read before any rows are built, because initFontView and addSystemFont use it to choose
		// each row's state.
		fontTypeId = readerSetting.getString("fontTypeId", defaultFontTypeId);
		//从本地获取缓存数据
		getFontList();
		//没有缓存
		if(listFont.size() == 0){
			// Nothing cached, so a loading dialog covers the empty list until a listener in
			// getOnlineFont dismisses it.
			CommonUtil.getInstance().showLoadingDialog("正在加载", this,this);
		}else{
			initFontView();
		}
		// 联网获取在线数据
		getOnlineFont();
	}

	/**
	 * Adds the system font row, then one row per font, setting each to in use, downloaded, or not
	 * downloaded from the font file's presence and fontTypeId. Rows are only appended, so a
	 * rebuild must clear llFontList first, as the network listener does.
	 */
	private void initFontView() {
		addSystemFont();
		for(int i=0; i<listFont.size(); i++){
			FontListData.Font font = listFont.get(i);
			// i+1 skips the system font row at child 0; for example, the third font (i=2) is child
			// 3, which is what download broadcasts will look up.
			map.put(HOST+font.getDownUrl(), i+1);
			View view = LayoutInflater.from(this).inflate(R.layout.font_item, null);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			final ProgressBar pbDown = (ProgressBar) view.findViewById(R.id.pbDown);
			final Button btnDown = (Button) view.findViewById(R.id.btnDown);
			final Button btnUse = (Button) view.findViewById(R.id.btnUse);
			ImageView ivFont = (ImageView) view.findViewById(R.id.ivFont);
			final TextView tvUsed = (TextView) view.findViewById(R.id.tvUsed);
			//设置图片
			RequestManager.loadImage(HOST+font.getPicUrl(),
					RequestManager.getImageListener(ivFont, mDefaultFontBitmap, mDefaultFontBitmap));
			view.setId(font.getId()+10020020);
			tvName.setText(font.getName());
			//判断是否下载过
			if(fontExit(font.getDownUrl()) && fontTypeId.equals(font.getDownUrl())){
				//当前使用字体
				pbDown.setVisibility(View.GONE);
				btnDown.setVisibility(View.GONE);
				btnUse.setVisibility(View.GONE);
				tvUsed.setVisibility(View.VISIBLE);
			}else if(fontExit(font.getDownUrl())){
				//下载了没使用
				btnDown.setVisibility(View.GONE);
				pbDown.setVisibility(View.GONE);
				btnUse.setVisibility(View.VISIBLE);
				tvUsed.setVisibility(View.GONE);
			}else{
				//没有下载
				pbDown.setVisibility(View.GONE);
				btnDown.setVisibility(View.VISIBLE);
				btnUse.setVisibility(View.GONE);
				tvUsed.setVisibility(View.GONE);
			}
			btnDown.setTag(font.getDownUrl());
			btnDown.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String downUrl = (String) btnDown.getTag();
					// Builds the same full URL that was used as the map key, so progress
					// broadcasts for this download find this row.
					String type = "http://reader.example"+ downUrl;
					if(type.startsWith("http://")||type.startsWith("https://")){
						// 调用后台service 进行访问网络下载 start操作
						btnUse.setVisibility(View.GONE);
						btnDown.setVisibility(View.GONE);
						pbDown.setVisibility(View.VISIBLE);
						pbDown.setProgress(0);
						tvUsed.setVisibility(View.GONE);
						startDown(type);
						return;
					} else {
						Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			});
			btnUse.setTag(font.getDownUrl());
			btnUse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String downUrl = (String) btnUse.getTag();
					// commit writes synchronously, so the choice is on disk before the row
					// changes.
					readerSetting.edit().putString("fontTypeId", downUrl).commit();
					btnUse.setVisibility(View.GONE);
					btnDown.setVisibility(View.GONE);
					pbDown.setVisibility(View.GONE);
					tvUsed.setVisibility(View.VISIBLE);
					// Must run before fontTypeId is updated below, since changeLastItem finds the
					// previously used row by the old value.
					changeLastItem();
					fontTypeId = downUrl;
				}
			});
			pbDown.setTag(font.getDownUrl());
			pbDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			llFontList.addView(view);
		}
	}

	/**
	 * Resets the row of the previously used font so it shows its use button again. It finds that
	 * font by matching fontTypeId against each download path. With no match, the previous choice
	 * is taken to be the system font at child 0. Otherwise list index i is row i+1; for example, a
	 * match at i=1 resets child 2.
	 */
	protected void changeLastItem() {
		int fontIndex = -1;
		for(int i=0; i<listFont.size(); i++){
			FontListData.Font oldFont = listFont.get(i);
			String oldfontUrl = oldFont.getDownUrl();
			//修改当前之前的字体状态为未使用 去掉--系统字体的情况
			if(oldfontUrl.equals(fontTypeId)){
				fontIndex = i;
			}
		}
		//之前使用的是系统字体
		if (fontIndex == -1) {
			View lastItem = llFontList.getChildAt(0);
			lastItem.findViewById(R.id.pbDown).setVisibility(View.GONE);
			lastItem.findViewById(R.id.btnDown).setVisibility(View.GONE);
			lastItem.findViewById(R.id.btnUse).setVisibility(View.VISIBLE);
			lastItem.findViewById(R.id.tvUsed).setVisibility(View.GONE);
		} else if (fontIndex != -1 && fontIndex + 1 <= llFontList.getChildCount()) {
			View lastItem = llFontList.getChildAt(fontIndex + 1);
			lastItem.findViewById(R.id.pbDown).setVisibility(View.GONE);
			lastItem.findViewById(R.id.btnDown).setVisibility(View.GONE);
			lastItem.findViewById(R.id.btnUse).setVisibility(View.VISIBLE);
			lastItem.findViewById(R.id.tvUsed).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
		case R.id.tvTitleInfo:
			finish();
			overridePendingTransition(R.anim.slide_in_left1,
					R.anim.slide_out_right1);
			break;
		}
	}


	
	/**
	 * Only fills listFont from the cache; initDatas decides whether to build rows from it.
	 */
	@SuppressWarnings("unchecked")
	private void getFontList() {
		getCacheData(Md5Util.getMD5Str(url));
	}

	/**
	 * Reads the FontListData that getOnlineFont saved under the same key and appends its fonts;
	 * nothing is added when no cache exists.
	 */
	private void getCacheData(String key) {
		Serializable serializable = application.readObject(key);
		if(serializable != null){
			FontListData fontListData = (FontListData) serializable;
			listFont.addAll(fontListData.getData());
		}
	}



	private void getOnlineFont() {
		Class<FontListData> clazz = FontListData.class;
	 	// Same key as getFontList, so a successful response becomes the cache read on the next
	 	// visit.
	 	final String key = Md5Util.getMD5Str(url);
		GsonRequest<FontListData> jsonRequest = new GsonRequest<FontListData>(url, clazz, null, new Response.Listener<FontListData>() {

			@Override
			public void onResponse(FontListData fontListData) {
				CommonUtil.getInstance().dismissLoadingDialog();
				//请求成功
				if("0000".equals(fontListData.ret)){
					//数据保存到本地
					application.saveObject(fontListData, key);
					// Rows are rebuilt only if nothing came from the cache; when a cache was
					// shown, the new data is saved but appears only on the next visit.
					if(listFont.size()==0){
						listFont.addAll(fontListData.getData());
						llFontList.removeAllViews();
						initFontView();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				CommonUtil.getInstance().dismissLoadingDialog();
				// The failure toast appears only when no cached list is on screen.
				if(listFont.size() == 0){
					Toast.makeText(application, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		executeRequest(jsonRequest);
		
	}


	
	private BroadcastReceiver downReceiver = new BroadcastReceiver() {
		// Returns the row index for a full download URL, or -1 when the URL is unknown or null or
		// when the stored index lies outside the current rows.
		private int indexOfUrl(String url) {
			Integer index = map.get(url);
			if (index == null || index < 0 || index >= llFontList.getChildCount()) {
				return -1;
			}
			return index;
		}
		private void handleIntent(Intent intent) {
			if (intent == null
					|| !"com.yyxu.download.activities.DownloadListActivity".equals(
							intent.getAction())) {
				return;
			}
			// Code 9 and code 3 both return the row to its download button, 0 carries progress as
			// a string, and 1 shows the use button; any other code changes nothing.
			int what = intent.getIntExtra("type", -1);
			switch (what) {
			case 9:
				String pauseUrl = intent.getStringExtra("url");
				int pauseIndex = indexOfUrl(pauseUrl);
				if (pauseIndex < 0) {
					break;
				}
				llFontList.getChildAt(pauseIndex).findViewById(R.id.pbDown).setVisibility(View.GONE);
				llFontList.getChildAt(pauseIndex).findViewById(R.id.btnDown).setVisibility(View.VISIBLE);
				llFontList.getChildAt(pauseIndex).findViewById(R.id.btnUse).setVisibility(View.GONE);
				llFontList.getChildAt(pauseIndex).findViewById(R.id.tvUsed).setVisibility(View.GONE);
				break;
			case 0:
				String downloadUrl = intent.getStringExtra("url");
				String currentProgress = intent
						.getStringExtra("process_progress");
				int downIndex = indexOfUrl(downloadUrl);
				if (downIndex < 0) {
					break;
				}
				int progress;
				// A missing or non-numeric progress string throws here and leaves the row
				// unchanged.
				try {
					progress = Integer.parseInt(currentProgress);
				} catch (NumberFormatException e) {
					break;
				}
				ProgressBar pbDown = (ProgressBar) llFontList.getChildAt(downIndex).findViewById(R.id.pbDown);
				if(pbDown.getVisibility() != View.VISIBLE){
					pbDown.setVisibility(View.VISIBLE);
				}
				llFontList.getChildAt(downIndex).findViewById(R.id.btnDown).setVisibility(View.GONE);
				llFontList.getChildAt(downIndex).findViewById(R.id.btnUse).setVisibility(View.GONE);
				llFontList.getChildAt(downIndex).findViewById(R.id.tvUsed).setVisibility(View.GONE);
				pbDown.setProgress(progress);
				break;
			case 1:
				String finishUrl = intent.getStringExtra("url");
				if(!TextUtils.isEmpty(finishUrl)){
					int finishIndex = indexOfUrl(finishUrl);
					if (finishIndex < 0) {
						break;
					}
					llFontList.getChildAt(finishIndex).findViewById(R.id.pbDown).setVisibility(View.GONE);
					llFontList.getChildAt(finishIndex).findViewById(R.id.btnDown).setVisibility(View.GONE);
					llFontList.getChildAt(finishIndex).findViewById(R.id.btnUse).setVisibility(View.VISIBLE);
					llFontList.getChildAt(finishIndex).findViewById(R.id.tvUsed).setVisibility(View.GONE);
				}
				break;
			case 3:
				String errorUrl = intent.getStringExtra("url");
				int errorIndex = indexOfUrl(errorUrl);
				if (errorIndex < 0) {
					break;
				}
				llFontList.getChildAt(errorIndex).findViewById(R.id.pbDown).setVisibility(View.GONE);
				llFontList.getChildAt(errorIndex).findViewById(R.id.btnDown).setVisibility(View.VISIBLE);
				llFontList.getChildAt(errorIndex).findViewById(R.id.btnUse).setVisibility(View.GONE);
				llFontList.getChildAt(errorIndex).findViewById(R.id.tvUsed).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}
	};
	

	@Override
	protected void onResume() {
		// 动态注册广播接收器 接收下载 状态 态势
		 IntentFilter filter = new IntentFilter();
         filter.addAction("com.yyxu.download.activities.DownloadListActivity");
         registerReceiver(downReceiver,filter);   
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as tapping the title bar.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_left1,
					R.anim.slide_out_right1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 判断字体是否存在
	 * @return 字体文件是否存在
	 */
	private boolean fontExit(String url){
		// The file name is taken from the given URL and looked up under the font folder, the same
		// folder startDown downloads into.
		String filename = StorageUtils.getFileNameFromUrl(url);
		File file = new File(StorageUtils.FONT_ROOT+filename);
		return file.exists();
	}

	
	/**
	 * 
	 * 通过启动后台service进行下载
	 */
	protected void startDown(String url) {
		// Asks the download service in this app's package to fetch the URL into the font folder,
		// naming the file from the URL.
		Intent it = new Intent("com.renroro.download.services.MyDownService.start");
		it.setPackage(getPackageName());
		it.putExtra("url", url);
		it.putExtra("path", StorageUtils.FONT_ROOT);
		//在url中自动获取文件名
		it.putExtra("fileName",StorageUtils.getFileNameFromUrl(url));
		startService(it);
	}

	protected void pauseDown(String url) {
		Intent it = new Intent(
				"com.renroro.download.services.MyDownService.pause");
		it.putExtra("url", url);
		startService(it);
	}


	@Override
	public void onCancle() {
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onStop() {
		// Exceptions are ignored so that stopping does not fail when the receiver is not
		// registered.
		try {
			unregisterReceiver(downReceiver);//取消注册
		} catch (Exception e) {
			
		}
		super.onStop();
	}
	
	/**
	 * Adds the fixed first row for the system font, which has no download state. Its use button
	 * carries "-1", so choosing it stores the default value. When another font is in use, the use
	 * button keeps the visibility set in the layout.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void addSystemFont() {
		View view = LayoutInflater.from(this).inflate(R.layout.font_item, null);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		final ProgressBar pbDown = (ProgressBar) view.findViewById(R.id.pbDown);
		final Button btnDown = (Button) view.findViewById(R.id.btnDown);
		final Button btnUse = (Button) view.findViewById(R.id.btnUse);
		final TextView tvUsed = (TextView) view.findViewById(R.id.tvUsed);
		
			pbDown.setVisibility(View.GONE);
			btnDown.setVisibility(View.GONE);
	
		tvName.setText("系统字体");
		btnUse.setTag("-1");
		if("-1".equals(fontTypeId)){
			btnUse.setVisibility(View.GONE);
			tvUsed.setVisibility(View.VISIBLE);
		}
		btnUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String downUrl = (String) btnUse.getTag();
				readerSetting.edit().putString("fontTypeId", downUrl).commit();
				btnUse.setVisibility(View.GONE);
				btnDown.setVisibility(View.GONE);
				pbDown.setVisibility(View.GONE);
				tvUsed.setVisibility(View.VISIBLE);
				changeLastItem();
				fontTypeId = downUrl;
			}
		});
		llFontList.addView(view);
	}
}
