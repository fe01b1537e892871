package com.renroro.app.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.SplImgInfoResp;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.CyptoStringUtils;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ShortCutBookActivity extends Activity {
	/**
	 * Filled by getPassData from the decoded link; each field stays empty when its key is absent,
	 * and insertBookShelf stores them as they are.
	 */
	String bookId = "";
	String bookName = "";
	String bookAuthor = "";
	/**
	 * Kept as text; it is stored in column_bk_05 and later parsed back to an int in
	 * bookReaderActvity.
	 */
	String maxChapterIndex = "";
	/**
	 * Compared with the literal "true": any other value, empty included, gives the shelf row
	 * remark "2" instead of "1".
	 */
	String isChapTotalBuy = "";
	
	/**
	 * Set in onCreate; onPostExecute of toHomeAsyncTask reads the shortBookId extra from it, so it
	 * must be assigned before that task runs.
	 */
	Intent intent;
	BookUpdateReader mBookUpdateReader;
	private BookFreeRead mBookFreeRead;
	private SplImgInfoResp mSplImgInfoResp;
	/**
	 * Calls goHome on a worker thread, then on the main thread opens the reader for the shortcut
	 * book id.
	 */
	AsyncTask<String, Void, Object> toHomeAsyncTask = new AsyncTask<String, Void, Object>() {

		@Override
		protected Void doInBackground(String... params) {
			
			goHome();
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			bookReaderActvity(intent.getStringExtra("shortBookId") );
			super.onPostExecute(result);
		}
		
	};
	
	/**
	 * Splash images are saved as this directory plus the MD5 of their download URL.
	 */
	private String fileDir = StorageUtils.IMG_FILE_ROOT; //图片保存区域
	
	/**
	 * 书城书籍数据保存
	 */
	private ArrayList<BookColumn> tempBookShelfItem = new ArrayList<BookColumn>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initViews();
		intent=getIntent();
		// A non-empty shortBookId extra marks a shortcut launch; the static flag is cleared
		// otherwise, because it lives for the whole process and would keep a value from an earlier
		// launch.
		if(intent!=null&&!TextUtils.isEmpty(intent.getStringExtra("shortBookId"))){
			PocketreadingApplication.isShortCut=true;
			PocketreadingApplication.shortBookId=intent.getStringExtra("shortBookId");
		}else
		PocketreadingApplication.isShortCut=false;
		// The link is parsed and the shelf row inserted before goHome starts the splash screen, so
		// the row already exists when that screen runs.
		getPassData();
		goHome();
		// The metadata request runs on its own thread so onCreate does not wait for it.
		new Thread(new Runnable(){
			@Override
			public void run() {
				getSplashImg();
			}
		}).start();
		
	}
	private void getPassData() {
		Intent intent = getIntent();
		Log.e("ShortCutBookActivity", String.valueOf(intent.getAction()));
		if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			String string = intent.getDataString();
			if(string.startsWith("hqbook://")) {
				// replaceAll removes every occurrence of the scheme text, then the rest is decoded
				// by CyptoStringUtils and URL-decoded as UTF-8.
				string = CyptoStringUtils.decode("DECODE_KEY_PLACEHOLDER", string.replaceAll("hqbook://", ""));
				Log.e("ShortCutBookActivity", "ShortCutBookActivity-string:"+string);
				try {
					// If UTF-8 decoding is rejected, the decoded string is kept unchanged.
					string = URLDecoder.decode(string, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.e("ShortCutBookActivity", "ShortCutBookActivity-string:"+string);
				// The payload is '#'-separated key=value segments: "bookId=12#bookName=A" gives
				// bookId "12" and bookName "A". A repeated key overwrites the earlier value, and a
				// segment with no known key is skipped.
				String[] strings = string.split("#");
				for (int j = 0; j < strings.length; j++) {
					if(strings[j].startsWith("bookId"))
						bookId = strings[j].replaceAll("bookId=", "");
					else if(strings[j].startsWith("bookName"))
						bookName = strings[j].replaceAll("bookName=", "");
					else if(strings[j].startsWith("bookAuthor"))
						bookAuthor = strings[j].replaceAll("bookAuthor=", "");
					else if(strings[j].startsWith("maxChapterIndex"))
						maxChapterIndex = strings[j].replaceAll("maxChapterIndex=", "");
					else if(strings[j].startsWith("isChapTotalBuy"))
						isChapTotalBuy = strings[j].replaceAll("isChapTotalBuy=", "");
				}
				Log.e("ShortCutBookActivity", "ShortCutBookActivity-bookId:"+bookId);
				Log.e("ShortCutBookActivity", "ShortCutBookActivity-bookName:"+bookName);
				Log.e("ShortCutBookActivity", "ShortCutBookActivity-bookAuthor:"+bookAuthor);
				Log.e("ShortCutBookActivity", "ShortCutBookActivity-maxChapterIndex:"+maxChapterIndex);
				Log.e("ShortCutBookActivity", "ShortCutBookActivity-isChapTotalBuy:"+isChapTotalBuy);
				
				insertBookShelf();
			}
		}
		
	}
	
	/**
	 * Starts the splash screen and finishes this activity. onCreate and toHomeAsyncTask both call
	 * it.
	 */
	private void goHome() {
		startActivity(new Intent(ShortCutBookActivity.this, SplashActivity.class));
		finish();
	}
	
	
	private void initViews() {
		
	}
	
	/**
	 * Builds the shelf row from the parsed fields: chapter position 1, last-read time now, and the
	 * cover path under the shelf root named by book id plus the image suffix. It also stores the
	 * max chapter in column_bk_05 and remark "1" or "2", then starts the download that writes the
	 * cover to that same path.
	 */
	private void insertBookShelf() {
		DaoColumn localBookShelfDao = new DaoColumn(this,
				BookColumn.class);
		BookColumn localbook = new BookColumn();
		localbook.setId(bookId);
		localbook.setAuthor(bookAuthor);
		localbook.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT + bookId + BusinessUtil.book_image_suffix);
		localbook.setName(bookName);
		localbook.setChapterPosition(1);
		localbook.setLastReadTime(System.currentTimeMillis());
		localbook.setColumn_bk_05(maxChapterIndex);
		if ("true".equals(isChapTotalBuy)) {
			localbook.setRemark("1");
		} else {
			localbook.setRemark("2");
		}
		localBookShelfDao.insert(localbook);
		startDownBookCover();
	}
	
	/**
	 * Runs on a new thread: it fetches the cover for bookId, decodes it to a bitmap and writes it
	 * as JPEG at quality 80. Every failure is only printed.
	 */
	private void startDownBookCover() {
		new Thread() {

			public void run() {
				try {

					String url = "http://reader.example/kona/wap/cmsimg/img.jsp?id="
							+ bookId;
					LogUtil.e("startDownPhoto", "startDownPhoto:" + url);
					try {
						// Both the book folder and the cover file must resolve under the shelf
						// root. A bookId holding segments such as ../ fails this check, and then
						// nothing is fetched or written.
						if (!isInsideFolder(StorageUtils.BOOKSHELF_FILE_ROOT,
								StorageUtils.BOOKSHELF_FILE_ROOT + bookId)
								|| !isInsideFolder(StorageUtils.BOOKSHELF_FILE_ROOT,
										StorageUtils.BOOKSHELF_FILE_ROOT
												+ bookId
												+ BusinessUtil.book_image_suffix)) {
							return;
						}
						InputStream is = new URL(url).openStream();
						try {
						// If the stream does not decode, bitmap is null and the compress call
						// below throws; the outer catch handles that exception.
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						final File floder = new File(
								StorageUtils.BOOKSHELF_FILE_ROOT + bookId);
						if (!floder.exists()) {
							floder.mkdir();
						}

						final File file = new File(
								StorageUtils.BOOKSHELF_FILE_ROOT
										+ bookId
										+ BusinessUtil.book_image_suffix);
						// An existing file is only marked for deletion at VM exit, and the
						// FileOutputStream below truncates and overwrites it now. A missing file
						// is created first.
						if (file.exists()) {
							file.deleteOnExit();
						} else {
							file.createNewFile();
						}
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(file));
						try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						} finally {
						bos.close();
						}
						} finally {
						is.close();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. When base does
	 * not end with a separator, its parent directory is used: base "/a/b" checks against "/a/".
	 * The added trailing separator keeps "/a/bc" from matching base "/a/b/".
	 */
	private static boolean isInsideFolder(String base, String path) throws IOException {
		File baseDir = (base.length() == 0 || base.endsWith(File.separator)) ? new File(base)
				: new File(base).getAbsoluteFile().getParentFile();
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Sends the stored user id with the splash-image request; SplashImgResponseHandler handles the
	 * reply.
	 */
	private void getSplashImg() {//获取闪屏图片信息
		String userId = StorageUtils.getUserLoginInfo(ShortCutBookActivity.this, "user_id");
    	
    	RequestHttpClient.getInstance().getSplashImg(
    			new SplashImgResponseHandler(ShortCutBookActivity.this)
    			, ShortCutBookActivity.this
    			, userId);
    	
	}
	/**
	 * Acts on msg.what. Codes -1 and -2 dismiss the loading dialog and report incomplete chapters
	 * or a missing file. Code 1 dismisses it and starts the carried Intent for result with request
	 * code 1. Code 2 starts free reading of the carried BookColumn. Other codes, or payloads of
	 * the wrong type, are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				CommonUtil.getInstance().dismissLoadingDialog();
				Toast.makeText(ShortCutBookActivity.this, "章节不全，无法阅读。",
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				CommonUtil.getInstance().dismissLoadingDialog();
				CommonUtil.showReadErrorDialog("阅读提示",
						"文件不存在，无法阅读。", ShortCutBookActivity.this);

				break;
			case 1:
				if (msg.obj instanceof Intent) {
					Intent in = (Intent) msg.obj;
					CommonUtil.getInstance().dismissLoadingDialog();
					ShortCutBookActivity.this
							.startActivityForResult(in, 1);
				}

				break;
			case 2:
				if (msg.obj instanceof BookColumn) {
					BookColumn item = (BookColumn) msg.obj;
					bookFreeRead(item);
				}
				break;
			}
		};
	};
	// Unzips the downloaded chapter archive into the book's folder and notifies listeners
	@SuppressLint("HandlerLeak")
	Handler HandlerChapter = new Handler(){

		public void handleMessage(Message msg) {
			// msg.obj must be the archive path. mBookUpdateReader must be set before, because its
			// book id names the target folder under the online root.
			String path = (String) msg.obj;
			try {
				CompressUtil.upzipFile(path,
						StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReader.getBookId());
			} catch (IOException e) {
				e.printStackTrace();
				// On unzip failure the archive is kept, and the shelf is not refreshed and nothing
				// is broadcast.
				return;
			}
			// Only after a successful unzip is the archive deleted, the shelf items refreshed and
			// the completion broadcast sent.
			StorageUtils.delete(new File(path));
			mBookUpdateReader.updateBookShelfItems();
			Intent in = new Intent();
			in.setAction("com.kongzhong.reader.totalChpaterload.over");
			sendBroadcast(in);
		};
	};
	/**
	 * Reads the chapter after the saved position, so position 3 gives chapter id "4". If that
	 * chapter is not on disk, it makes the book folder and starts the chapter-info download. Then
	 * preDownLoad runs with the user's phone, the chapter content, "1" and the first download
	 * type, with jumping to another activity turned off.
	 */
	private void bookFreeRead(BookColumn column) {
		mBookFreeRead = new BookFreeRead();
		mBookFreeRead.init(ShortCutBookActivity.this, column.getId());
		String chapterId = String.valueOf(column.getChapterPosition() + 1);
		mBookFreeRead.setChapId(chapterId);

		// A missing stored phone number becomes an empty string.
		String userPhone = StorageUtils.getUserLoginInfo(
				ShortCutBookActivity.this, "user_phoneNumber") == null ? ""
				: StorageUtils.getUserLoginInfo(ShortCutBookActivity.this,
						"user_phoneNumber");
		String read_booktype = BusinessUtil.read_book_downloadtype[0];

		if (!mBookFreeRead.checkChpaterDownLoad()) {
			mBookFreeRead.mkBookdir();
			String url = "http://reader.example/android/book/downloadbookinfo.jsp?bookId="
					+ column.getId();
			mBookFreeRead.actionDownLoadChapter(url);
		}
		mBookFreeRead.setJump2Activity(false);
		mBookFreeRead.preDownLoad(userPhone, column.getId(), mBookFreeRead
				.getChapterContent(column.getId(),
						Integer.valueOf(chapterId)), "1", read_booktype);

	}
	/**
	 * Loads the shelf row for id and opens TurnPageActivity with its book id; an unknown id does
	 * nothing. Unless column_bk_01 is "1", the book is first registered with the application
	 * starting at chapter 1.
	 */
	private void bookReaderActvity(String id) {
		BookColumn bookItem = new DaoColumn(this,
				BookColumn.class).queryById(id);

		if (bookItem != null) {
			String bookid = bookItem.getId();
			String bookName = bookItem.getName();
			String author = bookItem.getAuthor();
			String imgurl = bookItem.getImgurl();
			String des = StringUtils.changeDes(bookItem.getDes());
			// An empty column_bk_05 counts as 0; other text goes through Integer.valueOf, which
			// throws on non-numeric text.
			int maxChapterIndex = TextUtils
					.isEmpty(bookItem.getColumn_bk_05()) ? 0
					: Integer.valueOf(bookItem.getColumn_bk_05());
			// Only remark "1" (the value insertBookShelf writes for "true") gives true; "2", "3"
			// and every other value give false.
			boolean isChapterTotalBuy = "2".equals(bookItem.getRemark())
					|| "3".equals(bookItem.getRemark()) ? false : "1"
					.equals(bookItem.getRemark()) ? true : false;
			if (!"1".equals(bookItem.getColumn_bk_01()))
				PocketreadingApplication.mApp.insertBook(bookid,
						bookName, author, 1, maxChapterIndex,
						isChapterTotalBuy, imgurl, false,
						des);
			Intent in = new Intent(this, TurnPageActivity.class);
			in.putExtra("bookId", bookid);
			startActivity(in);
			LogUtil.e("reader", "bookReaderActvity------------");
		}
	}
	
	
	  class SplashImgResponseHandler extends CommonResponseHandler {

			public SplashImgResponseHandler(Context context) {
				super(context);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				LogUtil.e("reader", content);
				mSplImgInfoResp = (SplImgInfoResp) super.parserGson(content,
						SplImgInfoResp.class);		
				
				// Acts only when infocode is "0000", isShow is "1" and the download URL is
				// non-empty. The response is saved under the MD5 of the URL and that name is
				// stored under spl_key. The image is downloaded to fileDir plus that name on a new
				// thread only if no file is there yet, so each URL is fetched once.
				if (mSplImgInfoResp != null 
						&& !TextUtils.isEmpty(mSplImgInfoResp.getInfocode())) {						
					if ("0000".equals(mSplImgInfoResp.getInfocode())) {	//成功						
						String img_isShow = mSplImgInfoResp.isShow;
						String img_downloadUrl = mSplImgInfoResp.img_downloadUrl;
						if ("1".equals(img_isShow) && !TextUtils.isEmpty(img_downloadUrl)) {
							
							final String fileName = Md5Util.getMD5Str(mSplImgInfoResp.img_downloadUrl);
							PocketreadingApplication.mApp.saveObject(mSplImgInfoResp, fileName);
							
							StorageUtils.setSpl_imgInfo(ShortCutBookActivity.this, "spl_key" , fileName);
							final String fileLoc = ShortCutBookActivity.this.fileDir + fileName;
							boolean imgIsExist = new File(fileLoc).exists();
							if (!imgIsExist) {
								LogUtil.e("test", "init page Background Image is not exist.");
								new Thread(){    								
				            		        					
				    				public void run(){
				    				 	
				    					ImageLoaderLocal mImageLoaderLocal = new ImageLoaderLocal();
				    					mImageLoaderLocal.loadImageFromUrl(mSplImgInfoResp.img_downloadUrl, fileLoc);    				        									
				    				}
				    			}.start();
							} else {
								LogUtil.e("test", "init page Background Image is exist.");
							}
						}
					}
				}			
		}
	  }
}
