/*
 * Debug launcher screen that lists nine entries and starts the matching activity on tap, adding
 * fixed extras for some rows. Before the list is shown, onCreate makes sure the bookshelf SQLite
 * file exists, building its schema through OrmDaoUtil on first run. Row 2 takes its own path:
 * goToReaderPage writes a ReaderRecord for the book and only then starts the reader. The back key
 * closes the screen with a custom slide animation.
 */
package com.renroro.app.reader.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.OrmDaoUtil;
import com.renroro.app.reader.dao.beans.ReaderRecord;

import java.io.File;

public class WHMainActivity extends ListActivity {
	/**
	 * Labels shown in the list; index i must line up with activityClasses[i], because the click
	 * handler uses the tapped position to index that array.
	 */
	String[] titles ={"fontlist","ReaderPageSettingActivity","turnPageActivity"
			,"TestViewPagerActivity"
			,"TestCommentListActivity"
			,"TestActivity"
			,"SearchPageActivity"
			,"榜单"
			,"书城目录"};
	/**
	 * Nine classes, one per label; a new row needs an entry at the same index in both arrays, or
	 * tapping it throws ArrayIndexOutOfBoundsException.
	 */
	Class[] activityClasses = new Class[]{FontListActivity.class, ReaderPageSettingActivity.class, 
			TurnPageActivity.class, TestViewPagerActivity.class, TestCommentListActivity.class, TestActivity.class, SearchPageActivity.class, RankViewPagerActivity.class, CatalogueListActivity.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the adapter is set, so the database exists before any row can be tapped.
		creatSQLiteDb();

		this.getListView().setAdapter(new ArrayAdapter<String>(this,  
	                android.R.layout.simple_list_item_1 ,titles));
		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Built for every row, but row 2 ignores it and goes through goToReaderPage; rows
				// 0, 1, 5 and 6 start their activity with no extras.
				Intent intent = new Intent(getApplicationContext(),activityClasses[position]);
				if(position == 2){
					goToReaderPage(position, "32449524");
				}else if(position == 3){
					intent.putExtra("labelId", "31430686");
					startActivity(intent);
				}else if(position == 4){
					intent.putExtra("bookId", "35492446");
					startActivity(intent);
				}else if(position == 5){
					startActivity(intent);
				}else if(position == 6){
					startActivity(intent);
				}else if(position == 7){
					intent.putExtra("rankDataId", "2");
					intent.putExtra("rankDataIdArr", new String[]{"1","2","4"});
					intent.putExtra("rankDataTypeArr", new String[]{"1","2","4"});
					startActivity(intent);
				}else if(position == 8){
					intent.putExtra("bookId", "35492446");
					startActivity(intent);
				}else{
					startActivity(intent);
				}
			}
		});
	}
	
	private void creatSQLiteDb(){
		File dbFile = new File(OrmDaoUtil.BOOKSHELF_DATABASE_PATH);

		// Only a missing file triggers creation; an existing file is left as is and its schema is
		// not checked.
		if (!dbFile.exists()) {
	        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(OrmDaoUtil.BOOKSHELF_DATABASE_PATH, null);
	        OrmDaoUtil ormDaoUtil = new OrmDaoUtil(this);
	        ormDaoUtil.onCreate(db);
	        db.close();
		}
	}
	
	/**
	 * Upserts by bookId: an existing record has every field overwritten, otherwise a new one is
	 * inserted; both branches reset the send flag to false and stamp readTime with the current
	 * time.
	 */
	private void insertBook(String bookId,String bookName,String author,int chapterIndex,
			int maxChapterIndex, boolean chapTotalBuy){
		DaoColumn daoColumn = new DaoColumn(this, ReaderRecord.class);
		ReaderRecord readerRecord = daoColumn.queryReaderRecord(bookId);
		if(readerRecord != null) {
			readerRecord.setBookId(bookId);
			readerRecord.setBookName(bookName);
			readerRecord.setAuthor(author);
			readerRecord.setChapterIndex(chapterIndex);
			readerRecord.setMaxChapterIndex(maxChapterIndex);
			readerRecord.setChapTotalBuy(chapTotalBuy);
			readerRecord.setSend(false);
			readerRecord.setReadTime(System.currentTimeMillis());
			daoColumn.updateReaderRecord(readerRecord);
		}else {
			ReaderRecord ReaderRecord = new ReaderRecord();
			ReaderRecord.setBookId(bookId);
			ReaderRecord.setBookName(bookName);
			ReaderRecord.setAuthor(author);
			ReaderRecord.setChapterIndex(chapterIndex);
			ReaderRecord.setMaxChapterIndex(maxChapterIndex);
			ReaderRecord.setSend(false);
			ReaderRecord.setChapTotalBuy(chapTotalBuy);
			ReaderRecord.setReadTime(System.currentTimeMillis());
			daoColumn.insert(ReaderRecord);
		}
	}
	
	/**
	 * Inserts a record with fixed title and author, chapter 1 of 629 and chapTotalBuy true,
	 * without first querying for the bookId as insertBook does.
	 */
	private void insertQuanBenBook(String bookId){
		DaoColumn daoColumn = new DaoColumn(this, ReaderRecord.class);
		ReaderRecord ReaderRecord = new ReaderRecord();
		ReaderRecord.setBookId(bookId);
		ReaderRecord.setBookName("绝漠玉殇（实体版）");
		ReaderRecord.setAuthor("烽火戏诸侯");
		ReaderRecord.setChapterIndex(1);
		ReaderRecord.setMaxChapterIndex(629);
		ReaderRecord.setSend(false);
		ReaderRecord.setChapTotalBuy(true);
		ReaderRecord.setReadTime(System.currentTimeMillis());
		daoColumn.insert(ReaderRecord);
	}
	
	protected void goToReaderPage(int position, String bookId) {
		Intent intent = new Intent(getApplicationContext(),TurnPageActivity.class);
		// The record is written before startActivity, so it is already stored when the reader
		// starts.
		insertQuanBenBook(bookId);	
		intent.putExtra("bookId", bookId);
		startActivity(intent);
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Called after finish so these animations replace the default exit transition;
			// returning true keeps super from also handling the back key.
			overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
