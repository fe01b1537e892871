/*
 * Hosts the main screen: a custom pager of four tab fragments driven by a bottom radio group, plus
 * a guide overlay shown once on first launch. onCreateView reads a private preference flag to
 * decide whether to show the overlay and lock the activity's menu. It then builds the four page
 * fragments, hands the sliding menu and pager to three of them, and attaches an adapter over that
 * list. Tab clicks move the pager by each button's index tag, and page changes come back through
 * onPageSelected, which restyles the buttons and switches the sliding menu's touch mode. The pager
 * and radio group sit in static fields, so every instance shares the ones from the latest
 * onCreateView.
 */
package com.renroro.app.reader.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dataAdapter.ViewPagerAdapter;
import com.renroro.app.reader.fragment.adapter.FragmentTabAdapter;
import com.renroro.app.reader.view.MainViewPager;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面，包括ViewPager和四个子Fragment：<br>
 * 书架、书城、分类和个人
 */
public class ContentFragment extends Fragment implements ViewPager.OnPageChangeListener {
	/**
	 * SharedPreferences名字
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * 新手导向页面的父类容器
	 */
	RelativeLayout rlGuide;

	ViewPager vp;
	ViewPagerAdapter vpAdapter;
	List<View> views;
	/**
	 * Read from the stored flag in onCreateView; true means the guide overlay is shown for this
	 * view.
	 */
	boolean isFirstIn = false;
	/**
	 * 主要的自定义ViewPager对象
	 */
	public static MainViewPager mPager;
	/**
	 * 主界面的4个按钮的父类
	 */
	public static RadioGroup rgs;
	private MyAdapter mAdapter;
	String text = null;
	/**
	 * Fragment的列表，主要用来加载四个子Fragment
	 */
	private ArrayList<Fragment> pagerItemList = null;
	/**
	 * 底部4个按钮的事件没被选中的图
	 */
	private int[] rgsDrawableList = { R.drawable.bookshelf_tab,
			R.drawable.bookstore_tab, R.drawable.category_tab,
			R.drawable.personal_tab };

	/**
	 * 底部4个按钮的事件被选中的图
	 */
	private int[] rgsDrawableList_sel = { R.drawable.bookshelf_tab_sel,
			R.drawable.bookstore_tab_sel, R.drawable.category_tab_sel,
			R.drawable.personal_tab_sel, };
	private FragmentTabAdapter tabAdapter;

	public ContentFragment() {
	}

	public ContentFragment(String text) {
		this.text = text;

	}

	// 初始化引导页
	private void initGuideViews(final LayoutInflater inflater, View v) {
		views = new ArrayList<View>();

		views.add(inflater.inflate(R.layout.guide_layout1, null));
		views.add(inflater.inflate(R.layout.guide_layout2, null));
		View v3 = inflater.inflate(R.layout.guide_layout3, null);
		v3.findViewById(R.id.btnStartApp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpAdapter.setGuided();
				vp.setVisibility(View.GONE);
				((HomeFramentActivity) getActivity()).enableMenu();
			}
		});
		views.add(v3);

		views.add(inflater.inflate(R.layout.guide_layout4, null));

		vpAdapter = new ViewPagerAdapter(views, getActivity());
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (arg0 == 3) {
					vpAdapter.setGuided();
					vp.setVisibility(View.GONE);
					((HomeFramentActivity) getActivity()).enableMenu();
				}
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}

	public ArrayList<Fragment> getPagerItemList() {
		return pagerItemList;
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public FragmentTabAdapter getTabAdapter() {
		return tabAdapter;
	}

	public MainViewPager getmPager() {
		return mPager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so the menu stored by setSm survives
		// while onCreateView runs again for the new view.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_pager, null);

		SharedPreferences preferences = getActivity().getSharedPreferences(
				SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key defaults to true, so a fresh install counts as the first entry. The flag
		// is cleared during that same run, so the overlay appears only once.
		isFirstIn = preferences.getBoolean("isFirstInGuid", true);
		rlGuide = ((RelativeLayout) v.findViewById(R.id.rlGuide));
		vp = (ViewPager) v.findViewById(R.id.viewpager);

		if (isFirstIn) {
			vp.setVisibility(View.GONE);
			rlGuide.setVisibility(View.VISIBLE);
			// commit writes synchronously, so every later onCreateView, including one after
			// recreation, takes the else branch.
			SharedPreferences.Editor editor = preferences.edit();
			// 存入数据
			editor.putBoolean("isFirstInGuid", false);
			// 提交修改
			editor.commit();
			((HomeFramentActivity) getActivity()).disEnableMenu();
		} else {
			if (vp != null) {
				vp.setVisibility(View.GONE);
			}

			rlGuide.setVisibility(View.GONE);
			((HomeFramentActivity) getActivity()).enableMenu();

		}

		// Tapping anywhere on the overlay hides it and unlocks the activity menu, the same calls
		// the non-first branch makes directly.
		rlGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlGuide.setVisibility(View.GONE);
				((HomeFramentActivity) getActivity()).enableMenu();
			}
		});

		mPager = (MainViewPager) v.findViewById(R.id.pager);
		// With four pages, a limit of 3 keeps every tab's page attached once created, so switching
		// tabs does not rebuild them. The limit is set again after the adapter.
		mPager.setOffscreenPageLimit(3);

		rgs = ((RadioGroup) v.findViewById(R.id.tabs_rg));
		// Each button's tag holds its child index, which is the pager position it opens. Child
		// order in the layout must therefore match the fragment order below: bookshelf, bookstore,
		// category, personal.
		for (int idx = 0; idx < rgs.getChildCount(); idx++) {
			RadioButton mRadioButton = (RadioButton) rgs.getChildAt(idx);
			mRadioButton.setTag(idx);
			mRadioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPager.setCurrentItem((Integer) mRadioButton.getTag());
				}
			});
		}

		// Rebuilt on every onCreateView. The index order here is the page order seen by the
		// adapter and by the tab buttons.
		pagerItemList = new ArrayList<Fragment>();

		PageFragmentBookshelf pageFragment0 = new PageFragmentBookshelf();
		// Only the first three pages get the sliding menu and, further down, the pager; the
		// personal page gets neither. sm is whatever setSm stored before this call, and is null if
		// it was never called.
		pageFragment0.setSm(sm);
		PageFragmentBookstore pageFragment2 = new PageFragmentBookstore();
		pageFragment2.setSm(sm);

		PageFragmentCategory pageFragment3 = new PageFragmentCategory();
		pageFragment3.setSm(sm);

		PageFragmentPersonal pageFragment5 = new PageFragmentPersonal();
		pagerItemList.add(pageFragment0);
		pagerItemList.add(pageFragment2);
		pagerItemList.add(pageFragment3);
		pagerItemList.add(pageFragment5);
		// 初始化Adapter
		mAdapter = new MyAdapter(getFragmentManager());
		// 设置PgaerAdapter,这样就可以左右切换多个Tab；
		mPager.setAdapter(mAdapter);
		// The listener is attached only on the next line, so onPageSelected does not run for this
		// initial page. The starting tab styling and menu touch mode are not set by this fragment
		// at start.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(this);
		mPager.setOffscreenPageLimit(3);

		pageFragment0.setmPager(mPager);
		pageFragment2.setmPager(mPager);
		pageFragment3.setmPager(mPager);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// On page 0 the sliding menu can be dragged open from anywhere on screen; on other pages
		// drag-to-open is off. Both branches skip the call when no menu was set.
		if (arg0 == 0) {
			if (sm != null) {
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
		} else {
			if (sm != null) {
				sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		}

		// The tab bar is made visible on any page other than 0 and is never hidden here.
		if (arg0 != 0) {
			rgs.setVisibility(View.VISIBLE);
		}

		// idx indexes both drawable arrays, so the group must hold at most four buttons. For arg0
		// = 2, button 2 gets category_tab_sel and the color800d1a colour, while buttons 0, 1 and 3
		// get their plain icons and the grey text colour.
		for (int idx = 0; idx < rgs.getChildCount(); idx++) {
			final RadioButton childAt = (RadioButton) rgs.getChildAt(idx);

			if (arg0 == idx) {
				childAt.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(rgsDrawableList_sel[idx]),
						null, null);
				childAt.setTextColor(getResources().getColor(R.color.color800d1a));

			} else {
				childAt.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(rgsDrawableList[idx]), null,
						null);
				childAt.setTextColor(Color.parseColor("#afaba6"));
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Must be called before onCreateView for the child pages to receive the menu; onPageSelected
	 * reads the field again at each page change.
	 */
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count follows the list built in onCreateView. That list is always set here
			// because the adapter is created only after the list.
			return pagerItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Positions past the end fall back to page 0 instead of throwing. Because the count
			// equals the list size, the pager does not normally ask for them.
			if (position < pagerItemList.size()) {
				return pagerItemList.get(position);
			} else {
				return pagerItemList.get(0);
			}
		}

	}

	public class ParentViewPager extends ViewPager {
		public ParentViewPager(Context context) {
			super(context);
		}
	}

	/**
	 * 主要用户控制左侧菜单侧滑功能
	 */
	private SlidingMenu sm;
}
