/*
 * Draws pulsing rings behind the layout's children. The constructor reads the style attributes and
 * sets up the shared paint. It then adds rippleNums centred child views and builds one AnimatorSet
 * of endlessly repeating scale and fade animators, each ring delayed a little more than the last.
 * startRipple and stopRipple show or hide the rings and start or end that set. The rippleRunning
 * flag makes a repeated start or stop do nothing. Every RippleView draws with the layout's one
 * paint, so all rings share colour and style.
 */
package com.fentenix.pas.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fentenix.pas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that sends rings out from its centre, behind its children, while started: rippleNums
 * circles of the given radius and colour (a ring of strokeWidth, or filled when it is 0), each
 * growing to scale times its size and fading out over duration ms, one after another.
 */
public class RippleLayout extends RelativeLayout {

	/**
	 * Kept so start and stop can change every ring's visibility without walking the children,
	 * which also include the layout's own views.
	 */
	private final List<View> rippleViews = new ArrayList<View>();
	private final AnimatorSet animatorSet = new AnimatorSet();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean rippleRunning;

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleLayout);
		int color = a.getColor(R.styleable.RippleLayout_color, 0xFF3F8FD2);
		float strokeWidth = a.getDimension(R.styleable.RippleLayout_strokeWidth, 0);
		float radius = a.getDimension(R.styleable.RippleLayout_radius, 40 * density);
		int duration = a.getInt(R.styleable.RippleLayout_duration, 3000);
		int rippleNums = a.getInt(R.styleable.RippleLayout_rippleNums, 4);
		float scale = a.getFloat(R.styleable.RippleLayout_scale, 4f);
		a.recycle();

		paint.setColor(color);
		if (strokeWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
		} else {
			paint.setStyle(Paint.Style.FILL);
		}

		// The stroke is centred on the circle's edge, so the view is made larger than the bare
		// diameter. For example, radius 40 and stroke 2 give an 84 px square.
		int size = (int) (2 * (radius + strokeWidth));
		List<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < rippleNums; i++) {
			View ripple = new RippleView(context, radius);
			// Hidden until startRipple, so no still circles show before the animation runs.
			ripple.setVisibility(INVISIBLE);
			LayoutParams params = new LayoutParams(size, size);
			params.addRule(CENTER_IN_PARENT, TRUE);
			addView(ripple, params);
			rippleViews.add(ripple);
			// Spreads the ring starts evenly over one duration. The defaults of 3000 ms and 4
			// rings give delays of 0, 750, 1500 and 2250 ms. Casting to long before multiplying
			// keeps a large duration from overflowing int.
			long delay = (long) i * duration / rippleNums;
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleX", 1f, scale), delay, duration));
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleY", 1f, scale), delay, duration));
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay, duration));
		}
		// All animators run together, but each keeps its own start delay and infinite repeat,
		// which produces the stagger.
		animatorSet.playTogether(animators);
	}

	private static ObjectAnimator repeating(ObjectAnimator animator, long delay, int duration) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(duration);
		return animator;
	}

	public void startRipple() {
		if (rippleRunning) {
			return;
		}
		for (View ripple : rippleViews) {
			ripple.setVisibility(VISIBLE);
		}
		animatorSet.start();
		rippleRunning = true;
	}

	public void stopRipple() {
		if (!rippleRunning) {
			return;
		}
		// Ends the animators first, then hides the views, so no ring stays drawn in whatever state
		// end leaves it.
		animatorSet.end();
		for (View ripple : rippleViews) {
			ripple.setVisibility(INVISIBLE);
		}
		rippleRunning = false;
	}

	public boolean isRippleRunning() {
		return rippleRunning;
	}

	private class RippleView extends View {

		private final float radius;

		RippleView(Context context, float radius) {
			super(context);
			this.radius = radius;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The radius is fixed, so the ring grows only through the view's scaleX and scaleY.
			// The paint is the enclosing layout's, which is why this is an inner class.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		}
	}
}
