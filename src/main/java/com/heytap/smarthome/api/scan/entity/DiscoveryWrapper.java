/*
 * Groups a list of DiscoveryBoWrapper entries with an int value from, which defaults to 0. The
 * list starts empty and the getter returns it live.
 */
package com.heytap.smarthome.api.scan.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryWrapper implements Serializable {
    private int from;
    private List<DiscoveryBoWrapper> listDevices = new ArrayList();

    public int getFrom() {
        return this.from;
    }

    public List<DiscoveryBoWrapper> getListDevices() {
        return this.listDevices;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setListDevices(List<DiscoveryBoWrapper> list) {
        this.listDevices = list;
    }
}
