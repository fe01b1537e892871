/*
 * Builds the app's confirmation dialogs, which report the user's choice through
 * DialogsInterface.dialogExit, and swaps the fast-scroll thumb image of a ListView by reflection.
 * exitDialog calls dialogExit only from its positive button, while exitHintDialog calls it on any
 * way the dialog closes. getInstance lazily creates one shared instance, through which
 * changeFastScrollIcon, the only instance method, is called.
 */
package com.renroro.app.reader.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.inface.impls.DialogsInterface;

import java.lang.reflect.Field;

public class ViewUtil {

	private ViewUtil() {
	}

	private static ViewUtil instance;

	/**
	 * The negative button's listener is empty, so cancelling, like pressing back, closes the
	 * dialog without calling dialogExit.
	 */
	public static void exitDialog(Context context, final DialogsInterface mDialogInterface, String message) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setMessage(message)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						})
				.setPositiveButton(R.string.confim,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mDialogInterface.dialogExit();
							}
						}).show();
	}
	
	public static void exitHintDialog(Context context, final DialogsInterface mDialogInterface,String message) {
		// Besides the button, every other dismissal (back key, touch outside) also reaches dialogExit
		// through the dismiss listener below.
		AlertDialog mAlertDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setMessage(message)
				.setPositiveButton(R.string.confim,
						new DialogInterface.OnClickListener() {
							// The dismiss listener is removed before calling dialogExit because
							// the click also dismisses the dialog, which would otherwise call
							// dialogExit a second time.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								((AlertDialog) dialog).setOnDismissListener(null);
								if(mDialogInterface != null) {
									mDialogInterface.dialogExit();
								}
							}
						}).show();
		
		// 监听dialog消失
		mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mDialogInterface != null) {
					mDialogInterface.dialogExit();
				}
			}
		});
	}

	public static ViewUtil getInstance() {
		if (instance == null) {
			instance = new ViewUtil();
		}
		return instance;
	}

	/**
	 * Reads the list's private mFastScroller object, then looks up mThumbDrawable on that object's
	 * own class and replaces it with the drawable for id. Both are private platform fields, so any
	 * lookup or access failure surfaces as an unchecked RuntimeException wrapping the cause.
	 */
	public void changeFastScrollIcon(Context context, ListView view, int id) {
		try {
			Field f = AbsListView.class.getDeclaredField("mFastScroller");
			f.setAccessible(true);
			Object obj = f.get(view);

			f = f.getType().getDeclaredField("mThumbDrawable"); //$NON-NLS-1$
			f.setAccessible(true);
			Drawable drawable = context.getResources().getDrawable(id);
			f.set(obj, drawable);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
