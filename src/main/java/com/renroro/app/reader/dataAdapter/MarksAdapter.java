/*
 * Binds BookMarks entries to list rows showing a chapter, a creation time and a summary. getView
 * inflates the supplied layout only when no recycled view is passed, fills a ListItemView holder
 * inline with the three TextViews and stores it as the row tag; recycled rows reuse that holder
 * and only get new text.
 */
package com.renroro.app.reader.dataAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.beans.BookMarks;

import java.util.List;

/**
 * 阅读器书签的自定义Adapter
 */
@SuppressLint("InflateParams")
public class MarksAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private Context context;// 运行上下文
    private List<BookMarks> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源

    public MarksAdapter(Context context, List<BookMarks> listItems, int itemViewResource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.itemViewResource = itemViewResource;
        this.listItems = listItems;

    }

    @Override
    public int getCount() {
        // The row count matches the list size, and each position indexes straight into listItems.
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ListItemView listItemView = null;
        // findViewById runs only for freshly inflated rows; the layout must provide
        // tvMarkChapterName, tvCreateTime and tvSummary, or the setText calls below hit a null
        // view.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.tvMarkChapterName = (TextView) convertView.findViewById(R.id.tvMarkChapterName);
            listItemView.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
            listItemView.tvSummary = (TextView) convertView.findViewById(R.id.tvSummary);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final BookMarks bookMarks = listItems.get(position);
        // Getter values are shown as returned, with no placeholder for empty ones.
        listItemView.tvMarkChapterName.setText(bookMarks.getChapter());
        listItemView.tvCreateTime.setText(bookMarks.getCreateTime());
        listItemView.tvSummary.setText(bookMarks.getSummary());
        return convertView;
    }

    /**
     * ListItemView类
     */
    static class ListItemView { // 自定义控件集合
        /**
         * A static holder keeps no reference to the adapter; getView sets its fields directly
         * rather than through a constructor.
         */
        public TextView tvMarkChapterName;
        public TextView tvCreateTime;
        public TextView tvSummary;
        private LinearLayout llContainer;
    }

}
