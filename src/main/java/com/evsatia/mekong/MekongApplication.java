/*
 * Runs once at process start: it keeps the application context in a static and configures the
 * Universal Image Loader singleton, so that other code can use `ImageLoader.getInstance()` and the
 * static getters. The default display options show `photo_default` while loading, for empty URIs
 * and on failure. They cache each image in memory and on disk, decoded as RGB_565 and stretched to
 * the target size.
 */
package com.evsatia.mekong;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MekongApplication extends Application {
	
	private static ImageLoaderConfiguration config;
	private static Context context;
	
	public void onCreate() {
		super.onCreate();
			// Stored first because the cache directory lookup and both builders below use it.
			context = getApplicationContext(); 
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo_default)
				.showImageForEmptyUri(R.drawable.photo_default)
				.showImageOnFail(R.drawable.photo_default)
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(100)  
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.handler(new Handler())
				.build();
		
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// The two branches are identical except that on Honeycomb and later both loading and
		// cached-image tasks run on `AsyncTask.THREAD_POOL_EXECUTOR`. The shared settings are 20 *
		// 1024 * 1024 = 20,971,520 bytes of memory cache and 50 MB of disk cache over at most 100
		// files. Disk copies are limited to 720x1280 JPEG at quality 75, and five loader threads
		// serve requests in FIFO order.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			config = new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(720, 1280)
					.discCacheExtraOptions(720, 1280, Bitmap.CompressFormat.JPEG, 75, null)
					.threadPoolSize(5)
					.threadPriority(9)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(20 * 1024 * 1024))
					.memoryCacheSize(20 * 1024 * 1024)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.discCacheSize(50 * 1024 * 1024)
					.discCacheFileCount(100)
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.imageDownloader(new BaseImageDownloader(context))
					.defaultDisplayImageOptions(options)
					.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR).taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
					.build();
		} else {
			config = new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(720, 1280)
					.discCacheExtraOptions(720, 1280, Bitmap.CompressFormat.JPEG, 75, null)
					.threadPoolSize(5)
					.threadPriority(9)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(20 * 1024 * 1024))
					.memoryCacheSize(20 * 1024 * 1024)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.discCacheSize(50 * 1024 * 1024)
					.discCacheFileCount(100)
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.imageDownloader(new BaseImageDownloader(context))
					.defaultDisplayImageOptions(options)
					.build();
		}
		// Must run before any image is displayed through the singleton. Placing it in
		// `Application.onCreate` means it runs once, before any activity starts.
		ImageLoader.getInstance().init(config);
	}
	
	// getter
    public static Context getAppContext() {
    	// Null until this application's `onCreate` has run.
    	return MekongApplication.context;
    }
    
    /**
     * Returns the configuration built in `onCreate`, or null before then.
     */
    public static ImageLoaderConfiguration getImageLoaderConfiguration()
    {
    	return MekongApplication.config;
    }
}
