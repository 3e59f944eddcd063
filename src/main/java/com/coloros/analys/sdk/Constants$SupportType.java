package com.coloros.analys.sdk;

/**
 * 框架支持的option类型
 */

public enum Constants$SupportType {
    /**
     * Each constant names an option type the framework accepts; keep the order if ordinals are
     * relied on.
     */
    SMS,
    EVENTTRIP
}
