/*
 * Loads images into ImageViews from a byte-sized memory LRU cache, a disk cache, a local file, or
 * an HTTP download, and can fade in newly decoded images. A single instance is created on the UI
 * thread by from(). displayImage answers memory hits at once and otherwise pushes an ImageRef onto
 * a stack. sendRequest hands one ref at a time to a background HandlerThread, which decodes with
 * sampling, fills the caches and always replies with MSG_REPLY. The main-thread handler pairs each
 * reply with the oldest sent ref, shows the bitmap if the view's tag still matches, marks the
 * loader idle and sends the next ref.
 */
package com.pellabex.phonerepair.models;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.pellabex.phonerepair.BMapApiDemoApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 该类可用于从网络获取图片并实现缓存管理
 */
public class ImageManagerNetwork {
	/**
	 * The shared instance; it is created once and never replaced.
	 */
	private static ImageManagerNetwork imageManager;
	private Context _context = null;
	/**
	 * Application object, used for the cache directory and the HTTP client; on the first call it
	 * is taken from a context that must be an Activity, or the cast fails.
	 */
	private static BMapApiDemoApp myapp;

	/**
	 * Later calls return the same instance and ignore their context.
	 */
	public static ImageManagerNetwork from(Context context) {

		// mImageManagerHandler is built with the no-argument Handler constructor during
		// construction, so building on the main thread makes replies and failures run on the UI
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException(
					"Cannot instantiate outside UI thread.");
		}
		
		if(myapp == null){
			Activity act = (Activity)context;
			myapp = (BMapApiDemoApp)act.getApplication();
		}
		if (imageManager == null) {
			imageManager = new ImageManagerNetwork(myapp);
			// setImageBitmap takes its resources from the application, so no caller's Activity
			// is kept.
			imageManager._context = myapp;
		}
		return imageManager;
	}

	/**
	 * Handler on the background loader thread; sendRequest creates it on first use.
	 */
	private Handler mImageLoaderHandler;
	// 图片缓存
	public LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Written from the loader thread under the same keys as mMemoryCache; for a local path that
	 * cannot be decoded it is read back by plain url.
	 */
	public DiskLruCache mDiskCache;
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
	/**
	 * 1024 * 1024 * 20 = 20,971,520 bytes.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20MB

	// 队列
	private Stack<ImageRef> mImageQueue = new Stack<ImageRef>(); // from ui
	// 队列
	private Queue<ImageRef> mRequestQueue = new LinkedList<ImageRef>(); // from ui

	// 标识符
	private boolean mImageLoaderIdle = true;
	/**
	 * Set true by the loader thread after each fresh decode, then read and cleared on the main
	 * thread, so only the next reply shown fades in.
	 */
	private boolean isFromNet = true;

	/**
	 * MSG_REQUEST goes to the loader thread, MSG_REPLY and MSG_FAILED go to the main handler, and
	 * MSG_STOP quits the loader's looper.
	 */
	private static final int MSG_REQUEST = 1;
	private static final int MSG_REPLY = 2;
	private static final int MSG_STOP = 3;
	private static final int MSG_FAILED = 4;

	/**
	 * Example: a memory class of 64 is capped at 32, and 1024 * 1024 * 32 / 8 gives a
	 * 4,194,304-byte cache; a class of 16 gives 2 MB.
	 */
	private ImageManagerNetwork(Context context) {
		// Get memory class of this device, exceeding this amount will throw an
		// OutOfMemory exception.
		final int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Use 1/8th of the available memory (at most 32MB) for this memory cache.
		final int cacheSize = 1024 * 1024 * Math.min(memClass, 32) / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			// A 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts 400 * 100 = 40,000 toward
			// the limit.
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number
				// of items.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		final File diskCacheDir = DiskLruCache.getDiskCacheDir(context,
				DISK_CACHE_SUBDIR);
		mDiskCache = DiskLruCache.openCache(context, diskCacheDir,
				DISK_CACHE_SIZE);
	}

	/**
	 * 显示图片
	 * 
	 * @param imageView
	 *            ImageView
	 * @param url
	 *            图片在网上的URL地址
	 * @param resId
	 *            加载失败时显示的默认图片
	 */
	public void displayImage(ImageView imageView, String url, int resId) {
		if (imageView == null)
			return;

		String filePath = "";
		ImageRef imageRef = new ImageRef(imageView, url, filePath, resId);
		// A null or empty url shows the resId placeholder through MSG_FAILED, when resId > 0.
		if (url == null || url.equals("")) {
			sendRequestFailed(imageRef);
			return;
		}
		// The tag holds the newest url bound to the view; the reply handler compares against it so
		// that a view rebound to another url does not show the older image.
		imageView.setTag(url);

		// A memory hit is shown at once, with no fade and no queueing.
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			setImageBitmap(imageView, bitmap, false);
			return;
		}

		// urlToFilePath returns null when the url has no '.'.
		filePath = urlToFilePath(url);
		if (filePath == null) {
			sendRequestFailed(imageRef);
			return;
		}

		ImageRef imageRef2 = new ImageRef(imageView, url, filePath, resId);

		queueImage(imageRef2);
	}

	/**
	 * 显示图片
	 * 
	 * @param imageView
	 * @param url
	 * @param resId
	 *            默认的icon
	 * @param width
	 *            要显示的图片的宽度
	 * @param height
	 *            要显示的图片的高度
	 */
	public void displayImage(ImageView imageView, String url, int resId,
			int width, int height) {
		if (imageView == null)
			return;

		String filePath = "";

		ImageRef imageRef = new ImageRef(imageView, url, filePath, resId);
		if (url == null || url.equals("")) {
			sendRequestFailed(imageRef);
			return;
		}
		imageView.setTag(url);

		// Sized entries are keyed by the decimal text of width and height appended to the url, so
		// "a.png" at 100x80 is "a.png10080".
		Bitmap bitmap = mMemoryCache.get(url + width + height);
		if (bitmap != null) {
			setImageBitmap(imageView, bitmap, false);
			return;
		}

		filePath = urlToFilePath(url);
		if (filePath == null) {
			sendRequestFailed(imageRef);
			return;
		}

		ImageRef imageRef2 = new ImageRef(imageView, url, filePath, resId,
				width, height);

		queueImage(imageRef2);
	}

	/**
	 * 将ImageRef 加入到下载队列
	 * 
	 * @param imageRef
	 */
	public void queueImage(ImageRef imageRef) {
		// Remove from the queue if it exists

		Iterator<ImageRef> iterator = mImageQueue.iterator();
		// Earlier pending refs for the same view, compared by reference, are dropped, so a reused
		// view loads only its newest url.
		while (iterator.hasNext()) {
			if (iterator.next().imageView == imageRef.imageView) {
				iterator.remove();
			}
		}

		// add image reference to the queue
		mImageQueue.push(imageRef);
		// mImageQueue is a stack, so sendRequest pops the most recently pushed ref first.
		sendRequest();
	}

	/**
	 * Posted to the main handler, so the placeholder is set on the UI thread even when the loader
	 * thread reports the failure.
	 */
	private void sendRequestFailed(ImageRef imageRef) {
		Message message = mImageManagerHandler.obtainMessage(MSG_FAILED,
				imageRef);
		message.sendToTarget();
	}

	/*
	 * 下载队列的管理
	 */
	private void sendRequest() {
		// The loader thread is started once and reused for all later requests.
		if (mImageLoaderHandler == null) {
			HandlerThread handlerThread = new HandlerThread("image_loader");
			handlerThread.start();

			mImageLoaderHandler = new ImageLoaderHandler(
					handlerThread.getLooper());
		}

		// A request is sent only when the loader is idle; a failure also marks it idle, so one
		// more may be sent. mRequestQueue keeps them in order, and MSG_REPLY's remove() pairs
		// each reply with the oldest.
		if (mImageLoaderIdle && mImageQueue.size() > 0) {
			ImageRef imageRef = mImageQueue.pop();
			Message message = mImageLoaderHandler.obtainMessage(MSG_REQUEST,
					imageRef);
			mImageLoaderHandler.sendMessage(message);
			// Further sends wait until the main handler resets this flag after a reply or a
			// failure.
			mImageLoaderIdle = false;
			mRequestQueue.add(imageRef);
		}
	}

	/*
	 * 得到图片之后的操作流程
	 */
	private Handler mImageManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message != null) {
				switch (message.what) {
				case MSG_REPLY:
					// Reply and request are paired by order, as the one loader thread answers
					// requests in the order they were sent.
					ImageRef imageRef = mRequestQueue.remove();
					// If any of these checks break out, the loader is still marked idle after the
					// switch.
					if (imageRef == null || imageRef.imageView == null
							|| imageRef.imageView.getTag() == null
							|| imageRef.url == null)
						break;
					if (message.obj == null
							|| !(message.obj instanceof Bitmap))
						break;
					Bitmap bitmap = (Bitmap) message.obj;
					if (bitmap == null)
						break;
					// The bitmap is shown only if the view still carries this url as its tag.
					if (imageRef.url.equals((String) imageRef.imageView.getTag())) {
						setImageBitmap(imageRef.imageView, bitmap, isFromNet);
						isFromNet = false;
					}
					break;
				case MSG_FAILED:
					ImageRef imageReff = (ImageRef) message.obj;
					if (imageReff != null && (imageReff.imageView != null)
							&& imageReff.resId > 0) {
						imageReff.imageView.setImageResource(imageReff.resId);
						break;
					}
					// With no placeholder to show, the handler returns here, leaving the idle flag
					// and the next send untouched.
					return;
				default:
					break;
				}
			}
			// Marks the loader free and passes the next ref, if any, to the loader thread.
			mImageLoaderIdle = true;
			if (mImageLoaderHandler != null)
				sendRequest();
		}
	};

	/**
	 * 下载队列的handler
	 * 
	 */
	class ImageLoaderHandler extends Handler {
		/**
		 * Bound to the HandlerThread's looper, so decoding and downloading run off the main
		 * thread.
		 */
		public ImageLoaderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			if (message != null) {
				Bitmap bitmap = null;
				switch (message.what) {
				// After processing, a MSG_REPLY is sent even when the bitmap stays null, which
				// keeps replies paired with mRequestQueue.
				case MSG_REQUEST:
					// 请求图片
					if (message.obj != null && message.obj instanceof ImageRef) {

						ImageRef imageRef = (ImageRef) message.obj;
						String url = imageRef.url;

						if (!(url.toLowerCase()).contains("http://")
								&& !(url.toLowerCase()).contains("https://")) {
							try {
								BitmapFactory.Options opt = new BitmapFactory.Options();
								/** resize the image **/
								opt.inSampleSize = 1;
								// With inJustDecodeBounds set, the first decode only fills
								// outWidth and outHeight.
								opt.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(url, opt);

								Bitmap tBitmap = null;

								// 缩放比例/
								float bili;
								// 取得最小的那个比例
								if ((float) imageRef.height
										/ (float) opt.outHeight < (float) imageRef.width
										/ (float) opt.outWidth) {
									// The smaller ratio makes the image fit both bounds: an
									// 800x600 image with a 200x200 target gives 200/600 = 0.33 and
									// 200/800 = 0.25, so bili is 0.25.
									bili = (float) imageRef.height
											/ (float) opt.outHeight;
								} else {
									bili = (float) imageRef.width
											/ (float) opt.outWidth;
								}

								int dstWidth = opt.outWidth;
								int dstHeight = opt.outHeight;
								// bili is 0 when width or height is 0, as from the three-argument
								// displayImage; then an image over 1,200,000 bytes at 4 bytes per
								// pixel, such as 600x600 (1,440,000), is sampled by 2.
								if (bili > 0) {
									dstHeight = (int) (opt.outHeight * bili);
									dstWidth = (int) (opt.outWidth * bili);
									// With bili 0.25 this gives a 200x150 target and an
									// inSampleSize of 4.
									opt.inSampleSize = (int) (1 / bili);
									opt.outWidth = dstWidth;
									opt.outHeight = dstHeight;
								} else {
									/** 限制过大的图片的加载不能超过1.2M **/
									if (((opt.outHeight * opt.outWidth * 4) > 1200000)) {
										opt.inSampleSize = 2;
									}
								}
								opt.inJustDecodeBounds = false;

								// A bili above 1 makes (int)(1 / bili) 0, so the sample size is
								// raised back to 1.
								opt.inSampleSize = (opt.inSampleSize < 1) ? 1
										: opt.inSampleSize;
								tBitmap = BitmapFactory.decodeFile(url, opt);
								bitmap = tBitmap;

								// A decoded bitmap goes to both caches under the sized key when a
								// size was given, otherwise under the plain url.
								if (bitmap != null && url != null) {
									if (imageRef.width != 0
											&& imageRef.height != 0) {
										mDiskCache.put(
												url + imageRef.width
														+ imageRef.height,
												bitmap);
										mMemoryCache.put(
												url + imageRef.width
														+ imageRef.height,
												bitmap);
									} else {
										mDiskCache.put(url, bitmap);
										mMemoryCache.put(url, bitmap);
									}

									isFromNet = true;
								} else {
									// When the local decode fails, the disk cache entry for the
									// plain url is used.
									bitmap = mDiskCache.get(url);
								}
								// The memory cache is filled only if the key is missing.
								if (bitmap != null) {
									if (imageRef.width != 0
											&& imageRef.height != 0) {
										if (mMemoryCache.get(url
												+ imageRef.width
												+ imageRef.height) == null)
											mMemoryCache.put(
													url + imageRef.width
															+ imageRef.height,
													bitmap);
									} else {
										if (mMemoryCache.get(url) == null)
											mMemoryCache.put(url, bitmap);
									}

								}

							} catch (OutOfMemoryError e) {
							}
						} else {
							try {
								// filePath comes from urlToFilePath: the app cache directory, the
								// MD5 of the url and its suffix.
								File bimF = new File(imageRef.filePath);

								try {

									BitmapFactory.Options opt = new BitmapFactory.Options();

									/** resize the image **/
									opt.inSampleSize = 1;
									opt.inJustDecodeBounds = true;

									Bitmap tBitmap = null;
									// A cached file is decoded with the same fit-and-sample steps
									// before any download.
									if (bimF.exists()) {
										BitmapFactory.decodeFile(
												bimF.getAbsolutePath(), opt);

										// 缩放比例/
										float bili;
										// 取得最小的那个比例
										if ((float) imageRef.height
												/ (float) opt.outHeight < (float) imageRef.width
												/ (float) opt.outWidth) {
											bili = (float) imageRef.height
													/ (float) opt.outHeight;
										} else {
											bili = (float) imageRef.width
													/ (float) opt.outWidth;
										}

										int dstWidth = opt.outWidth;
										int dstHeight = opt.outHeight;
										if (bili > 0) {
											dstHeight = (int) (opt.outHeight * bili);
											dstWidth = (int) (opt.outWidth * bili);
											// Integer division sets the sample size here: 800 /
											// 200 gives 4.
											int scale = opt.outWidth / dstWidth;
											opt.inSampleSize = scale;
											opt.outWidth = dstWidth;
											opt.outHeight = dstHeight;
										} else {
											/** 限制过大的图片的加载不能超过1.2M **/
											if (((opt.outHeight * opt.outWidth * 4) > 1200000)) {
												opt.inSampleSize = 2;
											}
										}

										opt.inJustDecodeBounds = false;

										opt.inSampleSize = (opt.inSampleSize < 1) ? 1
												: opt.inSampleSize;

										tBitmap = BitmapFactory.decodeFile(
												bimF.getAbsolutePath(), opt);

									}

									// No cached file, or one that could not be decoded, leads to a
									// download.
									if (tBitmap == null) {
										// retrieve image from internet
										byte[] data = loadByteArrayFromNetwork(url);
										if (data == null) {
											// A failed download is stored as a two-byte file; if
											// that cannot be decoded, the request ends in
											// sendRequestFailed below.
											data = new byte[2];
										}
										// save image to the cache file
										bimF.delete();
										bimF.createNewFile();
										FileOutputStream fos = new FileOutputStream(
												bimF);
										try {
											fos.write(data);
											fos.flush();
										} finally {
											// The stream is closed even when the write throws.
											fos.close();
										}

										/** resize the image **/
										opt.inSampleSize = 1;
										opt.inJustDecodeBounds = true;
										// The downloaded file gets its own bounds pass, since its
										// size is not known until now.
										BitmapFactory.decodeFile(
												bimF.getAbsolutePath(), opt);

										// 缩放比例/
										float bili2;
										// 取得最小的那个比例
										if ((float) imageRef.height
												/ (float) opt.outHeight < (float) imageRef.width
												/ (float) opt.outWidth) {
											bili2 = (float) imageRef.height
													/ (float) opt.outHeight;
										} else {
											bili2 = (float) imageRef.width
													/ (float) opt.outWidth;
										}

										int dstWidth2 = opt.outWidth;
										int dstHeight2 = opt.outHeight;
										if (bili2 > 0) {
											dstHeight2 = (int) (opt.outHeight * bili2);
											dstWidth2 = (int) (opt.outWidth * bili2);
											int scale2 = opt.outWidth / dstWidth2;
											opt.inSampleSize = scale2;
											opt.outWidth = dstWidth2;
											opt.outHeight = dstHeight2;
										} else {
											/** 限制过大的图片的加载不能超过1.2M **/
											if (((opt.outHeight * opt.outWidth * 4) > 1200000)) {
												opt.inSampleSize = 2;
											}
										}

										opt.inJustDecodeBounds = false;

										opt.inSampleSize = (opt.inSampleSize < 1) ? 1
												: opt.inSampleSize;

										tBitmap = BitmapFactory.decodeFile(
												bimF.getAbsolutePath(), opt);

									}

									bitmap = tBitmap;

									// save image to disk and memory cache
									if (bitmap != null) {
										if (imageRef.width != 0
												&& imageRef.height != 0) {
											mDiskCache.put(
													url + imageRef.width
															+ imageRef.height,
													bitmap);
											mMemoryCache.put(
													url + imageRef.width
															+ imageRef.height,
													bitmap);
										} else {
											mDiskCache.put(url, bitmap);
											mMemoryCache.put(url, bitmap);
										}

										isFromNet = true;
									} else {
										// The placeholder is set through MSG_FAILED, and the null
										// bitmap is still replied below, so the main handler
										// receives both messages.
										sendRequestFailed(imageRef);
									}

								} catch (OutOfMemoryError e) {
								}

							} catch (FileNotFoundException e) {
								// File errors are only printed; the reply below is still sent,
								// carrying a null bitmap.
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					if (mImageManagerHandler != null) {
						Message reply = mImageManagerHandler.obtainMessage(
								MSG_REPLY, bitmap);
						mImageManagerHandler.sendMessage(reply);
					}
					break;
				case MSG_STOP:
					// Quits the loader looper; messages sent after this are not handled.
					Looper.myLooper().quit();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * With isTran, the bitmap cross-fades in from transparent over 300 ms, using the application's
	 * resources for its BitmapDrawable.
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap,
			boolean isTran) {
		if (isTran) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(_context.getResources(), bitmap) });
			td.setCrossFadeEnabled(true);
			imageView.setImageDrawable(td);
			td.startTransition(300);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 根据URL加载图片
	 * 
	 * @param url
	 * @return
	 */
	private byte[] loadByteArrayFromNetwork(String url) {

		// Only the listed characters are percent-encoded, e.g. "a b+c" becomes "a%20b%2Bc"; '%' is
		// left as is, so an already encoded url passes through unchanged.
		String tempUrl = url.replaceAll(" ", "%20").replaceAll("\\+", "%2B")
				.replaceAll("#", "%23").replaceAll("!", "%21")
				.replaceAll("`", "%60").replaceAll("\\{", "%7B")
				.replaceAll("\\}", "%7D").replaceAll("\\|", "%7C")
				.replaceAll("\\]", "%5D").replaceAll("\\[", "%5B")
				.replaceAll("\"", "%22").replaceAll("<", "%3C")
				.replaceAll(">", "%3E");
		byte[] data = null;
		// Any exception, including a failed request, leaves data null.
		try {

			HttpGet get = new HttpGet(tempUrl);
			HttpResponse response = myapp.getHttpClient().execute(get);
			HttpEntity entity = response.getEntity();
			data = EntityUtils.toByteArray(entity);
		} catch (Exception e) {

		}
		return data;
	}

	/**
	 * 根据URL得到图片本地存储的绝对路径
	 * 
	 * @param url
	 * @return
	 */
	public String urlToFilePath(String url) {
		String filePath = null;

		int sufBegin = url.lastIndexOf('.');
		if (sufBegin == -1)
			return filePath;

		// get file path
		StringBuilder sb = new StringBuilder();
		sb.append(myapp.getCacheDir().toString()).append('/');
		// Md5
		sb.append(MD5.Md5(url)).append(url.substring(sufBegin));

		// make sure directory exists
		File f = new File(sb.toString());
		// Creates the cache directory if it is missing, so the file can be written later.
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}

		filePath = sb.toString();
		return filePath;
	}

	/**
	 * 加载本地SD中的图片
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getLocalBitmap(String path, int imgwidth,
			int imgheight) {

		// Decodes with the same fit-and-sample steps as the loader, then scales the result to the
		// exact fitted size.
		Bitmap tBitmap = null;
		/** resize the image **/
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);

		// 缩放比例/
		float bili;
		// 取得最小的那个比例
		if ((float) imgheight / (float) opt.outHeight < (float) imgwidth
				/ (float) opt.outWidth) {
			bili = (float) imgheight / (float) opt.outHeight;
		} else {
			bili = (float) imgwidth / (float) opt.outWidth;
		}

		int dstWidth = opt.outWidth;
		int dstHeight = opt.outHeight;
		if (bili > 0) {
			dstHeight = (int) (opt.outHeight * bili);
			dstWidth = (int) (opt.outWidth * bili);
			int scale = (int) (1 / bili);
			opt.inSampleSize = scale;
			opt.outWidth = dstWidth;
			opt.outHeight = dstHeight;
		} else {
			/** 限制过大的图片的加载不能超过1.2M **/
			if (((opt.outHeight * opt.outWidth * 4) > 1200000)) {
				opt.inSampleSize = 2;
			}
		}

		opt.inJustDecodeBounds = false;

		opt.inSampleSize = (opt.inSampleSize < 1) ? 1 : opt.inSampleSize;

		tBitmap = BitmapFactory.decodeFile(path, opt);

		if (tBitmap != null) {
			// Sampling only roughly reduces the size, so the bitmap is resized to exactly dstWidth
			// by dstHeight, e.g. 200x150; with bili 0 the original size is kept.
			tBitmap = Bitmap.createScaledBitmap(tBitmap, dstWidth, dstHeight,
					true);
		}

		return tBitmap;
	}

	/**
	 * One pending load; a width and height of 0 mean unsized, and the cache key is then the plain
	 * url.
	 */
	class ImageRef {
		ImageView imageView;
		String url;
		String filePath;
		int width = 0, height = 0;
		int resId;

		ImageRef(ImageView imageView, String url, String filePath, int resId) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.resId = resId;
		}

		ImageRef(ImageView imageView, String url, String filePath, int resId,
				int width, int height) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.resId = resId;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Only refs that have not been sent yet are dropped; a request already on the loader thread
	 * still replies, and the thread keeps running.
	 */
	public void stop() {
		mImageQueue.clear();
	}
}
