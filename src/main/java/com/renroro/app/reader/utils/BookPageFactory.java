/*
 * Lays out one chapter for the reader. setText normalizes the text. layout breaks it into lines no
 * wider than the text area, then groups them into pages with a fixed number of lines each. draw
 * paints the header, the current page's lines and the footer onto a canvas or a screen-sized
 * bitmap. The line table (mLines) and page table (mPageFirstLines) are rebuilt whenever the font,
 * typeface, margins or size change. relayout then returns to the page that holds the previous
 * first character. The static breakLines and paginate take a Measure instead of a Paint, and page
 * navigation only moves mCurPage within the current page table.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.renroro.app.book.tzhulang.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页排版：把一章的文字按屏幕大小、字号、字体和页边距分成页，并把当前页画进一张屏幕大小的位图
 * （背景 bg 0..4 或夜间模式）。偏移量是章节文字（换行统一为 "\n"）中的字符位置。
 */
public class BookPageFactory {

	/**
	 * 量一段文字 text[start, end) 的宽度；阅读页用 Paint.measureText，分页规则与它无关。
	 */
	public interface Measure {
		/**
		 * Must return the width in the same units as the width passed to breakLines; breakLines
		 * always calls it with end at least start + 2.
		 */
		float measure(String text, int start, int end);
	}

	private Context mContext;
	/** 位图（屏幕）宽高 */
	private int mWidth;
	private int mHeight;
	/** 左右、上下页边距 */
	private int mMarginWidth;
	private int mMarginHeight;
	/** 页眉（章节名）与页脚（进度）文字大小 */
	private int mInfoFontSize;
	/**
	 * Default text size in pixels; the constructor applies it through setFontSize so that
	 * mLineSpace and the paint size are set before any layout.
	 */
	private int mFontSize = 28;
	/**
	 * Always half the font size, using integer division: 28 gives 14 and 29 also gives 14.
	 */
	private int mLineSpace;
	private Paint mPaint;
	private Paint mInfoPaint;
	/**
	 * Chooses colours in getTextColor and drawBackground; values outside 1..4 fall back to the
	 * first scheme, and 4 shares the night scheme.
	 */
	private int mBgType = 0;
	private boolean isNight = false;
	/**
	 * Decoded lazily, only for background 2, at the current screen size; setSize and destory drop
	 * it so that it is decoded again.
	 */
	private Bitmap mBgBitmap;

	/**
	 * Normalized chapter text; every offset in mLines and every page start indexes into this
	 * string.
	 */
	private String mText = "";
	/** 每一行在 mText 中的 [起, 止)，不含换行符 */
	private List<int[]> mLines = new ArrayList<int[]>();
	/** 每一页第一行在 mLines 中的下标 */
	private List<Integer> mPageFirstLines = new ArrayList<Integer>();
	/**
	 * getLinesPerPage as computed by the last layout; draw uses it to know how many lines follow a
	 * page's first line.
	 */
	private int mLinesPerPage = 1;
	/**
	 * Zero-based page index; layout clamps it to the last page when the page table shrinks.
	 */
	private int mCurPage = 0;
	private String mChapterName = "";
	private String mPercentStr = "";

	/**
	 * Sizes are derived from display density; for example, density 2 gives 30 px side margins, 24
	 * px top and bottom margins and 24 px info text. setFontSize is called last because it
	 * triggers a relayout that needs both paints and the size.
	 */
	public BookPageFactory(Context context, int width, int height) {
		mContext = context;
		float density = context.getResources().getDisplayMetrics().density;
		mMarginWidth = (int) (15 * density);
		mMarginHeight = (int) (12 * density);
		mInfoFontSize = (int) (12 * density);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoPaint.setTextAlign(Paint.Align.LEFT);
		mInfoPaint.setTextSize(mInfoFontSize);
		mWidth = width;
		mHeight = height;
		setFontSize(mFontSize);
	}

	// ---------------------------------------------------------------- 分页（纯函数）

	/**
	 * 把文字折成行：每段（以 "\n" 分隔）至少一行，每行从前往后尽量多放字，宽度不超过 width（一行至少一个字）。
	 * 文字末尾的换行不再产生空行。返回每一行的 [起, 止)。
	 */
	public static List<int[]> breakLines(String text, float width, Measure measure) {
		List<int[]> lines = new ArrayList<int[]>();
		int n = text.length();
		int ps = 0;
		while (ps < n) {
			// A paragraph runs from ps to the next newline or the end of the text; the newline
			// itself belongs to no line.
			int nl = text.indexOf('\n', ps);
			int pe = nl < 0 ? n : nl;
			// An empty paragraph, such as two newlines in a row, still gets one empty line, so
			// blank lines take a row on the page.
			if (pe == ps) {
				lines.add(new int[] { ps, ps });
			}
			int start = ps;
			while (start < pe) {
				// The first character is taken without measuring, even if it alone is wider than
				// the line, so start always advances and the loop ends.
				int end = start + 1;
				// Grows the line one character at a time while the longer prefix still fits; with
				// width 100 and characters 30 wide, each line holds 3 characters (90), because 4
				// would be 120.
				while (end < pe && measure.measure(text, start, end + 1) <= width) {
					end++;
				}
				lines.add(new int[] { start, end });
				start = end;
			}
			// A final paragraph without a newline ends the text; if the text ends with a newline,
			// ps becomes n and the outer loop stops, so no extra empty line is added.
			if (nl < 0) {
				break;
			}
			ps = nl + 1;
		}
		return lines;
	}

	/**
	 * 分页：每页 linesPerPage 行，返回每页在文字中的起始位置（第一页为 0）。第 i 页是 [起(i), 起(i+1))，
	 * 最后一页到文字末尾，所以各页连起来正好是全文。空文字为一个空页。
	 */
	public static List<Integer> paginate(String text, float width, int linesPerPage, Measure measure) {
		List<int[]> lines = breakLines(text, width, measure);
		List<Integer> firstLines = pageFirstLines(lines.size(), linesPerPage);
		List<Integer> starts = new ArrayList<Integer>();
		for (int i = 0; i < firstLines.size(); i++) {
			// Page 0 is fixed at 0 because empty text has no lines to index into.
			starts.add(i == 0 ? 0 : lines.get(firstLines.get(i))[0]);
		}
		return starts;
	}

	/**
	 * The list always starts with index 0, so zero lines still make one page; for example, 25
	 * lines at 10 per page give 0, 10 and 20, which is three pages.
	 */
	private static List<Integer> pageFirstLines(int lineCount, int linesPerPage) {
		List<Integer> firstLines = new ArrayList<Integer>();
		firstLines.add(0);
		for (int i = linesPerPage; i < lineCount; i += linesPerPage) {
			firstLines.add(i);
		}
		return firstLines;
	}

	// ---------------------------------------------------------------- 章节

	/**
	 * 用给定编码读入一章
	 */
	public void openBook(String path, String charset) throws IOException {
		// The whole file is read into memory; an unknown charset name throws
		// UnsupportedEncodingException, which is a subclass of IOException.
		byte[] bytes = FileUtils.getFileBytes(new File(path));
		setText(new String(bytes, charset));
	}

	/**
	 * 换上一章的文字（去掉 BOM，换行统一为 "\n"），回到第一页
	 */
	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		// A leading byte-order-mark character is removed so that it is neither measured nor drawn.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		// CRLF is replaced first so that it becomes one newline instead of two; a lone CR then
		// also becomes a newline.
		mText = text.replace("\r\n", "\n").replace('\r', '\n');
		// Reset before layout so that a new chapter opens on its first page rather than being
		// clamped to a page index from the old text.
		mCurPage = 0;
		layout();
	}

	public String getText() {
		return mText;
	}

	public void setChapterName(String chapterName) {
		mChapterName = chapterName == null ? "" : chapterName;
	}

	/**
	 * 页脚显示的进度文字
	 */
	public void setPercentStr(String percentStr) {
		mPercentStr = percentStr == null ? "" : percentStr;
	}

	// ---------------------------------------------------------------- 排版参数

	/**
	 * 字号（像素），重新分页，停在原来所读的位置
	 */
	public void setFontSize(int size) {
		mFontSize = size;
		mLineSpace = size / 2;
		mPaint.setTextSize(size);
		// Font size changes both line width and line height, so the pages are rebuilt while the
		// reading position is kept.
		relayout();
	}

	public int getFontSize() {
		return mFontSize;
	}

	/**
	 * 字体，null 为系统字体；重新分页
	 */
	public void setTypeface(Typeface typeface) {
		mPaint.setTypeface(typeface);
		mInfoPaint.setTypeface(typeface);
		relayout();
	}

	/**
	 * 页边距（像素）；重新分页
	 */
	public void setMargins(int marginWidth, int marginHeight) {
		mMarginWidth = marginWidth;
		mMarginHeight = marginHeight;
		relayout();
	}

	/**
	 * 屏幕大小；重新分页
	 */
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		// The cached background was decoded for the old size, so it is released here and decoded
		// again by drawBackground.
		if (mBgBitmap != null) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		relayout();
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * 背景 0..4 与夜间模式
	 */
	public void setBgType(int bgType, boolean isNight) {
		// No relayout is done here because colours do not change line widths or line counts.
		mBgType = bgType;
		this.isNight = isNight;
	}

	/**
	 * 一页的行数：正文区高度（去掉上下页边距和页眉、页脚各一行）能放下的行数，至少一行
	 */
	public int getLinesPerPage() {
		// Adding back one line space allows for the last line needing no gap after it. With height
		// 800, margin 24, info font 24 and font 28 (line space 14): lineHeight is 42, textHeight
		// is 800 - 48 - 76 = 676, and (676 + 14) / 42 = 16 lines.
		int lineHeight = mFontSize + mLineSpace;
		int textHeight = mHeight - 2 * mMarginHeight - 2 * (mInfoFontSize + mLineSpace);
		return Math.max(1, (textHeight + mLineSpace) / lineHeight);
	}

	/**
	 * 正文一行的宽度
	 */
	public float getLineWidth() {
		// Clamped to 1 so that very large margins never give a zero or negative width; breakLines
		// still puts at least one character on each line.
		return Math.max(1, mWidth - 2 * mMarginWidth);
	}

	/**
	 * Routes breakLines measurements to the body paint, so the current font size and typeface
	 * decide where lines break.
	 */
	private final Measure mPaintMeasure = new Measure() {
		@Override
		public float measure(String text, int start, int end) {
			return mPaint.measureText(text, start, end);
		}
	};

	/**
	 * Rebuilds both tables from mText. mCurPage is only clamped here, so callers that want to keep
	 * the reading position use relayout instead.
	 */
	private void layout() {
		mLinesPerPage = getLinesPerPage();
		mLines = breakLines(mText, getLineWidth(), mPaintMeasure);
		mPageFirstLines = pageFirstLines(mLines.size(), mLinesPerPage);
		if (mCurPage >= mPageFirstLines.size()) {
			mCurPage = mPageFirstLines.size() - 1;
		}
	}

	private void relayout() {
		// The offset is read from the old tables before they are replaced, then mapped to the page
		// that contains it in the new layout.
		int offset = getCurOffset();
		layout();
		setOffset(offset);
	}

	// ---------------------------------------------------------------- 翻页

	public int getPageCount() {
		// Never less than 1 after layout, because pageFirstLines always adds page 0.
		return mPageFirstLines.size();
	}

	public int getCurPage() {
		return mCurPage;
	}

	public boolean isFirstPage() {
		return mCurPage <= 0;
	}

	public boolean isLastPage() {
		return mCurPage >= mPageFirstLines.size() - 1;
	}

	public boolean nextPage() {
		if (isLastPage()) {
			return false;
		}
		mCurPage++;
		return true;
	}

	public boolean prePage() {
		if (isFirstPage()) {
			return false;
		}
		mCurPage--;
		return true;
	}

	public void firstPage() {
		mCurPage = 0;
	}

	public void lastPage() {
		mCurPage = mPageFirstLines.size() - 1;
	}

	/**
	 * 某页第一个字的位置
	 */
	public int getPageStart(int page) {
		// Page 0 and any out-of-range page map to offset 0.
		if (page <= 0 || page >= mPageFirstLines.size()) {
			return 0;
		}
		return mLines.get(mPageFirstLines.get(page))[0];
	}

	private int getPageEnd(int page) {
		// A page ends where the next one starts, so a newline between two pages belongs to the
		// earlier page's text.
		if (page + 1 < mPageFirstLines.size()) {
			return getPageStart(page + 1);
		}
		return mText.length();
	}

	/**
	 * 当前页第一个字的位置
	 */
	public int getCurOffset() {
		// Also covers the first relayout from the constructor, when the page table is still the
		// empty initial list.
		if (mPageFirstLines == null || mPageFirstLines.isEmpty()) {
			return 0;
		}
		return getPageStart(mCurPage);
	}

	/**
	 * 翻到含有 offset 处文字的那一页
	 */
	public void setOffset(long offset) {
		int page = 0;
		// Finds the last page whose start is not after offset; with page starts 0, 500 and 1000,
		// offset 700 gives page 1. An offset past the end gives the last page, and a negative one
		// gives page 0.
		for (int i = 1; i < mPageFirstLines.size(); i++) {
			if (getPageStart(i) <= offset) {
				page = i;
			} else {
				break;
			}
		}
		mCurPage = page;
	}

	/**
	 * 当前页的文字（书签摘要用）
	 */
	public String getCurPageText() {
		return mText.substring(getPageStart(mCurPage), getPageEnd(mCurPage));
	}

	/**
	 * 全书进度："xx.xx%"，读完当前页时在全书中的比例（第 chapterIndex 章，共 maxChapter 章，从 1 计）
	 */
	public String getPercentStr(int chapterIndex, int maxChapter) {
		if (maxChapter < 1) {
			maxChapter = 1;
		}
		// The current page counts as read: chapter 3 of 10 on page 2 of 4 gives (3 - 1 + 0.5) *
		// 100 / 10, which is 25.00%.
		float chapterPart = (float) (mCurPage + 1) / (float) getPageCount();
		float result = (chapterIndex - 1 + chapterPart) * 100f / maxChapter;
		// Caps the result when chapterIndex is larger than maxChapter.
		if (result > 100f) {
			result = 100f;
		}
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("0.00");
		return df.format(result) + "%";
	}

	// ---------------------------------------------------------------- 绘制

	/**
	 * 正文颜色：与 SimpleViewGroup 的提示页相同（bg 0..3 为 title_color1..4，bg 4 与夜间为 title_color5）
	 */
	public int getTextColor() {
		Resources res = mContext.getResources();
		// Night mode takes priority over whatever background is chosen.
		if (isNight || mBgType == 4) {
			return res.getColor(R.color.title_color5);
		}
		switch (mBgType) {
			case 1:
				return res.getColor(R.color.title_color2);
			case 2:
				return res.getColor(R.color.title_color3);
			case 3:
				return res.getColor(R.color.title_color4);
			default:
				return res.getColor(R.color.title_color1);
		}
	}

	/**
	 * 只画背景
	 */
	public void drawBackground(Canvas canvas) {
		Resources res = mContext.getResources();
		if (isNight || mBgType == 4) {
			canvas.drawColor(res.getColor(R.color.last_read_bg));
		} else if (mBgType == 1) {
			canvas.drawColor(res.getColor(R.color.second_read_bg));
		} else if (mBgType == 2) {
			// Decoded once and cached; it is decoded again only if the bitmap is missing or has
			// been recycled.
			if (mBgBitmap == null || mBgBitmap.isRecycled()) {
				mBgBitmap = decodeSampledBitmapFromResource(res, R.drawable.reading_bg4, mWidth, mHeight);
			}
			if (mBgBitmap != null) {
				canvas.drawBitmap(mBgBitmap, null, new Rect(0, 0, mWidth, mHeight), null);
			} else {
				canvas.drawColor(res.getColor(R.color.first_read_bg));
			}
		} else if (mBgType == 3) {
			canvas.drawColor(res.getColor(R.color.fourth_read_bg));
		} else {
			canvas.drawColor(res.getColor(R.color.first_read_bg));
		}
	}

	/**
	 * 把当前页（页眉章节名、正文、页脚进度）画在 canvas 上
	 */
	public void draw(Canvas canvas) {
		drawBackground(canvas);
		int color = getTextColor();
		mPaint.setColor(color);
		mInfoPaint.setColor(color);

		// y is a text baseline: the header baseline sits one info-font height below the top
		// margin, and after it come a line space, then for each body line the font size, the line,
		// and a line space.
		int y = mMarginHeight + mInfoFontSize;
		canvas.drawText(mChapterName, mMarginWidth, y, mInfoPaint);
		y += mLineSpace;

		if (!mPageFirstLines.isEmpty()) {
			int first = mPageFirstLines.get(mCurPage);
			// The last page may hold fewer than mLinesPerPage lines, so the end index is clamped
			// to the line count.
			int last = Math.min(first + mLinesPerPage, mLines.size());
			for (int i = first; i < last; i++) {
				int[] line = mLines.get(i);
				y += mFontSize;
				canvas.drawText(mText, line[0], line[1], mMarginWidth, y, mPaint);
				y += mLineSpace;
			}
		}
		// The footer baseline sits on the bottom margin, in the row that getLinesPerPage reserved
		// for it.
		canvas.drawText(mPercentStr, mMarginWidth, mHeight - mMarginHeight, mInfoPaint);
	}

	/**
	 * 画当前页到一张屏幕大小的位图上（bitmap 为 null 或大小不符时新建），返回该位图
	 */
	public Bitmap drawPage(Bitmap bitmap) {
		// The caller's bitmap is reused only if it is still usable and exactly screen-sized;
		// otherwise a new ARGB_8888 bitmap is created and returned.
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
			bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		}
		draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 按所需大小缩小采样后解码图片资源（reqWidth、reqHeight 不大于 0 时不缩小）
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's dimensions into options, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Doubles the factor while the halved image still covers the requested size in both
		// dimensions. For a 1440x2560 image and a request of 360x640, the halves are 720x1280 and
		// the factor goes 1 → 2 → 4, then stops because 1280/4 = 320 < 640.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Releases the cached background and drops the context; getTextColor and drawBackground need
	 * the context, so drawing cannot follow this call.
	 */
	public void destory() {
		if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
			mBgBitmap.recycle();
		}
		mBgBitmap = null;
		mContext = null;
	}
}
