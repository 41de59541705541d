/*
 * Callback that receives a downloaded bitmap together with its URL and the ImageView it is meant
 * for.
 */
package com.drabevel.littledate.listutils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	public void onDownloadSucc(Bitmap bitmap,String imageUrl, ImageView view);
}
