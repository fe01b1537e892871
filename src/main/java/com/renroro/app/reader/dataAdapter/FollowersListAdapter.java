/*
 * Shows a ranked list of BookRewardsBeanResp entries as non-clickable rows: each row puts its
 * 1-based rank on a button, then the name, the rewardsLv value and a 打赏 N 书豆 line, and the first
 * three ranks get a different background. New rows are inflated from the caller's layout, and
 * their child views are cached in a ListItemView tag that recycled rows reuse.
 */
package com.renroro.app.reader.dataAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.response.beans.BookRewardsBeanResp;

import java.util.List;

/**
 * 打赏人员列表
 */
public class FollowersListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private Context context;// 运行上下文
    private List<BookRewardsBeanResp> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源

    public FollowersListAdapter(Context context, List<BookRewardsBeanResp> listItems, int itemViewResource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.itemViewResource = itemViewResource;
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ListItemView listItemView = null;
        // Clickability is cleared on both new and recycled rows, so every bound row ends up
        // non-clickable.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(itemViewResource, null);
            // 设置列表Item不可点击
            convertView.setClickable(false);
            listItemView = new ListItemView(convertView);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            convertView.setClickable(false);
            listItemView = (ListItemView) convertView.getTag();
        }
        BookRewardsBeanResp mBookRewardsBean = (BookRewardsBeanResp) listItems.get(position);
        // The rank is position + 1, so list order alone decides each entry's displayed rank;
        // position 0 shows 1.
        listItemView.btnCover.setText(String.valueOf((position + 1)));// 位置
        // Positions 0, 1 and 2 (ranks 1 to 3) get number_bg1, and from position 3 on, e.g. rank 4,
        // rows get number_bg2.
        if (position > 2) {
            listItemView.btnCover.setBackgroundResource(R.drawable.number_bg2);
        } else {
            listItemView.btnCover.setBackgroundResource(R.drawable.number_bg1);
        }
        listItemView.tvName.setText(mBookRewardsBean.rewardsName);// 用户名
        listItemView.tvLv.setText(mBookRewardsBean.rewardsLv);// Lv
        // String concatenation puts rewardsNum in as is, e.g. 50 gives 打赏50书豆.
        listItemView.tvDou.setText("打赏" + mBookRewardsBean.rewardsNum + "书豆");// 书豆
        // 分割线
        if (position == getCount() - 1) {
            // The last row's divider is INVISIBLE rather than GONE, so it keeps its space and the
            // row stays as tall as the others.
            listItemView.driver.setVisibility(View.INVISIBLE);
        } else {
            listItemView.driver.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holder that looks up each child id once per inflated row; the row layout must supply every
     * id it asks for.
     */
    private class ListItemView { // 自定义控件集合

        public Button btnCover;
        public TextView tvLv;
        public TextView tvName;
        public TextView tvDou;
        public TextView tvTime;
        public View driver;

        public ListItemView(View view) {
            btnCover = (Button) view.findViewById(R.id.btnCover);
            tvLv = (TextView) view.findViewById(R.id.tvLv);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvDou = (TextView) view.findViewById(R.id.tvDou);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            driver = view.findViewById(R.id.driver);

        }
    }

}
