/*
 * An ImageView subclass that adds no behaviour; its two-argument constructor lets layouts inflate
 * it from XML.
 */
package com.drabevel.littledate.photowallfalls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片详情页显示大图的 ImageView
 */
public class ZoomImageView extends ImageView {
	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
