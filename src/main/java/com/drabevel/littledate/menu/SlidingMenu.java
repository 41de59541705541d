/*
 * Horizontal scroll container used as a side menu. onMeasure sets the first view of its single
 * LinearLayout child to the screen width minus the right padding, and the second view to the full
 * screen width. Scroll offset 0 therefore shows the menu, and offset mMenuWidth shows only the
 * content. isOpen records the last open or close call, and onLayout re-applies the matching
 * offset.
 */
package com.drabevel.littledate.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.drabevel.littledate.R;

/**
 * 侧滑菜单：唯一的子 LinearLayout 里放菜单和内容两个视图，菜单宽度为屏幕宽度减去 rightPadding。
 */
public class SlidingMenu extends HorizontalScrollView {
	private int mScreenWidth;
	private int mMenuWidth;
	private int mMenuRightPadding;
	private boolean isOpen;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		// Uses rightPadding from XML if given; otherwise 50dp, converted to pixels for this
		// display.
		mMenuRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						context.getResources().getDisplayMetrics()));
		a.recycle();
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LinearLayout wrapper = (LinearLayout) getChildAt(0);
		ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);
		ViewGroup content = (ViewGroup) wrapper.getChildAt(1);
		// Example: a 1080 px screen with 150 px padding gives a 930 px menu, and the closed state
		// scrolls to x = 930.
		mMenuWidth = mScreenWidth - mMenuRightPadding;
		menu.getLayoutParams().width = mMenuWidth;
		content.getLayoutParams().width = mScreenWidth;
		// The widths are set before super.onMeasure so the children are measured with them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 菜单打开或关闭后重新布局时保持原来的状态
		scrollTo(isOpen ? 0 : mMenuWidth, 0);
	}

	/** 打开菜单 */
	public void openMenu() {
		isOpen = true;
		scrollTo(0, 0);
	}

	/** 关闭菜单 */
	public void closeMenu() {
		isOpen = false;
		scrollTo(mMenuWidth, 0);
	}
}
