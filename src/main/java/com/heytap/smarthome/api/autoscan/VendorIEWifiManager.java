/*
 * Wraps vendor-specific wifi calls for IoT connect scanning and probe requests behind a lazily
 * created, process-wide singleton. The static mUseReflect flag decides how
 * getIOTConnectScanResults and sendIOTConnectProbeReq reach the vendor layer. When it is set, they
 * build the vendor wifi manager class through its Context constructor, cache it in mBase and call
 * it by reflection. Otherwise they delegate to ApiAdapterUtil. The static scan-busy, suspend and
 * resume helpers always use ApiAdapterUtil. isFeatherSupport reads mBase without creating it, so
 * supportVendorIE, getIOTConnectScanResults or sendIOTConnectProbeReq must have populated it
 * first. Failures are logged and turned into an empty list, false, or true for the feature check.
 */
package com.heytap.smarthome.api.autoscan;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.heytap.smarthome.api.autoscan.util.ApiAdapterUtil;
import com.heytap.smarthome.api.autoscan.util.LogUtil;
import com.heytap.smarthome.api.autoscan.util.ReflectHelp;
import com.oplus.compat.utils.util.UnSupportedApiVersionException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VendorIEWifiManager {
   /**
    * When true, scan results and probe requests go through reflection on mBase; when false, the
    * default for a static boolean, they go through ApiAdapterUtil.
    */
   public static boolean mUseReflect;
   private static final String TAG = VendorIEWifiManager.class.getSimpleName() + "1";
   /**
    * Vendor manager instance shared by all instance methods; stays null if its class or
    * constructor cannot be loaded, and each creating method retries on its next call.
    */
   private volatile Object mBase = null;
   private static volatile VendorIEWifiManager mInstance;

   private VendorIEWifiManager() {
   }

   /**
    * Double-checked locking: the outer read skips the lock once the instance exists, and the
    * volatile field plus the inner check keep construction to one instance.
    */
   public static VendorIEWifiManager getInstance() {
      if (mInstance == null) {
         synchronized(VendorIEWifiManager.class) {
            if (mInstance == null) {
               mInstance = new VendorIEWifiManager();
            }
         }
      }

      return mInstance;
   }

   /**
    * Reads a static String constant by reflection; a missing class or field, or any other
    * Throwable, leaves the empty-string default as the result.
    */
   public String getBroadcaseConst() {
      String action = "";

      try {
         Class localClass = Class.forName("android.net.wifi.IOplusWifiManager");
         Field field = localClass.getDeclaredField("IOT_CONNECT_SCAN_RESULTS_AVAILABLE_ACTION");
         field.setAccessible(true);
         action = (String)field.get(null);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return action;
   }

   public List<ScanResult> getIOTConnectScanResults(Context context) {
      LogUtil.d(TAG, "getIOTConnectScanResults come");
      Object result;
      if (mUseReflect) {
         // Lazily builds the vendor manager from the caller's Context; errors are only printed,
         // leaving mBase null for the check below.
         if (this.mBase == null) {
            try {
               Class localClass = Class.forName("android.net.wifi.OplusWifiManager");
               Constructor cons = localClass.getDeclaredConstructor(Context.class);
               cons.setAccessible(true);
               this.mBase = cons.newInstance(context);
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }

         if (this.mBase == null) {
            LogUtil.e(TAG, "mBase null");
            return new ArrayList();
         } else {
            result = ReflectHelp.invoke(this.mBase, "getIOTConnectScanResults");
            if (result != null) {
               try {
                  // A result that is not a List throws ClassCastException here, which the catch
                  // turns into an empty list.
                  List<ScanResult> filterResult = (List)result;
                  LogUtil.d(TAG, "getIOTConnectScanResults result.size=" + filterResult.size());
                  return filterResult;
               } catch (Throwable e) {
                  LogUtil.e(TAG, "getIOTConnectScanResults throwable");
                  return new ArrayList();
               }
            } else {
               LogUtil.d(TAG, "getIOTConnectScanResults result false");
               return new ArrayList();
            }
         }
      } else {
         // Empty-list default is kept when the adapter reports an unsupported API version.
         result = new ArrayList();

         try {
            result = ApiAdapterUtil.getIOTConnectScanResults();
         } catch (UnSupportedApiVersionException e) {
            LogUtil.d(TAG, "getIOTConnectScanResults UnSupportedApiVersionException");
         }

         LogUtil.d(TAG, "getIOTConnectScanResults result.size=" + ((List)result).size());
         return (List)result;
      }
   }

   /**
    * Adapter-only check; an unsupported API version yields false.
    */
   public static boolean iotConnectScanBusy() {
      boolean result = false;

      try {
         result = ApiAdapterUtil.iotConnectScanBusy();
      } catch (UnSupportedApiVersionException e) {
         LogUtil.d(TAG, "iotConnectScanBusy UnSupportedApiVersionException");
      }

      LogUtil.d(TAG, "iotConnectScanBusy result=" + result);
      return result;
   }

   /**
    * Asks the adapter to pause framework periodic scans for timeSeconds; returns false on an
    * unsupported API version or when the adapter returns false.
    */
   public static boolean suspendFWKPeriodicScan(int timeSeconds) {
      boolean result = false;

      try {
         result = ApiAdapterUtil.suspendFWKPeriodicScan(timeSeconds);
      } catch (UnSupportedApiVersionException e) {
         LogUtil.d(TAG, "suspendFWKPeriodicScan UnSupportedApiVersionException");
      }

      LogUtil.d(TAG, "suspendFWKPeriodicScan result=" + result);
      return result;
   }

   /**
    * Counterpart to suspendFWKPeriodicScan; an unsupported API version is only logged.
    */
   public static void resumeFWKPeriodicScan() {
      try {
         ApiAdapterUtil.resumeFWKPeriodicScan();
      } catch (UnSupportedApiVersionException e) {
         LogUtil.d(TAG, "resumeFWKPeriodicScan UnSupportedApiVersionException");
      }

   }

   public boolean isFeatherSupport(Context context) {
      // Looks up the feature constant on mBase's class and, only if it is a Long, passes it as a
      // primitive long to isFeatureSupported. A missing constant or a non-Boolean answer is
      // treated as supported.
      Object value = ReflectHelp.getFieldValue(this.mBase.getClass(), null, "OPLUS_WIFI_FEATURE_IOTConnect");
      if (value != null && value instanceof Long) {
         Object result = ReflectHelp.invoke(this.mBase, "isFeatureSupported", new Class[]{Long.TYPE}, new Object[]{value});
         if (result != null && result instanceof Boolean) {
            boolean filterResult = (Boolean)result;
            LogUtil.d(TAG, "isFeatureSupported result=" + filterResult);
            return filterResult;
         } else {
            LogUtil.d(TAG, "isFeatureSupported not support Boolean, so true");
            return true;
         }
      } else {
         LogUtil.d(TAG, "isFeatureSupported not support OPLUS_WIFI_FEATURE_IOTConnect, so true");
         return true;
      }
   }

   /**
    * Runs regardless of mUseReflect: builds mBase if needed and returns true only when a
    * sendIOTConnectProbeReq method taking (String, int[], String) is found; a lookup that throws
    * or returns null gives false.
    */
   public boolean supportVendorIE(Context context) {
      LogUtil.d(TAG, "supportVendorIE come");
      if (this.mBase == null) {
         try {
            Class localClass = Class.forName("android.net.wifi.OplusWifiManager");
            Constructor cons = localClass.getDeclaredConstructor(Context.class);
            cons.setAccessible(true);
            this.mBase = cons.newInstance(context);
         } catch (Throwable e) {
            LogUtil.w(TAG, "supportVendorIE OplusWifiManager not found");
         }
      }

      if (this.mBase == null) {
         LogUtil.w(TAG, "mBase null");
         return false;
      } else {
         Class mBaseClazz = this.mBase.getClass();

         try {
            if (ReflectHelp.getMethod(mBaseClazz, "sendIOTConnectProbeReq", new Class[]{String.class, int[].class, String.class}) != null) {
               return true;
            }
         } catch (Throwable e) {
            LogUtil.w(TAG, "supportVendorIE sendIOTConnectProbeReq not found");
         }

         return false;
      }
   }

   /**
    * Sends a probe request for ssid on the given frequencies and bssid, choosing reflection or the
    * adapter the same way as getIOTConnectScanResults.
    */
   public boolean sendIOTConnectProbeReq(Context context, String ssid, int[] freq, String bssid) {
      LogUtil.d(TAG, "sendIOTConnectProbeReq come");
      boolean result;
      if (mUseReflect) {
         if (this.mBase == null) {
            try {
               Class localClass = Class.forName("android.net.wifi.OplusWifiManager");
               Constructor cons = localClass.getDeclaredConstructor(Context.class);
               cons.setAccessible(true);
               this.mBase = cons.newInstance(context);
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }

         if (this.mBase == null) {
            LogUtil.e(TAG, "mBase null");
            return false;
         } else {
            // Explicit parameter types select the (String, int[], String) overload; a null or
            // non-Boolean return counts as false.
            Object obj = ReflectHelp.invoke(this.mBase, "sendIOTConnectProbeReq", new Class[]{String.class, int[].class, String.class}, new Object[]{ssid, freq, bssid});
            if (obj != null && obj instanceof Boolean) {
               result = (Boolean)obj;
               LogUtil.d(TAG, "sendIOTConnectProbeReq result=" + result);
               return result;
            } else {
               LogUtil.d(TAG, "sendIOTConnectProbeReq result false");
               return false;
            }
         }
      } else {
         // False is kept when the adapter reports an unsupported API version.
         result = false;

         try {
            result = ApiAdapterUtil.sendIOTConnectProbeReq(ssid, freq, bssid);
         } catch (UnSupportedApiVersionException e) {
            LogUtil.d(TAG, "sendIOTConnectProbeReq UnSupportedApiVersionException");
         }

         LogUtil.d(TAG, "sendIOTConnectProbeReq result=" + result);
         return result;
      }
   }
}
