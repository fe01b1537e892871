/*
 * Helpers for the reader's on-device storage. They cover a tree of fixed folders under the
 * external storage root, zip extraction that rejects entries escaping the target folder, asset
 * copying, recursive deletion, free-space checks and byte-size formatting. Three SharedPreferences
 * files (login info, message flags and a string store named spl_img) are read and written through
 * paired get/set methods, and each method reopens its file by name on every call. Every method is
 * static. No state is kept between calls except the path constants, which are computed once when
 * the class loads and so reflect the external storage directory reported at that moment.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StorageUtils {
	/**
	 * This is 10 MiB: 1024 * 1024 * 10 = 10,485,760 bytes; checkAvailableStorage reports false for
	 * any free space below it.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 1024L * 1024L * 10;
	/**
	 * Ends with '/', so every root below is built by plain concatenation and also ends with '/'.
	 * Callers that append a name directly rely on that trailing slash.
	 */
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static final String FILE_ROOT = SDCARD_ROOT + "pocket_read_t/";
	public static final String BOOKSHELF_FILE_ROOT = FILE_ROOT + "book/";
	public static final String IMG_FILE_ROOT = FILE_ROOT + "cache/";
	public static final String ONLINE_FILE_ROOT = FILE_ROOT + "online/";
	/**
	 * Nested inside ONLINE_FILE_ROOT, so a recursive delete of the online folder also removes this
	 * one.
	 */
	public static final String LOCAL_FILE_ROOT = FILE_ROOT + "online/local/";
	public static final String APK_DOWNLOAD_ROOT = FILE_ROOT + "apk/";
	public static final String FONT_ROOT = FILE_ROOT + "font/";
	public static final String LOG_ROOT = FILE_ROOT + "log/";
	public static final String LOCAL_ROOT = FILE_ROOT + "local/";

	/********************************************************
	 * 保存bookid 对应的第一章文件的上次更新时间
	 ******************************************************/
	public static final String TEMP_UPDATETIEM_ROOT = FILE_ROOT + "temp_updatetime/";
	
	/**
	 * 将zip数据流解压到指定目录
	 * @param inputStream zip数据流
	 * @param outputDirectory 输出目录
	 */
	public static void Unzip(InputStream inputStream, String outputDirectory) {
        // Extracts each entry to outputDirectory + entry name, so outputDirectory must end with a
        // separator; checkEntryInside derives its base the same way. An error on one entry is
        // logged and the loop moves to the next entry. An error reading the archive itself ends
        // extraction, keeping whatever was already written.
        ZipInputStream inZip = null;
        try{
            inZip = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zipEntry;
            String szName = "";
           
            while ((zipEntry = inZip.getNextEntry()) != null) {
                BufferedOutputStream bufOut = null;
                try {
					Log.i("Unzip: ", "=" + zipEntry);
					byte[] buffer = new byte[1024 * 4];
					szName = zipEntry.getName();
					File file = new File(outputDirectory + szName);
					checkEntryInside(outputDirectory, file, szName);
					if (zipEntry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parent folders are created on demand because an archive may list a file
					// before its directory entry, or without one.
					String temp = file.getParent();
					File temp_file = new File(temp);

					if (!temp_file.exists()) {
						temp_file.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(file);
					bufOut = new BufferedOutputStream(fos,
							buffer.length);
					int iRead;

					while ((iRead = inZip.read(buffer, 0, buffer.length)) != -1) {
						bufOut.write(buffer, 0, iRead);
					}
					bufOut.flush();
					// The finally block's closeQuietly covers the path where a write throws before
					// reaching this close.
					bufOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(bufOut);
				}
     
            }
            inZip.close();
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	closeQuietly(inZip);
        }
    }

  /**
   * Rejects entries whose canonical path falls outside outputDirectory. Appending "x" and taking
   * the canonical parent yields the resolved folder itself, e.g. /sd/out/ gives /sd/out. A
   * separator is then restored so that /sd/outside/a does not pass as inside /sd/out. An entry
   * ../evil.txt resolves to /sd/evil.txt, fails startsWith and raises IOException.
   */
  private static void checkEntryInside(String outputDirectory, File file,
		  String entryName) throws IOException {
	  String basePath = new File(outputDirectory + "x").getCanonicalFile()
			  .getParent();
	  if (!basePath.endsWith(File.separator)) {
		  basePath = basePath + File.separator;
	  }
	  if (!file.getCanonicalPath().startsWith(basePath)) {
		  throw new IOException("Zip entry outside output directory: "
				  + entryName);
	  }
  }

  /**
   * Null-tolerant close used by the extraction, copy, cover and bitmap helpers. A failing close is
   * only logged, so callers never see the exception.
   */
  public static void closeQuietly(Closeable c) {
	  if (c != null) {
		  try {
			  c.close();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
	  }
  }

  /**
   * Same entry loop as the stream overload, but opens the archive from the file at szPath. A
   * missing file is caught by the outer handler, and nothing is extracted.
   */
  public static void Unzip(String szPath, String outPutDir) {
      ZipInputStream inZip = null;
      try{
    	  FileInputStream fis = new FileInputStream(szPath);
          inZip = new ZipInputStream(new BufferedInputStream(fis));
          ZipEntry zipEntry;
          String szName = "";
         
          while ((zipEntry = inZip.getNextEntry()) != null) {
              BufferedOutputStream bufOut = null;
              try {
					Log.i("Unzip: ", "=" + zipEntry);
					byte[] buffer = new byte[1024 * 4];
					szName = zipEntry.getName();
					File file = new File(outPutDir + szName);
					checkEntryInside(outPutDir, file, szName);
					if (zipEntry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					String temp = file.getParent();
					File temp_file = new File(temp);

					if (!temp_file.exists()) {
						temp_file.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(file);
					bufOut = new BufferedOutputStream(fos,
							buffer.length);
					int iRead;

					while ((iRead = inZip.read(buffer, 0, buffer.length)) != -1) {
						bufOut.write(buffer, 0, iRead);
					}
					bufOut.flush();
					bufOut.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(bufOut);
				}
   
          }
          inZip.close();
      }catch(Exception e){
    	  e.printStackTrace();
      }finally{
    	  closeQuietly(inZip);
      }

  }
    
	/**
	 * 检查可用内存空间
	 */
	public static boolean checkAvailableStorage() {
		// getAvailableStorage yields 0 when StatFs fails, so an unreadable volume counts as low on
		// space.
		long storageSpace = getAvailableStorage();

		if (storageSpace < LOW_STORAGE_THRESHOLD) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 复制某个目录下面的资源文件到指定目录
	 * 
	 * @param assets_dir
	 *            目录地址
	 * @param store_dir
	 *            保存地址
	 * @param context
	 */
	public static void copyAssets(Context context, String assets_dir,
			String store_dir) {
		// Mirrors an asset folder into store_dir, recursing into sub-folders. A listing failure
		// returns silently. An I/O error on one name is logged, and the loop continues with the
		// next name.
		String[] files;
		try {
			files = context.getResources().getAssets().list(assets_dir);
		} catch (IOException e1) {
			return;
		}
		File workingPath = new File(store_dir);
		if (!workingPath.exists()) {
			if (!workingPath.mkdirs()) {
			}
		}
		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				if (fileName.contains(".")) {
					// In case you have a directory with a "." in its name,
					// change this "if" so it correctly identifies a file
					// vs. directory!
					File outFile = new File(workingPath, fileName);
					// An existing copy is deleted first, so repeated calls overwrite files with
					// the current asset contents.
					if (outFile.exists()) {
						outFile.delete();
					}
					InputStream in = null;
					// An empty assets_dir means the asset root, where names are opened with no
					// folder prefix.
					if (assets_dir.length() != 0) {
						in = context.getAssets().open(
								assets_dir + "/" + fileName);
					} else {
						in = context.getAssets().open(fileName);
					}

					OutputStream out = null;
					try {
						out = new FileOutputStream(outFile);
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}

						in.close();
						out.close();
					} finally {
						closeQuietly(in);
						closeQuietly(out);
					}
				} else {
					// At the root the child target is store_dir + name + "/", so store_dir should
					// already end with '/'. Deeper levels insert the '/' themselves.
					if (assets_dir.length() == 0) {
						copyAssets(context, fileName, store_dir + fileName
								+ "/");
					} else {
						copyAssets(context, assets_dir + "/" + fileName,
								store_dir + "/" + fileName + "/");
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将压缩包解压到书籍目录
	 * 
	 * @param bookId
	 */
	public static void creatBookCatalogue(String bookId, String bookFilePath) {
		// 创建文件目录
		BusinessUtil.creatBookdirs(bookId);
		// 将压缩包解压缩
		try {
			// Extracts into ONLINE_FILE_ROOT + bookId. An IOException is only logged, so the
			// archive below is deleted even when extraction fails.
			CompressUtil.upzipFile(bookFilePath, ONLINE_FILE_ROOT
					+ bookId);
		} catch (IOException e) {

			e.printStackTrace();
		}
		// 删除压缩包
		delete(new File(bookFilePath));
	}

	/**
	 * 删除文件
	 * 
	 * @param path
	 */
	public static void delFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	public static final String USER_LOGIN_INFO = "user_login_info";

	/**
	 * Clears every key in the login preference file; commit writes synchronously before returning.
	 */
	public static void delUserLoginInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_LOGIN_INFO, Context.MODE_PRIVATE);

		if (settings != null) {
			settings.edit().clear().commit();
		}
	}

	/**
	 * Recursive delete that keeps going after a failure. Results are ANDed, so it returns true
	 * only when every file and folder was removed, and false for a path that did not exist.
	 */
	public static boolean delete(File dir) {
		boolean result = true;
		if (dir.exists()) {
			if (dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					result &= delete(file);
				}
				result &= dir.delete(); // Delete empty directory.
			}
			// Checked after the directory branch. A directory already removed there is no longer a
			// file, so this branch only fires for plain files.
			if (dir.isFile()) {
				result &= dir.delete();
			}
			if (!result) {
				LogUtil.e(null, "Delete failed;");
			}
		} else {
			LogUtil.e(null, "File does not exist.");
			result = false;
		}
		return result;
	}

	/**
	 * Unlike delete, this stops at the first child that cannot be removed and leaves the rest in
	 * place. A missing path yields false from dir.delete().
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	/**
	 * Recursive delete with no result. Children are removed depth-first before the folder itself,
	 * and a missing path only prints a message.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			System.out.println("所删除的文件不存在！" + '\n');
		}
	}

	/**
	 * Reads the whole stream into a String using charsetName, or the platform default when it is
	 * null or blank. Returns null if reading fails, including when the charset name is
	 * unsupported. Once a reader exists, it is closed on every path.
	 */
	public static String file2String(InputStream inputStream, String charsetName) {
		String result = null;
		StringWriter wrt = new StringWriter();
		InputStreamReader reader = null;
		
		try {
			if (charsetName == null || "".equals(charsetName.trim())) {
				reader = new InputStreamReader(inputStream);
			} else {
				reader = new InputStreamReader(inputStream , charsetName);
			}

			int len = -1;
			char[] tmp = new char[1024];
			while ((len = reader.read(tmp)) != -1) {
				wrt.write(tmp, 0, len);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return result;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (wrt != null) {
			result = wrt.toString();
		}
		
		return result;
	}

	/**
	 * 获得可用内存空间
	 */
	public static long getAvailableStorage() {
		// Free bytes are available blocks times block size, e.g. 2,560 blocks of 4,096 bytes give
		// 10,485,760, exactly the low-storage threshold. A RuntimeException from StatFs yields 0.
		String storageDirectory = null;
		storageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		try {
			StatFs stat = new StatFs(storageDirectory);
			// Held in longs so the product is computed in 64 bits; multiplying two ints would
			// overflow past 2 GiB.
			long avaliableBlocks = stat.getAvailableBlocks();
			long avaliableSize = stat.getBlockSize();

			return avaliableBlocks * avaliableSize;
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	public static File getExternalCacheDir(Context context) {

		// Creates cacheImg under FILE_ROOT with a single-level mkdir, so FILE_ROOT must already
		// exist for the folder to appear. The File is returned either way.
		File file = new File(FILE_ROOT + "cacheImg/");
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

	public static String getFileNameFromUrl(String urlString) {
		String title;
		int qi = urlString.lastIndexOf('?');
		if (qi > 1) {
			title = urlString.substring(urlString.lastIndexOf('/', qi) + 1, qi);
		} else {
			title = urlString.substring(urlString.lastIndexOf('/') + 1);
		}
		// A URL ending in '/' yields an empty name, so the MD5 of the whole URL plus .TTF gives a
		// stable name instead.
		if (title == null || "".equals(title.trim())) {
			title = Md5Util.getMD5Str(urlString) + ".TTF";
		}

		return title;
	}

	public static final String Has_Msg = "has_msg";

	public static boolean getHasMsgInfo(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(Has_Msg,
				Context.MODE_PRIVATE);

		if (settings != null) {
			// Unset keys read as false.
			return settings.getBoolean(key, false);
		}

		return false;
	}

	/**
	 * Returns null when the file is missing; BitmapFactory also returns null for data it cannot
	 * decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			closeQuietly(fis);
		}
		return bitmap;
	}

	public static final String SPL_IMG = "spl_img";

	public static String getSpl_imgInfo(Context context, String key) {
		String result = "";

		SharedPreferences settings = context.getSharedPreferences(SPL_IMG,
				Context.MODE_PRIVATE);

		if (settings == null) {
			return result;
		}

		// Unset keys read as an empty string.
		result = settings.getString(key, "");

		return result;
	}

	public static String getUserLoginInfo(Context context, String key) {
		String result = "";

		SharedPreferences settings = context.getSharedPreferences(
				USER_LOGIN_INFO, Context.MODE_PRIVATE);

		if (settings == null) {
			return result;
		}

		// Unset login keys read as an empty string, like the spl_img store.
		result = settings.getString(key, "");

		return result;
	}

	public static boolean hasExternalCacheDir() {

		// FROYO is API level 8; devices at or above it report true.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static void installAPK(Context context, String downFilePathName) {

	}

	/**
	 * Counts the device as online when any interface is connected or still connecting, so true
	 * does not yet guarantee a usable link.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED
							|| info[i].getState() == NetworkInfo.State.CONNECTING) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static boolean isSDCardPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean isSdCardWrittenable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean isfileExists(String imageurl) {
		File localFile = null;
		try {
			URL url = new URL(imageurl);
			String filename = new File(url.getFile()).getName();
			localFile = new File(FILE_ROOT, filename);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return localFile != null && localFile.exists();
	}

	public static void mkdir() throws IOException {
		// Creates only FILE_ROOT itself, not its subfolders; the result of mkdir is ignored.
		File rootFile = new File(FILE_ROOT);
		if (!rootFile.exists()) {
			rootFile.mkdir();
		}
	}

	public static void mkdir(String path) throws IOException {
		File rootFile = new File(path);
		if (!rootFile.exists()) {
			rootFile.mkdir();
		}
	}

	/**
	 * Writes the stream to BOOKSHELF_FILE_ROOT/name, replacing any existing file. It also closes
	 * inputStream itself, so callers hand the stream over.
	 */
	public static void saveCoverImage(Context context, InputStream inputStream,
			String name) {
		String dirPath = BOOKSHELF_FILE_ROOT;

		File dir = new File(dirPath);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		File outputFile = new File(dir, name);

		if (outputFile.exists()) {
			outputFile.delete();
		}

		OutputStream out = null;
		try {
			out = new FileOutputStream(outputFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			inputStream.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(inputStream);
		}
	}

	public static void setHasMsgInfo(Context context, String key, Boolean value) {
		SharedPreferences settings = context.getSharedPreferences(Has_Msg,
				Context.MODE_PRIVATE);

		// commit writes synchronously. The Boolean is unboxed, so a null value throws
		// NullPointerException.
		settings.edit().putBoolean(key, value).commit();
	}

	public static void setSpl_imgInfo(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(SPL_IMG,
				Context.MODE_PRIVATE);

		settings.edit().putString(key, value).commit();
	}

	public static void setUserLoginInfo(Context context, String key,
			String value) {
		SharedPreferences settings = context.getSharedPreferences(
				USER_LOGIN_INFO, Context.MODE_PRIVATE);

		settings.edit().putString(key, value).commit();
	}

	/**
	 * Integer division picks the unit. 1,572,864 gives 1.5MB, formatted to at most two decimals.
	 * 2,047 gives 1KB because kilobytes are truncated. 500 gives 500B.
	 */
	public static String size(long size) {
		if (size / (1024 * 1024) > 0) {
			float tmpSize = (float) (size) / (float) (1024 * 1024);
			DecimalFormat df = new DecimalFormat("#.##");
			return "" + df.format(tmpSize) + "MB";
		} else if (size / 1024 > 0) {
			return "" + (size / (1024)) + "KB";
		} else
			return "" + size + "B";
	}

}
