/*
 * Shows scanned book files grouped into an expandable list and lets the user pick which ones to
 * import. getExtra copies the groups from FileUtil.mmFileInfoMap into mmFileInfoList, whose outer
 * index is the group position used by the adapter and by mChapGroupList. Selection is held in each
 * FileInfo's IsSelect flag. The header buttons and the group and child row clicks all change those
 * flags and then call setImportNum to refresh the import button. The import button runs
 * AsyncImportBookTask, which reads each selected file in the background, marks it imported and
 * then clears every selection.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.fileBrower.FileInfo;
import com.renroro.app.reader.fileBrower.FileUtil;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookImportActivity extends SwipeBackActivity {
	private ExpandableListView expandableList;

	private TreeViewAdapter mTreeViewAdapter;
	private Context mContext;
	/**
	 * One list per scanned group, each holding that group's files; the outer index is the group
	 * position in the ExpandableListView.
	 */
	private ArrayList<ArrayList<FileInfo>> mmFileInfoList = new ArrayList<ArrayList<FileInfo>>();
	/**
	 * Group positions whose header tick is shown; only the presence of a key is checked, the
	 * stored value is always true, and a missing key means not ticked.
	 */
	HashMap<Integer, Boolean> mChapGroupList = new HashMap<Integer, Boolean>();
	private FrameLayout pre_layout;
	/**
	 * File count passed in the launching Intent under "filesize", 0 when absent; it drives the
	 * title count and the empty hint in onCreate.
	 */
	private int filesize;
	/**
	 * Must run before initview and initParentView, since the title shows filesize and the adapter
	 * reads mmFileInfoList. Groups are appended in the order the map's key set iterates, so group
	 * order follows FileUtil.mmFileInfoMap.
	 */
	@SuppressWarnings("unchecked")
	private void getExtra(){
		filesize = getIntent().getExtras().getInt("filesize",0);
		Iterator<String> iterator = FileUtil.mmFileInfoMap.keySet().iterator();
		while(iterator.hasNext()){
			mmFileInfoList.add(FileUtil.mmFileInfoMap.get(iterator.next()));
		}
		LogUtil.e("reader", mmFileInfoList.size()+"");
	}
	
	/**
	 * Walks every file in every group and counts those with IsSelect set; setImportNum uses the
	 * total for the button label.
	 */
	private int getSelectCount(){
		int count = 0;
		for(ArrayList<FileInfo> mFileInfoList : mmFileInfoList){
			for(FileInfo mFileInfo : mFileInfoList){
				if(mFileInfo.IsSelect){
					count ++ ;
				}
			}
		}
		return count;
	}
	private void initview() {
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		pre_layout = (FrameLayout) findViewById(R.id.pre_layout);
		((LinearLayout) findViewById(R.id.sort_btn))
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_edit)).setText("智能扫描");
		((TextView) findViewById(R.id.title_name)).setText("扫描结果("+ filesize +")");
		((LinearLayout) findViewById(R.id.title_right)).setVisibility(View.INVISIBLE);

		((Button) findViewById(R.id.select_all))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Ticks every group, including groups whose files are all imported and
						// whose tick control getGroupView hides.
						for (int i = 0; i < mmFileInfoList.size(); i++) {
							mChapGroupList.put(i, true);
						}
						for(ArrayList<FileInfo> mFileInfoList : mmFileInfoList){
							for (FileInfo mFileInfo : mFileInfoList) {
								// Imported files are skipped so they are not queued for a second
								// import.
								if(!mFileInfo.IsImport){
									mFileInfo.IsSelect = true;
								}
							}
						}
						mTreeViewAdapter.notifyDataSetChanged();
						setImportNum();
					}
				});
		((Button) findViewById(R.id.cancel_all))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Inverts the selection rather than only clearing it: selected files
						// become unselected, and unselected files that are not imported become
						// selected. A group is ticked afterwards only if none of its files was
						// selected before; e.g. a group with A selected and B unselected ends with
						// A off, B on and no group tick.
						mChapGroupList.clear();
						for (int i = 0; i < mmFileInfoList.size(); i++) {
							ArrayList<FileInfo> mFileInfoList = mmFileInfoList.get(i);
							boolean isGroupCancel = true;
							for (int j = 0; j < mFileInfoList.size(); j++) {
								FileInfo mFileInfo = mFileInfoList.get(j);
								if (mFileInfo.IsSelect) {
									mFileInfo.IsSelect = false;
									isGroupCancel = false;
								} else if (!mFileInfo.IsImport) {
									mFileInfo.IsSelect = true;
								}
							}
							if (isGroupCancel) {
								mChapGroupList.put(i, true);
							}
						}
						mTreeViewAdapter.notifyDataSetChanged();
						setImportNum();
					}
				});
		((Button) findViewById(R.id.import_item))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new task is created per click, since an AsyncTask instance can only be
						// executed once.
						new AsyncImportBookTask().execute();
					}
				});
	}
	
	/**
	 * Refreshes the import bar from the current selection: with 3 files selected the bar is shown
	 * and the button reads 确认导入(3) and is enabled; with none the bar is hidden and the button
	 * disabled. Called after every selection change and from onResume.
	 */
	private void setImportNum(){
		final int num= getSelectCount();
		if (num > 0) {
			pre_layout.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.import_item)).setText("确认导入("+num+")");
			((Button) findViewById(R.id.import_item)).setEnabled(true);
		} else {
			pre_layout.setVisibility(View.GONE);
			((Button) findViewById(R.id.import_item)).setText("确认导入");
			((Button) findViewById(R.id.import_item)).setEnabled(false);
		}
	}
	
	/**
	 * 初始化父View
	 */
	public void initParentView() {
		expandableList = (ExpandableListView) findViewById(R.id.ExpandableListView);
		mTreeViewAdapter = new TreeViewAdapter(BookImportActivity.this);
		expandableList.setAdapter(mTreeViewAdapter);
		// 默认展开一级列表
		for (int i = 0; i < mmFileInfoList.size(); i++) {
			expandableList.expandGroup(i);
		}
		// Redraws rows on collapse and expand so the tick images follow the current IsSelect and
		// mChapGroupList state.
		expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				mTreeViewAdapter.notifyDataSetChanged();
			}
		});
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				mTreeViewAdapter.notifyDataSetChanged();
			}
		});

	}
	
	/**
	 * 适配器
	 * 
	 */
	public class TreeViewAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private LayoutInflater inflaterChild;

		// 定义构造函数
		public TreeViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			inflaterChild = LayoutInflater.from(context);
		}

		private Object getResources() {
			return null;
		}

		// 重写ExpandableListAdapter中的各个方法
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
		
		/**
		 * Builds a row for one file, inflating a fresh view on every call so the click listener
		 * below refers to this row's FileInfo. The tick shows IsSelect; imported files show the
		 * title_right_downloaded badge in place of the selectable title_right area, so they cannot
		 * be toggled here.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, final ViewGroup parent) {
			final FileInfo mFileInfo;
			final ArrayList<FileInfo> mFileInfoList;
			mFileInfoList = mmFileInfoList.get(groupPosition);
			mFileInfo = mFileInfoList.get(childPosition);

			convertView = inflaterChild.inflate(R.layout.import_child_layout,
					null);

			((TextView) convertView.findViewById(R.id.title_name))
					.setText(mFileInfo.Name);
			((TextView) convertView.findViewById(R.id.title_type))
					.setText("类型 : " + mFileInfo.Type);
			((TextView) convertView.findViewById(R.id.title_size))
					.setText("大小 :" + mFileInfo.FileSize);
			final RelativeLayout title_right = (RelativeLayout) convertView
					.findViewById(R.id.title_right);
			final RelativeLayout title_right_downloaded = (RelativeLayout) convertView
					.findViewById(R.id.title_right_downloaded);
			final ImageView selected = (ImageView) convertView
					.findViewById(R.id.selected);
			if (mFileInfo.IsSelect) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.GONE);
			}
			if (mFileInfo.IsImport) {
				title_right.setVisibility(View.INVISIBLE);
				title_right_downloaded.setVisibility(View.VISIBLE);
			} else {
				title_right.setVisibility(View.VISIBLE);
				title_right_downloaded.setVisibility(View.INVISIBLE);
			}
			title_right.setOnClickListener(new View.OnClickListener() {
				boolean isChildSelected = false;

				@Override
				public void onClick(View v) {
					isChildSelected = !isChildSelected;
					// The visible tick image decides the new state and IsSelect is set to match;
					// only the import bar is refreshed, not the group header tick.
					if (selected.getVisibility() == View.GONE) {
						selected.setVisibility(View.VISIBLE);
						mFileInfo.IsSelect = true;
					} else {
						selected.setVisibility(View.GONE);
						mFileInfo.IsSelect = false;
					}
					setImportNum();
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mmFileInfoList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return "Group";
		}

		@Override
		public int getGroupCount() {
			return mmFileInfoList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Builds a group header titled with the Path of the group's first file, so each group must
		 * hold at least one file.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			final FileInfo fileInfo = mmFileInfoList.get(groupPosition).get(0);
			convertView = inflater.inflate(R.layout.import_parent_layout, null);
			((TextView) convertView.findViewById(R.id.title_name))
					.setText(fileInfo.Path);
			final RelativeLayout title_right = (RelativeLayout) convertView
					.findViewById(R.id.title_right);

			final ImageView selected = (ImageView) convertView
					.findViewById(R.id.selected);

			// The group's tick control is shown only while at least one of its files is not
			// imported, so a fully imported group cannot be toggled.
			boolean isNoImport = false;
			for(FileInfo mFileInfo:mmFileInfoList.get(groupPosition)){
				if(!mFileInfo.IsImport){
					isNoImport = true;
					break;
				}
			}
			if (isNoImport) {
				title_right.setVisibility(View.VISIBLE);
			} else {
				title_right.setVisibility(View.INVISIBLE);
			}

			if (mChapGroupList.get(groupPosition) != null) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.GONE);
			}
			title_right.setOnClickListener(new View.OnClickListener() {
				boolean isParentSelected = false;

				@Override
				public void onClick(View v) {
					isParentSelected = !isParentSelected;
					ArrayList<FileInfo> mFileInfoList = mmFileInfoList
							.get(groupPosition);
					// Unticking a group clears IsSelect on all its files; ticking it selects only
					// files not yet imported. notifyDataSetChanged then redraws the child ticks.
					if (mChapGroupList.get(groupPosition) != null) {
						selected.setVisibility(View.GONE);
						mChapGroupList.remove(groupPosition);
						for (FileInfo mFileInfo : mFileInfoList) {
							mFileInfo.IsSelect = false;
						}
					} else {
						selected.setVisibility(View.VISIBLE);
						mChapGroupList.put(groupPosition, true);
						for (FileInfo mFileInfo : mFileInfoList) {
							if(!mFileInfo.IsImport){
								mFileInfo.IsSelect = true;
							}
						}
					}
					mTreeViewAdapter.notifyDataSetChanged();
					setImportNum();
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		getExtra();
		setContentView(R.layout.book_import_layout);
		initview();
		initParentView();
		// The empty hint depends on the filesize extra, not on the size of mmFileInfoList.
		if(filesize == 0){
			((LinearLayout) findViewById(R.id.null_hint)).setVisibility(View.VISIBLE);
		}else{
			((LinearLayout) findViewById(R.id.null_hint)).setVisibility(View.GONE);
		}
	}

	/**
	 * Imports the selected files off the UI thread behind a loading dialog, then resets the
	 * selection on the UI thread.
	 */
	public class AsyncImportBookTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			CommonUtil.getInstance().showLoadingDialog("导入中", BookImportActivity.this,
					null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each selected file is read through FileUtils.readFileByLines with the application
			// context and then marked IsImport, so its row later shows the imported badge.
			for(ArrayList<FileInfo> mFileInfoList : mmFileInfoList){
				for (FileInfo mFileInfo : mFileInfoList) {
					if(mFileInfo.IsSelect){
						FileUtils.readFileByLines(PocketreadingApplication.mApp,
								mFileInfo.Path_Name);
						mFileInfo.IsImport = true;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clears all group ticks and every IsSelect, resets the bar the same way setImportNum
			// does for zero selected files, and closes the dialog opened in onPreExecute.
			mChapGroupList.clear();
			for(ArrayList<FileInfo> mFileInfoList : mmFileInfoList){
				for (FileInfo mFileInfo : mFileInfoList) {
					mFileInfo.IsSelect = false;
					String pathName = mFileInfo.Path_Name;
				}
			}
			mTreeViewAdapter.notifyDataSetChanged();
			pre_layout.setVisibility(View.GONE);
			((Button) findViewById(R.id.import_item)).setText("确认导入");
			((Button) findViewById(R.id.import_item)).setEnabled(false);
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes the bar on each resume, including the first one after onCreate has built the
		// views.
		setImportNum();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
