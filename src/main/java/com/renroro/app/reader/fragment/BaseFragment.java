package com.renroro.app.reader.fragment;

import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.renroro.app.reader.net.RequestManager;

/**
 * Base of the fragments that load over Volley. Their requests are tagged with the fragment, so a
 * subclass can drop its own with RequestManager.cancelAll(this), and they are all cancelled when
 * the fragment stops.
 */
public class BaseFragment extends Fragment {

	protected void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		RequestManager.cancelAll(this);
	}
}
