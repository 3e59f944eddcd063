/*
 * Carries the input of an event trip request, extending SourceData with an id, start and end
 * times, a default time zone id, a message body, its sender number and a date.
 */
package com.coloros.analys.sdk.beans.source;

import androidx.annotation.Keep;

import base.core.analysis.engine.api.bean.SourceData;

/**
 * 事件行程的接口输入参数
 */
@Keep
public class EventSourceInfo extends SourceData {
    public long mId;
    public long mStartTime;
    public long mEndTime;
    public String mDefaultTimeZoneId;
    public String mBody;
    public String mSmsNum;
    public long mDate;

    /**
     * 默认消息源号码
     */
    public static final String DEFAULT_SMS_NUM = "1065666";

    @Override
    public String toString() {
        String id = "mId:" + mId;
        String startTime = ", mStartTime:" + mStartTime;
        String endTime = ", mEndTime:" + mEndTime;
        String body = ", mBody:" + mBody;
        String defaultTimeZoneId = ", mDefaultTimeZoneId:" + mDefaultTimeZoneId;
        String smsNum = ", mSmsNum:" + mSmsNum;
        String date = ", mDate:" + mDate;
        return "EventTripSourceData {" + id + startTime + endTime + body + defaultTimeZoneId + smsNum + date + "}";
    }
}
