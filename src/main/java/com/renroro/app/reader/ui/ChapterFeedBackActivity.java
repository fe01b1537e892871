/*
 * Shows a dialog-sized window where the user picks one of four feedback types. Each picker stores
 * "1" to "4" in type and returns it under the "type" extra with RESULT_OK. The close icon finishes
 * without setting a result.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.utils.AppManager;

/**
 * 章节反馈
 */
public class ChapterFeedBackActivity extends Activity {
	private Activity mContext;
	private ImageView close;
	String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		// requestWindowFeature must be called before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chapter_feedback_layout);
		initWindow();
		initview();
		setOnlistener();
	}

	/**
	 * 类型1
	 * 
	 * @param view
	 */
	public void type1(View view) {
		// The single View parameter matches the signature Android requires for methods named in a
		// layout's onClick attribute.
		type = "1";
		exit();
	}

	/**
	 * 类型2
	 * 
	 * @param view
	 */
	public void type2(View view) {
		type = "2";
		exit();
	}

	/**
	 * 类型3
	 * 
	 * @param view
	 */
	public void type3(View view) {
		type = "3";
		exit();
	}

	/**
	 * 类型4
	 * 
	 * @param view
	 */
	public void type4(View view) {
		type = "4";
		exit();
	}

	/**
	 * 退出选择
	 */
	private void exit() {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 初始化窗口大小设置
	 */
	private void initWindow() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); //获取对话框当前的参数值
		// Sizes are cast down from fractions of the display; on a 1080x1920 display, the height is
		// 1056 and the width 864.
		p.height = (int) (d.getHeight() * 0.55); //高度设置为屏幕的0.55
		p.width = (int) (d.getWidth() * 0.8); //宽度设置为屏幕的0.8
		p.alpha = 1.0f; //设置本身透明度
		p.dimAmount = 0.6f; //设置黑暗度
		getWindow().setAttributes(p); //设置生效
	}

	/**
	 * 控件初始化
	 */
	private void initview() {
		close = (ImageView) findViewById(R.id.close);
	}

	/**
	 * 设置监听
	 */
	private void setOnlistener() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED and no "type"
				// extra.
				finish();
			}
		});
	}
}
