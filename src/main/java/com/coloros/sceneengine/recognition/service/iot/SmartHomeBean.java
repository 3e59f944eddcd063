/*
 * Serializable list of smart home devices, each with category, manufacturer and icon URL fields
 * mapped to the JSON keys category, manufacturer and icon and filled through setters.
 */
package com.coloros.sceneengine.recognition.service.iot;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class SmartHomeBean implements Serializable {
    @SerializedName("smartHomeInfo")
    public ArrayList<SmartHomeSingleInfo> mSmartHomeInfo = new ArrayList<>();

    @Keep
    public static class SmartHomeSingleInfo implements Serializable {
        @SerializedName("category")
        public String mCategoryName;

        @SerializedName("manufacturer")
        public String mManufacturerName;

        @SerializedName("icon")
        public String mIconUrl;

        /**
         * The explicit no-argument constructor lets an entry be created empty and filled field by
         * field.
         */
        public SmartHomeSingleInfo() {}

        public void setCategoryName(String categoryName) {
            this.mCategoryName  = categoryName;
        }

        public void setIconUrl(String iconUrl) {
            this.mIconUrl = iconUrl;
        }

        public void setManufacturerName(String manufacturerName) {
            this.mManufacturerName = manufacturerName;
        }
    }
}
