/*
 * Handles the reader's file work: whole-file reads, a four-byte int file, line-ending detection,
 * Uri and extension helpers, and importing local txt books. readFileByLines checks the shelf by
 * path and then calls cutFile. cutFile either reloads the saved catalogue or streams the decoded
 * text, one character at a time, into LocalBookSplitter. The splitter holds the single open
 * chapter writer and appends BookDir entries to the list that cutFile returns, so chapter numbers
 * follow the list size. The catalogue is written only after the whole source has been read, so a
 * failed split is redone on the next call.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookDir;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文件读写工具（与 fileBrower.FileUtil 不是同一个类）。
 */
public class FileUtils {

	/** 行尾类型：未知（没有换行或读不到文件） */
	public static final int OS_TYPE_UNKNOWN = 0;
	/** 行尾类型："\r\n"（Windows） */
	public static final int OS_TYPE_WINDOWS = 1;
	/** 行尾类型："\n"（Unix / Linux） */
	public static final int OS_TYPE_UNIX = 2;
	/** 行尾类型："\r"（旧 Mac） */
	public static final int OS_TYPE_MAC = 3;

	/** 本地书的章节标题行：第…章/节/回/卷/集/部/篇，整行不超过 40 字 */
	private static final Pattern CHAPTER_TITLE = Pattern
			.compile("^\\s*第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇].{0,30}$");

	/** 第一个章节标题之前的正文所在章节的名字 */
	private static final String PREFACE_NAME = "前言";

	/**
	 * 读出整个文件
	 */
	public static byte[] getFileBytes(File file) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			// The file length only sizes the initial capacity; the loop reads to end of stream, so
			// the buffer grows if needed.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 把一个 int 写成文件（4 字节，高位在前），getFileInt 读回。写入失败只打印异常。
	 */
	public static void getFileFromBytes(int value, String path, Context context) {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(path));
			// writeInt stores the value big-endian, e.g. 258 becomes the bytes 00 00 01 02.
			out.writeInt(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读回 getFileFromBytes 写入的 int；文件不存在或不足 4 字节时返回 0。
	 */
	public static int getFileInt(File file) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			// readInt throws EOFException, an IOException, on fewer than 4 bytes, so a stored 0
			// cannot be told apart from a missing or short file.
			return in.readInt();
		} catch (IOException e) {
			return 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 导入本地 txt 书籍：按章节切分到 StorageUtils.LOCAL_FILE_ROOT + 文件路径 下（见 cutFile），并加入书架。
	 * 书架记录：id 为文件的路径，name 为去掉 .txt 的文件名，Column_bk_01 为 "1"（本地书），Column_bk_02 为文件编码，
	 * Column_bk_05 为章节数。已在书架上的文件不再导入。
	 */
	public static void readFileByLines(Context context, String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return;
		}
		DaoColumn dao = new DaoColumn(context, BookColumn.class);
		// The shelf is keyed by the full path, so a second import of the same file returns before
		// any splitting.
		if (dao.queryById(path) != null) {
			return;
		}
		// The split runs before the insert, and the chapter count is taken from whatever list it
		// returns, even a partial one.
		List<BookDir> chapters = cutFile(context, path);

		String name = file.getName();
		// The suffix check ignores case: "Novel.TXT" becomes "Novel".
		if (name.toLowerCase().endsWith(".txt")) {
			name = name.substring(0, name.length() - 4);
		}
		BookColumn book = new BookColumn();
		book.setId(path);
		book.setName(name);
		book.setAuthor("");
		book.setDes("");
		book.setFile_format("txt");
		book.setColumn_bk_01("1");
		book.setColumn_bk_02(CommonUtil.getTxtType(context, path));
		book.setColumn_bk_05(String.valueOf(chapters.size()));
		book.setChapterPosition(0);
		book.setProgressPosition(0);
		book.setProgress("0.0%");
		book.setLastReadTime(System.currentTimeMillis());
		dao.insert(book);
	}

	/**
	 * 本地书（bookId 是 txt 文件的路径）的章节目录。目录 StorageUtils.LOCAL_FILE_ROOT + bookId 下已有 bookinfoall.txt
	 * 时直接读它；否则逐行读原文件（编码由 CommonUtil.getTxtType 判断），在章节标题行处切分，把第 i 章（从 1 开始）
	 * 以 UTF-8 写成 i.kz，目录写成 bookinfoall.txt（BookDir 的 JSON 数组：n 章节名，c 章节序号，p 该章在原文件解码后
	 * 文本中的字符位置，pr 为 0）。第一个标题之前的正文为“前言”一章；没有任何标题时全文为一章，以书名为章节名。
	 * 读原文件失败时不写目录，返回已得到的部分（可能为空表）。
	 */
	public static List<BookDir> cutFile(Context context, String bookId) {
		File dir = new File(StorageUtils.LOCAL_FILE_ROOT + bookId);
		File catalogue = new File(dir, "bookinfoall.txt");
		List<BookDir> list = new ArrayList<BookDir>();
		// A saved catalogue is trusted as is; the chapter files are not checked. Deleting
		// bookinfoall.txt forces a fresh split.
		if (catalogue.exists()) {
			try {
				List<BookDir> read = new Gson().fromJson(
						new String(getFileBytes(catalogue), "UTF-8"),
						new TypeToken<List<BookDir>>() {
						}.getType());
				if (read != null) {
					for (BookDir bookDir : read) {
						// JSON null elements such as "[null]" are dropped.
						if (bookDir != null) {
							list.add(bookDir);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// An unreadable or malformed catalogue yields an empty list and is not re-split.
			return list;
		}

		// The directory name embeds the book's full path, so mkdirs creates every nested level.
		dir.mkdirs();
		String charset = CommonUtil.getTxtType(context, bookId);
		LocalBookSplitter splitter = new LocalBookSplitter(dir, list);
		boolean complete = false;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(bookId), charset));
			StringBuilder line = new StringBuilder();
			char[] buffer = new char[8192];
			// pos counts decoded chars, excluding a leading BOM. lineStart is the position of the
			// current line's first char and becomes BookDir's position.
			long pos = 0;
			long lineStart = 0;
			int n;
			while ((n = reader.read(buffer)) != -1) {
				for (int i = 0; i < n; i++) {
					char c = buffer[i];
					// Only a BOM at the very start is skipped, because pos is still 0 there.
					if (pos == 0 && c == '\uFEFF') {
						continue;
					}
					pos++;
					// Lines break only on '\n'. A '\r' before it is removed by the splitter, and a
					// file using lone '\r' endings arrives as one line.
					if (c == '\n') {
						splitter.line(line.toString(), lineStart);
						line.setLength(0);
						lineStart = pos;
					} else {
						line.append(c);
					}
				}
			}
			// Flushes a last line that has no trailing '\n'.
			if (line.length() > 0) {
				splitter.line(line.toString(), lineStart);
			}
			// A lone preface chapter means no title line matched, since titles always start with 第
			// and never equal the preface name. The whole text then takes the file name.
			if (list.size() == 1 && PREFACE_NAME.equals(list.get(0).getName())) {
				String name = new File(bookId).getName();
				if (name.toLowerCase().endsWith(".txt")) {
					name = name.substring(0, name.length() - 4);
				}
				list.get(0).setName(name);
			}
			complete = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally flushes the open chapter file even when reading fails.
			splitter.close();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		// No catalogue is saved after a failure, so the next call splits again from the start.
		if (!complete) {
			return list;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(catalogue);
			out.write(new Gson().toJson(list).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return list;
	}

	/**
	 * 文本文件的行尾类型（看第一个换行）：OS_TYPE_WINDOWS "\r\n"、OS_TYPE_UNIX "\n"、OS_TYPE_MAC "\r"，
	 * 没有换行或读不到文件时 OS_TYPE_UNKNOWN。UTF-16 文本中的 0 字节不计。
	 */
	public static int checkFileOsType(String path) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			int b;
			boolean cr = false;
			while ((b = in.read()) != -1) {
				// Zero bytes are skipped so that UTF-16 text "\r\0\n\0" is read as "\r\n".
				if (b == 0) {
					continue;
				}
				if (cr) {
					// After a '\r', the next nonzero byte decides between the two types.
					return b == '\n' ? OS_TYPE_WINDOWS : OS_TYPE_MAC;
				}
				if (b == '\n') {
					return OS_TYPE_UNIX;
				}
				if (b == '\r') {
					cr = true;
				}
			}
			// A file whose only line break is a final '\r' counts as MAC.
			return cr ? OS_TYPE_MAC : OS_TYPE_UNKNOWN;
		} catch (IOException e) {
			return OS_TYPE_UNKNOWN;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * file:// 形式的 Uri 直接取其路径；其他 Uri 返回 null（由 getAbsoluteImagePath 通过媒体库查询）。
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 通过媒体库查询 content:// 图片 Uri 对应的文件路径，查不到返回 null。
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// getColumnIndex returns -1 when the column is absent, which is checked before
			// reading.
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (index >= 0 && cursor.moveToFirst()) {
				return cursor.getString(index);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 文件扩展名（不带点），没有扩展名或路径为 null 时返回 ""。
	 */
	public static String getFileFormat(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf('/');
		// A dot before the last slash belongs to a directory, so "/a.b/c" gives "". "file." gives
		// "".
		if (dot < 0 || dot < slash) {
			return "";
		}
		return path.substring(dot + 1);
	}

	/**
	 * cutFile 的切分：每收到一行，遇到章节标题（或第一个标题之前的第一行正文）就开始新的一章。
	 */
	private static class LocalBookSplitter {
		private final File dir;
		private final List<BookDir> list;
		/**
		 * The chapter file being written; null before the first chapter and after close.
		 */
		private Writer writer;

		LocalBookSplitter(File dir, List<BookDir> list) {
			this.dir = dir;
			this.list = list;
		}

		/**
		 * @param text 一行内容（不含 "\n"）
		 * @param start 这一行在解码后文本中的字符位置
		 */
		void line(String text, long start) throws IOException {
			// Dropping the '\r' lets '$' in the title pattern match on CRLF text, and chapter
			// files get '\n' endings only.
			if (text.endsWith("\r")) {
				text = text.substring(0, text.length() - 1);
			}
			boolean isTitle = CHAPTER_TITLE.matcher(text).matches();
			// Blank lines before the first chapter are dropped, since there is no writer yet and
			// they are not titles. Once a chapter is open, blank lines are copied.
			if (isTitle || (writer == null && text.trim().length() > 0)) {
				if (writer != null) {
					writer.close();
				}
				BookDir bookDir = new BookDir();
				// The id is the list size plus one, and the file name uses the size after the add,
				// so chapter 3 gets id "3" and 3.kz.
				bookDir.setChapterid(String.valueOf(list.size() + 1));
				bookDir.setName(isTitle ? text.trim() : PREFACE_NAME);
				bookDir.setPosition(start);
				bookDir.setPrice(0);
				list.add(bookDir);
				// Opening FileOutputStream truncates an existing chapter file of the same number.
				writer = new OutputStreamWriter(new FileOutputStream(new File(dir,
						list.size() + BusinessUtil.book_down_suffix)), "UTF-8");
			}
			if (writer != null) {
				writer.write(text);
				writer.write("\n");
			}
		}

		void close() {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
				writer = null;
			}
		}
	}
}
