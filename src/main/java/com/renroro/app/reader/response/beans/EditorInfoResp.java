/*
 * Serializable holder for one editor's id, display name and header image URL.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 编辑实体
 * 
 */
public class EditorInfoResp implements Serializable {

	private static final long serialVersionUID = 1L;

	public String editorId;
	public String editorName;
	public String editorHeaderUrl;
}
