/*
 * Loads bitmaps for local image files, URIs and video thumbnails through one shared instance
 * backed by an in-memory LRU cache keyed by path. Each load method returns a cached bitmap at
 * once. On a miss it returns null and runs the work on a single background thread. It then posts
 * the bitmap to a NativeImageCallBack through a Handler on the calling thread and caches it.
 */
package com.norrorix.education.store.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.util.LruCache;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeImageLoader {
	private LruCache<String, Bitmap> mMemoryCache;
	// 线程池
	private ExecutorService mImageThreadPool;
	
	private static NativeImageLoader mInstance = new NativeImageLoader();
	private NativeImageLoader(){
		mImageThreadPool = Executors.newFixedThreadPool(1);
		// 获取应用程序最大可用内存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// The budget is a quarter of the heap limit in KB; for a 256 MB limit, 262144 / 4 = 65536
		// KB.
		int cacheSize = maxMemory / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Reports size in KB to match the budget. For example, a 1080x1920 RGB_565 bitmap
				// has 2160-byte rows, so 2160 * 1920 / 1024 = 4050.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}
	
	public static NativeImageLoader getInstance(){
		return mInstance;
	}
	
	/**
	 * Must be called on a thread with a Looper, since the Handler binds to the calling thread and
	 * the callback runs there. On a cache hit the bitmap is returned and the callback is not
	 * called.
	 */
	public Bitmap loadNativeImage(final String path, final Point mPoint, final DisplayImageOptions options,
			final NativeImageCallBack mCallBack) {
		// 先获取内存中的Bitmap
		Bitmap bitmap = getBitmapFromMemCache(path);

		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				mCallBack.onImageLoader((Bitmap) msg.obj, path);
			}
		};

		if (bitmap == null) {
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// 获取图片
					ImageSize targetSize = new ImageSize((int) (mPoint.x / 1.3), (int) (mPoint.y / 1.3));
					// The path is wrapped as a file URI so the loader reads it from local storage.
					ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(path), targetSize,options, new SimpleImageLoadingListener(){
						@Override
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// A null result posts nothing, so the callback is not called for this
							// load.
							if(loadedImage != null){
								Message msg = handler.obtainMessage();
								msg.obj = loadedImage;
								handler.sendMessage(msg);
								
								// 把图片加入到缓存
								addBitmapToMemoryCache(path, loadedImage);
							}
						}
					});
				}
			});
		}
		return bitmap;
	}
	
	/**
	 * Same flow as loadNativeImage above, but the path is handed to the loader as given instead of
	 * being wrapped as a file URI.
	 */
	public Bitmap loadOnLineImage(final String path, final Point mPoint, final DisplayImageOptions options,
			final NativeImageCallBack mCallBack) {
		// 先获取内存中的Bitmap
		Bitmap bitmap = getBitmapFromMemCache(path);

		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				mCallBack.onImageLoader((Bitmap) msg.obj, path);
			}
		};

		if (bitmap == null) {
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// 获取图片
					ImageSize targetSize = new ImageSize((int) (mPoint.x / 1.3), (int) (mPoint.y / 1.3));
					ImageLoader.getInstance().loadImage(path, targetSize,options, new SimpleImageLoadingListener(){
						@Override
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if(loadedImage != null){
								Message msg = handler.obtainMessage();
								msg.obj = loadedImage;
								handler.sendMessage(msg);
								
								// 把图片加入到缓存
								addBitmapToMemoryCache(path, loadedImage);
							}
						}
					});
				}
			});
		}
		return bitmap;
	}

	/**
	 * 加载本地图片，目前只用于视频
	 */
	public Bitmap loadNativeImage(Context context, final String path, final Point mPoint,
			final NativeImageCallBack mCallBack) {
		// 先获取内存中的Bitmap
		Bitmap bitmap = getBitmapFromMemCache(path);

		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				mCallBack.onImageLoader((Bitmap) msg.obj, path);
			}
		};
		// On a miss, a MINI_KIND video frame is scaled to about 1/1.3 of mPoint and the source is
		// recycled. Unlike the overloads above, the message is sent even when no bitmap results,
		// so the callback can receive null.
		if (bitmap == null) {
			// 若该Bitmap不在内存缓存中，则启用线程去加载本地的图片，并将Bitmap加入到mMemoryCache中
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// 获取图片 
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(path,Thumbnails.MINI_KIND),
																    (int)(mPoint.x / 1.3), (int)(mPoint.y / 1.3),
																	 ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					
					Message msg = handler.obtainMessage();
					msg.obj = bitmap;
					handler.sendMessage(msg);

					// 把图片加入到缓存
					addBitmapToMemoryCache(path, bitmap);
				}
			});
		}
		return bitmap;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a key and ignores null, so a later load of the same
		// path does not replace it.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void trimMemCache(){
		mMemoryCache.evictAll();
	}

	public void removeBitmapFromMemCache(String key){
		mMemoryCache.remove(key);
	}

	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}

}
