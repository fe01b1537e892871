/*
 * Response that carries the list of editors on top of the common Resp fields.
 */
package com.renroro.app.reader.response.beans;

import java.util.List;

/**
 * 编辑列表返回
 * 
 */
public class EditorListInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	public List<EditorInfoResp> editorInfoList;
}
