/*
 * Shows a list of cars by number: setCars copies the given cars into the adapter's own list, and
 * getView inflates or reuses a row, keeps its child views in a CarViewHolder stored in the row's
 * tag, and writes the car number into it.
 */
package com.fentenix.pas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.api.model.Car;

import java.util.ArrayList;

public class CarAdapter extends BaseAdapter{
	
	/**
	 * Set again on every getView call, so it refers only to the holder of the row being bound at
	 * that moment.
	 */
	private CarViewHolder holder;
	private ArrayList<Car> cars = new ArrayList<Car>();
	private Context context;

	public CarAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The list is cleared first, so a null or empty argument leaves the adapter empty; nothing
	 * here tells the list view to refresh.
	 */
	public void setCars(ArrayList<Car> cars) {
		this.cars.clear();
		if(cars!=null && cars.size()>0)
			this.cars.addAll(cars);
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Object getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			holder = new CarViewHolder();
			view = View.inflate(context, R.layout.mycar_item, null);
			holder.carImg = (ImageView) view.findViewById(R.id.car_img);
			holder.carNum = (TextView) view.findViewById(R.id.car_num);
			holder.moreImage = (ImageView) view.findViewById(R.id.more);
			view.setTag(holder); 
		} else {
			holder = (CarViewHolder) view.getTag();
		}
		holder.carNum.setText(cars.get(position).carNum);		
		return view;
	}
	
	private class CarViewHolder {
		ImageView carImg;
		TextView carNum;
		ImageView moreImage;
	}

}
