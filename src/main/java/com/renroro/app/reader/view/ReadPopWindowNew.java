/*
 * Builds and drives a full-screen popup menu laid over the reader screen, with a top bar, a bottom
 * bar, a guide overlay and a drop-down "more" panel. One shared instance holds the popup and its
 * child views. createPopWindow must run first to inflate the layout and fill these fields. After
 * that, getpop refreshes the buttons from the caller's flags, slides the bars in and shows the
 * popup. dimss slides the bars out and dismisses the popup once the top bar's animation ends. The
 * reader activity given to createPopWindow is kept for screen size, preferences and window flags
 * until release drops the shared instance.
 */
package com.renroro.app.reader.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.LogUtil;

public class ReadPopWindowNew {
    /**
     * Created lazily by getInstance and set back to null by release.
     */
    private static ReadPopWindowNew instance;

    public static ReadPopWindowNew getInstance() {
        if (instance == null) {
            instance = new ReadPopWindowNew();
        }
        return instance;
    }

    /** Lets go of the reader that made the popup, so that a destroyed reader can be freed. */
    public static void release(TurnPageActivity reader) {
        // Clears the instance only when it was last bound to this same activity, so releasing an
        // older reader does not discard a popup built for a newer one.
        if (instance != null && instance.mContext == reader) {
            instance = null;
        }
    }

    private LayoutInflater mInflater;
    private PopupWindow pop;
    private ImageButton readpage_top_download;
    private ImageButton readpageTopMark;
    private ImageButton readpage_top_more;
    private LinearLayout llReadpageMorePop;
    private ListView lvMenulist;

    private RelativeLayout rlTop;
    private RelativeLayout rlCenter;
    private LinearLayout llBottom;
    private RelativeLayout rlGuide;
    /**
     * Unit mode for the slide animations in dimss: offsets are fractions of each view's own size,
     * so 1.0 moves a bar by its full height.
     */
    int type = Animation.RELATIVE_TO_SELF;
    /* 打赏 */
    TextView popupMenuItemRewards;
    View viewRewardsLine;
    /* 夜间模式 */
    private ImageView ivBottomNight;
    private TextView tvBottomNight;
    RelativeLayout rlContainer;

    Animation tPopMoreShow;
    Animation tPopMoreHide;
    TurnPageActivity mContext;
    /**
     * Read from preferences on each getpop; true means the guide overlay has not been shown yet.
     */
    boolean isShowGuid = false;

    /**
     * Refreshes the popup size and button states from the caller's flags. Screen size is read
     * again on each call, so the popup still covers the display if its size has changed. is_free
     * shows or hides the more and download buttons together, and flag picks the pressed or normal
     * night icon. The type parameter hides the field of the same name, and only the value 2 hides
     * the rewards item and its divider.
     */
    private void changeViewContent(boolean is_collection, boolean flag, boolean is_free, boolean isShowCollcet, int type) {
        // Resizing is skipped when no popup exists, but the view lookups below still need
        // createPopWindow to have run.
        if (pop != null) {
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            pop.setWidth(dm.widthPixels);
            pop.setHeight(dm.heightPixels);
        }
        if (is_collection) {
            readpageTopMark.setImageResource(R.drawable.readpage_mark_p);
        } else {
            readpageTopMark.setImageResource(R.drawable.readpage_mark_n);
        }
        readpageTopMark.setVisibility(isShowCollcet ? View.VISIBLE : View.GONE);
        readpage_top_more.setVisibility(is_free ? View.VISIBLE : View.GONE);
        readpage_top_download.setVisibility(is_free ? View.VISIBLE : View.GONE);
        if (flag) {
            ivBottomNight.setBackgroundResource(R.drawable.readpage_night_p);
        } else {
            ivBottomNight.setBackgroundResource(R.drawable.readpage_night_d);
        }
        if (type == 2) {
            popupMenuItemRewards.setVisibility(View.GONE);
            viewRewardsLine.setVisibility(View.GONE);
        } else {
            popupMenuItemRewards.setVisibility(View.VISIBLE);
            viewRewardsLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the menu layout, caches its child views in fields, wires the guide and more-button
     * listeners, and creates a popup sized to the full display. topPadding pushes the content down
     * from the top edge; for example, 48 leaves a 48-pixel band above the top bar. Each call
     * replaces the previous popup and views and rebinds the instance to the given activity.
     */
    public PopupWindow createPopWindow(TurnPageActivity mContext, int topPadding) {
        this.mContext = mContext;
        tPopMoreShow = AnimationUtils.loadAnimation(this.mContext, R.anim.pagepopupwindow_show);
        tPopMoreHide = AnimationUtils.loadAnimation(this.mContext, R.anim.pagepopupwindow_hide);
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mInflater = LayoutInflater.from(mContext);
        View popView = mInflater.inflate(R.layout.readpage_pop_base_menu, null);
        popView.setPadding(0, topPadding, 0, 0);
        rlGuide = (RelativeLayout) popView.findViewById(R.id.rlGuide);
        // A tap on the guide overlay is forwarded to whatever click listener rlCenter has, so
        // dismissing the guide acts like a tap in the middle of the page.
        rlGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rlCenter.performClick();
            }
        });
        rlTop = (RelativeLayout) popView.findViewById(R.id.rlTop);
        rlCenter = (RelativeLayout) popView.findViewById(R.id.rlCenter);
        llBottom = (LinearLayout) popView.findViewById(R.id.llBottom);
        readpageTopMark = (ImageButton) popView.findViewById(R.id.readpage_top_mark);
        readpage_top_more = (ImageButton) popView.findViewById(R.id.readpage_top_more);
        readpage_top_download = (ImageButton) popView.findViewById(R.id.readpage_top_download);
        popupMenuItemRewards = (TextView) popView.findViewById(R.id.popupMenuItemRewards);
        viewRewardsLine = (View) popView.findViewById(R.id.viewRewardsLine);
        /* 夜间模式 */
        ivBottomNight = (ImageView) popView.findViewById(R.id.ivBottomNight);
        tvBottomNight = (TextView) popView.findViewById(R.id.tvBottomNight);
        llReadpageMorePop = (LinearLayout) popView.findViewById(R.id.readpage_more_pop);
        readpage_top_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the more panel by starting the loaded show or hide animation and setting
                // the matching visibility. Both GONE and INVISIBLE count as hidden, so either
                // state opens the panel.
                if (llReadpageMorePop.getVisibility() != View.VISIBLE) {
                    llReadpageMorePop.startAnimation(tPopMoreShow);
                    llReadpageMorePop.setVisibility(View.VISIBLE);
                } else {
                    llReadpageMorePop.startAnimation(tPopMoreHide);
                    llReadpageMorePop.setVisibility(View.GONE);
                }
            }
        });
        // Uses the full-screen size from the metrics read above; changeViewContent later resizes
        // the popup from fresh metrics.
        pop = new PopupWindow(popView, dm.widthPixels, dm.heightPixels);
        return pop;
    }

    /**
     * Dismisses at once without animation; createPopWindow must have run first.
     */
    public void de() {
        pop.dismiss();
    }

    /**
     * Animates the menu away over 50 ms. The top bar slides up by its own height, the bottom bar
     * slides down by its own height, and the more panel fades out if it is open. Only the top
     * bar's animation has a listener, so the popup is dismissed when that one ends.
     */
    public void dimss(final boolean isEmssstatus) {

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.0f);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setDuration(50);
        alphaAnimation.setFillEnabled(true);
        // fillAfter keeps each view in its end state, transparent or off-screen, so the views do
        // not snap back into place before the popup is dismissed.
        alphaAnimation.setFillAfter(true);

        TranslateAnimation downAlpha = new TranslateAnimation(type, 0.0f, type, 0.0f, type, 0.0f, type, 1.0f);
        downAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
        downAlpha.setDuration(50);
        downAlpha.setFillAfter(true);
        TranslateAnimation upAlpha = new TranslateAnimation(type, 0.0f, type, 0.0f, type, 0.0f, type, -1.0f);
        upAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
        upAlpha.setDuration(50);
        upAlpha.setFillAfter(true);
        upAlpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The popup may already be closed when the animation ends, for example by de; in
                // that case the window flags and the layout reset are skipped too.
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                    if (isEmssstatus) {
                        // Window flags change only when the caller asks for it, and only after the
                        // popup is gone.
                        mContext.getWindow().addFlags(1024);
                        mContext.getWindow().clearFlags(2048);
                    }
                    // Resets the container given to getpop to full width with no top margin;
                    // rlContainer is set only by getpop, so dimss needs an earlier getpop.
                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layout.topMargin = 0;
                    rlContainer.setLayoutParams(layout);
                }
            }
        });
        rlTop.startAnimation(upAlpha);
        llBottom.startAnimation(downAlpha);

        if (llReadpageMorePop.getVisibility() == View.VISIBLE) {
            llReadpageMorePop.startAnimation(alphaAnimation);
        }
    }

    public PopupWindow getCurPop() {
        return pop;
    }

    /**
     * Shows the menu over rl. It refreshes the buttons through changeViewContent, keeps rl as the
     * container for dimss to reset, closes any open more panel, and slides the top bar down and
     * the bottom bar up. The guide overlay appears only once per preferences file: on the first
     * call where the more button is visible, the flag is written as false, so later calls keep the
     * guide invisible.
     */
    public void getpop(RelativeLayout rl, boolean is_collection, boolean flag, boolean is_free, boolean isShowCollcet, int type) {
        changeViewContent(is_collection, flag, is_free, isShowCollcet, type);
        this.rlContainer = rl;
        llReadpageMorePop.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1f);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setDuration(200);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setFillAfter(true);
        Animation downAlpha = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
        Animation upAlpha = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);

        rlTop.startAnimation(downAlpha);
        llBottom.startAnimation(upAlpha);
        // isShowGuid defaults to true when it has never been written to the ReaderSetting
        // preferences.
        SharedPreferences share = mContext.getSharedPreferences("ReaderSetting", Activity.MODE_PRIVATE);
        isShowGuid = share.getBoolean("isShowGuid", true);
        LogUtil.e("reader", "isShowGuid:" + isShowGuid);
        if (isShowGuid && readpage_top_more.getVisibility() == View.VISIBLE) {
            // commit writes the flag synchronously before the guide is shown.
            share.edit().putBoolean("isShowGuid", false).commit();
            rlGuide.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the guide's layout space, unlike the GONE used for the more panel.
            rlGuide.setVisibility(View.INVISIBLE);
        }
        // Gravity.BOTTOM with zero offsets; because the popup spans the full display, it covers
        // the whole screen.
        pop.showAtLocation(rl, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Here only type 1 shows the rewards item and its divider, while changeViewContent shows them
     * for every type except 2. For example, type 0 is visible after getpop but hidden after this
     * call.
     */
    public void updateContentView(int type) {
        if (type == 1) {
            popupMenuItemRewards.setVisibility(View.VISIBLE);
            viewRewardsLine.setVisibility(View.VISIBLE);
        } else {
            popupMenuItemRewards.setVisibility(View.GONE);
            viewRewardsLine.setVisibility(View.GONE);
        }
    }
}
