package com.renroro.app.reader.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.renroro.app.reader.inface.impls.OnLoadingInterface;

/**
 * The loading screen's link back to whoever opened it. It travels to ui.LoadingActivity as the
 * Parcelable extra "LoadingDialog", and LoadingActivity calls onDismiss() when it closes. An
 * Intent cannot carry the live listener, so the listener stays here under a number and only the
 * number is parcelled; onDismiss() hands the close to that listener once and forgets it.
 */
public class LoadingDialog implements Parcelable {

	private static final SparseArray<OnLoadingInterface> sListeners = new SparseArray<OnLoadingInterface>();
	private static int sNextId = 0;

	/** -1 when there is no listener. */
	private final int mId;

	/**
	 * listener may be null: then closing tells nobody.
	 */
	public LoadingDialog(OnLoadingInterface listener) {
		if (listener == null) {
			mId = -1;
		} else {
			synchronized (sListeners) {
				mId = sNextId++;
				sListeners.put(mId, listener);
			}
		}
	}

	private LoadingDialog(Parcel in) {
		mId = in.readInt();
	}

	/**
	 * Tells the listener that the loading screen closed. Only the first call reaches it.
	 */
	public void onDismiss() {
		OnLoadingInterface listener = null;
		if (mId >= 0) {
			synchronized (sListeners) {
				listener = sListeners.get(mId);
				sListeners.remove(mId);
			}
		}
		if (listener != null) {
			listener.onDismiss();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
	}

	public static final Parcelable.Creator<LoadingDialog> CREATOR = new Parcelable.Creator<LoadingDialog>() {
		@Override
		public LoadingDialog createFromParcel(Parcel in) {
			return new LoadingDialog(in);
		}

		@Override
		public LoadingDialog[] newArray(int size) {
			return new LoadingDialog[size];
		}
	};
}
