package com.renroro.app.reader.inface.impls;

/**
 * CommonUtil.showLoadingDialog 的加载框回调：onCancle 在用户取消（返回键）时调用，onDismiss 在加载框关闭时调用
 * （取消之后也会调用）。
 */
public interface OnLoadingInterface {

	void onCancle();

	void onDismiss();
}
