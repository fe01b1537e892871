package com.renroro.app.reader.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The special-topic, notification and cloud-shelf screens append their next batch in onLoadMore:
 * it must fire once when the list reaches its end, not again while that load runs, and not at all
 * once a load brought nothing more.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SingleLayoutListViewTest {

	private Activity activity;
	private List<String> rows;
	private ArrayAdapter<String> adapter;
	private int loads;
	private int refreshes;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		rows = new ArrayList<String>();
		addRows(20);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(activity);
				tv.setText(getItem(position));
				tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
				return tv;
			}
		};
		loads = 0;
		refreshes = 0;
	}

	private void addRows(int n) {
		int start = rows.size();
		for (int i = 0; i < n; i++) {
			rows.add("row " + (start + i));
		}
	}

	private void show(SingleLayoutListView list) {
		FrameLayout root = new FrameLayout(activity);
		root.addView(list, new FrameLayout.LayoutParams(480, 400));
		activity.setContentView(root);
		list.setAdapter(adapter);
		list.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void scrollToEnd(SingleLayoutListView list) {
		// The last data row; the footer itself is not selectable.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		idle();
	}

	private void scrollToTop(SingleLayoutListView list) {
		list.setSelection(0);
		idle();
	}

	@Test
	public void loadMoreFiresOnceAtTheEnd() {
		SingleLayoutListView list = new SingleLayoutListView(activity);
		show(list);
		list.setCanLoadMore(true);
		list.setAutoLoadMore(true);
		idle();
		assertEquals(0, loads);

		scrollToEnd(list);
		assertEquals(1, loads);
		// Still at the end, and moving about there, while the load runs: no second call.
		list.requestLayout();
		idle();
		scrollToTop(list);
		scrollToEnd(list);
		assertEquals(1, loads);

		// The screen appended rows: the next arrival at the end loads again.
		addRows(10);
		adapter.notifyDataSetChanged();
		list.onLoadMoreComplete();
		idle();
		scrollToEnd(list);
		assertEquals(2, loads);

		// A load that brought nothing marks the end.
		list.onLoadMoreComplete();
		scrollToTop(list);
		scrollToEnd(list);
		assertEquals(2, loads);

		// Allowing loads again (as after a refresh) starts over.
		list.setCanLoadMore(true);
		scrollToTop(list);
		scrollToEnd(list);
		assertEquals(3, loads);

		// Loading switched off: no calls.
		list.onLoadMoreComplete();
		addRows(1);
		adapter.notifyDataSetChanged();
		list.setCanLoadMore(false);
		scrollToTop(list);
		scrollToEnd(list);
		assertEquals(3, loads);
	}

	@Test
	public void headListLoadsOnceAtTheEndAndRefreshesOnceByItself() {
		final SingleLayoutHeadListView list = new SingleLayoutHeadListView(activity);
		show(list);
		list.setOnRefreshListener(new SingleLayoutHeadListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
				list.onRefreshComplete();
			}
		});
		list.setCanLoadMore(true);
		list.setCanRefresh(true);
		list.setAutoLoadMore(true);
		list.setMoveToFirstItemAfterRefresh(true);
		list.setDoRefreshOnUIChanged(true);
		idle();
		assertEquals(1, refreshes);
		assertEquals(0, loads);

		scrollToEnd(list);
		scrollToTop(list);
		scrollToEnd(list);
		assertEquals(1, loads);
		// Setting the flags again (the screen does so after each reload) refreshes no more.
		list.setDoRefreshOnUIChanged(true);
		list.requestLayout();
		idle();
		assertEquals(1, refreshes);
	}
}
