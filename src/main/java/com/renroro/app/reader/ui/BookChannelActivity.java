/*
 * Builds a book channel home page from sections that a server returns. onCreate reads channelId
 * from the intent and turns the base address plus that id into a cache key with Md5Util.getMD5Str.
 * It shows the loading panel, then getBookChannelHome renders any cached response at once and
 * starts a network fetch on a background thread. BookChannelHomeResponseHandler parses the reply,
 * saves it under the key when infocode is "0000", and posts message 1 or 0 to
 * mLoadingDialogHandler. Message 1 runs setBookInfo, which rebuilds mLinearLayout with one view
 * per section, chosen by its numeric type. Builders and the listeners they install share fields
 * such as pager, views, mTextViews and k.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.renroro.app.reader.response.beans.BookChannelHomeInfoResp;
import com.renroro.app.reader.response.beans.BookChannelHomeResp;
import com.renroro.app.reader.response.beans.BookLabelInfo;
import com.renroro.app.reader.response.beans.BoutiqueDataInfoResp;
import com.renroro.app.reader.response.beans.RankDataBookInfoResp;
import com.renroro.app.reader.response.beans.RankDataInfoResp;
import com.renroro.app.reader.response.beans.RecommmendDataInfoResp;
import com.renroro.app.reader.response.beans.SpecialDataInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.view.RollViewPager;
import com.renroro.app.reader.widget.ViewFlow;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 书籍频道
 * 
 */
public class BookChannelActivity extends SwipeBackActivity {
	/**
	 * Item id of the refresh menu entry, matched again in onOptionsItemSelected.
	 */
	private final static int menu1 = Menu.FIRST;
	private Context mContext;
	LinearLayout mLinearLayout;
	/**
	 * Last response from either the cache or the network; setBookInfo reads its section list when
	 * message 1 is handled.
	 */
	private BookChannelHomeResp mBookChannelHomeResp;
	List<BookChannelHomeInfoResp> mbookChannelList;
	List<SpecialDataInfoResp> specialDataList;
	private ScrollView s_base;
	private String title = "";
	/**
	 * Carousel created by initRecommentFirstModule for a type 1 section.
	 */
	RollViewPager mViewPager;
	private LinearLayout mViewPagerLay;
	private ArrayList<View> dots;
	/**
	 * Replaced in onCreate by the "channelId" intent extra; if the extra is absent this becomes
	 * null and the key is built from the text "null" by string concatenation.
	 */
	private String channelId = "1";// 1 男频道 2 女频道 3 出版频道

	/**
	 * Measured height of the last rank page built by addRankView; it is only written to the log.
	 */
	private int mHeight;// 高度
	/**
	 * After addRankView, holds the row count of the last non-empty rank list, because each row
	 * sets it to its own 1-based number; it sizes the rank pager's height.
	 */
	int k;
	/**
	 * Rank pages, one per non-empty rank list, in rankList order; handed to RankViewPagerAdapter.
	 */
	private List<View> views;
	private UnderlinePageIndicator indicator;// 指示器
	private ViewPager pager;// 滑动控件
	private TextView title_edit;
	/**
	 * Rank tab labels in the order they were revealed; onPageSelected colours the entry whose
	 * index equals the selected page.
	 */
	private List<TextView> mTextViews = new ArrayList<TextView>();
	/**
	 * Pixel height of one rank row, read once in initGridViewParams before any rank section is
	 * built.
	 */
	private int rankItemheight;
	/**
	 * Carousel image addresses, cleared and refilled by initRecommentFirstModule.
	 */
	ArrayList<String> uriList = new ArrayList<String>();
	/**
	 * Created with the no-argument constructor while the activity is built, so its messages run on
	 * the main thread; the network callback only posts what and this handler touches the views.
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 有缓存时不显示出错界面
				if (!TextUtils.isEmpty(key)
						&& PocketreadingApplication.mApp.isExistDataCache(key)) {

				} else {
					showError();
				}
				break;
			case 1:// 填充数据
				// Content is rebuilt before the loading and error panels are hidden, so the screen
				// never shows an empty body between the two steps.
				setBookInfo();
				dismissLoadingAndError();
				// A rebuild can leave the scroll position inside the old content, so the page is
				// returned to its top.
				s_base.scrollTo(0, 0);
				break;
			default:
				break;
			}
			// Runs for every message, closing the dialog that reflush opens whatever the outcome.
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	};

	/**
	 * Only used, together with channelId, to form the cache key in onCreate.
	 */
	private String key_url = "http://reader.bookapp.example/android2/book/getChannelData.jsp?";
	/**
	 * Cache key under which the application stores and reads this channel's response; empty until
	 * onCreate sets it.
	 */
	private String key = "";
	private ViewFlow viewFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The flag is looked up by reflection so the code still runs where the field does not
		// exist; both lookup failures are ignored and leave the window flags unchanged.
		try {
			getWindow().addFlags(
					WindowManager.LayoutParams.class.getField(
							"FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {

		} catch (IllegalAccessException e) {
		}
		mContext = this;
		channelId = getIntent().getStringExtra("channelId");
		// For example, channelId "2" gives key_url followed by "2", and that string is then
		// replaced by its digest from Md5Util.
		key = key_url + channelId;
		key = Md5Util.getMD5Str(key);
		// The layout must be set before any findViewById call below, or they would all return
		// null.
		setContentView(R.layout.bookchannel_layout);
		mLinearLayout = (LinearLayout) findViewById(R.id.bookstore_main_id);
		s_base = (ScrollView) findViewById(R.id.s_base);
		initGridViewParams();
		((View) findViewById(R.id.menu_left))
				.setBackgroundResource(R.drawable.left_back);
		((View) findViewById(R.id.title_left))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		// Sets the global cc value and the title for ids "1", "2" and "3"; any other id leaves
		// title_edit unset and the title text as the layout defines it.
		if ("1".equals(channelId)) {
			PocketreadingApplication.cc = Constant.CC_CHANNEL_MAN;
			title_edit = (TextView) findViewById(R.id.title_edit);
			title_edit.setText("男生");
		} else if ("2".equals(channelId)) {
			PocketreadingApplication.cc = Constant.CC_CHANNEL_WOMAN;
			title_edit = (TextView) findViewById(R.id.title_edit);
			title_edit.setText("女生");
		} else if ("3".equals(channelId)) {
			PocketreadingApplication.cc = "";
			title_edit = (TextView) findViewById(R.id.title_edit);
			title_edit.setText("出版");
		}
		ImageView iv = (ImageView) findViewById(R.id.more_btn);
		iv.setImageResource(R.drawable.icon_search);
		iv.setBackgroundColor(getResources().getColor(R.color.transparent));
		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchPageActivity.class);
				startActivity(intent);
			}
		});
		// The loading panel is shown before the first fetch so that the handler's later message
		// can replace it with content or the error panel.
		showLoading();
		initDateActivity();
		setOnRetry();
		setOnGoBookShelf();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title is the Chinese word for refresh; choosing it calls reflush.
		menu.add(0, menu1, 0, "刷新");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case menu1:
			reflush();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/***
	 * 刷新
	 */
	private void reflush() {
		// The blocking dialog is opened only when a request will actually be sent, because only
		// the response handler's message dismisses it.
		if (CommonUtil.isConnectingToInternet(mContext)) {
			CommonUtil.getInstance().showLoadingDialog("加载数据中...", this, null);
			getNewData();
		} else {
			// 请检测网络
			Toast.makeText(mContext, "请检测网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 精品推荐
	 * 
	 * @param layout
	 * @param info
	 */
	private void addBoutiqueCView(LinearLayout layout,
			BookChannelHomeInfoResp info) {
		// Renders a type 2 section. For each entry it inflates both a cover row and a text-only
		// row but adds only one: isbookCover "0" picks the text-only row with its cover views
		// hidden, any other value picks the cover row. The section view is added even when the
		// list is empty, showing just its title.
		if (info != null) {
			String title = info.title;
			final List<BoutiqueDataInfoResp> boutiqueDataList = info.boutiqueDataList;
			View view = getLayoutInflater().inflate(
					R.layout.boutique_module, layout, false);

			((TextView) view.findViewById(R.id.title_id))
					.setText(title);
			((LinearLayout) view.findViewById(R.id.fresh_btn))
					.setVisibility(View.GONE);
			if (boutiqueDataList != null && boutiqueDataList.size() > 0) {
				LinearLayout bookContent = (LinearLayout) view
						.findViewById(R.id.boutique_content);

				// Example with three entries: item, line, item, line, item; the index check below
				// skips the divider after the last one.
				for (int i = 0; i < boutiqueDataList.size(); i++) {
					final BoutiqueDataInfoResp mBoutiqueDataInfoResp = boutiqueDataList
							.get(i);
					View view_book_item = getLayoutInflater().inflate(
							R.layout.book_item_layout, layout, false);
					View view_rank_item = getLayoutInflater().inflate(
							R.layout.book_rank_item_layout, layout, false);
					// Both listeners are attached before the row type is known, so whichever row
					// is added opens BookInfoActivity with this entry's bookId.
					view_book_item
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											BookChannelActivity.this,
											BookInfoActivity.class);
									intent.putExtra("bookId",
											mBoutiqueDataInfoResp.bookId);
									startActivity(intent);
								}
							});
					view_rank_item
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											BookChannelActivity.this,
											BookInfoActivity.class);
									intent.putExtra("bookId",
											mBoutiqueDataInfoResp.bookId);
									startActivity(intent);
								}
							});
					if (mBoutiqueDataInfoResp != null) {
						if ("0".equals(mBoutiqueDataInfoResp.isbookCover)) {
							((ImageView) view_rank_item
									.findViewById(R.id.ivCover))
									.setVisibility(View.GONE);
							((RelativeLayout) view_rank_item
									.findViewById(R.id.ivCover_r))
									.setVisibility(View.GONE);
							TextView tvName = (TextView) view_rank_item
									.findViewById(R.id.tvName);
							// Empty fields leave the layout's default text in place rather than
							// clearing it.
							if (!TextUtils
									.isEmpty(mBoutiqueDataInfoResp.bookName)) {
								tvName.setText(mBoutiqueDataInfoResp.bookName);
							}
							TextView tvAuthor = (TextView) view_rank_item
									.findViewById(R.id.tvAuthor);
							if (!TextUtils
									.isEmpty(mBoutiqueDataInfoResp.bookAuthor)) {
								tvAuthor.setText(mBoutiqueDataInfoResp.bookAuthor);
							}
							TextView tvDes = (TextView) view_rank_item
									.findViewById(R.id.tvDes);
							if (!TextUtils
									.isEmpty(mBoutiqueDataInfoResp.bookContent)) {
								tvDes.setText(mBoutiqueDataInfoResp.bookContent);
							}
							bookContent.addView(view_rank_item);
						} else {
							ImageView ivCover = (ImageView) view_book_item
									.findViewById(R.id.ivCover);
							// Without a cover address the image view keeps whatever the layout
							// supplies.
							if (!TextUtils
									.isEmpty(mBoutiqueDataInfoResp.bookCoverUrl)) {
								ImageLoaderLocal imageLoader = new ImageLoaderLocal();
								imageLoader.loadDrawable(
										mBoutiqueDataInfoResp.bookCoverUrl,
										ivCover);
							}
							TextView tvName = (TextView) view_book_item
									.findViewById(R.id.tvName);
							if (!TextUtils
									.isEmpty(mBoutiqueDataInfoResp.bookName)) {
								tvName.setText(mBoutiqueDataInfoResp.bookName);
							}
							TextView tvAuthor = (TextView) view_book_item
									.findViewById(R.id.tvAuthor);
							if (!TextUtils
									.isEmpty(mBoutiqueDataInfoResp.bookAuthor)) {
								tvAuthor.setText(mBoutiqueDataInfoResp.bookAuthor);
							}
							TextView tvDes = (TextView) view_book_item
									.findViewById(R.id.tvDes);
							if (!TextUtils
									.isEmpty(mBoutiqueDataInfoResp.bookContent)) {
								tvDes.setText(mBoutiqueDataInfoResp.bookContent);
							}
							bookContent.addView(view_book_item);
						}
						if (i != boutiqueDataList.size() - 1) {
							bookContent.addView(getLineView());
						}
					}
				}
			}
			// Added at the end so the section appears after any earlier sections in mLinearLayout.
			layout.addView(view);

		}
	}

	/**
	 * Renders every entry as a cover row separated by divider lines; unlike addBoutiqueCView, it
	 * adds the section only when the list has entries and sets the title only when it is
	 * non-empty.
	 */
	private void addBoutiqueView(LinearLayout layout,
			BookChannelHomeInfoResp info) {

		View view = getLayoutInflater().inflate(
				R.layout.boutique_module, layout, false);
		LinearLayout bookContent = (LinearLayout) view
				.findViewById(R.id.boutique_content);
		final List<BoutiqueDataInfoResp> boutiqueDataList = info.boutiqueDataList;
		if (boutiqueDataList != null && boutiqueDataList.size() > 0) {

			TextView tvTitle = (TextView) view
					.findViewById(R.id.title_id);
			String title = info.title;
			if (!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
			}

			for (int i = 0; i < boutiqueDataList.size(); i++) {

				View view_book_item = getLayoutInflater().inflate(
						R.layout.book_item_layout, layout, false);
				BoutiqueDataInfoResp mBoutiqueDataInfoResp = boutiqueDataList
						.get(i);

				TextView tvName = (TextView) view_book_item
						.findViewById(R.id.tvName);
				TextView tvAuthor = (TextView) view_book_item
						.findViewById(R.id.tvAuthor);
				TextView tvDes = (TextView) view_book_item
						.findViewById(R.id.tvDes);
				ImageView ivCover = (ImageView) view_book_item
						.findViewById(R.id.ivCover);

				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookName)) {
					tvName.setText(mBoutiqueDataInfoResp.bookName);
				}
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookAuthor)) {
					tvAuthor.setText(mBoutiqueDataInfoResp.bookAuthor);
				}
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookContent)) {
					tvDes.setText(mBoutiqueDataInfoResp.bookContent);
				}
				// img
				if (!TextUtils.isEmpty(mBoutiqueDataInfoResp.bookCoverUrl)) {
					ImageLoaderLocal imageLoader = new ImageLoaderLocal();
					imageLoader.loadDrawable(mBoutiqueDataInfoResp.bookCoverUrl,
							ivCover);
				}
				view_book_item
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Starts BookInfoActivity without putting a bookId extra.
								Intent intent = new Intent(
										BookChannelActivity.this,
										BookInfoActivity.class);
								startActivity(intent);
							}
						});
				bookContent.addView(view_book_item);
				if (i != boutiqueDataList.size() - 1) {
					bookContent.addView(getLineView());
				}
			}
			layout.addView(view);
		}

	}

	/**
	 * Receives the channel request's result and only posts message 0 or 1 to
	 * mLoadingDialogHandler, so view changes happen on the thread that owns that handler.
	 */
	class BookChannelHomeResponseHandler extends CommonResponseHandler {

		public BookChannelHomeResponseHandler(Context context) {
			super(context);
		}

		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// Failure takes the same path as a bad reply; the handler then shows the error panel
			// only when no cache exists.
			mLoadingDialogHandler.sendEmptyMessage(0);
		}

		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			LogUtil.e("reader", arg0);
			// Parsing goes through parserGson from CommonResponseHandler; a null result is treated
			// as a failure below.
			mBookChannelHomeResp = (BookChannelHomeResp) parserGson(arg0, BookChannelHomeResp.class);
			if (null != mBookChannelHomeResp) {
				// Only infocode "0000" counts as success; such a reply is saved under key, so
				// later visits render it before the network answers.
				if (!TextUtils.isEmpty(mBookChannelHomeResp.getInfocode())
						&& "0000".equals(mBookChannelHomeResp.getInfocode())) {
					PocketreadingApplication.mApp.saveObject(mBookChannelHomeResp,
							key);
					mLoadingDialogHandler.sendEmptyMessage(1);
				} else {
					mLoadingDialogHandler.sendEmptyMessage(0);
				}
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}

	}

	/**
	 * 获取最新数据
	 */
	private void getNewData() {
		// The request is started from a new thread. Offline, a cached copy has already been
		// rendered, so only a toast asking the user to check the network is shown; without a cache
		// the error panel appears.
		if (CommonUtil.isConnectingToInternet(mContext)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestHttpClient.getInstance().getBookChannelHome(
							new BookChannelHomeResponseHandler(mContext),
							mContext, channelId);
				}

			}).start();
		} else {
			if (!TextUtils.isEmpty(key)
					&& PocketreadingApplication.mApp.isExistDataCache(key)) {
				Toast.makeText(mContext, "请检测网络", Toast.LENGTH_SHORT).show();
			} else {
				showError();
			}
		}
	}

	/**
	 * Colours cycled by getTextBgColor.
	 */
	static String[] TextBgColor = { "#7cbf96", "#fbad4b",
			"#f6a592" };
	int flag;

	/**
	 * flag persists between calls and wraps when it passes the last index: calls give "#7cbf96",
	 * "#fbad4b", "#f6a592", then flag is 3, resets to 0, and "#7cbf96" follows.
	 */
	private String getTextBgColor() {
		if (flag > TextBgColor.length - 1) {
			flag = 0;
		}
		return TextBgColor[flag++];
	}

	/**
	 * Caches the label TextView of a recycled grid cell so findViewById runs only when a cell is
	 * first inflated.
	 */
	private static class ViewHolder {
		private TextView ItemImage;
	}

	/**
	 * Grid adapter for a type 3 section; each cell shows one label's labelName, and getItem
	 * returns the position rather than the label.
	 */
	class ImageAdapter extends BaseAdapter {
		private String[] mImageIds = { "异能", "都市情缘", "热血", "可笑的阿狗", };
		private LayoutInflater mInflater;
		private Context mContext;
		private List<BookLabelInfo> labelList;

		public ImageAdapter(Context context, List<BookLabelInfo> labelList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			this.labelList = labelList;
		}

		@Override
		public int getCount() {
			return labelList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ViewHolder holder;
			// Recycled cells reuse the holder stored in their tag; new cells are inflated and get
			// a new holder.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.girdview_book_info_lable_item_layout, null);
				holder = new ViewHolder();
				holder.ItemImage = (TextView) convertView
						.findViewById(R.id.ItemImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BookLabelInfo label = labelList.get(position);
			holder.ItemImage.setText(label.labelName);
			return convertView;
		}

	}

	/**
	 * Caches the image view of a recycled special-topic grid cell.
	 */
	private static class ViewHolderSpecial {
		private ImageView ItemImage;
	}

	/**
	 * Grid adapter for a type 5 section; it has one cell per special entry and the same recycling
	 * scheme as ImageAdapter.
	 */
	class ImageSpecialAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		List<SpecialDataInfoResp> specialDataList;

		public ImageSpecialAdapter(Context context,
				List<SpecialDataInfoResp> specialDataList2) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			specialDataList = specialDataList2;

		}

		@Override
		public int getCount() {
			return specialDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ViewHolderSpecial holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.girdview_item2_layout, null);
				holder = new ViewHolderSpecial();
				holder.ItemImage = (ImageView) convertView
						.findViewById(R.id.ItemImage);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderSpecial) convertView.getTag();
			}
			SpecialDataInfoResp specialData = specialDataList.get(position);
			String strImg = specialData.special_img_url;
			// With no image address, the cell shows the banner_bg drawable decoded from resources;
			// otherwise ImageLoaderLocal loads the address with the extra argument 14.
			if (TextUtils.isEmpty(strImg)) {
				Resources res = getResources();
				Bitmap bmp = BitmapFactory.decodeResource(res,
						R.drawable.banner_bg);
				holder.ItemImage.setImageBitmap(bmp);
			} else {
				ImageLoaderLocal imageLoader = new ImageLoaderLocal();
				imageLoader.loadDrawable(strImg, holder.ItemImage, 14);
			}

			return convertView;
		}
	}

	/**
	 * Fills the carousel that addRecommentView inflated, so it must run after that call: the
	 * viewGroup and viewPager ids are looked up on the activity and exist only once that module is
	 * attached. An empty or null list returns before any view is touched.
	 */
	private void initRecommentFirstModule(
			final List<RecommmendDataInfoResp> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		uriList.clear();
		LinearLayout mViewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		dots = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {

			// One 15 by 15 pixel dot per entry, with the first one starting in the focused style,
			// so the dot count matches the number of pages.
			ImageView dot = new ImageView(this);
			dot.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focus);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			dots.add(dot);
			mViewGroup.addView(dot);
			uriList.add(list.get(i).recommend_img_url);
		}
		mViewPager = new RollViewPager(this, dots,
				R.drawable.dot_focus, R.drawable.dot_normal,
				new RollViewPager.OnPagerClickCallback() {

					@Override
					public void onPagerClick(int position) {
						// The click is dispatched by recommend_type: "1" opens a book, "2" opens a
						// special topic, "3" opens a web page whose address is recommend_id; empty
						// or other values do nothing.
						RecommmendDataInfoResp mRecommmendDataInfoResp = list.get(position);
						if(!TextUtils.isEmpty(mRecommmendDataInfoResp.recommend_type)){
							if("1".equals(mRecommmendDataInfoResp.recommend_type)){
								Intent intent = new Intent(BookChannelActivity.this,
										BookInfoActivity.class);
								intent.putExtra("bookId", mRecommmendDataInfoResp.recommend_id);
								startActivity(intent);
							}else if("2".equals(mRecommmendDataInfoResp.recommend_type)){
								Intent intent = new Intent(BookChannelActivity.this,
										BookSpecialInfoActivity.class);
								intent.putExtra("specialId", mRecommmendDataInfoResp.recommend_id);
								startActivity(intent);
							}else if("3".equals(mRecommmendDataInfoResp.recommend_type)){
								Intent intent = new Intent(BookChannelActivity.this,
										PersonalWebViewActivity.class);
								intent.putExtra("url", mRecommmendDataInfoResp.recommend_id);
								mContext.startActivity(intent);
							}
						}
					}
				});
		mViewPagerLay = (LinearLayout) findViewById(R.id.viewPager);
		// The address list is set before startRoll so the pager has its pages when rolling begins.
		mViewPager.setUriList(uriList);
		mViewPager.startRoll();
		mViewPagerLay.addView(mViewPager);

	}

	// 排行条目高度
	private void initGridViewParams() {
		rankItemheight = (int) getResources().getDimension(R.dimen.rankItemheight);
	}

	/**
	 * Pager adapter over views that are already built; instantiateItem attaches the stored view
	 * and returns it as the key, so isViewFromObject only compares identity.
	 */
	public class RankViewPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public RankViewPagerAdapter(List<View> mViews) {
			this.mListViews = mViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Page listener for the rank pager with empty callbacks; the indicator's listener in
	 * addRankView handles tab colours.
	 */
	public class RankOnPageChangeListener implements ViewPager.OnPageChangeListener {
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
	 * Renders a type 4 section as a tabbed pager. Each rank list with rankDataType 1, 2 or 3
	 * reveals one tab (week, month, total) whose click selects page 0, 1 or 2, and each non-empty
	 * list becomes one page of numbered book rows. The shared views, k and mTextViews are reset at
	 * the start.
	 */
	private void addRankView(LinearLayout layout,
			BookChannelHomeInfoResp info) {
		if(info!=null){
			final List<RankDataInfoResp> rankList = info.rankList;
			if (rankList != null && rankList.size() != 0) {
				views = new ArrayList<View>();
				k = 0;
				mTextViews.clear();
				LayoutInflater mLi = getLayoutInflater();
				View view = getLayoutInflater().inflate(
						R.layout.channel_rank_module, layout, false);
				TextView tvLable = (TextView)view.findViewById(R.id.tvLable);
				tvLable.setText(info.rankTitle);
				LinearLayout more_rank = (LinearLayout) view
						.findViewById(R.id.more_rank);
				more_rank.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The one-element arrays passed to RankViewPagerActivity both hold
						// channelId.
						String[] rankDataIdArr = new String[1];
						String[] rankDataTypeArr = new String[1];
						for (int j = 0; j < rankList.size(); j++) {
						}
						rankDataIdArr[0] = channelId;
						rankDataTypeArr[0] = channelId;
						Intent reader = new Intent(mContext,
								RankViewPagerActivity.class);
						reader.putExtra("rankDataId", channelId);
						reader.putExtra("rankDataIdArr", rankDataIdArr);
						reader.putExtra("rankDataTypeArr", rankDataTypeArr);
						startActivity(reader);
					}
				});
				for (int i = 0; i < rankList.size(); i++) {
					RankDataInfoResp mRankDataInfoResp = rankList.get(i);
					// A rankDataType that is not a number makes Integer.valueOf throw a
					// NumberFormatException; numbers other than 1 to 3 add no tab but can still
					// add a page.
					switch (Integer.valueOf(mRankDataInfoResp.rankDataType)) {
					case 1:
						TextView tvLable1 = (TextView) view
								.findViewById(R.id.tvLable1);
						tvLable1.setText("周");
						tvLable1.setVisibility(View.VISIBLE);
						tvLable1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (pager != null) {
									pager.setCurrentItem(0);
								}
							}
						});
						mTextViews.add(tvLable1);
						break;
					case 2:
						TextView tvLable2 = (TextView) view
								.findViewById(R.id.tvLable2);
						tvLable2.setText("月");
						tvLable2.setVisibility(View.VISIBLE);
						tvLable2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (pager != null) {
									pager.setCurrentItem(1);
								}
							}
						});
						mTextViews.add(tvLable2);
						break;
					case 3:
						TextView tvLable3 = (TextView) view
								.findViewById(R.id.tvLable3);
						tvLable3.setText("总");
						tvLable3.setVisibility(View.VISIBLE);
						tvLable3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (pager != null) {
									pager.setCurrentItem(2);
								}
							}
						});
						mTextViews.add(tvLable3);
						break;
					default:
						break;
					}
					View view_third = mLi.inflate(R.layout.rank_item_main, null);
					LinearLayout rank_item_main_id = (LinearLayout) view_third
							.findViewById(R.id.rank_item_main_id);
					final List<RankDataBookInfoResp> rankDataList = mRankDataInfoResp.rankDataList;
					final int length = rankDataList == null ? 0 : rankDataList.size();
					if (rankDataList != null && length != 0) {
						
						for (int j = 0; j < length; j++) {
							final RankDataBookInfoResp mRankDataBookInfoResp = rankDataList
									.get(j);
							View view_second = mLi.inflate(
									R.layout.book_item2_layout, null);
							// A cover is shown only when isbookCover is "1"; otherwise both the
							// cover image and its container are hidden.
							if (!TextUtils
									.isEmpty(mRankDataBookInfoResp.isbookCover)
									&& "1".equals(mRankDataBookInfoResp.isbookCover)) {
								ImageView ivCover = (ImageView) view_second
										.findViewById(R.id.CoverImg);
								view_second.findViewById(R.id.space_id).setVisibility(View.GONE);
								
								ivCover.setVisibility(View.VISIBLE);
								if (!TextUtils
										.isEmpty(mRankDataBookInfoResp.bookCoverUrl)) {
									ImageLoaderLocal imageLoader = new ImageLoaderLocal();
									imageLoader.loadDrawable(
											mRankDataBookInfoResp.bookCoverUrl,
											ivCover);
								}
							} else {
								((ImageView) view_second
										.findViewById(R.id.CoverImg))
										.setVisibility(View.GONE);
								((LinearLayout) view_second
										.findViewById(R.id.llCover))
										.setVisibility(View.GONE);
							}
							// Rows are numbered from 1; from row 4 on the number gets the
							// number_bg2 background, while rows 1 to 3 keep the layout's default.
							k=j+1;
							Button ivCover_itemNumber = (Button) view_second
									.findViewById(R.id.ivCover);
							ivCover_itemNumber.setText(""+k);
							ivCover_itemNumber.setVisibility(View.VISIBLE);
							if(k>3){
								ivCover_itemNumber.setBackgroundResource(R.drawable.number_bg2);
							}
							TextView tvName = (TextView) view_second
									.findViewById(R.id.tvName);
							tvName.setText(mRankDataBookInfoResp.bookName);
							TextView tvAuthor = (TextView) view_second
									.findViewById(R.id.tvAuthor);
							tvAuthor.setText(mRankDataBookInfoResp.bookAuthor);
							TextView tvDes = (TextView) view_second
									.findViewById(R.id.tvDes);
							tvDes.setText(mRankDataBookInfoResp.bookDescription);

							view_second
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													BookChannelActivity.this,
													BookInfoActivity.class);
											intent.putExtra(
													"bookId",
													mRankDataBookInfoResp.bookId);
											startActivity(intent);
										}
									});
							rank_item_main_id.addView(view_second);
							// Divider lines go between rows and not after the last one.
							if (j != rankDataList.size() - 1) {
								rank_item_main_id.addView(getLineView());
							}
						}
						views.add(view_third);
						// Measured with UNSPECIFIED specs to read the page's natural height, which
						// is only logged below.
						view_third.measure(
								View.MeasureSpec.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0,
										View.MeasureSpec.UNSPECIFIED));
						mHeight = view_third.getMeasuredHeight();
					}
				}
				LogUtil.e("reader", "mHeight---------"+mHeight);
				indicator = (UnderlinePageIndicator) view.findViewById(R.id.indicator);
				pager = (ViewPager) view.findViewById(R.id.pager2);
				// The pager gets an explicit height of one row height times k; for example, 10
				// rows at 80 pixels gives 800 pixels.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, rankItemheight * k);
				pager.setLayoutParams(layoutParams);
				// Keeping rankList.size() - 1 pages off screen keeps all pages of a three-list
				// section attached while switching tabs.
				pager.setOffscreenPageLimit(rankList.size() - 1);
				pager.setAdapter(new RankViewPagerAdapter(views));
				pager.setCurrentItem(0);
				pager.setOnPageChangeListener(new RankOnPageChangeListener());

				// The indicator is bound to the pager first, and its own listener then receives
				// the pager's page changes.
				indicator.setViewPager(pager);
				indicator.setFades(false);
				indicator.setSelectedColor(getResources().getColor(
						R.color.colorb22636));
				indicator.setBackgroundColor(Color.TRANSPARENT);
				indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
						// page滑动状态改变
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						// 当页面在滑动的时候会调用此方法，在滑动被停止之前，此方法回一直被调用。其中，arg0表示当前页面，即你点击滑动的页面；
						// arg1表示当前页面偏移的百分比；arg2表示当前页面偏移的像素位置。
					}

					@Override
					public void onPageSelected(int location) {
						// 此方法是页面跳转完后得到调用
						LogUtil.e("reader", "location :" + location);
						// The selected tab gets colour color800d1a and the others black; the index
						// rule assumes tab order matches page order.
						for (int j = 0; j < mTextViews.size(); j++) {
							if (j == location) {
								mTextViews
										.get(j)
										.setTextColor(
												getResources()
														.getColor(
																R.color.color800d1a));
							} else {
								mTextViews.get(j).setTextColor(
										Color.parseColor("#000000"));
							}
						}
					}
				});
				layout.addView(view);
			}
		}
	}

	/**
	 * Returns a new divider view each call, because one view can have only one parent.
	 */
	private View getLineView() {
		View view = getLayoutInflater().inflate(R.layout.line_layout, null,
				false);
		return view;
	}

	/**
	 * Adds only the empty carousel container; initRecommentFirstModule fills it right after.
	 */
	private void addRecommentView(LinearLayout layout) {
		View view = getLayoutInflater().inflate(
				R.layout.recomment_first_module, layout, false);
		layout.addView(view);
	}

	private void addSpecialRecommentView(LinearLayout layout,
			BookChannelHomeInfoResp tempBookChannelHomeInfoResp) {
		if(tempBookChannelHomeInfoResp!=null){
			// The list is kept in a field, and the grid's click handler reads the special id by
			// position from this section's own list.
			specialDataList = tempBookChannelHomeInfoResp.specialDataList;
			final List<SpecialDataInfoResp> sectionSpecialList = specialDataList;
			if (specialDataList != null && specialDataList.size() > 0) {
				// The header, the "more" entry and the spacing view of the special module are
				// hidden.
				View view = getLayoutInflater().inflate(
						R.layout.special_module, layout, false);
				RelativeLayout RelativeLayout2 = (RelativeLayout)view
				.findViewById(R.id.promotion_title_id);
				RelativeLayout2.setVisibility(View.GONE);
				((LinearLayout)view
						.findViewById(R.id.more_special_id)).setVisibility(View.GONE);
				view
				.findViewById(R.id.v_spacing).setVisibility(View.GONE);
				GridView gridView = (GridView) view.findViewById(R.id.gridview);
				gridView.setAdapter(new ImageSpecialAdapter(this, specialDataList));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {
						Intent intent = new Intent(BookChannelActivity.this,
								BookSpecialInfoActivity.class);
						String  specialId = sectionSpecialList.get(position).special_id;
						intent.putExtra("specialId", specialId);
						startActivity(intent);
					}
				});
				view.setBackgroundColor(Color.parseColor("#F0ECE7"));
				layout.addView(view);
				

			}
		}
	}

	/**
	 * Renders a type 3 section as a label grid only when labels exist; tapping a cell opens
	 * TestViewPagerActivity with that label's labelId.
	 */
	private void addBookInfoLabelListView(LinearLayout layout,
			final List<BookLabelInfo> mLabelList) {
		if (mLabelList != null && mLabelList.size() != 0) {
			View view = getLayoutInflater().inflate(
					R.layout.book_channel_lable_layout, layout, false);
			GridView gridView = (GridView) view.findViewById(R.id.gridview);
			gridView.setAdapter(new ImageAdapter(this, mLabelList));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Intent intent = new Intent(BookChannelActivity.this,
							TestViewPagerActivity.class);
					intent.putExtra("labelId", mLabelList.get(position).labelId);
					startActivity(intent);
				}
			});
			layout.addView(view);
		}
	}

	/**
	 * 显示正在加载界面
	 */
	private void showLoading() {
		// The loading and error panels are switched together so that at most one of them is
		// visible.
		LinearLayout llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llLoading.setVisibility(View.VISIBLE);
		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		llError.setVisibility(View.GONE);

	}

	/**
	 * 显示加载出错界面
	 */
	private void showError() {
		LinearLayout llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llLoading.setVisibility(View.GONE);
		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		llError.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏正在加载和出错界面
	 */
	private void dismissLoadingAndError() {
		LinearLayout llLoading = (LinearLayout) findViewById(R.id.llLoading);
		llLoading.setVisibility(View.GONE);
		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		llError.setVisibility(View.GONE);

	}

	/**
	 * 设置重试按钮
	 */
	private void setOnRetry() {
		// Retry shows the loading panel and runs the full cache-then-network sequence again.
		Button btn = (Button) findViewById(R.id.btnRetry);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				getBookChannelHome();
			}
		});
	}

	/**
	 * 隐藏去书架按钮
	 */
	private void setOnGoBookShelf() {
		// The go-to-bookshelf button is hidden on this screen.
		Button btnGo2BookShelf = (Button) findViewById(R.id.btnGo2BookShelf);
		btnGo2BookShelf.setVisibility(View.GONE);
	}

	/**
	 * 填充数据
	 */
	private void setBookInfo() {
		// An empty or missing section list returns before clearing, so content already on screen
		// stays in place.
		mbookChannelList = mBookChannelHomeResp.mbookChannelList;
		if (mbookChannelList == null || mbookChannelList.size() == 0) {
			return;
		}
		// The old views are removed first, because the cached render and the fresh render both
		// pass through here and would otherwise stack duplicate sections.
		mLinearLayout.removeAllViews();
		mLinearLayout.clearFocus();
		mLinearLayout.clearAnimation();
		for (int i = 0; i < mbookChannelList.size(); i++) {
			BookChannelHomeInfoResp tempBookChannelHomeInfoResp = mbookChannelList
					.get(i);
			// Section type selects the builder; a non-numeric type throws, and numbers outside 1
			// to 5 are skipped.
			switch (Integer.valueOf(tempBookChannelHomeInfoResp.type)) {
			case 1:
				addRecommentView(mLinearLayout);
				initRecommentFirstModule(tempBookChannelHomeInfoResp.recommendDataList);
				break;
			case 2:
				addBoutiqueCView(mLinearLayout, tempBookChannelHomeInfoResp);
				break;
			case 3:
				addBookInfoLabelListView(mLinearLayout, tempBookChannelHomeInfoResp.mLabelList);
				break;
			case 4:
				addRankView(mLinearLayout, tempBookChannelHomeInfoResp);
				break;
			case 5:
				addSpecialRecommentView(mLinearLayout,
						tempBookChannelHomeInfoResp);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 读取缓存并获取频道数据
	 */
	public void getBookChannelHome() {
		// The cached copy is rendered through the same message as a fresh reply, and the network
		// fetch always follows; when both succeed, the second render replaces the first.
		if (!TextUtils.isEmpty(key)
				&& PocketreadingApplication.mApp.isExistDataCache(key)) {
			mBookChannelHomeResp = (BookChannelHomeResp) PocketreadingApplication.mApp
					.readObject(key);
			mLoadingDialogHandler.sendEmptyMessage(1);
		}
		getNewData();
	}

	/**
	 * 内容页初始化：加载数据
	 */
	public void initDateActivity() {
		// Entry point used by onCreate for the first load.
		getBookChannelHome();// 这里获取数据。。。
	}
}
