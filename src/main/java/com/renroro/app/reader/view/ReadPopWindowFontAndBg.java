/*
 * Builds and drives a full-screen popup for the reader's text size, brightness and background
 * skin, kept as one shared instance. createPopWindow must run first: it stores the
 * TurnPageActivity, casts it to FontSeekBarListener, inflates the layout and caches the child
 * views that the other methods use. getpop refreshes those views from the caller's state,
 * remembers the container, slides the bottom panel up and shows the popup. dimss slides the panel
 * down, and when that animation ends it dismisses the popup and resets the container's layout.
 * Brightness changes reach the activity through FontSeekBarListener.
 */
package com.renroro.app.reader.view;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.ui.TurnPageActivity;

public class ReadPopWindowFontAndBg {

    private PopupWindow pop;
    private LayoutInflater mInflater;
    /**
     * Transparent colour, read in createPopWindow; changeViewContent uses it to clear the
     * highlight from the skin thumbnails that are not selected.
     */
    int tranparent;
    /**
     * The animation offsets below are fractions of the animated view's own size, so 1f means one
     * full panel height.
     */
    int type = Animation.RELATIVE_TO_SELF;
    private SeekBar seekLight;
    private SeekBar seekLightNoEnable;
    private ImageView ivDes;
    private ImageView ivAsc;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private ImageView iv5;

    private TurnPageActivity mContext;
    private LinearLayout llBottom;
    /**
     * Container passed to getpop. When dimss finishes it rewrites this container's layout params,
     * so getpop must have run before a dimss animation ends.
     */
    RelativeLayout rlContainer;
    /**
     * Shared instance that holds view and activity references until release clears it.
     */
    private static ReadPopWindowFontAndBg instance;
    private ImageView ivLightSmallFlag;
    private ImageView ivLightBigFlag;
    private Button btnLightSys;
    private Button btnHorL;
    private FontSeekBarListener fontSeekBarListener;

    /**
     * Creates the shared instance on the first call and has no locking.
     */
    public static ReadPopWindowFontAndBg getInstance() {
        if (instance == null) {
            instance = new ReadPopWindowFontAndBg();
        }
        return instance;
    }

    /** Lets go of the reader that made the popup, so that a destroyed reader can be freed. */
    public static void release(TurnPageActivity reader) {
        // Clears only when the stored reader is the same object, so a release call from an older
        // reader does not drop a popup built by a newer one.
        if (instance != null && instance.mContext == reader) {
            instance = null;
        }
    }

    /**
     * Sets every control from the caller's state, so the view fields must already be set by
     * createPopWindow. isAsc and isDes choose normal or greyed size icons, progress goes to both
     * brightness bars, isUserAuto chooses which bar is visible, currentIndex highlights one skin
     * and horizontal chooses the orientation button's label.
     */
    public void changeViewContent(boolean isAsc, boolean isDes, boolean isUserAuto, int progress, int currentIndex, int horizontal) {

        // Re-reads the display size so the popup matches the current dimensions, for example after
        // a rotation. This is skipped while no popup exists yet.
        if (null != pop) {
            DisplayMetrics metrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            pop.setWidth(metrics.widthPixels);
            pop.setHeight(metrics.heightPixels);
        }

        // 字号
        if (isAsc) {
            ivAsc.setImageResource(R.drawable.font_asc);
        } else {
            ivAsc.setImageResource(R.drawable.font_asc_d);
        }

        if (isDes) {
            ivDes.setImageResource(R.drawable.font_des);
        } else {
            ivDes.setImageResource(R.drawable.font_des_d);
        }

        Log.e("s", "isUserAuto----" + isUserAuto);

        // Both bars get the same value, so whichever one is visible shows the same position.
        seekLight.setProgress(progress);
        seekLightNoEnable.setProgress(progress);

        // Under system brightness the editable bar is hidden and its copy is shown with greyed
        // icons. Only seekLight has a listener, so only that bar reports changes to the activity.
        if (isUserAuto) {// 使用系统亮度

            seekLight.setVisibility(View.GONE);
            seekLightNoEnable.setVisibility(View.VISIBLE);
            ivLightSmallFlag.setImageResource(R.drawable.linght_s_no_enable);
            ivLightBigFlag.setImageResource(R.drawable.linght_b_no_enable);

            btnLightSys.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_jump_p));

            btnLightSys.setTextColor(mContext.getResources().getColor(R.color.colorCCCCCC));
        } else {
            seekLight.setVisibility(View.VISIBLE);
            seekLightNoEnable.setVisibility(View.GONE);
            ivLightSmallFlag.setImageResource(R.drawable.linght_s);
            ivLightBigFlag.setImageResource(R.drawable.linght_b);
            btnLightSys.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_jump_n));
            btnLightSys.setTextColor(mContext.getResources().getColor(android.R.color.white));
        }

        // 皮肤
        switch (currentIndex) {
        case 0:
            iv1.setBackgroundResource(R.drawable.bg_icon);
            iv2.setBackgroundColor(tranparent);
            iv3.setBackgroundColor(tranparent);
            iv4.setBackgroundColor(tranparent);
            iv5.setBackgroundColor(tranparent);
            break;

        case 1:
            iv2.setBackgroundResource(R.drawable.bg_icon);
            iv1.setBackgroundColor(tranparent);
            iv3.setBackgroundColor(tranparent);
            iv4.setBackgroundColor(tranparent);
            iv5.setBackgroundColor(tranparent);
            break;
        case 2:
            iv3.setBackgroundResource(R.drawable.bg_icon);
            iv2.setBackgroundColor(tranparent);
            iv1.setBackgroundColor(tranparent);
            iv4.setBackgroundColor(tranparent);
            iv5.setBackgroundColor(tranparent);
            break;
        case 3:
            iv4.setBackgroundResource(R.drawable.bg_icon);
            iv2.setBackgroundColor(tranparent);
            iv3.setBackgroundColor(tranparent);
            iv1.setBackgroundColor(tranparent);
            iv5.setBackgroundColor(tranparent);
            break;
        case 4:
            iv5.setBackgroundResource(R.drawable.bg_icon);
            iv2.setBackgroundColor(tranparent);
            iv3.setBackgroundColor(tranparent);
            iv4.setBackgroundColor(tranparent);
            iv1.setBackgroundColor(tranparent);
            break;
        }


        // A value of 0 shows the landscape label, and any other value shows the portrait label.
        if (horizontal == 0) {
            btnHorL.setText("横屏");
        } else {
            btnHorL.setText("竖屏");
        }

    }

    public PopupWindow createPopWindow(TurnPageActivity mContext) {
        this.mContext = mContext;
        tranparent = this.mContext.getResources().getColor(android.R.color.transparent);
        // Throws ClassCastException if the activity does not implement FontSeekBarListener.
        fontSeekBarListener = (FontSeekBarListener) this.mContext;

        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mInflater = LayoutInflater.from(mContext);

        View pupView = mInflater.inflate(R.layout.bookread_bottom_menu_fong_bg, null);

        llBottom = (LinearLayout) pupView.findViewById(R.id.llBottom);

        ivDes = (ImageView) pupView.findViewById(R.id.ivDes);
        ivAsc = (ImageView) pupView.findViewById(R.id.ivAsc);

        iv1 = (ImageView) pupView.findViewById(R.id.iv1);
        iv2 = (ImageView) pupView.findViewById(R.id.iv2);
        iv3 = (ImageView) pupView.findViewById(R.id.iv3);
        iv4 = (ImageView) pupView.findViewById(R.id.iv4);
        iv5 = (ImageView) pupView.findViewById(R.id.iv5);

        ivLightSmallFlag = (ImageView) pupView.findViewById(R.id.ivLightSmallFlag);
        ivLightBigFlag = (ImageView) pupView.findViewById(R.id.ivLightBigFlag);

        seekLight = (SeekBar) pupView.findViewById(R.id.seekLight);
        seekLightNoEnable = (SeekBar) pupView.findViewById(R.id.seekLightNoEnable);

        btnLightSys = (Button) pupView.findViewById(R.id.btnLightSys);
        btnHorL = (Button) pupView.findViewById(R.id.btnHorL);

        // onProgressChanged has no fromUser check, so it forwards every change. That includes
        // values set by changeViewContent, when they differ from the current one.
        // onStopTrackingTouch reports the final value when the finger lifts.
        seekLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                fontSeekBarListener.fontSeekBarStop(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fontSeekBarListener.fontSeekBarUpdate(progress);
            }
        });


        // The popup is as large as the display, and the bottom panel is laid out inside that
        // full-screen window.
        pop = new PopupWindow(pupView, metrics.widthPixels, metrics.heightPixels);
        return pop;
    }

    /**
     * Dismisses at once, with no animation and no restoring of fullscreen or the container;
     * createPopWindow must have run first.
     */
    public void de() {
        pop.dismiss();
    }

    /**
     * Moves the panel down by its own height in 50 ms. setFillAfter keeps it at the end position
     * until the popup is dismissed in onAnimationEnd.
     */
    public void dimss(final boolean isDismssStatus) {
        TranslateAnimation animation = new TranslateAnimation(type, 0.0f, type, 0.0f, type, 0.0f, type, 1f);

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(50);
        animation.setFillAfter(true); // 动画结束后保持最终的画面
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the popup is already closed, for example after de or an earlier dimss,
                // nothing more is done.
                if (pop != null)
                    if (pop.isShowing()) {
                        pop.dismiss();
                        // When true, the activity's window goes back to fullscreen after the popup
                        // closes.
                        if (isDismssStatus) {
                            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
                        // Resets the container to full width, wrapped height and zero top margin;
                        // this requires its parent to accept FrameLayout params.
                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams1.topMargin = 0;
                        rlContainer.setLayoutParams(layoutParams1);
                    }
            }
        });


        llBottom.startAnimation(animation);

    }

    public PopupWindow getCurPop() {
        return pop;
    }

    /**
     * Refreshes the content before showing, so the first frame already shows the caller's state,
     * then stores the container for dimss.
     */
    public void getpop(RelativeLayout rlContainer, boolean isAsc, boolean isDes, boolean isUserAuto, int progress, int currentIndex, int horizontal) {
        changeViewContent(isAsc, isDes, isUserAuto, progress, currentIndex, horizontal);
        this.rlContainer = rlContainer;

        // The panel starts one height below its resting place and slides up to it over 200 ms
        // while the popup is shown at the bottom.
        TranslateAnimation animation = new TranslateAnimation(type, 0.0f, type, 0.0f, type, 1f, type, 0);

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(200);

        llBottom.startAnimation(animation);
        pop.showAtLocation(rlContainer, Gravity.BOTTOM, 0, 0);

    }

    public interface FontSeekBarListener {
        public void fontSeekBarStop(int progress);

        public void fontSeekBarUpdate(int progress);
    }
}
