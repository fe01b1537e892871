/*
 * Binds a list of BookDir entries to rows of a list widget, one row per entry, showing the entry's
 * n text and a status label chosen from isExit() and pr. getView inflates the caller's layout only
 * for new rows and keeps the looked-up child views in a ListItemView stored as the row tag, so
 * recycled rows are only rebound with new data.
 */
package com.renroro.app.reader.dataAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.beans.BookDir;

import java.util.List;

/**
 * 阅读器章节目录的自定义Adapter
 */
public class CatalogueWebListAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private List<BookDir> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    /**
     * Layout id inflated for each new row; it must contain the tvCatalogueName, tvCatalogueType
     * and driver views that ListItemView looks up.
     */
    private int itemViewResource;// 自定义项视图源

    public CatalogueWebListAdapter(Context context, List<BookDir> listItems, int itemViewResource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.itemViewResource = itemViewResource;
        this.listItems = listItems;

    }

    @Override
    public int getCount() {
        // The row count is the list's current size, so an empty list shows no rows.
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, e.g. row 3 has id 3.
        return position;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ListItemView listItemView = null;
        // Only a row with no recycled view is inflated and given a new holder; recycled rows take
        // the holder from their tag and skip the findViewById lookups.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView(convertView);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            // The cast holds because every row this adapter hands out had its tag set in the
            // branch above.
            listItemView = (ListItemView) convertView.getTag();
        }
        final BookDir bookDir = listItems.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the 未知章节名
        // placeholder.
        listItemView.tvCatalogueName.setText(TextUtils.isEmpty(bookDir.n) ? "未知章节名" : bookDir.n);
        // 已下载显示：已下载；未下载的付费章节不显示；其余显示：免费
        if (bookDir.isExit()) {
            // isExit() is checked first, so an entry passing it reads 已下载 even when pr is above
            // zero; otherwise pr of 2.0 blanks the label, and 0.0 or less shows 免费.
            listItemView.tvCatalogueType.setText("已下载");
        } else if (bookDir.pr > 0.0) {
            listItemView.tvCatalogueType.setText("");
        } else {
            listItemView.tvCatalogueType.setText("免费");
        }
        // 按是否已下载设置文字颜色
        if (bookDir.isExit()) {
            // The name color is the same on both branches; only the label color changes,
            // color909090 for entries passing isExit() and color46b455 otherwise.
            listItemView.tvCatalogueName.setTextColor(context.getResources().getColor(R.color.color4E4E4E));
            listItemView.tvCatalogueType.setTextColor(context.getResources().getColor(R.color.color909090));

        } else {
            listItemView.tvCatalogueName.setTextColor(context.getResources().getColor(R.color.color4E4E4E));
            listItemView.tvCatalogueType.setTextColor(context.getResources().getColor(R.color.color46b455));

        }
        // 分割线
        if (position == getCount() - 1) {
            // With 5 rows only position 4 equals getCount() - 1, so the last row hides its divider
            // with GONE; every other row shows it again, since a recycled view may still carry the
            // hidden state.
            listItemView.driver.setVisibility(View.GONE);
        } else {
            listItemView.driver.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ListItemView { // 自定义控件集合
        public TextView tvCatalogueName;
        public TextView tvCatalogueType;
        public View driver;
        public ListItemView(View view) {
            tvCatalogueName = (TextView) view.findViewById(R.id.tvCatalogueName);
            tvCatalogueType = (TextView) view.findViewById(R.id.tvCatalogueType);
            driver = view.findViewById(R.id.driver);
        }

    }

}
