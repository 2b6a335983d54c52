/*
 * Gives access to stored Billing rows through ORMLite, built either from the app's open helper or
 * from a given connection source, and adds a per-account query.
 */
package com.fentenix.pas.db.dao;

import com.fentenix.pas.api.model.Billing;
import com.fentenix.pas.db.PasSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class BillingDao extends BaseDaoImpl<Billing, Integer> {
	
	public BillingDao(PasSqliteOpenHelper openHelper) throws SQLException {
		super(openHelper.getConnectionSource(), Billing.class);
	}
	
	public BillingDao(ConnectionSource connectionSource, Class<Billing> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
    public List<Billing> getBillingsOrderByCreateTime(String account)throws SQLException{
        QueryBuilder<Billing,Integer> queryBuilder = queryBuilder();
        // Returns only rows whose account column equals the given value, newest createTime first
        // because ascending is false.
        queryBuilder.where().eq("account", account);
        queryBuilder.orderBy("createTime", false);
        return query(queryBuilder.prepare());
    }

}
