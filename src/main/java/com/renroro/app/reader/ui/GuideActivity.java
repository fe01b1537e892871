/*
 * Inflates the four guide layouts in order, hands them to ViewPagerAdapter and routes both ways
 * out, the button on the third page and reaching the fourth page, through toHome. The isGuided
 * flag makes sure that ViewPagerAdapter.ToHome() runs at most once per screen.
 */
package com.renroro.app.reader.ui;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dataAdapter.ViewPagerAdapter;

/**
 * 首次启动的引导页。四页引导，开始按钮在第三页（下标 2）；点击它或滑到第四页即结束引导，
 * 由 ViewPagerAdapter.ToHome() 记下已引导并进入主页。
 */
public class GuideActivity extends Activity {

	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	/**
	 * Set on the first exit, so that a button tap followed by a page change, or the reverse, does
	 * not call ToHome a second time.
	 */
	private boolean isGuided = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, which is the point where window
		// features can still be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		ArrayList<View> views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.guide_layout1, null));
		views.add(inflater.inflate(R.layout.guide_layout2, null));
		View v3 = inflater.inflate(R.layout.guide_layout3, null);
		// Only the third layout holds the start button, so only that view gets a listener.
		v3.findViewById(R.id.btnStartApp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toHome();
			}
		});
		views.add(v3);
		views.add(inflater.inflate(R.layout.guide_layout4, null));

		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new ViewPagerAdapter(views, this);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Page index 3 is the fourth and last page, so swiping onto it ends the guide.
				if (arg0 == 3) {
					toHome();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void toHome() {
		if (!isGuided) {
			isGuided = true;
			vpAdapter.ToHome();
		}
	}
}
