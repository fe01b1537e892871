/*
 * Binds each group of the given list to a row that shows its name. Positions map straight onto the
 * list, which is held by reference, so the caller's list is what the adapter shows.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.beans.BookSortColumn;

import java.util.List;

/**
 * 书架分组列表的Adapter: one row per group (BookSortColumn), showing its name.
 */
public class SortGroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<BookSortColumn> mSortList;

	public SortGroupAdapter(Context context, List<BookSortColumn> sortList) {
		this.mInflater = LayoutInflater.from(context);
		this.mSortList = sortList;
	}

	@Override
	public int getCount() {
		return mSortList.size();
	}

	@Override
	public BookSortColumn getItem(int position) {
		return mSortList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it moves with the entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		// The name TextView is itself the row's tag, so a recycled row needs no lookup.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookshelf_sort_group_item, parent, false);
			name = (TextView) convertView.findViewById(R.id.bookshelf_sort_group_name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(getItem(position).getSort_name());
		return convertView;
	}
}
