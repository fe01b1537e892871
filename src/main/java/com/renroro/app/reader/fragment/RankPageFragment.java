/*
 * Shows one ranking as a scrolling book list and appends more books, LOAD_COUNT at a time, when
 * the user scrolls to the bottom. The list starts from a list given as arguments or from one
 * pushed in later through updateList. The footer's state gates paging: onScroll does nothing while
 * it reads Loading or TheEnd, loadNextPage sets Loading, and every outcome of loadData sets it
 * back to Idle or TheEnd. The data list is shared by the adapter, the click handler and the
 * network callbacks. After onActivityCreated it is only changed in place. A list passed to
 * updateList before the adapter exists waits in pendingList.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dataAdapter.BookListAdapter;
import com.renroro.app.reader.model.bean.LabelColumnData.Book;
import com.renroro.app.reader.model.bean.PaiHangDataList.RankDataChild;
import com.renroro.app.reader.model.bean.RankChildListData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.ui.BookInfoActivity;
import com.renroro.app.reader.ui.RankViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.widget.LoadingFooter;
import com.renroro.app.reader.widget.LoadingFooter.State;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankPageFragment extends BaseFragment{
	/**
	 * Format string with seven positional slots, filled by loadData in order: rank id, date type,
	 * start offset, count, user id, cver value and a manifest meta value.
	 */
	public final String url = "http://reader.example/android2/book/getRankDataList.jsp?rankDataId=%1$s&rankDateType=%2$s&rankDataStart=%3$s&rankDataNum=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";
	RankViewPagerActivity mActivity;
	ListView lv;
	LoadingFooter mLoadingFooter;
	BookListAdapter adapter;
	String rankDataId;
	String rankDateType;
	List<Book> data;
	/**
	 * Taken from the "child" argument; it seeds the list only when no pendingList is waiting.
	 */
	RankDataChild oldData;
	/** A list handed to updateList before the page was created; onActivityCreated shows it. */
	ArrayList<Book> pendingList;
	final String  TAG = RankPageFragment.class.getSimpleName();
	String columngName;
	/**
	 * Batch size per request and end threshold: a reply holding fewer books than this marks the
	 * list as finished.
	 */
	final int  LOAD_COUNT = 20;
	private int mPage = 1;
    
	public static RankPageFragment newInstance(Bundle bundle){
		// Reads the same three keys the other newInstance writes; a missing "child" passes null.
		return newInstance(bundle.getString("rankDataId"), bundle.getString("rankDateType"), bundle.getSerializable("child"));
	}
    
    public static RankPageFragment newInstance(String rankDataId, String rankDateType, Serializable oldData){
    	RankPageFragment fragment = new RankPageFragment();
        Bundle args = new Bundle();
        args.putString("rankDataId", rankDataId);
        args.putString("rankDateType", rankDateType);
        // A null list is left out, so the check in onCreate finds nothing and oldData stays null.
        if(oldData != null)
        	args.putSerializable("child", oldData);
        fragment.setArguments(args);
        return fragment;
    }
 
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
    	super.onInflate(activity, attrs, savedInstanceState);
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a RankViewPagerActivity; loadData later reads its
        // application field.
        mActivity = (RankViewPagerActivity) getActivity();
        rankDataId = getArguments().getString("rankDataId");
        rankDateType = getArguments().getString("rankDateType");
       if(getArguments().getSerializable("child") != null)
        oldData = (RankDataChild) getArguments().getSerializable("child");
    }
    
    @Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	// With no container, the base class's view is returned and none of the list setup below
    	// runs.
    	if (container == null) {
    	       return super.onCreateView(inflater, container, savedInstanceState);
    	    }
    	View  view = inflater.inflate(R.layout.fragment_column_tab_page, container, false);
    	lv = (ListView) view.findViewById(R.id.lv);
    	mLoadingFooter = new LoadingFooter(getActivity());
    	lv.setSelector(getResources().getDrawable(R.drawable.btn_book_item_d));
    	// The footer is added before setAdapter is called in onActivityCreated; older Android
    	// versions require that order for footer views.
    	lv.addFooterView(mLoadingFooter.getView());
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		 public void onItemClick(AdapterView<?> parent, View itemView,
                     int position, long id){
    		 // Positions count header rows, so with one header, position 1 maps to data index 0.
    		 int index = position-lv.getHeaderViewsCount();
    		 // ignore clicks on header or footer views
    		 if(index < 0 || index >= data.size())
    			 return;
       		 Intent intent = new Intent(getActivity(), BookInfoActivity.class);
    		 intent.putExtra("bookId", data.get(index).getBookId());
    		 getActivity().startActivity(intent);
    		 }
    			 });
    	lv.setOnScrollListener(new OnScrollListener(){

  			@Override
  			public void onScroll(AbsListView view, int firstVisibleItem,
  					int visibleItemCount, int totalItemCount) {
  				
  				// Blocking while Loading stops repeated scroll callbacks from sending a second
  				// request for the same batch.
  				if (mLoadingFooter.getState() == State.Loading || mLoadingFooter.getState() == State.TheEnd) {
  		            return;
  		        }
  				  // 判断是否滚动到底部
                  boolean loadMore =
                          firstVisibleItem + visibleItemCount >= totalItemCount;
  				
                  // totalItemCount includes header and footer rows, so a list holding only the
                  // footer (total 1, no headers, one footer) never triggers a load.
                  if (loadMore && totalItemCount != 0 && totalItemCount != (lv.getHeaderViewsCount() + lv.getFooterViewsCount()) &&
                          adapter.getCount() > 0) {
                      loadNextPage();
                  }
  			}

  			@Override
  			public void onScrollStateChanged(AbsListView view, int scrollState) {
  				
  			}
    		
        });
    	return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is bound to this instance, so later updates must refill it rather than
        // replace it.
        data = new  ArrayList<Book>();
        if(pendingList != null)
        data.addAll(pendingList);
        else if(oldData != null && oldData.getRankDateList() != null)
        data.addAll(oldData.getRankDateList());
        adapter = new BookListAdapter(getActivity(),data,R.layout.book_item_layout);
        lv.setAdapter(adapter);
        if(data.size() == 0){
        	 // With nothing to show, TheEnd makes onScroll ignore the bottom, so no request is
        	 // sent.
        	 mLoadingFooter.setState(State.TheEnd, 0);
        }
        // Only the pendingList path sets the footer by size: 12 books is fewer than 20 and gives
        // TheEnd, while 20 books gives Idle.
        if(pendingList != null)
        	updateState(LOAD_COUNT);
    }

    /**
     * This.data is cleared and refilled rather than reassigned, so the list instance handed to the
     * adapter stays the same one. Before the page is created, the list waits in pendingList.
     */
    public  void  updateList(ArrayList<Book> data){
    	if(adapter != null){
    		this.data.clear();
    		this.data.addAll(data);
    		if(this.data.size() == 0){
    		mLoadingFooter.setState(State.TheEnd);
    		}else{
    		mLoadingFooter.setState(State.Idle);
    		}
    		adapter.notifyDataSetChanged();
    	 }else{
    		pendingList = data;
    	 }
    }
    
    public  void  updateState(int count){
    	if(adapter == null)
    		return;
    	if(data.size()==0 || data.size() < count){
    		mLoadingFooter.setState(State.TheEnd);
    		}else{
    		mLoadingFooter.setState(State.Idle);
    		}
    	
    }
    private void loadData(int page) {
		// The start offset is the current list size, so with 40 books shown the request asks for
		// 20 more starting at 40.
		String reqUrl = String.format(url, rankDataId,rankDateType,data.size(),LOAD_COUNT,StorageUtils.getUserLoginInfo(getActivity(), "user_id"),CommonUtil.getCverInfo(getActivity()),CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
		Log.e(TAG,"reqUrl:"+reqUrl);
		// The request is sent only when getNetworkType returns nonzero; otherwise the footer goes
		// back to Idle so a later scroll can retry.
		if(mActivity.application.getNetworkType() != 0){
			executeRequest(new GsonRequest<RankChildListData>( reqUrl, RankChildListData.class, null,
						new Response.Listener<RankChildListData>() {
							@Override
							public void onResponse(RankChildListData response) {
								// Only a ret equal to "0000" appends books; any other ret leaves
								// data unchanged and the footer Idle.
								if("0000".equals(response.ret)){
									  data.addAll(response.getRankDataList()) ;
									  adapter.notifyDataSetChanged();
									  // A short batch, such as 7 books when 20 were asked for,
									  // sets TheEnd and stops further loads.
									  if(response.getRankDataList().size() < LOAD_COUNT){
							        	  mLoadingFooter.setState(State.TheEnd, 0);
							          }else{
							        	  mLoadingFooter.setState(State.Idle, 0);
							          }
							  }else{
								  mLoadingFooter.setState(State.Idle, 0);
							  }
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(mActivity, "获取失败，请稍后再试",
										Toast.LENGTH_SHORT).show();
								 // Back to Idle so the next scroll to the bottom retries.
								 mLoadingFooter.setState(State.Idle, 0);
							}
						}));
		}else{
			Toast.makeText(mActivity, "获取失败，请检查网络",
					Toast.LENGTH_SHORT).show();
			mLoadingFooter.setState(State.Idle, 0);
		}
	}
	
	 private void loadNextPage() {
	        // Set before the request starts, so onScroll ignores the bottom while it is in flight.
	        mLoadingFooter.setState(State.Loading);
	        loadData(mPage + 1);
	    }
	 
}
