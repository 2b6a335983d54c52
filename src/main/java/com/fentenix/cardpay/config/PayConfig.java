/*
 * Supplies payment settings through a lazily created singleton: two fixed page URLs, and a send
 * count read from a ConfigStore created along with the first instance.
 */
package com.fentenix.cardpay.config;

import com.fentenix.cardpay.util.ConfigStore;

public class PayConfig {
	private static PayConfig instance = null;
	private static ConfigStore store = null;
	private PayConfig(){
		store = new ConfigStore();
	}
	
	public static PayConfig getInstance(){
		if(instance == null){
			instance = new PayConfig();
		}
		return instance;
	}
	
	public String getBankListUrl(){
		return "http://payment.example:8888/cardpay/cardpaybanklist.html";
	}
	
	public String getAgreementUrl(){
		return "http://payment.example:8888/cardpay/cardpayagreement.html";
	}
	
	/**
	 * Falls back to 5 whenever parsing fails; a stored value such as "abc" makes parseInt throw,
	 * and the default is kept.
	 */
	public int getSendTimes(){
		int result = 5;
		try {
			result = Integer.parseInt(store.get("send_times", "5"));
		} catch (Exception e) {
		}
		return result;
	}
	
}
