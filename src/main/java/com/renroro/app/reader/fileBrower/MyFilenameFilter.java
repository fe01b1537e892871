/*
 * Accepts a name only when it ends in .epub or .txt, ignoring case, and logs every name it checks.
 * Directories are judged by their names in the same way.
 */
package com.renroro.app.reader.fileBrower;

import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * ClassName: MyFilenameFilter <br/>
 * Function: 文件名过滤器. <br/>
 * Reason: 根据文件名后缀，进行过滤 txt、epub. <br/>
 * 
 * 
 */
public class MyFilenameFilter implements FilenameFilter{

	@Override
	public boolean accept(File dir, String name) {
		
		 Log.e("reader", "name :"+name);
		 
		 if( name.toLowerCase().endsWith(".epub")){
			 Log.e("reader", "Aname :"+name);
			 return true;
		 }
		 if(name.toLowerCase().endsWith(".txt")){
			 Log.e("reader", "Bname :"+name);
			 return true;
		 }
		 return false;
	}

}
