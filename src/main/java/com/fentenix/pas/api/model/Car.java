/*
 * One car entry used both for the car table and for JSON. Gson binds fields by their names, while
 * OrmLite stores carNumId in column carNum_id.
 */
package com.fentenix.pas.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 单辆车的信息，为与数据库匹配
 */
@DatabaseTable(tableName = "car")
public class Car {

    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField(columnName = "carNum_id")
    public String carNumId;

    @DatabaseField
    public String carNumColor;

    @DatabaseField
    public String carNum;

    @DatabaseField
    public String account;

    @DatabaseField
    public String carIcon;

}
