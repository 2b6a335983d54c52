/*
 * Reads and deletes stored Car rows per account through ORMLite; each delete method first runs the
 * matching query and then deletes the rows it returned.
 */
package com.fentenix.pas.db.dao;

import com.fentenix.pas.api.model.Car;
import com.fentenix.pas.db.PasSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CarDao extends BaseDaoImpl<Car, Integer> {

	public CarDao(PasSqliteOpenHelper openHelper) throws SQLException {
		super(openHelper.getConnectionSource(), Car.class);
	}

	public CarDao(ConnectionSource connectionSource, Class<Car> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Removes every car of the account by deleting the list the ordered query returns; the sort
	 * order has no effect here.
	 */
	public void deleteAll(String account) throws SQLException {
		delete(getCarOrderById(account));
	}

	public void deleteByIdWithAccount(String account,String carNumId) throws SQLException {
		delete(getCarById(account,carNumId));
	}

	public Car getCarById(String account,String carNumId) throws SQLException {
        QueryBuilder<Car,Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("account", account).and().eq("carNum_id", carNumId);
        List<Car> cars = query(queryBuilder.prepare());
        // No match gives null; if several rows share the account and carNum_id, only the first one
        // returned is used.
        if(cars == null || cars.size() == 0){
			return null;
		}
		return cars.get(0);
	}

	public List<Car> getCarOrderById(String account) throws SQLException {
		QueryBuilder<Car, Integer> queryBuilder = queryBuilder();
		queryBuilder.where().eq("account", account);
		// Sorted by carNum_id descending, since ascending is false.
		queryBuilder.orderBy("carNum_id", false);
		return query(queryBuilder.prepare());
	}
}
