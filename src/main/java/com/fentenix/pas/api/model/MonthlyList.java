/*
 * Response that fills monthlyList with MonthlyInfo entries from the key of the same name.
 */
package com.fentenix.pas.api.model;

import java.util.List;

/**
 * 月租停车场列表
 */
public class MonthlyList extends BaseResponse {

    public List<MonthlyInfo> monthlyList;

}
