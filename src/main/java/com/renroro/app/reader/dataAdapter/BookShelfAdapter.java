/*
 * Fills the bookshelf grid with one cell per BookColumn plus one trailing add cell. Both kinds of
 * cell inflate the same layout and share the ViewHolder tag, so a recycled view can move between
 * them; each branch of getView therefore resets the child views whose state differs between cells.
 * Book cells show a local cover file or a default cover with the name on it. They read edit mode
 * from the hosting PageFragmentBookshelf, which decides whether the selection marks show.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.PageFragmentBookshelf;
import com.renroro.app.reader.utils.FormatTools;
import com.renroro.app.reader.utils.ImageLoaderLocal;

import java.io.File;
import java.util.List;

public class BookShelfAdapter extends BaseAdapter {

	private List<BookColumn> list;
	private Context context;
	private Fragment mFragment;

	public BookShelfAdapter(Context context, List<BookColumn> list, Fragment fragment) {
		super();
		this.context = context;
		this.list = list;
		this.mFragment = fragment;
	}

	@Override
	public int getCount() {
		// One extra cell beyond the books: with 3 books the count is 4, positions 0 to 2 are books
		// and position 3 is the add cell.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The add cell sits at position list.size() and has no book behind it.
		if (position == list.size()) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.bookshelf_girdview_item, null);
				holder = new ViewHolder();
				holder.book_name = (TextView) convertView.findViewById(R.id.book_name);
				holder.select_label = (ImageView) convertView.findViewById(R.id.select_label);
				holder.selected_label = (ImageView) convertView.findViewById(R.id.selected_label);
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.alpha_view_id = (ImageView) convertView.findViewById(R.id.alpha_view_id);
				holder.no_cover_name = (TextView) convertView.findViewById(R.id.no_cover_name);
				holder.update = (ImageView) convertView.findViewById(R.id.update);
				holder.cover_bg2 = (ImageView) convertView.findViewById(R.id.cover_bg2);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled book cell may carry a cover, name, edit frame, marks or update badge; all
			// are cleared or hidden here so only the add background shows.
			holder.cover.setScaleType(ImageView.ScaleType.CENTER);
			holder.cover.setBackgroundResource(R.drawable.bookshelf_add_bg);
			holder.no_cover_name.setText("");
			holder.book_name.setText("");
			//不显示编辑底框
			holder.alpha_view_id.setVisibility(View.INVISIBLE);
			//不显示标记框
			holder.select_label.setVisibility(View.INVISIBLE);
			holder.selected_label.setVisibility(View.INVISIBLE);
			holder.update.setVisibility(View.INVISIBLE);;
		} else {
			final BookColumn b = list.get(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.bookshelf_girdview_item, null);
				holder = new ViewHolder();
				// A newly made holder starts empty and is filled just below; the lookups also run
				// for reused views, so a holder first made by either branch ends up complete.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.book_name = (TextView) convertView.findViewById(R.id.book_name);
			holder.select_label = (ImageView) convertView.findViewById(R.id.select_label);
			holder.selected_label = (ImageView) convertView.findViewById(R.id.selected_label);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.alpha_view_id = (ImageView) convertView.findViewById(R.id.alpha_view_id);
			holder.no_cover_name = (TextView) convertView.findViewById(R.id.no_cover_name);
			holder.update = (ImageView) convertView.findViewById(R.id.update);
			holder.cover_bg2 = (ImageView) convertView.findViewById(R.id.cover_bg2);
			
			// The cover is decoded from a local file only when a path is set and the file exists;
			// otherwise the default cover is used, with the book name shown over it in
			// no_cover_name.
			if (!TextUtils.isEmpty(b.getImgurl()) && new File(b.getImgurl()).exists()) {
				Bitmap bitmap = ImageLoaderLocal.getLoacalBitmap(b.getImgurl());
				holder.cover.setScaleType(ImageView.ScaleType.CENTER);
				holder.cover.setBackgroundDrawable(FormatTools.getInstance().bitmap2Drawable(bitmap));
				holder.no_cover_name.setText("");
			} else {
				holder.cover.setScaleType(ImageView.ScaleType.CENTER);
				holder.cover.setBackgroundResource(R.drawable.cover);
				holder.no_cover_name.setText(b.getName());
			}

			if (!TextUtils.isEmpty(b.getName())) {
				holder.book_name.setText(b.getName());
			} else {
				holder.book_name.setText("");
			}
			// mFragment must be a PageFragmentBookshelf or this cast throws; in edit mode the
			// select mark and the edit frame appear on every book cell.
			if (((PageFragmentBookshelf) mFragment).isEditState()) {// 编辑状态
				holder.select_label.setVisibility(View.VISIBLE);
				holder.alpha_view_id.setVisibility(View.VISIBLE);
			} else {
				holder.select_label.setVisibility(View.GONE);
				holder.alpha_view_id.setVisibility(View.GONE);
			}
			// The selected mark follows the book's own flag and is set independently of edit mode.
			if (b.isSeled()) {
				holder.selected_label.setVisibility(View.VISIBLE);
			} else {
				holder.selected_label.setVisibility(View.GONE);
			}
			// Only the exact string "1" shows the update badge; any other value, including null,
			// hides it.
			if ("1".equals(b.getIsUpdate())) {
				holder.update.setVisibility(View.VISIBLE);
			} else {
				holder.update.setVisibility(View.INVISIBLE);
			}
			// cover_bg2 is shown while the cover is pressed and hidden on release or cancel;
			// returning false leaves the touch unconsumed, so the cover's normal touch handling
			// still runs.
			holder.cover.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holder.cover_bg2.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP:
						holder.cover_bg2.setVisibility(View.GONE);
						break;
					case MotionEvent.ACTION_CANCEL:
						holder.cover_bg2.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					return false;
				}
			});
		}

		return convertView;
	}

	static class ViewHolder {
		TextView groupItem;
		TextView book_name;
		TextView no_cover_name;
		ImageView select_label;
		ImageView selected_label;
		ImageView cover;
		ImageView cover_bg2;
		ImageView alpha_view_id;
		ImageView update;
	}

}
