package com.renroro.app.reader;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.renroro.app.book.tzhulang.R;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.ui.GuideActivity;

/**
 * The start (README): runs the app the way Android does, with Robolectric as the host and the local
 * backend running, from the launcher through the splash (and on a first run the guide) to the home
 * screen; prints the screen shown and its visible texts, and writes target/start-screen.png.
 * Not a test: surefire runs it only when asked for by name (-Dtest=AppStart).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost().launch();
		host.runUntil(new AppHost.Condition() {
			public boolean done() {
				return host.top() instanceof GuideActivity || host.top() instanceof HomeFramentActivity;
			}
		}, 30000);
		if (host.top() instanceof GuideActivity) {
			System.out.println("[start] first run: the guide shows; swiping to its third page and tapping its start button");
			((ViewPager) host.top().findViewById(R.id.viewpager)).setCurrentItem(2);
			host.pump(500);
			host.top().findViewById(R.id.btnStartApp).performClick();
		}
		Activity home = host.waitFor(HomeFramentActivity.class, 30000);
		host.pump(3000);
		System.out.println("[start] shown: " + home.getClass().getName());
		System.out.println("[start] visible texts:\n" + host.visibleTexts());
		View root = home.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start-screen.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[start] screen: " + png.getAbsolutePath());
	}
}
