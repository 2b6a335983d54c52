/*
 * Builds the numeric keypad view entirely in code: a header with a complete icon, three rows of
 * the digits 1 to 9, and a bottom row with a clear key, 0 and a delete icon. createContentView is
 * the entry point. It stores the activity, the mode and a button height in static fields that
 * every private helper reads, so it must run before any of them, and all builds share that state.
 * Each key gets a fixed id from KeypadIds or a resource constant, so that KeypadPopup can find it
 * afterwards and attach listeners.
 */
package com.fentenix.cardpay.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentenix.cardpay.ui.res.ResourceUtil;
import com.fentenix.pas.R;

public class KeypadLayoutFactory {
    private static Activity activity;  
    /**
     * Shared static settings: textSize is passed to setTextSize, mode is overwritten by each
     * createContentView call, and buttonHeight is recomputed there from the screen height.
     */
    private static int textSize=20,mode=2,buttonHeight=150;  
      
  
    public static int getScreenHeight(Activity act) {  
        DisplayMetrics dm = getDisplayMetrics(act);  
          
        return dm.heightPixels;  
    }  
        /**
         * Key height scales with the screen at one fifteenth of its height in pixels; for example
         * 1920 / 15 gives 128 px per key and 64 px for the header. No click handling is set here;
         * KeypadPopup places the returned wrapper in its popup window.
         */
        public static View createContentView(Activity activity, int mode){  
        KeypadLayoutFactory.activity=activity;  
        KeypadLayoutFactory.mode=mode;  
          
        buttonHeight=getScreenHeight(KeypadLayoutFactory.activity)/15;
          
        LinearLayout rootLayout=new LinearLayout(KeypadLayoutFactory.activity);  
        rootLayout.setPadding(0, 0, 0, 0);  
        rootLayout.setLayoutParams(createBottomLayoutParams());  
        rootLayout.setOrientation(LinearLayout.VERTICAL);  
        // The dialog background fills the panel with the border color, which shows through the 3
        // px margins between keys as grid lines.
        rootLayout.setBackgroundDrawable(DrawableFactory  
                .createDialogBackground(KeypadLayoutFactory.activity));  
          
        rootLayout.addView(createCompleteIcon(),createHeaderParams());  
        rootLayout.addView(createKeyRow(1, 1, 2, 3));  
        rootLayout.addView(createKeyRow(2, 4, 5, 6));  
        rootLayout.addView(createKeyRow(3, 7, 8, 9));  
        rootLayout.addView(createBottomRow());  
          
        RelativeLayout bottomLayout=new RelativeLayout(KeypadLayoutFactory.activity);  
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(
 		       RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLayout.setBackgroundColor(0xFFF00FFF);
        // rootLayout is added with these wrapper params, which replace the ones it was given
        // earlier from createBottomLayoutParams.
        bottomLayout.addView(rootLayout, params);  
        return bottomLayout;  
    }  
      
    /**
     * row selects the id array, and any value other than 1 to 3 falls back to the row 1 ids. The
     * three keys share the width equally through weight 1. The first two keys carry a right margin
     * and the last only a bottom margin, so the rightmost column sits flush with the edge.
     */
    private static LinearLayout createKeyRow(int row, int num1, int num2, int num3){  
        int[] ids=KeypadIds.row1Ids;  
        switch(row){  
        case 1:ids=KeypadIds.row1Ids;break;  
        case 2:ids=KeypadIds.row2Ids;break;  
        case 3:ids=KeypadIds.row3Ids;break;  
        }  
          
        LinearLayout rowLayout=new LinearLayout(activity);  
        rowLayout.setLayoutParams(createMatchWrapParams());  
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);  
          
        Button button1=new Button(activity);  
        button1.setId(ids[0]);  
        button1.setText(num1+"");  
        button1.setTextSize(textSize);  
        button1.setHeight(buttonHeight);  
        button1.setBackgroundDrawable(DrawableFactory.createButtonBackground(activity));  
        rowLayout.addView(button1, createKeyParamsRightMargin());
  
        Button button2=new Button(activity);  
        button2.setId(ids[1]);  
        button2.setText(num2+"");  
        button2.setTextSize(textSize);  
        button2.setHeight(buttonHeight);  
        button2.setBackgroundDrawable(DrawableFactory.createButtonBackground(activity)); 
        rowLayout.addView(button2, createKeyParamsRightMargin());
  
        Button button3=new Button(activity);  
        button3.setId(ids[2]);  
        button3.setText(num3+"");  
        button3.setTextSize(textSize);  
        button3.setHeight(buttonHeight);  
        button3.setBackgroundDrawable(DrawableFactory.createButtonBackground(activity)); 
       rowLayout.addView(button3, createKeyParamsBottomMargin());
          
        return rowLayout;  
    }  
      
    private static RelativeLayout.LayoutParams createBottomLayoutParams(){  
    	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
        params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM); 
        params.setMargins(0,0,0,0);
        return params;  
    }  
      
    private static DisplayMetrics getDisplayMetrics(Activity act){  
          
        DisplayMetrics dm=new DisplayMetrics();  
        @SuppressWarnings("deprecation")
		Display display=act.getWindowManager().getDefaultDisplay();  
        display.getMetrics(dm);  
          
        return dm;  
    }  
      
    private static ViewGroup.LayoutParams createMatchWrapParams(){  
        return new ViewGroup.LayoutParams(  
                ViewGroup.LayoutParams.MATCH_PARENT,  
                ViewGroup.LayoutParams.WRAP_CONTENT);  
    }  
      
    /**
     * Width 0 with weight 1 splits the row width evenly among its keys, and the 3 px right and
     * bottom margins form the gaps between columns and rows.
     */
    private static LinearLayout.LayoutParams createKeyParamsRightMargin(){  
        LinearLayout.LayoutParams result=  
                new LinearLayout.LayoutParams(0,  
                        ViewGroup.LayoutParams.WRAP_CONTENT);  
        result.weight=1;  
        result.setMargins(0, 0, 3, 3);  
        return result;  
    }  
      
    private static LinearLayout.LayoutParams createKeyParamsBottomMargin(){  
        LinearLayout.LayoutParams result= 
                new LinearLayout.LayoutParams(0,  
                        ViewGroup.LayoutParams.WRAP_CONTENT);  
        result.weight=1;  
        result.setMargins(0, 0, 0, 3);  
        return result;  
    }  
      
    /**
     * Used in the bottom row, where keys need a gap between columns but none below, since no row
     * follows.
     */
    private static LinearLayout.LayoutParams createKeyParamsEndMargin(){  
        LinearLayout.LayoutParams result=   
                new LinearLayout.LayoutParams(0,  
                        ViewGroup.LayoutParams.WRAP_CONTENT);  
        result.weight=1;  
        result.setMargins(0, 0, 3, 0);  
        return result;  
    }  
      
    /**
     * No margins; used for the delete icon, the last cell of the bottom row.
     */
    private static LinearLayout.LayoutParams createKeyParams(){  
        LinearLayout.LayoutParams result=  
                new LinearLayout.LayoutParams(0,  
                        ViewGroup.LayoutParams.WRAP_CONTENT);  
        result.weight=1;  
        result.setMargins(0, 0, 0, 0);  
        return result;  
    }  
      
    /**
     * Full width and half the key height, with 3 px above and below to separate the header from
     * the panel edge and from the first row.
     */
    private static LinearLayout.LayoutParams createHeaderParams(){  
        LinearLayout.LayoutParams result=  
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  
                        buttonHeight/2);  
        result.setMargins(0, 3, 0, 3);  
        return result;  
    }  
      
    private static ImageView createCompleteIcon(){  
         ImageView completeIcon = new ImageView(activity);  
         // The complete icon takes a resource constant as its id, and KeypadPopup looks it up by
         // the same constant to attach the finish handler.
         completeIcon.setId(R.style.fentenix_prompt_dialog);  
         completeIcon.setBackgroundDrawable(DrawableFactory  
                 .createButtonBackground(activity));  
           
         completeIcon.setImageResource(ResourceUtil.getDrawableId(activity, "complete_icon"));  
         return completeIcon;  
    }  
      
    /**
     * The clear key's label and state depend on mode: 1 gives a blank, disabled key, 2 shows "C"
     * and 3 shows "X", and any other mode leaves it unlabelled. It uses the highlight background,
     * unlike the digit keys.
     */
    private static LinearLayout createBottomRow(){  
        LinearLayout rowLayout=new LinearLayout(activity);  
        rowLayout.setLayoutParams(createMatchWrapParams());  
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);  
          
        Button clearButton=new Button(activity);  
        clearButton.setId(KeypadIds.bottomRowIds[0]);  
        switch(mode){  
        case 1:clearButton.setText("");clearButton.setEnabled(false);break;  
        case 2:clearButton.setText("C");break;  
        case 3:clearButton.setText("X");break;  
        }  
        clearButton.setTextSize(textSize);  
        clearButton.setHeight(buttonHeight);  
        // Fake bold draws the label thicker without needing a bold typeface.
        clearButton.getPaint().setFakeBoldText(true);	 
        clearButton.setBackgroundDrawable(DrawableFactory.createHighlightBackground(activity));  
        rowLayout.addView(clearButton, createKeyParamsEndMargin());  
          
        Button button0=new Button(activity);  
        button0.setId(KeypadIds.bottomRowIds[1]);  
        button0.setText("0");  
        button0.setTextSize(textSize);  
        button0.setHeight(buttonHeight);  
        button0.setBackgroundDrawable(DrawableFactory.createButtonBackground(activity)); 
        rowLayout.addView(button0, createKeyParamsEndMargin());  
          
        // Delete is an image view rather than a button, showing the drawable named "delete_icon".
        // It still gets the state background, so presses show.
        ImageView deleteIcon=new ImageView(activity);  
        deleteIcon.setId(KeypadIds.bottomRowIds[2]);  
        deleteIcon.setBackgroundDrawable(DrawableFactory.createButtonBackground(activity)); 
        deleteIcon.setImageResource(ResourceUtil.getDrawableId(activity, "delete_icon") );  
        rowLayout.addView(deleteIcon, createKeyParams());  
          
        return rowLayout;  
    }  
}
