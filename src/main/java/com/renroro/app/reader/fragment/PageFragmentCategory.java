/*
 * Builds a scrolling category screen from a home response that is first read from an app-wide
 * cache and then fetched again on a background thread. Response handlers parse the JSON, cache a
 * good result under an MD5 key, and post a message to a main-thread Handler. That Handler rebuilds
 * every section, shows an error panel, swaps a label list, or shows a toast. A rebuild walks the
 * sections by numeric type and inflates a recommendation grid, a hot label grid with its own
 * refresh request, rows of three channels, or a two-column top block. Clicks open other screens
 * with ids as extras.
 */
package com.renroro.app.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookCategoryHomeInfoResp;
import com.renroro.app.reader.response.beans.BookCategoryHomeResp;
import com.renroro.app.reader.response.beans.BookCategoryHotLableInfoResp;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.CategoryLableListResp;
import com.renroro.app.reader.response.beans.RecommmendDataInfoResp;
import com.renroro.app.reader.response.beans.SpecialDataInfoResp;
import com.renroro.app.reader.ui.BookChannelActivity;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.BookSpecialInfoActivity;
import com.renroro.app.reader.ui.BookSpecialPriceActivity;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.ui.SearchPageActivity;
import com.renroro.app.reader.ui.TestViewPagerActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class PageFragmentCategory extends Fragment {
	/**
	 * Side menu set by the host through setSm; the title bar's left button calls toggle on it, so
	 * setSm must be called before the user can tap that button.
	 */
	private SlidingMenu sm;
	/**
	 * Host pager set through setmPager; the bookshelf button moves it to page 0 and does nothing
	 * while it is null.
	 */
	private ViewPager mPager;
	private ScrollView s_base;
	/**
	 * Id of the single options menu entry, matched again in onOptionsItemSelected.
	 */
	private static final int menu1 = Menu.FIRST;
	/**
	 * Latest category home response, from the cache or from a successful fetch; initData reads it
	 * and expects it to be non-null.
	 */
	private BookCategoryHomeResp	mBookCategoryHomeResp;
	LinearLayout	mLinearLayout;
	private String key_url="http://books.example/android2/book/getCategoryList.jsp";
	/**
	 * Cache key, the MD5 of key_url, set in onCreateView; every cache check tests it for emptiness
	 * first, so the cache is skipped until it is set.
	 */
	private String key="";
	/**
	 * Bound to the thread that created the fragment, so network callbacks reach the views only
	 * through these messages: 1 rebuilds from mBookCategoryHomeResp, 0 reports a failed home
	 * fetch, 2 puts a refreshed hot label list into the adapter, and 3 reports a failed label
	 * refresh.
	 */
	private Handler	mLoadingDialogHandler	= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					initData();
					dismissLoadingAndError();
					// Each rebuild, cached or fresh, starts the list at its top.
					s_base.scrollTo(0, 0);
					break;
				case 0:
					Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
					// keep showing cached data if there is any
					if (!(!TextUtils.isEmpty(key)&&PocketreadingApplication.mApp.isExistDataCache(key))){
						showError();
					}
					break;
				case 2:
					// adapter stays null until a hot label section has been built, so a refresh
					// that arrives before then only updates the labelList field.
					if (adapter!=null){
						((ImageLabelAdapter) adapter).mLabelList = labelList;
						adapter.notifyDataSetChanged();
					}
					break;
				case 3:
					Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			// Every message ends by closing the loading dialog, whether the outcome was success or
			// failure.
			CommonUtil.getInstance().dismissLoadingDialog();
		};
	};
	/**
	 * Eight rounded-corner background drawables, held by resource id.
	 */
	private static int[]		colorArrs	= { R.drawable.fly_bg_corner_category_a, R.drawable.fly_bg_corner_category_b,
			R.drawable.fly_bg_corner_category_c,
			R.drawable.fly_bg_corner_category_d,
			R.drawable.fly_bg_corner_category_e,
			R.drawable.fly_bg_corner_category_f,
			R.drawable.fly_bg_corner_category_g,
			R.drawable.fly_bg_corner_category_h
															};
	List<SpecialDataInfoResp> specialDataList;
	/**
	 * Message 1 is sent only right after mBookCategoryHomeResp is set, so it is non-null here.
	 * Clears the container and both per-build counters, then appends sections in server order. A
	 * response with a null or empty list leaves the previous sections on screen.
	 */
	private void initData() {
		if (mBookCategoryHomeResp.bookCategoryList != null&& mBookCategoryHomeResp.bookCategoryList.size() > 0) {
			mLinearLayout.removeAllViews();
			mLinearLayout.clearFocus();
			mLinearLayout.clearAnimation();
			indexColor = 0;
			curHotChannelIndex = 0;
			List<RecommmendDataInfoResp> recommendDataList;
			for (int i = 0; i < mBookCategoryHomeResp.bookCategoryList.size(); i++) {
				BookCategoryHomeInfoResp resp = mBookCategoryHomeResp.bookCategoryList.get(i);
				// type is parsed with Integer.valueOf, so it must hold digits; any value other
				// than 1 to 4 adds nothing.
				switch (Integer.valueOf(resp.type)) {
					case 1:
						recommendDataList = resp.recommendDataList;
						if (recommendDataList != null&& recommendDataList.size() > 0) {
							// A recommendation list with a single entry is skipped; only two or
							// more entries build a grid.
							if (recommendDataList.size() != 1) {
								addSpecialRecommentView(mLinearLayout,
										recommendDataList);
							}
						}
						break;
					case 2:
						addHotLabelView(mLinearLayout, resp);
						break;
					case 3:
						addHotChannel(mLinearLayout, resp);
						break;
					case 4:
						addTopLabel(mLinearLayout, resp);
						break;
					default:
						break;
				}
			}
		}
	}
	/**
	 * Lays out two labels per row, with num = ceil(size / 2) rows. For size 5, rows i = 1..3 give
	 * currentIndex 2, 4, 6, so the left buttons show labels 0, 2, 4 and the right ones show 1, 3.
	 * The block is inserted at index 0, above every section already added.
	 */
	private void addTopLabel(LinearLayout layout, BookCategoryHomeInfoResp resp) {
		if (resp != null) {
			List<CategoryLableListResp> categoryLableListResps = resp.labelList;
			if (categoryLableListResps != null&& categoryLableListResps.size() > 0) {
				int size = categoryLableListResps.size();
				// Overwritten by the branch below; the branch alone gives the row count.
				int num = size / 2;
				if (size % 2 == 0) {
					num = size / 2;
				} else {
					num = (size / 2) + 1;
				}
				View view = getActivity().getLayoutInflater().inflate(R.layout.category_top_layout, layout, false);
				LinearLayout llMainTop=(LinearLayout)view.findViewById(R.id.llMainTop);
				for(int i=1;i<num+1;i++){
					LinearLayout itemLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.category_top_item_layout, layout, false);
					int currentIndex=i*2;
					Button btnFirst=(Button)itemLayout.findViewById(R.id.btnFirst);
					Button btnLast=(Button)itemLayout.findViewById(R.id.btnLast);
					btnFirst.setVisibility(View.VISIBLE);
					CategoryLableListResp categoryLableListRespFirst=categoryLableListResps.get(currentIndex-2);
					btnFirst.setText(categoryLableListRespFirst.labelTitle);
					// A missing or malformed color string makes parseColor throw, and the button
					// keeps its layout color.
					try{
						btnFirst.setTextColor(Color.parseColor(categoryLableListRespFirst.labelColor));
					}catch (Exception e){
						
					}
					setOnClick(btnFirst,categoryLableListRespFirst);
					// The right cell is left empty only in the last row of an odd count; INVISIBLE
					// rather than GONE keeps its width, so the left button stays in its column.
					if(i==num&&(size%2)!=0){
						btnLast.setVisibility(View.INVISIBLE);
					}else{
						btnLast.setVisibility(View.VISIBLE);
						CategoryLableListResp categoryLableListRespLast=categoryLableListResps.get(currentIndex-1);
						btnLast.setText(categoryLableListRespLast.labelTitle);
						try{
							btnLast.setTextColor(Color.parseColor(categoryLableListRespLast.labelColor));
						}catch (Exception e){
							
						}
						setOnClick(btnLast,categoryLableListRespLast);
					}
					llMainTop.addView(itemLayout);
				}
				layout.addView(view,0);
			}
		}
	}
	
	/**
	 * labelType comes from a string; a value that does not parse stays 0 and the click does
	 * nothing. Types 1 and 2 both open the channel screen with labelId as channelId, 3 opens
	 * rankings, and 4 opens the special price screen.
	 */
	private void setOnClick(Button button,final CategoryLableListResp categoryLableListRespFirst) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int labelType = 0;
				try {
					labelType=Integer.parseInt(categoryLableListRespFirst.labelType);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				switch (labelType) {
				case 1: //频道
					Intent intentHot = new Intent(getActivity(),BookChannelActivity.class);
					intentHot.putExtra("channelId", categoryLableListRespFirst.labelId);
					startActivity(intentHot);
					break;
				case 2://频道
					Intent intent = new Intent(getActivity(),BookChannelActivity.class);
					intent.putExtra("channelId", categoryLableListRespFirst.labelId);
					startActivity(intent);
					break;
				case 3://排行
					// Both static rank arrays must be non-null; otherwise only a toast is shown
					// and nothing opens.
					if (BusinessUtil.rankDataIdArr != null&& BusinessUtil.rankDataTypeArr != null) {
						Intent intent2 = new Intent(getActivity(),RankViewPagerActivity.class);
						intent2.putExtra("rankDataId",BusinessUtil.rankDataIdArr[0]);
						intent2.putExtra("rankDataIdArr",BusinessUtil.rankDataIdArr);
						intent2.putExtra("rankDataTypeArr",BusinessUtil.rankDataTypeArr);
						startActivity(intent2);
					} else {
						Toast.makeText(getActivity(), "获取数据中，请稍等",Toast.LENGTH_SHORT).show();
					}
					break;
				case 4: //特价
					Intent intent3 = new Intent(getActivity(),BookSpecialPriceActivity.class);
					getActivity().startActivity(intent3);
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Builds one grid per recommendation list; the click listener keeps that list, so a position
	 * maps straight back to its entry. recommend_type "1" opens a book and "2" opens a special,
	 * while an empty or other type is ignored.
	 */
	private void addSpecialRecommentView(LinearLayout layout,final List<RecommmendDataInfoResp> recommendDataList) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.category_special_module, layout, false);
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setAdapter(new ImageAdapter(getActivity(), recommendDataList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				RecommmendDataInfoResp resp = recommendDataList.get(position);
				if (!TextUtils.isEmpty(resp.recommend_type)) {
					if ("1".equals(resp.recommend_type)) {
						Intent intent = new Intent(getActivity(),BookInfoActivity.class);
						intent.putExtra("bookId", resp.recommend_id);
						getActivity().startActivity(intent);
					} else
						if ("2".equals(resp.recommend_type)) {
						Intent intent = new Intent(getActivity(),BookSpecialInfoActivity.class);
						intent.putExtra("specialId", resp.recommend_id);
						getActivity().startActivity(intent);
					}
				}
			}
		});
		layout.addView(view);
	}
	/**
	 * Counts hot channel sections added since the last rebuild; indices 0, 1 and 2 pick the title
	 * color and icon, and later sections keep the layout's defaults.
	 */
	private int curHotChannelIndex;
	/**
	 * Shows labels three per row, with the row count from getHotChannelHL. Each filled cell stores
	 * its absolute list index as its tag, and the click reads it back to send that label's
	 * labelId.
	 */
	private void addHotChannel(LinearLayout layout,BookCategoryHomeInfoResp bookCategoryHomeInfoResp) {
		if (bookCategoryHomeInfoResp != null) {
			final List<CategoryLableListResp> categoryLableListResps = bookCategoryHomeInfoResp.labelList;
			if (categoryLableListResps != null&& categoryLableListResps.size() > 0) {
				int size = categoryLableListResps.size();
				int num = getHotChannelHL(size);
				View view = getActivity().getLayoutInflater().inflate(R.layout.catelable_channel_module, layout, false);
				ImageView circle=(ImageView)view.findViewById(R.id.tmg_circle);
				TextView tilte = (TextView) view.findViewById(R.id.title_id);
				tilte.setText(bookCategoryHomeInfoResp.title);
				switch(curHotChannelIndex){
				case 0:
					tilte.setTextColor(Color.parseColor("#59b9d5"));
					circle.setBackgroundResource(R.drawable.icon_boy);
					break;
					case 1:
						tilte.setTextColor(Color.parseColor("#ff88aa"));
						circle.setBackgroundResource(R.drawable.icon_girl);
						break;
					case 2:
						tilte.setTextColor(Color.parseColor("#ffa626"));
						circle.setBackgroundResource(R.drawable.icon_pub);
						break;
						default:
							break;
				}
				int startIndex = 0;
				LinearLayout llChannelContent = (LinearLayout) view.findViewById(R.id.channel_content);
				RelativeLayout relativeLayout;
				RelativeLayout boutique_id;
				RelativeLayout r01;
				RelativeLayout r02;
				RelativeLayout r03;
				TextView tv01;
				TextView tv02;
				TextView tv03;
				View r01_line;
				View r02_line;

				// each row holds up to three labels
				for (int i = 0; i < num; i++) {
					relativeLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.catelable_channel_item, layout, false);
					boutique_id = (RelativeLayout) relativeLayout.findViewById(R.id.boutique_id);
					r01 = (RelativeLayout) relativeLayout.findViewById(R.id.r01);
					r02 = (RelativeLayout) relativeLayout.findViewById(R.id.r02);
					r03 = (RelativeLayout) relativeLayout.findViewById(R.id.r03);
					tv01 = (TextView) relativeLayout.findViewById(R.id.tv01);
					tv02 = (TextView) relativeLayout.findViewById(R.id.tv02);
					tv03 = (TextView) relativeLayout.findViewById(R.id.tv03);
					r01_line = relativeLayout.findViewById(R.id.r01_line);
					r02_line = relativeLayout.findViewById(R.id.r02_line);
					llChannelContent.addView(relativeLayout);
					// Dividers go only between rows, so num rows get num - 1 lines.
					if (i < num - 1) {
						llChannelContent.addView(getLine2View());
					}
					// Index of this row's first cell; the next two checks use i*3+1 and i*3+2. For
					// size 7, num is 3: row 2 fills cell 6, then index 7 fails the size check,
					// which hides tv02 and both dividers and leaves the loop.
					startIndex = i * 3;
					if (startIndex < size) {
						r01.setTag(startIndex);
						tv01.setText(categoryLableListResps.get(startIndex).labelTitle);
						r01.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intentHot = new Intent(getActivity(),TestViewPagerActivity.class);
								intentHot.putExtra("labelId",categoryLableListResps.get((Integer)v.getTag()).labelId);
								getActivity().startActivity(intentHot);
							}
						});
					} else {
						tv01.setVisibility(View.GONE);
						break;
					}
					startIndex = i * 3 + 1;
					if (startIndex < size) {
						r02.setTag(startIndex);
						tv02.setText(categoryLableListResps.get(startIndex).labelTitle);
						r02.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intentHot = new Intent(getActivity(),TestViewPagerActivity.class);
								intentHot.putExtra("labelId",categoryLableListResps.get((Integer)v.getTag()).labelId);
								getActivity().startActivity(intentHot);
							}
						});
					} else {
						// With only the first cell filled, both dividers are hidden; when the
						// third check fails below, only the second divider is hidden.
						tv02.setVisibility(View.GONE);
						r01_line.setVisibility(View.GONE);
						r02_line.setVisibility(View.GONE);
						break;
					}
					startIndex = i * 3 + 2;
					if (startIndex < size) {
						r03.setTag(startIndex);
						tv03.setText(categoryLableListResps.get(startIndex).labelTitle);
						r03.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intentHot = new Intent(getActivity(),TestViewPagerActivity.class);
								intentHot.putExtra("labelId",categoryLableListResps.get((Integer)v.getTag()).labelId);
								getActivity().startActivity(intentHot);
							}
						});
					} else {
						tv03.setVisibility(View.GONE);
						r02_line.setVisibility(View.GONE);
						break;
					}
				}
				layout.addView(view);
				// Advances the color choice only when a channel section was actually added.
				curHotChannelIndex++;
			}
		}
	}
	/**
	 * Inflated with no parent, so the XML root's layout attributes are not applied and the view
	 * takes default layout params when it is added.
	 */
	private View getLine2View() {
		View line = getActivity().getLayoutInflater().inflate(R.layout.line2_layout, null, false);
		return line;
	}

	/**
	 * Ceiling division by three: 6 gives 2 rows, 7 gives 3, and 0 gives 0.
	 */
	private int getHotChannelHL(int size) {
		int num = 0;
		if (size % 3 == 0) {
			num = size / 3;
		} else {
			num = (size / 3) + 1;
		}
		return num;
	}
	private View getLineView() {
		View line = getActivity().getLayoutInflater().inflate(R.layout.line_layout, null, false);
		return line;
	}
	/**
	 * Adapter of the most recently built hot label section; message 2 updates only this one.
	 */
	BaseAdapter adapter;
	/**
	 * Label list last shown in a hot label section, or last received from a hot label refresh.
	 */
	List<CategoryLableListResp> labelList;
	/**
	 * Builds the section only when it has labels; with none, the inflated view is dropped and
	 * nothing is added. The header's refresh button requests a new label list, which reaches the
	 * grid through message 2.
	 */
	private void addHotLabelView(LinearLayout layout,BookCategoryHomeInfoResp bookCategoryHomeInfoResp) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.category_channel_module, layout, false);
		TextView tilte = (TextView) view.findViewById(R.id.title_id);
		tilte.setText(bookCategoryHomeInfoResp.labelTitle);
		List<CategoryLableListResp> sectionLabels = bookCategoryHomeInfoResp.labelList;
		if (sectionLabels != null && sectionLabels.size() != 0) {
			labelList = sectionLabels;
			LinearLayout linearlayout = ((LinearLayout) view.findViewById(R.id.fresh_btn));
			TextView tv = (TextView) view.findViewById(R.id.tv_label);
			tv.setVisibility(View.VISIBLE);
			linearlayout.setBackgroundResource(R.drawable.press_1_d);
			linearlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getHotLabelNewData();
				}
			});
			GridView gridView = (GridView) view.findViewById(R.id.gridview);
			
			adapter=new ImageLabelAdapter(getActivity(), labelList) ;
			
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intentHot = new Intent(getActivity(),TestViewPagerActivity.class);
					// Each section reads its own adapter's list; a hot label refresh replaces the last built one's.
					intentHot.putExtra("labelId",((ImageLabelAdapter) parent.getAdapter()).mLabelList.get(position).labelId);
					startActivity(intentHot);
				}
			});
			layout.addView(view);
		}
	}

	/**
	 * Reset to 0 on each rebuild in initData.
	 */
	private int	indexColor;

	/**
	 * Starts the home request on a new thread, and the handler passed in posts the outcome back
	 * through mLoadingDialogHandler. When offline, a screen with a cache only gets a toast, while
	 * one without a cache gets the error panel.
	 */
	private void getNewData() {
		if (CommonUtil.isConnectingToInternet(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestHttpClient.getInstance().getBookCateoryHome(new BookStoreCateoryResponseHandler(getActivity()),getActivity());
				}
			}).start();
		} else {
			if (!TextUtils.isEmpty(key)&&PocketreadingApplication.mApp.isExistDataCache(key)){
				Toast.makeText(getActivity(), "请检测网络", Toast.LENGTH_SHORT).show();
			}else{
				showError();
			}
		}
	}

	/**
	 * Menu path: opens the loading dialog before fetching, and the Handler closes it on any reply.
	 * When offline it shows only a toast, and the dialog is never opened.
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
	 * Asks for a fresh hot label list on a new thread; success posts message 2, failure posts
	 * message 3, and a reply not marked good posts nothing.
	 */
	private void getHotLabelNewData() {
		if (CommonUtil.isConnectingToInternet(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestHttpClient.getInstance().getBookCateoryHotLable(new BookStoreCateoryHotLableResponseHandler(getActivity()),getActivity());
				}
			}).start();
		} else {
			Toast.makeText(getActivity(), "请检测网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the image view of a recycled recommendation cell.
	 */
	private static class ViewHolder {
		private ImageView	ItemImage;
	}

	/**
	 * Feeds one recommendation grid; getItem and getItemId both return the position, so callers
	 * index the list themselves.
	 */
	class ImageAdapter extends BaseAdapter {
		private List<RecommmendDataInfoResp>	mRecommendDataList;
		private Context							mContext;
		private LayoutInflater					mInflater;

		public ImageAdapter(Context mContext, List<RecommmendDataInfoResp> mRecommendDataList) {
			super();
			this.mContext = mContext;
			this.mInflater = LayoutInflater.from(this.mContext);
			this.mRecommendDataList = mRecommendDataList;
		}

		@Override
		public int getCount() {
			return mRecommendDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its holder when one is given. An empty image url shows the
		 * bundled banner background, decoded again on every bind; any other url is handed to
		 * ImageLoaderLocal for that cell.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.girdview_item2_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String recommend_img_url = mRecommendDataList.get(position).recommend_img_url;
			if (TextUtils.isEmpty(recommend_img_url)) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.banner_bg);
				viewHolder.ItemImage.setImageBitmap(bmp);
			} else {
				new ImageLoaderLocal().loadDrawable(recommend_img_url,viewHolder.ItemImage);
			}
			return convertView;
		}
	}

	/**
	 * Holds the TextView of a recycled label cell.
	 */
	private static class ViewLableHolder {
		private TextView	ItemImage;
	}

	/**
	 * Feeds a hot label grid; the enclosing fragment reads and replaces mLabelList directly, and
	 * notifyDataSetChanged then redraws from the new list.
	 */
	class ImageLabelAdapter extends BaseAdapter {
		private Context						mContext;
		private LayoutInflater				mInflater;
		private List<CategoryLableListResp>	mLabelList;

		public ImageLabelAdapter(Context mContext, List<CategoryLableListResp> labelList) {
			super();
			this.mContext = mContext;
			this.mInflater = LayoutInflater.from(this.mContext);
			this.mLabelList = labelList;
		}

		@Override
		public int getCount() {
			return mLabelList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds each cell's text to the label title at that position, reusing the holder of a
		 * recycled view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewLableHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.girdview_book_info_lable_item_layout, null);
				viewHolder = new ViewLableHolder();
				viewHolder.ItemImage = (TextView) convertView.findViewById(R.id.ItemImage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewLableHolder) convertView.getTag();
			}
			viewHolder.ItemImage.setText(mLabelList.get(position).labelTitle);
			return convertView;
		}
	}

	/**
	 * Root of the inflated page; the panel helpers and the button setup look up their views in it,
	 * so it must be set before any of them run.
	 */
	View view;
	private final int	height	= 70;
	private ArrayList<TextView>	textViews;
	/**
	 * Tab position threshold used by setScroll.
	 */
	private int			maxLength	= 4;
	private ArrayList<View>		pageViews;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * The window flag is read by reflection, so where FLAG_NEEDS_MENU_KEY does not exist the
	 * lookup throws, the exception is ignored, and no flag is added. setHasOptionsMenu makes the
	 * host call onCreateOptionsMenu.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {
			
		} catch (IllegalAccessException e) {
			
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, menu1, 0, "刷新分类");
	}

	/**
	 * Order matters here: key must exist before getBookCateoryHome checks the cache, and view must
	 * be inflated before initView, showLoading and the button setup search it. A cached response
	 * is queued as message 1 and drawn after this method returns, while the fresh request is still
	 * running.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		key=Md5Util.getMD5Str(key_url);
		initGridViewParams();
		view = inflater.inflate(R.layout.page_category, null);
		mLinearLayout = initView();
		showLoading();
		getBookCateoryHome();
		setOnRetry();
		setOnGoBookShelf();
		return view;
	}
	/**
	 * Sends the host pager back to its first page.
	 */
	private void setOnGoBookShelf() {
		Button btnGo2BookShelf=(Button)view.findViewById(R.id.btnGo2BookShelf);
		btnGo2BookShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPager!=null){
					mPager.setCurrentItem(0);
				}
			}
		});
	}
	/**
	 * Retry shows the loading panel and fetches again without the dialog; the Handler later hides
	 * the panel on success, or shows the error again if there is still no cache.
	 */
	private void setOnRetry() {
		Button btnRetry=(Button)view.findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				getNewData();
			}
		});
	}
	/**
	 * Refresh is handled here, but the event is still passed to super, and super's result is
	 * returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case menu1:
			this.reflush();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
	public SlidingMenu getSm() {
		return sm;
	}

	public ViewPager getmPager() {
		return mPager;
	}
	
	public void setmPager(ViewPager mPager) {
		this.mPager = mPager;
	}
	private int rankItemheight;
	/**
	 * getDimension returns pixels as a float, and the cast truncates it.
	 */
	private void initGridViewParams() {
		Resources res = getActivity().getResources();
		rankItemheight = (int)res.getDimension(R.dimen.rankItemheight);
	}
	/**
	 * Wires the title bar, with the menu toggle on the left and search on the right, and returns
	 * the container that initData fills.
	 */
	private LinearLayout initView() {
		s_base = (ScrollView) view.findViewById(R.id.s_base);
		LinearLayout mConfigButton = (LinearLayout) view.findViewById(R.id.title_left);
		mConfigButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sm.toggle();
			}
		});
		TextView title_tv = (TextView) view.findViewById(R.id.title_name);
		title_tv.setText("分类");
		
		LinearLayout title_right = (LinearLayout) view.findViewById(R.id.title_right);
		title_right.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) view.findViewById(R.id.more_btn);
		imageView.setImageResource(R.drawable.icon_search);
		imageView.setBackgroundColor(getResources().getColor(R.color.transparent));
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchPageActivity.class);
				getActivity().startActivity(intent);
			}
		});
		return (LinearLayout) view.findViewById(R.id.bookcategory_main_id);
	}

	/**
	 * Shows a cached response first when the key has one, then always fetches. With a cache and a
	 * good reply, initData runs twice, and the second run replaces the cached sections.
	 */
	public void getBookCateoryHome() {
		if (!TextUtils.isEmpty(key)&&PocketreadingApplication.mApp.isExistDataCache(key)) {
			mBookCategoryHomeResp = (BookCategoryHomeResp)PocketreadingApplication.mApp.readObject(key);
			mLoadingDialogHandler.sendEmptyMessage(1);
		}
		getNewData();
	}

	/**
	 * Builds a tab strip from labelList into linearLayout, with the first tab highlighted at the
	 * start. Tapping a tab that has books replaces viewPager's content with one row per book and
	 * highlights that tab; tapping a tab with no books changes nothing.
	 */
	void InItTitle1(final List<CategoryLableListResp> labelList) {
		textViews = new ArrayList<TextView>();
		textViews.clear();
		for (int i = 0; i < labelList.size(); i++) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.category_labletitle_item, linearLayout, false);
			TextView tvTitle = (TextView) view.findViewById(R.id.lable_title_id);
			tvTitle.setText(labelList.get(i).labelTitle);
			// the view id holds the label position
			tvTitle.setId(i);
			tvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// v.getId() is the label position set above, and it also becomes the current
					// index.
					CategoryLableListResp resp = labelList.get(v.getId());
					index = v.getId();
					List<BookInfo> labelDataList = resp.labelDataList;
					if (labelDataList != null && labelDataList.size() > 0) {
						viewPager.removeAllViews();
						LinearLayout itemLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.book_catelable_item_layout, mLinearLayout, false);
						for (int j = 0; j < labelDataList.size(); j++) {
							final BookInfo mBookInfo = labelDataList.get(j);
							// Cover views are hidden, so each row shows only name, author and
							// description, and each row is followed by a divider.
							View itemView = getActivity().getLayoutInflater().inflate(R.layout.book_rank_item_layout, null, false);
							((ImageView) itemView.findViewById(R.id.ivCover)).setVisibility(View.GONE);
							((RelativeLayout) itemView.findViewById(R.id.ivCover_r)).setVisibility(View.GONE);
							((TextView) itemView.findViewById(R.id.tvName)).setText(labelDataList.get(j).bookName);
							((TextView) itemView.findViewById(R.id.tvAuthor)).setText(labelDataList.get(j).bookAuthor);
							((TextView) itemView.findViewById(R.id.tvDes)).setText(labelDataList.get(j).bookContent);
							itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), BookInfoActivity.class);
									intent.putExtra("bookId", mBookInfo.bookId);
									getActivity().startActivity(intent);
								}
							});
							itemLayout.addView(itemView);
							itemLayout.addView(getLineView());
						}
						viewPager.addView(itemLayout);
						setSelector(v.getId());
					}
				}
			});
			textViews.add(tvTitle);
			linearLayout.addView(view);
		}
		for (int i = 0; i < textViews.size(); i++) {
			if (i == 0) {
				textViews.get(i).setTextColor(Color.parseColor("#ffffff"));
				textViews.get(i).setBackgroundColor(Color.parseColor("#FF9921"));
			} else {
				textViews.get(i).setTextColor(Color.parseColor("#000000"));
				textViews.get(i).setBackgroundColor(Color.parseColor("#EAE7E2"));
			}
		}
	}

	/**
	 * Makes one page per tab and measures each with unspecified width and height; mHeight ends up
	 * as the last page's measured height.
	 */
	void InItView() {
		pageViews = new ArrayList<View>();
		for (int i = 0; i < textViews.size(); i++) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.book_catelable_item_layout, mLinearLayout,false);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			tvName.setText("标题---" + i + ":");
			view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			mHeight=view.getMeasuredHeight();
			pageViews.add(view);
		}
	}

	/**
	 * Highlights the tab at selected with the accent colors and resets every other tab; an index
	 * outside the list highlights none.
	 */
	public void setSelector(int selected) {
		for (int i = 0; i < textViews.size(); i++) {
			if (selected == i) {
				textViews.get(i).setTextColor(Color.parseColor("#ffffff"));
				textViews.get(i).setBackgroundColor(Color.parseColor("#FF9921"));
			} else {
				textViews.get(i).setTextColor(Color.parseColor("#000000"));
				textViews.get(i).setBackgroundColor(Color.parseColor("#EAE7E2"));
			}
		}
	}

	/**
	 * Serves the prebuilt pageViews; instantiateItem returns the page view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	class myPagerView extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	private LinearLayout	linearLayout;
	private LinearLayout	viewPager;
	private HorizontalScrollView	horizontalScrollView;

	/**
	 * Scrolls the tab strip by one tab width, taken from the first tab's parent. With maxLength 4
	 * and 10 tabs, num2 of 4 or more scrolls right and any lower value meets num2 <= 5 and scrolls
	 * left. With 6 tabs, num2 of 2 or 3 meets neither test and the strip stays still.
	 */
	private void setScroll(int num2) {
		int len = textViews.size();
		View view = (View) textViews.get(0).getParent();
		int itemLength = view.getWidth();
		if (num2 >= maxLength) {
			int x = itemLength + horizontalScrollView.getScrollX();
			horizontalScrollView.smoothScrollTo(x, 0);
		} else if (num2 <= (len - maxLength - 1)) {
			horizontalScrollView.smoothScrollTo(horizontalScrollView.getScrollX() - itemLength, 0);
		}
	}

	/**
	 * Last parsed hot label reply, written in the response callback before message 2 is posted.
	 */
	private BookCategoryHotLableInfoResp	mBookCategoryHotLableInfoResp;
	private int 							mHeight;
	/**
	 * Position of the tab last tapped in InItTitle1.
	 */
	private int index=0;

	/**
	 * Handles the home request: a parsed response with the success infocode is cached under key
	 * and drawn through message 1, while a failed parse, any other code or a network failure posts
	 * message 0.
	 */
	class BookStoreCateoryResponseHandler extends CommonResponseHandler {
		public BookStoreCateoryResponseHandler(Context context) {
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
			mBookCategoryHomeResp = (BookCategoryHomeResp) parserGson(content,BookCategoryHomeResp.class);
			// The response is saved before message 1 is sent, so a later start can draw it from
			// the cache even if its next fetch fails.
			if (mBookCategoryHomeResp != null&& !TextUtils.isEmpty(mBookCategoryHomeResp.getInfocode()) && "0000".equals(mBookCategoryHomeResp.getInfocode())) {//解析正确
				PocketreadingApplication.mApp.saveObject(mBookCategoryHomeResp, key);
				mLoadingDialogHandler.sendEmptyMessage(1);
			}else{
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Handles the hot label refresh; only a good reply with a non-null labelList is stored in
	 * labelList and posted as message 2. An empty list still passes and empties the grid.
	 */
	class BookStoreCateoryHotLableResponseHandler extends CommonResponseHandler {
		public BookStoreCateoryHotLableResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			mLoadingDialogHandler.sendEmptyMessage(3);

		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mBookCategoryHotLableInfoResp = (BookCategoryHotLableInfoResp) parserGson(content,BookCategoryHotLableInfoResp.class);
			if (mBookCategoryHotLableInfoResp != null
					&& !TextUtils.isEmpty(mBookCategoryHotLableInfoResp.getInfocode()) 
					&& "0000".equals(mBookCategoryHotLableInfoResp.getInfocode())) {//解析正确
				if (mBookCategoryHotLableInfoResp.labelList != null) {
					labelList=mBookCategoryHotLableInfoResp.labelList;
					mLoadingDialogHandler.sendEmptyMessage(2);
				}
			}
		}
	}

	/**
	 * Three panel states: loading shows llLoading, error shows llError, and dismissLoadingAndError
	 * hides both so the sections show.
	 */
	private void showLoading() {
		LinearLayout llLoading=(LinearLayout)view.findViewById(R.id.llLoading);
		llLoading.setVisibility(View.VISIBLE);
		LinearLayout llError=(LinearLayout)view.findViewById(R.id.llError);
		llError.setVisibility(View.GONE);
	}
	private void showError() {
		LinearLayout llLoading=(LinearLayout)view.findViewById(R.id.llLoading);
		llLoading.setVisibility(View.GONE);
		LinearLayout llError=(LinearLayout)view.findViewById(R.id.llError);
		llError.setVisibility(View.VISIBLE);
	}
	private void dismissLoadingAndError() {
		LinearLayout llLoading=(LinearLayout)view.findViewById(R.id.llLoading);
		llLoading.setVisibility(View.GONE);
		LinearLayout llError=(LinearLayout)view.findViewById(R.id.llError);
		llError.setVisibility(View.GONE);
	}

}
