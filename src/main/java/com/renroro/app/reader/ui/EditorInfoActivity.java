/*
 * Shows an editor's profile screen: a header image, the editor's name, a background image, a
 * description and a grid of recommended books. onCreate reads editorId, editorName and
 * editorHeaderUrl from the launching Intent, fills the title bar and header views, then requests
 * the editor's book list over HTTP. EditorRecommentResponseHandler copies the parsed list,
 * background URL and description into fields and posts message 1 to mLoadingDialogHandler, which
 * runs initDateActivity to bind them. A transport failure or an info code other than "0000" posts
 * message 0 instead, which shows a toast. Tapping a grid cell opens BookInfoActivity with that
 * book's bookId.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.ReEditorListInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class EditorInfoActivity extends SwipeBackActivity {

	/**
	 * Starts as an empty list and is replaced wholesale by the response list; the adapter reads
	 * this field on every call, so it always sees the current list.
	 */
	private List<BookInfo> editorBookList = new ArrayList<BookInfo>();
	private EditorRecommentListAdapter mAdapter;
	private Context mContext;
	private String editorId;
	private String editorName;
	private TextView editor_name;
	private TextView editor_content;
	private RelativeLayout editor_bg;
	private ImageView editor_logo;
	private String editorBgUrl;
	private String editorContent;
	private String editorHeaderUrl;
	private TextView ver_name;
	private ReEditorListInfoResp mReEditorListInfoResp;

	public void getEditorRecommentList() {
		RequestHttpClient.getInstance().getEditorRecommentList(
				new EditorRecommentResponseHandler(mContext), editorId);

	}

	/**
	 * Runs only from the handler after a successful response; the grid gets its adapter and click
	 * listener only when the list holds at least one book, so a null or empty list leaves the grid
	 * with no adapter.
	 */
	public void initDateActivity() {
		if (!TextUtils.isEmpty(editorBgUrl)) {
			new ImageLoaderLocal().loadDrawableView(editorBgUrl, editor_bg);
		}
		if (!TextUtils.isEmpty(editorContent)) {
			// The description is shown with a single leading space prepended.
			editor_content.setText(" " + editorContent);
		}
		GridView gView = (GridView) findViewById(R.id.gridview);
		gView.setSelector(R.drawable.grid_selector);
		if (editorBookList == null || editorBookList.size() == 0) {

		} else {
			mAdapter = new EditorRecommentListAdapter(EditorInfoActivity.this);
			gView.setAdapter(mAdapter);
			gView.setOnItemClickListener(new ItemClickListener());
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			PocketreadingApplication.cc = "";

			Intent intent = new Intent(mContext, BookInfoActivity.class);
			// The clicked position indexes editorBookList directly, which matches the adapter
			// using list positions as item ids.
			intent.putExtra("bookId", editorBookList.get(position).bookId);
			EditorInfoActivity.this.startActivity(intent);
		}
	}

	private static class ViewHolder {
		private ImageView ItemImage;
		private TextView ItemText;

	}

	/**
	 * Backs the grid straight from the outer editorBookList field, so the row count and contents
	 * follow whatever list the response handler last assigned.
	 */
	private class EditorRecommentListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public EditorRecommentListAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return editorBookList.size();
		}

		@Override
		public Object getItem(int position) {
			return editorBookList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each item.
			ViewHolder holder;
			// With no books this returns a null view instead of inflating a cell.
			if (getCount() == 0) {
				convertView = null;
			} else {

				// When convertView is not null, we can reuse it directly, there
				// is no need
				// to reinflate it. We only inflate a new View when the
				// convertView supplied
				// by the GridView is null.
				if (convertView == null) {
					convertView = mInflater
							.inflate(R.layout.girdview_item_layout, null);

					// Creates a ViewHolder and store references to the
					// two children views
					// we want to bind data to.
					holder = new ViewHolder();
					holder.ItemImage = (ImageView) convertView
							.findViewById(R.id.ItemImage);
					holder.ItemText = (TextView) convertView
							.findViewById(R.id.ItemText);
					convertView.setTag(holder);
				} else {
					// Get the ViewHolder back to get fast access to the
					// child views.
					holder = (ViewHolder) convertView.getTag();
				}

				// Bind the data efficiently with the holder.
				BookInfo info = editorBookList.get(position);
				// Books without a cover URL get the bundled book_bg drawable, decoded afresh on
				// each bind.
				if (TextUtils.isEmpty(info.bookCoverUrl)) {
					Bitmap exBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.book_bg);
					holder.ItemImage.setImageBitmap(exBitmap);
				} else {
					new ImageLoaderLocal().loadDrawable(info.bookCoverUrl,
							holder.ItemImage);
				}
				if (!TextUtils.isEmpty(info.bookName)) {
					holder.ItemText.setText(info.bookName);
				} else {
					// Clearing the text matters because cells are recycled; otherwise a book
					// without a name would show the previous book's name.
					holder.ItemText.setText("");
				}
			}
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with AppManager before any other setup.
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		editorId = getIntent().getStringExtra("editorId");
		editorName = getIntent().getStringExtra("editorName");
		editorHeaderUrl = getIntent().getStringExtra("editorHeaderUrl");
		setContentView(R.layout.editor_info_layout);
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditorInfoActivity.this.finish();
					}
				});
		((TextView) findViewById(R.id.title_edit)).setText("" + editorName);
		findViewById(R.id.title_right).setVisibility(View.GONE);

		editor_name = (TextView) findViewById(R.id.editor_name);
		editor_content = (TextView) findViewById(R.id.editor_content);
		editor_bg = (RelativeLayout) findViewById(R.id.editor_bg);
		editor_logo = (ImageView) findViewById(R.id.editor_logo);
		// The header image is loaded only when a URL was passed; the meaning of the third argument
		// is defined by ImageLoaderLocal.
		if (!TextUtils.isEmpty(editorHeaderUrl)) {

			new ImageLoaderLocal().loadDrawablePhoto(editorHeaderUrl,
					editor_logo, 2);
		}

		editor_name.setText(editorName);

		// The request is issued last, after every view field is assigned, because the success path
		// ends in initDateActivity, which writes to editor_content, editor_bg and the grid.
		getEditorRecommentList();
	}

	/**
	 * Routes results back from the response handler: what 0 shows the failure toast with
	 * Toast.LENGTH_SHORT (value 0), what 1 binds the loaded data; any other code is ignored.
	 */
	private Handler mLoadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(EditorInfoActivity.this.mContext, "数据获取失败", 0)
						.show();
				break;
			case 1:
				initDateActivity();
				break;
			}
		};
	};
	private SwipeBackLayout mSwipeBackLayout;

	class EditorRecommentResponseHandler extends CommonResponseHandler {

		public EditorRecommentResponseHandler(Context mContext) {
			super(mContext);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// The failure toast is queued before the base class handles the error.
			mLoadingDialogHandler.sendEmptyMessage(0);
			super.onFailure(error, content);
		}

		@Override
		public void onSuccess(String content) {
			// The base class handles the raw content first; the body is then logged and parsed
			// with parserGson into ReEditorListInfoResp.
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mReEditorListInfoResp = (ReEditorListInfoResp) parserGson(content,
					ReEditorListInfoResp.class);
			// Success requires a parsed response whose info code is exactly "0000"; a null parse
			// result, an empty code or any other code such as "0001" falls to the failure message.
			if (mReEditorListInfoResp != null
					&& !TextUtils.isEmpty(mReEditorListInfoResp.getInfocode())
					&& "0000".equals(mReEditorListInfoResp.getInfocode())) {
				// All three fields are assigned before message 1 is sent, so initDateActivity
				// reads the new values when the handler runs it.
				editorBookList = mReEditorListInfoResp.editorBookList;
				editorBgUrl = mReEditorListInfoResp.editorBgUrl;
				editorContent = mReEditorListInfoResp.editorContent;
				mLoadingDialogHandler.sendEmptyMessage(1);
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}

		}
	}

}
