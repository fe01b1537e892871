/*
 * Packs a message and a DialogFragment style into the arguments bundle in newInstance, then reads
 * them back as the fragment is built: the style in onCreate and the message in onCreateView.
 * Instances must come from newInstance, because both lifecycle methods read getArguments() without
 * a null check.
 */
package com.renroro.app.reader.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.ui.TestActivity;

/**
 * Loading dialog as a support DialogFragment, for the test screen: a spinner with a message.
 * type is the DialogFragment style (STYLE_NORMAL 0, STYLE_NO_TITLE 1, STYLE_NO_FRAME 2,
 * STYLE_NO_INPUT 3). When it closes it tells TestActivity.onFragmentDialogDismiss.
 */
public class TestLoadingDialog extends DialogFragment {

	private static final String ARG_MESSAGE = "message";
	private static final String ARG_TYPE = "type";

	/**
	 * The values go into the arguments bundle rather than fields because Android keeps a
	 * fragment's arguments when it recreates the fragment.
	 */
	public static TestLoadingDialog newInstance(String message, int type) {
		TestLoadingDialog dialog = new TestLoadingDialog();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putInt(ARG_TYPE, type);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle only takes effect before the dialog is created, and onCreate runs before that.
		// Theme 0 lets DialogFragment pick its default theme for the style.
		setStyle(getArguments().getInt(ARG_TYPE), 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.test_loading_dialog, container, false);
		((TextView) v.findViewById(R.id.test_loading_dialog_msg)).setText(getArguments().getString(ARG_MESSAGE));
		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// instanceof is false when getActivity() is null, for example after detaching. A dismissal
		// under any other host activity goes unreported.
		if (getActivity() instanceof TestActivity) {
			((TestActivity) getActivity()).onFragmentDialogDismiss(dialog);
		}
	}
}
