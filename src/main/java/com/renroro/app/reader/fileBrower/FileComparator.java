/*
 * Orders FileInfo entries with directories ahead of files and, within each group, by
 * case-sensitive name.
 */
package com.renroro.app.reader.fileBrower;

import java.util.Comparator;

/**
 * ClassName: FileComparator <br/>
 * Function: 文件排序比较器. <br/>
 * Reason: 文件夹排在文件之前，同类按名称排序. <br/>
 * 
 * 
 */
public class FileComparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo object1, FileInfo object2) {

		if (object1.IsDirectory && !object2.IsDirectory) {
			// Only the sign matters to callers, so -1000 and 1000 act like any negative or
			// positive result.
			return -1000;
		} else if (!object1.IsDirectory && object2.IsDirectory) {
			return 1000;
		} else {
			return object1.Name.compareTo(object2.Name);
		}
	}

}
