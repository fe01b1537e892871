/*
 * Holds a reader's display and input preferences as one Serializable object: night mode, page turn
 * mode, orientation, text size, font id, background, volume-key and touch paging, brightness and
 * screen-off type. It carries no ORMLite annotations, so this class does not map it to a table.
 * Values are stored and returned exactly as given, with no range checks on sizes, modes or
 * brightness.
 */
package com.renroro.app.reader.dao.beans;

import java.io.Serializable;

public class ReadSetting implements Serializable{

	private static final long serialVersionUID = -1179060775238066907L;
	/**
	 * Plain int with no generation rule; it stays 0 until setId is called.
	 */
	private int id;
	
	private boolean isNight;
	//页面翻动模式
	private int pageTurnMode;
	
	// 是否为竖屏
	private boolean screenPortrait;
	
	//文字大小
	private int textSize;
	
	//字体类型ID
	private String fontTypeId;
	
	//背景
	private int bg;
	//是否使用音量键翻页
	private boolean audioKeyEnable;
	//是否触摸下翻页
	private boolean touchPageDown;
	
	//是否使用系统亮度
	private boolean isSysbrightNess;
	//自定义亮度
	private int brightness;
	//灭屏类型
	private int screenOffType;
	
	
	public int getBg() {
		return bg;
	}
	/**
	 * Returns the custom brightness even when isSysbrightNess is true, so choosing between the
	 * system value and this one is up to the caller.
	 */
	public int getBrightness() {
		return brightness;
	}
	/**
	 * A String id, unlike the int-coded background and modes; it is null until set.
	 */
	public String getFontTypeId() {
		return fontTypeId;
	}
	public int getId() {
		return id;
	}
	public int getPageTurnMode() {
		return pageTurnMode;
	}
	public int getScreenOffType() {
		return screenOffType;
	}
	public int getTextSize() {
		return textSize;
	}
	public boolean isAudioKeyEnable() {
		return audioKeyEnable;
	}
	public boolean isNight() {
		return isNight;
	}
	public boolean isScreenPortrait() {
		return screenPortrait;
	}
	public boolean isSysbrightNess() {
		return isSysbrightNess;
	}
	public boolean isTouchPageDown() {
		return touchPageDown;
	}
	public void setAudioKeyEnable(boolean audioKeyEnable) {
		this.audioKeyEnable = audioKeyEnable;
	}
	public void setBg(int bg) {
		this.bg = bg;
	}
	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}
	public void setFontTypeId(String fontTypeId) {
		this.fontTypeId = fontTypeId;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNight(boolean isNight) {
		this.isNight = isNight;
	}
	public void setPageTurnMode(int pageTurnMode) {
		this.pageTurnMode = pageTurnMode;
	}
	public void setScreenOffType(int screenOffType) {
		this.screenOffType = screenOffType;
	}
	public void setScreenPortrait(boolean screenPortrait) {
		this.screenPortrait = screenPortrait;
	}
	public void setSysbrightNess(boolean isSysbrightNess) {
		this.isSysbrightNess = isSysbrightNess;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	public void setTouchPageDown(boolean touchPageDown) {
		this.touchPageDown = touchPageDown;
	}
	
	
	
}
