/*
 * Loads the user's notification messages and lists them, and opens the right screen when one is
 * tapped. onCreate shows a loading dialog and starts a thread that sends the request. The response
 * handlers post message 0 (failure) or 1 (data ready) to mLoadingDialogHandler, which binds the
 * list and closes the dialog. A successful response replaces mList and also saves the whole
 * response object under a fixed MD5 key. A tap routes by the message's "group-case" type string,
 * and some targets depend on the login flag, which onCreate and onResume reread from stored user
 * info.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.MessageInfoResp;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class NotificationCenterActivity extends SwipeBackActivity{
	private Context mContext;
	private SingleLayoutListView mListView;
	private NotiCterListAdapter mAdapter;
	private MessageInfoResp mMessageInfoResp;
	private TextView ver_name;
	boolean isLogin;
	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * Holds the four row views, looked up once per inflated row and stored as the row's tag so
	 * recycled rows skip the lookups.
	 */
	private static class ViewHolder{
		private TextView mName;
		private ImageView mImage;
		private TextView tvContent;
		private TextView tvTime;
	}
	/**
	 * Starts empty and is replaced wholesale in onSuccess. The adapter and the item click listener
	 * both index into it, so it decides both the rows and the click targets.
	 */
	private List<MessageNewBean> mList=new ArrayList<MessageNewBean>();
	/**
	 * This handler is created with the activity, so it runs on the main thread's looper. Response
	 * callbacks reach the UI only through it, and both known cases close the dialog opened by
	 * buildAppData.
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
				CommonUtil.getInstance().dismissLoadingDialog();
				break;

			case 1:
				initData();
				CommonUtil.getInstance().dismissLoadingDialog();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * The dialog is shown before the thread starts, and it closes only when a handler message
	 * arrives.
	 */
	private void buildAppData() {
		CommonUtil.getInstance().showLoadingDialog("获取最新消息",this,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				onClick_synCloud_Event();
			}
		}).start();
	}
	private void initData(){
		// A successful response with an empty list still arrives here through message 1. It shows
		// the "no latest messages" toast and leaves the list view without an adapter.
		if(mList==null || mList.size()==0){
			Toast.makeText(mContext, "没有最新消息", Toast.LENGTH_SHORT).show();
			return;
		} else{
			mAdapter=new NotiCterListAdapter(this);
			mListView=(SingleLayoutListView)findViewById(R.id.mcloudListView);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
					MessageNewBean mMessageNewBean=mList.get(position);
					paxMsgType(mMessageNewBean.msgType,mMessageNewBean.msgUrl,mMessageNewBean.msgParams);
				}
			});
		}
	}
	/**
	 * 查看登录状态
	 */
	private void isLogin(){
		if(!TextUtils.isEmpty(StorageUtils.getUserLoginInfo(mContext, "user_id"))){
			isLogin = true;
		} else {
			isLogin = false;
		}
	}
	/**
	 * msgType is split on "-". The first part picks the group ("1" web, "2" book, "3" user centre)
	 * and the second part is parsed as an int to pick the case. For example, "2-4" opens the
	 * ranking screen with msgParams as rankDataId. A type with no second part, or a non-numeric
	 * one, throws, and the outer catch turns the tap into a no-op.
	 */
	private void paxMsgType(String msgType,String msgUrl,String msgParams) {
		try {
			if(!TextUtils.isEmpty(msgType)){
				String[] MsgTypes=msgType.split("-");
				if("1".equals(MsgTypes[0])){//1开头 跳转webview加载
					switch (Integer.valueOf(MsgTypes[1])) {
					case 1:
						Intent intent=new Intent(mContext, BaseWebViewActivity.class);
						intent.putExtra("baseUrl", msgUrl);
						intent.putExtra("fromNotify", true);
						intent.putExtra("notifyParam", "0");
						mContext.startActivity(intent);
						break;
					case 2:
						// isLogin is read again in onResume, so a login made on another screen
						// is seen here.
						if(isLogin){
							// A missing stored value becomes "" so the recharge query string gets
							// empty parameters instead of "null".
							String mobileNumber = (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber")==null?"":StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber"));
							String userName = (StorageUtils.getUserLoginInfo(mContext, "user_name")==null?"":StorageUtils.getUserLoginInfo(mContext, "user_name"));
							Intent mIntent=new Intent(mContext, RechargeWebViewActivity.class);
							mIntent.putExtra("url", "http://reader.example/android/charge/recharge.jsp?mobilenumber="+mobileNumber+"&user_name="+userName);
							mIntent.putExtra("title_name", mContext.getString(R.string.my_recharge));
							startActivity(mIntent);
						} else {
							Intent mIntent=new Intent(mContext, BookLoginActivity.class);
							mContext.startActivity(mIntent);
						}
						break;
					default:
						break;
					}
				} else if("2".equals(MsgTypes[0])){//2开头 跳转书籍相关
					switch (Integer.valueOf(MsgTypes[1])) {
					case 1:
						PocketreadingApplication.cc="";
						Intent mBookInfoActivity=new Intent(mContext, BookInfoActivity.class);
						mBookInfoActivity.putExtra("bookId", msgParams);
						startActivity(mBookInfoActivity);
						break;
					case 3:
						Intent mBookSpecialPriceActivity=new Intent(mContext, BookSpecialPriceActivity.class);
						startActivity(mBookSpecialPriceActivity);
						break;
					case 4:
						Intent mRankViewPagerActivity=new Intent(mContext, RankViewPagerActivity.class);
						mRankViewPagerActivity.putExtra("rankDataId", msgParams);
						// Every ranking launch passes the same four ids and types; only rankDataId
						// varies with the message.
						mRankViewPagerActivity.putExtra("rankDataIdArr",new String[]{"1","2","3","4"});
						mRankViewPagerActivity.putExtra("rankDataTypeArr",new String[]{"1","2","3","4"});
						startActivity(mRankViewPagerActivity);
						break;
					case 5:
						Intent mCommentListActivity=new Intent(mContext, TestCommentListActivity.class);
						mCommentListActivity.putExtra("bookId", msgParams);
						startActivity(mCommentListActivity);
						break;
					default:
						break;
					}
				} else if("3".equals(MsgTypes[0])){//3开头 跳转到用户中心
					switch (Integer.valueOf(MsgTypes[1])) {
					case 1:
						if (isLogin) {
							Intent mIntent = new Intent(mContext,BookUserEditActivity.class);
							mContext.startActivity(mIntent);
						} else{
							Intent mIntent = new Intent(mContext,BookLoginActivity.class);
							mContext.startActivity(mIntent);
						}
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}
	private void testNetSdk() {
		// The response handler for this request only logs on success. On failure it toasts and
		// posts message 0, which also closes the loading dialog.
		RequestHttpClient.getInstance().testNetSdk(new NetSdkResponseHandler(mContext),"sample_account","sample_account");
	}
	public void initDateActivity(){
		buildAppData();
	}

	/**
	 * This is called on the worker thread started by buildAppData. Results come back through
	 * NotifyCenterResponseHandler.
	 */
	public void onClick_synCloud_Event() {
		RequestHttpClient.getInstance().notifyCenter(new NotifyCenterResponseHandler(mContext), mContext);
	}
	class NotifyCenterResponseHandler extends CommonResponseHandler {
		public NotifyCenterResponseHandler(Context context) {
			super(context);
		}
		@Override
		public void onFailure(Throwable arg0, String arg1) {
			super.onFailure(arg0, arg1);
			
			// Message 0 makes the main thread show the failure toast and close the dialog.
			mLoadingDialogHandler.sendEmptyMessage(0);
		}
		@Override
		public void onSuccess(String datas) {
			super.onSuccess(datas);
			LogUtil.e("reader", datas);
			// The body is parsed with the class held at index 5 of RequestManager.beansList and
			// cast to MessageInfoResp.
			mMessageInfoResp=(MessageInfoResp) parserGson(datas, RequestManager.beansList.get(5));
			// Only a non-null response whose info code is exactly "0000" counts as success. Any
			// other code, or a parse that yields null, takes the failure path.
			if(mMessageInfoResp!=null && !TextUtils.isEmpty(mMessageInfoResp.getInfocode()) && ("0000").equals(mMessageInfoResp.getInfocode()) ){
				mList=mMessageInfoResp.messageInfoList;
				// The key is the MD5 of a fixed string, so every successful load saves under the
				// same key.
				String mNotificationCenter = Md5Util.getMD5Str("http://reader.example/android2/usercenter/messagecenter.jsppersonal");
				PocketreadingApplication.mApp.saveObject(mMessageInfoResp, mNotificationCenter);
				mLoadingDialogHandler.sendEmptyMessage(1);
			} else{
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}
	}
	class NetSdkResponseHandler extends CommonResponseHandler {
		public NetSdkResponseHandler(Context context) {
			super(context);
		}
		@Override
		public void onFailure(Throwable arg0, String arg1) {
			super.onFailure(arg0, arg1);
			Toast.makeText(mContext, "服务器请求超时", Toast.LENGTH_SHORT).show();
			mLoadingDialogHandler.sendEmptyMessage(0);
		}
		@Override
		public void onSuccess(String datas) {
			super.onSuccess(datas);
			LogUtil.e("reader", datas);
		}
	}
	private class NotiCterListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public NotiCterListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Reads the activity's mList directly, so the row count tracks whatever list onSuccess
			// last stored.
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.notifcenter_list_item,null);
				holder = new ViewHolder();
				holder.mImage = (ImageView) convertView.findViewById(R.id.ivIcon);
				holder.mName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageNewBean mMessageNewBean=mList.get(position);
			// With no head URL, the app logo is decoded and given rounded corners with radius 2.0.
			// Otherwise ImageLoaderLocal loads the URL into the row's image view.
			if (TextUtils.isEmpty(mMessageNewBean.msgHeadUrl)) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
				Bitmap _bitmap = CommonUtil.toRoundCorner(bitmap, 2.0F);
				holder.mImage.setImageBitmap(_bitmap);
			} else {
				new ImageLoaderLocal().loadDrawable(mMessageNewBean.msgHeadUrl,holder.mImage, 2);
			}
			// Each text is cleared before being set only when the field is non-empty. This keeps a
			// recycled row from showing the previous message's title, content or time.
			holder.mName.setText("");
			if(!TextUtils.isEmpty(mMessageNewBean.msgTitle)){
				holder.mName.setText(mMessageNewBean.msgTitle);
			}
			holder.tvContent.setText("");
			if(!TextUtils.isEmpty(mMessageNewBean.msgContent)){
				holder.tvContent.setText(mMessageNewBean.msgContent);
			}
			holder.tvTime.setText("");
			if(!TextUtils.isEmpty(mMessageNewBean.msgTime)){
				try {
					// msgTime must be epoch milliseconds in text. A non-numeric value throws and
					// is ignored, leaving the time view empty.
					String _t = CommonUtil.getTimebetween(Long.valueOf(mMessageNewBean.msgTime),System.currentTimeMillis());
					// The elapsed time from getTimebetween is shown with the suffix "前".
					holder.tvTime.setText(_t + "前");
				} catch (Exception e) {
				}
			}
			return convertView;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set first, because isLogin, the toasts and the request all use mContext.
		mContext = this;
		setContentView(R.layout.notification_center_layout);
		// Login state is sampled here and again in onResume.
		isLogin();
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NotificationCenterActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.title_edit)).setText("通知中心");
		// Starts the load as the last step, after the layout and title views exist.
		initDateActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the stored user id, so a login made while this screen was hidden takes effect
		// for the next tap.
		isLogin();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
