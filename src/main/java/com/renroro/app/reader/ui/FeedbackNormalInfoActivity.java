/*
 * Shows one common question and its answer, chosen by the "index" extra that FeedbackActivity sets
 * from the tapped list position and read from Constant.NORMAL_QA and Constant.NORMAL_AS. The user
 * avatar on the left uses the same cache-or-download scheme as the feedback screen, and the logo
 * is shown on the right.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 常见问题详情
 * 
 */
public class FeedbackNormalInfoActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private ImageView head_left_icon;
	private ImageView head_right_icon;

	/** 滑动返回 **/
	private SwipeBackLayout mSwipeBackLayout;

	private Context mContext;
	private int index;
	private EditText normal_qa_e, normal_as_e;

	String photoName = "";
	String photoUrl = "http://reader.example/android2/usercenter/userheadimg/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.feedback_normal_info_layout);
		// A missing extra defaults to 0, which selects the first question.
		index = getIntent().getIntExtra("index", 0);
		initview();
		setOnlistener();
		initData(); // 初始化公共问题信息
	}

	private void initData() {
		// loadPhoto sets photoName before any download starts, and both the download thread and
		// its handler read that field.
		loadPhoto(head_left_icon);
		Bitmap bitmap = CommonUtil.toRoundCorner(BitmapFactory.decodeResource(
				getResources(), R.drawable.logo), 2);
		head_right_icon.setImageBitmap(bitmap);

		// index must be within both arrays; a value past either length throws
		// ArrayIndexOutOfBoundsException.
		normal_qa_e.setText(Constant.NORMAL_QA[index]);
		normal_as_e.setText(Constant.NORMAL_AS[index]);
	}

	private void initview() {

		head_left_icon = (ImageView) findViewById(R.id.head_left_icon);
		head_right_icon = (ImageView) findViewById(R.id.head_right_icon);

		normal_qa_e = (EditText) findViewById(R.id.normal_qa_e);
		normal_as_e = (EditText) findViewById(R.id.normal_as_e);

		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView mTextView_edit = (TextView) findViewById(R.id.title_edit);
		mTextView_edit.setText("常见问题");
		findViewById(R.id.title_right).setVisibility(View.GONE);

	}

	private void setOnlistener() {

	}

	/**
	 * Unlike FeedbackActivity's version, this one holds no lock and does not check for an existing
	 * file, so it downloads whenever called; loadPhoto calls it only when the file is missing.
	 */
	private void startDownPhoto(final String url, final ImageView left_icon) {

		// Created on the UI thread, so setting the avatar background in handleMessage happens on
		// that thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					left_icon.setBackgroundDrawable(new BitmapDrawable(
							CommonUtil.toRoundCorner(
									BitmapFactory.decodeFile(StorageUtils.FILE_ROOT
											+ "/portrait/"
											+ photoName + ".jpg"), 2)));
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		Thread thread = new Thread() {
			public void run() {
				try {
					LogUtil.e("startDownPhoto", "startDownPhoto:" + url);
					Bitmap bmpDefaultPic = null;
					InputStream is = null;
					BufferedOutputStream stream = null;

					try {
						URL picUrl = new URL(url);
						// 获得连接
						is = picUrl.openStream();
						bmpDefaultPic = BitmapFactory.decodeStream(is);
						// An undecodable response returns before any file is created, so no
						// message is sent; the finally block still closes the input stream.
						if (bmpDefaultPic == null) {
							return;
						}

						File tempFile = new File(StorageUtils.FILE_ROOT
								+ "/portrait/");
						if (!tempFile.exists()) {
							tempFile.mkdir();
						}

						File file = new File(StorageUtils.FILE_ROOT
								+ "/portrait/" + photoName
								+ ".jpg");

						if (file.exists()) {
							file.deleteOnExit();
						} else {
							file.createNewFile();
						}

						stream = new BufferedOutputStream(
								new FileOutputStream(file));

						bmpDefaultPic.compress(Bitmap.CompressFormat.JPEG, 80,
								stream);
						// The stream is closed before message 1 is sent, so the handler decodes a
						// complete file.
						stream.flush();
						stream.close();
						is.close();
						handler.sendEmptyMessage(1);

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						StorageUtils.closeQuietly(stream);
						StorageUtils.closeQuietly(is);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		thread.start();
	}

	// 加载用户头像
	public void loadPhoto(ImageView left_icon) {

		// 读取对应图标
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.my_head_default);
		// 设置头像
		left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil
				.toRoundCorner(bitmap, 2)));

		// The file name is the lower-case MD5 of "book_crop_" plus the stored user id, matching
		// the name FeedbackActivity uses, so both screens share one cached file.
		photoName = Md5Util.getMD5Str(
				"book_crop_"
						+ StorageUtils.getUserLoginInfo(this,
								"user_id")).toLowerCase();
		// A non-empty file is decoded and shown, an empty file keeps the default avatar, and a
		// missing file starts a download while the default shows.
		if (new File(StorageUtils.FILE_ROOT + "/portrait/"
				+ photoName + ".jpg").exists()) {
			if (new File(StorageUtils.FILE_ROOT + "/portrait/"
					+ photoName + ".jpg").length() > 0) {
				left_icon.setBackgroundDrawable(new BitmapDrawable(
						CommonUtil.toRoundCorner(BitmapFactory
								.decodeFile(StorageUtils.FILE_ROOT
										+ "/portrait/"
										+ photoName + ".jpg"), 2)));
			} else {
				// 设置头像
				left_icon.setBackgroundDrawable(new BitmapDrawable(
						CommonUtil.toRoundCorner(bitmap, 2)));
			}
		} else {
			startDownPhoto(photoUrl + photoName + ".jpg", left_icon);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}
