/*
 * Shows a full-screen popup with a seek bar for jumping between chapters, kept as one shared
 * instance with the same lifecycle as the font popup. createPopWindow must run first: it stores
 * the TurnPageActivity as the JumpSeekBarListener and as the back button's click listener, and
 * caches the views. getpop fills in the title, bar position and progress text, then slides the
 * panel in; dimss slides it out and dismisses it. The seek bar counts from 0, while the chapter
 * numbers passed in and reported out count from 1.
 */
package com.renroro.app.reader.view;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.ui.TurnPageActivity;

import java.text.DecimalFormat;

public class ReadPopWindowJump {

    private PopupWindow pop;
    private LayoutInflater mInflater;
    int type = Animation.RELATIVE_TO_SELF;
    private TextView tvProgress;
    private TextView tvChapterTitle;
    private SeekBar seek;
    private TurnPageActivity mContext;
    private LinearLayout llBottom;
    RelativeLayout rlContainer;
    private static ReadPopWindowJump instance;
    private JumpSeekBarListener jumpSeekBarListener;
    private ImageView ivJumpBack;
    private RelativeLayout rlJumpCenter;

    public static ReadPopWindowJump getInstance() {
        if (instance == null) {
            instance = new ReadPopWindowJump();
        }
        return instance;
    }

    /** Lets go of the reader that made the popup, so that a destroyed reader can be freed. */
    public static void release(TurnPageActivity reader) {
        // Clears only when the stored reader is the same object, so a release call from a
        // different reader keeps the current popup.
        if (instance != null && instance.mContext == reader) {
            instance = null;
        }
    }

    /**
     * chapter and max count from 1 and the bar counts from 0. For example, max 120 and chapter 1
     * give a bar range of 0 to 119 at position 0. The title is set only when the popup exists and
     * the title is not null; otherwise the previous title stays.
     */
    public void changeViewContent(String title, int chapter, int max, String progress) {

        if (null != pop) {
            DisplayMetrics metrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            pop.setWidth(metrics.widthPixels);
            pop.setHeight(metrics.heightPixels);
        }

        if (null != pop && title != null) tvChapterTitle.setText(title);
        seek.setMax(max - 1);
        seek.setProgress(chapter - 1);
        tvProgress.setText(progress);

        // Each refresh puts the back button into its disabled, greyed state.
        ivJumpBack.setEnabled(false);
        ivJumpBack.setImageResource(R.drawable.jump_back_left_no_enalble);
        ivJumpBack.setBackgroundResource(R.drawable.btn_jump_p);

        ivJumpBack.setTag(R.drawable.jump_back_right);
    }

    public PopupWindow createPopWindow(TurnPageActivity mContext) {
        this.mContext = mContext;
        // Throws ClassCastException if the activity does not implement JumpSeekBarListener.
        jumpSeekBarListener = (JumpSeekBarListener) this.mContext;

        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mInflater = LayoutInflater.from(mContext);

        View pupView = mInflater.inflate(R.layout.bookread_bottom_menu_jump, null);
        pupView.setId(1);

        llBottom = (LinearLayout) pupView.findViewById(R.id.llBottom);

        ivJumpBack = (ImageView) pupView.findViewById(R.id.ivJumpBack);

        ivJumpBack.setOnClickListener(this.mContext);
        tvChapterTitle = (TextView) pupView.findViewById(R.id.tvChapterTitle);
        tvProgress = (TextView) pupView.findViewById(R.id.tvProgress);
        seek = (SeekBar) pupView.findViewById(R.id.seek);

        // Both callbacks compute the percentage as progress divided by (max + 1), times 100, shown
        // with two decimals. For example, max 119 and progress 29 give 29 / 120 * 100, which shows
        // as 24.17%. The listener then receives chapter 30.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float result = ((float) progress * 1) / ((float) seekBar.getMax() + 1);
                result = result * 100;
                DecimalFormat df = new DecimalFormat();
                df.applyPattern("0.00");
                String p = df.format(result) + "%";
                tvProgress.setText(p);
                jumpSeekBarListener.seekBarStop(progress + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. This way changeViewContent's setProgress neither
                // overwrites the caller's progress text nor reports a jump.
                if (fromUser) {
                    float result = ((float) progress * 1) / ((float) seekBar.getMax() + 1);
                    result = result * 100;
                    DecimalFormat df = new DecimalFormat();
                    df.applyPattern("0.00");
                    String p = df.format(result) + "%";
                    tvProgress.setText(p);
                    jumpSeekBarListener.seekBarUpdate(progress + 1);
                }
            }
        });

        pop = new PopupWindow(pupView, metrics.widthPixels, metrics.heightPixels);
        return pop;
    }

    /**
     * Dismisses at once, without the slide-out animation or the fullscreen and container reset
     * that dimss performs.
     */
    public void de() {
        pop.dismiss();
    }

    /**
     * Same slide-out as the font popup but over 100 ms; the dismissal and optional fullscreen
     * restore happen when the animation ends.
     */
    public void dimss(final boolean isDismssStatus) {
        TranslateAnimation animation = new TranslateAnimation(type, 0.0f, type, 0.0f, type, 0.0f, type, 1f);

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(100);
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
                // If the popup is already closed, nothing more is done, so repeated calls are
                // harmless.
                if (pop != null)
                    if (pop.isShowing()) {
                        pop.dismiss();
                        if (isDismssStatus) {
                            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        }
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
     * Refreshes the content first, then stores the container, which dimss resets when it finishes.
     */
    public void getpop(RelativeLayout rlContainer, String title, int chapter, int max, String progress) {
        changeViewContent(title, chapter, max, progress);
        this.rlContainer = rlContainer;


        // The panel starts one height below its resting place and slides up over 200 ms while the
        // popup is shown at the bottom.
        TranslateAnimation animation = new TranslateAnimation(type, 0.0f, type, 0.0f, type, 1f, type, 0);

        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(200);

        llBottom.startAnimation(animation);
        pop.showAtLocation(rlContainer, Gravity.BOTTOM, 0, 0);

    }

    public interface JumpSeekBarListener {
        public void seekBarStop(int chapter);

        public void seekBarUpdate(int chapter);
    }
}
