/*
 * Lists a book's chapters by name with a status label and highlights the chapter given as
 * curPosition. Status and colours are set on every bind, since rows are recycled and a reused row
 * would otherwise keep the previous chapter's look.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.beans.BookDir;

import java.util.List;

public class CatalogueAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<BookDir> listItems;
	private Context context;
	/**
	 * curPosition is one-based: row index curPosition-1 is highlighted, so 5 marks the fifth row
	 * (index 4), and 0 highlights none.
	 */
	private int curPosition = 0;
	private String bookId;
	public CatalogueAdapter(Context context, List<BookDir> listItems, int itemViewResource,int curPosition,String bookId) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
		this.listItems = listItems;
		this.curPosition = curPosition;
		this.bookId = bookId;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.tvCatalogueName = (TextView) convertView
					.findViewById(R.id.tvCatalogueName);
			listItemView.tvCatalogueType = (TextView) convertView
					.findViewById(R.id.tvCatalogueType);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		BookDir dir = listItems.get(position);
		listItemView.tvCatalogueName.setText(dir.getName());
		
		// The checks run in order: a chapter with isExit() true shows the downloaded label even
		// when pr is above zero; otherwise pr above zero leaves the label blank, and anything else
		// shows the free label.
		if(dir.isExit()){
			listItemView.tvCatalogueType.setText("已下载");
		}else if(dir.pr>0){
			listItemView.tvCatalogueType.setText("");
		}else{
			listItemView.tvCatalogueType.setText("免费");
		}
		
		// The current chapter uses color800d1a for both texts; other rows use color4E4E4E for the
		// name, and for the label too unless the chapter is downloaded, which keeps the label in
		// color800d1a.
		if (curPosition-1 == position) {
			listItemView.tvCatalogueName.setTextColor(context.getResources().getColor(
					R.color.color800d1a));
			listItemView.tvCatalogueType.setTextColor(context.getResources().getColor(
					R.color.color800d1a));
		} else {
			if(dir.isExit()){
				listItemView.tvCatalogueName.setTextColor(context.getResources().getColor(
						R.color.color4E4E4E));
				listItemView.tvCatalogueType.setTextColor(context.getResources().getColor(
						R.color.color800d1a));
			}else{
				listItemView.tvCatalogueName.setTextColor(context.getResources().getColor(
						R.color.color4E4E4E));
				listItemView.tvCatalogueType.setTextColor(context.getResources().getColor(
						R.color.color4E4E4E));
			}			
		}

		return convertView;
	}

	static class ListItemView {
		public TextView tvCatalogueName;
		public TextView tvCatalogueType;
		private LinearLayout llContainer;
	}


}
