/*
 * Serializable record for one scanned access point. It pairs radio readings (bssid, capabilities,
 * frequency, level, rssi, 5 GHz flag, timestamp) with optional parsed vendor data. Setters store
 * values as given, with no validation or derivation, so calculatelevel and is5G hold whatever the
 * caller computed.
 */
package com.heytap.smarthome.api.autoscan.entity;

import java.io.Serializable;

public class WifiEntity implements Serializable {
   private String bssid;
   private String capabilities;
   private int level;
   /**
    * Stored separately from level; nothing in this class links the two values.
    */
   private int calculatelevel;
   private int frequency;
   private boolean is5G;
   /**
    * Null unless a caller attaches vendor data; it serializes along with this entity because
    * WifiVendorEntity is also Serializable.
    */
   private WifiVendorEntity wifiVendorEntity;
   private String ssid;
   private long timeStamp;
   private int rssi;

   public String getBssid() {
      return this.bssid;
   }

   public String getCapabilities() {
      return this.capabilities;
   }

   public int getLevel() {
      return this.level;
   }

   public int getCalculatelevel() {
      return this.calculatelevel;
   }

   public int getFrequency() {
      return this.frequency;
   }

   public boolean isIs5G() {
      return this.is5G;
   }

   public WifiVendorEntity getWifiVendorEntity() {
      return this.wifiVendorEntity;
   }

   public String getSsid() {
      return this.ssid;
   }

   public long getTimeStamp() {
      return this.timeStamp;
   }

   public int getRssi() {
      return this.rssi;
   }

   public void setBssid(String bssid) {
      this.bssid = bssid;
   }

   public void setCapabilities(String capabilities) {
      this.capabilities = capabilities;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setCalculatelevel(int calculatelevel) {
      this.calculatelevel = calculatelevel;
   }

   public void setFrequency(int frequency) {
      this.frequency = frequency;
   }

   public void setIs5G(boolean is5G) {
      this.is5G = is5G;
   }

   public void setWifiVendorEntity(WifiVendorEntity wifiVendorEntity) {
      this.wifiVendorEntity = wifiVendorEntity;
   }

   public void setSsid(String ssid) {
      this.ssid = ssid;
   }

   public void setTimeStamp(long timeStamp) {
      this.timeStamp = timeStamp;
   }

   public void setRssi(int rssi) {
      this.rssi = rssi;
   }

   /**
    * Leaves out wifiVendorEntity, timeStamp and rssi, so logged output shows no vendor data.
    */
   public String toString() {
      return "WifiEntity [ssid=" + this.ssid + ", capabilities=" + this.capabilities + ", level=" + this.level + ", calculatelevel=" + this.calculatelevel + ", frequency=" + this.frequency + ", is5G=" + this.is5G + ", bssid=" + this.bssid + "]";
   }
}
