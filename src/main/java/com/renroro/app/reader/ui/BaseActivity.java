/*
 * Tab-hosting base activity that keeps itself as its context and asks for a window without a title
 * bar.
 */
package com.renroro.app.reader.ui;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class BaseActivity extends TabActivity {
	private Context mContext;

	public void BaseActivity(){
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
