/*
 * Hosts the recharge flow in a WebView: it builds a start URL from stored login data, then lets
 * page links drive native actions. The WebViewClient sends "smsto" links to sendSms, which asks
 * the user to confirm and then sends the SMS through SmsManager. It sends "wtai" links to dialTel,
 * and it loads every other link itself. A sent-result receiver and a delivery receiver report the
 * outcome, and a delivery loads the success page. The back button and the title-bar back button
 * step through the web history, but they close the activity with RESULT_OK on a success page or
 * when there is no history left.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.fragment.ContentFragment;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.ViewUtil;
import com.renroro.app.reader.view.BaseWebView;

import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RechargeWebViewActivity extends SwipeBackActivity
{
	protected BaseWebView	web_content_data;
	private String			initRequestUrl;
	private LinearLayout	web_content_l;
	private ProgressBar		pbLoadUrl;
	private Context			mContext;
	private String	mobilenumber = "";
	private String	user_name;
	private String	user_Id      = "";
	private String	temp_phonenumber;
	private String	temp_userid  = "";
	private String	tempTel;
	/**
	 * Set just before goBack(), so that onPageStarted knows the page came from a back step and can
	 * skip one more entry past a "pay.do" page.
	 */
	private boolean	isGoBack;
	private SwipeBackLayout mSwipeBackLayout;
	
	/**
	 * requestWindowFeature runs before setContentView, as the window requires. initWebSettings has
	 * to run before initWebListener, because it is the step that binds web_content_data.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.recharge_web_layout);
		web_content_l = (LinearLayout) findViewById(R.id.web_content_l);
		web_content_l.setVisibility(View.VISIBLE);
		initWebSettings();
		initWebListener();
		pbLoadUrl = (ProgressBar) findViewById(R.id.pbLoadUrl);
		((TextView)findViewById(R.id.title_edit)).setText(mContext.getString(R.string.my_recharge));
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (web_content_data.canGoBack()) {
					String url = web_content_data.getUrl();
					
					if (!TextUtils.isEmpty(url) && (url.contains("http://reader.example/android/chargenew/smsfill-success.jsp?") || url.contains("http://reader.example/android/chargenew/zfbfill-success.jsp?"))) {
						setResult(RESULT_OK);
						finish();
					} 
					isGoBack = true;
					web_content_data.goBack();
				} else {
					setResult(RESULT_OK);
					finish();
				}
				
			}
		});
		// Each stored login value is turned into "" when it is null, so the query string never
		// holds the text "null".
		mobilenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber")==null?"":StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
		user_name = StorageUtils.getUserLoginInfo(mContext, "user_name")==null?"":StorageUtils.getUserLoginInfo(mContext, "user_name");
		user_Id = StorageUtils.getUserLoginInfo(mContext, "user_id")==null?"":StorageUtils.getUserLoginInfo(mContext, "user_id");
		temp_phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_name");
		// Starts from the device's own number and uses it unless a stored user name is present and
		// differs from temp_userid. In that case the user name is sent as telnumber.
		tempTel = CommonUtil.getNativePhoneNumber(mContext);
		if(temp_phonenumber != null && !temp_phonenumber.equalsIgnoreCase(temp_userid))
		{
			tempTel = temp_phonenumber;
		}
		
		initRequestUrl = "http://reader.example/android/charge/recharge.jsp"+ "?mobilenumber="+mobilenumber+"&user_name="+user_name+"&telnumber="+tempTel;
		initRequestUrl = initRequestUrl + "&gpid=" + CommonUtil.getMetaValue(mContext, "KONGAD_APPKEY");
		initRequestUrl = initRequestUrl + "&cver=" + CommonUtil.getCverInfo(mContext);

		// Hides the error overlay before the first load, so it only shows once LoadWebViewClient
		// finds no connection.
		hidErrorPage();
		loadWebData(initRequestUrl);
		
		// Installs the WebView key listener that turns the back key into history navigation.
		setJsListener();
	}
	
	void initWebListener()
	{
		web_content_data.addJavascriptInterface(new JsListener(),"JsListener");
	}

	private boolean dialTel(String b) {
		String[] tel = b.split(";");
		if (tel != null && tel.length == 2) {
			String telnumber = tel[1];
			CommonUtil.dialTel(mContext, telnumber);
			return true;
		}
		return false;
	}
	
	private int getRespStatus(String url)
	{
		return -1;
	}

	/**
	 * Parses the link in three steps. It splits on "body=", then splits the head on ':' to get the
	 * recipient, then splits the tail on "&input=". For example,
	 * "smsto:12345?body=ABC&input=13900000000" gives smsto "12345", body "ABC" and input
	 * "13900000000". It returns false if either split does not give two parts. Otherwise it
	 * returns true after showing one of two dialogs.
	 */
	private boolean sendSms(String sms) {
		// expected form: <prefix>:<smsto>?body=<body>&input=<phone number>
		String[] sp = sms.split("body=");
		if (sp != null && sp.length == 2) {
			
			String[] firstSp = sp[0].split(":");
			if(firstSp != null && firstSp.length == 2) {
				String smsto = firstSp[1];
				smsto = smsto.replace("?", "");
				String body="";
				String input="";
				String replaceStr ="&input=";
				String[] bodyStr = sp[1].split(replaceStr);
				if(bodyStr != null && bodyStr.length == 2) {
					body = bodyStr[0];
					input = bodyStr[1];
				}	
				String number = CommonUtil.getNativePhoneNumber(mContext);
				// If the device number can't be read, the check below is skipped and the user is
				// asked directly to confirm sending.
				if (TextUtils.isEmpty(number)){
					ViewUtil.exitDialog(mContext, new sendsmsDialog(smsto,body),
							"确认发送短信充值么?");
					return true;
				}
				else {	
					String lastEleven = number;
					// Compares only the last 11 characters of the device number. For example,
					// "+8613900000000" (14 chars) becomes "13900000000", which then matches an
					// input of "13900000000".
					if (number.length() > 11){
						lastEleven = number.substring(number.length() - 11,
								number.length());
					}
					boolean isSame = input.equals(lastEleven);
					if (isSame){
						ViewUtil.exitDialog(mContext, new sendsmsDialog(smsto,body),
								"确认发送短信充值么?");
					} else{
						ViewUtil.exitHintDialog(mContext, null, "请使用" 
								+ input + "号码，手工发送短信"+ body + "到" + smsto);
					}
					
					return true;
					
				}
			}	
		}
		return false;
	}
	
	/**
	 * The checks run in order and the first match wins, so a URL holding both "zfbfill" and
	 * "recharge" gets the first title. If nothing matches, the title stays unchanged.
	 */
	private void setTitle(String Ulr)
	{
		if (!TextUtils.isEmpty(Ulr) && Ulr.contains("zfbfill")) {
			((TextView)findViewById(R.id.title_name)).setText("支付宝充值");
		} else if (!TextUtils.isEmpty(Ulr) && Ulr.contains("ivrfill")) {
			((TextView)findViewById(R.id.title_name)).setText("语音充值");
		} else if (!TextUtils.isEmpty(Ulr) && Ulr.contains("mmsfill")) {
			((TextView)findViewById(R.id.title_name)).setText("彩信充值");
		} else if (!TextUtils.isEmpty(Ulr) && Ulr.contains("smsfill")) {
			((TextView)findViewById(R.id.title_name)).setText("短信充值");
		} else if (!TextUtils.isEmpty(Ulr) && Ulr.contains("recharge")) {
			((TextView)findViewById(R.id.title_name)).setText("充值");
		}
	}
	
	class LoadWebViewClient extends WebViewClient
    {
		/**
		 * Resubmits POST data without asking whenever a form page is reloaded or revisited.
		 */
		public void onFormResubmission(WebView view, Message dontResend, Message resend)
        {
            resend.sendToTarget();
        }
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }
        /**
         * If the device is offline, this shows the error overlay while the page starts. Otherwise
         * it hides the overlay and updates the title from the URL.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            super.onPageStarted(view, url, favicon);
            CommonUtil.getInstance();
			if (!CommonUtil.isConnectingToInternet(mContext))
			{

				loadErrorPage();
			}
			else
			{
				int status = getRespStatus(url);
				if(status > 400)
				{
					loadErrorPage();
				}
				else 
				{
					// After a user back step that lands on a "pay.do" page, this steps back once
					// more, so that page is passed over. The flag is cleared in both cases, so
					// only the first page start after a back step is checked.
					if (isGoBack) {
						if (!TextUtils.isEmpty(url) && url.contains("pay.do") && web_content_data.canGoBack())
							web_content_data.goBack();
						
						isGoBack = false;
					}
					
					hidErrorPage();
					
					//设置标题
					setTitle(url);
				}
				
			}
			
        }
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        	
            super.onReceivedError(view, errorCode, description, failingUrl);
            
        }
        /**
         * Cancels any load that has a certificate error, so that page simply does not load.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            handler.cancel();
        }
        
        /**
         * Returns true on every path, so the WebView never handles a link by itself. Ordinary
         * links are loaded again through view.loadUrl, while SMS and dial links go to native code.
         * When offline, nothing is loaded and only the overlay is shown.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	CommonUtil.getInstance();
			if (!CommonUtil.isConnectingToInternet(mContext))
			{
				loadErrorPage();
			}
			else
			{
				int status = getRespStatus(url);
				if(status > 400)
				{
					loadErrorPage();
				}
				else
				{
					hidErrorPage();
					//处理短信充值请求
					if(!TextUtils.isEmpty(url) && url.contains("smsto"))
					{
						// Any exception thrown while parsing or showing the dialog is swallowed,
						// so a malformed link does nothing instead of crashing the activity.
						try {
							sendSms(url);
						} catch (Exception e) {
						}
					}
					//处理拨打电话请求
					else if(!TextUtils.isEmpty(url) && url.contains("wtai"))
					{
						try {
							dialTel(url);
						} catch (Exception e) {
						}
					}
					else 
					{
						view.loadUrl(url);
						return true;
					}
				}	
			}
			
            return true;
        }        
    }
	

    
    class LoadWebChromeClient extends WebChromeClient {

    	/**
    	 * Broadcasts each progress value under a fixed action, so other components can follow the
    	 * page load.
    	 */
    	private void sendLoadProgressBroadcast(int progress)
	    {
        	Intent intentWeb = new Intent();
        	intentWeb.setAction("com.kongzhong.reader.web.load.progress");
        	intentWeb.putExtra("progress", progress);
        	sendBroadcast(intentWeb);
	    }

    	@Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    	{
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show(); 
            result.cancel();
            return true;
        }
		
		public void onProgressChanged(WebView view, int newProgress)
    	{
    		sendLoadProgressBroadcast(newProgress);
    		
			// The bar is hidden at 100 and shown again when a later load reports less than 100.
			if(newProgress == 100)
			{
				pbLoadUrl.setVisibility(View.GONE);
			}
			else 
			{
				if(pbLoadUrl.getVisibility() == View.GONE)
				{
					pbLoadUrl.setVisibility(View.VISIBLE);
				}	
				pbLoadUrl.setProgress(newProgress);
			}
    		super.onProgressChanged(view, newProgress);
    	}
    }
    
    /**
     * The retry button clears the view and reloads the current URL. The bookshelf button is hidden
     * on this screen.
     */
    void loadErrorPage()
    {
    	findViewById(R.id.llError).setVisibility(View.VISIBLE);
    	findViewById(R.id.llError).findViewById(R.id.btnGo2BookShelf).setVisibility(View.GONE); 
    	findViewById(R.id.llError).findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				web_content_data.clearView();
				web_content_data.reload();
			}
		});
    }
    
    void hidErrorPage()
    {
    	findViewById(R.id.llError).setVisibility(View.GONE);
    }
    
    void loadWebData(String url)
    {
    	web_content_data.loadUrl(url);
    }
    
    /**
     * Setting LOAD_NO_CACHE and clearing the cache makes every page come from the network.
     * Clearing the history makes the back key start from the first loaded page.
     */
    void initWebSettings()
    {
    	//绑定WebView
    	web_content_data = (BaseWebView) findViewById(R.id.web_content_data);
		web_content_data.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_content_data.getSettings().setJavaScriptEnabled(true);
        web_content_data.setWebViewClient(new LoadWebViewClient());
        web_content_data.setWebChromeClient(new LoadWebChromeClient());
        
        web_content_data.getSettings().setJavaScriptEnabled(true);  
        web_content_data.getSettings().setUseWideViewPort(false);  
        web_content_data.getSettings().setLoadWithOverviewMode(true);
        web_content_data.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        web_content_data.getSettings().setDefaultTextEncodingName("utf-8");
        web_content_data.getSettings().setAppCacheEnabled(true);
        web_content_data.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        web_content_data.clearCache(true);
        web_content_data.clearHistory();  
        CookieManager.getInstance().setAcceptCookie(true); 
        web_content_data.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }
	
	/**
	 * Exposed to page scripts as "JsListener". Its methods run on a WebView background thread, so
	 * on_backBookshelf posts runnableUi to the handler, which runs it on the main thread.
	 */
	final class JsListener
    {
		@JavascriptInterface
	    public void on_backBookshelf(){
			Thread t = new Thread(){
				@Override
				public void run() {
					handlerBackBookshelf.post(runnableUi);
				}
			};
			t.start();
	    }
    }
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity, which is the main thread.
	 */
	final Handler handlerBackBookshelf = new Handler();
	/**
	 * Closes the activity and, if the content pager exists, moves it to page 1.
	 */
	Runnable runnableUi = new  Runnable(){
        @Override
        public void run() {
        	 finish();
        	if(ContentFragment.mPager != null)
 	    	{
 	    		ContentFragment.mPager.setCurrentItem(1);
 	    	}
        }    
	};
	
	 /**
	  * On back key down with web history, this either finishes with RESULT_OK on a success page or
	  * goes back one page, and consumes the event. With no history it returns false, so the key
	  * reaches onKeyDown, which closes the activity.
	  */
	 void setJsListener()
	    {
		 web_content_data.getSettings().setJavaScriptEnabled(true);
		 web_content_data.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(event.getAction() == KeyEvent.ACTION_DOWN)  
			        {  		           
			           if(keyCode == KeyEvent.KEYCODE_BACK)  
			           {  
			        	   if(web_content_data.canGoBack())
							{
			        		   String url = web_content_data.getUrl();
							   if (!TextUtils.isEmpty(url) && (url.contains("http://reader.example/android/chargenew/smsfill-success.jsp?") || url.contains("http://reader.example/android/chargenew/zfbfill-success.jsp?"))) {
								   setResult(RESULT_OK);
								   finish();
							   } else {
								   isGoBack = true;
								   web_content_data.goBack();
							   }  
							   
						       return true;  
							}
			        	   
			           }  
			        }  
			        return false;  
				}
			});
	    }

	 /**
	  * The confirm callback that ViewUtil.exitDialog calls. It sends the saved body to the saved
	  * recipient.
	  */
	 class sendsmsDialog implements DialogsInterface{  
			private String mSmsto;
			private String mbody;
			public sendsmsDialog(String smsto,String body) {  
				mSmsto = smsto;
				mbody  = body; 
		    }  
  
		    public void dialogExit() {  
		    	sendsysLocalSms(mContext, mSmsto, mbody);
		    }
	    }
	 
	 
	 /**
	  * Every back key that reaches the activity finishes it with RESULT_OK. Other keys get the
	  * default handling.
	  */
	 @Override 
     public boolean onKeyDown(int keyCode, KeyEvent event)
     { 
		 boolean bReturn = true; 
         // 判断是否按下了返回按键  
         if (keyCode == KeyEvent.KEYCODE_BACK) { 
             setResult(RESULT_OK);
		     finish(); 
         } else 
             bReturn = super.onKeyDown(keyCode, event); 
          return bReturn; 
     } 
	
	/**
	 * The sent-result receiver is registered in onStart and unregistered in onStop, so SMS results
	 * arriving while the activity is stopped are not shown.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        regitsterBroadCast();
    }
	
	/**
	 * getResultCode holds the result that SmsManager set on the sent PendingIntent. Success and
	 * no-service each show a toast. Every other failure code is ignored.
	 */
	private BroadcastReceiver smsBroadcast = new BroadcastReceiver() {  
    	
    	@Override
		public void onReceive(Context context, Intent intent)
		{
            switch (getResultCode()) {
            case Activity.RESULT_OK:
                  Toast.makeText(context, "短信发送成功",
                                  Toast.LENGTH_SHORT).show();
                  break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:	
            	Toast.makeText(context, "暂时无法发送短信，请恢复短信服务后重试",
                        Toast.LENGTH_SHORT).show();
                  break;
            default:

                  break;
            }
		}
	};
	
	private void regitsterBroadCast(){
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(CommonUtil.SENT_SMS_ACTION);
        registerReceiver(smsBroadcast, iFilter);

    }
    
	@Override
	protected void onStop() {
		try
		{
			// The exception is swallowed, so a receiver that is not registered does not stop
			// onStop.
			unregisterReceiver(smsBroadcast);
		}
		catch(Exception e)
		{}
		super.onStop();
	}
	
	/**
	 * Registered lazily on the first send and kept until onDestroy, so a delivery report can still
	 * arrive while the activity is stopped.
	 */
	private BroadcastReceiver deliverBroadcast;

	@Override
	protected void onDestroy() {
		if (deliverBroadcast != null)
		{
			try
			{
				unregisterReceiver(deliverBroadcast);
			}
			catch(Exception e)
			{}
			deliverBroadcast = null;
		}
		super.onDestroy();
	}
	
	/**
	 * divideMessage splits a long body into parts, and every part is sent with the same sent and
	 * delivery PendingIntents. Each delivery report loads the SMS success page for user_Id.
	 */
	public void sendsysLocalSms(Context mycontext,
	                String localPhoneNumber, String message)
	{
	    SmsManager manager = SmsManager.getDefault();
	    PendingIntent sentIntent = PendingIntent.getBroadcast(
	    			mycontext, 0, CommonUtil.sentIntent, 0);
	    PendingIntent deliverIntent = PendingIntent.getBroadcast(
	    			mycontext, 0, CommonUtil.deliverIntent, 0);
	  
	    // Registers the delivery receiver only once, so repeated sends do not stack up duplicate
	    // receivers that would each reload the page.
	    if (deliverBroadcast == null) {
	    deliverBroadcast = new BroadcastReceiver() {
	    	
	    	@Override
			public void onReceive(Context context, Intent intent)
			{
			    String url ="http://reader.example/android/chargenew/smsfill-success.jsp?mobilenumber=" + user_Id; 
			    loadWebData(url);
			}
        };
	    mycontext.registerReceiver(deliverBroadcast, new IntentFilter (CommonUtil.DELIVERED_SMS_ACTION));
	    }
	    
	    List<String> messages = manager.divideMessage(message);
	    
	    for (String msg : messages)
	    {
	       manager.sendTextMessage(
	    		   localPhoneNumber, null, msg, sentIntent, deliverIntent);
	    }
	}
       
}
