package com.fentenix.pas.wheelwidget;

/** A wheel's items from an array, shown as their text. */
public class WheelArrayAdapter<T> {

	private final T[] items;

	public WheelArrayAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return String.valueOf(items[index]);
	}
}
