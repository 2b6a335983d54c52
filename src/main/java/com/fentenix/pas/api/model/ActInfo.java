/*
 * Activity detail with a type and with start and end times kept as strings.
 */
package com.fentenix.pas.api.model;

/**
 *活动明细类
 */
public class ActInfo {

    public String type;

    public String startTime;

    public String endTime;

}
