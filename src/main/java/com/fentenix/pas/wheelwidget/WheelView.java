package com.fentenix.pas.wheelwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items on the platform NumberPicker. Changed listeners hear every change of the
 * current item, by the user's scroll or by setCurrentItem.
 */
public class WheelView extends NumberPicker {

	private final List<WheelChangedListener> changedListeners = new ArrayList<WheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyChanged(oldVal, newVal);
			}
		});
	}

	/** The platform wheel always shows its own fixed number of rows, so the count is not used. */
	public void setVisibleItems(int count) {
	}

	public void setAdapter(WheelArrayAdapter<?> adapter) {
		String[] values = new String[adapter.getItemsCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = adapter.getItem(i);
		}
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(values.length - 1, 0));
		setDisplayedValues(values.length > 0 ? values : null);
	}

	public void setCurrentItem(int index) {
		int oldValue = getValue();
		setValue(index);
		if (getValue() != oldValue) {
			notifyChanged(oldValue, getValue());
		}
	}

	public void addChangedListener(WheelChangedListener listener) {
		changedListeners.add(listener);
	}

	public void addChangingListener(WheelChangedListener listener) {
		addChangedListener(listener);
	}

	private void notifyChanged(int oldValue, int newValue) {
		for (WheelChangedListener listener : new ArrayList<WheelChangedListener>(changedListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
