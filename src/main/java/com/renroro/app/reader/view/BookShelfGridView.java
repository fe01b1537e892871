/*
 * Grid of books that paints a shelf image behind every row before drawing its items. The shelf
 * bitmap is loaded in the constructor and stretched to the screen width, keeping its own height;
 * dispatchDraw then tiles it down the view one row height apart, starting from the first visible
 * child so the shelves scroll with the items.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.renroro.app.book.tzhulang.R;

public class BookShelfGridView extends GridView{
	private Context mContext;
	private Bitmap background;
	
	private int backgroundHeight_temp = 0;
	private int mScreenWidth;
	private int mScreenHeight;
	
	public BookShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initialize();
		background = initialize();
	}
	
	private Bitmap initialize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
		BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.bookshelf_layer_bom);
		Bitmap bitmap = bitmapDrawable.getBitmap();
		return Bitmap.createScaledBitmap(bitmap, mScreenWidth, bitmap.getHeight(), true);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int heightLine = 0;
		
		if (getChildAt(0) == null){
			super.dispatchDraw(canvas);
		} else{
			Resources resources = mContext.getResources();
			int bookShelfHeight = (int)resources.getDimension(R.dimen.bookshelf_list_height);
			int heightTemp = (int)resources.getDimension(R.dimen.bookshelf_list_item_height);
			
			int firstItemTop = 0;
			if (getChildCount() > 0){
				firstItemTop = getChildAt(0).getTop();
			}
			
			
			int backgroundHeight = background.getHeight(); 
			int screenHeight = getHeight();
			int itemHeight = getChildAt(0).getHeight();
			// Each shelf starts bookShelfHeight above the bottom of a row: with the first child at
			// top -20, rows 300 tall and a 60-pixel shelf height, shelves are drawn at y 220, 520,
			// 820 and so on until y reaches the view's height.
			int top = firstItemTop + itemHeight - bookShelfHeight;
			for(int i = top; i < screenHeight; i += itemHeight) {
				backgroundHeight_temp = heightLine * heightTemp;
				canvas.drawBitmap(background, 0, i, null);
				heightLine++;
			}
			// Children are drawn after the shelves so the book covers sit on top of them.
			super.dispatchDraw(canvas);
		}
	}
}
