/*
 * Creates the drawables for keypad and dialog backgrounds in code rather than from resources. The
 * color strings are kept in static fields and parsed on each call, so every call returns a new
 * drawable. A gradient built from one repeated color draws as a solid fill. createStateBackground
 * pairs a normal and a pressed drawable into a state list, and the button and highlight helpers
 * both go through it.
 */
package com.fentenix.cardpay.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fentenix.cardpay.util.DensityUtil;

public class DrawableFactory {

	private static String borderColor = "#cacaca";
	private static String normalColor = "#f5f5f5";
	private static String pressedColor = "#dfdfdf";
	private static String disabledColor = "#dfdfdf";
	private static String highlightColor = "#dfdfff";

	public static ColorDrawable createOverlayBackground() {
		// An ARGB string with partial alpha, giving a translucent dark overlay behind the popup.
		return new ColorDrawable(Color.parseColor("#55000000"));
	}

	/**
	 * Fill and stroke use the same border color, so the 1 dp stroke blends into the fill and the
	 * result is a solid panel with 6 dp rounded corners. Sizes go through DensityUtil.dpToPx so
	 * they scale with screen density.
	 */
	public static Drawable createDialogBackground(Context context) {
		int[] colors = new int[] { Color.parseColor(borderColor),
				Color.parseColor(borderColor), Color.parseColor(borderColor) };
		float borderRadius = DensityUtil.dpToPx(context, 6);
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setStroke(DensityUtil.dpToPx(context, 1),
				Color.parseColor(borderColor));
		drawable.setCornerRadius(borderRadius);
		return drawable;
	}

	/**
	 * A StateListDrawable uses the first entry whose states all match, so the order matters. Any
	 * focused or pressed view gets the pressed drawable, and only when those entries fail do the
	 * enabled or empty entries give the normal one. For example, a pressed, enabled, unfocused
	 * button skips the first entry and matches the second.
	 */
	public static StateListDrawable createStateBackground(Drawable normal,
			Drawable pressed) {
		StateListDrawable stateList = new StateListDrawable();
		stateList.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, pressed);
		stateList.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		stateList.addState(new int[] { android.R.attr.state_focused }, pressed);
		stateList.addState(new int[] { android.R.attr.state_pressed }, pressed);
		stateList.addState(new int[] { android.R.attr.state_enabled }, normal);
		stateList.addState(new int[] {}, normal);
		return stateList;
	}

	public static StateListDrawable createButtonBackground(Context context) {
		return createStateBackground(createNormalGradient(context),
				createPressedGradient(context));
	}

	public static Drawable createPressedGradient(Context context) {
		int[] colors = new int[] { Color.parseColor(pressedColor),
				Color.parseColor(pressedColor), Color.parseColor(pressedColor) };
		// Zero dp converts to zero pixels, which gives square corners.
		float borderRadius = DensityUtil.dpToPx(context, 0);
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(borderRadius);
		return drawable;
	}

	public static Drawable createNormalGradient(Context context) {
		int[] colors = new int[] { Color.parseColor(normalColor),
				Color.parseColor(normalColor)};
		float borderRadius = DensityUtil.dpToPx(context, 0);
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(borderRadius);
		return drawable;
	}

	/**
	 * The disabled color is the resting state and the highlight color the pressed or focused
	 * state, so a key with this background rests darker than the digit keys.
	 */
	public static StateListDrawable createHighlightBackground(Context context) {
		return createStateBackground(createDisabledGradient(context),
				createHighlightGradient(context));
	}

	public static Drawable createHighlightGradient(Context context) {
		int[] colors = new int[] { Color.parseColor(highlightColor),
				Color.parseColor(highlightColor),
				Color.parseColor(highlightColor) };
		float borderRadius = DensityUtil.dpToPx(context, 0);
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(borderRadius);
		return drawable;
	}

	public static Drawable createDisabledGradient(Context context) {
		int[] colors = new int[] { Color.parseColor(disabledColor),
				Color.parseColor(disabledColor) };
		float borderRadius = DensityUtil.dpToPx(context, 0);
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(borderRadius);
		return drawable;
	}
}
