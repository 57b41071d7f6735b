/*
 * Opens a menu by animating the content frame's horizontal translation over menu frames that stay
 * in place. The state field records the target of the latest slide. onSlide derives the menu alpha
 * from the live translation, and dispatchDraw places the shadows from it. The touch methods turn
 * gestures into showMenu, showSecondaryMenu or showContent calls.
 */
package com.solraren.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Content view with a menu behind it on the left and a secondary menu on the right. Opening a menu
 * slides the content aside until only the behind offset of it stays on screen; the menu fades in
 * as it is uncovered and the content casts a shadow on it. A horizontal swipe opens or closes a
 * menu (touch mode above: 0 only from the screen edges, 1 anywhere), a tap on the uncovered
 * content closes it.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Values of state, which holds where the latest slide is headed, so it changes when an
	 * animation starts, not when it ends.
	 */
	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;

	private final FrameLayout menuFrame;
	private final FrameLayout secondaryFrame;
	private final FrameLayout contentFrame;

	/** 0 left menu only, 1 right menu only, 2 both. */
	private int mode = 0;
	private int touchModeAbove = 0;
	/**
	 * Pixels of content that stay on screen while a menu is open; each menu is the view's width
	 * minus this.
	 */
	private int behindOffset = 0;
	private int shadowWidth = 0;
	private Drawable shadow = null;
	private Drawable secondaryShadow = null;
	private float fadeDegree = 0;
	private int state = SHOWING_CONTENT;

	private final int touchSlop;
	private final int edgeWidth;
	private float downX, downY;
	private boolean swiping = false;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		secondaryFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		// Content is added last, so it is drawn above the menus and hit-tested first; the menu
		// frames stay 0 wide until onMeasure sizes them.
		addView(menuFrame, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(secondaryFrame, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuFrame.setVisibility(View.INVISIBLE);
		secondaryFrame.setVisibility(View.INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 32 dp in pixels. With touch mode 0, a swipe from the closed state must start within this
		// distance of either edge.
		edgeWidth = (int) (32 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	private static void setChild(FrameLayout frame, View view) {
		frame.removeAllViews();
		frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		setChild(contentFrame, view);
	}

	public void setMenu(View view) {
		setChild(menuFrame, view);
	}

	public void setSecondaryMenu(int layoutRes) {
		setChild(secondaryFrame, LayoutInflater.from(getContext()).inflate(layoutRes, secondaryFrame, false));
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Changing the mode always slides back to the content, so a menu that the new mode forbids
		// cannot stay open.
		showContent();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	private int menuWidth() {
		// E.g. 1080 px wide with a 120 px offset gives 960; the clamp at 0 keeps an offset wider
		// than the view from giving a negative width.
		return Math.max(0, getWidth() - behindOffset);
	}

	public void showMenu() {
		if (mode != 1) {
			slideTo(SHOWING_MENU);
		}
	}

	public void showSecondaryMenu() {
		if (mode != 0) {
			slideTo(SHOWING_SECONDARY);
		}
	}

	public void showContent() {
		slideTo(SHOWING_CONTENT);
	}

	/** Left menu open or closed; with the secondary menu open it goes back to the content. */
	public void toggle() {
		if (state == SHOWING_CONTENT) {
			showMenu();
		} else {
			showContent();
		}
	}

	public boolean isMenuShowing() {
		return state != SHOWING_CONTENT;
	}

	private void slideTo(final int newState) {
		if (newState != SHOWING_CONTENT) {
			// Only the menu being opened is made visible, before the slide starts. On closing,
			// both frames stay as they are, so the open menu remains visible while the content
			// slides back over it.
			menuFrame.setVisibility(newState == SHOWING_MENU ? View.VISIBLE : View.INVISIBLE);
			secondaryFrame.setVisibility(newState == SHOWING_SECONDARY ? View.VISIBLE : View.INVISIBLE);
		}
		state = newState;
		float target = newState == SHOWING_MENU ? menuWidth() : newState == SHOWING_SECONDARY ? -menuWidth() : 0;
		// A running slide is cancelled so the new one starts from the current translation.
		contentFrame.animate().cancel();
		contentFrame.animate().translationX(target).setDuration(250)
				.setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
					public void onAnimationUpdate(android.animation.ValueAnimator animation) {
						onSlide();
					}
				}).withEndAction(new Runnable() {
					public void run() {
						// Reads state rather than newState, so the frames are hidden only if the
						// content is still the target when this slide ends.
						if (state == SHOWING_CONTENT) {
							menuFrame.setVisibility(View.INVISIBLE);
							secondaryFrame.setVisibility(View.INVISIBLE);
						}
						onSlide();
					}
				}).start();
	}

	/** The uncovered menu fades from 1 - fade degree to full as the content slides off it. */
	private void onSlide() {
		int width = menuWidth();
		// Fraction of the menu uncovered, from 0 to 1. E.g. 480 px slid of 960 gives 0.5, and with
		// a fade degree of 0.35 the alpha is 1 - 0.35 x 0.5 = 0.825. The zero check avoids
		// dividing by zero.
		float open = width == 0 ? 0 : Math.min(1f, Math.abs(contentFrame.getTranslationX()) / width);
		float alpha = 1f - fadeDegree * (1f - open);
		menuFrame.setAlpha(alpha);
		secondaryFrame.setAlpha(alpha);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
		menuFrame.getLayoutParams().width = width;
		secondaryFrame.getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = Math.max(0, w - behindOffset);
		// After a resize, an open menu is kept fully open at the new width, without animating.
		contentFrame.setTranslationX(state == SHOWING_MENU ? width : state == SHOWING_SECONDARY ? -width : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) contentFrame.getTranslationX();
		if (left > 0 && shadow != null) {
			// A strip shadowWidth wide, just left of the content's left edge, over the left menu.
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		} else if (left < 0 && secondaryShadow != null) {
			int right = left + getWidth();
			secondaryShadow.setBounds(right, 0, right + shadowWidth, getHeight());
			secondaryShadow.draw(canvas);
		}
	}

	private boolean onUncoveredContent(float x) {
		float left = contentFrame.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	/** A mostly horizontal move past the slop, from where the touch mode lets a swipe start. */
	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		boolean fromEdge = downX < edgeWidth || downX > getWidth() - edgeWidth;
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (state != SHOWING_CONTENT || touchModeAbove == 1 || fromEdge);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// While a menu is open, a down on the uncovered content is taken from the children, so
			// the tap closes the menu instead of reaching them.
			return state != SHOWING_CONTENT && onUncoveredContent(downX);
		case MotionEvent.ACTION_MOVE:
			// Once a move counts as a swipe, the children lose the gesture and later events come
			// to onTouchEvent; downX and swiping are kept.
			swiping = isSwipe(ev);
			return swiping;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			swiping = swiping || isSwipe(ev);
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (!swiping) {
				if (state != SHOWING_CONTENT && onUncoveredContent(downX)) {
					showContent();
				}
			} else if (state != SHOWING_CONTENT) {
				// Closes only on a swipe toward the content's home position: left while the left
				// menu is open, right while the secondary one is. A swipe the other way leaves the
				// menu open.
				if ((state == SHOWING_MENU) == (dx < 0)) {
					showContent();
				}
			} else if (dx > 0) {
				showMenu();
			} else {
				showSecondaryMenu();
			}
			swiping = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
