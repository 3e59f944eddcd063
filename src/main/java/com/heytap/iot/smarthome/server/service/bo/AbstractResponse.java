package com.heytap.iot.smarthome.server.service.bo;

/**
 * The envelope of every server answer: code 0 is success, msg says why otherwise.
 */
public class AbstractResponse {

    /**
     * Zero means success. Read msg only when code is not zero.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
