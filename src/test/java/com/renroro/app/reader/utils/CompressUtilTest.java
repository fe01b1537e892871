/*
 * Builds real zip archives on disk, unpacks them with CompressUtil.upzipFile into ONLINE_FILE_ROOT
 * plus the book id, renames the chapter files with changeFileName2Index and reads them back. The
 * first test takes the rename list from the unpacked downinfo file; the second passes a list whose
 * ids and indexes swap, so the renames must not clobber one another.
 */
package com.renroro.app.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renroro.app.reader.AppTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A chapter archive as BookFreeRead, BookDownLoadRead and CloudSynBookActivity handle it: unpacked
 * into ONLINE_FILE_ROOT/&lt;bookId&gt;, then &lt;userId&gt;downinfo.txt renames the chapter files from
 * their ids to their 1-based indexes, which is where the catalogue and the reader look.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, manifest = Config.NONE)
public class CompressUtilTest {

	/**
	 * Arguments come in pairs: even positions are entry names, odd positions the UTF-8 text stored
	 * under them; an odd count throws on the last name.
	 */
	private static File zip(File file, String... namesAndTexts) throws IOException {
		// FileOutputStream fails if the parent directory is missing, so the storage root is
		// created first.
		file.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			out.closeEntry();
		}
		// Closing writes the zip's central directory; without it the archive could not be read
		// back.
		out.close();
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(FileUtils.getFileBytes(file), "UTF-8");
	}

	@Test
	public void chapterArchiveIsUnpackedAndRenamedToIndexes() throws IOException {
		String bookId = "35492446";
		String userId = "10001";
		// The timestamp prefix gives each run a fresh archive name; the downinfo entry lists
		// id_index pairs ended by #.
		File archive = zip(new File(StorageUtils.ONLINE_FILE_ROOT, System.currentTimeMillis() + "ChapBatAuthWithPD.gz"),
				"35492459.kz", "第一章 开始", "35492460.kz", "第二章 继续",
				userId + "downinfo.txt", "35492459_1#35492460_2#");
		File bookDir = new File(StorageUtils.ONLINE_FILE_ROOT + bookId);

		CompressUtil.upzipFile(archive.getPath(), StorageUtils.ONLINE_FILE_ROOT + bookId);
		File downInfo = new File(bookDir, userId + "downinfo.txt");
		// With "35492459_1#35492460_2#" the file 35492459.kz becomes 1.kz and 35492460.kz becomes
		// 2.kz.
		CompressUtil.changeFileName2Index(bookId, read(downInfo));

		assertEquals("第一章 开始", read(new File(bookDir, "1.kz")));
		assertEquals("第二章 继续", read(new File(bookDir, "2.kz")));
		// The id-named files must be gone, so each rename moves rather than copies.
		assertFalse(new File(bookDir, "35492459.kz").exists());
		assertFalse(new File(bookDir, "35492460.kz").exists());
	}

	@Test
	public void idsThatAreAlsoIndexesDoNotOverwriteEachOther() throws IOException {
		String bookId = "swap";
		File archive = zip(new File(StorageUtils.ONLINE_FILE_ROOT, "swap.gz"),
				"1.kz", "chapter two", "2.kz", "chapter one");
		CompressUtil.upzipFile(archive.getPath(), StorageUtils.ONLINE_FILE_ROOT + bookId);

		// "2_1#1_2", with no trailing #, renames 2.kz to 1.kz and 1.kz to 2.kz; the texts end
		// swapped only if neither file was overwritten before it moved.
		CompressUtil.changeFileName2Index(bookId, "2_1#1_2");

		File bookDir = new File(StorageUtils.ONLINE_FILE_ROOT + bookId);
		assertEquals("chapter one", read(new File(bookDir, "1.kz")));
		assertEquals("chapter two", read(new File(bookDir, "2.kz")));
	}
}
