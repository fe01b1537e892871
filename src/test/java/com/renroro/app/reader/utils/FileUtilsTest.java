package com.renroro.app.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.reader.dao.beans.BookDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The version files (bookcolumn_ver.d, user_new.d) that FileUtils writes and reads back, and the
 * split of an imported local txt book into the chapter files its catalogue and reader read.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE)
public class FileUtilsTest {

	@Test
	public void intFileReadsBackWhatWasWritten() throws IOException {
		File dir = new File(StorageUtils.BOOKSHELF_FILE_ROOT);
		dir.mkdirs();
		File file = new File(dir, "bookcolumn_ver.d");
		FileUtils.getFileFromBytes(6, file.getPath(), RuntimeEnvironment.getApplication());
		assertEquals(6, FileUtils.getFileInt(file));
		FileUtils.getFileFromBytes(1, file.getPath(), RuntimeEnvironment.getApplication());
		assertEquals(1, FileUtils.getFileInt(file));
		// no file yet reads as 0, so the new-user check and the database migration still run
		assertEquals(0, FileUtils.getFileInt(new File(dir, "user_new.d.missing")));
	}

	@Test
	public void gbkTxtIsCutIntoUtf8ChapterFiles() throws IOException {
		File txt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "本地书.txt");
		FileOutputStream out = new FileOutputStream(txt);
		out.write("写在前面的话\r\n第一章 出发\r\n正文一\r\n第二章 归来\r\n正文二\r\n".getBytes("GBK"));
		out.close();

		List<BookDir> chapters = FileUtils.cutFile(RuntimeEnvironment.getApplication(), txt.getPath());

		assertEquals(3, chapters.size());
		assertEquals("前言", chapters.get(0).getName());
		assertEquals("第一章 出发", chapters.get(1).getName());
		assertEquals("2", chapters.get(1).getChapterid());
		assertEquals("第二章 归来", chapters.get(2).getName());
		File bookDir = new File(StorageUtils.LOCAL_FILE_ROOT + txt.getPath());
		assertEquals("第二章 归来\n正文二\n",
				new String(FileUtils.getFileBytes(new File(bookDir, "3.kz")), "UTF-8"));
		File catalogue = new File(bookDir, "bookinfoall.txt");
		assertTrue(catalogue.exists());
		List<BookDir> saved = new Gson().fromJson(new String(FileUtils.getFileBytes(catalogue), "UTF-8"),
				new TypeToken<List<BookDir>>() {
				}.getType());
		assertEquals("第一章 出发", saved.get(1).getName());
		// the second call reads the saved catalogue
		assertEquals(3, FileUtils.cutFile(RuntimeEnvironment.getApplication(), txt.getPath()).size());
	}
}
