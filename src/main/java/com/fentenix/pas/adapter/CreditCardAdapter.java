/*
 * Shows bank credit cards as styled rows. setCards replaces the adapter's own list with the
 * caller's cards. getView inflates or reuses a row through a CardViewHolder stored in the row's
 * tag. It then picks a logo, a watermark and a background by matching the card's bank name against
 * a chain of substrings, and fills in the name, the type and the last number. The default-card
 * label appears only when the card's prior field reads "1".
 */
package com.fentenix.pas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.api.model.BankCard;

import java.util.ArrayList;
import java.util.List;

public class CreditCardAdapter extends BaseAdapter {

	/**
	 * Set again on each getView call, so it means something only while one row is being bound.
	 */
	private CardViewHolder holder;
	private List<BankCard> cards = new ArrayList<BankCard>();
	private Context context;

	public CreditCardAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Copies the cards into the adapter's own list after clearing it, so later changes to the
	 * caller's list are not seen; the caller refreshes the list view itself.
	 */
	public void setCards(ArrayList<BankCard> cards) {
		this.cards.clear();
		this.cards.addAll(cards);
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// These are the starting values. The first eight bank branches below change only the icons
		// and keep the red background; every later branch and the fallback set their own
		// background.
		int bg = R.drawable.bg_red;
		int img = R.drawable.ic_cup;
		int watermark = R.drawable.ic_cup_watermark;
		String bank = cards.get(position).bank;
		if (view == null) {
			holder = new CardViewHolder();
			view = View.inflate(context, R.layout.credit_card_item, null);
			holder.cardBg = (RelativeLayout) view.findViewById(R.id.rl_card_bg);
			holder.cardState = (TextView) view.findViewById(R.id.card_state);
			holder.cardImg = (ImageView) view.findViewById(R.id.card_img);
			holder.cardName = (TextView) view.findViewById(R.id.card_name);
			holder.cardType = (TextView) view.findViewById(R.id.card_type);
			holder.cardNum = (TextView) view.findViewById(R.id.card_num);
			holder.cardWatermark = (ImageView) view.findViewById(R.id.card_watermark);
			view.setTag(holder);
		} else {
			holder = (CardViewHolder) view.getTag();
		}
		// Concatenating with an empty string turns prior into text whatever its type before the
		// trimmed comparison. For example, 1 or " 1" shows the label, and a null reference becomes
		// "null" and hides it.
		if("1".equals((cards.get(position).prior+"").trim())){
			holder.cardState.setText("默认");
			holder.cardState.setVisibility(View.VISIBLE);
		}else{
			// The label has to be hidden here because a recycled row may still show it from a card
			// bound earlier.
			holder.cardState.setVisibility(View.GONE);
		}
		// Matching uses contains, so the bank string only has to include the name; the first
		// branch that matches wins.
		if (bank.contains("招商银行")) {
			img = R.drawable.ic_cmbc;
			watermark = R.drawable.ic_cmbc_watermark;
		} else if (bank.contains("北京银行")) {
			img = R.drawable.ic_beijin_bank;
			watermark = R.drawable.ic_beijing_bank_watermark;
		} else if (bank.contains("工商银行")) {
			img = R.drawable.ic_icbc;
			watermark = R.drawable.ic_icbc_watermark;
		} else if (bank.contains("华夏银行")) {
			img = R.drawable.ic_hxb;
			watermark = R.drawable.ic_hxb_watermark;
		} else if (bank.contains("汇丰银行")) {
			img = R.drawable.ic_hsbc;
			watermark = R.drawable.ic_hsbc_watermark;
		} else if (bank.contains("中国人民银行")) {
			img = R.drawable.ic_pbc;
			watermark = R.drawable.ic_pbc_watermark;
		} else if (bank.contains("中国银行")) {
			img = R.drawable.ic_bc;
			watermark = R.drawable.ic_bc_watermark;
		} else if (bank.contains("中信银行")) {
			img = R.drawable.ic_ccb;
			watermark = R.drawable.ic_ccb_watermark;
		} else if (bank.contains("广发银行")) {
			img = R.drawable.ic_cgb;
			watermark = R.drawable.ic_cgb_watermark;
			bg = R.drawable.bg_blue;
		} else if (bank.contains("广州商业银行")) {
			img = R.drawable.ic_gzcb;
			watermark = R.drawable.ic_gzcb_watermark;
			bg = R.drawable.bg_blue;
		} else if (bank.contains("建设银行")) {
			img = R.drawable.ic_ccbank;
			watermark = R.drawable.ic_ccbank_watermark;
			bg = R.drawable.bg_blue;
		} else if (bank.contains("交通银行")) {
			img = R.drawable.ic_bocom;
			watermark = R.drawable.ic_bocom_watermark;
			bg = R.drawable.bg_blue;
		} else if (bank.contains("民生银行")) {
			img = R.drawable.ic_cmsb;
			watermark = R.drawable.ic_cmsb_watermark;
			bg = R.drawable.bg_blue;
		} else if (bank.contains("浦发银行")) {
			img = R.drawable.ic_spdb;
			watermark = R.drawable.ic_spdb_watermark;
			bg = R.drawable.bg_blue;
		} else if (bank.contains("上海银行")) {
			img = R.drawable.ic_bos;
			watermark = R.drawable.ic_bos_watermark;
			bg = R.drawable.bg_blue;
		} else if (bank.contains("深发银行")) {
			img = R.drawable.ic_sdb;
			watermark = R.drawable.ic_sdb_watermark;
			bg = R.drawable.bg_blue;
		} else if (bank.contains("兴业银行")) {
			img = R.drawable.ic_cib;
			watermark = R.drawable.ic_cib_watermark;
			bg = R.drawable.bg_blue;
		} else if (bank.contains("光大银行")) {
			img = R.drawable.ic_ceb;
			watermark = R.drawable.ic_ceb_watermark;
			bg = R.drawable.bg_violet;
		} else if (bank.contains("农业银行")) {
			img = R.drawable.ic_ab;
			watermark = R.drawable.ic_ab_watermark;
			bg = R.drawable.bg_green;
		} else if (bank.contains("中国邮政")) {
			img = R.drawable.ic_ems;
			watermark = R.drawable.ic_ems_watermark;
			bg = R.drawable.bg_green;
		} else {
			// unknown banks keep the UnionPay icons on a blue background
			bg = R.drawable.bg_blue;
		}

		holder.cardImg.setImageResource(img);
		holder.cardBg.setBackgroundResource(bg);
		// The watermark is set as the view's background, while the logo above is set as its image.
		holder.cardWatermark.setBackgroundResource(watermark);
		holder.cardName.setText(cards.get(position).bank);
		// The type label is fixed text, so every card is shown as a credit card whatever its data
		// holds.
		holder.cardType.setText("信用卡");
		holder.cardNum.setText(cards.get(position).lastNo);
		return view;
	}

	private class CardViewHolder {
		RelativeLayout cardBg;
		ImageView cardImg;
		TextView cardName;
		TextView cardType;
		TextView cardState;
		TextView cardNum;
		ImageView cardWatermark;
	}

}
