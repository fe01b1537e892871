/*
 * Holds a single child page view and animates horizontal page turns by drawing RGB_565 snapshots
 * of that child in place of the live child. The capture methods redraw child 0 into new bitmaps
 * through one shared Canvas field, recycling the bitmap each one replaces. left2right or
 * right2left picks the direction, updateDistanceX moves the top page during a drag, and
 * startAnimation hands the remaining travel to a Scroller. computeScroll copies the Scroller
 * position into distanceX each frame and, once it stops, clears drawPic and calls
 * switchFrameListener.onAnimationEnd. setScreenWH must run before any capture except updateFold,
 * since Bitmap.createBitmap rejects a zero width or height.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.StorageUtils;

public class SimpleViewGroup extends ViewGroup {
	
	///////////////////////////////////////////////////////
	// Variables - Generic
	///////////////////////////////////////////////////////
    final String TAG = "SimpleViewGroup";
    
    Context mContext;
    
    /**
     * Horizontal offset of the moving page in pixels, set by drags or by the Scroller; it is
     * clamped to zero or less when drawing right to left.
     */
    public float distanceX;
    /**
     * Set in onSizeChanged; these bound the shadow height and the scroll distance.
     */
    private int mWidth;
    private int mHeight;
    
    /**
     * Filled by updateFold from the measured size, which then sizes mFullBitmap.
     */
    private int mOriginalWidth = 0;
    private int mOriginalHeight = 0;
    private float mDiagonalLength;
    
    ///////////////////////////////////////////////////////
 	// Variables - Animation
 	///////////////////////////////////////////////////////
    private int slideState;
  	/**
  	 * Drives only the x offset; y stays 0 in both startScroll calls.
  	 */
  	private Scroller mScroller;
  	/**
  	 * When true, dispatchDraw paints the page bitmaps instead of the live child; computeScroll
  	 * clears it when an animation ends.
  	 */
  	boolean drawPic = false;
  	private PointF mTouch = new PointF();

  	///////////////////////////////////////////////////////
 	// Variables - Temp files
 	///////////////////////////////////////////////////////
  	private Bitmap mCurrPageBitmap,mNextPageBitmap;
  	/**
  	 * After updateFold this is the same object as mCurrPageBitmap, and the isRecycled checks in
  	 * destory keep it from being recycled twice.
  	 */
  	private Bitmap mFullBitmap;
  	// global sharedPreferences
  	SharedPreferences readerSharedPreferences = null;
  	
  	///////////////////////////////////////////////////////
 	// Variables - Screen
 	///////////////////////////////////////////////////////
    private int screenW, screenH;
    /**
     * Wraps whichever capture bitmap was created last, so it is pointed at mFreeBitmap before any
     * captured bitmap is recycled.
     */
    Canvas canvas;
    
    ///////////////////////////////////////////////////////
 	// Variables - This class support drawable elements
 	///////////////////////////////////////////////////////
    GradientDrawable mBackShadowDrawableLR;
    
    ///////////////////////////////////////////////////////
 	// Variables - Constants
 	///////////////////////////////////////////////////////
    public static final int LEFT2RIGHT = 1;
    public static final int RIGHT2LEFT = 2;
    
    /**
     * Holds 0, LEFT2RIGHT or RIGHT2LEFT; 0 matches no branch in dispatchDraw, so no page bitmaps
     * are drawn then.
     */
    public int mDirection = 0;
    /**
     * Marks that an animation ran or was aborted, so computeScroll performs its end handling only
     * once.
     */
    boolean isChangeDrawPic = false;
    ///////////////////////////////////////////////////////
    // Listener for this instance
    ///////////////////////////////////////////////////////
    MySwitchFrame.SwitchFrameListener switchFrameListener;


	public SimpleViewGroup(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    mContext = context;
	    init();
	}

	public SimpleViewGroup(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mContext = context;
	    init();
	}

	public SimpleViewGroup(Context context) {
	    super(context);
	    mContext = context;
	    init();
	}
	
	/*
	 * init some methods
	 */
	private void init(){
		// ReaderSetting is the preference file that changellPageTextBackGround reads for the theme
		// and the font.
		readerSharedPreferences = mContext.getSharedPreferences("ReaderSetting",Context.MODE_PRIVATE);
		mScroller = new Scroller(this.getContext());
		createDrawable();
	}
	
	/**
	 * just use for resource recycler
	 */
	private static Bitmap mFreeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	
	/**
	 * Each recycle first retargets the shared canvas onto the 1x1 mFreeBitmap so it no longer
	 * refers to the bitmap being freed. The listener, preferences and shadow drawable are dropped
	 * afterwards, and from then on the shadow draw methods draw nothing.
	 */
	public void destory(){
		if (mCurrPageBitmap != null && !mCurrPageBitmap.isRecycled()){
			canvas.setBitmap(mFreeBitmap);
			mCurrPageBitmap.recycle();
			System.gc();
		}
		if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()){
			canvas.setBitmap(mFreeBitmap);
			mNextPageBitmap.recycle();
			System.gc();
		}
		
		if(mFullBitmap != null && !mFullBitmap.isRecycled()){
			canvas.setBitmap(mFreeBitmap);
			mFullBitmap.recycle();
			System.gc();
		}
	
		mContext = null;
		canvas = null;
		readerSharedPreferences = null;
		mBackShadowDrawableLR = null;
		switchFrameListener = null;
	}
	
	/*
	 * page edge shadow
	 */
	private void createDrawable(){
		 // The same dark gray runs from alpha 0x55 (85 of 255, about a third opaque) on the left
		 // to fully transparent on the right, drawn in a 40-pixel strip beside the moving page.
		 int[] mBackShadowColors = new int[] { 0x55111111, 0x00111111 };
		 mBackShadowDrawableLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,mBackShadowColors);
		 mBackShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}
	
	/**
	 * Draws the stationary lower page at the origin; in LEFT2RIGHT this is mNextPageBitmap.
	 */
	private void drawCurrPage(Canvas canvas,Bitmap bitmap){
		if (!bitmap.isRecycled()){
			canvas.save();
			canvas.translate(0,0);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();
		}
	}
	
	/**
	 * RIGHT2LEFT top layer: distanceX is clamped to zero or less and written back to the field,
	 * then the shadow is placed just past the page's right edge and the page is shifted left. With
	 * mWidth 1080 and distanceX -300, the page covers x -300 to 780 and the shadow 780 to 820.
	 */
	private void drawCurrPage1(Canvas canvas,Bitmap bitmap){
		if(distanceX > 0){
			distanceX = 0;
		}
		canvas.save();
		GradientDrawable mBackShadowDrawableLR = this.mBackShadowDrawableLR;
		if(mBackShadowDrawableLR != null){
			mBackShadowDrawableLR.setBounds((int)distanceX+mWidth, 0, (int)distanceX+40+mWidth, mHeight);
			mBackShadowDrawableLR.draw(canvas);
			canvas.translate(distanceX, 0);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();
		}
	}
	
	/**
	 * LEFT2RIGHT top layer sliding in from the left: the shadow fills distanceX-40 to distanceX,
	 * and the page is shifted so its right edge meets the shadow's left edge. With mWidth 1080 and
	 * distanceX 540, the page spans -580 to 500 and the shadow 500 to 540.
	 */
	private void drawNextPageAndShadow(Canvas canvas,Bitmap bitmap) {
		canvas.save();
		GradientDrawable mBackShadowDrawableLR = this.mBackShadowDrawableLR;
		if(mBackShadowDrawableLR != null){
			mBackShadowDrawableLR.setBounds((int)distanceX-40, 0, (int)distanceX, mHeight);
			mBackShadowDrawableLR.draw(canvas);
			canvas.translate(distanceX-mWidth-40, 0);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();
		}
	}

	private void drawNextPageAndShadow1(Canvas canvas,Bitmap bitmap) {
		if (!bitmap.isRecycled()){
			canvas.save();
			canvas.translate(0,0);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();
		}
	}
	
	/**
	 * Three cases, checked in order. The first is a frame right after abortAnimation, which draws
	 * the bitmaps even though computeScroll may already have cleared drawPic. The second is a drag
	 * or animation frame, and the last draws the live child. Both bitmap branches draw the lower
	 * page first so that the top page and its shadow land over it.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if ( isAbout ){
			isAbout = false;
			if (mCurrPageBitmap != null) {
				if (mDirection == LEFT2RIGHT){
					drawCurrPage(canvas, mNextPageBitmap);
					drawNextPageAndShadow(canvas, mCurrPageBitmap);

				} else if (mDirection == RIGHT2LEFT){
					drawNextPageAndShadow1(canvas, mNextPageBitmap);
					drawCurrPage1(canvas, mCurrPageBitmap);

				}
				isAbout = false;
			}
		} else if (drawPic){
			if (mCurrPageBitmap != null) {
				if (mDirection == LEFT2RIGHT){
					drawCurrPage(canvas, mNextPageBitmap);
					drawNextPageAndShadow(canvas, mCurrPageBitmap);

				} else if (mDirection == RIGHT2LEFT){
					drawNextPageAndShadow1(canvas, mNextPageBitmap);
					drawCurrPage1(canvas, mCurrPageBitmap);

				}
			}
		} else{
			super.dispatchDraw(canvas);
		}
	}



	/**
	 * Child 0 gets the same measure specs as this view, then super.onMeasure sizes this view from
	 * those specs; a child at index 0 is required.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View v = this.getChildAt(0);
		v.measure(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}



	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: 1080 by 1920 gives a diagonal of about 2202.9.
		mWidth = w;
	    mHeight = h;
	    mDiagonalLength = (float) Math.hypot(w, h);
	}




	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View view = this.getChildAt(0);
		// The child is placed at this view's top-left with its own measured size, ignoring l, t, r
		// and b, which are in the parent's coordinates.
		int l1=0,t1=0,r1=view.getMeasuredWidth(),b1=view.getMeasuredHeight();
		view.layout(l1, t1, r1, b1);
	}
	
	
	/*
	 * set touch point and redraw
	 */
	public void setTouchXY(float x, float y) {
		// Sets drawPic so the next frame shows the bitmaps; postInvalidate allows calls from a
		// non-UI thread.
		drawPic = true;	
		mTouch.x = x;
		mTouch.y = y;
		this.postInvalidate();
	}
	

	/**
	 * start fold animation effect. 
	 * slide state is update state
	 */
	public void startAnimation(int slideState) {
		// Stores 1 as the state later passed to onAnimationEnd. Both branches run the Scroller for
		// 600 ms to 40 pixels past the edge, so the shadow strip also leaves the screen. Left to
		// right from distanceX 540 with mWidth 1080, dx is 580 and the offset ends at 1120; right
		// to left from -300, dx is -820 and it ends at -1120.
		this.slideState = 1;
		if (mDirection == LEFT2RIGHT) {
			int startX = 0;
			int dx = 0;
			if (distanceX > 0) {
				startX = (int) distanceX;
			}
			dx = mWidth - startX + 40;
			mScroller.startScroll(startX, 0, dx, 0, 600);
		} else if (mDirection == RIGHT2LEFT) {
			if (this.distanceX > 0) {
				this.distanceX = 0;
			}
			int dx = (int) (-this.distanceX - mWidth - 40);
			mScroller.startScroll((int) distanceX, 0, dx, 0, 600);
		}
		this.postInvalidate();
	}


	/**
	 * stop animation right away
	 */
	public void abortAnimation(){
		// Only acts while the Scroller is running. Scroller.abortAnimation marks it finished, so
		// the next computeScroll runs the end handling while distanceX keeps its last value and
		// isAbout holds one more frame of bitmaps.
		if (!mScroller.isFinished()) {
			drawPic = true;
			isAbout = true;
			isChangeDrawPic = true;
			mScroller.abortAnimation();
		}
	}
	
	/*
	 * recovery all states
	 */
	public void reset(){
		distanceX = 0;
		mDirection = 0;
	}
	
	/*
	 * set current top page bitmap
	 */
	public void setCurentBitmap(boolean isUpdateInfo,String info){
		// The panel is shown or hidden before the snapshot below, so the captured page includes
		// that change.
		isShowCover = false;
		if(isUpdateInfo){
			showLoadingDialog(info);
		} else{
			disLoadingDialog();
		}
    	//设置当前顶部显示的bitmap
		if (mCurrPageBitmap != null && !mCurrPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mCurrPageBitmap.recycle();
			System.gc();
		}
		// Captures at screenW by screenH in RGB_565, two bytes per pixel, so 1080 by 1920 costs
		// 4,147,200 bytes; the child is drawn as it is currently laid out.
		Bitmap bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);
		this.getChildAt(0).draw(canvas);
		mCurrPageBitmap = bitmap;
	}
	
	/*
	 * set next page bitmap
	 */
	public void setNextBitmap(boolean isUpdateInfo,String info){
		isShowCover = false;
		if(isUpdateInfo){
			showLoadingDialog(info);
		} else{
			disLoadingDialog();
		}
    	//设置下一页面显示的bitmap
		if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mNextPageBitmap.recycle();
			System.gc();
		}
		Bitmap bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);
		this.getChildAt(0).draw(canvas);
		mNextPageBitmap = bitmap;
	}

	public boolean isShowCover = false;
	public void setCurBitmapBookCover(){
		// Cover mode: the button panel is hidden and the cover shown before capture;
		// setCurentBitmap and setNextBitmap clear this flag again.
		isShowCover = true;
		//隐藏一个开始按钮
		this.getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
		
		changellPageTextBackGround();
		//显示书的封面
		this.getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.VISIBLE);
    	//设置当前顶部显示的bitmap
		if (mCurrPageBitmap != null && !mCurrPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mCurrPageBitmap.recycle();
			System.gc();
		}
		Bitmap bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);
		this.getChildAt(0).draw(canvas);
		mCurrPageBitmap = bitmap;
	}
	
	/**
	 * set destine screen width and height
	 */
	public void setScreenWH(int w,int h){
		// Used by every capture except updateFold, and as the target size for the theme 2
		// background image.
		this.screenW = w;
		this.screenH = h;
	}
	
	/*
	 * set left to right 
	 */
	public void left2right(){
		//设置下一页面底部显示的bitmap
		if (mNextPageBitmap != null && !mNextPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mNextPageBitmap.recycle();
			System.gc();
		}
		Bitmap bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);
		this.getChildAt(0).draw(canvas);
		mNextPageBitmap = bitmap;
		// In LEFT2RIGHT this bitmap stays fixed underneath while mCurrPageBitmap slides in from
		// the left over it.
		mDirection = LEFT2RIGHT;
	}
	
	/*
	 * set right to left
	 */
	public void right2left(){
		//设置当前显示的bitmap
		if (mCurrPageBitmap != null && !mCurrPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mCurrPageBitmap.recycle();
			System.gc();
		}
		Bitmap bitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);
		this.getChildAt(0).draw(canvas);
		mCurrPageBitmap = bitmap;
		// In RIGHT2LEFT this snapshot is the top layer that slides left, uncovering
		// mNextPageBitmap.
		mDirection = RIGHT2LEFT;
	}
	

	/** 
	 * update distance x 
	 * */
	public void updateDistanceX(float distanceX) {
		// Direct drag input: in RIGHT2LEFT a positive value is reset to 0 at draw time, while in
		// LEFT2RIGHT it is used as given.
		this.distanceX  = distanceX;
		drawPic = true;
		this.postInvalidate();
	}
	
	/*
	 * set when the animation is aborted, so the next draw still shows the page bitmaps
	 */
	boolean isAbout = false;
	
	/*
	 * advance the scroll animation and notify the listener when it ends
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the Scroller runs, each frame copies its x into distanceX and posts another
		// redraw, which calls computeScroll again and keeps the animation going.
		if (mScroller.computeScrollOffset()) {
			distanceX  = mScroller.getCurrX();
			isChangeDrawPic = true;
			this.postInvalidate();
		} else if(isChangeDrawPic){
			drawPic = false;
			isChangeDrawPic = false;
			if (this.switchFrameListener != null) {
				switchFrameListener.onAnimationEnd(slideState);
			}
		}
	}
	
	public void updateFold() {
		// Unlike the other captures, this one uses the measured size rather than screenW and
		// screenH, and the result becomes both mFullBitmap and mCurrPageBitmap.
		mOriginalWidth = this.getMeasuredWidth();
		mOriginalHeight =  this.getMeasuredHeight();
		int width = mOriginalWidth;
		int height = mOriginalHeight;
		//设置当前顶部显示的bitmap
		if (mCurrPageBitmap != null && !mCurrPageBitmap.isRecycled()){
			if (canvas != null){
				canvas.setBitmap(mFreeBitmap);
			}
			mCurrPageBitmap.recycle();
			System.gc();
		}
		mFullBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		canvas = new Canvas(mFullBitmap);
		this.getChildAt(0).draw(canvas);
		mCurrPageBitmap = mFullBitmap;
	}

	protected void disLoadingDialog() {
		// GONE removes both panels from layout, whereas hideBookCover uses INVISIBLE, which keeps
		// their space.
		this.getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.GONE);
		this.getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.GONE);
	}
	
	public void setBookNameAuthor(String bookName,String author){
		TextView tvBookName = (TextView) this.getChildAt(0).findViewById(R.id.tvBookName) ;
		// The string resources serve as format patterns, with the book name or author filling
		// their placeholder.
		String temp = String.format(getResources().getString(R.string.weichat_book_title_cover), bookName);
		tvBookName.setText(temp);
		TextView tvAuthor = (TextView) this.getChildAt(0).findViewById(R.id.tvAuthor) ;
		String temp1 = String.format(getResources().getString(R.string.weichat_book_author), author);
		tvAuthor.setText(temp1);
	}

	protected void showLoadingDialog(String info) {
		//可显示的按钮
		this.getChildAt(0).findViewById(R.id.rlOnlineButton).setVisibility(View.VISIBLE);
		this.getChildAt(0).findViewById(R.id.btnGetChapter).setVisibility(View.VISIBLE);
		// Buy and loading are INVISIBLE, so they keep their layout space while only the
		// get-chapter button shows.
		this.getChildAt(0).findViewById(R.id.btnBuy).setVisibility(View.INVISIBLE);
		this.getChildAt(0).findViewById(R.id.btnLoading).setVisibility(View.INVISIBLE);
		this.getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.GONE);
		changellPageTextBackGround();
		// A null or empty info leaves the previous text in tvInfo.
		if(!TextUtils.isEmpty(info)){
			((TextView) this.getChildAt(0).findViewById(R.id.tvInfo)).setText(info);
		}
	}
	
	public void hideBookCover() {
		this.getChildAt(0).findViewById(R.id.rlBookCover).setVisibility(View.INVISIBLE);
		this.getChildAt(0).findViewById(R.id.tvBookName).setVisibility(View.INVISIBLE);
		this.getChildAt(0).findViewById(R.id.tvAuthor).setVisibility(View.INVISIBLE);
	}
	
	public void changellPageTextBackGround(){
		LinearLayout llPageText = (LinearLayout) this.getChildAt(0).findViewById(R.id.llPageText);
		TextView tvInfo = (TextView) this.getChildAt(0).findViewById(R.id.tvInfo) ;
		TextView tvBookName = (TextView) this.getChildAt(0).findViewById(R.id.tvBookName) ;
		TextView tvAuthor = (TextView) this.getChildAt(0).findViewById(R.id.tvAuthor) ;
		
		Button btnBuy = (Button) this.getChildAt(0).findViewById(R.id.btnBuy);
		Button btnGetChapter = (Button) this.getChildAt(0).findViewById(R.id.btnGetChapter);
		Button btnLoading = (Button) this.getChildAt(0).findViewById(R.id.btnLoading);
		
		// Preference bg picks one of four themes and defaults to 0; any other value leaves the
		// current colors untouched. Night mode, when true, takes precedence over bg.
		int curBgType = readerSharedPreferences.getInt("bg",0);
		
		boolean isNigthMode = readerSharedPreferences.getBoolean("isNigthMode", false);
		if(isNigthMode){
			llPageText.setBackgroundColor(this.getResources().getColor(R.color.last_read_bg));
			tvInfo.setTextColor(this.getResources().getColor(R.color.title_color5));
			tvBookName.setTextColor(this.getResources().getColor(R.color.title_color5));
			tvAuthor.setTextColor(this.getResources().getColor(R.color.title_color5));
		}else{
			if(curBgType == 0){
				llPageText.setBackgroundColor(this.getResources().getColor(R.color.first_read_bg));
				tvInfo.setTextColor(this.getResources().getColor(R.color.title_color1));
				tvBookName.setTextColor(this.getResources().getColor(R.color.title_color1));
				tvAuthor.setTextColor(this.getResources().getColor(R.color.title_color1));
				
			} else if(curBgType == 1){
				llPageText.setBackgroundColor(this.getResources().getColor(R.color.second_read_bg));
				tvInfo.setTextColor(this.getResources().getColor(R.color.title_color2));
				tvBookName.setTextColor(this.getResources().getColor(R.color.title_color2));
				tvAuthor.setTextColor(this.getResources().getColor(R.color.title_color2));
				
			} else if(curBgType == 2){
				// Theme 2 uses an image in place of a color, decoded by BookPageFactory with
				// screenW and screenH as the target size.
				Bitmap bt = BookPageFactory.decodeSampledBitmapFromResource(getResources(), R.drawable.reading_bg4, screenW, screenH);
        		llPageText.setBackgroundDrawable(new BitmapDrawable(bt));
				tvInfo.setTextColor(this.getResources().getColor(R.color.title_color3));
				tvBookName.setTextColor(this.getResources().getColor(R.color.title_color3));
				tvAuthor.setTextColor(this.getResources().getColor(R.color.title_color3));
				
			} else if(curBgType == 3){
				llPageText.setBackgroundColor(this.getResources().getColor(R.color.fourth_read_bg));
				tvInfo.setTextColor(this.getResources().getColor(R.color.title_color4));
				tvBookName.setTextColor(this.getResources().getColor(R.color.title_color4));
				tvAuthor.setTextColor(this.getResources().getColor(R.color.title_color4));
			}
		}
		
		//While a custom font is set, take the following settings
		String fontTypeId = readerSharedPreferences.getString("fontTypeId", "-1");
		// The default -1 means no font is stored. Otherwise the id is turned into a file name by
		// StorageUtils.getFileNameFromUrl and loaded from FONT_ROOT, and the same typeface goes to
		// all three texts and all three buttons.
		if(!"-1".equals(fontTypeId)){
			Typeface t = Typeface.createFromFile( StorageUtils.FONT_ROOT + StorageUtils.getFileNameFromUrl(fontTypeId));
			tvInfo.setTypeface(t);
			tvBookName.setTypeface(t);
			tvAuthor.setTypeface(t);
			btnBuy.setTypeface(t);
			btnGetChapter.setTypeface(t);
			btnLoading.setTypeface(t);
		}else{
			//Restore the default settings
			tvInfo.setTypeface(null);
			tvBookName.setTypeface(null);
			tvAuthor.setTypeface(null);
			btnBuy.setTypeface(null);
			btnGetChapter.setTypeface(null);
			btnLoading.setTypeface(null);
		}
	}

}
