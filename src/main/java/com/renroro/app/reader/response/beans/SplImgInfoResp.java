package com.renroro.app.reader.response.beans;

/**
 * 启动图返回
 * 
 */
public class SplImgInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * isShow "1" means the image at img_downloadUrl replaces the default splash.
	 */
	public String isShow;
	public String img_downloadUrl;
}
