/*
 * Builds identity keys, titles, equality checks and ignore requests for discovered devices, and
 * decides from stored scan history whether a device counts as recently seen. Each device kind (AP,
 * Bluetooth, SSDP) is keyed differently: AP uses the BSSID or MAC, Bluetooth the Bluetooth address
 * or MAC, and SSDP a composite of manufacture code, device id and category. Wrapper keys and
 * request keys share these formats. The history methods read the two timestamps on a
 * ScanDeviceItem. processShowByScanHistory also writes curTime back into one of them when the
 * device is not judged recent. processShowDataDetail looks the item up in the
 * MainDiscoveryDataManager scan list and only reads.
 */
package com.heytap.smarthome.api.scan.util;

import com.heytap.iot.smarthome.server.service.bo.DeviceIgnoreRequest;
import com.heytap.iot.smarthome.server.service.bo.DeviceIgnoreRequestBo;
import com.heytap.iot.smarthome.server.service.bo.DeviceRequestBo;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPScanEntity;
import com.heytap.smarthome.api.scan.cache.MainDiscoveryDataManager;
import com.heytap.smarthome.api.scan.db.entity.ScanDeviceItem;
import com.heytap.smarthome.api.scan.entity.DiscoveryBoWrapper;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryBoWrapperUtil {
    private static String TAG = "DiscoveryBoWrapperUtil";
    /**
     * Copied from Constants once, when the class loads; both history methods compare against these
     * values after dividing a timestamp difference by 1000.
     */
    public static long TIME_ONE_DAY = Constants.TIME_ONE_DAY;
    public static long TIME_ONE_30DAY = Constants.TIME_ONE_30DAY;
    /**
     * Joins the three parts of an SSDP key, so a part that itself contains "_" makes the key
     * ambiguous to split.
     */
    public static final String KEY_SEPARATOR = "_";

    /**
     * Always returns a request holding exactly one entry built from the wrapper's DiscoveryBo plus
     * the given ignoreType; the wrapper and its DiscoveryBo must be non-null.
     */
    public static DeviceIgnoreRequest createDeviceIgnoreRequest(int ignoreType, DiscoveryBoWrapper discoveryBoWrapper) {
        DeviceIgnoreRequest request = new DeviceIgnoreRequest();
        List<DeviceIgnoreRequestBo> requestBos = new ArrayList<>();

        DeviceIgnoreRequestBo bo = new DeviceIgnoreRequestBo();
        bo.setType(discoveryBoWrapper.getDiscoveryBo().getType());
        bo.setMac(discoveryBoWrapper.getDiscoveryBo().getMac());
        bo.setSsdpDeviceId(discoveryBoWrapper.getDiscoveryBo().getSsdpDeviceId());
        // The manufacture code is set only when the scan entity of the wrapper's own type carries
        // quick-app info.
        int type = discoveryBoWrapper.getDiscoveryBo().getType();
        // An unknown type leaves the manufacture code unset but still sends type, MAC and SSDP id.
        switch (type) {
            case DeviceRequestBo.TYPE_AP:
                if (null != discoveryBoWrapper.getWifiScanEntity() && null != discoveryBoWrapper.getWifiScanEntity().getQuickAppInfo()) {
                    bo.setManufactureCode(discoveryBoWrapper.getWifiScanEntity().getQuickAppInfo().getManufactureCode());
                }
                break;
            case DeviceRequestBo.TYPE_BLUE:
                if (null != discoveryBoWrapper.getBlueScanEntity() && null != discoveryBoWrapper.getBlueScanEntity().getQuickAppInfo()) {
                    bo.setManufactureCode(discoveryBoWrapper.getBlueScanEntity().getQuickAppInfo().getManufactureCode());
                }
                break;
            case DeviceRequestBo.TYPE_SSDP:
                if (null != discoveryBoWrapper.getSsdpScanEntity() && null != discoveryBoWrapper.getSsdpScanEntity().getQuickAppInfo()) {
                    bo.setManufactureCode(discoveryBoWrapper.getSsdpScanEntity().getQuickAppInfo().getManufactureCode());
                }
                break;
            default:
                break;
        }
        bo.setIgnoreType(ignoreType);
        requestBos.add(bo);
        request.setIgnoreRequestBos(requestBos);
        return request;
    }

    public static String getBlueScanEntityKey(BlueScanEntity entity) {
        return entity.getBlueEntity().getBlueAddress();
    }

    /**
     * Joins manufacturer, category and model names with no separator, so "X", "Plug", "S1" gives
     * "XPlugS1".
     */
    public static String getDeviceTitle(DiscoveryBoWrapper discoveryBoWrapper){
        return discoveryBoWrapper.getDiscoveryBo().getManufacturerName()+discoveryBoWrapper.getDiscoveryBo().getCategoryName()
                +discoveryBoWrapper.getDiscoveryBo().getModelName();
    }

    /**
     * AP and Bluetooth keys come straight from the scan entity of that type, which must be present
     * or this throws; any other type yields null.
     */
    public static String getDiscoveryBoWrapperKey(DiscoveryBoWrapper discoveryBoWrapper) {
        String mac;
        String key = null;
        switch (discoveryBoWrapper.getDiscoveryBo().getType()) {
            case DeviceRequestBo.TYPE_AP:
                mac = discoveryBoWrapper.getWifiScanEntity().getWifiEntity().getBssid();
                key = mac;
                break;
            case DeviceRequestBo.TYPE_BLUE:
                mac = discoveryBoWrapper.getBlueScanEntity().getBlueEntity().getBlueAddress();
                key = mac;
                break;
            case DeviceRequestBo.TYPE_SSDP:
                // Delegates to the SSDP entity key, whose manufacture part falls back to "" when
                // the entity has no quick-app info.
                key = getSsdpScanEntityKey(discoveryBoWrapper.getSsdpScanEntity());
                break;
            default:
                break;
        }
        return key;
    }

    /**
     * Builds a key from a server request object in the same format as getDiscoveryBoWrapperKey,
     * using the stored MAC for AP and Bluetooth and the request's own manufacture code for SSDP.
     */
    public static String getDiscoveryRequestBoKey(DeviceRequestBo bo) {
        switch (bo.getType()) {
            case DeviceRequestBo.TYPE_AP:
                return bo.getMac();
            case DeviceRequestBo.TYPE_BLUE:
                return bo.getMac();
            case DeviceRequestBo.TYPE_SSDP:
                return getSSDPEntityKey(bo);
            default:
                return null;
        }
    }

    /**
     * For manufacture code "m1", UUID "u9" and category "light", this yields "m1_u9_light";
     * without quick-app info it yields "_u9_light".
     */
    private static String getSSDPEntityKey(SSDPScanEntity entity) {
        String quickAppPlatId = "";
        if (null != entity.getQuickAppInfo()) {
            quickAppPlatId = entity.getQuickAppInfo().getManufactureCode();
        }
        return getSSDPEntityKey(quickAppPlatId, entity.getEntity().getUuid(), entity.getEntity().getCategory());
    }

    public static String getSsdpScanEntityKey(SSDPScanEntity entity) {
        return getSSDPEntityKey(entity);
    }

    private static String getSSDPEntityKey(DeviceRequestBo bo) {
        return getSSDPEntityKey(bo.getManufactureCode(), bo.getSsdpDeviceId(), bo.getCategory());
    }

    /**
     * String concatenation turns a null argument into the text "null" rather than throwing.
     */
    private static String getSSDPEntityKey(String manufactureCode, String ssdpDeviceId, String ssdpCategory) {
        return manufactureCode + KEY_SEPARATOR + ssdpDeviceId + KEY_SEPARATOR + ssdpCategory;
    }

    public static String getWifiScanEntityKey(WifiScanEntity entity) {
        return entity.getWifiEntity().getBssid();
    }

    /**
     * Two wrappers match only when their types are equal and their type-specific keys are equal;
     * any other type always returns false. The scan entity of the shared type must be non-null on
     * both wrappers.
     */
    public static boolean isEqual(DiscoveryBoWrapper discoveryBoWrapper1, DiscoveryBoWrapper discoveryBoWrapper2) {
        return discoveryBoWrapper1.getDiscoveryBo().getType() == discoveryBoWrapper2.getDiscoveryBo().getType() &&
                (
                        (discoveryBoWrapper1.getDiscoveryBo().getType() == DeviceRequestBo.TYPE_AP && discoveryBoWrapper1.getWifiScanEntity().getWifiEntity().getBssid().equals(discoveryBoWrapper2.getWifiScanEntity().getWifiEntity().getBssid()))
                                || (discoveryBoWrapper1.getDiscoveryBo().getType() == DeviceRequestBo.TYPE_BLUE && discoveryBoWrapper1.getBlueScanEntity().getBlueEntity().getBlueAddress().equals(discoveryBoWrapper2.getBlueScanEntity().getBlueEntity().getBlueAddress()))
                                || (discoveryBoWrapper1.getDiscoveryBo().getType() == DeviceRequestBo.TYPE_SSDP && getSsdpScanEntityKey(discoveryBoWrapper1.getSsdpScanEntity()).equals(getSsdpScanEntityKey(discoveryBoWrapper2.getSsdpScanEntity())))
                );
    }

    /**
     * Returns true when the device counts as recently seen: either timestamp is within one day, or
     * both are within thirty days. A zero timestamp means unset and never counts. On false,
     * curTime is written into one timestamp, so repeated sightings accumulate. Example: stamp1 is
     * ten days old and stamp2 is 0. The first two tests fail, so stamp2 is set to curTime and
     * false is returned. A call within the next day then returns true through the first test.
     */
    public static boolean processShowByScanHistory(long curTime, ScanDeviceItem scanDeviceItem) {
        if ((scanDeviceItem.getTimeStamp() != 0 && (curTime-scanDeviceItem.getTimeStamp()) /1000 < DiscoveryBoWrapperUtil.TIME_ONE_DAY)
                || (scanDeviceItem.getTimeStamp2() != 0 && (curTime-scanDeviceItem.getTimeStamp2()) /1000 < DiscoveryBoWrapperUtil.TIME_ONE_DAY) ) {
            LogUtil.d(DiscoveryBoWrapperUtil.TAG+"-ScanAp", "postProcessShowData-del1 timeStamp1="+scanDeviceItem.getTimeStamp()
                    +",stamp2="+scanDeviceItem.getTimeStamp2()+",curTime="+curTime
                    +",key="+scanDeviceItem.getDeviceKey());
            return true;
        } else if (scanDeviceItem.getTimeStamp() != 0 && (curTime-scanDeviceItem.getTimeStamp()) /1000 < DiscoveryBoWrapperUtil.TIME_ONE_30DAY
                && scanDeviceItem.getTimeStamp2() != 0 && (curTime-scanDeviceItem.getTimeStamp2()) /1000 < DiscoveryBoWrapperUtil.TIME_ONE_30DAY) {
            LogUtil.d(DiscoveryBoWrapperUtil.TAG+"-ScanAp", "postProcessShowData-del2 timeStamp1="+scanDeviceItem.getTimeStamp()
                    +",stamp2="+scanDeviceItem.getTimeStamp2()+",curTime="+curTime
                    +",key="+scanDeviceItem.getDeviceKey());
            return true;
        } else if (scanDeviceItem.getTimeStamp() != 0 && (curTime-scanDeviceItem.getTimeStamp()) /1000 < DiscoveryBoWrapperUtil.TIME_ONE_30DAY) {
            if (scanDeviceItem.getTimeStamp2() != 0 && (curTime-scanDeviceItem.getTimeStamp2()) /1000 < DiscoveryBoWrapperUtil.TIME_ONE_30DAY) {
                if (scanDeviceItem.getTimeStamp2() - scanDeviceItem.getTimeStamp() > 0) {

                    LogUtil.d(DiscoveryBoWrapperUtil.TAG+"-ScanAp", "postProcessShowData-update31 timeStamp1="+scanDeviceItem.getTimeStamp()
                            +",stamp2="+scanDeviceItem.getTimeStamp2()+",curTime="+curTime
                            +",key="+scanDeviceItem.getDeviceKey());
                    //刷新较旧的时间戳
                    scanDeviceItem.setTimeStamp(curTime);
                    LogUtil.d(DiscoveryBoWrapperUtil.TAG+"-ScanAp", "postProcessShowData-update32 timeStamp1="+curTime
                            +",stamp2="+scanDeviceItem.getTimeStamp2());
                } else {
                    LogUtil.d(DiscoveryBoWrapperUtil.TAG+"-ScanAp", "postProcessShowData-update41 timeStamp2="+scanDeviceItem.getTimeStamp()
                            +",stamp1="+scanDeviceItem.getTimeStamp()+",curTime="+curTime
                            +",key="+scanDeviceItem.getDeviceKey());
                    scanDeviceItem.setTimeStamp2(curTime);
                    LogUtil.d(DiscoveryBoWrapperUtil.TAG+"-ScanAp", "postProcessShowData-update42 timeStamp2="+curTime
                            +",stamp1="+scanDeviceItem.getTimeStamp());
                }
            } else {
                LogUtil.d(DiscoveryBoWrapperUtil.TAG+"-ScanAp", "postProcessShowData-update21 timeStamp2="+scanDeviceItem.getTimeStamp2()
                        +",stamp1="+scanDeviceItem.getTimeStamp()+",curTime="+curTime
                        +",key="+scanDeviceItem.getDeviceKey());
                scanDeviceItem.setTimeStamp2(curTime);
                LogUtil.d(DiscoveryBoWrapperUtil.TAG+"-ScanAp", "postProcessShowData-update22 timeStamp2="+curTime
                        +",stamp1="+scanDeviceItem.getTimeStamp());
            }
        } else {
            LogUtil.d(DiscoveryBoWrapperUtil.TAG+"-ScanAp", "postProcessShowData-update11 timeStamp1="+scanDeviceItem.getTimeStamp()
                    +",stamp2="+scanDeviceItem.getTimeStamp2()+",curTime="+curTime
                    +",key="+scanDeviceItem.getDeviceKey());
            scanDeviceItem.setTimeStamp(curTime);
            LogUtil.d(DiscoveryBoWrapperUtil.TAG+"-ScanAp", "postProcessShowData-update12 timeStamp1="+curTime
                    +",stamp2="+scanDeviceItem.getTimeStamp2());
        }
        return false;
    }

    /**
     * Applies the same two recency tests as processShowByScanHistory but never modifies
     * timestamps. It scans the shared scan list by device key and keeps looking past a matching
     * item that fails, so a later duplicate key can still return true. It returns false when no
     * item matches.
     */
    public static boolean processShowDataDetail(String key, long curTime) {
        ScanDeviceItem scanDeviceItem = null;
        for (ScanDeviceItem item : MainDiscoveryDataManager.getInstance().getScanList()) {
            if (item.getDeviceKey().equals(key)) {
                scanDeviceItem = item;
                if ((scanDeviceItem.getTimeStamp() != 0 && (curTime-scanDeviceItem.getTimeStamp()) /1000 < DiscoveryBoWrapperUtil.TIME_ONE_DAY)
                        || (scanDeviceItem.getTimeStamp2() != 0 && (curTime-scanDeviceItem.getTimeStamp2()) /1000 < DiscoveryBoWrapperUtil.TIME_ONE_DAY) ) {
                    LogUtil.d(TAG, "processShowDataDetail1-key="+key+",curTime="+curTime
                            +",scanDeviceTime1="+scanDeviceItem.getTimeStamp()
                            +",scanDeviceTime2="+scanDeviceItem.getTimeStamp2());
                    return true;
                } else if (scanDeviceItem.getTimeStamp() != 0 && (curTime-scanDeviceItem.getTimeStamp()) /1000 < DiscoveryBoWrapperUtil.TIME_ONE_30DAY
                        && scanDeviceItem.getTimeStamp2() != 0 && (curTime-scanDeviceItem.getTimeStamp2()) /1000 < DiscoveryBoWrapperUtil.TIME_ONE_30DAY) {
                    LogUtil.d(TAG, "processShowDataDetail2-key="+key+",curTime="+curTime
                            +",scanDeviceTime1="+scanDeviceItem.getTimeStamp()
                            +",scanDeviceTime2="+scanDeviceItem.getTimeStamp2());
                    return true;
                }
            }
        }
        return false;
    }
}
