/*
 * Shows dev_layout and offers two View handlers: one opens WHMainActivity with a right-to-left
 * slide, the other opens ShortCutBookActivity with the default transition.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renroro.app.book.tzhulang.R;

public class DevGuidActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_layout);
	}
	
	public void wh(View view){
		Intent intent = new Intent(this,WHMainActivity.class);
		startActivity(intent);
		// Overriding right after startActivity applies the slide to this launch only.
		overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
	}
	public void wzq(View v){
		Intent intent = new Intent(this,ShortCutBookActivity.class);
		startActivity(intent);
	}
}
