/*
 * Holds one shared Volley queue and image loader, both created lazily in getRequestQueue under the
 * class lock. Requests carry a tag so cancelAll can drop a group at once. loadImage feeds
 * listeners made by getImageListener, which put bitmaps or fallback drawables into an ImageView.
 */
package com.renroro.app.reader.net;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renroro.app.reader.PocketreadingApplication;

/**
 * Volley 的请求队列和图片加载器，全应用共用一个，第一次使用时用应用的 Context 创建。
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private RequestManager() {
	}

	/**
	 * Creates the queue and the image loader together on first use. Later calls return the same
	 * queue, since both methods lock on the class.
	 */
	private static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			Context context = PocketreadingApplication.getContext();
			mRequestQueue = Volley.newRequestQueue(context);
			// 图片内存缓存：可用内存的 1/8
			int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
		}
		return mRequestQueue;
	}

	private static synchronized ImageLoader getImageLoader() {
		// Called only for its side effect, because the loader is created inside getRequestQueue;
		// the class lock is reentrant.
		getRequestQueue();
		return mImageLoader;
	}

	/**
	 * 加入请求队列；tag 用于 cancelAll 取消（Activity、Fragment 或字符串）
	 */
	public static void addRequest(Request<?> request, Object tag) {
		// setTag replaces any earlier tag, so the request is cancelled only through this one.
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	/**
	 * 取消带有该 tag 的所有请求，它们的回调不再执行
	 */
	public static void cancelAll(Object tag) {
		getRequestQueue().cancelAll(tag);
	}

	/**
	 * 加载网络图片；地址为空时不加载，返回 null
	 */
	public static ImageLoader.ImageContainer loadImage(String requestUrl,
			ImageLoader.ImageListener imageListener) {
		// isEmpty is true for both null and "".
		if (TextUtils.isEmpty(requestUrl)) {
			return null;
		}
		return getImageLoader().get(requestUrl, imageListener);
	}

	/**
	 * 把加载到的图片设置到 view（setImageBitmap）。还没有图片时显示 defaultImage，失败时显示 errorImage，为 null 的不设置。
	 */
	public static ImageLoader.ImageListener getImageListener(final ImageView view,
			final Drawable defaultImage, final Drawable errorImage) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley's ImageLoader first calls onResponse with a null bitmap when the image is
				// not cached, which is when defaultImage shows. A second call then brings the
				// bitmap.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else if (defaultImage != null) {
					view.setImageDrawable(defaultImage);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// With no errorImage, the view keeps whatever it showed before, such as the
				// default image.
				if (errorImage != null) {
					view.setImageDrawable(errorImage);
				}
			}
		};
	}
}
