/*
 * Lists the two option kinds the framework supports, SMS and EVENTTRIP.
 */
package com.coloros.analys.sdk;

public final class Constants {
    /**
     * 框架支持的option类型
     */
    public enum SupportType {
        SMS,
        EVENTTRIP
    }
}
