/*
 * Shows a ranking screen: a spinner of ranking lists, three tab labels and a three-page ViewPager
 * of RankPageFragment pages, all filled from one network response. onCreate reads the arguments,
 * onCreateView binds the views, and onActivityCreated wires the spinner, pager and indicator
 * before starting the first load, so the views must exist before it runs. loadData fetches the
 * list for the current rankDataId with a tagged Volley request, caches the result under an MD5 key
 * of the request URL, and falls back to that cache when offline. updateFragment sends each ranked
 * child to the page matching its type. Choosing another spinner entry swaps rankDataId and
 * reloads.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.model.bean.PaiHangDataList;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RankViewPagerFragment extends BaseFragment implements View.OnClickListener{
	final String TAG = RankViewPagerFragment.class.getSimpleName();
	/**
	 * Set in onCreate by casting the host activity, so this fragment only works inside a
	 * RankViewPagerActivity; a different host fails with a ClassCastException.
	 */
	RankViewPagerActivity mActivity;
	LinearLayout llError, llLoading;
	Button btnRetry, btnGo2BookShelf;
	private UnderlinePageIndicator indicator;
	private ViewPager pager;
	HashMap<String, String> map = new HashMap<String, String>();
	FragmentPagerAdapter adapter;
	private TextView tvLable1, tvLable2, tvLable3;
	ImageButton ibBack, ibSearch;
	/**
	 * The ranking list id sent with each request; the spinner listener replaces it and
	 * lasRankDataId keeps the last one loaded.
	 */
	String rankDataId;
	String[] rankDataIdArr, rankDataNameArr;
	TextView tvTitleInfo;
	FrameLayout flInput;
	/**
	 * Placeholders in order: 1 the list id, 2 the item count, 3 the stored user id, 4 the client
	 * version, 5 a manifest meta value, as filled in by loadData.
	 */
	final String url = "http://api.reader.example/android2/book/getRankAllDataList.jsp?rankDataId=%1$s&rankListNum=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
	/**
	 * Sent as rankListNum and also passed to each page's updateState, so requested size and page
	 * state agree.
	 */
	final int LOAD_COUNT = 20;
	/**
	 * Reads back the same two keys that the two-argument factory writes.
	 */
	public static RankViewPagerFragment newInstance(
			Bundle args) {
		return newInstance(args.getString("rankDataId"), args.getStringArray("rankDataNameArr"));
	}
	
	 /**
	  * onCreate also reads rankDataIdArr and rankDataTypeArr from the same arguments.
	  */
	 public static RankViewPagerFragment newInstance(String rankDataId, String[] rankDataNameArr) {
		 RankViewPagerFragment fragment = new RankViewPagerFragment();

	        Bundle args = new Bundle();
	        args.putString("rankDataId", rankDataId);
	        args.putStringArray("rankDataNameArr", rankDataNameArr);
	        fragment.setArguments(args);

	        return fragment;
	    }

	private void dismissLoadingAndError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}

	/**
	 * Builds the request URL from the current rankDataId; for id "2" the query starts
	 * rankDataId=2&rankListNum=20. Either branch ends in updateFragment or showError.
	 */
	private void loadData() {
		String url = String.format(this.url, rankDataId, LOAD_COUNT, StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
				CommonUtil.getCverInfo(getActivity()),
				CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
		// Hashing the full URL gives a separate cache entry for each list id, user, version and
		// meta value combination.
		final String key = Md5Util.getMD5Str(url);
		// network type 0 means no connection; fall back to the cached list
		if (mActivity.application.getNetworkType() != 0) {
			// Drops any in-flight "loaddate" request first, so a slow answer for an earlier
			// spinner choice cannot overwrite the newer one.
			RequestManager.cancelAll("loaddate");
			RequestManager.addRequest(new GsonRequest<PaiHangDataList>(url,
					PaiHangDataList.class, null,
					new Response.Listener<PaiHangDataList>() {
						@Override
						public void onResponse(PaiHangDataList response) {
							// Any ret other than "0000" is treated as a failure and nothing is
							// cached.
							if (!"0000".equals(response.ret)) {
								showError();
								return;
							}
							// An empty rank list is shown as an error and not saved, so an earlier
							// cached copy under the same key is kept.
							if (response.getRankList().size() > 0) {
								dismissLoadingAndError();
								// Cached before the pages are updated so the offline branch can
								// later show the same data.
								mActivity.application.saveObject(response,
										key);
								updateFragment(response);
							} else {
								showError();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mActivity, "获取失败，请稍后再试",
									Toast.LENGTH_SHORT).show();
							showError();
						}

					}), "loaddate");
		} else {
			// Offline: the toast is shown even when a cached copy is then displayed.
			Toast.makeText(mActivity, "获取失败，请检查网络",
					Toast.LENGTH_SHORT).show();
			if (mActivity.application.isExistDataCache(key)) {
				PaiHangDataList obj = (PaiHangDataList) mActivity
						.application.readObject(key);
				dismissLoadingAndError();
				updateFragment(obj);
			} else {
				showError();
			}
		}
	}

	private void showError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}

	/**
	 * Reads a cached response and copies the children of types "1", "2" and "3" into oldFirst,
	 * oldSecond and oldThird with their labels. A missing cache leaves fields and labels
	 * unchanged.
	 */
	public void getCache(String key) {
		Serializable cache = mActivity.application.readObject(key);
		if (cache != null) {
			PaiHangDataList data = (PaiHangDataList) cache;
			for (int i = 0; i < data.getRankList().size(); i++) {
				PaiHangDataList.RankDataChild rankDataChild = data
						.getRankList().get(i);
				if ("1".equals(rankDataChild.getRankDateType())) {
					oldFirst = rankDataChild;
					tvLable1.setText(rankDataChild.getRankDateName());
				} else if ("2".equals(rankDataChild.getRankDateType())) {
					oldSecond = rankDataChild;
					tvLable2.setText(rankDataChild.getRankDateName());
				} else if ("3".equals(rankDataChild.getRankDateType())) {
					oldThird = rankDataChild;
					tvLable3.setText(rankDataChild.getRankDateName());
				}
			}
		}
	}

	/**
	 * Seed children handed to ColumnCotentFragment when the pages are created.
	 */
	PaiHangDataList.RankDataChild oldFirst, oldSecond, oldThird;
	
	/**
	 * Compared with each spinner choice so that reselecting the current list does not reload.
	 */
	String lasRankDataId = "";
	SpineArrrayAdapter arrayAdapter;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Spinner entries come from rankDataNameArr, which is index-aligned with rankDataIdArr.
		arrayAdapter = new SpineArrrayAdapter(mActivity,
				R.layout.spiner_result_item, rankDataNameArr);
		arrayAdapter
				.setDropDownViewResource(R.layout.spiner_display_style);
		spinnermap.setAdapter(arrayAdapter);
		spinnermap.setOnItemSelectedListener(new SpinnerSelectedListener());
		// Finds the spinner position of the starting id, e.g. ids ["1","2","4"] with rankDataId
		// "4" gives 2. If there is no match it stays at 0.
		int rightIndex = 0;
		for(int i = 0 ; i < rankDataIdArr.length ; i++){
			if(rankDataId.equals(rankDataIdArr[i])){
				rightIndex = i;
				break;
			}
		}
		spinnermap.setSelection(rightIndex);
		// With a single list the spinner is hidden and a fixed title for the id is shown instead.
		// The static cc value is set the same way as in the spinner listener.
		if(rankDataIdArr.length == 1){
			tvTitleInfo.setVisibility(View.VISIBLE);
			String title = "";
			if ("1".equals(rankDataId)) {
				title = "男生榜单";
				PocketreadingApplication.cc = Constant.CC_RANK_MAN;
			} else if ("2".equals(rankDataId)) {
				title = "女生榜单";
				PocketreadingApplication.cc = Constant.CC_RANK_WOMAN;
			} else if ("3".equals(rankDataId)) {
				title = "出版榜单";
				PocketreadingApplication.cc = "";
			} else if ("4".equals(rankDataId)) {
				title = "完本榜单";
				PocketreadingApplication.cc = Constant.CC_RANK_OVER;
			}
			tvTitleInfo.setText(title);
			spinnermap.setVisibility(View.GONE);
		}
		final String url = String.format(this.url, rankDataId, LOAD_COUNT, StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
				CommonUtil.getCverInfo(getActivity()),
				CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
		Md5Util.getMD5Str(url);
		// The three pages are created once here with the current rankDataId; later spinner changes
		// reach them only through updateFragment.
		adapter = new ColumnCotentFragment(getActivity()
				.getSupportFragmentManager(), oldFirst,
				oldSecond, oldThird);
		pager.setAdapter(adapter);
		// With three pages, a limit of 2 keeps every page alive from any position, so
		// updateFragment can always update all three.
		pager.setOffscreenPageLimit(2);
		indicator.setViewPager(pager);
		indicator.setFades(false);
		indicator.setSelectedColor(getResources().getColor(R.color.colorb22636));
		indicator.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		// Loading is shown first; loadData then replaces it with the pages or with the error
		// panel.
		showLoading();
		loadData();
	}
	
	@Override
    public void onClick(View v) {
        // Labels 1 to 3 map to pager pages 0 to 2; the retry button repeats the load for the
        // current rankDataId.
        switch (v.getId()) {
            case R.id.btnRetry:
                showLoading();
                loadData();
                break;
            case R.id.tvLable1:
            	// Skips setCurrentItem when the page is already showing.
            	if(pager.getCurrentItem() != 0){
            		pager.setCurrentItem(0);
            	}
            	break;
            case R.id.tvLable2:
            	if(pager.getCurrentItem() != 1){
            		pager.setCurrentItem(1);
            	}
            	break;
            case R.id.tvLable3:
            	if(pager.getCurrentItem() != 2){
            		pager.setCurrentItem(2);
            	}
            	break;
            case R.id.ibBack:
            	mActivity.exitActivity();
            	break;
            case R.id.ibSearch:
            	mActivity.goSearPageActivity();
            	break;
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (RankViewPagerActivity) getActivity();
		rankDataId = getArguments().getString("rankDataId");
		
		// Builds a display name for each type code; a code other than "1" to "4" leaves a null
		// name at that index.
		rankDataIdArr = getArguments().getStringArray("rankDataIdArr");
		String[] rankDataTypeArr = getArguments().getStringArray("rankDataTypeArr"); 
		rankDataNameArr = new String[rankDataTypeArr.length];
		for(int i = 0 ;i < rankDataTypeArr.length ; i++){
			if ("1".equals(rankDataTypeArr[i])) {
				rankDataNameArr[i] = "男生榜单";
			} else if ("2".equals(rankDataTypeArr[i])) {
				rankDataNameArr[i] = "女生榜单";
			} else if ("3".equals(rankDataTypeArr[i])) {
				rankDataNameArr[i] = "出版榜单";
			} else if ("4".equals(rankDataTypeArr[i])) {
				rankDataNameArr[i] = "完本榜单";
			}
		}
		// Starting equal to rankDataId means the spinner's first selection of the same id causes
		// no second load.
		lasRankDataId = rankDataId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// With no container the base view is returned and none of the view fields are assigned.
		if (container == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		} else {
			v = inflater.inflate(R.layout.fragment_rank_tab, container, false);
			llLoading = (LinearLayout) v.findViewById(R.id.llLoading);
			llError = (LinearLayout) v.findViewById(R.id.llError);
			flInput = (FrameLayout) v.findViewById(R.id.flInput);
			ibBack = (ImageButton) v.findViewById(R.id.ibBack);
			ibSearch = (ImageButton) v.findViewById(R.id.ibSearch);
			tvTitleInfo = (TextView) v.findViewById(R.id.tvTitleInfo);
			ibBack.setOnClickListener(this);
			ibSearch.setOnClickListener(this);
			spinnermap = (Spinner) v.findViewById(R.id.spinnermap);
			flInput.setVisibility(View.VISIBLE);
			btnRetry = (Button) v.findViewById(R.id.btnRetry);
			btnGo2BookShelf = (Button) v.findViewById(R.id.btnGo2BookShelf);

			btnRetry.setOnClickListener(this);
			btnGo2BookShelf.setOnClickListener(this);
			btnGo2BookShelf.setVisibility(View.INVISIBLE);

			// Loading is visible from the start, until loadData settles.
			llError.setVisibility(View.GONE);
			llLoading.setVisibility(View.VISIBLE);

			tvLable1 = (TextView) v.findViewById(R.id.tvLable1);
			tvLable2 = (TextView) v.findViewById(R.id.tvLable2);
			tvLable3 = (TextView) v.findViewById(R.id.tvLable3);
			tvLable1.setOnClickListener(this);
			tvLable2.setOnClickListener(this);
			tvLable3.setOnClickListener(this);
			indicator = (UnderlinePageIndicator) v
					.findViewById(R.id.indicator);
			pager = (ViewPager) v.findViewById(R.id.pager);
		}
		return v;
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}
	
	/**
	 * Sends each child to the page for its type ("1" to page 0, "2" to page 1, "3" to page 2) and
	 * sets the matching label. A type missing from the response gets an empty list and a
	 * placeholder label. For example, a response with types "1" and "3" only clears page 1.
	 */
	public void updateFragment(PaiHangDataList data) {
		boolean need3 = false, need2 = false, need1 = false;
		for (int i = 0; i < data.getRankList().size(); i++) {
			PaiHangDataList.RankDataChild rankDataChild = data
					.getRankList().get(i);
			RankPageFragment selectedFragment = null;
			if ("1".equals(rankDataChild.getRankDateType())) {
				selectedFragment = (RankPageFragment) adapter
						.getItem(0);
				tvLable1.setText(rankDataChild.getRankDateName());
				need1 = true;
			} else if ("2".equals(rankDataChild.getRankDateType())) {
				selectedFragment = (RankPageFragment) adapter
						.getItem(1);
				tvLable2.setText(rankDataChild.getRankDateName());
				need2 = true;
			} else if ("3".equals(rankDataChild.getRankDateType())) {
				selectedFragment = (RankPageFragment) adapter
						.getItem(2);
				tvLable3.setText(rankDataChild.getRankDateName());
				need3 = true;
			}
			// Children of any other type are ignored.
			if (selectedFragment != null) {
				selectedFragment.updateList(rankDataChild
						.getRankDateList());
				selectedFragment.updateState(LOAD_COUNT);
			}

		}
		// Clears pages whose type was absent, so data from an earlier list id does not stay on
		// screen.
		if (!need1) {
			RankPageFragment selectedFragment = (RankPageFragment) adapter
					.getItem(0);
			selectedFragment.updateList(new ArrayList<>());
			selectedFragment.updateState(LOAD_COUNT);
			tvLable1.setText("暂无");
		}
		if (!need2) {
			RankPageFragment selectedFragment = (RankPageFragment) adapter
					.getItem(1);
			selectedFragment.updateList(new ArrayList<>());
			selectedFragment.updateState(LOAD_COUNT);
			tvLable2.setText("暂无");
		}
		if (!need3) {
			RankPageFragment selectedFragment = (RankPageFragment) adapter
					.getItem(2);
			selectedFragment.updateList(new ArrayList<>());
			selectedFragment.updateState(LOAD_COUNT);
			tvLable3.setText("暂无");
		}
	}
	
	Spinner spinnermap;
	/**
	 * Reacts only when the chosen id differs from the last one loaded. It then updates rankDataId,
	 * the static cc value and reloads.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// rankDataIdArr and the spinner entries share indexes, so pos picks the id that
			// matches the name shown.
			if(!lasRankDataId.equals(rankDataIdArr[pos])){
				rankDataId = rankDataIdArr[pos];
				lasRankDataId = rankDataIdArr[pos];

				if ("1".equals(rankDataId)) {
					PocketreadingApplication.cc = Constant.CC_RANK_MAN;
				} else if ("2".equals(rankDataId)) {
					PocketreadingApplication.cc = Constant.CC_RANK_WOMAN;
				} else if ("3".equals(rankDataId)) {
					// List id "3" clears cc rather than setting a constant.
					PocketreadingApplication.cc = "";
				} else if ("4".equals(rankDataId)) {
					PocketreadingApplication.cc = Constant.CC_RANK_OVER;
				}
				showLoading();
				loadData();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing
		}
	}

	/**
	 * Spinner adapter that inflates its own layouts: spiner_result_item for dropdown rows and
	 * spiner_display_style for the closed spinner.
	 */
	public class SpineArrrayAdapter extends ArrayAdapter<String> {
		private int resourceId;

		public SpineArrrayAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			String item = getItem(position);
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View result = inflater.inflate(R.layout.spiner_result_item, parent,
					false);
			// position显示的是包含文字的textview

			TextView resultStr = (TextView) result.findViewById(R.id.text1);
			resultStr.setText(item);
			// Hides the divider on the last dropdown row only; every other row shows it.
			if (position == getCount() - 1) {
				result.findViewById(R.id.llLine)
						.setVisibility(View.INVISIBLE);
			} else {
				result.findViewById(R.id.llLine).setVisibility(View.VISIBLE);
			}
			return result;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View result = inflater.inflate(R.layout.spiner_display_style,
					parent, false);
			// position显示的是包含文字的textview
			TextView resultStr = (TextView) result
					.findViewById(R.id.online_user_list_item_textview);
			resultStr.setText(item);
			return result;
		}
	}

	/**
	 * Pager adapter holding three page fragments built eagerly in its constructor. getItem returns
	 * those same instances, which lets updateFragment reach a page directly through
	 * adapter.getItem.
	 */
	private class ColumnCotentFragment extends FragmentPagerAdapter {
		Fragment fragmentDay = null, fragmentWeek = null, fragmentMonth = null;;

		public ColumnCotentFragment(FragmentManager fm,
				PaiHangDataList.RankDataChild oldFirst,
				PaiHangDataList.RankDataChild oldSecond,
				PaiHangDataList.RankDataChild oldThird) {
			super(fm);
			// Page type codes "1", "2" and "3" match the rank types that updateFragment sends to
			// positions 0, 1 and 2.
			fragmentDay = RankPageFragment.newInstance(rankDataId,
					"1", oldFirst);
			fragmentWeek = RankPageFragment
					.newInstance(rankDataId, "2", oldSecond);
			fragmentMonth = RankPageFragment.newInstance(rankDataId,
					"3", oldThird);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			Log.e(TAG, "destroyItem:" + position);
		}

		@Override
		public int getCount() {
			// Fixed at three to match the three labels and the page positions used in onClick.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// A position outside 0 to 2 returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = fragmentDay;
				break;
			case 1:
				fragment = fragmentWeek;
				break;
			case 2:
				fragment = fragmentMonth;
				break;
			}
			return fragment;
		}
	}
}
