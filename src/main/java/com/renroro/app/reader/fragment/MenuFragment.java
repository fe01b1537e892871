/*
 * A left sliding-menu fragment showing the user's avatar and nickname above five entries
 * (notifications, sign-in, recharge, special price, rankings), each opening an activity, with
 * notifications and recharge sending logged-out users to the login screen instead. onCreateView
 * reads the login state and nickname from StorageUtils and builds the list. onActivityCreated then
 * calls loadPhoto, which needs left_icon from onCreateView. loadPhoto shows a cached portrait
 * file, or a background thread downloads it, writes it to disk and posts to a main-thread Handler
 * that displays it. The host injects the SlidingMenu and ContentFragment, and both are
 * null-checked before use; updateMsgFalg refreshes the login state, nickname and red dot.
 */
package com.renroro.app.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.ui.BaseWebViewActivity;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.BookSpecialPriceActivity;
import com.renroro.app.reader.ui.NotificationCenterActivity;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.ui.RechargeWebViewActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 左侧SlidingMenu菜单fragment
 */
public class MenuFragment extends Fragment {
	// 代表侧拉菜单
	private SlidingMenu sm;
	// 主页界面
	private ContentFragment mContentFragment;
	// 上下文
	private Context mContext;
	// 左边侧拉菜单列表
	private ListView mListView;
	/**
	 * Created in onCreateView; updateMsgFalg does nothing while it is still null.
	 */
	private ListAdapter myAdapter;

	int index = -1;

	ImageView left_icon;

	/**
	 * Parallel lists: the entry at index i of data pairs with the icon at index i of dataImage,
	 * and the adapter holds these same list objects.
	 */
	private List<String> data = new ArrayList<String>();
	private List<Integer> dataImage = new ArrayList<Integer>();

	/**
	 * Cached result of isLogin(), refreshed in onCreateView and updateMsgFalg, and read by the
	 * click handlers.
	 */
	boolean isLogin;

	/**
	 * Base URL; loadPhoto appends photoName plus ".jpg" to it.
	 */
	String photoUrl = "http://reader.example/android2/usercenter/userheadimg/";

	/**
	 * Shared by the local cache path and the download URL, so a downloaded portrait is found under
	 * the same name next time.
	 */
	String photoName = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Called before super and after onCreateView, because loadPhoto writes into left_icon,
		// which is assigned there.
		loadPhoto();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps its fields, including the two lists, when the activity is
		// recreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		isLogin();
		View view = inflater.inflate(R.layout.menu_left, null);
		// 左侧list
		mListView = (ListView) view.findViewById(R.id.left_listview);
		// 左侧布局宽度为屏幕宽度的0.4
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.left);
		// The menu panel is 40% of the display width, e.g. 432 px on a 1080 px screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (getActivity().getWindowManager().getDefaultDisplay()
						.getWidth() * 0.4), LinearLayout.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(params);
		
		left_icon = (ImageView) view.findViewById(R.id.left_icon);

			
		// Tapping the avatar closes or opens the menu and switches the content pager to page 3.
		left_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sm != null) {
					sm.toggle();
					
				}
				if (mContentFragment != null) {
					mContentFragment.getmPager().setCurrentItem(3);
				}
				
			}
		});
		
		// 先从本地获取
		String menu_name = StorageUtils.getUserLoginInfo(mContext,
				"nickname");
		// With no stored nickname, the text from the layout stays.
		if (!TextUtils.isEmpty(menu_name)) {
			((TextView) view.findViewById(R.id.nick_name)).setText(menu_name);
		}

		
		//初始化左侧list
		data.clear();
		// The lists are cleared first because the retained instance keeps them; otherwise each new
		// view would append a second set of five entries.
		dataImage.clear();
		// This order fixes the positions 0 to 4 used by the switch in the click handler.
		data.add("通知");
		data.add("签到");
		data.add("充值");
		data.add("特价");
		data.add("排行");

		
		// 初始化图标
		dataImage.add(R.drawable.notify2_icon);
		dataImage.add(R.drawable.qiandao);
		dataImage.add(R.drawable.chongzhi);
		dataImage.add(R.drawable.tejia);
		dataImage.add(R.drawable.paihang);


		// 将五项功能添加到list中
		myAdapter = new ListAdapter(data, dataImage);
		mListView.setAdapter(myAdapter);
		// 添加项单击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				switch (position) {
				case 0:
					
					// Logged-out users get the login screen in place of the notification center.
					if(!isLogin){
						Intent intent_log = new Intent(mContext, BookLoginActivity.class);
						mContext.startActivity(intent_log);
						break;
					}
					
					Intent intent_class = new Intent(mContext,
							NotificationCenterActivity.class);
					mContext.startActivity(intent_class);
					
					// Clearing has_msg and refreshing the adapter hides the red dot on row 0.
					StorageUtils.setHasMsgInfo(mContext, "has_msg", false);
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
					break;

				case 1:
					Intent intent_js = new Intent(mContext,BaseWebViewActivity.class);
					intent_js.putExtra("baseUrl", "http://reader.example/android/new/signin.jsp");
					intent_js.putExtra("fromNotify", true);
					mContext.startActivity(intent_js);
					break;
				case 2:
					if(!isLogin){
						Intent intent_log = new Intent(mContext, BookLoginActivity.class);
						mContext.startActivity(intent_log);
						break;
					}
					// Phone number and user name default to "" when null before being put into the
					// recharge URL.
					String st_nick = StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber") == null?"":StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber");
					
					String UserName = StorageUtils.getUserLoginInfo(mContext,
							"user_name") == null?"":StorageUtils.getUserLoginInfo(mContext,
							"user_name");
					Intent intent = new Intent(mContext, RechargeWebViewActivity.class);
					intent.putExtra("url", "http://reader.example/android/charge/recharge.jsp?mobilenumber="+st_nick+"&user_name="+UserName);
					intent.putExtra("title_name", mContext.getString(R.string.my_recharge));
					startActivity(intent);
					break;
					
					
				case 3:
					Intent intentPrice = new Intent(getActivity(), BookSpecialPriceActivity.class);
					getActivity().startActivity(intentPrice);
					break;
				case 4:
					// The rank arrays are filled elsewhere; until both exist only a toast is
					// shown, and the first id becomes the initial rank.
					if(BusinessUtil.rankDataIdArr == null || BusinessUtil.rankDataTypeArr == null){
						 Toast.makeText(mContext, "获取数据中，请稍等", Toast.LENGTH_SHORT).show();
						break;
					}
					Intent intentRank = new Intent(getActivity(), RankViewPagerActivity.class);
					intentRank.putExtra("rankDataId", BusinessUtil.rankDataIdArr[0]);
					intentRank.putExtra("rankDataIdArr", BusinessUtil.rankDataIdArr);
					intentRank.putExtra("rankDataTypeArr", BusinessUtil.rankDataTypeArr);
					startActivity(intentRank);
					break;
				}
			}
		});

		
		
		
		return view;  
	}

	/**
	 * Adapter for the menu rows; it inflates a fresh row on every getView call and shows the red
	 * dot only on row 0 when the stored has_msg flag is set.
	 */
	private class ListAdapter extends BaseAdapter {

		private List<String> data;
		private List<Integer> dataImage;
		private int selectPosition;

		ListAdapter(List<String> apps, List<Integer> images) {
			data = apps;
			dataImage = images;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so a row's red-dot visibility for positions other than 0
			// is whatever the layout defines.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.left_menu_list_item, null);
			TextView mTextView = (TextView) view
					.findViewById(R.id.left_list_text);
			mTextView.setText(data.get(position));
			ImageView mImageView = (ImageView) view
					.findViewById(R.id.left_list_image);
			mImageView.setBackgroundResource(dataImage.get(position));
			ImageView mMsgImg = (ImageView)view.findViewById(R.id.red_msg);

			// 第一项（通知）有新消息时显示红点
			if(position == 0){
				if(StorageUtils.getHasMsgInfo(mContext,  "has_msg")){
					mMsgImg.setVisibility(View.VISIBLE);
				}else{
					mMsgImg.setVisibility(View.GONE);
				}
			}

			return view;
		}

		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
		}
	}

	// 判断是否登陆
	private void isLogin() {
		// Logged in means a non-empty stored user_id.
		if (!TextUtils.isEmpty(StorageUtils.getUserLoginInfo(mContext,
				"user_id"))) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}

	private void initview() {
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public ContentFragment getmContentFragment() {
		return mContentFragment;
	}

	public void setmContentFragment(ContentFragment mContentFragment) {
		this.mContentFragment = mContentFragment;
	}

	public void loadPhoto() {
		  // The logo is shown first as a rounded placeholder and stays shown if the cached file is
		  // empty or the download fails.
		  Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		  CommonUtil.toRoundCorner(bp, 2.0f);
		  left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(bp, 2.0f)));
			  
			  // The name is the lowercase MD5 of "book_crop_" plus the stored user id; a null id
			  // concatenates as the text "null".
			  photoName = Md5Util.getMD5Str("book_crop_"
						+ StorageUtils.getUserLoginInfo(getActivity(),
								"user_id")).toLowerCase();
		
		  
		  // A non-empty cached file is decoded and shown; a zero-length one falls back to the
		  // logo; a missing one starts a download.
		  if(new File(StorageUtils.FILE_ROOT+"/portrait/"+photoName + ".jpg").exists()){
			  if(new File(StorageUtils.FILE_ROOT+"/portrait/"+photoName + ".jpg").length() > 0){
				  left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT
							+"/portrait/"+photoName + ".jpg"),2.0f)));
			  }else{
				  left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(bp,2.0f)));
			  }
		  }else {
			  startDownPhoto(photoUrl + photoName + ".jpg");
		  }

	}

	private void startDownPhoto(final String coverUrl) {

		// The no-argument Handler binds to the calling thread's Looper, which is the main thread
		// from onActivityCreated, so message 1 updates the view on the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT
							+"/portrait/"+photoName + ".jpg"),2.0f)));
					break;
				}
				super.handleMessage(msg);
			}

		};
		new Thread() {
			public void run() {
				try {
					LogUtil.e("startDownPhoto", "startDownPhoto:"+coverUrl);
					InputStream is = null;
					BufferedOutputStream bos = null;
					try {
						is = new URL(coverUrl).openStream();
						Bitmap d = BitmapFactory.decodeStream(is);
						// If the stream can't be decoded as an image, nothing is written and the
						// finally block still closes the stream.
						if (d == null) {
							return;
						}
						
						File file_dir = new File(StorageUtils.FILE_ROOT + "/portrait/");
						if(!file_dir.exists()){
							// mkdir creates only the last directory level, so FILE_ROOT itself
							// must already exist for the write to succeed.
							file_dir.mkdir();
						}
						
						File file = new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName
								+ ".jpg");
						
						// A missing file is created first; an existing one is overwritten by the
						// FileOutputStream opened below.
						if(file.exists()){
							file.deleteOnExit();
						}else{
							file.createNewFile();
						}
						
						bos = new BufferedOutputStream(new FileOutputStream(file));
						
						// The image is re-encoded as JPEG at quality 80 rather than saved as the
						// raw downloaded bytes.
						d.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
						
						is.close();
						// Message 1 is sent only after the file is written, so the handler always
						// decodes a complete file.
						handler.sendEmptyMessage(1);

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// These calls cover the early return and exception paths; on success the
						// streams were already closed above.
						StorageUtils.closeQuietly(bos);
						StorageUtils.closeQuietly(is);
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}.start();
	}
	
	
	/**
	 * Re-reads the login state and nickname, which may have changed on other screens, then redraws
	 * the rows so the red dot matches has_msg; it does nothing before the adapter exists.
	 */
	public void updateMsgFalg(){
		if(myAdapter != null){
			// 登录状态与昵称可能已在别的页面改变
			isLogin();
			String menu_name = StorageUtils.getUserLoginInfo(mContext, "nickname");
			if (!TextUtils.isEmpty(menu_name)) {
				((TextView) getView().findViewById(R.id.nick_name)).setText(menu_name);
			}
			myAdapter.notifyDataSetChanged();
		}
	}
}
