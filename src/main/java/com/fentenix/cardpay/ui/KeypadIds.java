/*
 * Fixed view ids for the keypad keys, one array per row, which KeypadLayoutFactory assigns to the
 * keys it creates.
 */
package com.fentenix.cardpay.ui;

public class KeypadIds {	
	static final int row1Ids[]=new int[]{
		2131230720,
		2131230721,
		2131230722
	};		
	static final int row2Ids[]=new int[]{
		2131230724,
		2131230725,
		2131230726
	};		
	static final int row3Ids[]=new int[]{
		2131230728,
		2131230729,
		2131230730
	};	  
	static final int bottomRowIds[]=new int[]{
		2131230733,
		2131230727,
		2131230731
	};		
}
