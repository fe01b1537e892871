package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 用户信息实体
 * 
 */
public class PersonalInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All values are strings. currency, maincurrency and subcurrency are numbers as text.
	 * isNewUser "0" marks a new user.
	 */
	public String user_id;
	public String user_key;
	public String user_name;
	public String user_phoneNumber;
	public String nickname;
	public String currency;
	public String maincurrency;
	public String subcurrency;
	public String user_type;
	public String head_img_path;
	public String isNewUser;
}
