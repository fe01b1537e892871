/*
 * Shows the bookshelf fragment PageFragmentBookshelf inside a FrameLayout that is built in code.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.renroro.app.reader.fragment.PageFragmentBookshelf;

/**
 * 旧版首页（HomeActivity）的“书架”标签页：承载书架页 PageFragmentBookshelf。
 */
public class BookShelfActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout content = new FrameLayout(this);
		// The container needs an id so that the fragment transaction can target it.
		content.setId(android.R.id.custom);
		setContentView(content);
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.custom, new PageFragmentBookshelf()).commit();
		}
	}
}
