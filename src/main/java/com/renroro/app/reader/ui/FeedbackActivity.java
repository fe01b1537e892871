/*
 * Shows a feedback screen with two tabs: a list of common questions taken from Constant.NORMAL_QA,
 * and a "my questions" pane where the user submits text and reads replies. onCreate binds the
 * views, wires the clicks, gathers the request parameters and fills the common-question list;
 * tapping an item opens FeedbackNormalInfoActivity with its position. Selecting the my-questions
 * tab requests replies; FeedBackAnswerResponseHandler stores the result in suggestInfoList and
 * getAnswer rebuilds the pane from it. Submitting first adds a local question and placeholder
 * reply, then sends the request, whose handler only shows a toast. The user avatar comes from a
 * cached file named by an MD5 of the user id and is downloaded on a background thread when the
 * file is absent.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.FeedbackAnswerResp;
import com.renroro.app.reader.response.beans.FeedbackInfoResp;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.SingleLayoutListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Set to this in onCreate so the inner handler classes and the list click listener can reach
	 * the activity.
	 */
	private Context mContext;
	private TextView normal_qa,my_qa;
	private LinearLayout normal_qa_list,my_qa_list;
	private LinearLayout my_suggest_l,my_answer_l;
	private EditText my_qa_et;
	private Button my_qa_btn;
	
	private ScrollView suggest_scroll;
	private RelativeLayout my_qa_submit;
	
	/**
	 * Placeholder block inside the activity layout, shown only while there are no replies to list.
	 */
	private LinearLayout default_my_qa_l;
	/**
	 * Text view of the placeholder block; getAnswer declares a local with the same name for each
	 * reply row, so only its empty-list branch uses this field.
	 */
	private TextView mEditText_answer;
	
	private LayoutInflater inflater;
	
    private SingleLayoutListView mListView;
    private NormalQAListAdapter mAdapter;
    
	private Resp mResp;
	private FeedbackInfoResp mFeedbackInfoResp;
	
	/**
	 * Right-hand avatar of the placeholder block; like mEditText_answer, it is shadowed by a local
	 * inside getAnswer's loop.
	 */
	ImageView head_right_icon;
	
	/** 滑动返回 **/
	private SwipeBackLayout mSwipeBackLayout;

	/**
	 * Written by loadPhoto and read later by the download thread and its handler to build the
	 * cache path, so it must be set before startDownPhoto runs.
	 */
	String photoName = "";
	/**
	 * Static, so download threads from every instance of this screen run one at a time; together
	 * with the length check inside run, only the first thread downloads and later ones just show
	 * the file it wrote.
	 */
	private static final Object PHOTO_LOCK = new Object();
	/**
	 * Base address; loadPhoto appends photoName plus ".jpg" to form the download URL.
	 */
	String photoUrl = "http://reader.example/android2/usercenter/userheadimg/";
	
	/**
	 * Filled by getReParams from the stored "user_id" login value and sent as the user key of both
	 * requests.
	 */
	private String mobilenumber = ""; //手机号
    private String content = ""; //反馈意见内容
    private String versionnumber = ""; //客户端版本号
    private String mobiletype = ""; //移动设备类型
    private String imei = ""; //IMEI 码 
	
	/**
	 * Starts empty and is replaced wholesale by the reply handler, which may leave it null;
	 * getAnswer checks for both null and empty.
	 */
	List<FeedbackAnswerResp> suggestInfoList = new ArrayList<FeedbackAnswerResp>();

	/**
	 * initview must run before setOnlistener, which attaches listeners to the views it found, and
	 * getReParams must run before any click can send a request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.feedback_layout);
		initview();
		setOnlistener();
		getReParams();
		initData();          //初始化公共问题信息
	}
	
	//获取回复的信息
	private void getAnswer() {
		
		
		// Each call clears my_answer_l and rebuilds it, so selecting the tab again does not
		// duplicate rows; with two replies the container ends up holding four views: question,
		// reply, question, reply.
		if(suggestInfoList!=null&&suggestInfoList.size()>0) {
			
			my_answer_l.removeAllViews();
			
			for (int i = 0; i < suggestInfoList.size(); i++) {
			
			//意见界面
			   View view = LayoutInflater.from(mContext).inflate(R.layout.feedback_suggest_item_layout,null);
			   EditText normal_qa_e = (EditText)view.findViewById(R.id.normal_qa_e);
			   // Called for every row; while the cached avatar file is missing, each call may
			   // start its own download thread.
			   ImageView head_left_icon = (ImageView)view.findViewById(R.id.head_left_icon);
			   //加载用户头像
			   loadPhoto(head_left_icon);
			   
			   normal_qa_e.setText(suggestInfoList.get(i).questionContent);
			   
			   my_answer_l.addView(view);
			   
			   //回复界面
			   View sview = LayoutInflater.from(mContext).inflate(R.layout.feedback_answer_item_layout,null);
			   TextView mEditText_answer = (TextView)sview.findViewById(R.id.normal_as_e); 
			   ImageView head_right_icon = (ImageView)sview.findViewById(R.id.head_right_icon);
               Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
    		   //设置头像
    		   head_right_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(bitmap, 2)));
			   
    		   // A question with no reply text yet shows a pending notice instead of an answer.
    		   if(TextUtils.isEmpty(suggestInfoList.get(i).suggestContent)){
    			   mEditText_answer.setText("您好，该问题正在处理中，请耐心等待回复。");
    			   
    		   }else {
    			   
    			String time = suggestInfoList.get(i).suggestTime;
   				// suggestTime is parsed as epoch milliseconds and formatted as yyyy-MM-dd HH:mm in
   				// the device's default time zone; Long.parseLong throws NumberFormatException on a
   				// non-numeric string, and an empty string is left unchanged.
   				if(!TextUtils.isEmpty(time)) {
   				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
   				long lcc = Long.parseLong(time);
   				String times = format.format(new Date(lcc));
   				time = times;
   				}
    			   
    			mEditText_answer.setText(suggestInfoList.get(i).suggestContent+" \n"+time);
    		   }
			   my_answer_l.addView(sview);
			   
			   
			}
			
			// Rows added by toSuggest sit in my_suggest_l, not my_answer_l, so they are left
			// untouched by this rebuild.
			default_my_qa_l.setVisibility(View.GONE);
			
		}else {
			
			// Clears any earlier reply rows and fills the placeholder's own views with the logo
			// and a fixed message before showing the placeholder.
			my_answer_l.removeAllViews();
			// 读取对应图标
		    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		    //设置头像
		    head_right_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(bitmap, 2)));
    		mEditText_answer.setText("您的反馈是我们进步的动力");
			default_my_qa_l.setVisibility(View.VISIBLE);
		}
		
		
		
	}
	
	
	//获取请求所需的参数
	private void getReParams() {
		
		// A missing login value becomes an empty string; the lookup is done twice, once for the
		// null test and once for the value.
		mobilenumber = StorageUtils.getUserLoginInfo(mContext , "user_id") == null ?"" : StorageUtils.getUserLoginInfo(mContext , "user_id");
		versionnumber = CommonUtil.getInstance().getVersionNameInfo();
    	// The device type is sent with an "android|" prefix.
    	mobiletype = "android|"+CommonUtil.getInstance().getPhoneTypeInfo();
    	imei = CommonUtil.getInstance().getImeiInfo(mContext);
	}
	
	//初始化公共问题信息
	private void initData(){
		// With no common questions the adapter and list view are never created and the list stays
		// empty.
		if(Constant.NORMAL_QA == null || Constant.NORMAL_QA.length == 0){
			return;
		}
		
		mAdapter = new NormalQAListAdapter(this);
        
        mListView = (SingleLayoutListView)findViewById(R.id.normal_qa_ListView);
        mListView.setAdapter(mAdapter);
        
        // The position passed as "index" is used by FeedbackNormalInfoActivity to read both the
        // question and the answer arrays.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent(mContext, FeedbackNormalInfoActivity.class);
				intent.putExtra("index", position);
				mContext.startActivity(intent);
			}
		});
        
	}
	
	/**
	 * Looks up the views of the content layout; setContentView must already have run.
	 */
	private void initview() {
		
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		normal_qa_list = (LinearLayout)findViewById(R.id.normal_qa_list);   //常见问题列表
		my_qa_list = (LinearLayout)findViewById(R.id.my_qa_list);           //我的问题列表
		
		my_suggest_l = (LinearLayout)findViewById(R.id.my_suggest_l);
		my_answer_l = (LinearLayout)findViewById(R.id.my_answer_l);
		
		my_qa_submit = (RelativeLayout)findViewById(R.id.my_qa_submit);     //我的问题 提交布局
		
		normal_qa = (TextView)findViewById(R.id.normal_qa); //常见问题按钮
		my_qa = (TextView)findViewById(R.id.my_qa);         //我的问题按钮
		
		my_qa_et = (EditText)findViewById(R.id.my_qa_et1);
		
		my_qa_btn = (Button)findViewById(R.id.my_qa_btn);
		
		suggest_scroll = (ScrollView)findViewById(R.id.suggest_scroll);
		
		default_my_qa_l = (LinearLayout)findViewById(R.id.default_my_qa_l);
		// These two views belong to the placeholder block, not to the reply rows that getAnswer
		// inflates.
		mEditText_answer = (TextView)findViewById(R.id.normal_as_e); 
		
		head_right_icon = (ImageView)findViewById(R.id.head_right_icon);
		
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
		    	finish();
			}
		});
		
		TextView mTextView_edit =  (TextView)findViewById(R.id.title_edit);
		mTextView_edit.setText("意见反馈");
		findViewById(R.id.title_right).setVisibility(View.GONE);
		
	}
	
	private void setOnlistener() {
		
		normal_qa.setOnClickListener(this);
		my_qa.setOnClickListener(this);
		my_qa_btn.setOnClickListener(this);
		
	}
	
	private void startDownPhoto(final String url,final ImageView left_icon) {
    	
    	// Created on the calling thread, which is the UI thread when called from loadPhoto, so
    	// handleMessage can safely update the ImageView there.
    	final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Message 1 means the cache file is ready; the path is rebuilt from photoName at
				// the moment the message is handled.
				switch (msg.what) {
				case 1:
					left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(
							BitmapFactory.decodeFile(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg"), 2)));
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
    	};
		
		Thread thread  =new Thread()
		{
			public void run() {
				// The existence check and the write happen inside this lock, so two threads cannot
				// write the same file at once.
				synchronized (PHOTO_LOCK) {
				InputStream is = null;
				BufferedOutputStream stream = null;
				// A file already written by an earlier thread is shown instead of downloading again.
				if (new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg").length() > 0) {
					handler.sendEmptyMessage(1);
					return;
				}
				try{
					 LogUtil.e("startDownPhoto", "startDownPhoto:"+url);
		             Bitmap bmpDefaultPic = null;  
		                  
		             try { 
		            	    // A malformed URL or a network failure lands in the catch blocks below
		            	    // and the default avatar stays.
		            	    URL picUrl = new URL(url);  
		                    // 获得连接  
		                    is = picUrl.openStream(); 
		                    bmpDefaultPic = BitmapFactory.decodeStream(is); 
		                    if (bmpDefaultPic == null) {
		                    	return;
		                    }
		                    
		                    // mkdir creates only the last directory level; if it fails, creating
		                    // or opening the file throws IOException, which is caught below.
		                    File tempFile = new File(StorageUtils.FILE_ROOT + "/portrait/");
		        			if (!tempFile.exists()) {
		        				tempFile.mkdir();
		        			}
		                    
		                    File file = new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg");
		                    
		                    if(file.exists()) {
                              	file.deleteOnExit();
		                    }else {
		                    	  file.createNewFile();
		                    }
		                    
		        			// FileOutputStream truncates any existing content before the new JPEG
		        			// is written.
		        			stream = new BufferedOutputStream(new FileOutputStream(file));
		                    
		        			// A response that is not a decodable image returned above, before any
		        			// file was created, so no message is sent and the default avatar stays.
		        			bmpDefaultPic.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		        			// The stream is flushed and closed before message 1 is sent, so the
		        			// handler decodes a complete file.
		        			stream.flush();
		        			stream.close();
		        			is.close();
		        			handler.sendEmptyMessage(1);
		        			
		                } catch (MalformedURLException e) {  
		                      e.printStackTrace();  
		                } catch (IOException e) {  
		                      e.printStackTrace();  
		                }  
		                finally {
		                	// Covers the paths that threw before the explicit closes above; the
		                	// return taken for an undecodable image also passes through here.
		                	StorageUtils.closeQuietly(stream);
		                	StorageUtils.closeQuietly(is);
		                }
				}catch(Exception e) {
					e.printStackTrace();
				}
				}
			}
			
		};
		
		thread.start();
    }
    
	//提意见
	private void toSuggest(String  suggest) {
		
		// Hides the placeholder because the pane now holds at least this new question.
		default_my_qa_l.setVisibility(View.GONE);
		
		
		   //意见界面
		   View view = LayoutInflater.from(mContext).inflate(R.layout.feedback_suggest_item_layout,null);
		   EditText normal_qa_e = (EditText)view.findViewById(R.id.normal_qa_e);
		   ImageView head_left_icon = (ImageView)view.findViewById(R.id.head_left_icon);
		   //加载用户头像
		   loadPhoto(head_left_icon);
		   
		   normal_qa_e.setText(suggest);
		   
		   // my_suggest_l is never cleared in this screen, so submitted questions accumulate for
		   // as long as the activity lives.
		   my_suggest_l.addView(view);
		   
		   //回复界面
		   View sview = LayoutInflater.from(mContext).inflate(R.layout.feedback_answer_item_layout,null);
		   TextView mEditText_answer = (TextView)sview.findViewById(R.id.normal_as_e); 
		   ImageView head_right_icon = (ImageView)sview.findViewById(R.id.head_right_icon);
		   head_right_icon.setImageBitmap(CommonUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.logo), 2));
		   mEditText_answer.setText("您好，请稍后客服会给你反馈。");
		   my_suggest_l.addView(sview);
		
		
	}
	
    //加载用户头像
   public void loadPhoto(ImageView left_icon) {
	   
	   // 读取对应图标
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_head_default);
	//设置头像
   left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(bitmap, 2)));
	   
	   		// The file name is the lower-case MD5 of "book_crop_" plus the stored user id, so the
	   		// same user always maps to the same cache file.
	   		photoName = Md5Util.getMD5Str("book_crop_"+ StorageUtils.getUserLoginInfo(this, "user_id")).toLowerCase();
	   		// Three cases: a non-empty file is decoded and shown; an empty file keeps the default
	   		// avatar and is not downloaded again; a missing file starts a download and the default
	   		// shows until the handler replaces it.
	   		if (new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg").exists()) {
				if(new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg").length() > 0 ){
					left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(
							BitmapFactory.decodeFile(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg"), 2)));
				}else {
				   //设置头像
					left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(bitmap, 2)));	
				}
		} else {
			startDownPhoto(photoUrl+photoName+".jpg",left_icon);
		}
   
}

	@Override
	public void onClick(View v) {
		// Each tab swaps the text colour and background of both buttons and toggles which list and
		// submit bar are visible.
		switch (v.getId()) {
		case R.id.normal_qa: //常见问题
			
			normal_qa.setTextColor(getResources().getColor(android.R.color.white));
			my_qa.setTextColor(getResources().getColor(R.color.color7E7E7E));
			
			normal_qa.setBackgroundResource(R.drawable.feed_bg_left_select_corner);
			my_qa.setBackgroundResource(R.drawable.feed_bg_right_default_corner);
			normal_qa_list.setVisibility(View.VISIBLE);
			my_qa_list.setVisibility(View.GONE);
			my_qa_submit.setVisibility(View.GONE);
			break;
		case R.id.my_qa: //我的问题
			
			normal_qa.setTextColor(getResources().getColor(R.color.color7E7E7E));
			my_qa.setTextColor(getResources().getColor(android.R.color.white));
			
			normal_qa.setBackgroundResource(R.drawable.feed_bg_left_default_corner);
			my_qa.setBackgroundResource(R.drawable.feed_bg_right_select_corner);
			normal_qa_list.setVisibility(View.GONE);
			my_qa_list.setVisibility(View.VISIBLE);
			my_qa_submit.setVisibility(View.VISIBLE);
			
			// Replies are fetched every time this tab is selected, using the user id gathered in
			// getReParams.
			RequestHttpClient.getInstance().myfeedbackanswer(
					new FeedBackAnswerResponseHandler(mContext), mobilenumber);
			
			break;
		
		case R.id.my_qa_btn:  //提意见按钮
			// TextUtils.isEmpty does not trim, so whitespace-only input passes and is submitted.
			if(TextUtils.isEmpty(my_qa_et.getText().toString())) {
				Toast.makeText(mContext, "请输入要反馈的内容", 0).show();
			}else {
				
				// The local rows are added before the request is sent, so they stay even if the
				// request later fails.
				toSuggest(my_qa_et.getText().toString());
				
				// The text is read again here, so clearing the field at the end must stay after
				// this call.
				RequestHttpClient.getInstance().myfeedback(
						new FeedBackResponseHandler(mContext), mobilenumber,
						my_qa_et.getText().toString(), versionnumber,
						mobiletype, imei);
				
				CommonUtil.hideSoftInput(this);
				my_qa_et.setText("");
				// Resets the scroll view to its top after adding the new rows.
				suggest_scroll.scrollTo(0, 0);
			}
			break;
		}
	}
	
	/**
	 * Reads Constant.NORMAL_QA directly, so getCount and getView follow that array's length and
	 * contents.
	 */
	private class NormalQAListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		public NormalQAListAdapter(Context context) {
			
			mInflater = LayoutInflater.from(context);

		}
		
		@Override
		public int getCount() {
			
			return Constant.NORMAL_QA.length;
		}

		@Override
		public Object getItem(int position) {
			return Constant.NORMAL_QA[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if(getCount()==0){
				convertView = null;
			}else{
				// Reuses a recycled row's ViewHolder from its tag and inflates a new row only when
				// none is given.
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.normalqa_list_item, null);
					mHolder = new ViewHolder();
					
					mHolder.mName = (TextView)convertView.findViewById(R.id.tvName);				
					convertView.setTag(mHolder);
				}else{
					mHolder = (ViewHolder)convertView.getTag();
				}
				if(!TextUtils.isEmpty(Constant.NORMAL_QA[position])){
				    mHolder.mName.setText(Constant.NORMAL_QA[position]);
				}
			}
			return convertView;
		}
		
	}
	
	//列表项hold类
	private static class ViewHolder {
        private TextView mName;
	}
	
	//提意见回调
	class FeedBackResponseHandler extends CommonResponseHandler {

		public FeedBackResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String message) {
			super.onFailure(error, message);

		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);

			// The parse class is taken from index 0 of RequestManager.beansList and cast to Resp.
			mResp = (Resp) parserGson(content,
					RequestManager.beansList.get(0));

			// Only an info code of "0000" counts as success; a null or unparsed response shows the
			// failure toast.
			if (mResp != null
					&& !TextUtils.isEmpty(mResp.getInfocode())
					&& "0000".equals(mResp.getInfocode())) {

				Toast.makeText(mContext, "您的意见已提交，请等待回复", 0).show();

			} else {

				Toast.makeText(mContext, "您的意见提交失败，请重新提交", 0).show();
				
			}
		}
  }
    
	//获取回复回调
	class FeedBackAnswerResponseHandler extends CommonResponseHandler {

		public FeedBackAnswerResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onFailure(Throwable error, String message) {
			super.onFailure(error, message);

		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);

			// The parse class comes from index 9 of RequestManager.beansList; any other info code
			// leaves the pane unchanged.
			mFeedbackInfoResp = (FeedbackInfoResp) parserGson(content,
					RequestManager.beansList.get(9));

			if (mFeedbackInfoResp != null
					&& !TextUtils.isEmpty(mFeedbackInfoResp.getInfocode())
					&& "0000".equals(mFeedbackInfoResp.getInfocode())) {
							
				// Replaces the shared list reference before getAnswer rebuilds the pane from it.
				suggestInfoList = mFeedbackInfoResp.suggestInfoList;
				getAnswer();
				
			}
		}
  }
	
}
