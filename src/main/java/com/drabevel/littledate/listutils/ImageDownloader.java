/*
 * Fetches an image on a new thread and caches it as a file, so a later call for the same URL
 * decodes from disk instead of downloading again. After decoding, onDownloadSucc runs on the
 * activity's UI thread with the bitmap, the URL and the target ImageView. On an IOException the
 * failure is only logged and no callback is made.
 */
package com.drabevel.littledate.listutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.drabevel.littledate.postget.ImageService;

/**
 * 在后台线程下载图片，保存在 /mnt/sdcard + 目录 + 网址最后一个斜杠后的文件名（与各列表的 getImagePath 一致），
 * 已保存的文件直接复用，然后在主线程回调 onDownloadSucc。
 */
public class ImageDownloader {
	private static final String SDCARD = "/mnt/sdcard";

	public void imageDownload(final String url, final ImageView imageView,
			final String path, final Activity activity,
			final OnImageDownload download) {
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = new File(SDCARD + path);
					dir.mkdirs();
					// Example: ".../upload/a1.jpg" with path "/littledate" gives
					// /mnt/sdcard/littledate/a1.jpg. Different URLs that end in the same name
					// share one file.
					File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
					if (!file.exists()) {
						byte[] data = ImageService.getImage(url);
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					}
					final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							download.onDownloadSucc(bitmap, url, imageView);
						}
					});
				} catch (IOException e) {
					Log.e("ImageDownloader", "下载失败 " + url, e);
				}
			}
		}.start();
	}
}
