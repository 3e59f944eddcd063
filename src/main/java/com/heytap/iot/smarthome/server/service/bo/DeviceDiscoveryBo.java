/*
 * Describes one discovered sub-device as a serializable value object. It combines identity fields
 * (MAC, SSDP device id, manufacturer, model), display data, a list of DeviceJumpResult entries and
 * optional ScoreRules. ScoreRules wraps an array of ScoringTable rows, and each row pairs an int
 * rssi with a score held as a String. Getters and setters pass references straight through, so the
 * list and array set on an instance are shared with the caller. toString prints only a subset of
 * the fields.
 */
package com.heytap.iot.smarthome.server.service.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 探测到的单个子设备信息
 */
public class DeviceDiscoveryBo implements Serializable {

    /**
     * Left out of toString, unlike name or mac.
     */
    private String attachment;

    /**
     * 子设备二级分类名
     */
    private String categoryName;

    /**
     * Serializing the outer object also writes this list and each DeviceJumpResult, which
     * implements Serializable. If the list implementation is not serializable, writing fails with
     * NotSerializableException.
     */
    private List<DeviceJumpResult> deviceJumpResultList;

    /**
     * 子设备图标
     */
    private String icon;

    /**
     * A primitive int, so it reads 0 when never set. It is left out of toString.
     */
    private int localBindType;

    /**
     * 子设备MAC
     */
    private String mac;

    /**
     * 厂商编码
     */
    private String manufacturerCode;

    /**
     * 厂商名
     */
    private String manufacturerName;

    /**
     * 子设备型号名
     */
    private String modelName;

    private String name;

    /**
     * Held as an int rather than a boolean. Like localBindType, it is not printed by toString.
     */
    private int needToWifiPage;

    private int position;

    /**
     * May stay null, since nothing here builds a default. It is omitted from toString, so the
     * printed form of a discovery never shows its scoring.
     */
    private ScoreRules scoreRules;

    private String ssdpDeviceId;

    /**
     * A primitive int that toString prints first; it reads 0 when never set.
     */
    private int type;

    public String getAttachment() {
        return attachment;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this object.
     */
    public List<DeviceJumpResult> getDeviceJumpResultList() {
        return deviceJumpResultList;
    }

    public String getIcon() {
        return icon;
    }

    public int getLocalBindType() {
        return localBindType;
    }

    public String getMac() {
        return mac;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getName() {
        return name;
    }

    public int getNeedToWifiPage() {
        return needToWifiPage;
    }

    public int getPosition() {
        return position;
    }

    public ScoreRules getScoreRules() {
        return scoreRules;
    }

    public String getSsdpDeviceId() {
        return ssdpDeviceId;
    }

    public int getType() {
        return type;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDeviceJumpResultList(List<DeviceJumpResult> deviceJumpResultList) {
        this.deviceJumpResultList = deviceJumpResultList;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLocalBindType(int localBindType) {
        this.localBindType = localBindType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedToWifiPage(int needToWifiPage) {
        this.needToWifiPage = needToWifiPage;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setScoreRules(ScoreRules scoreRules) {
        this.scoreRules = scoreRules;
    }

    public void setSsdpDeviceId(String ssdpDeviceId) {
        this.ssdpDeviceId = ssdpDeviceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints type, the identity and display fields, position and the jump list, whose entries
        // render through DeviceJumpResult.toString. attachment, localBindType, needToWifiPage and
        // scoreRules are left out. A null string field prints inside quotes, e.g. name='null'.
        return "DeviceDiscoveryBo{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", ssdpDeviceId='" + ssdpDeviceId + '\'' +
                ", manufacturerName='" + manufacturerName + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", modelName='" + modelName + '\'' +
                ", icon='" + icon + '\'' +
                ", position=" + position +
                ", deviceJumpResultList=" + deviceJumpResultList +
                '}';
    }

    /**
     * Declared static, so it can be built without an enclosing DeviceDiscoveryBo. Serializable like
     * the outer class, so a discovery with score rules can be serialized.
     */
    public static class ScoreRules implements Serializable {

        /**
         * The same array is shared with the caller through both the getter and the setter. It is
         * null when never set.
         */
        private ScoringTable[] scoringTable;

        public ScoringTable[] getScoringTable() {
            return scoringTable;
        }

        public void setScoringTable(
                ScoringTable[] scoringTable) {
            this.scoringTable = scoringTable;
        }
    }

    /**
     * One row of a scoring table, pairing an int rssi with a score string. Nothing here enforces
     * any ordering of rows or uniqueness of rssi across them.
     */
    public static class ScoringTable implements Serializable {

        private int rssi;
        /**
         * Held as a String, so any numeric use must parse it first.
         */
        private String score;

        public int getRssi() {
            return rssi;
        }

        public String getScore() {
            return score;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }
}
