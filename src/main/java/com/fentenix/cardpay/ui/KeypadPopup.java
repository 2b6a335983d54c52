/*
 * Shows the numeric keypad from KeypadLayoutFactory at the bottom of an activity in a PopupWindow
 * and turns key taps into KeyPressListener calls. show() builds the view, finds each key and binds
 * its click handler, creates the popup window, then sends a message so that the handler displays
 * the window on a later turn of the message loop. The public static flags record per mode whether
 * a keypad is displayed: the handler sets one when it shows the window and the dismiss listener
 * clears it, so every instance shares them.
 */
package com.fentenix.cardpay.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fentenix.pas.R;

public class KeypadPopup {  
	  
    private Activity activity;  
    private KeyPressListener listener;  
    private View rootView;  
    public PopupWindow popupWindow;  
    private int mode;  
    /**
     * Static and public, so other code can test whether a keypad of a given mode is on screen; a
     * mode other than 1 to 3 never changes them.
     */
    public static boolean mode1Shown=false,mode2Shown=false,mode3Shown=false;  
      
    private Button button0,button1,button2,button3,button4,button5,button6,button7,button8,button9,clearButton;  
    ImageView deleteIcon;  
    private ImageView completeIcon;  
      
    /**
     * Created on the constructing thread's looper, so the window is shown on that thread after the
     * current message has finished rather than inside the show() call. It anchors to the first
     * child of the activity's content frame at the bottom, and it relies on show() having created
     * popupWindow first.
     */
    private Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            popupWindow.showAtLocation(((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0),  
                    Gravity.BOTTOM, 0, 0);  
            popupWindow.update();  
              
            switch(mode){  
            case 1:mode1Shown=true;break;  
            case 2:mode2Shown=true;break;  
            case 3:mode3Shown=true;break;  
            }  
        }  
    };  
      
    /**
     * Only stores its arguments; nothing is built until show().
     */
    public KeypadPopup(Activity activity, KeyPressListener listener, int mode){  
        this.activity=activity;  
        this.listener=listener;  
        this.mode=mode;  
    }  
      
    /**
     * Full width and content height. The dismiss listener clears the flag the handler set, so the
     * flag follows the window however it is closed.
     */
    private void setupPopup() {  
        popupWindow=new PopupWindow(rootView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
          
        popupWindow.setBackgroundDrawable(DrawableFactory.createOverlayBackground());  
          
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            @Override  
            public void onDismiss() {  
                switch(mode){  
                case 1:mode1Shown=false;break;  
                case 2:mode2Shown=false;break;  
                case 3:mode3Shown=false;break;  
                }  
            }  
        });  
    }  
  
    //Setup click listeners for buttons  
    private void bindButtons(){  
        // Each lookup must resolve to the id the layout factory gave that key; a lookup that finds
        // nothing returns null, and the setOnClickListener call below then throws.
        button0=(Button)rootView.findViewById(R.style.order_price_style);  
        button1=(Button)rootView.findViewById(com.fentenix.utils.R.style.AppBaseTheme);  
        button2=(Button)rootView.findViewById(com.fentenix.utils.R.style.AppTheme);  
        button3=(Button)rootView.findViewById(R.style.AlertDialog);  
        button4=(Button)rootView.findViewById(R.style.DialogTheme);  
        button5=(Button)rootView.findViewById(R.style.translucent);  
        button6=(Button)rootView.findViewById(R.style.hintTheme);  
        button7=(Button)rootView.findViewById(R.style.prompt_dialog);  
        button8=(Button)rootView.findViewById(R.style.icon_common_style);  
        button9=(Button)rootView.findViewById(R.style.edit_common_style);  
        clearButton=(Button)rootView.findViewById(R.style.dialog);  
        deleteIcon=(ImageView)rootView.findViewById(R.style.line_common_style);  
        completeIcon=(ImageView)rootView.findViewById(R.style.fentenix_prompt_dialog);  
          
        // Digit keys always send action 1 with their digit as the value.
        button0.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                listener.onKeyPress(1, "0");  
            }  
        });  
              
        button1.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                listener.onKeyPress(1, "1");  
            }  
        });  
          
        button2.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                listener.onKeyPress(1, "2");  
            }  
        });  
          
        button3.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                listener.onKeyPress(1, "3");  
            }  
        });  
          
        button4.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                listener.onKeyPress(1, "4");  
            }  
        });  
          
        button5.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                listener.onKeyPress(1, "5");  
            }  
        });  
          
        button6.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                listener.onKeyPress(1, "6");  
            }  
        });  
          
        button7.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                listener.onKeyPress(1, "7");  
            }  
        });  
          
        button8.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                listener.onKeyPress(1, "8");  
            }  
        });  
          
        button9.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                listener.onKeyPress(1, "9");  
            }  
        });  
          
        // The mode decides what clear sends. Mode 2 asks the listener to clear with action 3,
        // while modes 1 and 3 insert a value, "" or "X". In mode 1 the key is built disabled, so
        // this branch normally does not fire.
        clearButton.setOnClickListener(new View.OnClickListener() {              
            @Override  
            public void onClick(View v) {  
                switch(mode){  
                case 1:listener.onKeyPress(1, "");break;  
                case 2:listener.onKeyPress(3, "C");break;  
                case 3:listener.onKeyPress(1, "X");break;  
                }  
            }  
        });  
          
        deleteIcon.setOnClickListener(new View.OnClickListener() {               
            @Override  
            public void onClick(View v) {  
            	// A listener exception is printed and swallowed here, so a failing delete does not
            	// propagate out of the click handler.
            	try {
            		listener.onKeyPress(2, "");  
				} catch (Exception e) {
					e.printStackTrace();
				}
                 
            }  
        });  
          
        completeIcon.setOnClickListener(new View.OnClickListener() {             
            @Override  
            public void onClick(View v) {  
                // The listener gets action 4 before the window closes. If the listener throws, the
                // window stays open, because dismiss is inside the same try.
                try {
                	listener.onKeyPress(4, "");  
                	 
                	if(null != popupWindow){
                	 	popupWindow.dismiss();  
                	 }
				} catch (Exception e) {
					e.printStackTrace();
				}
                
            }  
        });  
    }  
      
    /**
     * The order matters: bindButtons needs the rootView that createContentView builds, and
     * setupPopup wraps that same view. A second call builds a new view and popup without
     * dismissing the previous one.
     */
    public void show(){  
        createContentView();  
        bindButtons();  
        setupPopup();  
          
        handler.sendEmptyMessage(0);  
    }  
      
    /**
     * Public, but a new rootView reaches the screen only through show(), which also rebinds the
     * keys and rewraps the view.
     */
    public void createContentView(){  
        rootView=KeypadLayoutFactory.createContentView(activity, mode);  
    }  
}
