/*
 * Shows one book's detail page and drives reading, shelving, comments, rewards and download for
 * it. On create the bookId comes from the intent and is hashed into a cache key, and the detail
 * response is loaded first from the application's object cache and then from the network. Both
 * results go through mLoadingDialogHandler, which rebuilds the page with setBookInfo from a list
 * of typed sections. The download button checks a promotion flag, then either hands per-chapter
 * download to BookDownLoadRead or prices the whole book, shows an order dialog, pays, and starts a
 * download service whose broadcasts drive a shared progress dialog. Receivers registered in
 * onResume and requests tagged with the activity are released again in onStop.
 */
package com.renroro.app.reader.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookchargeInfo;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.RewardsChildListRes;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookCataLogInfo;
import com.renroro.app.reader.response.beans.BookCommentInfo;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.BookInfoHomeItemResp;
import com.renroro.app.reader.response.beans.BookInfoHomeResp;
import com.renroro.app.reader.response.beans.BookLabelInfo;
import com.renroro.app.reader.response.beans.BookRewardsBeanResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.Toaster;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Many view fields below are filled only when a dialog or section is first built, so code that
 * reads them (updateDialog, downReceiver, reflushDashang, the performClick callers) depends on
 * that builder having run first.
 */
public class BookInfoActivity extends SwipeBackActivity{
	public PocketreadingApplication application;
	LinearLayout mLinearLayout;
	private SwipeBackLayout mSwipeBackLayout;
    private Context mContext;
	private String bookId="";
	private DaoColumn readRecordDaoColumn;
	private TextView title_edit;
	private Dialog rechargeDialog;//充值弹窗
	/**
	 * Chapter count taken from the catalog section. It stays 0 when that section is absent or its
	 * count does not parse, and then getUnDownChapters returns an empty string and whole-book
	 * download reports everything as already downloaded.
	 */
	private int maxChapterIndex=0;
	private String userID="";
	/**
	 * Nine positional slots filled by getOnePriceOder in this order: user key, book, chapter,
	 * type, download type, mobile number, user id, client version, app key; the chapter slot is
	 * left empty there so the price covers the whole book.
	 */
	String bookchargeUrl="http://books.example/android/charge/bookcharge.jsp?user_key=%1$s&bookId=%2$s&chapId=%3$s&type=%4$s&downloadtype=%5$s&mobilenumber=%6$s&userId=%7$s&cver=%8$s&gpid=%9$s";
	/**
	 * Six slots filled by the start-download click: book id, type "3", download type "2", user
	 * key, the underscore-joined missing chapters from getUnDownChapters, and the stored user id
	 * in the mobile number slot.
	 */
	String downloadfee="http://books.example/android/book/downloadfeenew.jsp?bookId=%1$s&type=%2$s&downloadtype=%3$s&user_key=%4$s&chapId=%5$s&mobilenumber=%6$s";
	/**
	 * Seven slots filled by payChapters: user key, user id, book id, an empty chapter id,
	 * isAutoBuy, download type "1" and the cc value held by the application.
	 */
	String payBook="http://books.example/android/charge/vippay.jsp?user_key=%1$s&mobilenumber=%2$s&bookId=%3$s&chapId=%4$s&autoBuy=%5$s&downloadtype=%6$s&cc=%7$s";
	/**
	 * Either "1" or "0"; the order dialog's checkbox flips it, and it keeps "1" until that box is
	 * changed, even though the box's own initial state comes from the layout.
	 */
	String isAutoBuy="1";
	Dialog alertDialog;
	LinearLayout llCancleDown;
	LinearLayout llStartDown;
	ProgressBar pbDialogDown;
	TextView tvDialogInfo;
	TextView tvDialogDownInfo;
	TextView tvCancleDown;
	TextView tvStartDown;
	TextView tvCommit;
	GridView gridview;
	LinearLayout llButton;
	Boolean isLogin;
	/**
	 * Both are overwritten from the book data section. The code treats free status "2" as
	 * whole-book charging and "3" as per-chapter charging; any other value, including the default
	 * "0", makes the download button stop after the promotion check.
	 */
	private String bookType="2";
	private String bookFreeStatus="0";
	private ImageView bookinfo_iv;
	private ScrollView bookinfo_scroll;
	LinearLayout comment_lil;
	LinearLayout read_lil;
	/**
	 * Running reward total shown in the rewards header; parsed from the section and raised by
	 * reflushDashang after each successful reward.
	 */
	int rewardsTotalNum;
	/**
	 * Index into data of the selected reward amount; it starts at 0, so committing without tapping
	 * a cell sends the first amount.
	 */
	int choosePosition;
	NumAdapter numAdapter;
	Dialog rewardsDialog;// 打赏弹窗
	private BookInfoHomeResp mBookInfoHomeResp;
	/**
	 * Set true only by handler message 1 after a page draw and false by message 0; the read,
	 * collect, download and catalog clicks do nothing while it is false.
	 */
	private boolean isDataGot;
	public Dialog loginDialog;
	private BookCollectRead mBookCollectRead;
	private BookDownLoadRead mBookDownLoadRead;
	LinearLayout mBookInfoCommentModule;
	/**
	 * Last reward amount sent by commitNum, kept so reflushDashang can add it to the total once
	 * the server confirms.
	 */
	String num;

	private BookInfo mBookInfo;
	RelativeLayout rlLoading;
	RelativeLayout content_l;
	LinearLayout bottom_l;
	LinearLayout auto_buy_l;
	/**
	 * Refreshes isLogin first because the Boolean field is null until isLogin() runs; signed-out
	 * users get the login screen, others the recharge web page with phone number and user name,
	 * each replaced by "" when not stored so the query string never carries "null".
	 */
	public void recharge(View v) {
		isLogin();
		if (!isLogin) {
			startActivity(new Intent(this, BookLoginActivity.class));
			overridePendingTransition(R.anim.slide_in_right1,
					R.anim.slide_out_left1);
		} else {
			String phonenumber = StorageUtils.getUserLoginInfo(this,
					"user_phoneNumber") == null ? "" : StorageUtils
					.getUserLoginInfo(this, "user_phoneNumber");
			String userName = StorageUtils.getUserLoginInfo(this,
					"user_name") == null ? "" : StorageUtils
					.getUserLoginInfo(this, "user_name");
			Intent intent = new Intent(this, RechargeWebViewActivity.class);
			intent.putExtra(
					"url",
					"http://books.example/android/charge/recharge.jsp?mobilenumber="
							+ phonenumber + "&user_name=" + userName);
			intent.putExtra("title_name", getString(R.string.my_recharge));
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right1,
					R.anim.slide_out_left1);
		}
	}
	/**
	 * Built once from onCreate and only shown later, by getOnePriceOder or payChapters, when the
	 * server reports a "-1" need-buy status (balance too low).
	 */
	private void initRechargeDialog() {
		rechargeDialog = new Dialog(
				this, R.style.readerPopDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialog_layout = (LinearLayout) inflater.inflate(
				R.layout.recharge_layout, null);
		dialog_layout.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rechargeDialog != null
								&& rechargeDialog.isShowing()) {
							rechargeDialog.dismiss();
						}
					}
				});
		// The same bottom-sheet setup is used for all three pop-up dialogs: a wide minimum width,
		// bottom gravity, and the edited window attributes pushed back with
		// onWindowAttributesChanged before the content view is set.
		dialog_layout.setMinimumWidth(1000);
		WindowManager.LayoutParams lp = rechargeDialog.getWindow()
				.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		rechargeDialog.onWindowAttributesChanged(lp);
		rechargeDialog.setCanceledOnTouchOutside(true);
		rechargeDialog.setContentView(dialog_layout);
		rechargeDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (rechargeDialog != null
								&& rechargeDialog.isShowing()) {
							rechargeDialog.dismiss();
						}
					}
				});
		rechargeDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						RequestManager.cancelAll(this);
					}
				});
	}
	/**
	 * A user counts as logged in exactly when a non-empty user_id is stored; the result goes into
	 * the boxed isLogin field rather than being returned.
	 */
	private void isLogin() {
		String userId = StorageUtils.getUserLoginInfo(this, "user_id");
		if (!TextUtils.isEmpty(userId)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}
	/**
	 * One alert dialog is shared by every download prompt. If it is already showing, only its text
	 * and cancelability are changed; otherwise it is rebuilt and its view fields are rebound, so
	 * those fields always point at the most recently built dialog.
	 */
	public void showDialog(boolean flag, String message) {
		if (alertDialog != null && alertDialog.isShowing()) {
			updateDialog(flag, message);
		} else {
			alertDialog = new Dialog(this, R.style.alertDialog);
			alertDialog.setCanceledOnTouchOutside(false);

			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(R.layout.alert_dialog, null);
			llCancleDown = (LinearLayout) v.findViewById(R.id.llCancleDown);
			llStartDown = (LinearLayout) v.findViewById(R.id.llStartDown);

			pbDialogDown = (ProgressBar) v.findViewById(R.id.pbDialogDown);
			tvDialogInfo = (TextView) v.findViewById(R.id.tvDialogInfo);
			tvDialogDownInfo = (TextView) v.findViewById(R.id.tvDialogDownInfo);

			tvCancleDown = (TextView) v.findViewById(R.id.tvCancleDown);
			tvStartDown = (TextView) v.findViewById(R.id.tvStartDown);
			llButton = (LinearLayout) v.findViewById(R.id.llButton);
			tvDialogInfo.setText(message);

			tvCancleDown.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			tvStartDown.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.setCancelable(false);
					tvDialogInfo.setVisibility(View.GONE);
					tvDialogDownInfo.setVisibility(View.VISIBLE);
					pbDialogDown.setVisibility(View.VISIBLE);
					llButton.setVisibility(View.GONE);
					// Example: with maxChapterIndex 5 and files for chapters 2 and 4 on disk, this
					// yields "1_3_5", which goes into the chapter slot of the download URL; an
					// empty result means nothing is left to fetch.
					String unDownChapters = getUnDownChapters();
					if (TextUtils.isEmpty(unDownChapters)) {
						alertDialog.dismiss();
						Toaster.showToast(BookInfoActivity.this,"全部章节已经下载",1000);
					} else {
						String userId = StorageUtils.getUserLoginInfo(BookInfoActivity.this, "user_id");
						String user_key = StorageUtils.getUserLoginInfo(BookInfoActivity.this, "user_key");
						String downUrl = String.format(downloadfee, bookId, "3", "2", user_key,unDownChapters,userId);
						// The download service saves under the online file root, with a file name
						// built from the book id, the user id and a fixed suffix.
						startDown(downUrl, StorageUtils.ONLINE_FILE_ROOT,bookId + "chapter_down" + userId + "_userId" + "---"+ "FreeDown");
					}
				}
			});
			alertDialog.setContentView(v);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(flag);
			alertDialog.show();
		}
	}
	/**
	 * Puts a reused dialog back into question mode but hides llStartDown, so a prompt shown while
	 * another is open offers only the cancel path.
	 */
	private void updateDialog(boolean flag, String message) {
		llButton.setVisibility(View.VISIBLE);
		llStartDown.setVisibility(View.GONE);
		tvDialogDownInfo.setVisibility(View.GONE);
		pbDialogDown.setVisibility(View.GONE);
		tvDialogInfo.setText(message);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(flag);
	}
	
	TextView bookname_tv;
	TextView booktype_tv;
	TextView booknumber_tv;
	TextView bookprice_tv;
	Button confim;
	Button confimBranch;
	CheckBox auto_buy_tv;
	LinearLayout llAllChapter;
	TextView tvChapterCount0;
	TextView tvChapterCount1;
	TextView tvChapterCount2;
	TextView tvChapterCount3;
	int flag;
	public Dialog orderInfoDialog;// 订单对话框
	BookchargeInfo mBookchargeInfo;	

	/**
	 * Order dialog for whole-book purchase, built once in onCreate and filled by updateOrderInfo
	 * before each show; its view fields are read by updateOrderInfo, so this must run before any
	 * purchase flow.
	 */
	private void initOrderInfoDialog() {
		orderInfoDialog = new Dialog(
				this, R.style.readerPopDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dialog_layout = (LinearLayout) inflater.inflate(
				R.layout.order_info_one_price_layout, null);
		dialog_layout.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orderInfoDialog != null
								&& orderInfoDialog.isShowing()) {
							orderInfoDialog.dismiss();
						}
					}
				});
		rlLoading=(RelativeLayout) dialog_layout.findViewById(R.id.rlLoading);
		content_l=(RelativeLayout) dialog_layout.findViewById(R.id.content_l);
		bookname_tv=(TextView) dialog_layout.findViewById(R.id.bookname_tv);
		booktype_tv=(TextView) dialog_layout.findViewById(R.id.booktype_tv);
		booknumber_tv=(TextView) dialog_layout.findViewById(R.id.booknumber_tv);
		bookprice_tv=(TextView) dialog_layout.findViewById(R.id.bookprice_tv);
		
		
		llAllChapter=(LinearLayout) dialog_layout.findViewById(R.id.llAllChapter);
		tvChapterCount0=(TextView) dialog_layout.findViewById(R.id.tvChapterCount0);
		tvChapterCount1=(TextView) dialog_layout.findViewById(R.id.tvChapterCount1);
		tvChapterCount2=(TextView) dialog_layout.findViewById(R.id.tvChapterCount2);
		tvChapterCount3=(TextView) dialog_layout.findViewById(R.id.tvChapterCount3);
		
		
		bottom_l=(LinearLayout) dialog_layout.findViewById(R.id.bottom_l);
		auto_buy_l=(LinearLayout) dialog_layout.findViewById(R.id.auto_buy_l);
		
		confim=(Button) dialog_layout.findViewById(R.id.confim);
		confimBranch=(Button) dialog_layout.findViewById(R.id.confimBranch);

		auto_buy_tv=(CheckBox) dialog_layout.findViewById(R.id.auto_buy_tv);
		tvChapterCount0.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		tvChapterCount1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		tvChapterCount2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		tvChapterCount3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		bottom_l.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// Closes the order sheet and shows the loading dialog before paying; payChapters' response
		// and error callbacks are what dismiss that loading dialog.
		confim.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (orderInfoDialog != null
						&& orderInfoDialog.isShowing()) {
					orderInfoDialog.dismiss();
				}
				showLoadingDialog("正在加载");
				payChapters();
			}
		});
		// Opens the download prompt and triggers its start button at once, so the download begins
		// without a second confirmation; this button is visible only when updateOrderInfo gets a
		// chapter count other than -1.
		confimBranch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (orderInfoDialog != null
						&& orderInfoDialog.isShowing()) {
					orderInfoDialog.dismiss();
				}
				showDialog(false, "是否开始下载该整本书？");
				tvStartDown.performClick();
			}
		});
		// Keeps isAutoBuy in step with the checkbox; the value is read only when payChapters
		// builds its URL.
		auto_buy_tv.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					isAutoBuy="1";
				}else{
					isAutoBuy="0";
				}
			}
		});

		
		dialog_layout.setMinimumWidth(1000);
		WindowManager.LayoutParams lp = orderInfoDialog.getWindow()
				.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		orderInfoDialog.onWindowAttributesChanged(lp);
		orderInfoDialog.setCanceledOnTouchOutside(true);
		orderInfoDialog.setContentView(dialog_layout);
		orderInfoDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (orderInfoDialog != null
								&& orderInfoDialog.isShowing()) {
							orderInfoDialog.dismiss();
						}
					}
				});
		orderInfoDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						RequestManager.cancelAll(this);
					}
				});
	}
	/**
	 * getTextBgColor cycles through these three colours using the shared flag field, resetting it
	 * once it passes the last index. Example: flag 2 returns the third colour and leaves flag 3;
	 * the next call resets to 0 and returns the first.
	 */
	static String[] TextBgColor = {"#7cbf96", "#fbad4b", "#f6a592"};
	private String getTextBgColor() {
		if(flag > (TextBgColor.length-1)) {
			flag = 0;
		}
		return TextBgColor[flag++];
	}
	
	/**
	 * Walks chapters 1 through maxChapterIndex, collects each one with no local file, and strips
	 * the trailing underscore. It hits the file system once per chapter on every call, and several
	 * callers call it more than once in a row.
	 */
	public String getUnDownChapters(){
		StringBuffer sb=new StringBuffer();
		for(int i=1;i<=maxChapterIndex;i++){
			if (!checkChapterExits(i)) {
				sb.append(String.valueOf(i)+ "_");
			}
		}
		if(sb.length()>0){
			return sb.toString().substring(0,sb.toString().length()-1);
		}
		return "";
	}
	/**
	 * A chapter counts as downloaded only if its .kz file exists at the path from
	 * getChapterFilePath; the file's size or contents are not checked.
	 */
	private boolean checkChapterExits(int chapterIndex) {
		return new File(getChapterFilePath(chapterIndex)).exists();
	}

	/**
	 * Chapter files live at the online file root, then the book id as a folder, then the chapter
	 * number with a .kz extension.
	 */
	private String getChapterFilePath(int chapterIndex) {
		return StorageUtils.ONLINE_FILE_ROOT+bookId+"/"+chapterIndex+".kz";
	}
	public void initDateActivity() {
		getBookInfoHome();
	}
	/**
	 * The loading and error panels are toggled as a pair so that at most one of them is visible at
	 * a time.
	 */
	private void dismissLoadingAndError() {
		((LinearLayout) findViewById(R.id.llLoading)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.llError)).setVisibility(View.GONE);
	}

	private void showLoading() {
		((LinearLayout) findViewById(R.id.llLoading)).setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.llError)).setVisibility(View.GONE);
	}

	private void showError() {
		((LinearLayout) findViewById(R.id.llLoading)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.llError)).setVisibility(View.VISIBLE);
	}

	/**
	 * Retry shows the spinner again and reruns the whole cache-then-network load.
	 */
	private void setOnRetry() {
		((Button) findViewById(R.id.btnRetry)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				getBookInfoHome();
			}
		});
	}

	private void setOnGoBookShelf() {
		((Button) findViewById(R.id.btnGo2BookShelf)).setVisibility(View.GONE);
	}
	private void showLoadingDialog(String message) {
		CommonUtil.getInstance().showLoadingDialog(message, this, null);
	}
	/**
	 * Online, the request is started from a new thread and its handler reports back through
	 * mLoadingDialogHandler. Offline with a cached page already drawn, only a network toast
	 * appears; offline with no cache, the error panel is shown.
	 */
	private void getNewData() {
		if (CommonUtil.isConnectingToInternet(this)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
							RequestHttpClient.getInstance().getBookInfoHome(new BookInfoHomeResponseHandler(mContext), mContext,bookId);
					}
				}).start();
		} else {
			if (!TextUtils.isEmpty(key) && PocketreadingApplication.mApp.isExistDataCache(key)) {
				Toast.makeText(this, "请检测网络", Toast.LENGTH_SHORT).show();
			} else {
				showError();
			}
		}
	}
	List<BookInfoHomeItemResp> mbookInfoList;
	/**
	 * 获取信息
	 */
	public void getBookInfoHome() {
		if (!TextUtils.isEmpty(key)&& PocketreadingApplication.mApp.isExistDataCache(key)) {
			mBookInfoHomeResp = (BookInfoHomeResp) PocketreadingApplication.mApp.readObject(key);
			mLoadingDialogHandler.sendEmptyMessage(1);
		}
		getNewData();
	}
	
	/**
	 * Result handler for the detail request; it only posts message 0 or 1, leaving all view work
	 * to mLoadingDialogHandler.
	 */
	class BookInfoHomeResponseHandler extends CommonResponseHandler {

		public BookInfoHomeResponseHandler(Context context) {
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
			LogUtil.e("reader",content);
			mBookInfoHomeResp = (BookInfoHomeResp) parserGson(content, BookInfoHomeResp.class);
			// Only a response with infocode "0000" is written to the cache, so a failed or
			// malformed reply never replaces a good cached copy.
			if (mBookInfoHomeResp != null && !TextUtils.isEmpty(mBookInfoHomeResp.getInfocode()) && "0000".equals(mBookInfoHomeResp.getInfocode())) {
				PocketreadingApplication.mApp.saveObject(mBookInfoHomeResp, key);
				mLoadingDialogHandler.sendEmptyMessage(1);
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}
	}
	TextView tvDes;
	TextView tvDesicon;
	private String simpleText;
	/**
	 * Character limit for the collapsed description; longer text is cut to this many characters
	 * and followed by an expand icon.
	 */
	private int len = 120;
    /**
     * Treats each img src as an integer drawable resource id; a non-numeric src makes parseInt
     * throw. Bounds are set to the intrinsic size because a drawable with empty bounds draws
     * nothing inside text.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            //根据id从资源文件中获取图片对象
            Drawable d = getResources().getDrawable(id);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };
    
    /**
     * Example: a 150-character description with isShort true shows the first 120 characters, "..."
     * and the inline icon; an 80-character one, or any call with isShort false, shows the full
     * text and hides tvDesicon. Joining the Spanned with "..." turns it into a plain String, so
     * any HTML styling is lost in the short form.
     */
    private void getTextContent(String text,boolean isShort){
    	if(TextUtils.isEmpty(text)){
    		tvDes.setText("");
    	}else{
    		if (isShort) {
                if (text.length() >= len) {            	
	            	simpleText = text.substring(0, len);
	            	tvDes.setText(Html.fromHtml(simpleText) + "...");
	            	setupViews();
                }else{
                	tvDes.setText(Html.fromHtml(text));
                	tvDesicon.setVisibility(View.GONE);
                }
	        } else {
	        	tvDes.setText(Html.fromHtml(text));
	            tvDesicon.setVisibility(View.GONE);
	        }
    	}
    }
    
    /**
     * Appends an inline image whose src is a numeric resource id that imageGetter resolves; it is
     * called only after the shortened text has been set.
     */
    private void setupViews() {
        // 在TexView显示的内容后添加图片
        tvDes.append(Html.fromHtml("<img src='2130837628'/>", imageGetter, null));
    }

	/**
	 * Rebuilds the page by adding one view per section in list order. Each section's type string
	 * is parsed with Integer.valueOf, so a non-numeric type throws, and unknown numbers are
	 * skipped.
	 */
	private void setBookInfo() {
		mLinearLayout.removeAllViews();
		mLinearLayout.clearFocus();
		mLinearLayout.clearAnimation();
		mbookInfoList = mBookInfoHomeResp.mbookInfoList;
		if (mbookInfoList == null || mbookInfoList.size() == 0) {
			return;
		}
		for (int i = 0; i < mbookInfoList.size(); i++) {
			BookInfoHomeItemResp bookInfoHomeItemResp = mbookInfoList.get(i);
			switch (Integer.valueOf(bookInfoHomeItemResp.type)) {
			case 1:
				addBookInfoDataView(mLinearLayout,bookInfoHomeItemResp.bookInfoData);
			    // The catalog case writes into mBookInfo, so it expects a type 1 section earlier
			    // in the list; otherwise mBookInfo is still null on the first draw, or left over
			    // from an earlier draw.
			    mBookInfo=bookInfoHomeItemResp.bookInfoData;
			break;
			case 2:
				addBookInfoCatalogView(mLinearLayout, bookInfoHomeItemResp.mBookCataLogInfo);
				mBookInfo.catalogNum = bookInfoHomeItemResp.mBookCataLogInfo.catalogNum;
			break;
			case 3:
				addBookInfoLabelListView(mLinearLayout,bookInfoHomeItemResp.mLabelList);
				break;
			case 4:
				addBookInfoCommentView(mLinearLayout,bookInfoHomeItemResp);
				break;
			case 5:
				addBookInfoRecommedView(mLinearLayout,bookInfoHomeItemResp.mOtherRecommend);
				break;
			case 6:
				addBookInfoRewardsView(mLinearLayout,bookInfoHomeItemResp);
				break;
			default:
				break;
			}
		}
	}
	
	LinearLayout more_comment;
	LinearLayout more_comment2;
	TextView bookinfo_no_comment;
	/**
	 * With no comments, a placeholder and a write-comment link are shown. Otherwise each comment
	 * gets a row with name, pinned icon, time, text and a reply button. The locals here shadow the
	 * same-named fields, which are left to the rewards section.
	 */
	private void addBookInfoCommentView(LinearLayout mLinearLayout,
			BookInfoHomeItemResp bookInfoHomeItemResp) {
		List<BookCommentInfo> mcommentList=bookInfoHomeItemResp.mcommentList;
		if(mcommentList==null||mcommentList.size()==0){
			View mBookInfoCommentModule = getLayoutInflater().inflate(R.layout.bookinfo_comment_module, mLinearLayout, false);
			LinearLayout more_comment=(LinearLayout) mBookInfoCommentModule.findViewById(R.id.more_comment);
			more_comment.setVisibility(View.VISIBLE);
			TextView bookinfo_no_comment=(TextView) mBookInfoCommentModule.findViewById(R.id.bookinfo_no_comment);
			bookinfo_no_comment.setVisibility(View.VISIBLE);
			((TextView) mBookInfoCommentModule.findViewById(R.id.promotion_content2_tv1)).setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	// Swaps the bottom read bar for the comment input only when the input is
			    	// hidden, and rebinds the submit button each time so it posts the kind of
			    	// comment chosen most recently.
			    	if(comment_lil.getVisibility()!=View.VISIBLE){
			    		read_lil.setVisibility(View.GONE);
						comment_lil.setVisibility(View.VISIBLE);
						final Button btnComment=(Button) comment_lil.findViewById(R.id.btnComment);
						final EditText etInput=(EditText) comment_lil.findViewById(R.id.etInput);
						etInput.setText("");
						btnComment.setOnClickListener(new View.OnClickListener() {//提交评论
							@Override
							public void onClick(View v) {
								toComment(etInput.getText().toString(),"");
							}
						});
			    	}
			    }
			});
			mLinearLayout.addView(mBookInfoCommentModule);
			return;
		}
		View mBookInfoCommentModule = getLayoutInflater().inflate(R.layout.bookinfo_comment_module, mLinearLayout, false);
		LinearLayout more_comment2=(LinearLayout) mBookInfoCommentModule.findViewById(R.id.more_comment2);
		more_comment2.setVisibility(View.VISIBLE);
		final LinearLayout bookinfo_comment=(LinearLayout) mBookInfoCommentModule.findViewById(R.id.bookinfo_comment);
		TextView tvnum=(TextView) mBookInfoCommentModule.findViewById(R.id.tvnum);
		tvnum.setText("("+bookInfoHomeItemResp.commentNum+"条)");
		for (int i = 0; i < mcommentList.size(); i++) {
			final BookCommentInfo mBookCommentInfo=mcommentList.get(i);
			View item = getLayoutInflater().inflate(R.layout.bookinfo_comment_item_layout, mLinearLayout, false);
			TextView tvName= (TextView) item.findViewById(R.id.tvName);
			tvName.setText(mBookCommentInfo.commentAuthor);
			ImageView isStick= (ImageView) item.findViewById(R.id.ivStick);
			if(mBookCommentInfo.stick){
				isStick.setVisibility(android.view.View.VISIBLE);
			}else{
				isStick.setVisibility(android.view.View.GONE);
			}
			TextView tvtime= (TextView) item.findViewById(R.id.tvTime);
			tvtime.setText(CommonUtil.getFormatTime(mBookCommentInfo.commentTime));
			TextView tvDes= (TextView) item.findViewById(R.id.tvDes);
			tvDes.setText(mBookCommentInfo.commentContent);
			LinearLayout item_comment_btn= (LinearLayout) item.findViewById(R.id.item_comment_btn);
			item_comment_btn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	if(comment_lil.getVisibility()!=View.VISIBLE){
			    		read_lil.setVisibility(View.GONE);
						comment_lil.setVisibility(View.VISIBLE);
						final Button btnComment=(Button) comment_lil.findViewById(R.id.btnComment);
						final EditText etInput=(EditText) comment_lil.findViewById(R.id.etInput);
						// Pre-fills the input with the reply prefix for this author; the submit
						// check below measures the text typed after that prefix.
						etInput.setText("回复"+mBookCommentInfo.commentAuthor+":");
						btnComment.setOnClickListener(new View.OnClickListener() {//提交回复
							@Override
							public void onClick(View v) {
								String headStr="回复"+mBookCommentInfo.commentAuthor+":";
								// The whole input must be longer than the prefix plus 5. Example:
								// for an author "abc" the prefix has 6 characters, so the input
								// needs at least 12, i.e. six or more characters after the prefix.
								if(etInput.getText().toString().length()>(headStr.length()+5)){
									toComment(etInput.getText().toString(),mBookCommentInfo.commentId);
									
								}else{
									Toast.makeText(BookInfoActivity.this, "提示语：您输入的内容不足5个字！", Toast.LENGTH_SHORT).show();
									etInput.requestFocus();
								}
							}
						});
			    	}
			    }
			});
			bookinfo_comment.addView(item);
			// A separator line goes between rows but not after the last one.
			if(i!=mcommentList.size()-1){
				bookinfo_comment.addView(getLineView());
			}
		}
		TextView more_comment_tv1=(TextView) mBookInfoCommentModule.findViewById(R.id.comment_tv1);
		more_comment_tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(comment_lil.getVisibility()!=View.VISIBLE){
		    		read_lil.setVisibility(View.GONE);
					comment_lil.setVisibility(View.VISIBLE);
					final Button btnComment=(Button) comment_lil.findViewById(R.id.btnComment);
					final EditText etInput=(EditText) comment_lil.findViewById(R.id.etInput);
					etInput.setText("");
					btnComment.setOnClickListener(new View.OnClickListener() {//提交评论
						@Override
						public void onClick(View v) {
							toComment(etInput.getText().toString(),"");
						}
					});
		    	}
			}
		});
		TextView more_comment_tv2=(TextView) mBookInfoCommentModule.findViewById(R.id.more_comment_tv2);
		more_comment_tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,TestCommentListActivity.class);
				intent.putExtra("bookId", bookId);
				startActivity(intent);
			}
		});
		mLinearLayout.addView(mBookInfoCommentModule);
	}
	
	/**
	 * Unlike the comment section, this assigns the fields more_comment, more_comment2,
	 * bookinfo_no_comment, tvnum and bookinfo_rewards_id, because reflushDashang updates them
	 * after a reward. Both branches create the row container, so the empty state can switch to a
	 * list without rebuilding the section.
	 */
	private void addBookInfoRewardsView(LinearLayout mLinearLayout,
			BookInfoHomeItemResp bookInfoHomeItemResp) {
		final List<BookRewardsBeanResp> mRewardsList=bookInfoHomeItemResp.mRewardsList;
		if(mRewardsList==null||mRewardsList.size()==0){
			View mBookInfoCommentModule = getLayoutInflater().inflate(R.layout.bookinfo_rewards_module, mLinearLayout, false);
			more_comment=(LinearLayout) mBookInfoCommentModule.findViewById(R.id.more_rewards);
			more_comment.setVisibility(View.VISIBLE);
			bookinfo_no_comment=(TextView) mBookInfoCommentModule.findViewById(R.id.bookinfo_no_rewards);
			bookinfo_no_comment.setVisibility(View.VISIBLE);
			more_comment2=(LinearLayout) mBookInfoCommentModule.findViewById(R.id.more_rewards2);
			tvnum=(TextView) mBookInfoCommentModule.findViewById(R.id.tvnum);
			final LinearLayout bookinfo_rewards=(LinearLayout) mBookInfoCommentModule.findViewById(R.id.bookinfo_rewards);
			LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.book_info_rewards_layout, mLinearLayout, false);
			bookinfo_rewards.addView(item);
			bookinfo_rewards_id=(LinearLayout) item.findViewById(R.id.bookinfo_rewards_id);
			((TextView) mBookInfoCommentModule.findViewById(R.id.promotion_content2_tv1)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The amount list is fetched lazily: while data is empty, loadNum fetches
						// it and updateGrideView then shows the dialog; once filled, the existing
						// dialog is shown directly.
						if (data.isEmpty()) {//如果data为空则重新执行loadNum的接口，
								loadNum();
						} else {
								showRewardsDialog();
						}
					}
			});
			((TextView) mBookInfoCommentModule.findViewById(R.id.rewards_tv1)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (data.isEmpty()) {//如果data为空则重新执行loadNum的接口，
								loadNum();
						} else {
								showRewardsDialog();
						}
					}
			});
			((TextView) mBookInfoCommentModule.findViewById(R.id.more_rewards_tv2)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						go2Followers();
					}
			});
			mLinearLayout.addView(mBookInfoCommentModule);
			return;
		}
		mBookInfoCommentModule = (LinearLayout) getLayoutInflater().inflate(R.layout.bookinfo_rewards_module, mLinearLayout, false);
		more_comment=(LinearLayout) mBookInfoCommentModule.findViewById(R.id.more_rewards);
		more_comment2=(LinearLayout) mBookInfoCommentModule.findViewById(R.id.more_rewards2);
		more_comment2.setVisibility(View.VISIBLE);
		bookinfo_no_comment=(TextView) mBookInfoCommentModule.findViewById(R.id.bookinfo_no_rewards);
		final LinearLayout bookinfo_rewards=(LinearLayout) mBookInfoCommentModule.findViewById(R.id.bookinfo_rewards);
		tvnum=(TextView) mBookInfoCommentModule.findViewById(R.id.tvnum);
		// A total that does not parse leaves rewardsTotalNum at its previous value (0 on first
		// load), while the header below still shows the raw server string.
		try{
        rewardsTotalNum=Integer.valueOf(bookInfoHomeItemResp.rewardsTotalNum);
      }catch (Exception e) {
          	 
        }
		tvnum.setText("("+bookInfoHomeItemResp.rewardsTotalNum+"书豆)");
		LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.book_info_rewards_layout, mLinearLayout, false);
		bookinfo_rewards.addView(item);
		bookinfo_rewards_id=(LinearLayout) item.findViewById(R.id.bookinfo_rewards_id);
		for (int i = 0; i < mRewardsList.size(); i++) {
			BookRewardsBeanResp info=mRewardsList.get(i);
			View itemrewards = getLayoutInflater().inflate(R.layout.bookinfo_rewards_item_layout, mLinearLayout, false);
			TextView tvLv= (TextView) itemrewards.findViewById(R.id.tvLv);
			if(!TextUtils.isEmpty(info.rewardsLv)){
				tvLv.setText(info.rewardsLv);
			}
			TextView tvName= (TextView) itemrewards.findViewById(R.id.tvName);
			if(!TextUtils.isEmpty(info.rewardsName)){tvName.setText(info.rewardsName);}
			TextView tvNum= (TextView) itemrewards.findViewById(R.id.tvNum);
			if(!TextUtils.isEmpty(info.rewardsNum)){tvNum.setText("打赏 "+info.rewardsNum+"书豆");}
			bookinfo_rewards_id.addView(itemrewards);
		}
		TextView more_rewards_tv1=(TextView) mBookInfoCommentModule.findViewById(R.id.rewards_tv1);
		more_rewards_tv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data.isEmpty()) {//如果data为空则重新执行loadNum的接口，
							loadNum();
					} else {
							showRewardsDialog();
					}
				}
		});
		TextView more_rewards_tv2=(TextView) mBookInfoCommentModule.findViewById(R.id.more_rewards_tv2);
		more_rewards_tv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					go2Followers();
				}
		});
		mLinearLayout.addView(mBookInfoCommentModule);
	}
	protected void go2Followers() {
		Intent intent=new Intent(mContext,FollowersViewPagerActivity.class);
		intent.putExtra("bookId", bookId);
		startActivity(intent);
	}
	/**
	 * Shows the reward sheet only if initRewardDialog has built it and it is not already visible.
	 */
	private void showRewardsDialog() {
		if (rewardsDialog != null && !rewardsDialog.isShowing()) {
				rewardsDialog.show();
		}
	}
	TextView tvnum;
	LinearLayout bookinfo_rewards_id;
	/**
	 * Builds the reward sheet once; its grid has no adapter until updateGrideView receives the
	 * amount list from loadNum.
	 */
	private void initRewardDialog() {
		if (rewardsDialog == null) {
			rewardsDialog = new Dialog(this,R.style.readerPopDialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout dialog_layout = (LinearLayout) inflater.inflate(R.layout.rewards_layout, null);
			gridview = (GridView) dialog_layout.findViewById(R.id.gridview);
			tvCommit = (TextView) dialog_layout.findViewById(R.id.tvCommit);
			tvCommit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					commitNum();
				}
			});
			dialog_layout.findViewById(R.id.tvGo2Followers).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					go2Followers();
				}
			});

			dialog_layout.setMinimumWidth(1000);
			WindowManager.LayoutParams lp = rewardsDialog.getWindow().getAttributes();
			lp.x = 0;
			lp.y = -1000;
			lp.gravity = Gravity.BOTTOM;
			rewardsDialog.onWindowAttributesChanged(lp);
			rewardsDialog.setCanceledOnTouchOutside(true);
			rewardsDialog.setContentView(dialog_layout);

		}
	}
	/**
	 * Sends the amount at choosePosition; data is filled before the sheet can be shown, so the
	 * index has a list to read. The stored user id fills both the rewardstId and userId slots. The
	 * loading dialog cannot be cancelled and is closed by either callback.
	 */
	private void commitNum() {
			num = data.get(choosePosition);
			String postUrl = String.format(commitUrl, bookId, StorageUtils.getUserLoginInfo(mContext,"user_id"),num, StorageUtils.getUserLoginInfo(mContext,"user_id"),CommonUtil.getCverInfo(mContext),CommonUtil.getMetaValue(mContext, "KONGAD_APPKEY"));
			CommonUtil.getInstance().showLoadingDialog("正在提交打赏，请稍后", BookInfoActivity.this,null, false);

			// A network type of 0 is taken as offline; in that case no request is made and the
			// page error panel is shown.
			if (application.getNetworkType() != 0) {
					@SuppressWarnings("unchecked")
					GsonRequest<BaseType> mGsonRequest = new GsonRequest<BaseType>(
							postUrl, BaseType.class, null,
							new Response.Listener<BaseType>() {

								@Override
								public void onResponse(BaseType response) {
									CommonUtil.getInstance().dismissLoadingDialog();
									// "0000" closes the sheet and reloads the reward list; "0001"
									// shows the server message plus the insufficient-balance
									// prompt; any other code shows a generic failure toast.
									if ("0000".equals(response.ret)) {
										Toaster.showToast(mContext, response.msg, 1000);
										dimissRewardsDialog();
											loadData();
									} else if ("0001".equals(response.ret)) {
										Toaster.showToast(mContext, response.msg, 1000);
										CommonUtil.showMoneyNotEnough(mContext);
									} else {
										Toaster.showToast(mContext, "打赏失败，请稍后再试",1000);
									}
								}

							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									CommonUtil.getInstance().dismissLoadingDialog();
									Toaster.showToast(mContext, "打赏失败，请稍后再试",1000);
								}

							});
					RequestManager.addRequest(mGsonRequest,BookInfoActivity.this);
			} else {
					Toast.makeText(mContext, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
					CommonUtil.getInstance().dismissLoadingDialog();
					showError();
			}
	}
	protected void dimissRewardsDialog() {
		if (rewardsDialog != null && rewardsDialog.isShowing()) {
				rewardsDialog.dismiss();
		}
	}
	/**
	 * Fetches the newest reward rows with slots book id, rewards type "1", list size 3 and start
	 * 0. Failures and offline state are ignored, so the section keeps its old rows.
	 */
	private void loadData() {
			String postUrl = String.format(url, bookId, "1", 3, 0,StorageUtils.getUserLoginInfo(this,"user_id"), CommonUtil.getCverInfo(this),CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));

			if (application.getNetworkType() != 0) {
					@SuppressWarnings("unchecked")
					GsonRequest<RewardsChildListRes> mGsonRequest = new GsonRequest<RewardsChildListRes>(
							postUrl, RewardsChildListRes.class, null,
							new Response.Listener<RewardsChildListRes>() {

								@Override
								public void onResponse(RewardsChildListRes response) {
									if ("0000".equals(response.ret)) {
											reflushDashang(response.getRewardsChildList());
									}
								}

							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}

							});
					RequestManager.addRequest(mGsonRequest,BookInfoActivity.this);
			}
	}

	/**
	 * Moves the section into list mode and adds the last sent amount to the total. Example: total
	 * 100 and num "50" shows 150; if num does not parse, the total stays the same. The rows are
	 * then rebuilt from the response.
	 */
	private void reflushDashang(List<BookRewardsBeanResp> rewardsChildList) {
		bookinfo_no_comment.setVisibility(View.GONE);
		more_comment2.setVisibility(View.VISIBLE);
		more_comment.setVisibility(View.GONE);
		try{
        rewardsTotalNum=Integer.valueOf(num)+rewardsTotalNum;
      }catch (Exception e) {
          	 
        }
		tvnum.setText("("+rewardsTotalNum+"书豆)");
		bookinfo_rewards_id.removeAllViews();
		for (int i = 0; i < rewardsChildList.size(); i++) {
 			BookRewardsBeanResp info=rewardsChildList.get(i);
			View itemrewards = getLayoutInflater().inflate(R.layout.bookinfo_rewards_item_layout, null, false);
			TextView tvLv= (TextView) itemrewards.findViewById(R.id.tvLv);
			if(!TextUtils.isEmpty(info.rewardsLv)){
				tvLv.setText(info.rewardsLv);
			}
			TextView tvName= (TextView) itemrewards.findViewById(R.id.tvName);
			if(!TextUtils.isEmpty(info.rewardsName)){tvName.setText(info.rewardsName);}
			TextView tvNum= (TextView) itemrewards.findViewById(R.id.tvNum);
			if(!TextUtils.isEmpty(info.rewardsNum)){tvNum.setText("打赏 "+info.rewardsNum+"书豆");}
			// Each rebuilt row gets 10-pixel side and bottom margins, which rows inflated by
			// addBookInfoRewardsView do not get.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
			layout.setMargins(10,0,10,10);
			itemrewards.setLayoutParams(layout);
			bookinfo_rewards_id.addView(itemrewards);
		}
	}
	/**
	 * Stores the parent comment id in a field for publishComment, with "" for a top-level comment.
	 * Checks run in order: empty text first, then connectivity, and only then the request.
	 */
	private void toComment(String etInput,String commentId) {
		this.commentId=commentId;
		if (StringUtils.isEmpty(etInput)) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				((EditText) comment_lil.findViewById(R.id.etInput)).requestFocus();
		} else if (!CommonUtil.isConnectingToInternet(this)) {
				Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
		}else{
				publishComment(etInput);
		}
	}
	/**
	 * The text is URL-encoded as UTF-8, which every Java platform supports, so the catch branch is
	 * not reached in practice; parentId takes the stored commentId.
	 */
	private void publishComment(String text) {
			String userId = StorageUtils.getUserLoginInfo(this, "user_id");
			String incomeUrl = "";
			try {
				incomeUrl = String.format("http://books.example/android2/book/sendcomment.jsp?userId=%1$s&bookId=%2$s&comment=%3$s&parentId=%4$s",userId,bookId,URLEncoder.encode(text,"utf-8"),commentId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			CommonUtil.getInstance().showLoadingDialog("正在发表", this, null);
			@SuppressWarnings("unchecked")
			GsonRequest<BaseType> mCommentGsonRequest = new GsonRequest<BaseType>(
					incomeUrl, BaseType.class, null,
					new Response.Listener<BaseType>() {

						@Override
						public void onResponse(BaseType response) {
							CommonUtil.getInstance().dismissLoadingDialog();
							// With a response, "0000" clears the input and confirms, any other
							// code reopens the keyboard, and in both cases the input bar is
							// swapped back for the read bar. A null response leaves the input bar
							// open.
							if (null != response) {
									if ("0000".equals(response.ret)) {
										((EditText)comment_lil.findViewById(R.id.etInput)).setText("");
										Toast.makeText(BookInfoActivity.this, "发表成功",Toast.LENGTH_SHORT).show();
									} else {
										CommonUtil.showSoftInput((EditText)comment_lil.findViewById(R.id.etInput));
									}
								 read_lil.setVisibility(View.VISIBLE);
								 comment_lil.setVisibility(View.GONE);
							} else {
									Toast.makeText(BookInfoActivity.this, "发表失败，请稍后再试",Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						// On a transport error the input bar stays open with the keyboard shown
						// and focus on the input, so the text can be sent again.
						@Override
						public void onErrorResponse(VolleyError error) {
								Toast.makeText(BookInfoActivity.this, "发表失败，请稍后再试",Toast.LENGTH_SHORT).show();
								CommonUtil.showSoftInput((EditText)comment_lil.findViewById(R.id.etInput));
	    	                    CommonUtil.getInstance().dismissLoadingDialog();
	    	                    ((EditText)comment_lil.findViewById(R.id.etInput)).requestFocus();
						}

					});
			RequestManager.addRequest(mCommentGsonRequest, this);
	}
	String commentId="";
	final int TOAST_TIME = 1000;

    /**
     * Each recommended book opens a new detail page, and this one is finished so that browsing
     * recommendations does not stack pages.
     */
    private void addBookInfoRecommedView(LinearLayout mLinearLayout,
			List<BookInfo> mOtherRecommend) {
		if(mOtherRecommend==null||mOtherRecommend.size()==0){
			return;
		}
		View mBookRecommModule = getLayoutInflater().inflate(R.layout.book_info_recommend_layout, mLinearLayout, false);
		final LinearLayout bookinfo_recommed_id=(LinearLayout) mBookRecommModule.findViewById(R.id.bookinfo_recommed_id);
		for (int i = 0; i < mOtherRecommend.size(); i++) {
			final BookInfo mBookInfo=mOtherRecommend.get(i);
			View item = getLayoutInflater().inflate(R.layout.bookinfo_recommend_item_layout, mLinearLayout, false);
			ImageView ivCover= (ImageView) item.findViewById(R.id.ivCover);
			if(!TextUtils.isEmpty(mBookInfo.bookCoverUrl)){
				ImageLoaderLocal mLoaderLocal=new ImageLoaderLocal();
				mLoaderLocal.loadDrawable(mBookInfo.bookCoverUrl,ivCover);
			}
			TextView tvName= (TextView) item.findViewById(R.id.tvName);
			tvName.setText(mBookInfo.bookName);
			item.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
					Intent intent = new Intent(mContext, BookInfoActivity.class);
					intent.putExtra("bookId", mBookInfo.bookId);
					startActivity(intent);
					finish();
			    }
			});
			bookinfo_recommed_id.addView(item);
		}
		mLinearLayout.addView(mBookRecommModule);
	}
	/**
	 * Labels are shown in a grid through ImageAdapter; a tap opens the label list page with that
	 * label's id.
	 */
	private void addBookInfoLabelListView(LinearLayout mLinearLayout,final List<BookLabelInfo> mLabelList) {
		if(mLabelList==null||mLabelList.size()==0){
			return;
		}
		View bookInfoLablesList = getLayoutInflater().inflate(R.layout.book_info_lable_layout, mLinearLayout, false);
		GridView gridview = (GridView) bookInfoLablesList.findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this,mLabelList));
		gridview.setSelector(getResources().getDrawable(R.drawable.btn_label_d));
		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				Intent intent = new Intent(mContext, TestViewPagerActivity.class);
				intent.putExtra("labelId", mLabelList.get(position).labelId);
				startActivity(intent);
			}
		});
		mLinearLayout.addView(bookInfoLablesList);
	}
	
	/**
	 * A null catalog section adds nothing to the page. Otherwise the chapter count is shown and
	 * parsed into maxChapterIndex, which download, collect and reading all use later.
	 */
	private void addBookInfoCatalogView(LinearLayout mLinearLayout,final BookCataLogInfo bookInfoResp) {
		View bookinfoCatalog = getLayoutInflater().inflate(R.layout.book_info_catalog_layout, mLinearLayout, false);
		if(bookInfoResp!=null){
			TextView tvnum= (TextView) bookinfoCatalog.findViewById(R.id.tvnum);
			tvnum.setText("("+bookInfoResp.catalogNum+"章)");
			try{
				maxChapterIndex=Integer.valueOf(bookInfoResp.catalogNum);
			}catch (Exception e) {
				 
			}
			TextView tvbooktype= (TextView) bookinfoCatalog.findViewById(R.id.tvbooktype);
			tvbooktype.setText(bookInfoResp.catalogUpdateTime);
			bookinfoCatalog.setOnClickListener(new OnClickListener() {//跳转目录页
				@Override
				public void onClick(View v) {
					// The click handler scans mbookInfoList again instead of using mBookInfo, so
					// the last type 1 section in the list decides which book the catalog opens;
					// nothing happens if there is none.
					if(isDataGot){
					BookInfo bookInfo = null;
					BookCataLogInfo bookCataLogInfo = null;
					if(mbookInfoList!=null&&mbookInfoList.size()!=0){
						for (int i = 0; i < mbookInfoList.size(); i++) {
							BookInfoHomeItemResp bookInfoHomeItemResp = mbookInfoList.get(i);
							switch (Integer.valueOf(bookInfoHomeItemResp.type)) {
							case 1:
								bookInfo =bookInfoHomeItemResp.bookInfoData;
							break;
							case 2:
								bookCataLogInfo = bookInfoHomeItemResp.mBookCataLogInfo;
							break;
							default:
								break;
							}
						}
					}
					if(bookInfo==null){
					}else{
						final PocketreadingApplication application = (PocketreadingApplication) BookInfoActivity.this.getApplication();
						String bookId = bookInfo.bookId;
						String bookName = bookInfo.bookName;
						String bookAuthor = bookInfo.bookAuthor;
						String bookCoverUrl = bookInfo.bookCoverUrl;
						String bookDes = bookInfo.bookDescription;
						// True only for free status "2"; "3" and every other value give false.
						boolean isChapTotalBuy =  "3".equalsIgnoreCase(bookFreeStatus)?false:("2".equalsIgnoreCase(bookFreeStatus)?true:false);
						
	                   
						Intent intent = new Intent(mContext, CatalogueListActivity.class);
						intent.putExtra("bookId", bookId);
						intent.putExtra("bookName", bookName);
						intent.putExtra("author", bookAuthor);
						intent.putExtra("bookCoverUrl", bookCoverUrl);
						intent.putExtra("bookDes",bookDes);
						intent.putExtra("chapterIndex",1);
						intent.putExtra("maxChapterIndex",maxChapterIndex);
						intent.putExtra("isChapTotalBuy",isChapTotalBuy);
						intent.putExtra("bookFreeStatus",bookFreeStatus);
						startActivity(intent);
					}
					
					}
				}
			});
			mLinearLayout.addView(bookinfoCatalog);
		}
	}
	/**
	 * Besides drawing the header, this sets bookType and bookFreeStatus, which the download,
	 * catalog, collect and read flows read later. Book type "1" and "2" get coloured status
	 * labels; other values leave the layout's default text.
	 */
	private void addBookInfoDataView(LinearLayout mLinearLayout,	final BookInfo bookInfo) {
		View bookInfoDetail = getLayoutInflater().inflate(R.layout.book_info_data_layout, mLinearLayout, false);
		ImageView ivCover= (ImageView) bookInfoDetail.findViewById(R.id.ivCover);
		if(!TextUtils.isEmpty(bookInfo.bookCoverUrl)){
			ImageLoaderLocal mLoaderLocal=new ImageLoaderLocal();
			mLoaderLocal.loadDrawable(bookInfo.bookCoverUrl,ivCover);
		}
		TextView tvName= (TextView) bookInfoDetail.findViewById(R.id.tvName);
		tvName.setText(bookInfo.bookName);
		TextView tvAuthor= (TextView) bookInfoDetail.findViewById(R.id.tvAuthor);
		tvAuthor.setText("作者 : "+bookInfo.bookAuthor);
		TextView tvclicknum= (TextView) bookInfoDetail.findViewById(R.id.tvclicknum);
		tvclicknum.setText("点击 : "+bookInfo.bookClickNum +" 次");
		TextView tvPrice= (TextView) bookInfoDetail.findViewById(R.id.tvPrice);
		tvPrice.setText("价格 : "+bookInfo.bookPrice);
		TextView tvnum= (TextView) bookInfoDetail.findViewById(R.id.tvnum);
		tvnum.setText("字数 : "+bookInfo.bookWordNum);
		bookType=bookInfo.bookType;
		bookFreeStatus=bookInfo.bookFreeStatus;
        if("1".equals(bookInfo.bookType)){
            TextView tvbooktype=  (TextView) bookInfoDetail.findViewById(R.id.tvbooktype);
            tvbooktype.setText("完本");
            tvbooktype.setTextColor(Color.parseColor("#ff6666"));
        }else if("2".equals(bookInfo.bookType)){
        	TextView tvbooktype=  (TextView) bookInfoDetail.findViewById(R.id.tvbooktype);
        	tvbooktype.setText("连载中");
            tvbooktype.setTextColor(Color.parseColor("#46b455"));
        }
        tvDes= (TextView) bookInfoDetail.findViewById(R.id.tvDes);
        tvDesicon= (TextView) bookInfoDetail.findViewById(R.id.tvDesicon);
        // The description starts collapsed, and tapping it redraws the full text.
        getTextContent(bookInfo.bookDescription,true);
        tvDes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTextContent(bookInfo.bookDescription,false);
			}
		});
		mLinearLayout.addView(bookInfoDetail);
	}

	/**
	 * Plain main-thread handler; the download button posts the promotion check onto it rather than
	 * calling it directly.
	 */
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Message 0 toasts a failure but shows the error panel only when there is no cached copy, so a
	 * page drawn from cache stays visible. Message 1 redraws the page and hides both panels.
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isDataGot=false;
				Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				if (TextUtils.isEmpty(key)|| !PocketreadingApplication.mApp.isExistDataCache(key)) {
					showError();
				}
				break;
			case 1:
				isDataGot=true;
				setBookInfo();
				dismissLoadingAndError();
				break;
			default:
				break;
			}
		}};
	/**
	 * MD5 of key_url plus the book id, set in onCreate; cache lookups are skipped while it is
	 * empty.
	 */
	private String key="";
	/**
	 * Reward list format with slots book id, rewards type, row count, start offset, user id,
	 * client version and app key, filled by loadData.
	 */
	public final String url = "http://books.example/android2/book/getRewardChildUserList.jsp?bookId=%1$s&rewardsType=%2$s&rewardsListNum=%3$s&rewardsStart=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";
	private String key_url="http://books.example/android2/book/getBookDetail.jsp?";
	final String followersNumList="http://books.example/android2/book/getRewardBeanList.jsp?bookId=%1$s&userId=%2$s&cver=%3$s&gpid=%4$s";
	final String commitUrl="http://books.example/android2/book/AddRewardBook.jsp?bookId=%1$s&rewardstId=%2$s&rewardsNum=%3$s&userId=%4$s&cver=%5$s&gpid=%6$s";
	private View getLineView() {
		return getLayoutInflater().inflate(R.layout.line_layout, null);
	}
	/**
	 * Order matters: bookId and the cache key must be set before initDateActivity. A cached page
	 * is drawn through a posted message, so setBookInfo runs after onCreate returns, by which time
	 * the three dialogs below exist.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		application=(PocketreadingApplication) getApplication();
		AppManager.getAppManager().addActivity(this);
		this.mContext = this;
		Intent intent = getIntent();
		bookId = intent.getStringExtra("bookId");
		key=Md5Util.getMD5Str(key_url+bookId);
		userID=StorageUtils.getUserLoginInfo(this, "user_id");
		setContentView(R.layout.bookinfo_layout);
		mLinearLayout = (LinearLayout) findViewById(R.id.bookstore_main_id);
		bookinfo_scroll = (ScrollView) findViewById(R.id.bookinfo_scroll);
		read_lil=(LinearLayout) findViewById(R.id.read_lil);
		comment_lil=(LinearLayout) findViewById(R.id.comment_lil);
		bookinfo_iv=(ImageView)findViewById(R.id.bookinfo_iv);
		// Touching the image brings the read bar back in place of the comment input; returning
		// false lets the touch go on to normal handling.
		bookinfo_iv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(read_lil.getVisibility()==View.GONE){
					read_lil.setVisibility(View.VISIBLE);
					comment_lil.setVisibility(View.GONE);
				}
				return false;
			}
		});
		findViewById(R.id.menu_left).setBackgroundResource(R.drawable.left_back);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						finish();
				}
		});
		((TextView) findViewById(R.id.title_edit)).setText("书籍详情");
		
		ImageView more_btn=(ImageView) findViewById(R.id.more_btn);
		more_btn.setImageResource(R.drawable.icon_search);
		more_btn.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		more_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,SearchPageActivity.class);
				startActivity(intent);
			}
		});
		isLogin();
		read_btn=(Button) findViewById(R.id.read_btn);
		// This DAO is closed after every query by getReaderRecord and reopened there when needed.
		readRecordDaoColumn = new DaoColumn(this, ReaderRecord.class);
		read_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before opening the reader, the book is inserted into the application's
						// shelf starting at chapter 1 with the known chapter count and purchase
						// mode; the description first goes through StringUtils.changeDes.
						if(isDataGot){
							BookInfo bookInfo = null;
							BookCataLogInfo bookCataLogInfo = null;
							if(mbookInfoList!=null&&mbookInfoList.size()!=0){
								for (int i = 0; i < mbookInfoList.size(); i++) {
									BookInfoHomeItemResp bookInfoHomeItemResp = mbookInfoList.get(i);
									switch (Integer.valueOf(bookInfoHomeItemResp.type)) {
									case 1:
										bookInfo =bookInfoHomeItemResp.bookInfoData;
									break;
									case 2:
										bookCataLogInfo = bookInfoHomeItemResp.mBookCataLogInfo;
									break;
									default:
										break;
									}
								}
							}
							if(bookInfo==null){
							}else{
								final PocketreadingApplication application = (PocketreadingApplication) BookInfoActivity.this.getApplication();
								String bookId = bookInfo.bookId;
								String bookName = bookInfo.bookName;
								String bookAuthor = bookInfo.bookAuthor;
								String bookCoverUrl = bookInfo.bookCoverUrl;
								String bookDes =StringUtils.changeDes(bookInfo.bookDescription);
								boolean isChapTotalBuy =  "3".equalsIgnoreCase(bookFreeStatus)?false:("2".equalsIgnoreCase(bookFreeStatus)?true:false);
								application.insertBook(bookId, bookName, bookAuthor, 1, maxChapterIndex, isChapTotalBuy, bookCoverUrl, false, bookDes);
								
								Intent it = new Intent(getApplicationContext(), TurnPageActivity.class);
								it.putExtra("bookId", bookId);
								it.putExtra("bookFreeStatus", bookFreeStatus);
								BookInfoActivity.this.startActivity(it);
							}
							
						}
					}
		});
		collect_btn=(Button) findViewById(R.id.collect_btn);
		mBookCollectRead=new BookCollectRead();
		mBookCollectRead.init(mContext,bookId);
		// A book already on the shelf gets a disabled collect button; bookcollectedBroadcast does
		// the same when the book is added later.
		if(mBookCollectRead.isBookShelfItemEx()){
			collect_btn.setText("已收藏");
			collect_btn.setEnabled(false);
		}
		collect_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isDataGot){
							bookCollectRead();
						}
					}
		});
		Button download_btn=(Button) findViewById(R.id.download_btn);
		download_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isDataGot){
							h.post(new Runnable() {
								@Override
								public void run() {
									checkBookIsPromotion();
								}
							});
						}
						
					}
		});
		showLoading();
		initDateActivity();
		setOnRetry();
		setOnGoBookShelf();
		initRechargeDialog();
		initOrderInfoDialog();
		initRewardDialog();
	}
	/**
	 * Shows a loading dialog that cannot be cancelled; CheckBookIsPromtionHandler dismisses it on
	 * both success and failure.
	 */
	public void checkBookIsPromotion(){
		CommonUtil.getInstance().showLoadingDialog("正在加载", mContext, null, false);
		RequestHttpClient.getInstance().checkBookIsPromotion(new CheckBookIsPromtionHandler(this), userID, bookId);
	}
	
	class CheckBookIsPromtionHandler extends CommonResponseHandler {
		
		public CheckBookIsPromtionHandler(Context context) {
			super(context);
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}
		
		@Override
		public void onSuccess(String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader","checkBookIsPromotion---content:"+content);
			
			// A data value of "true" blocks batch download. Otherwise free status "3" goes to
			// per-chapter download and "2" to whole-book purchase; any other status does nothing.
			BaseType mBaseType = (BaseType)new Gson().fromJson(content, BaseType.class);
			if (mBaseType != null && "true".equals(mBaseType.data)) {
				Toast.makeText(application, "该书不能批量下载", Toast.LENGTH_SHORT).show();
			} else {
				if("3".equalsIgnoreCase(bookFreeStatus)){
					bookDownloadChapter();
				}else if("2".equalsIgnoreCase(bookFreeStatus)){
					bookDownloadTotalChapter();
				}
			}
			super.onSuccess(content);
		}
	}
	
	/**
	 * Signed-out users get ShowDialogActivity. Without an existing download record, the book
	 * folder is created and chapter info fetched. With one, BookUpdateReader decides: no online
	 * record means a fresh fetch, an online-type book is checked for new chapters through
	 * HandlerUpdateChapter, and anything else opens the download page directly.
	 */
	private void bookDownloadChapter() {
		mBookDownLoadRead = new BookDownLoadRead();
		mBookDownLoadRead.init(this, bookId);
		mBookDownLoadRead.setType(bookType);
		mBookDownLoadRead.setmBookInfo(mBookInfo);
		mBookDownLoadRead.setToDownloadPage(true);
		String phonenumber= (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber")==null? "" :StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber"));
		String downloadtype = BusinessUtil.read_book_downloadtype[0];
		if(BusinessUtil.isLogin(mContext)){
			if(!mBookDownLoadRead.checkDownLoad()){
				mBookDownLoadRead.mkBookdir();
				String url="http://books.example/android/book/downloadbookinfo.jsp?bookId="+bookId;
				mBookDownLoadRead.actionDownLoadChapter(url);
				mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1","1",downloadtype);
				showLoadingDialog("正在加载");
			}else{
				BookUpdateReader mBookUpdateReader=new BookUpdateReader();
				mBookUpdateReader.init(mContext, bookId);
				mBookUpdateReader.setmHandler(new HandlerUpdateChapter(mBookUpdateReader));
				if(mBookUpdateReader.isBookOnlineNull(bookId)){
					mBookDownLoadRead.mkBookdir();
					String url="http://books.example/android/book/downloadbookinfo.jsp?bookId="+bookId;
					mBookDownLoadRead.actionDownLoadChapter(url);
					mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1","1",downloadtype);
					showLoadingDialog("正在加载");
				}else if(mBookUpdateReader.isBookOnlineType(bookId)){//更新
					showLoadingDialog("正在加载");
					mBookUpdateReader.checkOnlineChapterUpdate(bookId);
				}else{
					mBookDownLoadRead.toDownloadPage();
				}
			}
		}else{
			Intent intent =new Intent(this, ShowDialogActivity.class);
			startActivity(intent);
		}
		
	}
	/**
	 * Message 1 starts the chapter download. Message 0 carries a zip path: it is unzipped into the
	 * book folder, deleted and the shelf entry updated; an unzip IOException skips the delete and
	 * update. Message 2 means nothing new. Every ending opens the download page, using
	 * mBookDownLoadRead set by bookDownloadChapter.
	 */
	class HandlerUpdateChapter extends Handler {
		
		private BookUpdateReader mBookUpdateReader;
		
		public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
			mBookUpdateReader = bookUpdateReader;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtil.getInstance().dismissLoadingDialog();
				String zipFilePath = (String) msg.obj;
				try {
					CompressUtil.upzipFile(zipFilePath,StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReader.getBookId());
				} catch (IOException e) {
					e.printStackTrace();
					mBookDownLoadRead.toDownloadPage();
					break;
				}
				StorageUtils.delete(new File(zipFilePath));
				
				mBookUpdateReader.updateOnlineBookShelfItems();
				mBookDownLoadRead.toDownloadPage();
				break;
			case 2:
				CommonUtil.getInstance().dismissLoadingDialog();
				mBookDownLoadRead.toDownloadPage();
				break;
			case 1:
				mBookUpdateReader.actionDownLoadChapter();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * A charge response that asked for purchase is kept in mBookchargeInfo, so later presses
	 * reopen the order dialog from it without a new request.
	 */
	private void bookDownloadTotalChapter() {
		LogUtil.e("ss","bookInfo---getUnDownChapters():"+getUnDownChapters());
		if(TextUtils.isEmpty(getUnDownChapters())){
			Toaster.showToast(this,"全部章节已经下载",1000);
		}else{
			if(mBookchargeInfo==null){
				showLoadingDialog("正在加载");
				getOnePriceOder();
			}else{
				updateOrderInfo(mBookchargeInfo,-1);
				showBuyDialog();
			}
		}
	}
	/**
	 * Needs both user id and user key; without them only the loading dialog is dismissed. Need-buy
	 * "0" starts the download at once, "-1" opens the recharge sheet, "1" and "2" do nothing, "3"
	 * caches the order and shows it, "4" asks before downloading.
	 */
	private void getOnePriceOder() {// 获取支付信息
		String userId = StorageUtils.getUserLoginInfo(this, "user_id");
		String user_key = StorageUtils.getUserLoginInfo(this, "user_key");
		
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(user_key)) {
			String postUrl = String.format(bookchargeUrl,user_key,bookId,"","2","2",userId,
					StorageUtils.getUserLoginInfo(this, "user_id"),CommonUtil.getCverInfo(this),CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
			@SuppressWarnings("unchecked")
			GsonRequest<BookchargeInfo> mGsonRequest = new GsonRequest<BookchargeInfo>(
					postUrl, BookchargeInfo.class, null,
					new Response.Listener<BookchargeInfo>() {
						@Override
						public void onResponse(BookchargeInfo response) {
							CommonUtil.getInstance().dismissLoadingDialog();
							if ("0000".equals(response.ret)) {
								if ("0".equals(response.getIsNeedBuy())) {
									if(TextUtils.isEmpty(getUnDownChapters())){
										Toaster.showToast(BookInfoActivity.this,"全部章节已经下载",1000);
									}else{
										Toaster.showToast(BookInfoActivity.this,"你已购买过该书，开始下载",1000);
										showDialog(false, "是否开始下载该整本书？");
										tvStartDown.performClick();
									}
								} else if ("-1".equals(response.getIsNeedBuy())) {
									Toaster.showToast(BookInfoActivity.this,"余额不足",1000);
									if (rechargeDialog != null&& !rechargeDialog.isShowing()) {
										rechargeDialog.show();
									}
								} else if ("2".equals(response.getIsNeedBuy())||"1".equals(response.getIsNeedBuy())) {
								} else if ("3".equals(response.getIsNeedBuy())) {
									mBookchargeInfo=response;
									updateOrderInfo(response,-1);
									showBuyDialog();
								} else if ("4".equals(response.getIsNeedBuy())) {
									showDialog(false, "该书已经购买过，是否开始下载？");
								}
							}else if(!"5101".equals(response.ret)){
								Toaster.showToast(BookInfoActivity.this,response.ret,1000);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							CommonUtil.getInstance().dismissLoadingDialog();
							Toaster.showToast(BookInfoActivity.this,"获取失败，请稍后再试",1000);
						}
					});
			RequestManager.addRequest(mGsonRequest, BookInfoActivity.this);
		}else {
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	}
	/**
	 * A chapter count of -1 selects whole-order mode with the confim button; any other count shows
	 * confimBranch. For free status "2" the auto-buy rows are hidden and the type line reads
	 * "whole book" with maxChapterIndex, e.g. 300 chapters; otherwise it shows the chapter name,
	 * with the count appended when one is given.
	 */
	private void updateOrderInfo(BookchargeInfo info,int chapterCount) {
			if(content_l.getVisibility()!=View.VISIBLE){
				content_l.setVisibility(View.VISIBLE);
			}
			if(rlLoading.getVisibility()!=View.GONE){
				rlLoading.setVisibility(View.GONE);
			}
			if(chapterCount!=-1){
				confim.setVisibility(View.GONE);
				if(confimBranch.getVisibility()!=View.VISIBLE){
					confimBranch.setVisibility(View.VISIBLE);
				}
			}else{
				confimBranch.setVisibility(View.GONE);
				if(confim.getVisibility()!=View.VISIBLE){
					confim.setVisibility(View.VISIBLE);
				}
			}
			if("2".equalsIgnoreCase(bookFreeStatus)){
				bottom_l.setVisibility(View.GONE);
				auto_buy_l.setVisibility(View.GONE);
				booktype_tv.setText("整本书  共"+maxChapterIndex+"章");
			}else{
				if(chapterCount!=-1){
					bottom_l.setVisibility(View.VISIBLE);
					auto_buy_l.setVisibility(View.VISIBLE);
					booktype_tv.setText(info.getBookBuyInfo().getChapName()+"等"+chapterCount+"章");
				}else{
					booktype_tv.setText(info.getBookBuyInfo().getChapName());
				}
			}
			
			bookname_tv.setText(info.getBookBuyInfo().getBookName());
			booknumber_tv.setText(info.getBookBuyInfo().getWordNumber()+"字");
			bookprice_tv.setText(info.getBookBuyInfo().getPrice()+"书豆");
			if("2".equalsIgnoreCase(bookFreeStatus)){
				llAllChapter.setVisibility(View.GONE);
			}
	}
	private void showBuyDialog() {
		if (orderInfoDialog != null && !orderInfoDialog.isShowing()) {
			orderInfoDialog.show();
		}
	}
	/**
	 * Pays for the whole book with an empty chapter id. "0000" with need-buy "0" starts the
	 * download straight away, "-1" opens the recharge sheet, "5101" shows the server message and
	 * loginDialog if it has been set, and any other code is shown raw.
	 */
	private void payChapters() {
		String userId = StorageUtils.getUserLoginInfo(this, "user_id");
		String user_key = StorageUtils.getUserLoginInfo(this, "user_key");
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(user_key)) {
			String cc=(!TextUtils.isEmpty(PocketreadingApplication.cc))?PocketreadingApplication.cc:"";
			String postUrl = String.format(payBook,user_key,userId,bookId,"",isAutoBuy,"1",cc);
			@SuppressWarnings("unchecked")
			GsonRequest<BookchargeInfo> mGsonRequest = new GsonRequest<BookchargeInfo>(
					postUrl, BookchargeInfo.class, null,
					new Response.Listener<BookchargeInfo>() {
						@Override
						public void onResponse(BookchargeInfo response) {
						CommonUtil.getInstance().dismissLoadingDialog();
							if ("0000".equals(response.ret)) {
								if ("0".equals(response.getIsNeedBuy())) {
									showDialog(false, "是否开始下载该整本书？");
									tvStartDown.performClick();
								} else if ("-1".equals(response.getIsNeedBuy())) {
									Toaster.showToast(BookInfoActivity.this,"余额不足",1000);
									if (rechargeDialog != null&& !rechargeDialog.isShowing()) {
										rechargeDialog.show();
									}
								}
							}else if("5101".equals(response.ret)){
								Toaster.showToast(BookInfoActivity.this,response.msg,1000);
								if (loginDialog != null&& !loginDialog.isShowing()) {
									loginDialog.show();
								}
							}else{
								Toaster.showToast(BookInfoActivity.this,response.ret,1000);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							CommonUtil.getInstance().dismissLoadingDialog();
							Toaster.showToast(BookInfoActivity.this,"支付失败，请稍后再试",1000);
						}
					});
			RequestManager.addRequest(mGsonRequest, BookInfoActivity.this);
		}else {
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	}
	/**
	 * setPackage limits the implicit service action to this app's own package; the service reports
	 * back through the broadcasts that downReceiver handles.
	 */
	protected void startDown(String url, String path,String fileName) {// 开启下载
		Intent updateIntent = new Intent("com.renroro.download.services.MyDownService.start");
		updateIntent.setPackage(getPackageName());
		updateIntent.putExtra("url", url);
		updateIntent.putExtra("path", path);
		updateIntent.putExtra("fileName", fileName);
		this.startService(updateIntent);
	}
	
	/**
	 * Type 0 parses the progress string as an int, so a non-numeric value throws. Type 1 closes
	 * the dialog, confirms and adds the book to the shelf, but only if the dialog is still
	 * showing. Types 3 and 9 just close it. Other types are ignored.
	 */
	private BroadcastReceiver downReceiver = new BroadcastReceiver() { 
        
        private void handleIntent(Intent intent) { 
            if (intent == null) { 
                return; 
            } 
            if (intent.getAction().equals("com.yyxu.download.activities.DownloadListActivity")) { 
                switch (intent.getIntExtra("type", -1)) { 
                case 0: // 下载进度
                	String url = intent.getStringExtra("url"); 
                	String process_progress = intent.getStringExtra("process_progress"); 
                	if(pbDialogDown!=null){
                		pbDialogDown.setProgress(Integer.parseInt(process_progress));
                		tvDialogDownInfo.setText("下载进度："+process_progress+"%");
                	}
                	break; 
                case 1:
                	if(alertDialog!=null&&alertDialog.isShowing()){
                		alertDialog.dismiss();
                		Toaster.showToast(BookInfoActivity.this,"全部可用章节已经下载完成",1000);
                		bookCollectRead();
                	}
                	break;
                case 3:
                case 9:
                	if(alertDialog!=null&&alertDialog.isShowing()){
                		alertDialog.dismiss();
                	}
                	break; 
                } 
            } 
        } 
        
        @Override 
        public void onReceive(Context context, Intent intent) { 
        	handleIntent(intent); 
        } 
    };

	/**
	 * Reward amounts shared by reference with NumAdapter; updateGrideView clears and refills this
	 * same list, so the adapter always sees the latest amounts.
	 */
	List<String> data = new ArrayList<String>();
	Button read_btn;
	private Button collect_btn;
	/**
	 * Highlights the cell whose index equals the activity's choosePosition; the item click updates
	 * that index and calls notifyDataSetChanged to redraw the highlight.
	 */
	public  class NumAdapter extends BaseAdapter {
			List<String> data;
			private LayoutInflater listContainer;
			public NumAdapter(Context context, List<String> data) {
					listContainer = LayoutInflater.from(context);
					this.data = data;
			}

			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
					ListItemView listItemView = null;
					// Recycled cells reuse the holder stored in their tag, so the text and
					// background must be set on every call and not only on inflation.
					if (convertView == null) {
						convertView = listContainer.inflate(R.layout.fragment_layout_followers_num, null);
						listItemView = new ListItemView(convertView);
						convertView.setTag(listItemView);
					} else {
						listItemView = (ListItemView) convertView.getTag();
					}
		
					listItemView.tvNumber.setText(data.get(position));
					if (choosePosition == position) {
							listItemView.tvNumber.setBackgroundResource(R.drawable.btn_lable_2);
					} else {
							listItemView.tvNumber.setBackgroundResource(R.drawable.btn_lable_1);
					}
					return convertView;
			}

			private class ListItemView {
				public TextView tvNumber;

				public ListItemView(View convertView) {
					tvNumber = (TextView) convertView.findViewById(R.id.tvGet);
				}
			}
	}
	/**
	 * Example: server data "10::50::100" gives three cells. A new adapter is set each time,
	 * choosePosition keeps its previous value, and the sheet is shown at the end.
	 */
	protected void updateGrideView(String[] split) {
			data.clear();
			data.addAll(Arrays.asList(split));
			numAdapter = new NumAdapter(mContext, data);
			gridview.setAdapter(numAdapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									choosePosition = position;
									numAdapter.notifyDataSetChanged();
								}

							});
			showRewardsDialog();
	}
	private void loadNum() {
			String postUrl = String.format(followersNumList, bookId,
							StorageUtils.getUserLoginInfo(this, "user_id"),
							CommonUtil.getCverInfo(this),
							CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));

			CommonUtil.getInstance().showLoadingDialog("正在加载", BookInfoActivity.this,null);

			if (application.getNetworkType() != 0) {
					@SuppressWarnings("unchecked")
					GsonRequest<BaseType> mGsonRequest = new GsonRequest<BaseType>(
							postUrl, BaseType.class, null,
							new Response.Listener<BaseType>() {

								@Override
								public void onResponse(BaseType response) {
									CommonUtil.getInstance().dismissLoadingDialog();
									if ("0000".equals(response.ret)) {
											// The amount list arrives as one string separated by
											// "::", which updateGrideView turns into grid cells.
											updateGrideView(response.data.split("::"));
											dismissLoadingAndError();
									} else {
										Toaster.showToast(mContext,"加载失败",1000);
									}
								}

							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									CommonUtil.getInstance().dismissLoadingDialog();
									Toaster.showToast(mContext, "加载失败",1000);
								}

							});
					RequestManager.addRequest(mGsonRequest,BookInfoActivity.this);
			} else {
					Toast.makeText(mContext, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
					CommonUtil.getInstance().dismissLoadingDialog();
					showError();
			}
	}
	/**
	 * 收藏按钮的广播
	 */
	private BroadcastReceiver bookcollectedBroadcast = new BroadcastReceiver(){  
	    // When any screen reports a newly collected book, the shelf is queried again and the
	    // button is disabled if this book is now on it.
	    public void onReceive(Context context, Intent intent) {  
	    	if("com.kongzhong.reader.bookcollected".equals(intent.getAction())){
	    		mBookCollectRead=new BookCollectRead();
				mBookCollectRead.init(mContext,bookId);
				if(mBookCollectRead.isBookShelfItemEx()){//已经收藏
					collect_btn.setText("已收藏");
					collect_btn.setEnabled(false);
				}
	    	}
	    }  
	};
	String phonenumber="";
	/**
	 * 收藏本书
	 */
	private void bookCollectRead() {
		mBookCollectRead=new BookCollectRead();
		mBookCollectRead.init(mContext,bookId);
		mBookCollectRead.setCollect_btn(collect_btn);
		mBookCollectRead.setMaxChapterIndex(maxChapterIndex+"");
		if("3".equalsIgnoreCase(bookFreeStatus)){
			mBookCollectRead.setChapTotalBuy(false);
		}else if("2".equalsIgnoreCase(bookFreeStatus)){
			mBookCollectRead.setChapTotalBuy(true);
		}
		mBookCollectRead.setChapId("1");
		String phonenumber= (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber")==null? "" :StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber"));
		String downloadtype = BusinessUtil.read_book_downloadtype[0];
		if(mBookCollectRead.isBookShelfItemEx()){//已经收藏
			Toast.makeText(mContext,"已经收藏", Toast.LENGTH_LONG).show();
		}else{
			mBookCollectRead.mkBookdir();
			mBookCollectRead.preDownLoad(phonenumber, bookId, "1","1",downloadtype);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		regitsterBroadCast();
		if(getReaderRecord()){
			if(read_btn!=null){
				read_btn.setText("继续阅读");
			}
		}
	}
	/**
	 * Reopens the DAO if an earlier call closed it, queries by book id and closes it again; any
	 * non-null record counts as progress.
	 */
	private boolean getReaderRecord() {
		if (!readRecordDaoColumn.isOpen()) {
			readRecordDaoColumn = new DaoColumn(this,ReaderRecord.class);
		}
		ReaderRecord readerRecord = readRecordDaoColumn.queryReaderRecord(bookId);
		readRecordDaoColumn.close();
		if (readerRecord != null) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Activity停止状态
	 */
	@Override
	protected void onStop() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and the empty catch absorbs it; cancelAll drops Volley requests tagged with
		// this activity, so their callbacks do not run after the page stops.
		super.onStop();
		try {
			unregisterReceiver(bookcollectedBroadcast);
			unregisterReceiver(downReceiver);
			RequestManager.cancelAll(this);
		} catch (Exception e) {
		}
	}
	/**
	 * 注册广播接受者
	 */
	private void regitsterBroadCast() {
		IntentFilter filter = new IntentFilter();  
		filter.addAction("com.kongzhong.reader.bookcollected");
		registerReceiver(bookcollectedBroadcast, filter);
		IntentFilter filterDown = new IntentFilter();  
		filterDown.addAction("com.yyxu.download.activities.DownloadListActivity");
		registerReceiver(downReceiver, filterDown);
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if(read_lil.getVisibility()==View.GONE){
			read_lil.setVisibility(View.VISIBLE);
			comment_lil.setVisibility(View.GONE);
		}else{
			return super.onKeyDown(keyCode, event);  
		}
        return true;  
    } 

	private static class ViewHolder {
		private TextView ItemImage;
	}

	/**
	 * Label grid adapter with one cell per label; getItem returns the position rather than the
	 * label, and each cell shows only labelName.
	 */
	class ImageAdapter extends BaseAdapter {
		private String[] mImageIds = {"异能", "都市情缘", "热血", "奇异", "无厘头", "伦理", "幽默", "可笑的阿狗"};
		private Context mContext;
		private LayoutInflater mInflater;
		private List<BookLabelInfo> labelList;

		public ImageAdapter(Context mContext, List<BookLabelInfo> labelList) {
			this.mContext = mContext;
			mInflater = LayoutInflater.from(this.mContext);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.girdview_book_info_lable_item_layout, null);
				holder = new ViewHolder();
				holder.ItemImage = (TextView) convertView.findViewById(R.id.ItemImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ItemImage.setText(labelList.get(position).labelName);
			return convertView;
		}
	}
}
