/*
 * All state is static, so every instance shares the memory cache, the view-to-url registry, the
 * three-thread pool and the main-thread handler. A load records the view's newest url, shows a
 * memory hit at once, and otherwise decodes on a pool thread and posts back for a second url
 * check. The static getLoacalBitmap helpers also serve callers that decode local files directly,
 * optionally downsampled and scaled.
 */
package com.renroro.app.reader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先查内存缓存，再查本地缓存文件 StorageUtils.IMG_FILE_ROOT + MD5(url)，都没有时下载到该文件。
 * 加载在后台线程进行，结果回到主线程设置到控件上；同一控件后来又加载了别的地址时，先前的结果不再设置。
 */
public class ImageLoaderLocal {

	/**
	 * The key joins url and corner radius, so rounded and square versions are cached separately.
	 * Soft references let the runtime reclaim bitmaps under memory pressure.
	 */
	private static final Map<String, SoftReference<Bitmap>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/** 每个控件最后一次要加载的地址 */
	private static final Map<View, String> viewUrls = Collections
			.synchronizedMap(new WeakHashMap<View, String>());
	/**
	 * At most three loads run at once; further tasks queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageLoaderLocal() {
	}

	/**
	 * 读本地图片文件，文件不存在或无法解码时返回 null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 读本地图片文件并缩放为 width x height，文件不存在或无法解码时返回 null
	 */
	public static Bitmap getLoacalBitmap(String path, int width, int height) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds only fills outWidth and outHeight. For an undecodable file these stay
		// negative, so the loop below does not run.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while halving it again still covers the target size. For 1000x800 to
		// 200x200: 2 gives 500x400, 4 gives 250x200, 8 would give 125x100, so the sample is 4.
		// createScaledBitmap then stretches to the exact size without keeping the aspect ratio.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 加载网络图片到 ImageView（setImageBitmap）
	 */
	public void loadDrawable(String imageUrl, ImageView imageView) {
		load(imageUrl, imageView, 0, false);
	}

	/**
	 * 加载网络图片到 ImageView，图片带 roundPixels 像素的圆角
	 */
	public void loadDrawable(String imageUrl, ImageView imageView, int roundPixels) {
		load(imageUrl, imageView, roundPixels, false);
	}

	/**
	 * 加载头像到 ImageView，图片带 roundPixels 像素的圆角
	 */
	public void loadDrawablePhoto(String imageUrl, ImageView imageView, int roundPixels) {
		load(imageUrl, imageView, roundPixels, false);
	}

	/**
	 * 加载网络图片作为控件背景
	 */
	public void loadDrawableView(String imageUrl, View view) {
		load(imageUrl, view, 0, true);
	}

	/**
	 * 下载图片保存为 filePath（所在目录不存在时创建）。在调用线程中同步执行；失败时不留下文件。
	 */
	public void loadImageFromUrl(String imageUrl, String filePath) {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Downloading to ".tmp" and renaming means filePath, whose existence load checks, never
		// holds a half-written image.
		File temp = new File(filePath + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closing before the rename flushes every byte into the temporary file.
			out.close();
			out = null;
			if (file.exists()) {
				file.delete();
			}
			temp.renameTo(file);
		} catch (IOException e) {
			LogUtil.e("ImageLoaderLocal", "load failed: " + imageUrl + " " + e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Removes a temporary file left by a failure; after a successful rename it no longer
			// exists.
			if (temp.exists()) {
				temp.delete();
			}
		}
	}

	private void load(final String imageUrl, final View view, final int roundPixels,
			final boolean asBackground) {
		if (TextUtils.isEmpty(imageUrl) || view == null) {
			return;
		}
		// Recording the url before the cache check makes any still-running task for an earlier url
		// on this view see a mismatch.
		viewUrls.put(view, imageUrl);
		final String key = imageUrl + "#" + roundPixels;
		SoftReference<Bitmap> ref = imageCache.get(key);
		Bitmap cached = ref == null ? null : ref.get();
		if (cached != null) {
			show(view, cached, asBackground);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String path = StorageUtils.IMG_FILE_ROOT + Md5Util.getMD5Str(imageUrl);
				// intern returns one shared String per path value, so two tasks for the same url
				// lock together. The second then finds the file and skips the download.
				synchronized (path.intern()) {
					if (!new File(path).exists()) {
						loadImageFromUrl(imageUrl, path);
					}
				}
				Bitmap bitmap = getLoacalBitmap(path);
				// On a decode failure nothing is shown and the view keeps its old content, but the
				// file stays, so later loads only retry decoding.
				if (bitmap == null) {
					return;
				}
				if (roundPixels > 0) {
					bitmap = CommonUtil.toRoundCorner(bitmap, roundPixels);
				}
				imageCache.put(key, new SoftReference<Bitmap>(bitmap));
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread; only the url most recently requested for this
						// view is shown.
						if (imageUrl.equals(viewUrls.get(view))) {
							show(view, result, asBackground);
						}
					}
				});
			}
		});
	}

	@SuppressWarnings("deprecation")
	private static void show(View view, Bitmap bitmap, boolean asBackground) {
		if (asBackground) {
			// Passing the view's Resources gives the drawable the screen's density.
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		} else {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}
}
