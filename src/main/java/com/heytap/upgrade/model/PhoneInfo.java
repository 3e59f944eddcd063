package com.heytap.upgrade.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device and app fields that a check request carries.
 */
public class PhoneInfo {
    public String product_code;
    public String version_code;
    public String platform;
    public String rom_version;
    public String mobile_name;
    public String brand;
    public String region;
    public String openId;
    public String imei;

    /** The set fields by name; the check request sends the same map as its query. */
    public Map<String, String> toStatMap() {
        Map<String, String> map = new LinkedHashMap<>();
        put(map, "product_code", product_code);
        put(map, "version_code", version_code);
        put(map, "platform", platform);
        put(map, "rom_version", rom_version);
        put(map, "mobile_name", mobile_name);
        put(map, "brand", brand);
        put(map, "region", region);
        // A null openId is left out, which lets the check task fill it from its provider.
        put(map, "openId", openId);
        put(map, "imei", imei);
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "PhoneInfo" + toStatMap();
    }
}
