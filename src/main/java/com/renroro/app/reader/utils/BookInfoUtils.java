/*
 * Stores and reads per-book chapter-list text under StorageUtils.ONLINE_FILE_ROOT.
 * saveChapterList2Txt writes a book's list as UTF-8 into a folder named after the book number, and
 * getChapterNameList parses a JSON array of BookDir from the book's folder and returns each
 * entry's n field. I/O and JSON errors are printed and swallowed rather than thrown.
 */
package com.renroro.app.reader.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.reader.dao.beans.BookDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BookInfoUtils {

	public static String getFilePath(String dir, String fileName) {
		return getFilePath(dir, fileName, false);
	}

	public static String getFilePath(String dir, String fileName,
			boolean ignoreDir) {
		// With ignoreDir true, dir is returned unchanged and fileName is ignored; otherwise dir
		// "123" and fileName "a.txt" give ONLINE_FILE_ROOT + "123/a.txt".
		if (!ignoreDir) {
			return StorageUtils.ONLINE_FILE_ROOT + dir + "/" + fileName;
		}

		return dir;
	}

	public static void saveChapterList2Txt(String chapterlistStr, String bookNo) {
		try {
			File chapterDir = new File(StorageUtils.ONLINE_FILE_ROOT + "/"
					+ bookNo);
			if (!chapterDir.exists()) {
				chapterDir.mkdirs();
			}
			File bookInfoFile = new File(StorageUtils.ONLINE_FILE_ROOT + "/"
					+ bookNo + "/bookinfo.txt");
			if (bookInfoFile.exists()) {
				// Only byte lengths are compared, so a new list with the same UTF-8 length as the
				// saved file counts as already saved and is not written.
				if (chapterlistStr.getBytes("UTF-8").length == bookInfoFile
						.length()) {
					// book info txt already exists
					return;
				} else {
					bookInfoFile.delete();
				}
			} else {
				bookInfoFile.createNewFile();
			}
			bookInfoFile.createNewFile();
			FileOutputStream bookInfoFileOutputStream = new FileOutputStream(
					bookInfoFile);
			try {
				bookInfoFileOutputStream.write(chapterlistStr.getBytes("UTF-8"));
			} finally {
				bookInfoFileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveChapter2Txt(InputStream sources, String bookNo,
			String id) {
		
	}



	/**
	 * Returns null when the file is missing, when parsing fails, or when parsing yields null; a
	 * read failure leaves an empty string, which Gson turns into null.
	 */
	public static String[] getChapterNameList(String bookNo) {
		File bookInfoFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookNo
				+ "/bookinfoall.txt");
		String allStr;
		String[] strArr = null;
		if (bookInfoFile.exists()) {
			try {
				byte[] data = FileUtils.getFileBytes(bookInfoFile);
				allStr = new String(data, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
				allStr = "";
			}
			Gson gson = new Gson();
			try {
				@SuppressWarnings("unchecked")
				List<BookDir> dirList = gson.fromJson(allStr,
						new TypeToken<List<BookDir>>() {
						}.getType());
				if (dirList != null && !dirList.isEmpty()
						&& dirList.get(dirList.size() - 1) == null) {
					// 过滤json中最后一个逗号
					dirList.remove(dirList.size() - 1);
					LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
				}

				if (dirList != null) {
					strArr = new String[dirList.size()];
					for (int i = 0; i < dirList.size(); i++) {
						// Null entries and entries without n map to "", so the array keeps one
						// slot per list entry; for example, [{"n":"A"},{}] gives {"A", ""}.
						if (dirList.get(i) != null && dirList.get(i).n != null) {
							strArr[i] = dirList.get(i).n;
						} else {
							strArr[i] = "";
						}
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return strArr;
	}
}
