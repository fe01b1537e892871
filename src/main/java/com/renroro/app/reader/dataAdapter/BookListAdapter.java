/*
 * Shows books as list rows with cover, name, author and description, loading each cover over the
 * network through RequestManager's Volley ImageLoader. Each row view caches its child views and
 * its pending image request in a ListItemView tag. When the list recycles a row, the earlier
 * request can then be cancelled before a new one starts.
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

import com.android.volley.toolbox.ImageLoader;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.RequestManager;

import java.util.List;

public class BookListAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private int itemViewResource;

    private List<LabelColumnData.Book> listItems;
    private Context context;

    public BookListAdapter(Context context, List<LabelColumnData.Book> listItems, int itemViewResource) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.itemViewResource = itemViewResource;
        this.listItems = listItems;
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
            convertView.setClickable(false);
            listItemView = new ListItemView(convertView);
            convertView.setTag(listItemView);
        } else {
            convertView.setClickable(false);
            listItemView = (ListItemView) convertView.getTag();
        }
        // A recycled row may still have a cover request in flight for the book it showed before;
        // cancelling it keeps that older image from landing on the row after the new book is
        // bound.
        if (listItemView.imageRequest != null) {
            listItemView.imageRequest.cancelRequest();
        }
        if (listItemView.avartarRequest != null) {
            listItemView.avartarRequest.cancelRequest();
        }
        LabelColumnData.Book book = listItems.get(position);
        // Empty or null name, author and description fall back to fixed placeholder texts.
        listItemView.tvName.setText(TextUtils.isEmpty(book.getBookName()) ? "未知书名" : book
                .getBookName());
        listItemView.tvAuthor.setText(TextUtils.isEmpty(book.getBookAuthor()) ? "未知作者" : book
                .getBookAuthor());
        listItemView.tvDes.setText(TextUtils.isEmpty(book.getBookDescription()) ? "未知描述" : book
                .getBookDescription());
        // The loading drawable is set on every bind, before the new request, so each row restarts
        // from the placeholder rather than from whatever background it had.
        listItemView.ivCover.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.cover_loading));
        // The returned container is kept in the holder; it is what the cancel step above uses the
        // next time this row view is reused.
        listItemView.imageRequest = RequestManager.loadImage(book.getBookCoverUrl(),
                RequestManager.getImageListener(listItemView.ivCover, null, null));

        // The divider view driver is hidden only on the last row, and made visible again
        // otherwise, because this row view may have been the last one before.
        if (position == getCount() - 1) {
            listItemView.driver.setVisibility(View.INVISIBLE);
        } else {
            listItemView.driver.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ListItemView {
        public ImageView ivCover;
        public TextView tvName, tvAuthor, tvDes;
        public View driver;
        public ImageLoader.ImageContainer imageRequest;
        public ImageLoader.ImageContainer avartarRequest;

        public ListItemView(View view) {
            this.ivCover = (ImageView) view.findViewById(R.id.ivCover);
            this.tvName = (TextView) view.findViewById(R.id.tvName);
            this.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
            this.tvDes = (TextView) view.findViewById(R.id.tvDes);
            this.driver = (View) view.findViewById(R.id.driver);
        }
    }

}
