/*
 * Lists monthly parking subscriptions and lets the host act on a row's button. The caller passes
 * an OnMonthlyClickListener to the constructor and the data through setMonthlyInfos. getView
 * inflates or reuses a row via a MonthlyViewHolder and writes the alias, address and bill day as
 * grey HTML text. It maps status codes "1" to "7" to a status label, a button label, and whether
 * the button and the billing date show. A button click hands the row's current item to the
 * listener.
 */
package com.fentenix.pas.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.api.model.MonthlyInfo;

import java.util.List;

public class MonthlyAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Holds the caller's list itself, not a copy, and stays null until setMonthlyInfos runs;
	 * getCount treats null as zero rows.
	 */
	private List<MonthlyInfo> monthlyInfos;
	private OnMonthlyClickListener listener;

	public MonthlyAdapter(Context context,  OnMonthlyClickListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Only swaps the reference; the list view changes once the caller triggers a refresh.
	 */
	public void setMonthlyInfos(List<MonthlyInfo> monthlyInfos) {
		this.monthlyInfos = monthlyInfos;
	}

	@Override
	public int getCount() {
		return monthlyInfos==null ? 0 : monthlyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return monthlyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		MonthlyViewHolder holder;
        // Read first because both the billing-date and the button decisions below depend on it; it
        // is compared with equals, so it must not be null.
        String status= monthlyInfos.get(position).status;
		if (view == null) {
			holder = new MonthlyViewHolder();
			view = View.inflate(context, R.layout.mycar_detail_item, null);
			holder.parkingName = (TextView) view.findViewById(R.id.paking_name);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.billingDate = (TextView) view.findViewById(R.id.billing_data);
			holder.status = (TextView) view.findViewById(R.id.status);
			holder.monthlyButton = (Button) view.findViewById(R.id.bt_monthly);
			view.setTag(holder);
		} else {
			holder = (MonthlyViewHolder) view.getTag();
		}

        // Codes 1 to 5 hide the billing date, and codes 6 and 7 turn it back on further down,
        // which a recycled row needs after showing one of the first five.
        if (status.equals("1")||status.equals("2")||status.equals("3")||status.equals("4")
		||status.equals("5")) {
	        holder.billingDate.setVisibility(View.GONE);
        } 

		// Html.fromHtml turns the font tag into coloured text, so each field value is inserted
		// into markup and any HTML it holds is read as markup too.
		holder.parkingName.setText(Html.fromHtml("<font color=#858484>" + monthlyInfos.get(position).alias
				+ "</font>"));
		holder.address.setText(Html.fromHtml("<font color=#858484>" + monthlyInfos.get(position).address
				+ "</font>"));
		holder.billingDate.setText(Html.fromHtml("<font color=#858484>" +"账单日期:"+ monthlyInfos.get(position).billDay
				+ "</font>"));
	
        
        // Only status 4 leaves the button visible. The other known statuses still set its label
        // but hide it; any other status hides it too.
        if (status.equals("1")) {
	        holder.status.setText(Html.fromHtml("<font color=#858484>"+"等待审核"+"</font>"));
			holder.monthlyButton.setText(Html.fromHtml("<font color=#2db1f7>"+"联系管理中心"+"</font>"));
			holder.monthlyButton.setVisibility(View.GONE);
        } else if (status.equals("2")) {
			holder.status.setText(Html.fromHtml("<font color=#858484>"+"等待扣款"+"</font>"));
			holder.monthlyButton.setText(Html.fromHtml("<font color=#2db1f7>"+"联系管理中心"+"</font>"));
			holder.monthlyButton.setVisibility(View.GONE);
        } else if (status.equals("3")) {
			holder.status.setText(Html.fromHtml("<font color=#858484>"+"审核失败"+"</font>"));
			holder.monthlyButton.setText(Html.fromHtml("<font color=#2db1f7>"+"联系管理中心"+"</font>"));
			holder.monthlyButton.setVisibility(View.GONE);
        } else if (status.equals("4")) {
			holder.status.setText(Html.fromHtml("<font color=#858484>"+"扣款失败"+"</font>"));
			holder.monthlyButton.setText(Html.fromHtml("<font color=#2db1f7>"+"立即支付"+"</font>"));
			holder.monthlyButton.setVisibility(View.VISIBLE);
        } else if (status.equals("5")) {
			holder.status.setText(Html.fromHtml("<font color=#858484>"+"已取消自动续费"+"</font>"));
			holder.monthlyButton.setText(Html.fromHtml("<font color=#2db1f7>"+"恢复自动续费"+"</font>"));
			holder.monthlyButton.setVisibility(View.GONE);
        } else if (status.equals("6")) {
			holder.status.setText(Html.fromHtml("<font color=#858484>"+"正常"+"</font>"));
			holder.monthlyButton.setText(Html.fromHtml("<font color=#2db1f7>"+"取消自动续费"+"</font>"));
			holder.monthlyButton.setVisibility(View.GONE);
			holder.billingDate.setVisibility(View.VISIBLE);
        } else if (status.equals("7")) {
			holder.status.setText(Html.fromHtml("<font color=#858484>"+"逾期"+"</font>"));
			holder.monthlyButton.setText(Html.fromHtml("<font color=#2db1f7>"+"重新申请续费"+"</font>"));
			holder.monthlyButton.setVisibility(View.GONE);
			holder.billingDate.setVisibility(View.VISIBLE);
		} else {
			// An unknown code clears the label so that a recycled row does not keep the previous
			// status text.
			holder.status.setText("");
			holder.monthlyButton.setVisibility(View.GONE);
        }
        
        // A new listener is set on every bind, so a recycled button reports its current position;
        // the item is looked up at click time from whatever list the adapter then holds.
        holder.monthlyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(listener!=null){
					listener.onMonthlyClick(monthlyInfos.get(position));
				}
			}
		});
		
		return view;
	}
	
	private class MonthlyViewHolder {
		TextView parkingName;
		TextView address;
		TextView billingDate;
		TextView status;
		Button monthlyButton;
	}
	
	/**
	 * The host implements this to handle a pressed row button and receives that row's MonthlyInfo.
	 */
	public interface OnMonthlyClickListener{
		void onMonthlyClick(MonthlyInfo info);
	}
}
