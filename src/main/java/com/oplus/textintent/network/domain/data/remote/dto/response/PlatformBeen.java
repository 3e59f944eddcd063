package com.oplus.textintent.network.domain.data.remote.dto.response;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The platform a share token opens: its type, apps, name, icon, card title, and whether it opens by deep link.
 */
@Keep
public class PlatformBeen {
    /**
     * Gson fills every field from the server answer. eventType is the only one with a setter, so
     * it is the only value the app can change after parsing.
     */
    private int type;
    /**
     * Null when the answer has no app list.
     */
    private List<String> appPackage;
    private String appName;
    private String downloadIcon;
    private String cardTitle;
    private int eventType;
    private boolean deepLink;

    public int getType() {
        return type;
    }

    public List<String> getAppPackage() {
        return appPackage;
    }

    public String getAppName() {
        return appName;
    }

    public String getDownloadIcon() {
        return downloadIcon;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public boolean isDeepLink() {
        return deepLink;
    }
}
