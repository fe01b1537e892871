package com.renroro.app.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.renroro.app.reader.AppHost;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.StorageUtils;

/**
 * Job 5 of the reading issue: an imported local .txt book is read in the one reader (from the shelf,
 * and with the file, charset and chapter that the old local reader's caller passes), and the old
 * reader's callers (after a purchase, from a web page) reach the same reader at their chapter.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderOtherEntriesTest {

	private static String writeLocalBook() throws IOException {
		File txt = new File(Environment.getExternalStorageDirectory(), "本地书.txt");
		StringBuilder sb = new StringBuilder("写在前面的话\r\n");
		sb.append("第一章 出发\r\n");
		for (int i = 0; i < 30; i++) {
			sb.append("　　第一章的第").append(i).append("段正文，从家里出发，走了很远很远的路。\r\n");
		}
		sb.append("第二章 归来\r\n　　第二章的正文。\r\n");
		FileOutputStream out = new FileOutputStream(txt);
		out.write(sb.toString().getBytes("GBK"));
		out.close();
		return txt.getPath();
	}

	@Test
	public void anImportedTxtBookIsReadInTheReader() throws IOException {
		AppHost host = ReaderTestSupport.startHome();
		String path = writeLocalBook();
		FileUtils.readFileByLines(host.app, path); // what the import screen does for a chosen file
		// the shelf reloads when the home screen comes back
		TurnPageActivity reader = ReaderTestSupport.openFromShelf(host, ReaderTestSupport.BOOK_ID);
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.pump(800);

		reader = ReaderTestSupport.openFromShelf(host, path);
		assertFalse(ReaderTestSupport.isInfoPageShown(reader));
		assertEquals(1, reader.readerRecord.getChapterIndex());
		assertEquals(3, reader.readerRecord.getMaxChapterIndex());
		assertEquals("前言", reader.getChapterName(1));
		assertTrue(new File(StorageUtils.LOCAL_FILE_ROOT + path + "/2.kz").exists());
		ReaderTestSupport.next(host, reader);
		assertEquals(2, reader.readerRecord.getChapterIndex());
		assertEquals("第一章 出发", reader.getChapterName(2));
		ReaderTestSupport.next(host, reader);
		int offset = reader.readerRecord.getProgress();
		assertTrue(offset > 0);
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.pump(500);
		ReaderRecord saved = new DaoColumn(host.app, ReaderRecord.class).queryReaderRecord(path);
		assertTrue(saved.isLocal());
		assertEquals(2, saved.getChapterIndex());

		// the old local reader's caller: file type, charset, the file as book id
		Intent intent = new Intent(host.app, TurnPageActivity.class);
		intent.putExtra("fileType", "1");
		intent.putExtra("fileCharset", "GBK");
		intent.putExtra("bookId", path);
		intent.putExtra("curChapterPosition", offset);
		host.start(intent);
		reader = host.waitFor(TurnPageActivity.class, 5000);
		assertEquals(2, reader.readerRecord.getChapterIndex());
		assertEquals(offset, reader.readerRecord.getProgress());
		assertEquals("GBK", reader.readerRecord.getFileCharset());
	}

	@Test
	public void theOldReadersCallersOpenTheReaderAtTheirChapter() {
		AppHost host = ReaderTestSupport.startHome();
		Activity home = host.top();

		// after a purchase or from a web page: BookFreeRead opens the chapter bought
		BookFreeRead bookFreeRead = new BookFreeRead();
		bookFreeRead.init(home, ReaderTestSupport.BOOK_ID);
		bookFreeRead.setChapId("3");
		bookFreeRead.bookReaderActvity1New();
		TurnPageActivity reader = host.waitFor(TurnPageActivity.class, 5000);
		host.pump(300);
		assertEquals(3, reader.readerRecord.getChapterIndex());
		assertFalse(ReaderTestSupport.isInfoPageShown(reader));
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.pump(500);

		// the chapter a notice names (BusinessUtil, from 1)
		new BusinessUtil(home).bookReaderActvity(ReaderTestSupport.BOOK_ID, "2");
		reader = host.waitFor(TurnPageActivity.class, 5000);
		host.pump(300);
		assertEquals(2, reader.readerRecord.getChapterIndex());
		assertEquals(0, reader.readerRecord.getProgress());
	}
}
