/*
 * Shows books in a list where each row has a title and a pair of select/selected icons, and
 * reports taps on those icons back to the hosting Context. The adapter never changes a book's
 * selection itself: the host receives the row position through SelectedListener and must update
 * the book's selected flag. The icons only change when getView runs again for that row.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.model.bean.LabelColumnData;

import java.util.List;

public class AutoBuyListAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private int itemViewResource;
	
	private List<LabelColumnData.Book> listItems;
	private Context context;

	SelectedListener listener;

	public AutoBuyListAdapter(Context context, List<LabelColumnData.Book> listItems,
	        int itemViewResource) {
		this.context = context;
		// The context must implement SelectedListener; any other Context makes this cast throw
		// ClassCastException at construction.
		this.listener = (SelectedListener) context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
		this.listItems = listItems;
	}
	
	   public interface SelectedListener{
	        public void onSelected(int position);
	        public void onUnSelected(int position);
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
		// Rows are recycled: a new view is inflated once and its child views are cached in a
		// ListItemView tag, while a reused view gets its cached holder back.
		if (convertView == null) {
			convertView = listContainer.inflate(
			        this.itemViewResource, null);
			convertView.setClickable(false);
			listItemView = new ListItemView(convertView);
			convertView.setTag(listItemView);
		} else {
			convertView.setClickable(false);
			listItemView = (ListItemView) convertView.getTag();
		}
		LabelColumnData.Book goodsData = listItems.get(position);
		listItemView.title_name.setText(TextUtils.isEmpty(goodsData.getBookName())?"未知书名": goodsData.getBookName());
		// Exactly one of the two icons is visible, chosen by isSelected(), and both are set on
		// every call so a recycled row drops the previous book's state.
		if (goodsData.isSelected()){
		    listItemView.select_default.setVisibility(View.GONE);
		    listItemView.selected.setVisibility(View.VISIBLE);		    
		}else{
		    listItemView.select_default.setVisibility(View.VISIBLE);
		    listItemView.selected.setVisibility(View.GONE); 
		}
		listItemView.select_default.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if(listener!=null){
		        	listener.onSelected(position);
		        }
		    }
		});
		listItemView.selected.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if(listener!=null){
		        	listener.onUnSelected(position);
		        }		        
		    }
		});
		// The divider view driver is hidden on the last row; INVISIBLE rather than GONE keeps the
		// space it takes in the layout.
		if (position == getCount() - 1) {
			listItemView.driver.setVisibility(View.INVISIBLE);
		} else {
			listItemView.driver.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ListItemView {
		public ImageView select_default;
		public ImageView selected;
		public TextView title_name;		
		public View driver;
		
		public ListItemView(View view) {
			this.select_default = (ImageView) view.findViewById(R.id.select_default);
			this.selected = (ImageView) view.findViewById(R.id.selected);
			this.title_name = (TextView) view.findViewById(R.id.title_name);
			this.driver = (View) view.findViewById(R.id.driver);
		}
	}

	

}
