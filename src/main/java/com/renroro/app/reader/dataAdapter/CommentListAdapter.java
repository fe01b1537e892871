/*
 * Binds CommentData.Comment items to list rows showing the author, a formatted time, the content
 * and a stick marker, and passes row taps to a CommentClickListener along with the row position.
 * New rows are inflated from the given layout and keep their child views in a ListItemView tag, so
 * recycled rows only need their data and listener set again. The listener may be null, in which
 * case taps do nothing.
 */
package com.renroro.app.reader.dataAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.model.bean.CommentData;
import com.renroro.app.reader.utils.StringUtils;

import java.util.List;

/**
 * 书评列表
 */
public class CommentListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private Context context;// 运行上下文
    private List<CommentData.Comment> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源
    /**
     * Optional callback that receives the tapped row's position, which the caller can use as an
     * index into the same list.
     */
    private CommentClickListener commentClickListener;

    public CommentListAdapter(Context context, List<CommentData.Comment> listItems, int itemViewResource, CommentClickListener commentClickListener) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.itemViewResource = itemViewResource;
        this.listItems = listItems;
        this.commentClickListener = commentClickListener;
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
        // Inflation and view lookup happen only for rows without a recycled view; recycled rows
        // reuse the holder stored in their tag.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView(convertView);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final CommentData.Comment bookComment = listItems.get(position);
        // A null or empty author falls back to 未知用户名, and null or empty content is shown as an
        // empty string.
        listItemView.tvUsername.setText(TextUtils.isEmpty(bookComment.getCommentAuthor()) ? "未知用户名" : bookComment.getCommentAuthor());
        // The raw comment time is handed to StringUtils.friendly_time, and whatever text it
        // returns is shown as is.
        listItemView.tvTime.setText(StringUtils.friendly_time(bookComment.getCommentTime()));
        listItemView.tvText.setText(TextUtils.isEmpty(bookComment.getCommentContent()) ? "" : bookComment.getCommentContent());
        // 设置置顶
        if (bookComment.isStick()) {
            // Visibility is set on both branches because a recycled row may still show the marker
            // from an earlier comment.
            listItemView.ivStick.setVisibility(View.VISIBLE);
        } else {
            listItemView.ivStick.setVisibility(View.GONE);
        }
        // 点击
        listItemView.llComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is attached on every bind and replaces the one from the row's
                // earlier use, so the captured final position always matches the data now shown;
                // the null check lets the adapter work without a callback.
                if (commentClickListener != null) {
                    commentClickListener.onComment(position);
                }
            }
        });
        // 分割线
        if (position == getCount() - 1) {
            // The last row hides its divider with GONE; all other rows turn it back on, since
            // recycled views may arrive hidden.
            listItemView.driver.setVisibility(View.GONE);
        } else {
            listItemView.driver.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holder that resolves a row's child views once, when the row is first inflated.
     */
    private class ListItemView { // 自定义控件集合
        public TextView tvUsername;
        public TextView tvTime;
        public TextView tvText;
        public ImageView ivStick;
        public View driver;
        public LinearLayout llComment;

        public ListItemView(View view) {
            tvUsername = (TextView) view.findViewById(R.id.tvUsername);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvText = (TextView) view.findViewById(R.id.tvText);
            ivStick = (ImageView) view.findViewById(R.id.ivStick);
            driver = view.findViewById(R.id.driver);
            llComment = (LinearLayout) view.findViewById(R.id.llComment);
        }

    }

    /**
     * 点击事件
     */
    public interface CommentClickListener {

        /**
         * Receives the tapped row's index into the adapter's list.
         */
        void onComment(int position);
    }

}
