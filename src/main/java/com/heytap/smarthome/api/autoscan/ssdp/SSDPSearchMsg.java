package com.heytap.smarthome.api.autoscan.ssdp;

/**
 * M-SEARCH的消息体
 *
 */
public class SSDPSearchMsg {
    private int mMX = 1;// 等待设备响应时间
    /**
     * Holds the whole header line with its prefix, because toString appends it as is; a value
     * given without "ST: " yields a request with no ST header name.
     */
    private String mST = "ST: iot:rootdevice";

    public SSDPSearchMsg(String st) {
        mST = st;
    }

    public SSDPSearchMsg() {
    }

    public int getMX() {
        return mMX;
    }

    public String getST() {
        return mST;
    }

    public void setMX(int mX) {
        mMX = mX;
    }

    public void setST(String sT) {
        mST = sT;
    }

    /**
     * 实际SSDP报文内容如下：
     * <p>
     * M-SEARCH * HTTP/1.1
     * Host:239.255.255.250:1900
     * Man:"ssdp:discover"
     * MX:1
     * ST: iot:rootdevice
     */
    @Override
    public String toString() {
        StringBuilder mS = new StringBuilder();
        mS.append("M-SEARCH * HTTP/1.1\r\n");
        mS.append("Host:239.255.255.250:1900\r\n");
        mS.append("Man:\"ssdp:discover\"\r\n");
        mS.append("MX:" + mMX + "\r\n");
        mS.append(mST + "\r\n\r\n"); // 空行表示报文结束
        return mS.toString();
    }
}
