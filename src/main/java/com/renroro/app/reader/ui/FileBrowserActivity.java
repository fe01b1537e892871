/*
 * Searches the storage card for txt files on a background thread through FileUtil.ToSearchFiles,
 * which sends running counts to mHandler. When the search returns, the thread sends message 2, and
 * the handler opens BookImportActivity with the count unless the search was cancelled. The static
 * isFinishSearch flag links the cancel button and onDestroy to the running search.
 */
package com.renroro.app.reader.ui;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.fileBrower.FileUtil;

/**
 * 本地导入：在存储卡上搜索 txt 文件，搜索完后打开导入页 BookImportActivity。
 */
public class FileBrowserActivity extends Activity {

	/** 为 true 时停止搜索（FileUtil.ToSearchFiles 每进入一个目录检查一次）。 */
	public static volatile boolean isFinishSearch = false;

	private TextView tvScanInfo;
	private int txtNum = 0;

	/**
	 * what 2 marks the end of the search; any other message with arg1 1 carries the current txt
	 * count in arg2.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// A search stopped by the cancel button or by onDestroy finishes without opening
				// the import page.
				if (!isFinishSearch) {
					Intent intent = new Intent(FileBrowserActivity.this, BookImportActivity.class);
					intent.putExtra("filesize", txtNum);
					startActivity(intent);
				}
				finish();
			} else if (msg.arg1 == 1) {
				txtNum = msg.arg2;
			}
			tvScanInfo.setText("正在扫描，已找到 " + txtNum + " 个txt文件");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_browser_layout);
		tvScanInfo = (TextView) findViewById(R.id.tvScanInfo);
		findViewById(R.id.btnScanCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFinishSearch = true;
				finish();
			}
		});
		// The flag is static, so it is reset here in case an earlier screen left it true; the
		// shared result map is emptied for the same reason.
		isFinishSearch = false;
		FileUtil.mmFileInfoMap.clear();
		new Thread() {
			@Override
			public void run() {
				new FileUtil().ToSearchFiles(new File(FileUtil.getSDPath()), mHandler, FileBrowserActivity.this);
				// Sent even after a cancel, so the handler always gets the end message.
				mHandler.sendEmptyMessage(2);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stops a search that is still running when the screen goes away.
		isFinishSearch = true;
		super.onDestroy();
	}
}
