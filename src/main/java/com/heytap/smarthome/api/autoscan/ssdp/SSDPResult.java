package com.heytap.smarthome.api.autoscan.ssdp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The LAN devices found so far; the list is safe to add to from several threads.
 */
public class SSDPResult {
    private List<SSDPEntity> list = new CopyOnWriteArrayList<>();

    public List<SSDPEntity> getList() {
        return list;
    }

    /**
     * The new list replaces the copy-on-write default, so adding from several threads is safe only
     * if the new list allows it.
     */
    public void setList(List<SSDPEntity> list) {
        this.list = list;
    }
}
