package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Floating cloud of hot search words. A screen clears it (rubKeywords), feeds up to MAX words
 * (feedKeyword) and shows them (go2Show); each word becomes a TextView placed at random in its own
 * row, and a tap on one goes to the item click listener with that TextView.
 */
public class KeywordsFlow extends FrameLayout {

	/**
	 * How many words the cloud takes and shows. The search screens set it from the server's
	 * "count;word,word,..." string and then feed words 0 to MAX - 1, so it must never be more than
	 * the words a screen has: the default 10 matches the ten built-in words of the search screen.
	 */
	public static int MAX = 10;

	/** 从中心飞入 (the search screens pass 1); any other type flies in from outside the cloud. */
	private static final int ANIMATION_IN = 1;

	private static final int TEXT_SIZE_MIN = 14;
	private static final int TEXT_SIZE_MAX = 22;
	private static final int[] COLORS = { 0xFFE06B3A, 0xFF3B8FD6, 0xFF4CA65A, 0xFFB5589B,
			0xFFCF9A2B, 0xFF2FA3A3, 0xFF8A6BD1, 0xFFD14B5A };

	private final List<String> mKeywords = new ArrayList<String>();
	private final Random mRandom = new Random();
	private long mDuration = 800;
	private OnClickListener mItemClickListener;
	/** Set when go2Show runs before the view has a size; the words are placed at the next layout. */
	private int mPendingAnimType = -1;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	/**
	 * Receives the tapped word's TextView.
	 */
	public void setOnItemClickListener(OnClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Adds a word while fewer than MAX are held. Returns whether it was taken.
	 */
	public boolean feedKeyword(String keyword) {
		if (mKeywords.size() < MAX) {
			mKeywords.add(keyword);
			return true;
		}
		return false;
	}

	/**
	 * Forgets the fed words; the words on screen stay until the next go2Show.
	 */
	public void rubKeywords() {
		mKeywords.clear();
	}

	/**
	 * Replaces the words on screen with the fed ones: at most MAX, and never more than were fed.
	 * Returns false when there is nothing to show.
	 */
	public boolean go2Show(int animType) {
		int count = Math.min(MAX, mKeywords.size());
		if (count <= 0) {
			return false;
		}
		if (getWidth() <= 0 || getHeight() <= 0) {
			mPendingAnimType = animType;
			return true;
		}
		mPendingAnimType = -1;
		removeAllViews();
		List<String> words = new ArrayList<String>(mKeywords);
		Collections.shuffle(words, mRandom);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int rowHeight = height / count;
		for (int i = 0; i < count; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(words.get(i));
			// A random size, but small enough for the word to keep to its row.
			float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					TEXT_SIZE_MIN + mRandom.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1),
					getResources().getDisplayMetrics());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(size, rowHeight * 0.6f));
			tv.setTextColor(COLORS[mRandom.nextInt(COLORS.length)]);
			tv.setShadowLayer(1, 1, 1, Color.argb(0x33, 0, 0, 0));
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setOnClickListener(mItemClickListener);
			tv.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int tvWidth = tv.getMeasuredWidth();
			int tvHeight = tv.getMeasuredHeight();
			int left = width > tvWidth ? mRandom.nextInt(width - tvWidth + 1) : 0;
			int top = i * rowHeight + (rowHeight > tvHeight ? mRandom.nextInt(rowHeight - tvHeight + 1) : 0);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = left;
			lp.topMargin = top;
			addView(tv, lp);
			tv.startAnimation(createAnimation(animType, left + tvWidth / 2, top + tvHeight / 2, width, height));
		}
		return true;
	}

	/**
	 * The word flies to its place, growing and fading in: type 1 from the middle of the cloud,
	 * other types from beyond the edge on the word's side.
	 */
	private AnimationSet createAnimation(int animType, int centerX, int centerY, int width, int height) {
		float dx = width / 2f - centerX;
		float dy = height / 2f - centerY;
		if (animType != ANIMATION_IN) {
			dx = centerX < width / 2 ? -centerX - width / 2f : width * 1.5f - centerX;
			dy = 0;
		}
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
		set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(mDuration);
		return set;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mPendingAnimType != -1 && getWidth() > 0 && getHeight() > 0) {
			final int animType = mPendingAnimType;
			mPendingAnimType = -1;
			post(new Runnable() {
				@Override
				public void run() {
					go2Show(animType);
				}
			});
		}
	}
}
