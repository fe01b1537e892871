/*
 * Opens an HTTP connection for a URL string and returns its response stream, or null if the URL is
 * malformed or connecting or reading fails; the caller owns the stream and must close it.
 */
package com.renroro.app.reader.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** 
 * 用于从网络地址获取输入流的工具类，失败时返回null
 */
public class HttpDownloader {

	private URL url = null;

	
	public InputStream getInputStreamFromURL(String urlStr)
	{
		InputStream inputStream =null;
		HttpURLConnection urlConn = null;
		try 
		{
			url=new URL(urlStr);
			urlConn=(HttpURLConnection) url.openConnection();
			inputStream=urlConn.getInputStream();
			return inputStream;
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return inputStream;
	}
}
