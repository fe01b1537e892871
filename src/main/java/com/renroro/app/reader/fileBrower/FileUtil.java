/*
 * Helpers for the file browser: recursive listing, size formatting, subtree counting, copying,
 * moving and deleting trees, path joining, SD path lookup, MIME guessing and a recursive .txt
 * search. ToSearchFiles walks a tree and builds a FileInfo for each .txt file. It marks whether
 * each file is already on the bookshelf through a DAO lookup, stores lists per directory in the
 * static map, and posts progress to a Handler. The search counters belong to each instance, while
 * the map is static and shared by all searches; this class does not clear it.
 */
package com.renroro.app.reader.fileBrower;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.ui.FileBrowserActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FileUtil {

	/**
	 * Number of .txt files this instance has found; sent as arg2 of the arg1 = 1 progress
	 * messages.
	 */
	private int search_txt_num = 0;

	private int search_epub_num = 0;
	
	/**
	 * Number of directories this instance has fully scanned; sent as arg2 of the arg1 = 0
	 * messages.
	 */
	private int search_total_num = 0;
	
	/**
	 * Keyed by parent directory path; each value lists the .txt entries found directly in that
	 * directory.
	 */
	public  static HashMap<String, ArrayList<FileInfo>> mmFileInfoMap = new HashMap<String, ArrayList<FileInfo>>();

	public static void listPath(File root) {

		// The filter passes only names ending in .epub or .txt, so recursion reaches a
		// subdirectory only if its own name ends that way.
		File files[] = root.listFiles(new MyFilenameFilter());

		if (files == null) {
			return;
		}

		for (File f : files) {
			if (f.isDirectory()) {
				listPath(f);
			} else {
				Log.e("reader", "F :" + f.getName());
			}
		}
	}
	
	public static String formetFileSize(long fileL) {

		// The #.00 pattern keeps two decimals, e.g. 1536 bytes gives 1536 / 1024 = 1.5, shown as
		// "1.50 K".
		DecimalFormat df = new DecimalFormat("#.00");

		String fileSizeString = "";

		// The limits are powers of 1024: 1048576 is 1024² and 1073741824 is 1024³.
		if (fileL < 1024) {

			fileSizeString = fileL + " B";

		} else if (fileL < 1048576) {

			fileSizeString = df.format((double) fileL / 1024) + " K";

		} else if (fileL < 1073741824) {

			fileSizeString = df.format((double) fileL / 1048576) + " M";

		} else {

			fileSizeString = df.format((double) fileL / 1073741824) + " G";

		}

		return fileSizeString;

	}
	
	public static FileInfo getFileInfo(File f){
		
		FileInfo lFileInfo = new FileInfo();
		
		lFileInfo.Name = f.getName();
		
		lFileInfo.IsDirectory = f.isDirectory();
		
		// Size, FileCount and FolderCount start at zero and are added up across the whole subtree.
		calcFileContent(lFileInfo,f);
		
		return lFileInfo;
	}
	
	private static void calcFileContent(FileInfo tempFileInfo ,File f){
		
		if(f.isFile()){			
			tempFileInfo.Size += f.length();
		}
		
		if(f.isDirectory()){
			
			File[] childs = f.listFiles();
			
			if(childs == null || childs.length<=0){
				return;
			}
			
			for (int i = 0; i < childs.length; i++) {
				
				File tempF = childs[i];
				
				if(tempF.isDirectory()){
					tempFileInfo.FolderCount++;
				}else
				if(tempF.isFile()){
					tempFileInfo.FileCount++;
				}
				
				// Example: with 9999 already counted, the next child brings the total to 10000,
				// and this level returns before recursing into it.
				if(tempFileInfo.FileCount + tempFileInfo.FolderCount >= 10000){// 统计数量达到一万时停止
					return;
				}
				
				calcFileContent(tempFileInfo,tempF);
			}
		}
	}
	
	

	/**
	 * A file is copied byte for byte; a directory is recreated and its children copied
	 * recursively. The result is true whenever no exception is thrown, even when srcFile is
	 * neither a file nor a directory.
	 */
	public static boolean copyFile(File srcFile, File destFile) throws Exception {

		if (srcFile.isFile()) {

			// The input is opened before the try so that the finally block can always close it;
			// the output may still be null there.
			FileInputStream lFis = new FileInputStream(srcFile);

			FileOutputStream ffos = null;

			try {

			ffos = new FileOutputStream(destFile);

			BufferedInputStream lBfis = new BufferedInputStream(lFis);

			BufferedOutputStream lBfos = new BufferedOutputStream(ffos);

			byte[] lstr = new byte[8192];

			int l = lBfis.read(lstr);

			while (l != -1) {

				lBfos.write(lstr, 0, l);

				l = lBfis.read(lstr);
			}

			// Closing the buffered wrappers flushes pending output to the file before the
			// underlying streams are closed in finally.
			lBfis.close();
			lBfos.close();
			} finally {
				lFis.close();
				if (ffos != null) {
					ffos.close();
				}
			}
		}

		if (srcFile.isDirectory()) {

			File[] files = srcFile.listFiles();

			if (files == null) {
				throw new IOException("Cannot list " + srcFile);
			}

			// mkdir creates only the last path component, so the parent of destFile must already
			// exist for the child copies to open their outputs.
			destFile.mkdir();

			for (int i = 0; i < files.length; i++) {

				copyFile(files[i].getAbsoluteFile(),
						new File(destFile.getAbsoluteFile() + File.separator + files[i].getName()));

			}
		}

		return true;

	}
	
	public static boolean moveFile(File srcFile, File destFile) throws Exception {

		// copyFile returns true or throws, so the source is deleted only after a complete copy,
		// and a failed copy leaves it in place.
		if (copyFile(srcFile, destFile)) {
			deleteFile(srcFile);
			return true;
		}

		return false;

	}

	public static void deleteFile(File file) {

		// Children are deleted first because a directory must be empty before delete can remove
		// it; the boolean results are not checked.
		if (file.isDirectory()) {

			File[] files = file.listFiles();

			if(files!=null && files.length>0){
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}			
			}
			
		}

		file.delete();
	}

	public static String combinPath(String Path_Name, String file_name) {
		// This avoids a doubled separator: "/a/" + "b" and "/a" + "b" both give "/a/b".
		if (Path_Name.endsWith(File.separator)) {
			return Path_Name + file_name;
		}
		return Path_Name + File.separator + file_name;

	}

	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().getPath();
		} else {
			// Fixed fallback path returned when external storage is not mounted.
			return "/sdcard";
		}
	}

	/**
	 * 递归搜索txt文件，通过Handler通知搜索进度
	 **/

	public void ToSearchFiles(File f, Handler tempHandler,Context context) {

		// The flag is checked only on entering a directory, so once it is set the search stops at
		// the next directory boundary while the current loop carries on.
		if (FileBrowserActivity.isFinishSearch) {
			return;
		}
		
		File[] files =   f.listFiles();

		if (files == null) {
			return;
		}
		
		// A new list is made for each directory, so every map entry covers only the files directly
		// under that parent.
		ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();

		for (File tempF : files) {
			if (tempF.isDirectory()) {

				ToSearchFiles(tempF,tempHandler,context);

			} else {

				String path_name = tempF.getParent();

				FileInputStream fis = null;

				try {

					// indexOf matches ".txt" anywhere in the name, not only at the end; names
					// containing "bookinfo" are skipped.
					if (tempF.getName().indexOf(".txt") > -1) {

						if (tempF.getName().indexOf("bookinfo") > -1 ||
								tempF.getName().indexOf("bookinfoall") > -1 
										) {
							continue; 
						}
						
						FileInfo tempF_Info = new FileInfo();

						fis = new FileInputStream(tempF);

						 // The stream's available() count is used as the displayed size.
						 tempF_Info.FileSize = CommonUtil.getFileSize(fis.available());
						 
						// The name keeps the part before the first ".txt", e.g. "story.txt" gives
						// "story".
						tempF_Info.Name = tempF.getName().split("\\.txt")[0];

						tempF_Info.Type = "txt";

						// Path holds only the parent folder's own name, while Path_Name holds the
						// full file path.
						tempF_Info.Path = new File(tempF.getParent()).getName();

						tempF_Info.IsSelect = false;

						tempF_Info.Path_Name = tempF.getPath();

						// Bookshelf records are looked up by the full file path, which marks files
						// already imported.
						if (searchBookShelf(context,tempF.getPath())) {

							tempF_Info.IsImport = true;

						} else {
							tempF_Info.IsImport = false;
						}

						LogUtil.e("reader", "tempgetName :" + tempF.getName());
						LogUtil.e("reader", "tempBgetPath :" + tempF.getParent());
						LogUtil.e("reader", "tempPath :" + tempF.getPath());
						LogUtil.e("reader", "File has " + fis.available() + " bytes");
						LogUtil.e("reader", "tempF.getAbsoluteFile() :" + tempF.getAbsoluteFile());
						LogUtil.e("reader", "tempF.getCanonicalPath() :" + tempF.getCanonicalPath());
						LogUtil.e("reader", "tempF.getParentFile() :" + tempF.getParentFile());

						fileInfoList.add(tempF_Info);
						// Each match puts the same list object again under its parent path, so the
						// entry always reflects every file found there so far.
						mmFileInfoMap.put(path_name, fileInfoList);

						search_txt_num +=1;
						
						Message msg = new Message();
						msg.arg1 = 1;
						msg.arg2 = search_txt_num;
						tempHandler.sendMessage(msg);
						
					} 
					else
						if(tempF.getName().indexOf(".epub") > -1) {

					}
				} catch (Exception e) {

				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception ignored) {
						}
					}
				}
			}

		}
		
		// After each directory's loop, one arg1 = 0 message is sent whose obj is the shared static
		// map itself.
		search_total_num +=1;
		
		Message msg2 = new Message();
		msg2.arg1 =0;
		msg2.arg2 = search_total_num;
		msg2.obj = mmFileInfoMap;
		tempHandler.sendMessage(msg2); 
		
	}

	public static boolean searchBookShelf(Context context,String path){
		
		// Any non-null record found for the path counts as being on the shelf.
		Object book = new DaoColumn(context, BookColumn.class).queryById(path);
		
		if(book == null){
			return false;
		}else{
			return true;
		}
		
		
	}

    /** 获得文件名称的MIME类型   */
	public static String getMIMEType(String fname) {
		String type = "";
		String end = fname.substring(fname.lastIndexOf(".") + 1, fname.length()).toLowerCase();
		if (end.equals("apk"))
			return "application/vnd.android.package-archive";
		if (end.equals("mp4") || end.equals("avi") || end.equals("3gp") || end.equals("rmvb"))
			type = "video";
		else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
				|| end.equals("ogg") || end.equals("wav"))
			type = "audio";
		else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
				|| end.equals("bmp"))
			type = "image";
		else if (end.equals("txt") || end.equals("log"))
			type = "text";
		else
			type = "*";
		type += "/*";
		return type; 
	}
}
