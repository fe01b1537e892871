package com.renroro.app.reader;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;


/**
 * The start (README): runs the app the way Android does, with Robolectric as the host and the local
 * backend running, from the launcher through the splash (and on a first run the guide, swiped to its start button) to the home
 * screen; prints the screen shown and its visible texts, and writes target/start-screen.png.
 * Not a test: surefire runs it only when asked for by name (-Dtest=AppStart).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		Activity home = host.home();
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
