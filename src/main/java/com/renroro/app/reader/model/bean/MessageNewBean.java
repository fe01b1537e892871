/*
 * Carries a new-message notice as public string fields: a msg-prefixed set and a shorter
 * unprefixed set. Gson fills content from the JSON key given in the annotation. Only params and
 * title have accessors; the other fields are read and written directly.
 */
package com.renroro.app.reader.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** 新消息提示实体 */
public class MessageNewBean implements Serializable {

    private static final long serialVersionUID = 2515027510784685113L;

    public String msgContent;
    public String msgHeadUrl;
    public String msgId;
    public String msgParams;
    public String msgTime;
    public String msgTitle;
    public String msgType;
    public String msgUrl;

    public String id;//编号
    /**
     * Gson reads and writes this field under the key "vermessage" instead of "content".
     */
    @SerializedName("vermessage")
    public String content;
    public String type;
    public String url;
    public String title;
    public String params;

    public String getParams() {
        return params;
    }

    public String getTitle() {
        return title;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
