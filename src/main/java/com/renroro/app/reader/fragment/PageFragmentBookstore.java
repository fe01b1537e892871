/*
 * Builds the bookstore home page as a Fragment. On view creation it shows a loading panel, renders
 * a cached home response if one exists, and then requests fresh data on a background thread. The
 * response handlers parse the JSON and accept only an infocode of "0000"; a good home response is
 * cached under the MD5 of key_url. They then post to a Handler, which rebuilds the page by walking
 * the response's sections and dispatching on their numeric type to builder methods. Each builder
 * inflates a module, fills it, wires clicks to book, special, channel, rank, search or web
 * screens, and appends it to one vertical container. The host must hand in the sliding menu and
 * the outer pager through setSm and setmPager.
 */
package com.renroro.app.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookBoutiqueInfoResp;
import com.renroro.app.reader.response.beans.BookStoreHomeInfoResp;
import com.renroro.app.reader.response.beans.BookStoreHomeResp;
import com.renroro.app.reader.response.beans.BoutiqueDataInfoResp;
import com.renroro.app.reader.response.beans.ChannelDataInfoResp;
import com.renroro.app.reader.response.beans.PromotionDataInfoResp;
import com.renroro.app.reader.response.beans.RankDataBookInfoResp;
import com.renroro.app.reader.response.beans.RankDataInfoResp;
import com.renroro.app.reader.response.beans.RecommmendDataInfoResp;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.response.beans.SpecialDataInfoResp;
import com.renroro.app.reader.ui.BookChannelActivity;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.BookSpecialInfoActivity;
import com.renroro.app.reader.ui.BookSpecialListActivity;
import com.renroro.app.reader.ui.BookSpecialPriceActivity;
import com.renroro.app.reader.ui.PersonalWebViewActivity;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.ui.SearchPageActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.view.PullToRefreshScrollView;
import com.renroro.app.reader.view.RollViewPager;
import com.renroro.app.reader.view.WrapContentHeightViewPager;
import com.renroro.app.reader.widget.ViewFlow;
import com.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PageFragmentBookstore extends Fragment {
	/**
	 * Sliding menu supplied by the host through setSm; the title's left button toggles it and the
	 * carousel receives it. It must be set before either is used.
	 */
	private SlidingMenu sm;

	/**
	 * Kept as a field but not read anywhere in this class.
	 */
	private ViewFlow viewFlow;

	LinearLayout mLinearLayout;
	/**
	 * Id of the single options-menu item, equal to Menu.FIRST; onOptionsItemSelected matches on it
	 * to trigger a refresh.
	 */
	private static final int menu1 = Menu.FIRST;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	View view;
	
	private Resp mResp;
	private BookStoreHomeResp mBookStoreHomeResp;
	/**
	 * Special-recommendation items from the latest type-6 section. ImageAdapter and the grid click
	 * listener read this field when they are called, so they always see the newest list.
	 */
	List<SpecialDataInfoResp> specialDataList;
	private int specialGridViewItemwidth;
	private int specialGridViewItemheight;
	private int rankItemheight;
	private int mHeight;
	/**
	 * Rank pager from the most recent rank module. The tab labels and the "more" button read this
	 * field at click time, not when they are created.
	 */
	private WrapContentHeightViewPager pager;
	private ViewPager mPager;
	private UnderlinePageIndicator indicator;
	/**
	 * Pages for the rank pager, recreated on each addRankView call. A rank entry contributes a
	 * page only when it has at least one book.
	 */
	private List<View> views;
	/**
	 * Container inside the most recently built boutique module; the boutique handler empties and
	 * refills it when a boutique refresh succeeds.
	 */
	LinearLayout boutique_content;
	/**
	 * Written both when the home page is built and when a boutique refresh succeeds, so it holds
	 * whichever list arrived last.
	 */
	List<BoutiqueDataInfoResp> boutiqueDataList;
	/**
	 * In this class the URL is only hashed to form the cache key; the request itself is built by
	 * RequestHttpClient.
	 */
	private String key_url = "http://reader.bookstore.example/android2/book/getBookStore.jsp";
	/**
	 * Cache key for the home response. It stays empty until onCreateView hashes key_url, and every
	 * cache check first tests for emptiness.
	 */
	private String key = "";
	private ScrollView bookstore_scroll;

	/**
	 * Carries the home-page result to the Handler's looper so the view rebuild runs there. What =
	 * 0 means failure and what = 1 means a response is ready in mBookStoreHomeResp.
	 */
	private Handler mLoadingDialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
				// The error panel appears only when no cached copy exists. When a cache exists,
				// the page built from it stays up and the user sees just the toast.
				if (TextUtils.isEmpty(key)
						|| (!TextUtils.isEmpty(key) && !PocketreadingApplication.mApp.isExistDataCache(key))) {
					showError();
				}
				break;
			case 1:
				// Rebuild first, then scroll to the top so a refresh doesn't leave the view
				// part-way down the previous, longer or shorter, layout.
				initData();
				bookstore_scroll.scrollTo(0, 0);
				dismissLoadingAndError();
				break;
			}
			// Runs for both outcomes, so the loading dialog opened by reflush always closes.
			// Calling it when no dialog is showing is part of the normal flow from the cache path.
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	};
	
	/**
	 * Applies a boutique refresh in place without rebuilding the whole page. A failure only shows
	 * a toast and leaves the current boutique list on screen.
	 */
	private Handler mLoadingDialogHandler_Boutique = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (boutiqueDataList != null && boutiqueDataList.size() != 0) {
					// Old rows are removed first. For three books the container ends up as book,
					// line, book, line, book, with no separator after the last row.
					boutique_content.removeAllViews();
					for (int i = 0; i < boutiqueDataList.size(); i++) {
						// Inflated with no parent, so the layout params from the item root are not
						// applied. addBoutiqueView inflates the same layout against mLinearLayout
						// instead.
						View b = getActivity().getLayoutInflater().inflate(R.layout.book_item_layout, null, false);
						final BoutiqueDataInfoResp mBoutiqueDataInfoResp = boutiqueDataList.get(i);
						TextView name = (TextView) b.findViewById(R.id.tvName);
						TextView author = (TextView) b.findViewById(R.id.tvAuthor);
						TextView content = (TextView) b.findViewById(R.id.tvDes);
						ImageView ivCover = (ImageView) b.findViewById(R.id.ivCover);
						if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookName)) {
							name.setText(mBoutiqueDataInfoResp.bookName);
						}
						if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookAuthor)) {
							author.setText(mBoutiqueDataInfoResp.bookAuthor);
						}
						if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookContent)) {
							content.setText(mBoutiqueDataInfoResp.bookContent);
						}
						if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookCoverUrl)) {
							ImageLoaderLocal ilLocal = new ImageLoaderLocal();
							ilLocal.loadDrawable(mBoutiqueDataInfoResp.bookCoverUrl, ivCover);
						}
						b.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Every book-detail launch in this class first sets the shared
								// static cc to the bookstore constant.
								PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
								Intent intent = new Intent(getActivity(), BookInfoActivity.class);
								intent.putExtra("bookId", mBoutiqueDataInfoResp.bookId);
								getActivity().startActivity(intent);

							}
						});
						boutique_content.addView(b);
						if (i != boutiqueDataList.size() - 1) {
							boutique_content.addView(getLineView());
						}
					}
				}
				break;
			}

		}
	};

	
    

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Looks up FLAG_NEEDS_MENU_KEY by reflection because the constant may not be public on a given
	 * platform. If getField cannot find it, the exception is swallowed and the flag is simply not
	 * added. setHasOptionsMenu(true) is what makes the fragment's onCreateOptionsMenu get called.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Class<WindowManager.LayoutParams> cls = WindowManager.LayoutParams.class;
			Field field = cls.getField("FLAG_NEEDS_MENU_KEY");
			getActivity().getWindow().addFlags(field.getInt(null));
		} catch (NoSuchFieldException | IllegalAccessException e) {
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters here. The key must exist before getBookStoreHome checks the cache, and
		// the root view must be inflated before initView, showLoading and the button setup search
		// it by id. Any cached render posted by getBookStoreHome is handled only after this method
		// returns the view.
		key = Md5Util.getMD5Str(key_url);
		initGridViewParams();
		view = inflater.inflate(R.layout.bookstore_layout, null);
		mLinearLayout = initView();
		showLoading();
		getBookStoreHome();
		setOnRetry();
		setOnGoBookShelf();
		return view;
	}

	/**
	 * 初始化gridView参数
	 */
	private void initGridViewParams() {
		// getDimension returns pixels as a float, and the casts drop the fraction; for example,
		// 120.75 px becomes 120.
		Resources resources = getActivity().getResources();
		specialGridViewItemwidth = (int) resources.getDimension(R.dimen.specialGridViewItemwidth);
		specialGridViewItemheight = (int) resources.getDimension(R.dimen.specialGridViewItemheight);
		rankItemheight = (int) resources.getDimension(R.dimen.rankItemheight);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds a single "refresh bookstore" item with id menu1 and no group or order.
		menu.add(0, menu1, 0, "刷新书城");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case menu1:
			// After starting the refresh, the call still falls through to super, so the return
			// value is whatever the base Fragment reports.
			reflush();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the loading dialog only when online. The home Handler dismisses it on both success and
	 * failure. When offline, a "check network" toast is shown and no dialog is opened.
	 */
	private void reflush() {
		if (CommonUtil.isConnectingToInternet(getActivity())) {
			CommonUtil.getInstance().showLoadingDialog("加载数据中...", getActivity(), null);
			getNewData();
		} else {
			Toast.makeText(getActivity(), "请检测网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs the request on a new thread. When offline, a cached page stays visible with only a
	 * toast; with no cache, the error panel and its retry button are shown instead.
	 */
	private void getNewData() {
		if (CommonUtil.isConnectingToInternet(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestHttpClient.getInstance().getBookStoreHome(new BookStoreHomeResponseHandler(getActivity()),
							getActivity());
				}

			}).start();
		} else {
			if (!TextUtils.isEmpty(key) && PocketreadingApplication.mApp.isExistDataCache(key)) {
				Toast.makeText(getActivity(), "请检测网络", Toast.LENGTH_SHORT).show();
			} else {
				showError();
			}
		}
	}

	/**
	 * Holds the grid cell's image view so a recycled cell skips findViewById.
	 */
	private static class ViewHolder {
		private ImageView ItemImage;
	}

	/**
	 * Grid adapter for special recommendations. The count and the image URLs come from the
	 * specialDataList field at call time, and getItem returns the position itself rather than a
	 * data item.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return specialDataList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when the grid has none to recycle; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.girdview_item2_layout, null);
				holder = new ViewHolder();
				holder.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = specialDataList.get(position).special_img_url;
			if (!TextUtils.isEmpty(url)) {
				ImageLoaderLocal ilLocal = new ImageLoaderLocal();
				// Images are loaded only for non-empty URLs, through the three-argument
				// loadDrawable overload.
				ilLocal.loadDrawable(url, holder.ItemImage, 14);
			}
			return convertView;
		}
	}

	/**
	 * Handles the home-page request. A response counts as a success only when it parses and its
	 * infocode equals "0000"; anything else posts the failure message.
	 */
	class BookStoreHomeResponseHandler extends CommonResponseHandler {

		public BookStoreHomeResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			mLoadingDialogHandler.sendEmptyMessage(0);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// parserGson comes from CommonResponseHandler. The field is assigned before the check,
			// so a rejected response also replaces the previous value here.
			mBookStoreHomeResp = (BookStoreHomeResp) parserGson(content, BookStoreHomeResp.class);

			if (mBookStoreHomeResp != null && !TextUtils.isEmpty(mBookStoreHomeResp.getInfocode())
					&& "0000".equals(mBookStoreHomeResp.getInfocode())) {
				// The response is saved under key before the rebuild is posted, so the next
				// getBookStoreHome can show it immediately from the cache.
				PocketreadingApplication.mApp.saveObject(mBookStoreHomeResp, key);
				mLoadingDialogHandler.sendEmptyMessage(1);
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}

	}
	
	/**
	 * Handles the boutique refresh with the same "0000" rule. The result is not cached and only
	 * updates boutiqueDataList before signalling the boutique Handler.
	 */
	class BookBoutiqueResponseHandler extends CommonResponseHandler {

		public BookBoutiqueResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			mLoadingDialogHandler_Boutique.sendEmptyMessage(0);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mBookBoutiqueInfoResp = (BookBoutiqueInfoResp) parserGson(content, BookBoutiqueInfoResp.class);

			if (mBookBoutiqueInfoResp != null && !TextUtils.isEmpty(mBookBoutiqueInfoResp.getInfocode())
					&& "0000".equals(mBookBoutiqueInfoResp.getInfocode())) {
				boutiqueDataList = mBookBoutiqueInfoResp.boutiqueDataList;
				mLoadingDialogHandler_Boutique.sendEmptyMessage(1);
			} else {
				mLoadingDialogHandler_Boutique.sendEmptyMessage(0);
			}
		}

	}

	/**
	 * Clears the page and rebuilds it section by section, in response order. The type string goes
	 * through Integer.valueOf, so a non-numeric type throws, while numbers outside 1 to 6 are
	 * skipped. For example, sections of type 1 (three recommendations), then 5, then 2 produce a
	 * carousel, then a rank module, then a boutique module, top to bottom.
	 */
	private void initData() {
		mLinearLayout.removeAllViews();
		mLinearLayout.clearFocus();
		mLinearLayout.clearAnimation();
		if ((mBookStoreHomeResp.mBookStoreHomeList != null) && (mBookStoreHomeResp.mBookStoreHomeList.size() > 0)) {
			for (int i = 0; i < mBookStoreHomeResp.mBookStoreHomeList.size(); i++) {
				BookStoreHomeInfoResp mBookStoreHomeInfoResp = mBookStoreHomeResp.mBookStoreHomeList.get(i);
				switch (Integer.valueOf(mBookStoreHomeInfoResp.type)) {
				case 1:
					List<RecommmendDataInfoResp> recommendDataList = mBookStoreHomeInfoResp.recommendDataList;
					if (recommendDataList != null && recommendDataList.size() > 0) {
						// A single recommendation gets a static banner. Two or more get the
						// rolling carousel, which must be added before initRecommentFirstModule
						// looks up its containers.
						if (recommendDataList.size() == 1) {
							RecommmendDataInfoResp mRecommmendDataInfoResp = recommendDataList.get(0);
							addSingleRecommentView(mLinearLayout, mRecommmendDataInfoResp);
						} else {
							addRecommentView(mLinearLayout);
							initRecommentFirstModule(mBookStoreHomeInfoResp);
						}
					}
					break;
				case 2:
					addBoutiqueView(mLinearLayout, mBookStoreHomeInfoResp);
					break;
				case 3:
					addPromotionView(mLinearLayout, mBookStoreHomeInfoResp);
					break;
				case 4:
					addChannelView(mLinearLayout, mBookStoreHomeInfoResp);
					break;
				case 5:
					addRankView(mLinearLayout, mBookStoreHomeInfoResp);
					break;
				case 6:
					addSpecialRecommentView(mLinearLayout, mBookStoreHomeInfoResp);
					break;
				}
			}
		}
	}

	/**
	 * 添加排行版布局
	 */
	private void addRankView(LinearLayout mLinearLayout, BookStoreHomeInfoResp mBookStoreHomeInfoResp) {
		if (mBookStoreHomeInfoResp != null) {
			List<RankDataInfoResp> rankList = mBookStoreHomeInfoResp.rankList;
			int rankDataTypeLen = rankList == null ? 0 : rankList.size();
			if (rankList != null && rankList.size() != 0) {
				// All per-module rank state is reset here, so a rebuild does not keep pages or
				// labels from the previous response.
				views = new ArrayList<View>();
				mTextViews.clear();
				k = 0;
				final String rankDataIdArr[] = new String[rankDataTypeLen];
				final String rankDataTypeArr[] = new String[rankDataTypeLen];
				for (int i = 0; i < rankDataTypeLen; i++) {

					rankDataIdArr[i] = rankList.get(i).rankDataId;
					rankDataTypeArr[i] = rankList.get(i).rankDataType;
				}
				BusinessUtil.rankDataIdArr = rankDataIdArr;
				BusinessUtil.rankDataTypeArr = rankDataTypeArr;
				LayoutInflater mLi = getActivity().getLayoutInflater();
				View rankView = getActivity().getLayoutInflater().inflate(R.layout.rank_module, mLinearLayout, false);
				LinearLayout more_rank = (LinearLayout) rankView.findViewById(R.id.more_rank);
				more_rank.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), RankViewPagerActivity.class);
						// The current page index picks the id. This lines up with rankList only
						// while every rank entry produced a page, because entries with no books
						// add none.
						intent.putExtra("rankDataId", rankDataIdArr[pager.getCurrentItem()]);
						intent.putExtra("rankDataIdArr", rankDataIdArr);
						intent.putExtra("rankDataTypeArr", rankDataTypeArr);
						startActivity(intent);
					}

				});

				for (int i = 0; i < rankList.size(); i++) {
					RankDataInfoResp mRankDataInfoResp = rankList.get(i);
					TextView tv = null;
					LinearLayout rank_item_main_id = null;
					// The rank type, not the list position, decides which label is used and which
					// page it jumps to. Types 1 to 4 map to labels 1 to 4 and pages 0 to 3, and
					// any other type gets no label. Labels are added to mTextViews in list order.
					switch (Integer.valueOf(mRankDataInfoResp.rankDataType)) {
					case 1:
						tv = (TextView) rankView.findViewById(R.id.tvLable1);
						tv.setText("男生榜");
						tv.setVisibility(View.VISIBLE);
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (pager != null) {
									pager.setCurrentItem(0);
								}
							}
						});
						mTextViews.add(tv);
						break;
					case 2:
						tv = (TextView) rankView.findViewById(R.id.tvLable2);
						tv.setText("女生榜");
						tv.setVisibility(View.VISIBLE);
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (pager != null) {
									pager.setCurrentItem(1);
								}
							}
						});
						mTextViews.add(tv);
						break;
					case 3:
						tv = (TextView) rankView.findViewById(R.id.tvLable3);
						tv.setText("出版榜");
						tv.setVisibility(View.VISIBLE);
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (pager != null) {
									pager.setCurrentItem(2);
								}
							}
						});
						mTextViews.add(tv);
						break;
					case 4:
						tv = (TextView) rankView.findViewById(R.id.tvLable4);
						tv.setText("完本榜");
						tv.setVisibility(View.VISIBLE);
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (pager != null) {
									pager.setCurrentItem(3);
								}
							}
						});
						mTextViews.add(tv);
						break;
					}

					View view = mLi.inflate(R.layout.rank_item_main, null);
					rank_item_main_id = (LinearLayout) view.findViewById(R.id.rank_item_main_id);

					List<RankDataBookInfoResp> rankDataList = mRankDataInfoResp.rankDataList;

					if (!(rankDataList == null || rankDataList.size() == 0)) {
						for (int j = 0; j < rankDataList.size(); j++) {
							final RankDataBookInfoResp mRankDataBookInfoResp = rankDataList.get(j);
							View b = mLi.inflate(R.layout.book_item2_layout, null);
							ImageView CoverImg = null;
							// isbookCover "1" shows the cover and hides the spacer. Any other
							// value hides both the cover image and its container.
							if (!TextUtils.isEmpty(mRankDataBookInfoResp.isbookCover)
									&& "1".equals(mRankDataBookInfoResp.isbookCover)) {
								CoverImg = (ImageView) b.findViewById(R.id.CoverImg);
								View space_id = b.findViewById(R.id.space_id);
								space_id.setVisibility(View.GONE);
								CoverImg.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(mRankDataBookInfoResp.bookCoverUrl)) {
									ImageLoaderLocal ilLocal = new ImageLoaderLocal();
									ilLocal.loadDrawable(mRankDataBookInfoResp.bookCoverUrl, CoverImg);
								}
							}else{
								CoverImg = (ImageView) b.findViewById(R.id.CoverImg);
								CoverImg.setVisibility(View.GONE);
								LinearLayout llCover = (LinearLayout)b.findViewById(R.id.llCover);
								llCover.setVisibility(View.GONE);
								
							}
							// k is the 1-based rank number. The first three keep the layout's
							// badge background, and from the fourth on number_bg2 is used; for
							// example, j = 3 shows "4" on the alternate background.
							k = j + 1;
							// The badge is looked up as a Button and used through its TextView
							// type.
							TextView txt = (Button) b.findViewById(R.id.ivCover);
							txt.setText(k + "");
							txt.setVisibility(View.VISIBLE);
							if (k > 3) {
								txt.setBackgroundResource(R.drawable.number_bg2);
							}
							
							TextView name = (TextView) b.findViewById(R.id.tvName);
							TextView author = (TextView) b.findViewById(R.id.tvAuthor);
							TextView content = (TextView) b.findViewById(R.id.tvDes);
							name.setText(mRankDataBookInfoResp.bookName);
							author.setText(mRankDataBookInfoResp.bookAuthor);
							content.setText(mRankDataBookInfoResp.bookContent);

							b.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
									Intent intent = new Intent(getActivity(), BookInfoActivity.class);
									intent.putExtra("bookId", mRankDataBookInfoResp.bookId);
									getActivity().startActivity(intent);

								}
							});

							rank_item_main_id.addView(b);
							if (j != rankDataList.size() - 1) {
								rank_item_main_id.addView(getLineView());
							}

						}
						// A page is added only after its rows are filled, and only when the rank
						// has at least one book.
						views.add(view);
					}

				}

				indicator = (UnderlinePageIndicator) rankView.findViewById(R.id.indicator);
				pager = (WrapContentHeightViewPager) rankView.findViewById(R.id.pager2);
				// One less than the number of ranks keeps every page alive; for example, 4 ranks
				// give a limit of 3. ViewPager raises any value below 1 to 1.
				pager.setOffscreenPageLimit(rankList.size() - 1);
				pager.setAdapter(new RankViewPagerAdapter(views));
				pager.setCurrentItem(0);
				pager.setOnPageChangeListener(new RankOnPageChangeListener());
				// Through setViewPager the indicator listens to the pager, and page changes then
				// reach the listener set on the indicator below. That listener recolours the
				// labels.
				indicator.setViewPager(pager);
				indicator.setFades(false);
				indicator.setSelectedColor(getResources().getColor(R.color.colorb22636));
				indicator.setBackgroundColor(Color.TRANSPARENT);
				indicator.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						LogUtil.e("reader", "location :" + arg0);
						// The label at the selected index gets the highlight colour and every
						// other label is reset to black, so exactly one label is highlighted.
						for (int i = 0; i < mTextViews.size(); i++) {
							if (i == arg0) {
								mTextViews.get(i).setTextColor(getResources().getColor(R.color.color800d1a));

							} else {
								mTextViews.get(i).setTextColor(Color.parseColor("#000000"));

							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
                      
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
				});
				mLinearLayout.addView(rankView);
			}
		}
	}

	/**
	 * Serves the prebuilt page views; each view is its own key object. The View-based overloads
	 * are the ones implemented, and saveState returns null, so no pager state is kept across
	 * restores.
	 */
	public class RankViewPagerAdapter extends PagerAdapter {

		// 界面列表
		public List<View> mListViews;

		public RankViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {

			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {

			((ViewPager) arg0).addView(mListViews.get(arg1), 0);

			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * 添加特别推荐
	 */
	private void addSpecialRecommentView(LinearLayout mLinearLayout, BookStoreHomeInfoResp mBookStoreHomeInfoResp) {
		if (mBookStoreHomeInfoResp != null) {
			// Written to the field first because the adapter and the click listener both read the
			// field rather than this local list.
			specialDataList = mBookStoreHomeInfoResp.specialDataList;
			if (specialDataList != null && specialDataList.size() > 0) {
				View specialView = getActivity().getLayoutInflater().inflate(R.layout.special_module, mLinearLayout,
						false);
				GridView gridview = (GridView) specialView.findViewById(R.id.gridview);
				gridview.setSelector(R.drawable.grid_selector);
				gridview.setAdapter(new ImageAdapter(getActivity()));
				gridview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						Intent intent = new Intent(getActivity(), BookSpecialInfoActivity.class);
						intent.putExtra("specialId", specialDataList.get(position).special_id);
						getActivity().startActivity(intent);
					}
				});
				LinearLayout moreSpecial = (LinearLayout) specialView.findViewById(R.id.more_special_id);
				moreSpecial.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), BookSpecialListActivity.class);
						getActivity().startActivity(intent);
					}
				});
				mLinearLayout.addView(specialView);

			}
		}
	}

	/**
	 * 添加推荐布局
	 */
	private void addRecommentView(LinearLayout mLinearLayout) {
		LayoutInflater mLi = getActivity().getLayoutInflater();
		View b = mLi.inflate(R.layout.recomment_first_module, mLinearLayout, false);
		mLinearLayout.addView(b);
	}

	/**
	 * 添加单独推荐布局
	 */
	private void addSingleRecommentView(LinearLayout mLinearLayout, final RecommmendDataInfoResp mRecommmendDataInfoResp) {
		if (mRecommmendDataInfoResp != null) {
			View rankView = getActivity().getLayoutInflater().inflate(R.layout.recommend_module, mLinearLayout, false);
			ImageView promotion_content1_img1 = (ImageView) rankView.findViewById(R.id.promotion_content1_img1);
			if (!TextUtils.isEmpty(mRecommmendDataInfoResp.recommend_img_url)) {
				ImageLoaderLocal ilLocal = new ImageLoaderLocal();
				ilLocal.loadDrawable(mRecommmendDataInfoResp.recommend_img_url, promotion_content1_img1);
				promotion_content1_img1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(mRecommmendDataInfoResp.recommend_type)) {
							if ("1".equals(mRecommmendDataInfoResp.recommend_type)) {
								PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
								Intent intent = new Intent(getActivity(), BookInfoActivity.class);
								intent.putExtra("bookId", mRecommmendDataInfoResp.recommend_id);
								getActivity().startActivity(intent);
							} else if ("2".equals(mRecommmendDataInfoResp.recommend_type)) {
								Intent intent = new Intent(getActivity(), BookSpecialInfoActivity.class);
								intent.putExtra("specialId", mRecommmendDataInfoResp.recommend_id);
								getActivity().startActivity(intent);
							}else if ("3".equals(mRecommmendDataInfoResp.recommend_type)) {
								Intent intent = new Intent(getActivity(), PersonalWebViewActivity.class);
								intent.putExtra("url", mRecommmendDataInfoResp.recommend_id);
								getActivity().startActivity(intent);
							}
							
						}
					}
				});
			}
			mLinearLayout.addView(rankView);
		}
	}

	/**
	 * 添加精品布局
	 */
	private void addBoutiqueView(LinearLayout mLinearLayout, BookStoreHomeInfoResp mBookStoreHomeInfoResp) {
		View boutiqueView = getActivity().getLayoutInflater().inflate(R.layout.boutique_module, mLinearLayout, false);
		boutique_content = (LinearLayout) boutiqueView.findViewById(R.id.boutique_content);
		boutiqueDataList = mBookStoreHomeInfoResp.boutiqueDataList;
		if (boutiqueDataList != null && boutiqueDataList.size() > 0) {
			TextView title_id = (TextView) boutiqueView.findViewById(R.id.title_id);
			if (!TextUtils.isEmpty(mBookStoreHomeInfoResp.title)) {
				title_id.setText(mBookStoreHomeInfoResp.title);
			}
			LinearLayout fresh_btn = (LinearLayout) boutiqueView.findViewById(R.id.fresh_btn);
			TextView tv_label = (TextView)boutiqueView.findViewById(R.id.tv_label);
			tv_label.setVisibility(View.VISIBLE);
			fresh_btn.setBackgroundResource(R.drawable.press_1_d);
			fresh_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getBookBoutique();
				}
			});
			for (int i = 0; i < boutiqueDataList.size(); i++) {
				// Rows are inflated against mLinearLayout without attaching them, so the layout
				// params from the item XML are applied before they are added to boutique_content.
				View b = getActivity().getLayoutInflater().inflate(R.layout.book_item_layout, mLinearLayout, false);
				final BoutiqueDataInfoResp mBoutiqueDataInfoResp = boutiqueDataList.get(i);
				TextView name = (TextView) b.findViewById(R.id.tvName);
				TextView author = (TextView) b.findViewById(R.id.tvAuthor);
				TextView content = (TextView) b.findViewById(R.id.tvDes);
				ImageView ivCover = (ImageView) b.findViewById(R.id.ivCover);
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookName)) {
					name.setText(mBoutiqueDataInfoResp.bookName);
				}
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookAuthor)) {
					author.setText(mBoutiqueDataInfoResp.bookAuthor);
				}
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookContent)) {
					content.setText(mBoutiqueDataInfoResp.bookContent);
				}
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookCoverUrl)) {
					ImageLoaderLocal ilLocal = new ImageLoaderLocal();
					ilLocal.loadDrawable(mBoutiqueDataInfoResp.bookCoverUrl, ivCover);
				}
				b.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
						Intent intent = new Intent(getActivity(), BookInfoActivity.class);
						intent.putExtra("bookId", mBoutiqueDataInfoResp.bookId);
						getActivity().startActivity(intent);

					}
				});
				boutique_content.addView(b);
				if (i != boutiqueDataList.size() - 1) {
					boutique_content.addView(getLineView());
				}

			}
			mLinearLayout.addView(boutiqueView);
		}

	}

	/**
	 * 添加频道布局
	 */
	private void addChannelView(LinearLayout mLinearLayout, final BookStoreHomeInfoResp mBookStoreHomeInfoResp) {
		if (mBookStoreHomeInfoResp != null) {
			String title = mBookStoreHomeInfoResp.title;
			final List<ChannelDataInfoResp> channelDataList = mBookStoreHomeInfoResp.channelDataList;
			View channelView = getActivity().getLayoutInflater().inflate(R.layout.channel_module, mLinearLayout, false);
			TextView title_id = (TextView) channelView.findViewById(R.id.title_id);
			title_id.setText(title);
			ImageView tmg_circle = (ImageView) channelView.findViewById(R.id.tmg_circle);
			TextView promotion_content2_tv1 = (TextView) channelView.findViewById(R.id.promotion_content2_tv1);
			ImageView ivCover = (ImageView) channelView.findViewById(R.id.ivCover);
			final String channelId = mBookStoreHomeInfoResp.channelId;
			if (!TextUtils.isEmpty(channelId)) {

				// Integer.valueOf throws on a non-numeric id. Ids 1, 2 and 3 select the green,
				// pink and dark-grey themes, and any other number keeps the layout's colours.
				switch (Integer.valueOf(channelId)) {
				case 1:
					title_id.setTextColor(Color.parseColor("#46b455"));
					tmg_circle.setBackgroundResource(R.drawable.circle_g);
					promotion_content2_tv1.setTextColor(Color.parseColor("#46b455"));
					ivCover.setBackgroundResource(R.drawable.arrow_g);
					break;
				case 2:
					title_id.setTextColor(Color.parseColor("#ff88aa"));
					tmg_circle.setBackgroundResource(R.drawable.circle_r);
					promotion_content2_tv1.setTextColor(Color.parseColor("#ff88aa"));
					ivCover.setBackgroundResource(R.drawable.arrow_r);
					break;
				case 3:
					title_id.setTextColor(Color.parseColor("#333333"));
					tmg_circle.setBackgroundResource(R.drawable.circle_y);
					promotion_content2_tv1.setTextColor(Color.parseColor("#333333"));
					ivCover.setBackgroundResource(R.drawable.arrow_b);
				}
			}
			if (channelDataList != null && channelDataList.size() > 0) {
				LinearLayout channel_content = (LinearLayout) channelView.findViewById(R.id.channel_content);
				for (int i = 0; i < channelDataList.size(); i++) {
					final ChannelDataInfoResp mChannelDataInfoResp = channelDataList.get(i);

					// Both row layouts are inflated for every item, and only one is attached.
					// isbookCover "0" uses the coverless two_row layout; any other value,
					// including null, uses the cover layout.
					View b = getActivity().getLayoutInflater().inflate(R.layout.book_item_layout, mLinearLayout, false);
					View two_row = getActivity().getLayoutInflater().inflate(R.layout.book_rank_item_layout,
							mLinearLayout, false);
					b.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
							Intent intent = new Intent(getActivity(), BookInfoActivity.class);
							intent.putExtra("bookId", mChannelDataInfoResp.bookId);
							getActivity().startActivity(intent);

						}
					});
					two_row.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
							Intent intent = new Intent(getActivity(), BookInfoActivity.class);
							intent.putExtra("bookId", mChannelDataInfoResp.bookId);
							getActivity().startActivity(intent);
						}
					});
					if (mChannelDataInfoResp != null) {
						ImageView ivCover2 = (ImageView) b.findViewById(R.id.ivCover);
						ImageView ivCover3 = (ImageView) two_row.findViewById(R.id.ivCover);
						if ("0".equals(mChannelDataInfoResp.isbookCover)) {
							ivCover3.setVisibility(View.GONE);
							RelativeLayout ivCover_r = (RelativeLayout) two_row.findViewById(R.id.ivCover_r);
							ivCover_r.setVisibility(View.GONE);
							TextView name2 = (TextView) two_row.findViewById(R.id.tvName);
							if (!TextUtils.isEmpty(mChannelDataInfoResp.bookName)) {
								name2.setText(mChannelDataInfoResp.bookName);
							}
							TextView author2 = (TextView) two_row.findViewById(R.id.tvAuthor);
							if (!TextUtils.isEmpty(mChannelDataInfoResp.bookAuthor)) {
								author2.setText(mChannelDataInfoResp.bookAuthor);
							}
							TextView content2 = (TextView) two_row.findViewById(R.id.tvDes);
							if (!TextUtils.isEmpty(mChannelDataInfoResp.bookContent)) {
								content2.setText(mChannelDataInfoResp.bookContent);
							}
							channel_content.addView(two_row);
						} else {

							if (!TextUtils.isEmpty(mChannelDataInfoResp.bookCoverUrl)) {
								ImageLoaderLocal ilLocal = new ImageLoaderLocal();
								ilLocal.loadDrawable(mChannelDataInfoResp.bookCoverUrl, ivCover2);
							}
							TextView name = (TextView) b.findViewById(R.id.tvName);
							if (!TextUtils.isEmpty(mChannelDataInfoResp.bookName)) {
								name.setText(mChannelDataInfoResp.bookName);
							}
							TextView author = (TextView) b.findViewById(R.id.tvAuthor);
							if (!TextUtils.isEmpty(mChannelDataInfoResp.bookAuthor)) {
								author.setText(mChannelDataInfoResp.bookAuthor);
							}
							TextView content = (TextView) b.findViewById(R.id.tvDes);
							if (!TextUtils.isEmpty(mChannelDataInfoResp.bookContent)) {
								content.setText(mChannelDataInfoResp.bookContent);
							}

							channel_content.addView(b);
						}
						// Separators go between rows only; with three items the container holds
						// row, line, row, line, row.
						if (i != channelDataList.size() - 1) {
							channel_content.addView(getLineView());
						}

					}
				}
				LinearLayout channel_more_btn = (LinearLayout) channelView.findViewById(R.id.channel_more_btn);
				channel_more_btn.setBackgroundResource(R.drawable.press_1_d);
				channel_more_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), BookChannelActivity.class);
						intent.putExtra("channelId", mBookStoreHomeInfoResp.channelId);
						getActivity().startActivity(intent);
					}
				});
			}
			mLinearLayout.addView(channelView);
		}
	}

	/**
	 * 添加特价布局
	 */
	private void addPromotionView(LinearLayout mLinearLayout, BookStoreHomeInfoResp mBookStoreHomeInfoResp) {
		if (mBookStoreHomeInfoResp != null) {
			List<RecommmendDataInfoResp> recommendDataList = mBookStoreHomeInfoResp.recommendDataList;
			final List<PromotionDataInfoResp> promotionDataList = mBookStoreHomeInfoResp.promotionDataList;

			LayoutInflater mLi = getActivity().getLayoutInflater();
			View b = mLi.inflate(R.layout.promotion_module, mLinearLayout, false);
			TextView title_id = (TextView) b.findViewById(R.id.title_id);
			if (!TextUtils.isEmpty(mBookStoreHomeInfoResp.title)) {
				title_id.setText(mBookStoreHomeInfoResp.title);
			}
			if (recommendDataList != null && recommendDataList.size() > 0) {
				if (recommendDataList.size() == 1) {
					final RecommmendDataInfoResp mRecommmendDataInfoResp = recommendDataList.get(0);
					ImageView promotion_content1_img1 = (ImageView) b.findViewById(R.id.promotion_content1_img1);
					if (!TextUtils.isEmpty(mRecommmendDataInfoResp.recommend_img_url)) {
						ImageLoaderLocal ilLocal = new ImageLoaderLocal();
						ilLocal.loadDrawable(mRecommmendDataInfoResp.recommend_img_url, promotion_content1_img1);
						promotion_content1_img1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(mRecommmendDataInfoResp.recommend_type)) {
									if ("1".equals(mRecommmendDataInfoResp.recommend_type)) {
										PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
										Intent intent = new Intent(getActivity(), BookInfoActivity.class);
										intent.putExtra("bookId", mRecommmendDataInfoResp.recommend_id);
										getActivity().startActivity(intent);
									} else if ("2".equals(mRecommmendDataInfoResp.recommend_type)) {
										Intent intent = new Intent(getActivity(), BookSpecialInfoActivity.class);
										intent.putExtra("specialId", mRecommmendDataInfoResp.recommend_id);
										getActivity().startActivity(intent);
									}
								}
							}
						});
					}
				} else if (recommendDataList.size() == 2) {
					final RecommmendDataInfoResp mRecommmendDataInfoResp1 = recommendDataList.get(0);
					final RecommmendDataInfoResp mRecommmendDataInfoResp2 = recommendDataList.get(1);
					ImageView promotion_content1_img1 = (ImageView) b.findViewById(R.id.promotion_content1_img1);
					if (!TextUtils.isEmpty(mRecommmendDataInfoResp1.recommend_img_url)) {
						ImageLoaderLocal ilLocal = new ImageLoaderLocal();
						ilLocal.loadDrawable(mRecommmendDataInfoResp1.recommend_img_url, promotion_content1_img1);
						promotion_content1_img1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(mRecommmendDataInfoResp1.recommend_type)) {
									if ("1".equals(mRecommmendDataInfoResp1.recommend_type)) {
										PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
										Intent intent = new Intent(getActivity(), BookInfoActivity.class);
										intent.putExtra("bookId", mRecommmendDataInfoResp1.recommend_id);
										getActivity().startActivity(intent);
									} else if ("2".equals(mRecommmendDataInfoResp1.recommend_type)) {
										Intent intent = new Intent(getActivity(), BookSpecialInfoActivity.class);
										intent.putExtra("specialId", mRecommmendDataInfoResp1.recommend_id);
										getActivity().startActivity(intent);
									}
								}
							}
						});
					}
					ImageView promotion_content1_img2 = (ImageView) b.findViewById(R.id.promotion_content1_img2);
					if (!TextUtils.isEmpty(mRecommmendDataInfoResp2.recommend_img_url)) {
						ImageLoaderLocal ilLocal2 = new ImageLoaderLocal();
						ilLocal2.loadDrawable(mRecommmendDataInfoResp2.recommend_img_url, promotion_content1_img2);
						promotion_content1_img2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(mRecommmendDataInfoResp2.recommend_type)) {
									if ("1".equals(mRecommmendDataInfoResp2.recommend_type)) {
										PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
										Intent intent = new Intent(getActivity(), BookInfoActivity.class);
										intent.putExtra("bookId", mRecommmendDataInfoResp2.recommend_id);
										getActivity().startActivity(intent);
									} else if ("2".equals(mRecommmendDataInfoResp2.recommend_type)) {
										Intent intent = new Intent(getActivity(), BookSpecialInfoActivity.class);
										intent.putExtra("specialId", mRecommmendDataInfoResp2.recommend_id);
										getActivity().startActivity(intent);
									}
								}
							}
						});
					}
				}
			}
			// The three promotion slots are filled only when the list has exactly three entries;
			// any other count leaves every slot, and its click handler, unset. The size() > 0
			// check adds nothing once size() == 3 holds.
			if (promotionDataList != null && promotionDataList.size() > 0 && promotionDataList.size() == 3) {
				final PromotionDataInfoResp mPromotionDataInfoResp1 = promotionDataList.get(0);
				final PromotionDataInfoResp mPromotionDataInfoResp2 = promotionDataList.get(1);
				final PromotionDataInfoResp mPromotionDataInfoResp3 = promotionDataList.get(2);
				LinearLayout pm01 = (LinearLayout) b.findViewById(R.id.pm01);
				pm01.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
						Intent intent = new Intent(getActivity(), BookInfoActivity.class);
						intent.putExtra("bookId", mPromotionDataInfoResp1.bookId);
						getActivity().startActivity(intent);
					}
				});
				LinearLayout pm02 = (LinearLayout) b.findViewById(R.id.pm02);
				pm02.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
						Intent intent = new Intent(getActivity(), BookInfoActivity.class);
						intent.putExtra("bookId", mPromotionDataInfoResp2.bookId);
						getActivity().startActivity(intent);
					}
				});
				LinearLayout pm03 = (LinearLayout) b.findViewById(R.id.pm03);
				pm03.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
						Intent intent = new Intent(getActivity(), BookInfoActivity.class);
						intent.putExtra("bookId", mPromotionDataInfoResp3.bookId);
						getActivity().startActivity(intent);
					}
				});
				ImageView ivCover1 = (ImageView) b.findViewById(R.id.ivCover1);
				if (!TextUtils.isEmpty(mPromotionDataInfoResp1.bookCoverUrl)) {
					ImageLoaderLocal ilLocal1 = new ImageLoaderLocal();
					ilLocal1.loadDrawable(mPromotionDataInfoResp1.bookCoverUrl, ivCover1);
				}
				ImageView ivCover2 = (ImageView) b.findViewById(R.id.ivCover2);
				if (!TextUtils.isEmpty(mPromotionDataInfoResp2.bookCoverUrl)) {
					ImageLoaderLocal ilLocal2 = new ImageLoaderLocal();
					ilLocal2.loadDrawable(mPromotionDataInfoResp2.bookCoverUrl, ivCover2);
				}
				ImageView ivCover3 = (ImageView) b.findViewById(R.id.ivCover3);
				if (!TextUtils.isEmpty(mPromotionDataInfoResp3.bookCoverUrl)) {
					ImageLoaderLocal ilLocal3 = new ImageLoaderLocal();
					ilLocal3.loadDrawable(mPromotionDataInfoResp3.bookCoverUrl, ivCover3);
				}
				TextView promotion_content2_tv1 = (TextView) b.findViewById(R.id.promotion_content2_tv1);
				if (!TextUtils.isEmpty(mPromotionDataInfoResp1.bookName)) {
					promotion_content2_tv1.setText(mPromotionDataInfoResp1.bookName);
				}
				TextView promotion_content3_tv1 = (TextView) b.findViewById(R.id.promotion_content3_tv1);
				if (!TextUtils.isEmpty(mPromotionDataInfoResp2.bookName)) {
					promotion_content3_tv1.setText(mPromotionDataInfoResp2.bookName);
				}
				TextView promotion_content4_tv1 = (TextView) b.findViewById(R.id.promotion_content4_tv1);
				if (!TextUtils.isEmpty(mPromotionDataInfoResp3.bookName)) {
					promotion_content4_tv1.setText(mPromotionDataInfoResp3.bookName);
				}
				TextView promotion_content2_tv2 = (TextView) b.findViewById(R.id.promotion_content2_tv2);
				if (!TextUtils.isEmpty(mPromotionDataInfoResp1.bookPayment)) {
					promotion_content2_tv2.setText(mPromotionDataInfoResp1.bookPayment);
				}
				TextView promotion_content3_tv2 = (TextView) b.findViewById(R.id.promotion_content3_tv2);
				if (!TextUtils.isEmpty(mPromotionDataInfoResp2.bookPayment)) {
					promotion_content3_tv2.setText(mPromotionDataInfoResp2.bookPayment);
				}
				TextView promotion_content4_tv2 = (TextView) b.findViewById(R.id.promotion_content4_tv2);
				if (!TextUtils.isEmpty(mPromotionDataInfoResp3.bookPayment)) {
					promotion_content4_tv2.setText(mPromotionDataInfoResp3.bookPayment);
				}

			}
			LinearLayout more_sprice_btn = (LinearLayout) b.findViewById(R.id.more_sprice_btn);
			more_sprice_btn.setBackgroundResource(R.drawable.press_1_d);
			more_sprice_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BookSpecialPriceActivity.class);
					getActivity().startActivity(intent);
				}
			});
			mLinearLayout.addView(b);

		}

	}

	/**
	 * Inflates a new separator on every call, because one view can have only one parent.
	 */
	private View getLineView() {
		return getActivity().getLayoutInflater().inflate(R.layout.line_layout, null, false);
	}

	private ArrayList<View> dots;
	/**
	 * Reused across rebuilds and cleared before each carousel is built, so URLs from an earlier
	 * response don't accumulate.
	 */
	ArrayList<String> uriList = new ArrayList<String>();
	RollViewPager mViewPager;
	private LinearLayout mViewPagerLay;
	private int[] imageIDs;

	/**
	 * 初始化推荐页的第一个小模块数据
	 */
	private void initRecommentFirstModule(BookStoreHomeInfoResp mBookStoreHomeInfoResp) {
		if (mBookStoreHomeInfoResp != null) {
			final List<RecommmendDataInfoResp> recommendDataList = mBookStoreHomeInfoResp.recommendDataList;
			if (recommendDataList != null && recommendDataList.size() > 0) {
				uriList.clear();

				for (int i = 0; i < recommendDataList.size(); i++) {
					RecommmendDataInfoResp mRecommmendDataInfoResp = recommendDataList.get(i);
					uriList.add(mRecommmendDataInfoResp.recommend_img_url);
				}

				LinearLayout viewGroup = (LinearLayout) view.findViewById(R.id.viewGroup);
				// 将点点加入到ViewGroup中
				dots = new ArrayList<View>();
				for (int i = 0; i < uriList.size(); i++) {

					ImageView iv = new ImageView(getActivity());
					// The dots are 15 by 15 with 5 at each side; LayoutParams take raw pixels, not
					// dp. Only the first dot starts in the focused state.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
					layoutParams.setMargins(5, 0, 5, 0);
					iv.setLayoutParams(layoutParams);
					if (i == 0) {// 初始化第一个点的背景为选中的
						iv.setBackgroundResource(R.drawable.dot_focus);
					} else {

						iv.setBackgroundResource(R.drawable.dot_normal);
					}

					dots.add(iv);
					viewGroup.addView(iv);
				}

				mViewPager = new RollViewPager(getActivity(), dots, R.drawable.dot_focus, R.drawable.dot_normal,
						new RollViewPager.OnPagerClickCallback() {
							@Override
							public void onPagerClick(int position) {
								// The clicked position indexes the captured recommendation list,
								// which has one entry per dot and URL.
								final RecommmendDataInfoResp mRecommmendDataInfoResp = recommendDataList.get(position);
								if (!TextUtils.isEmpty(mRecommmendDataInfoResp.recommend_type)) {
									if ("1".equals(mRecommmendDataInfoResp.recommend_type)) {
										PocketreadingApplication.cc = Constant.CC_BOOK_STORE_INDEX;
										Intent intent = new Intent(getActivity(), BookInfoActivity.class);
										intent.putExtra("bookId", mRecommmendDataInfoResp.recommend_id);
										getActivity().startActivity(intent);
									} else if ("2".equals(mRecommmendDataInfoResp.recommend_type)) {
										Intent intent = new Intent(getActivity(), BookSpecialInfoActivity.class);
										intent.putExtra("specialId", mRecommmendDataInfoResp.recommend_id);
										getActivity().startActivity(intent);
									}else if ("3".equals(mRecommmendDataInfoResp.recommend_type)) {
										Intent intent = new Intent(getActivity(), PersonalWebViewActivity.class);
										intent.putExtra("url", mRecommmendDataInfoResp.recommend_id);
										getActivity().startActivity(intent);
									}
								}
							}
						});

				mViewPager.setSm(sm);
				mViewPagerLay = (LinearLayout) view.findViewById(R.id.viewPager);
				mViewPager.setUriList(uriList);
				// Rolling is started before the pager is added to its container.
				mViewPager.startRoll();
				mViewPagerLay.addView(mViewPager);
			}
		}
	}

	/**
	 * Wires the title bar, with the menu toggle on the left and search on the right. It returns
	 * the vertical container that every module builder appends to, and bookstore_scroll must be
	 * set here before the home Handler scrolls it.
	 */
	private LinearLayout initView() {
		bookstore_scroll = (ScrollView) view.findViewById(R.id.bookstore_scroll);
		LinearLayout back = (LinearLayout) view.findViewById(R.id.title_left);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sm.toggle();
			}
		});
		LinearLayout more_btn = (LinearLayout) view.findViewById(R.id.title_right);
		ImageView iv_more = (ImageView)view.findViewById(R.id.more_btn);
		iv_more.setBackgroundResource(R.drawable.icon_search);
		more_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchPageActivity.class);
				getActivity().startActivity(intent);
			}
		});

		return (LinearLayout) view.findViewById(R.id.bookstore_main_id);
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public ViewPager getmPager() {
		return mPager;
	}

	/**
	 * Outer pager supplied by the host; the "go to bookshelf" button switches it to page 0 when it
	 * has been set.
	 */
	public void setmPager(ViewPager mPager) {
		this.mPager = mPager;
	}

	/**
	 * Rank tab labels in rankList order; the indicator listener colours them by index, matching
	 * the selected page.
	 */
	private List<TextView> mTextViews = new ArrayList<TextView>();
	private BookBoutiqueInfoResp mBookBoutiqueInfoResp;

	/**
	 * The loading and error panels are toggled as a pair. The three helpers cover loading, error,
	 * and neither.
	 */
	private void showError() {
		view.findViewById(R.id.llLoading).setVisibility(View.GONE);
		view.findViewById(R.id.llError).setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		view.findViewById(R.id.llLoading).setVisibility(View.VISIBLE);
		view.findViewById(R.id.llError).setVisibility(View.GONE);
	}

	/**
	 * Retry shows the loading panel and requests fresh data only; it does not re-read the cache.
	 */
	private void setOnRetry() {
		Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				getNewData();
			}
		});
	}

	private void setOnGoBookShelf() {

		Button btnGo2BookShelf = (Button) view.findViewById(R.id.btnGo2BookShelf);

		btnGo2BookShelf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPager != null) {
					mPager.setCurrentItem(0);
				}
			}
		});
	}

	private void dismissLoadingAndError() {
		view.findViewById(R.id.llLoading).setVisibility(View.GONE);
		view.findViewById(R.id.llError).setVisibility(View.GONE);
	}

	/**
	 * Renders the cached copy, if any, right away, then always asks for fresh data. With a cache
	 * and a good response, the page is built twice: once from the cache, then again from the new
	 * response.
	 */
	public void getBookStoreHome() {
		if (!TextUtils.isEmpty(key) && PocketreadingApplication.mApp.isExistDataCache(key)) {
			mBookStoreHomeResp = (BookStoreHomeResp) PocketreadingApplication.mApp.readObject(key);
			mLoadingDialogHandler.sendEmptyMessage(1);
		}
		getNewData();
	}
	
	/**
	 * Fetches a new boutique list on a worker thread. When offline, it returns without any message
	 * to the user.
	 */
	public void getBookBoutique() {
		if (CommonUtil.isConnectingToInternet(getActivity())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestHttpClient.getInstance().getBookBoutique(new BookBoutiqueResponseHandler(getActivity()),
							getActivity());
				}
			}).start();
		}
		
	}

	/**
	 * Implements every callback as a no-op.
	 */
	public class RankOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

		}

	}

	/**
	 * Rank number of the last row built in addRankView; reset to 0 at the start of each rank
	 * module.
	 */
	private int k;
}
