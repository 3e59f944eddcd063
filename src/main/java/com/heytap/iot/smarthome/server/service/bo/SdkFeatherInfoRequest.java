package com.heytap.iot.smarthome.server.service.bo;

import java.util.List;

/**
 * Asks the server which features are open for the named packages.
 */
public class SdkFeatherInfoRequest {

    /**
     * The list is stored as given, not copied.
     */
    private List<String> nameList;

    public void setNameList(List<String> nameList) {
        this.nameList = nameList;
    }
}
