/*
 * Holds one device found on the LAN as five text fields, each null until its setter runs. Because
 * every field is a String, the object serializes without extra work. It does not override equals,
 * so two entries for the same uuid stay distinct in a list.
 */
package com.heytap.smarthome.api.autoscan.ssdp;

import java.io.Serializable;

/**
 * A device found on the LAN: its id, category, name, maker and address.
 */
public class SSDPEntity implements Serializable {
    private String uuid;
    private String category;
    private String name;
    private String manufacture;
    private String ip;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
