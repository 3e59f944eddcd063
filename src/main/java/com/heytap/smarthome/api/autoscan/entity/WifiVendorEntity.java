/*
 * Serializable holder for vendor information-element data from a scan: binding status, capability
 * bit flags and raw byte arrays. Derived getters interpret the stored values. vendorPid is decoded
 * and split on '&' into category and two series parts. Capability bits decide L2 setup and PMK
 * support.
 */
package com.heytap.smarthome.api.autoscan.entity;

import java.io.Serializable;
import java.util.Arrays;

public class WifiVendorEntity implements Serializable {
   /**
    * isBind treats only STATUS_ALREADY_BIND (0) as bound, so both -1 and 1 read as not bound.
    */
   public static int STATUS_UNRECOGNIZED = -1;
   public static int STATUS_NEED_BIND = 1;
   public static int STATUS_ALREADY_BIND = 0;
   /**
    * Capability flags: bit 0 marks L2 setup and bit 1 marks PMK; a capability exactly equal to
    * CAP_DEFAULT (0) reports neither.
    */
   public static int CAP_DEFAULT = 0;
   public static int CAP_BIT_SUPPORT_L2SETUP = 1;
   public static int CAP_BIT_SUPPORT_PMK = 2;
   public int capability;
   public String pid;
   public int status;
   public byte[] vendorData;
   public byte[] random;
   public byte[] vendorPid;

   /**
    * Example: cap 3 gives 3 & 1 = 1, which matches CAP_BIT_SUPPORT_L2SETUP, so true; cap 2 gives
    * 0, so false.
    */
   public static boolean supportL2SetUp(int cap) {
      return cap == CAP_DEFAULT ? false : (cap & 1) == CAP_BIT_SUPPORT_L2SETUP;
   }

   public int getCapability() {
      return this.capability;
   }

   public String getPid() {
      return this.pid;
   }

   public int getStatus() {
      return this.status;
   }

   public byte[] getVendorData() {
      return this.vendorData;
   }

   public byte[] getRandom() {
      return this.random;
   }

   public byte[] getVendorPid() {
      return this.vendorPid;
   }

   /**
    * Decodes with the platform default charset and splits on '&'; a null vendorPid or fewer than
    * three parts yields null. Example: "A&B&C" gives [A, B, C]; "A&B&" gives [A, B], since split
    * drops trailing empties, and so null.
    */
   public String[] getVendorPidArray() {
      String[] vendorPidArray = null;
      if (this.vendorPid != null) {
         String vendorPidStr = new String(this.vendorPid);
         vendorPidArray = vendorPidStr.split("&");
         if (vendorPidArray == null || vendorPidArray.length < 3) {
            vendorPidArray = null;
         }
      }

      return vendorPidArray;
   }

   public String getCategory() {
      String[] array = this.getVendorPidArray();
      return array != null ? array[0] : null;
   }

   /**
    * A part of eight zeros is treated as absent and returned as null; getSeries2 does the same for
    * the third part.
    */
   public String getSeries1() {
      String[] array = this.getVendorPidArray();
      return array != null && !array[1].equals("00000000") ? array[1] : null;
   }

   public String getSeries2() {
      String[] array = this.getVendorPidArray();
      return array != null && !array[2].equals("00000000") ? array[2] : null;
   }

   public boolean isBind() {
      return this.status == STATUS_ALREADY_BIND;
   }

   public boolean isSupportL2SetUp() {
      return supportL2SetUp(this.capability);
   }

   /**
    * Example: capability 2 or 3 gives & 2 = 2, so true; capability 1 gives 0, so false.
    */
   public boolean isSupportPmk() {
      return this.capability == CAP_DEFAULT ? false : (this.capability & 2) == CAP_BIT_SUPPORT_PMK;
   }

   public void setCapability(int capability) {
      this.capability = capability;
   }

   public void setPid(String pid) {
      this.pid = pid;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public void setVendorData(byte[] vendorData) {
      this.vendorData = vendorData;
   }

   public void setRandom(byte[] random) {
      this.random = random;
   }

   public void setVendorPid(byte[] vendorPid) {
      this.vendorPid = vendorPid;
   }

   public String toString() {
      return "WifiVendorEntity{capability=" + this.capability + ", pid='" + this.pid + '\'' + ", status=" + this.status + ", vendorData=" + Arrays.toString(this.vendorData) + ", random=" + Arrays.toString(this.random) + ", vendorPid=" + Arrays.toString(this.vendorPid) + '}';
   }
}
