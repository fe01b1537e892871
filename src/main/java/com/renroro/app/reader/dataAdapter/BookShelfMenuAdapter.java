/*
 * Lists the shelf menu entries whose ishide is false, mapping each list position onto the n-th
 * visible entry. getCount and getItem both rescan the whole list on every call, so a change to
 * ishide shows the next time the list view queries the adapter. getItemId and getView go through
 * getItem, so all three agree on which entry sits at each position.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dataAdapter.beans.BookShelfMenuInfo;

import java.util.List;

/**
 * 书架菜单的Adapter: one row per menu entry, its icon and title. Entries marked ishide are left
 * out, so positions count only the shown ones.
 */
public class BookShelfMenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<BookShelfMenuInfo> mMenuList;

	public BookShelfMenuAdapter(Context context, List<BookShelfMenuInfo> menuList) {
		this.mInflater = LayoutInflater.from(context);
		this.mMenuList = menuList;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (BookShelfMenuInfo info : mMenuList) {
			if (!info.ishide) {
				count++;
			}
		}
		return count;
	}

	@Override
	public BookShelfMenuInfo getItem(int position) {
		// shown starts at -1 so the first visible entry brings it to 0. For example, with entries
		// [visible, hidden, visible], position 1 returns the third entry; a position at or past
		// getCount returns null.
		int shown = -1;
		for (BookShelfMenuInfo info : mMenuList) {
			if (!info.ishide) {
				shown++;
				if (shown == position) {
					return info;
				}
			}
		}
		return null;
	}

	/** The entry's menuId. */
	@Override
	public long getItemId(int position) {
		// The position must be below getCount, since getItem returns null past the visible
		// entries.
		return getItem(position).menuId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up only once, then kept in a
		// ViewHolder tag. A recycled row takes the holder back from its tag and skips
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookshelf_menu_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.bookshelf_menu_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.bookshelf_menu_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookShelfMenuInfo info = getItem(position);
		// An entry built without an icon (imgsrc 0) shows none.
		holder.icon.setImageResource(info.imgsrc);
		holder.title.setText(info.title);
		return convertView;
	}

	/**
	 * Holds the row's icon and title views and is stored as the row view's tag.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
