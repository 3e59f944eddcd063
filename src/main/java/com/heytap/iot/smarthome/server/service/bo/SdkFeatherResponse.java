/*
 * Returns a map from a string key to a list of strings as a response, on top of whatever
 * AbstractResponse carries.
 */
package com.heytap.iot.smarthome.server.service.bo;

import java.util.HashMap;
import java.util.List;

public class SdkFeatherResponse extends AbstractResponse{

    /**
     * Declared as HashMap rather than Map, so callers must pass a HashMap. It stays null until set
     * and is shared with the caller, not copied.
     */
    private HashMap<String, List<String>> sdkFeatureMap;


    public HashMap<String, List<String>> getSdkFeatureMap() {
        return sdkFeatureMap;
    }

    public void setSdkFeatureMap(HashMap<String, List<String>> sdkFeatureMap) {
        this.sdkFeatureMap = sdkFeatureMap;
    }
}
