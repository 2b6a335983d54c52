/*
 * Base class for the app's activities. It lazily gets a shared ORMLite database helper the first
 * time one is asked for, and releases it when the activity is destroyed. It also forwards every
 * pause and resume to two analytics trackers.
 */
package com.fentenix.pas.activitys;

import android.support.v4.app.FragmentActivity;

import com.fentenix.analytics.EventTracker;
import com.fentenix.pas.db.PasSqliteOpenHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
    protected PasSqliteOpenHelper dbHelper = null;

    /**
     * The null check is repeated inside a lock on the class object, so only one acquisition
     * happens across all activity instances. Later calls return the cached helper.
     */
    public PasSqliteOpenHelper getDbHelper() {
        if (dbHelper == null) {
            synchronized (BaseActivity.class) {
                if (dbHelper == null) {
                    dbHelper = OpenHelperManager.getHelper(this,
                            PasSqliteOpenHelper.class);
                }
            }
        }
        return dbHelper;
    }

    public void releaseDbHelper() {
        if (dbHelper != null) {
            synchronized (BaseActivity.class) {
                if (dbHelper != null) {
                    // OpenHelperManager reference-counts getHelper calls, so each acquisition here
                    // is paired with exactly one release.
                    OpenHelperManager.releaseHelper();
                }
            }
            dbHelper = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseDbHelper();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		//调用统计方法
		EventTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//调用统计方法
		EventTracker.onResume(this);
	}
}
