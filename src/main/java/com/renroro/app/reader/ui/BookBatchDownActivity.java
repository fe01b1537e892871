/*
 * Shows a book's chapters in groups of per_num in an expandable list, lets the user pick chapters
 * one at a time, by group or all at once, and starts a batch download of the picked chapters.
 * Chapter data comes from a local bookinfoall.txt JSON list and is stored in mChapAllList under
 * zero-based index strings; a chapter counts as downloaded when a file named index+1 plus
 * BusinessUtil.book_down_suffix exists in the book's folder. Every selection change updates the
 * shared mChapList, mChapGroupList, total_price and pay_count, then calls setPrice, which applies
 * the discount tiers. The download runs through BookDownLoadRead, which posts to handler; a 0
 * message starts AsyncUpzipFileTask, which unpacks the chapters, rescans the folder and resets the
 * selection. Broadcasts received between onStart and onStop switch the progress layouts or reset
 * the screen the same way.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.bean.ChapBean;
import com.renroro.app.reader.model.bean.PreferentialBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.PreferentialInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 批量下载书籍
 */
public class BookBatchDownActivity extends Activity {

	private LayoutInflater inflater;
	private ExpandableListView expandableList;

	private TreeViewAdapter mTreeViewAdapter;

	/**
	 * Chapters per group; the group and child index arithmetic in every list method and in the
	 * download scan depends on this value.
	 */
	private int per_num = 50;
	/**
	 * Set by getChapInfo to the number of parsed chapters; page_num and last_page_num are derived
	 * from it.
	 */
	private int total_chap_num = 0;

	/**
	 * Number of groups, counting a final partial group; for 120 chapters this is 3, with
	 * last_page_num 20.
	 */
	private int page_num = 0;
	private int last_page_num = 0;

	/**
	 * 提取章节名称列表
	 */
	private String[] chapNameList;
	private BookInfo bookInfo;
	private String bookId;
	private String downloadtype;

	/**
	 * When true, tapping a downloaded chapter hands its index back through
	 * Constant.ReaderSettingConstatns and finishes, instead of opening a new reading screen.
	 */
	private boolean isReaderIn;

	/**
	 * Set by the top button; the top button reads it to decide between selecting and clearing
	 * everything.
	 */
	private boolean isSelectedAll;

	private int maxChapterIndex;

	private TextView original_price, discount;

	private TextView price;

	private LinearLayout select_layout, default_layout, buy_pro_layout;

	private LinearLayout buy_layout;

	private FrameLayout pre_layout;

	private TextView deafult_tv;

	/**
	 * Sum of the prices of selected chapters that are not yet downloaded; pay_count counts only
	 * those priced above 0 and chooses the discount tier.
	 */
	private double total_price;// 要购买的书籍价格
	private int pay_count;

	private Context mContext;

	/**
	 * Parses the discount response with the bean type at index 6 of RequestManager.beansList and
	 * dismisses the loading dialog on both success and failure.
	 */
	class PreferentialResponseHandler extends CommonResponseHandler {

		public PreferentialResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			CommonUtil.getInstance().dismissLoadingDialog();
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mPreferentialInfoResp = (PreferentialInfoResp) parserGson(content,
					(RequestManager.beansList.get(6)));
			if (mPreferentialInfoResp != null
					&& mPreferentialInfoResp.getEvent() != null
					&& !TextUtils.isEmpty(mPreferentialInfoResp.getInfocode())
					&& "0000".equals(mPreferentialInfoResp.getInfocode())) {
				// preferentialList is replaced only when the list is present and the event is "1";
				// in every other case the old list stays, but isPreferential is false, so
				// calculatePreferential ignores it.
				ArrayList<PreferentialBean> preList = (ArrayList<PreferentialBean>) mPreferentialInfoResp.preferentialList;
				if ((null != preList)
						&& "1".equals(mPreferentialInfoResp.getEvent())) {
					// 有优惠
					isPreferential = true;
					preferentialList = preList;
				} else {
					// 无优惠
					isPreferential = false;
				}
			} else {
				isPreferential = false;
			}
			CommonUtil.getInstance().dismissLoadingDialog();
		}

	}

	private BookCollectRead mBookCollectRead;
	private PreferentialInfoResp mPreferentialInfoResp;
	private boolean isPreferential;
	BookDownLoadRead mBookDownLoadRead;
	PreferentialBean mPreferentialBean;
	/**
	 * Discount tiers; onCreate first fills it from the cached BusinessUtil.DiscountData, and a
	 * later response may replace it.
	 */
	List<PreferentialBean> preferentialList = new ArrayList<PreferentialBean>();
	/**
	 * The d value of the last matched tier, shown in the discount text; it stays "0" until some
	 * tier matches.
	 */
	private String discounts = "0";// 折扣

	/**
	 * Runs after a batch finishes: creates the bookshelf entry and its folder only when none
	 * exists yet, then requests chapter "1" with the free download type.
	 */
	private void bookCollectRead() {
		mBookCollectRead = new BookCollectRead();

		mBookCollectRead.init(mContext, bookId);
		// An unparseable or null catalogNum falls back to 0.
		try {
			maxChapterIndex = Integer.valueOf(bookInfo.catalogNum);
		} catch (Exception e) {
			maxChapterIndex = 0;
		}
		mBookCollectRead.setMaxChapterIndex(String.valueOf(maxChapterIndex));
		mBookCollectRead.setChapId("1");
		mBookCollectRead.setHint(true);
		String phoneNum = StorageUtils.getUserLoginInfo(mContext,
				"user_phoneNumber") == null ? "" : StorageUtils
				.getUserLoginInfo(mContext, "user_phoneNumber");

		String freeDownLoad = BusinessUtil.read_book_downloadtype[0];

		// 如果本地不存在，创建书架项
		if (!mBookCollectRead.isBookShelfItemEx()) {
			mBookCollectRead.mkBookdir();
			mBookCollectRead
					.preDownLoad(phoneNum, bookId, "1", "1", freeDownLoad);
		}

	}

	/**
	 * Builds the download request for every chapter in mChapList; handler receives its progress
	 * messages and dismisses the loading dialog shown here.
	 */
	private void bookFreeRead() {
		mBookDownLoadRead = new BookDownLoadRead();

		mBookDownLoadRead.init(this, bookId);
		try {
			maxChapterIndex = Integer.valueOf(bookInfo.catalogNum);
			mBookDownLoadRead.setMaxChapterIndex(String
					.valueOf(maxChapterIndex));
		} catch (Exception e) {

		}
		mBookDownLoadRead.setHandler(handler);
		mBookDownLoadRead.setFromBatch(true);
		if (mChapList != null && mChapList.size() > 0) {
			mBookDownLoadRead.setChapNum(String.valueOf(mChapList.size()));
		}

		String phoneNum = StorageUtils.getUserLoginInfo(mContext,
				"user_phoneNumber") == null ? "" : StorageUtils
				.getUserLoginInfo(mContext, "user_phoneNumber");

		String freeDownLoad = BusinessUtil.read_book_downloadtype[0];
		String buyAndDown = BusinessUtil.read_book_downloadtype[1];

		// 检查通过时用免费下载类型，否则用购买下载类型
		if (mBookDownLoadRead.checkChpaterDownLoad().booleanValue()) {
			freeDownLoad = freeDownLoad;
		} else {
			freeDownLoad = buyAndDown;
		}

		CommonUtil.getInstance().showLoadingDialog("请求中", this, null);
		mBookDownLoadRead.preDownLoad(phoneNum, bookId,
				mBookDownLoadRead.getChapterIds(mChapList), "3", freeDownLoad);
	}

	/**
	 * Group index to true, added only when every chapter file in that group exists; groups are
	 * never removed from it.
	 */
	HashMap<Integer, Boolean> mChapGroupDownloadedList = new HashMap<Integer, Boolean>();
	/**
	 * Groups ticked as a whole; the tick state is only meaningful while the key is present.
	 */
	HashMap<Integer, Boolean> mChapGroupList = new HashMap<Integer, Boolean>();
	/**
	 * Selected chapters, keyed like mChapAllList, so a chapter is counted at most once however it
	 * was picked.
	 */
	HashMap<String, ChapBean> mChapList = new HashMap<String, ChapBean>();
	HashMap<String, ChapBean> mChapAllList = new HashMap<String, ChapBean>();

	/**
	 * bookInfo may be null; the child click handler checks for that before opening a chapter.
	 */
	private void getExtra() {
		bookId = getIntent().getStringExtra("bookId");
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		downloadtype = getIntent().getStringExtra("type");
		isReaderIn = getIntent().getBooleanExtra("isReaderIn", false);
	}

	/**
	 * Dismisses the loading dialog before handling any code: -1 restores the choice layout, -2
	 * shows progress, and 0 carries the downloaded file path in msg.obj for unpacking off the main
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonUtil.getInstance().dismissLoadingDialog();
			switch (msg.what) {
			case -1:
				LogUtil.d("BookBatchDown", "服务器返回错误---------------  -1");
				Toast.makeText(mContext, "下载文件失败。", Toast.LENGTH_SHORT).show();
				pre_layout.setVisibility(View.VISIBLE);
				buy_pro_layout.setVisibility(View.GONE);
				break;
			case -2:
				LogUtil.d("BookBatchDown", "下载中---------------  -2");
				pre_layout.setVisibility(View.GONE);
				buy_pro_layout.setVisibility(View.VISIBLE);
				break;
			case 0:
				LogUtil.d("BookBatchDown", "服务器返回错误---------------  0");
				String filePath = (String) msg.obj;

				new AsyncUpzipFileTask().execute(filePath);
				break;
			}

		}
	};

	/**
	 * Derives the group layout from total_chap_num, so it must run after getChapInfo; for 101
	 * chapters page_num becomes 3 and last_page_num 1.
	 */
	public void initParentView() {
		page_num = total_chap_num / per_num;
		last_page_num = total_chap_num % per_num;
		if (last_page_num != 0) {
			page_num++;
		}
		expandableList = (ExpandableListView) findViewById(R.id.ExpandableListView);
		mTreeViewAdapter = new TreeViewAdapter(this);
		expandableList.setAdapter(mTreeViewAdapter);
		// The first group starts expanded.
		expandableList.expandGroup(0);
		// Expanding or collapsing triggers a full adapter refresh, which rebuilds every row from
		// the current selection maps.
		expandableList
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int arg0) {
						mTreeViewAdapter.notifyDataSetChanged();
					}
				});
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				mTreeViewAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * The order matters: views are bound before chapter data is read, and groups are built before
	 * checkDownLoadedChapter scans them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;

		getExtra();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.batch_down_layout);

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initview();
		try {
			getChapInfo();
		} catch (Exception e) {
			Toast.makeText(mContext, "章节下载异常", Toast.LENGTH_SHORT).show();
			finish();
		}
		initParentView();
		checkDownLoadedChapter();

		// The cached discount values are in effect until the request below returns.
		preferentialList = BusinessUtil.DiscountData;
		isPreferential = BusinessUtil.isPreferential;

		getPreferentialInfo();
	}

	/**
	 * The request is issued from a new thread; PreferentialResponseHandler writes the result back
	 * into this activity's fields.
	 */
	private void getPreferentialInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RequestHttpClient.getInstance().getPreferentialInfo(
						new PreferentialResponseHandler(mContext), mContext);
			}
		}).start();

	}

	/**
	 * 判断下载过的章节，整页都已下载的分组记入已下载列表
	 */
	private void checkDownLoadedChapter() {
		// For group i the scan covers indexes per_num*i up to the group's end; with 120 chapters,
		// group 2 covers 100 to 119, which are files 101 to 120.
		for (int i = 0; i < page_num; i++) {
			int children = per_num;
			boolean isDown = true;
			int flag = per_num * i;
			// 特殊处理最后一个
			if (i == page_num - 1 && last_page_num != 0) {
				// The final partial group stops at per_num*i plus the remainder.
				children = last_page_num + per_num * i;
			} else {
				children = per_num + per_num * i;
			}
			for (int j = flag; j < children; j++) {
				// Files are numbered from 1 while indexes start at 0, hence j + 1.
				File mFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
						+ File.separator + String.valueOf(j + 1)
						+ BusinessUtil.book_down_suffix);
				if (mFile.exists()) {
				} else {
					isDown = false;
					break;
				}
			}
			if (isDown) {
				mChapGroupDownloadedList.put(i, true);
			}
		}
		// Hides the select-all button once every group is fully downloaded.
		updateRightButton();
	}

	/**
	 * 根据方法得到章节信息
	 */
	private int getChapInfo() {
		File aimFile = new File(StorageUtils.ONLINE_FILE_ROOT + File.separator
				+ bookId + File.separator + "bookinfoall.txt");
		if (aimFile.exists()) {
			// 解析
			byte[] content;
			String zipInput = "";
			try {
				// 读取文件内容到内存
				content = FileUtils.getFileBytes(aimFile);
				// A read failure leaves zipInput empty.
				zipInput = new String(content, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}

			Gson gson = new Gson();
			List<BookDir> bookDir = gson.fromJson(zipInput,
					new TypeToken<List<BookDir>>() {
					}.getType());
			total_chap_num = bookDir.size();
			// An empty chapter list shows a toast and finishes the activity.
			if (total_chap_num == 0) {
				Toast.makeText(mContext, "本书章节不全，无法下载", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
			chapNameList = new String[total_chap_num];
			LogUtil.e("wzq", "total_chap_num :" + total_chap_num);
			int i = 0;
			if (bookDir != null) {

				// Null entries are skipped without taking an index, so indexes stay consecutive
				// and match chapNameList positions.
				for (BookDir item : bookDir) {
					if (item == null) {
						continue;
					}
					chapNameList[i] = item.getName();
					ChapBean mChapBean = new ChapBean();
					// 价格
					mChapBean.price = String.valueOf(item.getPrice());
					// 与数据下标一致
					mChapBean.id = String.valueOf(i);

					mChapBean.chapterId = item.getChapterid();

					mChapAllList.put(String.valueOf(i), mChapBean);
					i++;
				}
			}
			// Recounted from the map, so skipped null entries are excluded.
			total_chap_num = mChapAllList.size();
			return total_chap_num;
		}
		return 0;
	}

	/**
	 * Sets up the title bar, the select-all toggle and the two bottom layouts, both of which start
	 * the download.
	 */
	private void initview() {
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.menu_left).setBackgroundResource(R.drawable.left_back);
		findViewById(R.id.title_left).setOnClickListener(l);
		((TextView) findViewById(R.id.title_edit)).setText("批量下载");
		findViewById(R.id.more_btn).setVisibility(View.GONE);

		Button moreButtonChoose = (Button) findViewById(R.id.more_btn_choose);
		moreButtonChoose.setVisibility(View.VISIBLE);
		moreButtonChoose.setText("全选");

		moreButtonChoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 全选 走此监听
				if (isSelectedAll) {
					((Button) findViewById(R.id.more_btn_choose)).setText("全选");
					isSelectedAll = false;
					mChapGroupList.clear();
					mChapList.clear();// 全部重置
					total_price = 0;
					pay_count = 0;
				} else {
					((Button) findViewById(R.id.more_btn_choose)).setText("取消");
					isSelectedAll = true;
					for (int i = 0; i < page_num; i++) {
						// 全部选中 Group
						mChapGroupList.put(i, true);
					}
					// Starts from a copy of every chapter, then drops the downloaded ones and
					// recomputes both totals from scratch; with prices 0, 5 and 5 and the second
					// chapter already downloaded, total_price is 5 and pay_count is 1.
					mChapList = (HashMap<String, ChapBean>) mChapAllList.clone();
					total_price = 0;
					pay_count = 0;
					for (int i = 0; i < total_chap_num; i++) {

						ChapBean entity = mChapAllList.get(String.valueOf(i));
						if ((entity != null)
								&& !TextUtils.isEmpty(entity.price)) {
							// 已下载的章节不计价，并移出选择列表
							final File mFile = new File(
									StorageUtils.ONLINE_FILE_ROOT
											+ bookId
											+ File.separator
											+ String.valueOf(i + 1)
											+ BusinessUtil.book_down_suffix);
							// Only chapters that are not yet downloaded are priced; the rest are
							// taken out of the selection.
							if (!mFile.exists()) {
								// 累计价格,价格大于0书币
								double price = Double.valueOf(entity.price);
								if (price > 0) {
									pay_count = pay_count + 1;
								}
								total_price += price;
							} else {
								mChapList.remove(String.valueOf(i));
							}

						}
					}
				}
				setPrice();// 价格计算
				mTreeViewAdapter.notifyDataSetChanged();
			}
		});

		select_layout = (LinearLayout) findViewById(R.id.select_layout);
		default_layout = (LinearLayout) findViewById(R.id.default_layout);
		buy_pro_layout = (LinearLayout) findViewById(R.id.buy_pro_layout);
		pre_layout = (FrameLayout) findViewById(R.id.pre_layout);
		default_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				toDownload();

			}
		});
		buy_layout = (LinearLayout) findViewById(R.id.buy_layout);
		buy_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toDownload();

			}
		});
		deafult_tv = (TextView) findViewById(R.id.deafult_tv);
		price = (TextView) findViewById(R.id.price);

		original_price = (TextView) findViewById(R.id.original_price);
		discount = (TextView) findViewById(R.id.discount);

	}

	/**
	 * 价格处理(结算价格)
	 */
	private void setPrice() {
		if (total_price == 0) {
			if (mChapList.size() == 0) {
				deafult_tv.setText("请选择下载章节");
				default_layout.setClickable(false);
			} else {
				deafult_tv.setText("免费下载");
				default_layout.setClickable(true);
			}

			default_layout.setVisibility(View.VISIBLE);
			buy_layout.setVisibility(View.GONE);
		} else {

			// 价格四舍五入取整
			String font_price = "0";
			try {

				font_price = String.valueOf((int) CommonUtil
						.myround((Double.valueOf(total_price))));
			} catch (Exception e) {
			}

			String final_price = calculatePreferential(font_price,
					preferentialList);
			// 与原价不同时才划线显示原价
			if (final_price.equalsIgnoreCase(font_price)) {
				original_price.setVisibility(View.GONE);
			} else {
				original_price.setVisibility(View.VISIBLE);
			}
			// 折扣显示
			discount.setVisibility(View.GONE);
			// 原价
			original_price.setText(font_price + "书豆");
			// Strike-through marks the original price as superseded.
			original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// 所需价格，不带小数
			try {
				// The discounted price is truncated to a whole number for display; a parse failure
				// leaves it as returned.
				final_price = String.valueOf((int) (Double
						.parseDouble(final_price)));
			} catch (Exception e) {
			}

			price.setText("点击购买" + " " + " (" + final_price + "书豆" + ")");

			discount.setText("(" + discounts + "折" + ")");
			default_layout.setClickable(true);
			default_layout.setVisibility(View.GONE);
			buy_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 优惠价格计算
	 */
	private String calculatePreferential(String font_price,
			List<PreferentialBean> preferentialList) {
		String final_price = font_price;
		if (isPreferential && preferentialList != null && pay_count != 0) {
			try {
				// 从列表末尾往前找第一个满足章节数的优惠档
				for (int i = preferentialList.size() - 1; i >= 0; i--) {
					LogUtil.e("reader", "i:" + i);
					if (pay_count >= Integer.valueOf(preferentialList.get(i).c)) {
						discounts = preferentialList.get(i).d;
						// 按折扣计算价格
						final_price = String.valueOf(CommonUtil
								.myround(Double
										.valueOf(preferentialList.get(i).d)
										* Double.valueOf(font_price) * 10 / 100));
						break;
					}
				}
			} catch (Exception e) {
			}

		}
		return final_price;

	}

	/**
	 * Group and child views are inflated fresh on each call without reusing convertView, so every
	 * click listener starts with fresh local state.
	 */
	public class TreeViewAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private LayoutInflater inflaterChild;

		public TreeViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			inflaterChild = LayoutInflater.from(context);
		}

		/**
		 * Items are addressed by position, not by objects; the child id is always 0.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Maps a row to the chapter index per_num × group + child, so group 1, child 3 is index 53
		 * and file "54" plus the suffix.
		 */
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			final int position;
			position = per_num * groupPosition + childPosition;
			View child = inflaterChild.inflate(R.layout.batch_child_layout,
					null);
			TextView title_name = (TextView) child
					.findViewById(R.id.title_name);
			try {
				title_name.setText("" + chapNameList[position]);
			} catch (Exception e) {
			}

			// 价格
			TextView title_price = (TextView) child
					.findViewById(R.id.title_price);

			ChapBean mChapBean = mChapAllList.get(String.valueOf(position));
			if (mChapBean != null) {
				String price = mChapBean.price;
				// getChapInfo writes prices with String.valueOf(double), so a zero price is
				// exactly "0.0" and shows as free.
				if (!"0.0".equalsIgnoreCase(price)) {
					try {

						price = String.valueOf((int) (Double.parseDouble(price)));
					} catch (Exception e) {
					}

					title_price.setText(price + "书豆");
					title_price.setTextColor(getResources().getColor(
							R.color.color800d1a));
				} else {
					title_price.setText("免费");
				}

				RelativeLayout title_right = (RelativeLayout) child
						.findViewById(R.id.title_right);
				RelativeLayout title_right_downloaded = (RelativeLayout) child
						.findViewById(R.id.title_right_downloaded);

				final File mFile = new File(
						StorageUtils.ONLINE_FILE_ROOT + bookId
								+ File.separator + String.valueOf(position + 1)
								+ BusinessUtil.book_down_suffix);
				// A downloaded chapter hides its selection control and opens that chapter when
				// tapped.
				if (mFile.exists()) {
					title_price.setText("");
					title_right.setVisibility(View.GONE);
					title_right_downloaded.setVisibility(View.VISIBLE);
					child.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (isReaderIn) {
								int posotion = groupPosition * per_num
										+ childPosition;
								Constant.ReaderSettingConstatns.isDownBack = true;
								Constant.ReaderSettingConstatns.position = posotion;
								finish();
							} else {
								String bookServicePrice;
								String bookServiceId;
								String bookBaseId;
								String bookParentDirCode;
								if (bookInfo != null) {
									bookServicePrice = bookInfo.bookId;
									bookServiceId = bookInfo.bookName;
									bookBaseId = bookInfo.bookAuthor;
									bookParentDirCode = bookInfo.bookCoverUrl;
									String des = StringUtils
											.changeDes(bookInfo.bookDescription);
									// 加1
									int mChapterIndex = per_num
											* groupPosition + childPosition + 1;

									LogUtil.e("reader", "bookInfo.catalogNum :"
											+ bookInfo.catalogNum);

									// Falls back to 1 when catalogNum is null or empty.
									int totalChaps = 1;

									if ((null != bookInfo.catalogNum)
											&& !TextUtils
													.isEmpty(bookInfo.catalogNum)) {
										totalChaps = Integer
												.valueOf(bookInfo.catalogNum);
									}

									// isFree is true only when bookFreeStatus is "2".
									boolean isFree = ("3"
											.equalsIgnoreCase(bookInfo.bookFreeStatus)) ? false
											: ("2"
													.equalsIgnoreCase(bookInfo.bookFreeStatus)) ? true
													: false;
									PocketreadingApplication.mApp
											.jump2Chapter(bookServicePrice,
													bookServiceId,
													bookBaseId,
													mChapterIndex,
													totalChaps,
													isFree,
													bookParentDirCode,
													false,
													des);

									Intent intent = new Intent(mContext,
											TurnPageActivity.class);
									intent.putExtra("bookId",
											bookServicePrice);
									startActivity(intent);
								}
							}

						}
					});
				} else {
					title_right.setVisibility(View.VISIBLE);
					title_right_downloaded.setVisibility(View.GONE);
				}

			}

			// 选择按钮
			RelativeLayout title_right = (RelativeLayout) child
					.findViewById(R.id.title_right);
			final ImageView selected = (ImageView) child
					.findViewById(R.id.selected);

			// The tick reflects membership in mChapList, so refreshes keep picks made through any
			// path.
			ChapBean mGroupList = mChapList.get(String.valueOf(position));
			if (mGroupList != null) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.GONE);
			}

			// 单个选择监听
			title_right.setOnClickListener(new View.OnClickListener() {
				boolean isChildSelected = false;

				public void onClick(View v) {
					isChildSelected = !isChildSelected;
					ChapBean mChapBean = mChapAllList.get(String
							.valueOf(position));
					if (selected.getVisibility() == View.GONE) {
						selected.setVisibility(View.VISIBLE);
						mChapList.put(String.valueOf(position), mChapBean);
						// 累计价格
						double price = Double.valueOf(mChapBean.price);
						if (price > 0) {
							pay_count = pay_count + 1;
						}
						total_price += price;
					} else {
						selected.setVisibility(View.GONE);
						mChapList.remove(String.valueOf(position));
						double price = Double.valueOf(mChapBean.price);
						if (price > 0) {
							pay_count = pay_count - 1;
						}
						total_price -= price;
					}

					setPrice();
				}
			});

			return child;
		}

		/**
		 * Every group holds per_num children except a partial last one, which holds last_page_num.
		 */
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == (page_num - 1)) {
				if (last_page_num != 0) {
					return last_page_num;
				} else {
					return per_num;
				}
			} else {
				return per_num;
			}

		}

		public Object getGroup(int groupPosition) {
			return "Group";
		}

		public int getGroupCount() {
			return page_num;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 设置view
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View group = inflater.inflate(R.layout.batch_parent_layout, null);
			TextView title_name = (TextView) group
					.findViewById(R.id.title_name);

			ImageView title_go = (ImageView) group.findViewById(R.id.title_go);

			if (isExpanded) {
				title_go.setBackgroundResource(R.drawable.down_arrow);
			} else {
				title_go.setBackgroundResource(R.drawable.right_arrow);
			}

			if (groupPosition != (page_num - 1)) {
				title_name.setText("第" + ((per_num * groupPosition) + 1) + "章"
						+ "-" + "第" + (groupPosition + 1) * per_num + "章");
			} else {
				if (last_page_num != 0) {
					// 如果只有一章
					if (last_page_num == 1) {
						title_name.setText("第" + ((per_num * groupPosition) + 1)
								+ "章");
					} else {
						title_name.setText("第" + ((per_num * groupPosition) + 1)
								+ "章" + "-" + "第"
								+ ((per_num * groupPosition) + 1
										+ last_page_num - 1) + "章");
					}
				} else {

					title_name.setText("第" + ((per_num * groupPosition) + 1)
							+ "章" + "-" + "第" + (groupPosition + 1) * per_num
							+ "章");
				}
			}

			RelativeLayout RelativeLayout_Downloaded = (RelativeLayout) group
					.findViewById(R.id.title_right_downloaded);
			// 分组选择按钮
			RelativeLayout title_right = (RelativeLayout) group
					.findViewById(R.id.title_right);
			final ImageView selectedGroup = (ImageView) group.findViewById(R.id.selected);

			if (mChapGroupList.get(groupPosition) != null) {
				selectedGroup.setVisibility(View.VISIBLE);
			} else {
				selectedGroup.setVisibility(View.GONE);
			}

			// 过滤掉全部下载过，不显示
			if (mChapGroupDownloadedList.get(groupPosition) != null) {
				title_right.setVisibility(View.GONE);
				RelativeLayout_Downloaded.setVisibility(View.VISIBLE);
			} else {
				title_right.setVisibility(View.VISIBLE);
				RelativeLayout_Downloaded.setVisibility(View.GONE);
			}
			// 分组选择监听
			title_right.setOnClickListener(new View.OnClickListener() {
				boolean isParentSelected = false;

				public void onClick(View v) {
					if (isSelectedAll) {
						isParentSelected = true;
					} else {
						isParentSelected = false;
					}
					isParentSelected = !isParentSelected;

					ChapBean mChapBean;
					// 已选中则取消，否则选中
					if (mChapGroupList.get(groupPosition) != null) {
						selectedGroup.setVisibility(View.GONE);
						mChapGroupList.remove(Integer.valueOf(groupPosition));
						int position;
						if (groupPosition == (page_num - 1)) {
							if (last_page_num != 0) {
								for (int i = 0; i < last_page_num; i++) {
									position = per_num * groupPosition + i;
									mChapBean = mChapAllList.get(String
											.valueOf(position));

									final File mFile = new File(
											StorageUtils.ONLINE_FILE_ROOT
													+ bookId
													+ File.separator
													+ String.valueOf(position + 1)
													+ BusinessUtil.book_down_suffix);
									if (!mFile.exists()
											&& mChapList.get(String
													.valueOf(position)) != null) {
										mChapList.remove(String
												.valueOf(position));
										double price = Double
												.valueOf(mChapBean.price);
										if (price > 0) {
											pay_count = pay_count - 1;
										}
										total_price -= price;
									}
								}
							} else {
								for (int i = 0; i < per_num; i++) {
									position = per_num * groupPosition + i;
									mChapBean = mChapAllList.get(String
											.valueOf(position));

									final File mFile = new File(
											StorageUtils.ONLINE_FILE_ROOT
													+ bookId
													+ File.separator
													+ String.valueOf(position + 1)
													+ BusinessUtil.book_down_suffix);
									if (!mFile.exists()
											&& mChapList.get(String
													.valueOf(position)) != null) {
										mChapList.remove(String
												.valueOf(position));
										double price = Double
												.valueOf(mChapBean.price);
										if (price > 0) {
											pay_count = pay_count - 1;
										}
										total_price -= price;
									}
								}
							}
						} else {
							for (int i = 0; i < per_num; i++) {
								position = per_num * groupPosition + i;
								mChapBean = mChapAllList.get(String
										.valueOf(position));

								final File mFile = new File(
										StorageUtils.ONLINE_FILE_ROOT
												+ bookId
												+ File.separator
												+ String.valueOf(position + 1)
												+ BusinessUtil.book_down_suffix);
								if (!mFile.exists()
										&& mChapList.get(String
												.valueOf(position)) != null) {
									mChapList.remove(String.valueOf(position));
									double price = Double
											.valueOf(mChapBean.price);
									if (price > 0) {
										pay_count = pay_count - 1;
									}
									total_price -= price;
								}
							}
						}
					} else {
						// Selecting adds only chapters that are neither downloaded nor already
						// selected, so a chapter picked earlier on its own is not counted twice.
						selectedGroup.setVisibility(View.VISIBLE);
						mChapGroupList.put(groupPosition, true);
						int position;
						if (groupPosition == (page_num - 1)) {
							if (last_page_num != 0) {
								for (int i = 0; i < last_page_num; i++) {
									position = per_num * groupPosition + i;
									mChapBean = mChapAllList.get(String
											.valueOf(position));
									// 如果存在，不在加入
									final File mFile = new File(
											StorageUtils.ONLINE_FILE_ROOT
													+ bookId
													+ File.separator
													+ String.valueOf(position + 1)
													+ BusinessUtil.book_down_suffix);
									if (!mFile.exists()
											&& mChapList.get(String
													.valueOf(position)) == null) {
										mChapList.put(String.valueOf(position),
												mChapBean);
										// 总数价格
										double price = Double
												.valueOf(mChapBean.price);
										if (price > 0) {
											pay_count = pay_count + 1;
										}
										total_price += price;
									}
								}
							} else {
								for (int i = 0; i < per_num; i++) {
									position = per_num * groupPosition + i;
									mChapBean = mChapAllList.get(String
											.valueOf(position));

									// 如果存在，不在加入
									final File mFile = new File(
											StorageUtils.ONLINE_FILE_ROOT
													+ bookId
													+ File.separator
													+ String.valueOf(position + 1)
													+ BusinessUtil.book_down_suffix);
									if (!mFile.exists()
											&& mChapList.get(String
													.valueOf(position)) == null) {
										mChapList.put(String.valueOf(position),
												mChapBean);
										// 总数价格
										double price = Double
												.valueOf(mChapBean.price);
										if (price > 0) {
											pay_count = pay_count + 1;
										}
										total_price += price;
									}

								}
							}
						} else {
							for (int i = 0; i < per_num; i++) {
								position = per_num * groupPosition + i;
								mChapBean = mChapAllList.get(String
										.valueOf(position));

								// 如果存在，不在加入
								final File mFile = new File(
										StorageUtils.ONLINE_FILE_ROOT
												+ bookId
												+ File.separator
												+ String.valueOf(position + 1)
												+ BusinessUtil.book_down_suffix);
								if (!mFile.exists()
										&& mChapList.get(String
												.valueOf(position)) == null) {
									mChapList.put(String.valueOf(position),
											mChapBean);
									// 总数价格
									double price = Double
											.valueOf(mChapBean.price);
									if (price > 0) {
										pay_count = pay_count + 1;
									}
									total_price += price;
								}
							}
						}
					}

					// Refreshes the children so their ticks match the new group state.
					mTreeViewAdapter.notifyDataSetChanged();
					setPrice();
				}
			});
			return group;
		}

		// 子项不可选中，点击由子项视图自己的监听处理
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public boolean hasStableIds() {
			return false;
		}

	}

	/**
	 * A success broadcast resets the selection, rescans downloaded groups and redraws; the others
	 * switch between the choice and progress layouts or show the low-balance notice.
	 */
	private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BROADCAST_MESSAGE.equals(intent.getAction())) { // 下载成功，删除所有

				System.out.println(BROADCAST_MESSAGE);
				setClear();
				checkDownLoadedChapter();
				mTreeViewAdapter.notifyDataSetChanged();
			} else if (BROADCAST_MESSAGE_BUYANDDOWN_STAT.equals(intent
					.getAction())) { // 下载中
				pre_layout.setVisibility(View.GONE);
				buy_pro_layout.setVisibility(View.VISIBLE);
			} else if (BROADCAST_MESSAGE_BUYANDDOWN_FAILE.equals(intent
					.getAction())) { // 网络失败
				pre_layout.setVisibility(View.VISIBLE);
				buy_pro_layout.setVisibility(View.GONE);
			} else if (BROADCAST_MESSAGE_BUYANDDOWN_MONEY_FAILE
					.equals(intent.getAction())) { // 余额不足
				CommonUtil.showMoneyNotEnough(mContext);
			}
		}
	};

	/**
	 * 数据还原 初始化ui
	 */
	private void setClear() {
		isSelectedAll = false;
		((Button) findViewById(R.id.more_btn_choose)).setText("全选");
		mChapGroupList.clear();
		mChapList.clear();
		pre_layout.setVisibility(View.VISIBLE);
		// 恢复默认选择
		if (default_layout.getVisibility() == View.GONE) {
			default_layout.setVisibility(View.VISIBLE);
			deafult_tv.setText("请选择下载章节");
			default_layout.setClickable(false);
		}
		deafult_tv.setText("下载章节完成");
		if (buy_layout.getVisibility() == View.VISIBLE) {
			buy_layout.setVisibility(View.GONE);
		}
		buy_pro_layout.setVisibility(View.GONE);
		total_price = 0;

		pay_count = 0;

		mTreeViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing when no chapter is selected.
	 */
	private void toDownload() {
		if (mChapList.size() > 0) {
			bookFreeRead();
		}
	}

	/**
	 * Action names matched by messageBroadcast.
	 */
	private static final String BROADCAST_MESSAGE = "com.kongzhong.reader.batchdown";
	private static final String BROADCAST_MESSAGE_BUYANDDOWN_STAT = "com.kongzhong.reader.startbatchdown";
	private static final String BROADCAST_MESSAGE_BUYANDDOWN_FAILE = "com.kongzhong.reader.failebatchdown";
	private static final String BROADCAST_MESSAGE_BUYANDDOWN_MONEY_FAILE = "com.kongzhong.reader.buyAndDown.money.faile";

	private void regitsterBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_MESSAGE);
		filter.addAction(BROADCAST_MESSAGE_BUYANDDOWN_FAILE);
		filter.addAction(BROADCAST_MESSAGE_BUYANDDOWN_STAT);
		filter.addAction(BROADCAST_MESSAGE_BUYANDDOWN_MONEY_FAILE);
		this.registerReceiver(messageBroadcast, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Registration here is paired with unregistration in onStop, so broadcasts are handled only
	 * while the screen is started.
	 */
	@Override
	public void onStart() {
		regitsterBroadCast();
		super.onStart();
	}

	@Override
	public void onStop() {
		this.unregisterReceiver(messageBroadcast);
		super.onStop();
	}

	/**
	 * With no chapters both sides are 0, so the button is hidden.
	 */
	private void updateRightButton() {
		Button moreBtnChoose = (Button) findViewById(R.id.more_btn_choose);
		if (mChapGroupDownloadedList.size() == page_num) {
			moreBtnChoose.setVisibility(View.GONE);
		} else {
			moreBtnChoose.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Unpacks a downloaded archive in the background, then updates the list on the main thread.
	 */
	public class AsyncUpzipFileTask extends AsyncTask<String, Void, Void> {
		private boolean unzipFailed;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			String filePath = params[0];
			// Creates the book folders before extracting into them.
			BusinessUtil.creatBookdirs(bookId);
			String zipInput = "";
			try {
				LogUtil.e("reader", "asyncUpzipFileTask--");
				CompressUtil.upzipFile(filePath, StorageUtils.ONLINE_FILE_ROOT
						+ bookId);

				String user_id = StorageUtils.getUserLoginInfo(mContext,
						"user_id");
				// The user's downinfo file from the archive is handed to changeFileName2Index and
				// then deleted.
				final File downinfo = new File(
						StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + user_id
								+ "downinfo.txt");
				byte[] content = FileUtils.getFileBytes(downinfo);
				zipInput = new String(content, "UTF-8");
				CompressUtil.changeFileName2Index(bookId, zipInput);
				downinfo.delete();
			} catch (IOException e) {
				e.printStackTrace();
				// Any IOException in extracting or reading marks the run as failed.
				unzipFailed = true;
			}
			// The archive is deleted whether or not unpacking succeeded.
			StorageUtils.delete(new File(filePath));
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the main thread: rescans, resets the selection, reports a failure and then
			// ensures the bookshelf entry exists.
			checkDownLoadedChapter();
			setClear();
			if (unzipFailed) {
				deafult_tv.setText("请选择下载章节");
				Toast.makeText(mContext, "下载文件失败。", Toast.LENGTH_SHORT).show();
			}
			bookCollectRead();

		}
	}

}
