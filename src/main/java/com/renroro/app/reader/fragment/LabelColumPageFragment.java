/*
 * A fragment that shows one label column's book list, seeded from its arguments or from updateList
 * and extended by scrolling to the bottom. onCreate reads the "label" argument and the optional
 * "child" column. onCreateView builds the ListView and its LoadingFooter. onActivityCreated fills
 * the shared data list, from pendingList first and oldData second, and attaches the adapter.
 * onScroll calls loadNextPage and then loadData, which appends each page to data; the footer state
 * (Idle, Loading, TheEnd) decides whether another load may start.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dataAdapter.BookListAdapter;
import com.renroro.app.reader.model.bean.ChildLabelColumnData;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.TestViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.widget.LoadingFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签频道中的二级标签
 */
public class LabelColumPageFragment extends BaseFragment {

    final String TAG = LabelColumPageFragment.class.getSimpleName();

    /**
     * 每次加载的条数
     */
    final int LOAD_COUNT = 20;


    String columngName;
    ListView lv;
    private int mPage = 1;
    TestViewPagerActivity mActivity;

    BookListAdapter adapter;
    /**
     * Backing list shared by the adapter, loadData (appends), updateList (replaces) and
     * onItemClick (indexes by position); it is created in onActivityCreated.
     */
    List<LabelColumnData.Book> data;

    /**
     * Column passed under the "child" argument; its books seed the list only when no pendingList
     * exists.
     */
    LabelColumnData.ColumnChild oldData;

    /**
     * The latest list handed to updateList; onActivityCreated shows it.
     */
    List<LabelColumnData.Book> pendingList;

    /**
     * Its state is the gate for paging: onScroll starts no load while it is Loading or TheEnd.
     */
    LoadingFooter mLoadingFooter;

    String label;
    /**
     * Set through setColumn and sent as columnChildId, so it must be set before the first page
     * load.
     */
    String columnChildId;


    String temp_userid;

    /**
     * Seven positional slots filled in order: label, column id, page size, start offset, user id,
     * cver and gpid.
     */
    public final String url = "http://reader.example/android2/book/getChildColumnData.jsp?labelId=%1$s&columnChildId=%2$s&labelListNum=%3$s&labelStart=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";

    private void loadData(int mPage) {
        // The labelStart offset is the number of books already held, so with 20 books the request
        // asks for 20 more starting at 20.
        String url1 = String.format(url, label, columnChildId, LOAD_COUNT, data.size(), StorageUtils.getUserLoginInfo(getActivity(), "user_id"), CommonUtil.getCverInfo(getActivity()), CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
        Log.e(TAG, "reqUrl:" + url1);

        // A request is sent only when getNetworkType() is non-zero; otherwise a toast shows and
        // the footer returns to Idle so a later scroll can retry.
        if (mActivity.application.getNetworkType() != 0) {
            GsonRequest<ChildLabelColumnData> request = new GsonRequest(url1, ChildLabelColumnData.class,
                    null,
                    new Response.Listener<ChildLabelColumnData>() {
                        @Override
                        public void onResponse(ChildLabelColumnData dt) {
                            if ("0000".equals(dt.ret)) {
                                data.addAll(dt.getColumnChildList());
                                adapter.notifyDataSetChanged();
                                // A short page means no more data: 13 books returned sets TheEnd,
                                // which stops onScroll from loading again, while 20 leaves it
                                // Idle.
                                if(dt.getColumnChildList().size() < 20) {
                                    LogUtil.e(TAG,"LoadingFooter.State.TheEnd::+" + dt.getColumnChildList().size()+" <20");
                                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                }else{
                                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                                }
                            } else {
                                // Any ret other than "0000" appends nothing but returns the footer
                                // to Idle so paging can be retried.
                                mLoadingFooter.setState(LoadingFooter.State.Idle);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(mActivity, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            // A failed request also resets the footer to Idle, otherwise it would
                            // stay Loading and block every later scroll load.
                            mLoadingFooter.setState(LoadingFooter.State.Idle, 0L);
                        }
                    });
            executeRequest(request);
        } else {
            Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
            mLoadingFooter.setState(LoadingFooter.State.Idle, 0L);
        }
    }

    private void loadNextPage() {
        // Loading is set before the request so that onScroll, which keeps firing, does not start
        // duplicate requests while one is in flight.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        loadData(mPage + 1);
    }

    public static LabelColumPageFragment newInstance(Bundle bundle) {
        // Rebuilds the fragment from a bundle that uses the same "label" and "child" keys that
        // onCreate reads back.
        return newInstance(bundle.getString("label"), bundle.getSerializable("child"));
    }

    public static LabelColumPageFragment newInstance(String label, Serializable data) {
        LabelColumPageFragment fragment = new LabelColumPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        // The "child" key is left out when data is null, and onCreate then leaves oldData null.
        if (data != null)
            bundle.putSerializable("child", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        temp_userid = StorageUtils.getUserLoginInfo(getActivity(), "user_id");

        data = new ArrayList<>();
        // pendingList wins over oldData, so a list handed to updateList before the adapter existed
        // is the one that is shown.
        if (pendingList != null)
            data.addAll(pendingList);
        else if (oldData != null && oldData.getColumnChildList() != null)
            data.addAll(oldData.getColumnChildList());
        adapter = new BookListAdapter(getActivity(), data, R.layout.book_item_layout);
        lv.setAdapter(adapter);

        // An empty list is marked TheEnd so that scrolling never triggers a load.
        if(data.size() == 0){
            LogUtil.e(TAG,"LoadingFooter.State.TheEnd:::data.size()==0");
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        }
        // Re-applies the end check for a pending list, e.g. 12 books (under LOAD_COUNT 20) gives
        // TheEnd and 20 books gives Idle.
        if (pendingList != null)
            updateState(LOAD_COUNT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TestViewPagerActivity or this cast throws; loadData reads its
        // application for the network type.
        this.mActivity = (TestViewPagerActivity) getActivity();
        label = getArguments().getString("label");
        if (getArguments().getSerializable("child") != null)
            oldData = (LabelColumnData.ColumnChild) getArguments().getSerializable("child");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, lv and mLoadingFooter are never created.
        if (container == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_column_tab_page, container, false);
        lv = (ListView) view.findViewById(R.id.lv);
        mLoadingFooter = new LoadingFooter(getActivity());

        lv.setSelector(getResources().getDrawable(R.drawable.btn_book_item_d));

        // The footer is added here, before onActivityCreated sets the adapter.
        lv.addFooterView(mLoadingFooter.getView());
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断是否滚动到底部
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading ||
                        mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                // Load when the last row is visible, the list is not empty and not just its header
                // and footer, and the adapter holds books; e.g. 20 books plus the footer gives 21,
                // and 15 + 6 visible reaches it.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != lv.getHeaderViewsCount() + lv.getFooterViewsCount()
                        && adapter.getCount() > 0) {
                    loadNextPage();
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Labels shorter than 8 characters are recorded in PocketreadingApplication.cc
                // with the label-page prefix; longer or null labels clear it.
                if(label != null && label.length() < 8) {
                    PocketreadingApplication.cc = Constant.CC_LABEL_PAGE + label;
                }else {
                    PocketreadingApplication.cc = "";
                }
                // The position is used directly as an index into data, which lines up because the
                // list has no header views.
                String bookId = data.get(position).getBookId();
                Intent intent = new Intent(getActivity(), BookInfoActivity.class);
                intent.putExtra("bookId", bookId);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    public LabelColumPageFragment() {
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

    }

    public void setColumn(String item) {
        this.columnChildId = item;
    }

    public void updateList(List<LabelColumnData.Book> rel) {
        if (adapter != null) {
            // The list is kept even when the view exists, so a later onActivityCreated shows this
            // list rather than oldData.
            pendingList = rel;
            data.clear();
            data.addAll(rel);
            if(data.size() == 0){
                LogUtil.e(TAG,"LoadingFooter.State.TheEnd:::data.size()==0--updateList");
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }else{
                LogUtil.e(TAG,"LoadingFooter.State.TheEnd:::data.size()!!!=0--updateList");
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            }
            adapter.notifyDataSetChanged();
            // After a replace, the view jumps back to the top of the new list.
            lv.setSelection(0);
        } else {
            pendingList = rel;
        }
    }

    public void updateState(int length) {
        // Does nothing before onActivityCreated has created the adapter; a list smaller than
        // length is treated as the last page.
        if (adapter == null)
            return;
        if (data != null && (data.size() == 0 || data.size() < length)) {
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        }else{
            mLoadingFooter.setState(LoadingFooter.State.Idle);
        }
    }
}
