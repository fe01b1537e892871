/*
 * Serializable holder for one file-browser entry, with its name, paths, sizes, flags and child
 * counts; the icon is chosen by whether it is a directory.
 */
package com.renroro.app.reader.fileBrower;

import com.renroro.app.book.tzhulang.R;

import java.io.Serializable;

/**
 * ClassName: FileInfo <br/>
 * Function: 文件信息. <br/>
 * 
 * 
 */
public class FileInfo implements Serializable {

	private static final long serialVersionUID = 6974290458075097988L;

	public String Path_Name;

	public String Path;

	public String Name;

	/**
	 * Boxed Boolean flags start as false, so a fresh instance never has them null.
	 */
	public Boolean IsImport = false;

	public Boolean IsSelect = false;

	public boolean IsDirectory = false;

	public long Size;

	public String FileSize;

	public String Type;

	public long FileCount = 0;

	public int FolderCount = 0;

	public FileInfo() {
		super();
	}

	public int getIconResourceId() {
		if (IsDirectory) {
			return R.drawable.folder2;
		} else {
			return R.drawable.doc2;
		}
	}

}
