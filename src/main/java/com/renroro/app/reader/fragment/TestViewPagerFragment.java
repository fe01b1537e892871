/*
 * Shows a pager of three column lists for one label. It fills the tab titles and the page title
 * first from a cached response, then from a network request. onCreate reads the labelId argument
 * and the host activity, onCreateView binds the views, and onActivityCreated reads the cache,
 * builds the adapter from the cached columns, wires the indicator and starts loadData. The cache
 * key is the MD5 of the fully formatted request URL, so a cached response is found only for the
 * same label, count, user, client version and app key.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.ui.SearchPageActivity;
import com.renroro.app.reader.ui.TestViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.Serializable;

public class TestViewPagerFragment extends BaseFragment implements View.OnClickListener{
	final String TAG=TestViewPagerFragment.class.getSimpleName();
	/**
	 * Item id of the refresh entry, added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int menu1=0x01;
	/**
	 * Five positional placeholders, filled in this order: label id, LOAD_COUNT, user id, client
	 * version and app key. The same formatted string is both requested and hashed for the cache
	 * key.
	 */
	final String url="http://books.example/android2/book/getColumnData.jsp?labelId=%1$s&labelListNum=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
	/**
	 * Sent as the list size parameter in the URL, and passed to each page's updateState after an
	 * update.
	 */
	final int LOAD_COUNT=20;
	FrameLayout flInfo,flInput;
	FragmentPagerAdapter adapter;
	
	String labelId;
	Button btnRetry,btnGo2BookShelf;
	ImageButton ibBack,ibSearch;
	TextView tvTitleInfo;
	TestViewPagerActivity mActivity;
	LinearLayout llLoading,llError;
	private TextView tvLable1,tvLable2,tvLable3;
	private ViewPager pager;
	private UnderlinePageIndicator indicator;
	
	/**
	 * Holds exactly three pages, one for each column type "1", "2" and "3". The constructor
	 * creates the first fragments from the cached columns. instantiateItem then replaces each
	 * field with the fragment the FragmentManager actually attached, so getItem later returns the
	 * page on screen.
	 */
	private class ColumnCotentFragment extends FragmentPagerAdapter{
		Fragment fragmentHot=null;
		Fragment fragmentSeries=null;
		Fragment fragmentOver=null;
		public ColumnCotentFragment(FragmentManager fm,LabelColumnData.ColumnChild first,LabelColumnData.ColumnChild second,LabelColumnData.ColumnChild third) {
			super(fm);
			this.fragmentHot=LabelColumPageFragment.newInstance(labelId, first);
			this.fragmentSeries=LabelColumPageFragment.newInstance(labelId, second);
			this.fragmentOver=LabelColumPageFragment.newInstance(labelId, third);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			switch(position){
				case 0:
					this.fragmentHot=f;
					break;
				case 1:
					this.fragmentSeries=f;
					break;
				case 2:
					this.fragmentOver=f;
					break;
			}
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			Log.e(TAG, "destroyItem:"+position);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch(position){
				case 0:
					fragment=this.fragmentHot;
					break;
				case 1:
					fragment=this.fragmentSeries;
					break;
				case 2:
					fragment=this.fragmentOver;
					break;
			}
			return fragment;
		}
		
	}
	
	private void dismissLoadingAndError(){
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}
	/**
	 * Reads labelId from the given bundle. If the key is absent, a null labelId is stored in the
	 * new fragment's arguments.
	 */
	public static TestViewPagerFragment newInstance(Bundle _args) {
		return newInstance(_args.getString("labelId"));
	}

	public static TestViewPagerFragment newInstance(String labelId) {
		TestViewPagerFragment f = new TestViewPagerFragment();
		Bundle args = new Bundle();
		args.putString("labelId", labelId);
		f.setArguments(args);
		return f;
	}
	private void showError(){
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}
	private void showLoading(){
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}
	LabelColumnData.ColumnChild oldFirst;
	LabelColumnData.ColumnChild oldSecond;
	LabelColumnData.ColumnChild oldThird;
	/**
	 * Fills the tab labels, the title and oldFirst, oldSecond and oldThird from a response stored
	 * earlier under key, then hides the loading and error views. If nothing is cached, nothing
	 * changes, and the adapter's first pages are built with unset columns. Columns whose type is
	 * not "1", "2" or "3" are skipped. When two entries share a type, the later one wins.
	 */
	public void getCache(String key) {
		Serializable localData = mActivity.application.readObject(key);
		if(localData!=null){
			LabelColumnData coloumn=(LabelColumnData) localData;
			for(int i=0;i<coloumn.getColumnList().size();i++){
				LabelColumnData.ColumnChild column=coloumn.getColumnList().get(i);
						String id=column.getColumnChildId();
						if("1".equals(column
								.getColumnType())){
							oldFirst=column;
							tvLable1.setText(column.getColumngName());
						}else if("2".equals(column.getColumnType())){
							oldSecond=column;
							tvLable2.setText(column.getColumngName());
						}else if("3".equals(column.getColumnType())){
							oldThird=column;
							tvLable3.setText(column.getColumngName());
						}
						 
			}
			tvTitleInfo.setText(coloumn.getColumnTitle());
			dismissLoadingAndError();
		}
	}
	/**
	 * Requests fresh column data if a network is available. The loading view is shown only when no
	 * cached copy exists, so cached content stays visible while it refreshes. After a non-success
	 * ret or a request error, the error view appears only when nothing is cached. With no network,
	 * the error view is shown even over cached content.
	 */
	public void loadData(){
		// Built from exactly the same arguments as the request URL and the key in
		// onActivityCreated. If these differed, saved responses would never be found again.
		final String serializerKey = Md5Util.getMD5Str(String.format(url, labelId,LOAD_COUNT,
				StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
				CommonUtil.getCverInfo(getActivity()),
				CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY")));
		if (!mActivity.application.isExistDataCache(serializerKey)) {
				showLoading();
		}
		// network type 0 means no connection
		if(mActivity.application.getNetworkType()!=0){
			executeRequest(new  GsonRequest<LabelColumnData>(
				String.format(url, labelId,
						LOAD_COUNT, StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
						CommonUtil.getCverInfo(getActivity()),
						CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY")), LabelColumnData.class, null
						,new Response.Listener<LabelColumnData>() {
							@Override
							public void onResponse(LabelColumnData coloumn) {
								// Dismisses the loading dialog that the refresh menu item may have
								// opened.
								CommonUtil.getInstance().dismissLoadingDialog();
								// Only a ret of "0000" counts as success. The response is saved
								// before the UI is updated, so a later load can show it from the
								// cache.
								if ("0000".equals(coloumn.ret)) {
									mActivity.application.saveObject(coloumn, serializerKey);
									tvTitleInfo.setText(coloumn.getColumnTitle());
									updateFragment(coloumn);
									dismissLoadingAndError();
								}else{
									if (!mActivity.application.isExistDataCache(serializerKey)) {
											showError();
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								CommonUtil.getInstance().dismissLoadingDialog();
								if (!mActivity.application.isExistDataCache(serializerKey)) {
									Toast.makeText(mActivity, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
									showError();
								}
							}
						}));
		}else{
			Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
			CommonUtil.getInstance().dismissLoadingDialog();
			showError();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final String key = Md5Util.getMD5Str(String.format(url, labelId,LOAD_COUNT,
				StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
				CommonUtil.getCverInfo(getActivity()),
				CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY")));
		getCache(key);
		// Created after getCache so the first pages receive the cached columns when they exist. It
		// uses the activity's FragmentManager.
		adapter = new ColumnCotentFragment(getActivity().getSupportFragmentManager(),oldFirst,oldSecond,oldThird);
        pager.setAdapter(adapter);
        // A limit of 2 with three pages keeps every page alive once created, so updateFragment can
        // reach all of them.
        pager.setOffscreenPageLimit(2);

        //Bind the indicator to the pager
        indicator.setViewPager(pager);
        
        indicator.setFades(false);
        indicator.setSelectedColor(getResources().getColor(R.color.colorb22636));
        indicator.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Called after the adapter exists, because a successful response calls updateFragment,
        // which reads the pages from it.
        loadData();
	}
	@Override
	public void onClick(View v) {
		// A tab label changes page only when a different page is selected. Retry shows the loading
		// view and reloads. Back and the title both exit through the activity.
		switch(v.getId()){
		
			case R.id.ibSearch:
				startActivity(new Intent(getActivity(),SearchPageActivity.class));
				break;
			case R.id.btnRetry:
					showLoading();
					loadData();
				break;
			case R.id.ibBack:
			case R.id.tvTitleInfo:
					mActivity.exitActivity();
				break;
		case R.id.tvLable1:
			if(pager.getCurrentItem()!=0)
			pager.setCurrentItem(0);
			break;
		case R.id.tvLable2:
			if(pager.getCurrentItem()!=1)
			pager.setCurrentItem(1);
			break;
		case R.id.tvLable3:
			if(pager.getCurrentItem()!=2)
			pager.setCurrentItem(2);
			break;
			
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
            // Reads FLAG_NEEDS_MENU_KEY by reflection so the code still runs where that constant
            // does not exist. Either exception leaves the window flags unchanged.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            // Ignore if this field is not available
        } catch (IllegalAccessException e) {
        }
		setHasOptionsMenu(true);//底部菜单
		// The cast requires the host to be a TestViewPagerActivity. Its application field supplies
		// the cache and network calls used throughout.
		mActivity=(TestViewPagerActivity)getActivity();
		labelId=getArguments().getString("labelId");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, menu1, 0, "刷新");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no container, no layout is inflated and none of the view fields are assigned.
		if (container == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View view = inflater.inflate(R.layout.fragment_column_tab, container,false);
		llLoading=(LinearLayout)view.findViewById(R.id.llLoading);
		llError=(LinearLayout)view.findViewById(R.id.llError);
		flInfo=(FrameLayout)view.findViewById(R.id.flInfo);
		flInput=(FrameLayout)view.findViewById(R.id.flInput);
		tvTitleInfo=(TextView)view.findViewById(R.id.tvTitleInfo);
		flInfo.setVisibility(View.VISIBLE);
		flInput.setVisibility(View.GONE);
		btnRetry=(Button)view.findViewById(R.id.btnRetry);
		btnGo2BookShelf=(Button)view.findViewById(R.id.btnGo2BookShelf);
		ibSearch=(ImageButton)view.findViewById(R.id.ibSearch);
		ibSearch.setOnClickListener(this);
		ibBack=(ImageButton)view.findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		tvTitleInfo.setOnClickListener(this);
		btnRetry.setOnClickListener(this);
		btnGo2BookShelf.setOnClickListener(this);
		btnGo2BookShelf.setVisibility(View.INVISIBLE);
		llError.setVisibility(View.GONE);
		// Loading starts visible, and getCache hides it when a cached response exists.
		llLoading.setVisibility(View.VISIBLE);
		tvLable1=(TextView)view.findViewById(R.id.tvLable1);
		tvLable2=(TextView)view.findViewById(R.id.tvLable2);
		tvLable3=(TextView)view.findViewById(R.id.tvLable3);
		tvLable1.setOnClickListener(this);
		tvLable2.setOnClickListener(this);
		tvLable3.setOnClickListener(this);
		indicator = (UnderlinePageIndicator)view.findViewById(R.id.indicator);
        pager = (ViewPager)view.findViewById(R.id.pager);
		return view;
	}
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		
		case menu1:
			

			// A network type of 0 means no connection. Otherwise a loading dialog is opened, which
			// both response listeners in loadData dismiss.
			if(mActivity.application.getNetworkType()==0){
				Toast.makeText(mActivity, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				CommonUtil.getInstance().showLoadingDialog("加载数据中...", mActivity, null);
				loadData();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Matches each column to a tab by type: "1" to page 0, "2" to page 1 and "3" to page 2. It
	 * sets the tab label, then gives that page its child list, the column id and LOAD_COUNT.
	 * Columns of any other type are ignored, and a page is skipped when the adapter has no
	 * fragment for it.
	 */
	public void updateFragment(LabelColumnData coloumn){
		
		Fragment f=null;
		for(int i=0;i<coloumn.getColumnList().size();i++){
			LabelColumnData.ColumnChild column=coloumn.getColumnList().get(i);
			f=null;
			String id=column.getColumnChildId();
			
			if("1".equals(column
					.getColumnType())){
				// getItem returns the instances the pager instantiated or restored rather than
				// creating new ones, so the update reaches the pages already shown.
				f=adapter.getItem(0);
				tvLable1.setText(column.getColumngName());
			}else if("2".equals(column.getColumnType())){
				f=adapter.getItem(1);
				tvLable2.setText(column.getColumngName());
			}else if("3".equals(column.getColumnType())){
				f=adapter.getItem(2);
				tvLable3.setText(column.getColumngName());
			}
			 if(f != null){
						((LabelColumPageFragment)f).updateList(column.getColumnChildList());
						((LabelColumPageFragment)f).setColumn(id);
						((LabelColumPageFragment)f).updateState(LOAD_COUNT);
			 }
		}
		
	}
}
