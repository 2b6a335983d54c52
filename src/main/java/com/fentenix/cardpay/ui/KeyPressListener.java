package com.fentenix.cardpay.ui;

/**
 * Called on the UI thread from the keypad's click handlers.
 */
public interface KeyPressListener {  
    // action: 1 insert value, 2 delete one, 3 clear, 4 complete
    public void onKeyPress(int action, String value);  
}
