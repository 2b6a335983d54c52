/*
 * One bill entry that Gson fills from JSON, that OrmLite stores in the billing table, and that
 * Android passes between components as a Parcelable. Writing to a Parcel and reading from one must
 * visit the fields in the same order.
 */
package com.fentenix.pas.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 表示每条账单的信息
 */
@DatabaseTable(tableName = "billing")
public class Billing implements Parcelable {

    /**
     * Row key that OrmLite assigns on insert; it stays zero until the row is created.
     */
    @DatabaseField(generatedId = true)
    public int _id;

    /**
     * The JSON id is stored in column billing_id, apart from the local _id.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "billing_id")
    public String billingId;

    @SerializedName("parkingCode")
    @DatabaseField()
    public String parkingCode;

    @SerializedName("parkingName")
    @DatabaseField()
    public String parkingName;

    /**
     * 停车场图片
     */
    @SerializedName("parkingImg")
    @DatabaseField()
    public String parkingImg;

    @SerializedName("price")
    @DatabaseField()
    public double price;

    @SerializedName("payOrderId")
    @DatabaseField()
    public String payOrderId;

    @SerializedName("isMonthlyPay")
    @DatabaseField()
    public int isMonthlyPay;

    @SerializedName("startTime")
    @DatabaseField()
    public String startTime;

    @SerializedName("endTime")
    @DatabaseField()
    public String endTime;

    /**
     * Unlike the string start and end times, createTime is a long and is written with writeLong.
     */
    @SerializedName("createTime")
    @DatabaseField()
    public long createTime;

    @SerializedName("monthTime")
    @DatabaseField()
    public String monthTime;

    /**
     * Has no SerializedName, so Gson binds it from a key named account if one is present.
     */
    @DatabaseField()
    public String account;

    /**
     * OrmLite needs this no-argument constructor to build objects from query rows.
     */
    public Billing() {
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, with account before createTime.
     * Reordering either side mixes up the values.
     */
    private Billing(Parcel in) {

        _id = in.readInt();
        billingId = in.readString();
        parkingCode = in.readString();
        parkingName = in.readString();
        parkingImg = in.readString();
        price = in.readDouble();
        payOrderId = in.readString();
        isMonthlyPay = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        account = in.readString();
        createTime = in.readLong();
        monthTime = in.readString();


    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(_id);
        out.writeString(billingId);
        out.writeString(parkingCode);
        out.writeString(parkingName);
        out.writeString(parkingImg);
        out.writeDouble(price);
        out.writeString(payOrderId);
        out.writeInt(isMonthlyPay);
        out.writeString(startTime);
        out.writeString(endTime);
        out.writeString(account);
        out.writeLong(createTime);
        out.writeString(monthTime);
    }

    /**
     * Android uses this creator to rebuild Billing objects and arrays from a Parcel.
     */
    public static Parcelable.Creator<Billing> CREATOR = new Parcelable.Creator<Billing>() {

        @Override
        public Billing[] newArray(int size) {
            return new Billing[size];
        }

        @Override
        public Billing createFromParcel(Parcel in) {
            return new Billing(in);
        }

    };
}
