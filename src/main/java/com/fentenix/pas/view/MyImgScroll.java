package com.fentenix.pas.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The auto-scrolling ad pager: one page per view, a move to the next page every interval
 * (back to the first after the last), and a row of dots below showing the current page.
 */
public class MyImgScroll extends ViewPager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			int count = views == null ? 0 : views.size();
			if (count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	private Activity activity;
	private List<View> views;
	private int interval;
	private int dotItemId;
	private int focusedDotRes;
	private int normalDotRes;
	private LinearLayout dotLayout;

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the views with a dot for each, inflated from dotLayoutId into dotLayout, its dot view
	 * being dotItemId with focusedDotRes or normalDotRes as background. Scrolling waits for
	 * startScroll.
	 */
	public void initScroll(Activity activity, List<View> views, int interval,
			LinearLayout dotLayout, int dotLayoutId, int dotItemId, int focusedDotRes,
			int normalDotRes) {
		this.activity = activity;
		this.interval = interval;
		this.dotItemId = dotItemId;
		this.focusedDotRes = focusedDotRes;
		this.normalDotRes = normalDotRes;
		this.views = views;
		setAdapter(new ViewsAdapter());
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		refreshViews(views, dotLayout, dotLayoutId);
	}

	/** Shows a new or changed list of views and rebuilds the dots. */
	public void refreshViews(List<View> views, LinearLayout dotLayout, int dotLayoutId) {
		this.views = views;
		this.dotLayout = dotLayout;
		getAdapter().notifyDataSetChanged();
		dotLayout.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			activity.getLayoutInflater().inflate(dotLayoutId, dotLayout, true);
		}
		showDot(getCurrentItem());
	}

	private void showDot(int position) {
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			View dot = dotLayout.getChildAt(i).findViewById(dotItemId);
			if (dot != null) {
				dot.setBackgroundResource(i == position ? focusedDotRes : normalDotRes);
			}
		}
	}

	public void startScroll() {
		handler.removeCallbacks(nextPage);
		handler.postDelayed(nextPage, interval);
	}

	public void stopScroll() {
		handler.removeCallbacks(nextPage);
	}

	public void restartScroll() {
		startScroll();
	}

	/** The index of the view showing. */
	public int getCurIndex() {
		return getCurrentItem();
	}

	private class ViewsAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Views are reused by index, so every page is rebuilt on a refresh.
			return POSITION_NONE;
		}
	}
}
