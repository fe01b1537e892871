/*
 * Shows the user's auto-buy books in a paged list and lets them tick books and cancel auto-buy for
 * the ticked ones. onCreate builds the views, then initData attaches an adapter over the shared
 * data list and asks for the first page. Scrolling to the bottom asks for the next page, with the
 * current list size as the start index. The adapter reports ticks through onSelected and
 * onUnSelected, which set the selected flag on items of data. The cancel button gathers the ticked
 * book ids into bookIds and sends them. On a "0000" reply, those books are dropped from data.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.beans.AutoBuyResultInfo;
import com.renroro.app.reader.dataAdapter.AutoBuyListAdapter;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AutoBuyBookListActivity extends SwipeBackActivity implements View.OnClickListener, AutoBuyListAdapter.SelectedListener {

    private Context mContext;
    private LayoutInflater inflater;
    TextView more_btn;
    private ListView lvBook;
    private Button btnCancelAutoBuy;
    LinearLayout llLoading;
    LinearLayout llError;

    /**
     * Backing list shared with the adapter and replaced only in initData, so each change here
     * needs notifyDataSetChanged before the rows redraw. Its size also serves as the sinceIndex of
     * the next page request.
     */
    List<LabelColumnData.Book> data;

    private Button btnRetry;
    private Button btnGo2BookShelf;


    AutoBuyListAdapter autoBuyListAdapter;
    RelativeLayout rlEmpty;

    /**
     * The footer state gates paging: Loading and TheEnd make the scroll listener return early,
     * while Idle lets it load.
     */
    LoadingFooter mLoadingFooter;//加载页脚视图init

    /**
     * Page size sent as count; a reply shorter than this marks the end, e.g. 20 asked and 13
     * returned sets TheEnd.
     */
    final int LOAD_COUNT = 20;

    /**
     * Holds each ticked id followed by ";", rebuilt on every cancel click and read by
     * cancelAutoBuy.
     */
    StringBuilder bookIds = new StringBuilder();

    /**
     * 取消自动购买
     */
    private void cancelAutoBuy() {
        CommonUtil.getInstance().showLoadingDialog("正在加载", this, null, false);//显示loading
        RequestManager.cancelAll(this);
        // The substring drops the trailing separator, so "12;34;" goes out as "12;34". bookIds is
        // not empty here because onClick calls this only after finding a ticked book.
        String url = String.format("http://reader.example/android2/book/cancelAutoBuyBook.jsp?userId=%1$s&bookIds=%2$s&cver=%3$s&gpid=%4$s", getUserID(), bookIds.substring(0, bookIds.length() - 1).toString(), CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        GsonRequest<AutoBuyResultInfo> gsonRequest = new GsonRequest<AutoBuyResultInfo>(url, AutoBuyResultInfo.class, null, new Response.Listener<AutoBuyResultInfo>() {
            @Override
            public void onResponse(AutoBuyResultInfo response) {
                CommonUtil.getInstance().dismissLoadingDialog();
                // The ticked books are read again from data rather than taken from bookIds, so
                // they match what was sent only if no tick changed while waiting. Any other ret
                // leaves data as it was and shows the server message.
                if ("0000".equals(response.ret)) {
                    //先把已勾选的拿出来，放在新的list中，然后从data中移除这些图书对应的数据
                    List<LabelColumnData.Book> list = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isSelected()) {
                            list.add(data.get(i));
                        }
                    }
                    //然后移除
                    data.removeAll(list);
                    // An emptied list switches to the empty view instead of redrawing rows.
                    if (data.isEmpty()) {
                        showEmptyInfo();
                    } else {
                        if(autoBuyListAdapter != null){
                            autoBuyListAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(mContext, "" + response.msg, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.getInstance().dismissLoadingDialog();
                Toast.makeText(mContext, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
        // Uses the same "loadBookList" tag as the page requests.
        RequestManager.addRequest(gsonRequest, "loadBookList");
    }

    private String getUserID() {
        return StorageUtils.getUserLoginInfo(this, "user_id");
    }

    /**
     * Must run after initview, because it uses lvBook and loadNextPage touches the footer and the
     * state views.
     */
    private void initData() {
        data = new ArrayList<LabelColumnData.Book>();
        autoBuyListAdapter = new AutoBuyListAdapter(this, data, R.layout.auto_buy_book_item_layout);
        lvBook.setAdapter(autoBuyListAdapter);
        loadNextPage();
    }

    @SuppressWarnings("deprecation")
    private void initview() {
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title_edit);
        title.setText("购买设置");
        more_btn = (TextView) findViewById(R.id.more_btn);
        more_btn.setText("全选");
        findViewById(R.id.title_right).setVisibility(View.INVISIBLE);

        // The tag holds the select-all state: false goes with "全选" and true with "取消". Each tap
        // flips it and applies the new value to every loaded book.
        more_btn.setTag(false);
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no books the tap does nothing, so the tag and the text stay as they were.
                if (data == null || data.isEmpty())
                    return;
                Boolean checked = (Boolean) more_btn.getTag();
                if (!checked) {
                    more_btn.setText("取消");
                } else {
                    more_btn.setText("全选");
                }
                more_btn.setTag(!checked);
                updateData(!checked);
            }
        });

        lvBook = (ListView) findViewById(R.id.lvBook);

        btnCancelAutoBuy = (Button) findViewById(R.id.btnCancelAutoBuy);
        btnCancelAutoBuy.setOnClickListener(this);

        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        llError = (LinearLayout) findViewById(R.id.llError);

        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnGo2BookShelf = (Button) findViewById(R.id.btnGo2BookShelf);

        btnRetry.setOnClickListener(this);
        btnGo2BookShelf.setOnClickListener(this);

        btnGo2BookShelf.setVisibility(View.INVISIBLE);

        llError.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);

        //再导入空view
        rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
        rlEmpty.setVisibility(View.INVISIBLE);

        //LoadingFooter
        mLoadingFooter = new LoadingFooter(this);

        // The footer counts toward totalItemCount in the scroll callback below.
        lvBook.addFooterView(mLoadingFooter.getView());

        lvBook.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                // Loads when the last visible row reaches the end and the list holds real rows.
                // For example, 20 books plus the footer gives a total of 21, so first 15 with 6
                // visible triggers a load. A list holding only the footer (0 headers plus 1
                // footer) does not.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != lvBook.getHeaderViewsCount() + lvBook.getFooterViewsCount()
                        && autoBuyListAdapter.getCount() > 0) {
                    loadNextPage();
                }
            }
        });
    }

    private void showError() {
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
    }

    protected void loadNextPage() {
        // Setting Loading first blocks more scroll-triggered calls until a reply sets the state
        // again.
        mLoadingFooter.setState(LoadingFooter.State.Loading);//状态切换为loading

        // Only the first page swaps the whole screen to the loading view; later pages show
        // progress in the footer alone.
        if (data.size() == 0) {
            showLoading();
        }
        RequestManager.cancelAll(this);
        // sinceIndex is the count of books already held. After two full pages it is 40, and the
        // request asks for 20 books from index 40.
        String url = String.format("http://reader.example/android2/book/getAutoBuyBookList.jsp?userId=%1$s&sinceIndex=%2$s&count=%3$s&cver=%4$s&gpid=%5$s", getUserID(), data.size(), LOAD_COUNT, CommonUtil.getCverInfo(this), CommonUtil.getMetaValue(this, "KONGAD_APPKEY"));
        GsonRequest<AutoBuyResultInfo> gsonRequest = new GsonRequest<AutoBuyResultInfo>(url, AutoBuyResultInfo.class, null, new Response.Listener<AutoBuyResultInfo>() {
            @Override
            public void onResponse(AutoBuyResultInfo response) {
                CommonUtil.getInstance().dismissLoadingDialog();
                if ("0000".equals(response.ret)) {
                    List<LabelColumnData.Book> list = response.getSearchDataList();
                    // An empty page ends paging; with no books at all the empty view shows instead
                    // of the list.
                    if (list == null || list.size() <= 0) {
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);//到底
                        if (data.size() == 0) {
                            showEmptyInfo();
                            return;
                        } else {
                            showListView();
                            return;
                        }
                    }
                    showListView();
                    data.addAll(list);
                    autoBuyListAdapter.notifyDataSetChanged();

                    // A short page means nothing remains. A full page leaves the footer Idle so
                    // the next scroll asks again, which returns an empty page if the total was an
                    // exact multiple of 20.
                    if (list.size() < LOAD_COUNT) {
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd, 0);//到底
                    } else {
                        mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                    }
                } else {
                    // Idle lets scrolling or Retry ask again; the error view replaces the list
                    // only when nothing has loaded yet.
                    mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                    if (data.size() != 0) {
                        showListView();
                    } else {
                        showError();
                    }
                    Toast.makeText(mContext, "" + response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingFooter.setState(LoadingFooter.State.Idle, 0);
                if (data.size() != 0) {
                    showListView();
                } else {
                    showError();
                }
                Toast.makeText(mContext, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
        RequestManager.addRequest(gsonRequest, "loadBookList");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelAutoBuy:
                // Reset on each click so ids from an earlier attempt are not sent again.
                if (bookIds == null) {
                    bookIds = new StringBuilder();
                } else {
                    bookIds.delete(0, bookIds.length());
                }
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isSelected()) {
                        bookIds.append(data.get(i).getBookId() + ";");
                    }
                }
                if (bookIds.length() > 0) {
                    cancelAutoBuy();
                } else {
                    Toast.makeText(mContext, "没有勾选书籍", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnRetry:
                // Retry reuses loadNextPage, and since data is still empty the request starts at
                // index 0.
                loadNextPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mContext = this;
        setContentView(R.layout.auto_buy_book_list_layout);
        initview();
        initData();
    }


    @Override
    public void onSelected(int position) {
        // Positions outside data are ignored.
        if (position >= 0 && position < data.size()) {
            data.get(position).setSelected(true);
            if(autoBuyListAdapter != null){
                autoBuyListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onUnSelected(int position) {
        if (position >= 0 && position < data.size()) {
            data.get(position).setSelected(false);
            if(autoBuyListAdapter != null){
                autoBuyListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * title_right is hidden here and shown again by showListView.
     */
    protected void showEmptyInfo() {
        findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
        rlEmpty.setVisibility(View.VISIBLE);
        lvBook.setVisibility(View.GONE);
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
    }

    protected void showListView() {
        findViewById(R.id.title_right).setVisibility(View.VISIBLE);
        rlEmpty.setVisibility(View.GONE);
        lvBook.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
    }

    protected void showLoading() {
        rlEmpty.setVisibility(View.GONE);
        lvBook.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
    }


    /**
     * Only books already in data are changed; pages loaded afterwards are not touched by the
     * select-all state.
     */
    protected void updateData(boolean isChecked) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setSelected(isChecked);
        }
        if(autoBuyListAdapter != null){
            autoBuyListAdapter.notifyDataSetChanged();
        }
    }

}
