/*
 * About screen: shows the app version, checks the server for a newer release, shares a download
 * page to WeChat chat or timeline, and lists editors in a grid. onCreate wires the buttons and
 * calls getEditorList, which sends its request from a background thread; the reply handler posts 1
 * or 0 to mLoadingDialogHandler, so the grid or a failure toast appears on the main thread.
 * Sharing goes through the isTimeline field: the send methods set it and send2Weichat reads it to
 * pick the scene.
 */
package com.renroro.app.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.EditorInfoResp;
import com.renroro.app.reader.response.beans.EditorListInfoResp;
import com.renroro.app.reader.response.beans.VerUpdateResp;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.MetaDataUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.Toaster;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AboutActivity extends SwipeBackActivity
{
	private EditorListInfoResp mEditorListInfoResp;
	private VerUpdateResp mVerUpdateResp;
	/**
	 * Starts empty and is replaced by the server's list on a successful reply; the grid's click
	 * listener reads this field at click time.
	 */
	List<EditorInfoResp> editorInfoList = new ArrayList<EditorInfoResp>();
	private Context mContext;
	private TextView ver_name;

	private String weiChatAppID;
	private IWXAPI api;
	/**
	 * Target of the next share: true sends to the timeline, false to a single chat.
	 */
	boolean isTimeline = false;
	/**
	 * Lowest value of getWXAppSupportAPI for which send2WeixinFriend allows a timeline share.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Created on the first share and reused afterwards.
	 */
	Dialog share2WeichatDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.about_layout);

		// Must run before any share, because send2Weichat and send2WeixinFriend call api directly.
		initWeichat();

		ver_name = (TextView) findViewById(R.id.tvVersionName);

		findViewById(R.id.btnCheckVersion).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						AboutActivity.this.onClick_CheckUpdates_Event();
					}
				});

		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						AboutActivity.this.finish();
					}
				});
		TextView tvTitle = (TextView) findViewById(R.id.title_edit);
		tvTitle.setText("关于我们");
		findViewById(R.id.title_right).setVisibility(View.GONE);

		// Runs last, after ver_name is bound, because it writes the version text into that view.
		initDateActivity();
	}

	public void initDateActivity()
	{
		ver_name.setText("版本 : " + CommonUtil.getInstance().getVersionNameInfo());
		getEditorList();
	}

	/**微信分享*/
	/**
	 * 初始化微信信息
	 */
	private void initWeichat()
	{
		weiChatAppID = MetaDataUtil.getInstance().getWeiChatAppID(this);
		api = WXAPIFactory.createWXAPI(this, weiChatAppID, false);
	}

	private String buildTransaction(final String type)
	{
		// Returns type followed by the current millisecond count, e.g. "webpage" plus those
		// digits; a null type gives the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Takes a View so it can serve as a click handler; it only opens the share dialog.
	 */
	public void shareApp(View view)
	{
		showShare2WeichatDialog();
	}

	/**
	 * 显示分享弹出框
	 */
	private void showShare2WeichatDialog()
	{
		// Reset on each opening so a previous timeline choice does not carry over.
		isTimeline = false;
		// The dialog and its two click listeners are built once; later calls only show it again.
		if (share2WeichatDialog == null)
		{
			share2WeichatDialog = new Dialog(this, R.style.readerPopDialog);
			LayoutInflater inflater=(LayoutInflater)AboutActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.share_weichat_layout, null);
			dialogLayout.findViewById(R.id.llWeixin).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Each target first checks that the client is installed, and shows a toast
					// instead of sharing when it is not.
					if (!CommonUtil.checkWeiChatInstall(AboutActivity.this))
					{
						Toaster.showToast(
								AboutActivity.this,
								"亲，你还没有安装微信客户端哦~",
								1000);
					}
					else
					{
						send2Weixin();
					}
				}
			});

			dialogLayout.findViewById(R.id.llWeixinFriend).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					if (!CommonUtil.checkWeiChatInstall(AboutActivity.this))
					{
						Toaster.showToast(
								AboutActivity.this,
								"亲，你还没有安装微信客户端哦~",
								1000);
					}
					else
					{
						send2WeixinFriend();
					}
				}
			});
			dialogLayout.setMinimumWidth(1000);

			Window win = share2WeichatDialog.getWindow();
			LayoutParams lp = win.getAttributes();

			lp.x = 0;
			lp.y = -1000;
			// Places the dialog window at the bottom of the screen with no horizontal offset.
			lp.gravity = Gravity.BOTTOM;
			share2WeichatDialog.onWindowAttributesChanged(lp);
			share2WeichatDialog.setCanceledOnTouchOutside(true); 
			share2WeichatDialog.setContentView(dialogLayout); 
		}

		if (share2WeichatDialog != null)
		{
			if (!share2WeichatDialog.isShowing())
			{
				share2WeichatDialog.show();
			}
		}
	}

	/**
	 * 发送到微信朋友圈
	 */
	public void send2WeixinFriend()
	{
		// The dialog closes before the version check, so it is gone whether or not the share goes
		// ahead.
		if (share2WeichatDialog != null)
		{
			if (share2WeichatDialog.isShowing())
			{
				share2WeichatDialog.dismiss();
			}
		}
		// A client reporting a lower API level gets a toast and isTimeline stays false, so nothing
		// is sent.
		if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION)
		{
			isTimeline = true;
			send2Weichat();
		}
		else
		{
			isTimeline = false;
			Toast.makeText(AboutActivity.this, "你的微信客户端不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送到微信好友
	 */
	public void send2Weixin()
	{
		if (share2WeichatDialog != null)
		{
			if (share2WeichatDialog.isShowing())
			{
				share2WeichatDialog.dismiss();
			}
		}
		// Set here because send2Weichat reads it to choose single-chat delivery.
		isTimeline = false;
		send2Weichat();
	}

	/**
	 * 发起一个链接类型的分享
	 */
	public void send2Weichat()
	{
		WXWebpageObject webpage = new WXWebpageObject();
		String url = "http://reader.example/huanqiu.html";
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getResources().getString(R.string.app_name)+"手机看小说";
		String discription = "熄灯的被窝，拥挤的地铁，漫长的等待，点击下载一本书陪你度过那孤独的时光";
		msg.description = discription;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.about_share_logo);
		// The second argument asks bmpToByteArray to recycle the bitmap after encoding, so thumb
		// is not used afterwards.
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// isTimeline, set by the caller just before this call, picks timeline or single-chat
		// delivery.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	public void onClick_CheckUpdates_Event()
	{
		RequestHttpClient mRequestHttpClient = RequestHttpClient.getInstance();
		mRequestHttpClient.checkUpdate(new CheckUpdatesResponseHandler(mContext), mContext, "android");
	}

	class CheckUpdatesResponseHandler extends CommonResponseHandler
	{

		public CheckUpdatesResponseHandler(Context context)
		{
			super(context);
		}

		@Override
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			LogUtil.e("reader",content);
			// Parsed as the class at index 3 of RequestManager.beansList; parserGson returns null
			// on bad JSON, which leads to the hint toast below.
			mVerUpdateResp = (VerUpdateResp) parserGson(content,(Class<VerUpdateResp>) RequestManager.beansList.get(3));
			if (mVerUpdateResp != null
					&& !TextUtils.isEmpty(mVerUpdateResp.getInfocode())
					&& "0000".equals(mVerUpdateResp.getInfocode()))
			{
				VersionData mVersionData = mVerUpdateResp.mVersionData;
				if (mVersionData != null)
				{
					// A version name identical to the installed one, ignoring case, skips the
					// comparison and shows the hint.
					if (!CommonUtil.getInstance().getVersionNameInfo()
							.equalsIgnoreCase(mVersionData.vernumber))
					{
						String currentVer = CommonUtil.getInstance().getVersionNameInfo();
						String newVer = mVersionData.vernumber;

						// Stays true when the server's version name is empty, so the update dialog
						// opens without any comparison.
						boolean b = true;
						if (!TextUtils.isEmpty(newVer))
						{
							// Versions are compared segment by segment as integers of their digits.
							// For example, "1.2.10" is older than "1.3.0" because 3 > 2 in the second
							// segment; letters such as "-beta" are left out of each segment.
							if (StringUtils.compareVersions(currentVer, newVer) >= 0)
								b = false;
						}

						// Example: installed "1.2.0" against server "1.3.0" compares below zero,
						// so the dialog opens; a server "1.1.0" gives the hint toast.
						if (b)
						{
							BusinessUtil mBusinessUtil = new BusinessUtil(mContext);
							mBusinessUtil.showVerNoticeDialog(mVersionData);
						}
						else
							Toast.makeText(mContext, R.string.check_update_hint, Toast.LENGTH_SHORT).show();
					}
					else
						Toast.makeText(mContext, R.string.check_update_hint, Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(mContext, R.string.check_update_hint, Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(mContext, R.string.check_update_hint, Toast.LENGTH_SHORT).show();
		}

		/**
		 * A network failure shows nothing to the user here.
		 */
		@Override
		public void onFailure(Throwable error, String content)
		{
			super.onFailure(error, content);
		}
	}

	public void getEditorList()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				RequestHttpClient mRequestHttpClient = RequestHttpClient.getInstance();
				// Sends the stored user id, or an empty string when none is saved.
				mRequestHttpClient.getEditorList(new EditorListResponseHandler(mContext),
						StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_id"));
			}
		}).start();
	}

	class EditorListResponseHandler extends CommonResponseHandler
	{
		public EditorListResponseHandler(Context context)
		{
			super(context);
		}

		@Override
		public void onSuccess(String content)
		{
			super.onSuccess(content);
			LogUtil.e("reader",content);
			mEditorListInfoResp = (EditorListInfoResp) parserGson(content,EditorListInfoResp.class);
			if (mEditorListInfoResp != null
					&& !TextUtils.isEmpty(mEditorListInfoResp.getInfocode())
					&& "0000".equals(mEditorListInfoResp.getInfocode()))
			{
				// The field is replaced before the message is posted, so setEditorInfo builds the
				// grid from the new list.
				editorInfoList = mEditorListInfoResp.editorInfoList;
				mLoadingDialogHandler.sendEmptyMessage(1);
			}
			else
			{
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onFailure(Throwable error, String content)
		{
			// Any failure reaches the same toast as a reply with a code other than "0000".
			mLoadingDialogHandler.sendEmptyMessage(0);
			super.onFailure(error, content);
		}
	}

	private void setEditorInfo()
	{
		if (editorInfoList != null && editorInfoList.size() >= 0)
		{
			GridView gridview = (GridView) findViewById(R.id.gridview);
			gridview.setSelector(R.drawable.grid_selector);
			// A new adapter is set on every successful load; it holds the list instance that
			// editorInfoList refers to at that moment.
			gridview.setAdapter(new ImageAdapter(this, editorInfoList));
			gridview.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					Intent intent = new Intent(mContext,EditorInfoActivity.class);
					// Passes the clicked editor's id, name and header image URL to
					// EditorInfoActivity.
					intent.putExtra("editorId", editorInfoList.get(position).editorId);
					intent.putExtra("editorName", editorInfoList.get(position).editorName);
					intent.putExtra("editorHeaderUrl", editorInfoList.get(position).editorHeaderUrl);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Message 0 means the load failed and shows a toast; 1 means editorInfoList is ready and
	 * builds the grid. Created as a field, it is bound to the looper of the thread that constructs
	 * the activity, so both cases run on the main thread.
	 */
	private Handler mLoadingDialogHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
				{
					Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				}
				break;
				case 1:
				{
					setEditorInfo();
				}
				break;
			}
		}
	};

	//编辑适配器
	class ImageAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<EditorInfoResp> editorInfoList;

		private Integer[] mImageIds = { R.drawable.bg5, R.drawable.bg2, R.drawable.bg3,
				R.drawable.bg4, R.drawable.bg5, R.drawable.bg2, R.drawable.bg4,
				R.drawable.bg3, R.drawable.bg4 };

		public ImageAdapter(final Context c, List<EditorInfoResp> infoList)
		{
			mContext = c;
			editorInfoList = infoList;

		}

		@Override
		public int getCount()
		{
			// The count follows the list given to the constructor; it does not change if
			// editorInfoList is later replaced.
			return editorInfoList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent)
		{
			// Recycled rows are reused; only missing ones are inflated.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.about_layout_photo_item, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			ImageLoaderLocal mImageLoaderLocal = new ImageLoaderLocal();
			// Loads the editor's header image from its URL into the row's ImageView, using a new
			// loader on each call.
			mImageLoaderLocal.loadDrawablePhoto(editorInfoList.get(position).editorHeaderUrl, iv, 2);
			return convertView;
		}
	}
}
