/*
 * Builds a fan-ranking screen for one book. It has a header, two ViewPager tabs of ranked users,
 * and a grid of amounts the user can pick and submit. Once the pager has laid out, it sends two
 * Volley GSON requests. One fetches the ranking lists and pushes them into both tab pages through
 * updateFragment; the other fetches the amount list, split on "::" into the grid. Both requests
 * share the loading and error panels, so a failure shows the error panel only when the other
 * section is hidden as well. Submitting an amount sends a third request and, on success, reloads
 * the rankings.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.DefaultRewardsList;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.ui.FollowersViewPagerActivity;
import com.renroro.app.reader.ui.SearchPageActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.view.DefGridView;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FollowersViewPagerFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Ranking-list request template; loadData fills the positional slots with book id, LOAD_COUNT,
     * user id, client version and the KONGAD_APPKEY meta value, in that order.
     */
    final String url="http://reader.example/android2/book/getRewardUserList.jsp" +
            "?bookId=%1$s&rewardsListNum=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
    /**
     * Amount-list request template, filled by loadNum with book id, user id, client version and
     * app key.
     */
    final String followersNumList="http://reader.example/android2/book/getRewardBeanList.jsp" +
            "?bookId=%1$s&userId=%2$s&cver=%3$s&gpid=%4$s";
    //打赏
    final String commitUrl="http://reader.example/android2/book/AddRewardBook.jsp" +
            "?bookId=%1$s&rewardstId=%2$s&rewardsNum=%3$s&userId=%4$s&cver=%5$s&gpid=%6$s";
    /**
     * Number of ranking entries asked for per list; it is also handed to each tab page through
     * updateState.
     */
    final int LOAD_COUNT=5;
    final String TAG = FollowersViewPagerFragment.class.getSimpleName();
    /**
     * Item id of the single options-menu entry, matched again in onOptionsItemSelected.
     */
    private static final int menu1=1;
    private ViewPager pager;
    private UnderlinePageIndicator indicator;
    FragmentPagerAdapter adapter;
    String bookId;
    LinearLayout llLoading;
    LinearLayout llError;
    FollowersViewPagerActivity mActivity;
    Button btnRetry;
    ImageButton ibSearch;
    ImageButton ibBack;
    Button btnGo2BookShelf;
    FrameLayout flInfo;
    FrameLayout flInput;
    TextView tvTitleInfo;
    private DefGridView gridview;
    private TextView tvLable1;
    private TextView tvLable2;
    private TextView tvCommit;
    private LinearLayout llNum;
    private LinearLayout llFollowers;
    /**
     * Index into data of the selected amount; it starts at 0, so the first cell is highlighted and
     * submitted until the user taps another.
     */
    int choosePosition;
    /**
     * Amount strings shown in the grid; updateGrideView clears and refills this same list, and
     * commitNum reads it.
     */
    List<String> data = new ArrayList<String>();
    /**
     * Grid adapter that draws each amount as a label; the cell at choosePosition gets btn_lable_2
     * and every other cell btn_lable_1, so changing choosePosition and calling
     * notifyDataSetChanged moves the highlight.
     */
    public class NumAdapter extends BaseAdapter{
        private LayoutInflater listContainer;
        List<String> data;
        public NumAdapter(Context context,List<String> data) {
            this.listContainer=LayoutInflater.from(context);
            this.data=data;
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * View holder kept in the cell's tag so recycled cells skip the findViewById lookup.
         */
        private class ListItemView {
            public TextView tvNumber;
            public ListItemView(View view) {
                this.tvNumber=(TextView) view.findViewById(R.id.tvGet);
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItemView;
            // A null convertView means a fresh cell that needs inflating; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.fragment_layout_followers_num, null);
                listItemView = new ListItemView(convertView);
                convertView.setTag(listItemView);
            }else {
                listItemView=(ListItemView) convertView.getTag();
            }
            listItemView.tvNumber.setText(data.get(position));
            // The background is set in both branches because a recycled cell may still carry the
            // highlight from the position it showed before.
            if (choosePosition==position){
                listItemView.tvNumber.setBackgroundResource(R.drawable.btn_lable_2);
            }else {
                listItemView.tvNumber.setBackgroundResource(R.drawable.btn_lable_1);
            }
            return convertView;
        }
    }
    NumAdapter numAdapter;

    public FollowersViewPagerFragment() {
    }

    /**
     * Reads only "bookId" from the given bundle; any other keys are not carried over to the new
     * fragment.
     */
    static public FollowersViewPagerFragment newInstance(Bundle args) {
        return newInstance(args.getString("bookId"));
    }

    /**
     * bookId goes into the arguments bundle so that onCreate can read it back, and it survives the
     * system recreating the fragment.
     */
    static public FollowersViewPagerFragment newInstance(String bookId) {
        FollowersViewPagerFragment f = new FollowersViewPagerFragment();
        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        f.setArguments(args);
        return f;
    }

    /**
     * Submits the amount at choosePosition. The loading dialog is shown first, and the response,
     * error and no-network paths all dismiss it. A ret of "0000" shows the server's msg and calls
     * loadData so the rankings reflect the new reward; any other ret or a Volley error shows a
     * failure toast.
     */
    private void commitNum(){
        final String rewardNum=data.get(choosePosition);
        String finalUrl=String.format(commitUrl, bookId,StorageUtils.getUserLoginInfo(getActivity(),"user_id"),
                rewardNum,StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
                CommonUtil.getCverInfo(getActivity()),CommonUtil.getMetaValue(getActivity(), "KONGAD_APPKEY"));
        CommonUtil.getInstance().showLoadingDialog("正在提交打赏，请稍后",getActivity(),null,false);
        if (mActivity.application.getNetworkType()!=0) {
        GsonRequest<BaseType> request = new GsonRequest<>(
                finalUrl,
                BaseType.class, null,
                new Response.Listener<BaseType>() {
                    @Override
                    public void onResponse(BaseType response) {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        // Only "0000" takes the success path; every other value is treated as a
                        // failure.
                        if ("0000".equals(response.ret)) {
                            Toaster.showToast(getActivity(), response.msg, 1000);
                            loadData();
                        } else {
                            Toaster.showToast(getActivity(), "打赏失败，请稍后再试", 1000);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonUtil.getInstance().dismissLoadingDialog();
                Toaster.showToast(getActivity(), "打赏失败，请稍后再试", 1000);
            }
        });
        executeRequest(request);
        }else {
            Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
            CommonUtil.getInstance().dismissLoadingDialog();
            showError();
        }
    }

    /**
     * Hides both overlay panels so the loaded content underneath is what remains visible.
     */
    private void dismissLoadingAndError() {
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
    }

    /**
     * Fetches the amounts offered for rewarding. The response's data is one string whose
     * "::"-separated parts become grid cells. For example, "10::50::100" becomes three cells, with
     * the first one preselected.
     */
    private void loadNum(){
        final String fun_num=String.format(followersNumList, bookId,
                StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
                CommonUtil.getCverInfo(getActivity()),CommonUtil.getMetaValue(getActivity(),"KONGAD_APPKEY"));
        showLoading();
        if (mActivity.application.getNetworkType()!=0) {
            GsonRequest<BaseType> request = new GsonRequest<>(
                    fun_num,
                    BaseType.class, null,
                    new Response.Listener<BaseType>() {
                        @Override
                        public void onResponse(BaseType response) {
                            if ("0000".equals(response.ret)) {
                                // A data string with no "::" gives a single cell; an empty string
                                // gives one empty cell.
                                String[] str = response.data.split("::");
                                updateGrideView(str);
                                dismissLoadingAndError();
                            } else {
                                // Hides only the amount grid. The error panel appears only when
                                // the ranking section is also gone, so a loaded ranking stays on
                                // screen.
                                llNum.setVisibility(View.GONE);
                                if (llFollowers.getVisibility() == View.GONE && pager.getVisibility() == View.GONE) {
                                    showError();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    llNum.setVisibility(View.GONE);
                    if (llFollowers.getVisibility() == View.GONE && pager.getVisibility() == View.GONE) {
                        showError();
                    }
                }
            });
            executeRequest(request);
        } else {
            Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
            CommonUtil.getInstance().dismissLoadingDialog();
            showError();
        }
    }

    private void showError() {
        llLoading.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        llLoading.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
    }

    /**
     * Fetches both ranking lists. It is called after the first layout, by Retry, by the refresh
     * menu and after a successful commit. Every path dismisses the loading dialog, which the
     * refresh menu and commitNum rely on to close theirs.
     */
    public void loadData() {
        String finalUrl = String.format(url, bookId,LOAD_COUNT,
                StorageUtils.getUserLoginInfo(getActivity(), "user_id"),
                CommonUtil.getCverInfo(getActivity()),CommonUtil.getMetaValue(getActivity(),"KONGAD_APPKEY"));
        if (mActivity.application.getNetworkType()!=0) {
            GsonRequest<DefaultRewardsList> request = new GsonRequest<>(finalUrl, DefaultRewardsList.class, null,
                    new Response.Listener<DefaultRewardsList>() {
                        @Override
                        public void onResponse(DefaultRewardsList list) {
                            CommonUtil.getInstance().dismissLoadingDialog();
                            if ("0000".equals(list.ret)) {
                                updateFragment(list.getRewardsList());
                                dismissLoadingAndError();
                            } else {
                                // Hides the ranking section; the error panel appears only when the
                                // amount grid is hidden too.
                                llFollowers.setVisibility(View.GONE);
                                pager.setVisibility(View.GONE);
                                if (llNum.getVisibility() == View.GONE) {
                                    showError();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonUtil.getInstance().dismissLoadingDialog();
                    llFollowers.setVisibility(View.GONE);
                    pager.setVisibility(View.GONE);
                    if (llNum.getVisibility() == View.GONE) {
                    // The toast appears only together with the error panel, so a failure while
                    // amounts are shown stays silent.
                    Toast.makeText(mActivity, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    showError();
                    }
                }
            });
            executeRequest(request);
        } else {
            Toast.makeText(mActivity, "获取失败，请检查网络", Toast.LENGTH_SHORT).show();
            CommonUtil.getInstance().dismissLoadingDialog();
            showError();
        }
    }

    /**
     * Two-tab adapter. It builds both page fragments eagerly in its constructor and returns those
     * same instances from getItem, which lets updateFragment cast getItem(0) and getItem(1) and
     * push data into them. Any position other than 0 or 1 gives null.
     */
    private class ColumnCotentFragment extends FragmentPagerAdapter {

        Fragment fragmentFollowers = null;
        Fragment fragmentFollowersNewer = null;

        public ColumnCotentFragment(FragmentManager fm) {
            super(fm);
            fragmentFollowers = FollowersPageFragment.newInstance(bookId);
            fragmentFollowersNewer = FollowersNewerPageFragment.newInstance(bookId);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = fragmentFollowers;
                    break;

                case 1:
                    fragment = fragmentFollowersNewer;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the two cases handled in getItem.
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only adds a log line after the default removal.
            super.destroyItem(container, position, object);
            Log.e(TAG, "destroyItem:" + position);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built on the activity's support fragment manager, not a child manager of this fragment.
        adapter = new ColumnCotentFragment(getActivity()
                .getSupportFragmentManager());
        pager.setAdapter(adapter);
        // 设置缓存view数目
        pager.setOffscreenPageLimit(1);
        indicator.setViewPager(pager);
        // With fading off, the underline stays drawn instead of disappearing after a scroll.
        indicator.setFades(false);

        indicator.setSelectedColor(getResources().getColor(R.color.colorb22636));
        indicator.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // 两个列表页在 pager 第一次布局时才建好，在那之后再加载，updateFragment 才能填进去
        pager.post(new Runnable() {
            @Override
            public void run() {
                loadData();
                loadNum();
            }
        });
    }

    /**
     * Back and the title both leave the activity. Retry reloads both sections, the two labels
     * switch tabs, and tvCommit submits the selected amount.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibBack:
            case R.id.tvTitleInfo:
                mActivity.exitActivity();
                break;
            case R.id.ibSearch:
                startActivity(new Intent(getActivity(), SearchPageActivity.class));
                break;
            case R.id.btnRetry:
                // The loading panel is shown before reloading so the error panel is hidden while
                // both requests are pending.
                showLoading();
                loadData();
                loadNum();
                break;
            case R.id.tvLable1:
                // setCurrentItem is skipped when the tab is already current.
                if (pager.getCurrentItem()!=0){
                    pager.setCurrentItem(0);
                }
                break;
            case R.id.tvLable2:
                if (pager.getCurrentItem()!=1){
                    pager.setCurrentItem(1);
                }
                break;
            case R.id.tvCommit:
                commitNum();
                break;
            default:
                break;
        }
    }

    /**
     * The host must be a FollowersViewPagerActivity because of the cast below. The fragment must
     * come from newInstance, since bookId is read from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the field is missing or not accessible, both exceptions are swallowed and the window
        // keeps its current flags.
        try {
            // The flag is looked up by reflection since it is not public on every API level
            Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            int value = field.getInt(null);
            getActivity().getWindow().addFlags(value);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        // Without this call, onCreateOptionsMenu is never invoked and the refresh item does not
        // appear.
        setHasOptionsMenu(true);
        mActivity=(FollowersViewPagerActivity) getActivity();
        bookId = getArguments().getString("bookId");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the refresh item that onOptionsItemSelected handles.
        menu.add(0, menu1, 0, "刷新");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so the base implementation's view is
        // returned and none of the fields below are set.
        if (container == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View rootView = inflater.inflate(R.layout.fragment_layout_followers, container, false);
        llLoading=(LinearLayout) rootView.findViewById(R.id.llLoading);
        llError=(LinearLayout) rootView.findViewById(R.id.llError);
        flInfo=(FrameLayout) rootView.findViewById(R.id.flInfo);
        flInput=(FrameLayout) rootView.findViewById(R.id.flInput);
        tvTitleInfo = (TextView) rootView.findViewById(R.id.tvTitleInfo);
        // The header shows the title block and hides the search input.
        flInfo.setVisibility(View.VISIBLE);
        flInput.setVisibility(View.GONE);

        btnRetry=(Button) rootView.findViewById(R.id.btnRetry);
        btnGo2BookShelf=(Button) rootView.findViewById(R.id.btnGo2BookShelf);

        ibSearch = (ImageButton) rootView.findViewById(R.id.ibSearch);
        ibSearch.setOnClickListener(this);
        ibBack = (ImageButton) rootView.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);


        tvTitleInfo.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        btnGo2BookShelf.setOnClickListener(this);
        btnGo2BookShelf.setVisibility(View.INVISIBLE);

        llError.setVisibility(View.GONE);
        // The screen starts in the loading state; the posted requests later clear it or switch to
        // the error panel.
        llLoading.setVisibility(View.VISIBLE);
        tvTitleInfo.setText("粉丝榜");

        llNum=(LinearLayout) rootView.findViewById(R.id.llNum);
        llFollowers=(LinearLayout) rootView.findViewById(R.id.llFollowers);
        gridview = (DefGridView) rootView.findViewById(R.id.gridview);
        tvCommit=(TextView) rootView.findViewById(R.id.tvCommit);
        tvCommit.setOnClickListener(this);
        tvLable1 = (TextView) rootView.findViewById(R.id.tvLable1);
        tvLable2 = (TextView) rootView.findViewById(R.id.tvLable2);
        tvLable1.setOnClickListener(this);
        tvLable2.setOnClickListener(this);

        indicator = (UnderlinePageIndicator) rootView
                .findViewById(R.id.indicator);
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        return rootView;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs,
                          Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    /**
     * Refresh does nothing but show a toast when getNetworkType() is 0. Otherwise it shows a
     * loading dialog, which loadData's callbacks dismiss, and reloads only the rankings, not the
     * amounts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case menu1:
                if (mActivity.application.getNetworkType()==0) {
                    Toast.makeText(mActivity, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }
                CommonUtil.getInstance().showLoadingDialog("加载数据中...", mActivity, null);
                loadData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes each entry by rewardsType: "1" goes to the first tab and "2" to the second, each
     * setting its tab label, list, type and load count. Other types are ignored, and a later entry
     * with the same type overwrites an earlier one. An empty list still makes both sections
     * visible.
     */
    public void updateFragment(List<DefaultRewardsList.RewardsChild> list){
        llFollowers.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            DefaultRewardsList.RewardsChild child=list.get(i);
            if ("1".equals(child.getRewardsType())){
                // The cast relies on the adapter handing back the instance created in its
                // constructor.
                FollowersPageFragment pageFragment=(FollowersPageFragment)(adapter.getItem(0));
                tvLable1.setText(child.getRewardsTitle());
                if (pageFragment!=null) {
                    pageFragment.updateList(child.getRewardsChildList());
                    pageFragment.setRewardsType(child.getRewardsType());
                    pageFragment.updateState(LOAD_COUNT);
                }
            }else if ("2".equals(child.getRewardsType())){
                FollowersNewerPageFragment pageFragment=(FollowersNewerPageFragment)(adapter.getItem(1));
                tvLable2.setText(child.getRewardsTitle());
                if (pageFragment!=null) {
                    pageFragment.updateList(child.getRewardsChildList());
                    pageFragment.setRewardsType(child.getRewardsType());
                    pageFragment.updateState(LOAD_COUNT);
                }
            }
        }
    }

    /**
     * Refills the shared data list in place and installs a new adapter and click listener on every
     * load.
     */
    protected void updateGrideView(String[] numbers) {
        data.clear();
        data.addAll(Arrays.asList(numbers));
        llNum.setVisibility(View.VISIBLE);
        numAdapter=new NumAdapter(getActivity(), data);
        gridview.setAdapter(numAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped cell and redraws the grid so the highlight moves to it.
                choosePosition=position;
                numAdapter.notifyDataSetChanged();
            }
        });
    }

}
