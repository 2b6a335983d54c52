/*
 * Creates and upgrades the local SQLite database file through ORMLite, with one table for Billing
 * records and one for Car records. Android calls onCreate when the file is first made and
 * onUpgrade when DATABASE_VERSION rises. BillingDao and CarDao take their connection source from
 * this helper.
 */
package com.fentenix.pas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fentenix.pas.api.model.Billing;
import com.fentenix.pas.api.model.Car;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class PasSqliteOpenHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = PasSqliteOpenHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "paspo.db";
	/**
	 * Raising this number makes Android call onUpgrade on existing installs, which empties both
	 * tables.
	 */
	private static final int DATABASE_VERSION = 1;

	@SuppressWarnings("unused")
	private Context context;

	public PasSqliteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// A failure is rethrown unchecked, so opening the database fails instead of going on
			// without tables.
			TableUtils.createTableIfNotExists(connectionSource, Billing.class);
			TableUtils.createTableIfNotExists(connectionSource, Car.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create databases", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if (oldVersion >= newVersion) {
			return;
		}
		try {
			Log.i(TAG, "onUpgrade");
			// Both tables are dropped, with errors for a missing table ignored, and then rebuilt
			// empty, so all stored rows are lost.
			TableUtils.dropTable(connectionSource, Billing.class, true);
			TableUtils.dropTable(connectionSource, Car.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}
}
