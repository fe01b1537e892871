/*
 * Unpacks a downloaded ZIP archive into a directory, then renames chapter files in a book
 * directory from chapter-id names to chapter-index names. Unpacking copies each entry through one
 * 8 KB buffer and aborts on any entry whose canonical path lies outside the output directory.
 * Renaming moves every listed file to a temporary name first, and only then to its final name.
 */
package com.renroro.app.reader.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 章节压缩包的解压与章节文件改名。
 */
public class CompressUtil {

	/**
	 * 把 ZIP 压缩包（下载的 .gz / .zip / .kz 都是 ZIP）解压到目录 outDir（不存在时创建，末尾可以没有 "/"）。
	 * 同名文件被覆盖。
	 *
	 * @throws IOException 压缩包不存在（包括路径为 null）或读写失败
	 */
	public static void upzipFile(String zipFilePath, String outDir) throws IOException {
		if (zipFilePath == null) {
			throw new FileNotFoundException("zip file path is null");
		}
		File dir = new File(outDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
				new FileInputStream(zipFilePath)));
		try {
			byte[] buffer = new byte[8192];
			// Canonical paths resolve ".." and links. An entry named "../x.kz" therefore resolves
			// outside dir, fails the check and aborts the whole extraction with an IOException,
			// and files already written stay on disk.
			String dirPath = dir.getCanonicalPath();
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				String targetPath = target.getCanonicalPath();
				// The separator suffix keeps a sibling such as "/books/12" from passing as inside
				// "/books/1".
				if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
					throw new IOException("zip entry outside output dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					int len;
					// read returns -1 at the end of the current entry, not the archive, so this
					// loop copies exactly one entry.
					while ((len = zis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * 按下载说明文件（压缩包中的 &lt;userId&gt;downinfo.txt）把书目录 StorageUtils.ONLINE_FILE_ROOT + bookId 下以章节 id
	 * 命名的章节文件改为以章节序号命名：说明内容为 "章节id_章节序号#章节id_章节序号#…"（末尾的 "#" 可有可无），
	 * 如 "35492459_1#35492460_2#" 把 35492459.kz 改名为 1.kz、35492460.kz 改名为 2.kz。已存在的目标文件被替换；
	 * 压缩包里没有的章节跳过。
	 */
	public static void changeFileName2Index(String bookId, String downInfo) {
		if (TextUtils.isEmpty(downInfo)) {
			return;
		}
		File dir = new File(StorageUtils.ONLINE_FILE_ROOT + bookId);
		String[] pairs = downInfo.trim().split("#");
		// 先全部改成临时名再改成序号名，章节 id 与序号的数字重叠时也不会互相覆盖
		List<File> temps = new ArrayList<File>();
		List<File> targets = new ArrayList<File>();
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i].trim();
			// lastIndexOf lets a chapter id itself contain '_'. A pair with no id or no index,
			// such as "_1" or "35492459_", is skipped.
			int sep = pair.lastIndexOf('_');
			if (sep <= 0 || sep == pair.length() - 1) {
				continue;
			}
			String chapterId = pair.substring(0, sep);
			String index = pair.substring(sep + 1);
			File from = new File(dir, chapterId + BusinessUtil.book_down_suffix);
			File temp = new File(dir, chapterId + BusinessUtil.book_down_suffix + ".renaming");
			if (from.exists() && from.renameTo(temp)) {
				temps.add(temp);
				targets.add(new File(dir, index + BusinessUtil.book_down_suffix));
			}
		}
		// The second pass is needed when ids and indexes overlap. For "1_2#2_3", a direct rename
		// would delete 2.kz before it had moved to 3.kz, while going through the temporary names
		// keeps both files.
		for (int i = 0; i < temps.size(); i++) {
			File to = targets.get(i);
			if (to.exists()) {
				to.delete();
			}
			temps.get(i).renameTo(to);
		}
	}
}
