/*
 * Response whose monthlyInfoList key binds to this field by name.
 */
package com.fentenix.pas.api.model;

import java.util.List;

/**
 * 可办理月租的停车场列表
 */
public class MonthlyInfoList extends BaseResponse {

    public List<MonthlyInfo> monthlyInfoList;

}
