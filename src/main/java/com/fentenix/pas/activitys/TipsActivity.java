/*
 * One-time tip screen. On creation it stores 1 under the "ISSHOW" preference to mark the tip as
 * shown. Tapping the acknowledgment area deletes the stored "LOGIN_NAME" preference and closes the
 * screen.
 */
package com.fentenix.pas.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;

public class TipsActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    
    private LinearLayout imKnowLayout;

    private void initView() {
    	
    	imKnowLayout = (LinearLayout) findViewById(R.id.ll_im_know);
    	
    }
    
    private void bindListeners() {
    	
    	imKnowLayout.setOnClickListener(this);
    	
    }
    
    /**
     * Removing the saved login name is the only side effect of acknowledging; the screen closes
     * right after.
     */
    private void removeLoginNameAndFinish() {
    	
    	PrefUtils.remove(context, "LOGIN_NAME");
    	
    	finish();
    	
    }
    
    @Override
    public void onClick(View v) {
    	
        switch(v.getId()) {
        
        case R.id.ll_im_know:	//我知道
        	removeLoginNameAndFinish();
        	break;
        	
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the preference helpers can be given this activity as their context.
        context = this;
        setContentView(R.layout.activity_tips);
        
        initView();
        bindListeners();
        
        PrefUtils.putInt(context, "ISSHOW", 1);
        
    }
}
