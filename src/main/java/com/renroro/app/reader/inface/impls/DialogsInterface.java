/*
 * Single-method callback with no arguments and no return value.
 */
package com.renroro.app.reader.inface.impls;

/**
 * 对话框确认回调，ViewUtil.exitDialog / exitHintDialog 在确认（或提示框消失）时调用。
 */
public interface DialogsInterface {

	void dialogExit();
}
