/*
 * Auto-scrolling image banner built on ViewPager. The caller supplies images as resource ids or
 * URL strings, plus optional titles and dot views, then calls startRoll. startRoll attaches the
 * adapter and page listener once and posts ViewPagerTask every 3 seconds. Each tick advances
 * currentItem cyclically, and the handler moves the pager there and schedules the next tick, while
 * the page listener keeps the title and dots in step. Touching a page pauses rolling; a release
 * within 400 ms is reported as a click through OnPagerClickCallback, and rolling resumes on
 * release or cancel.
 */
package com.renroro.app.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * ViewPager实现轮播图广告自定义视图
 */
public class RollViewPager extends ViewPager {

    private String TAG = "RollViewPager";

    private ArrayList<String> uriList;// 图片地址
    private int[] resImageIds;// 图片资源id
    private boolean isShowResImage = false;// true表示：显示本地资源图片

    private String[] titles;// 标题
    private int currentItem;// 记录当前页
    private Context context;//环境
    private ArrayList<View> dots;//点
    private int dot_focus_resId, dot_normal_resId;//当前位置点背景，普通位置点背景
    private TextView title;//标题文本

    private OnPagerClickCallback onPagerClickCallback;
    /**
     * d_time is the delay in ms between automatic page changes; start holds the time of the last
     * ACTION_DOWN, used for click detection.
     */
    private long d_time = 3000, start = 0;

    /**
     * @param context                 上下文
     * @param dots                    点
     * @param dot_focus_resId         点背景
     * @param dot_normal_resId        点背景
     * @param onPagerClickCallback    点击事件
     */
    public RollViewPager(Context context, ArrayList<View> dots, int dot_focus_resId, int dot_normal_resId, OnPagerClickCallback onPagerClickCallback) {
        super(context);
        this.context = context;
        this.dots = dots;
        this.dot_focus_resId = dot_focus_resId;
        this.dot_normal_resId = dot_normal_resId;
        this.onPagerClickCallback = onPagerClickCallback;
        viewPagerTask = new ViewPagerTask();
        myOnTouchListener = new MyOnTouchListener();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 设置当前页
            setCurrentItem(currentItem);
            // 开始轮播
            startRoll();
        }
    };

    ViewPagerTask viewPagerTask;
    MyOnTouchListener myOnTouchListener;

    /**
     * 是否设置了适配器
     */
    private boolean hasSetAdapter = false;
    private SlidingMenu sm;

    public SlidingMenu getSm() {
        return sm;
    }

    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending task and message so nothing fires after the view leaves the window;
        // rolling restarts only if startRoll is called again.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * 设置本地图片资源
     *
     * @param resImageIds
     */
    public void setResImageIds(int[] resImageIds) {
        // Switches the source to local resources. The adapter reads this flag on each call, so
        // whichever setter ran last decides the image source.
        this.isShowResImage = true;
        this.resImageIds = resImageIds;
    }

    /**
     * 描述
     *
     * @param title            文本控件
     * @param contentResId     内容
     */
    public void setTitle(TextView title, String[] contentResId) {
        this.title = title;
        this.titles = contentResId;
        // Shows the first title at once, because onPageSelected fires only on later page changes.
        if (title != null && titles != null) {
            if (titles.length > 0) {
                title.setText(titles[0]);
            }
        }
    }

    /**
     * 设置图片地址资源
     *
     * @param uriList
     */
    public void setUriList(ArrayList<String> uriList) {
        this.isShowResImage = false;
        this.uriList = uriList;

    }

    /**
     * 开始广告，
     *
     */

    public void startRoll() {
        // The adapter and listener are set only on the first call, so the image source must be set
        // before it; later calls only schedule the next tick.
        if (!hasSetAdapter) {//只设置一次
            hasSetAdapter = true;
            setOnPageChangeListener(new MyOnPageChangeListener());
            setAdapter(new ViewPagerAdapter());
        }
        // Posts one tick 3 seconds ahead; each tick's message calls startRoll again, which chains
        // the roll.
        handler.postDelayed(viewPagerTask, d_time);
    }

    /**
     * 停止广告
     */
    public void stopRoll() {
        handler.removeCallbacks(viewPagerTask);
    }


    /**
     * 内部类：
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count follows the current source flag, so the matching array or list must be
            // set.
            return isShowResImage ? resImageIds.length : uriList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // Inflates a new view for each position and gives every page the shared touch
            // listener, so taps and drags on any page pause the roll.
            View view = View.inflate(context, R.layout.viewpager_item, null);
            ((ViewPager) container).addView(view);
            view.setOnTouchListener(myOnTouchListener);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            if (isShowResImage) {
                image.setImageResource(resImageIds[position]);
            } else {
                // An empty or null URL leaves the image blank instead of starting a load.
                if (!TextUtils.isEmpty(uriList.get(position))) {
                    new ImageLoaderLocal().loadDrawable(uriList.get(position), image);
                }
            }
            return view;
        }
    }

    /**
     * 内部类
     */
    public class ViewPagerTask implements Runnable {

        public void run() {
            // Wraps to the first page after the last; with 4 images, page 3 becomes (3+1)%4 = 0.
            // The handler message then applies the change.
            currentItem = (currentItem + 1) % (isShowResImage ? resImageIds.length : uriList.size());
            handler.obtainMessage().sendToTarget();
        }
    }

    /**
     * 内部类
     */
    class MyOnPageChangeListener implements OnPageChangeListener {

        /**
         * Previously selected page, starting at 0, so the first change resets dot 0 to normal.
         */
        int oldPosition = 0;

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int position) {

            currentItem = position;
            if (title != null) {
                // When a title view is set, titles needs an entry for every page.
                title.setText(titles[position]);
            }
            // dots is indexed by page position, so it needs one view per page.
            if (dots != null && dots.size() > 0) {
                dots.get(position).setBackgroundResource(dot_focus_resId);
                dots.get(oldPosition).setBackgroundResource(dot_normal_resId);
            }
            oldPosition = position;
        }

    }

    public class MyOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press pauses the roll and records the time.
                    start = System.currentTimeMillis();
                    stopRoll();
                    break;
                case MotionEvent.ACTION_UP:
                    // A press held 400 ms or less counts as a tap on the page at currentItem;
                    // longer presses and drags only resume rolling.
                    if ((System.currentTimeMillis() - start) <= 400 && onPagerClickCallback != null) {
                        onPagerClickCallback.onPagerClick(currentItem);
                    }
                    startRoll();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startRoll();
                    break;
                case MotionEvent.ACTION_MOVE:
                    stopRoll();
                    break;
            }
            // Returning true consumes each event, so this listener receives the rest of the
            // gesture through to UP or CANCEL.
            return true;
        }
    }

    public interface OnPagerClickCallback {
        abstract void onPagerClick(int position);
    }
}
