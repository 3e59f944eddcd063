/*
 * Pulls vendor-specific information-element payloads out of Wi-Fi scan results and decodes them as
 * QuickSetup protobuf messages. The two length checks pick elements by element ID 221 and a
 * four-byte prefix whose fourth byte separates the device-configuration kind (0x04) from the
 * discovery kind (0x02). The extraction methods join the payloads of the matching elements of one
 * scan result. The result methods then walk a list of scan results and turn the first payload that
 * parses into a VendorIEStatus. The only shared state is a volatile flag that, together with the
 * API level, gates vendor-IE support, and the hex helpers exist mainly for logging.
 */
package com.heytap.smarthome.api.autoscan.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.heytap.smarthome.api.autoscan.VendorIEWifiManager;
import com.heytap.smarthome.api.autoscan.entity.VendorIEStatus;
import com.heytap.smarthome.api.autoscan.entity.WifiVendorEntity;
import com.heytap.smarthome.quickconfig.QuickSetup;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WifiVendorIEReceiveUtil {

    private static String TAG = "WifiVendorIEReceiveUtil-SmarthomeVendorIE";
    /**
     * Lookup table indexed by a nibble value from 0 to 15, giving the uppercase hex digit.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so {0x0A, 0xFF} gives "0AFF";
     * null gives an empty string, which lets the log calls pass a possibly null payload.
     */
    public static String byteToHex(byte[] bytes) {
        if(bytes == null) {
            return "";
        }

        // 定义存放转换后的16进制数的字符数组（长度为原二进制数的2倍）
        char[] hexChars = new char[bytes.length * 2];
        // 遍历字节数组，将每个字节转换为对应的两位16进制数
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255 before shifting, so -1 becomes
            // 255 and maps to "FF" rather than indexing with a negative value.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    // 将字符串转换为字节数组的方法
    public static byte[] hexToByte(String hexString) {
        // Reads two characters per byte, so a trailing odd character is ignored; "ABC" yields the
        // single byte 0xAB.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Parses each pair as a base-16 int and narrows it, so "FF" gives 255 and then byte
            // -1; a non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).intValue();
        }
        return bytes;
    }

    /**
     * Volatile so that a value set on one thread is seen by supportVendorIE callers on other
     * threads.
     */
    private static volatile boolean mSupportVendorIE = false;

    public static void setSupportVendorIE(boolean supportVendorIE) {
        mSupportVendorIE = supportVendorIE;
    }

    public static boolean supportVendorIE() {
        // Both conditions must hold; ScanResult.getInformationElements, which the extraction
        // methods rely on, exists only from API level R.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mSupportVendorIE;
    }

    /**
     * True only for element ID 221 with at least five bytes, the prefix FC A5 D0, and a fourth
     * byte of 0x02 or 0x04; it accepts either kind that the two length methods check separately.
     */
    public static boolean isFCA5D0Vendor(int eid, byte[] bytes) {
        if (eid != 221) {
            return false;
        }

        if (bytes != null && bytes.length > 4) {
            if ((bytes[0] & 0xff) == 0xFC && (bytes[1] & 0xff) == 0xA5 && (bytes[2] & 0xff) == 0xD0) {
                if ((bytes[3] & 0xff) == 0x02 || (bytes[3] & 0xff) == 0x04) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first scan result whose payload parses to RESULT or STATUS is returned; results
     * that have no payload, fail to parse, or set neither case are skipped, and null means none
     * matched.
     */
    public static VendorIEStatus getConfigDeviceResult(Context context,boolean isConfigDevice) {

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        List<ScanResult> resultArray = new ArrayList<>();
        // Iterates over a copy of the list returned by WifiManager rather than that list itself.
        resultArray.addAll(results);
        VendorIEStatus vendorIEStatus = null;
        for (ScanResult scanResult:resultArray) {
            // Always extracts the configuration kind (0x04); isConfigDevice is used here only in
            // the log text.
            byte[] vendorIE = getScanResultVendorIE(scanResult, true);
            if(vendorIE == null) {
                continue;
            }
            try {
                QuickSetup.SetupResp setupResp = QuickSetup.SetupResp.parseFrom(vendorIE);
                QuickSetup.SetupResp.CodeCase codeCase = setupResp.getCodeCase();
                if(codeCase == QuickSetup.SetupResp.CodeCase.RESULT) {
                    LogUtil.d(TAG, "getConfigDeviceResult isConfigDevice=" + isConfigDevice
                            + ","+"RESULT="+setupResp.getResult().getNumber()+",STATUS="+setupResp.getStatusValue());
                    vendorIEStatus = new VendorIEStatus();
                    vendorIEStatus.setStatus(VendorIEStatus.STATUS_RESULT);
                    // For RESULT the enum number of the result is stored; in the STATUS branch the
                    // status value goes into the same result field, and the status constant tells
                    // the two apart.
                    vendorIEStatus.setResult(setupResp.getResult().getNumber());
                    // Carries the scan result's own timestamp so callers can judge how fresh the
                    // answer is.
                    vendorIEStatus.setTimeStamp(scanResult.timestamp);
                    return vendorIEStatus;
                } else if (codeCase == QuickSetup.SetupResp.CodeCase.STATUS) {
                    LogUtil.d(TAG, "getConfigDeviceResult isConfigDevice=" + isConfigDevice
                            + ","+"STATUS="+setupResp.getStatusValue()+",RESULT="+setupResp.getResult().getNumber());
                    vendorIEStatus = new VendorIEStatus();
                    vendorIEStatus.setStatus(VendorIEStatus.STATUS_STATUS);
                    vendorIEStatus.setResult(setupResp.getStatusValue());
                    vendorIEStatus.setTimeStamp(scanResult.timestamp);
                    return vendorIEStatus;
                } else {
                    LogUtil.e(TAG, "getConfigDeviceResult codeCase error");
                }
            } catch (Throwable error) {
                error.printStackTrace();
                LogUtil.e(TAG, "getConfigDeviceResult codeCase e="+error.getMessage());

            }
        }
        return null;
    }

    /**
     * Same search as getConfigDeviceResult, but over the scan results supplied by
     * VendorIEWifiManager.getIOTConnectScanResults, and it also logs each joined payload in hex.
     */
    public static VendorIEStatus getConfigDeviceResultOrigin(Context context,boolean isConfigDevice) {
        List<ScanResult> listVendor = VendorIEWifiManager.getInstance().getIOTConnectScanResults(context);
        LogUtil.d(TAG, "getConfigDeviceResultOrigin listVendor.size()="+listVendor.size());
        List<ScanResult> resultArray = new ArrayList<>();
        resultArray.addAll(listVendor);
        VendorIEStatus vendorIEStatus = null;
        for (ScanResult scanResult:resultArray) {
            byte[] vendorIE = getScanResultVendorIEOrigin(scanResult, true);
            if(vendorIE == null) {
                continue;
            }
            LogUtil.d(TAG,"getConfigDeviceResultOrigin all isConfigDevice=" + isConfigDevice +",vendorIE bytes ="+byteToHex(vendorIE)+",timeStamp="+scanResult.timestamp);
            try {
                QuickSetup.SetupResp setupResp = QuickSetup.SetupResp.parseFrom(vendorIE);
                QuickSetup.SetupResp.CodeCase codeCase = setupResp.getCodeCase();
                if(codeCase == QuickSetup.SetupResp.CodeCase.RESULT) {
                    LogUtil.d(TAG, "getConfigDeviceResultOrigin isConfigDevice=" + isConfigDevice
                            + ","+"RESULT="+setupResp.getResult().getNumber());
                    vendorIEStatus = new VendorIEStatus();
                    vendorIEStatus.setStatus(VendorIEStatus.STATUS_RESULT);
                    vendorIEStatus.setResult(setupResp.getResult().getNumber());
                    vendorIEStatus.setTimeStamp(scanResult.timestamp);
                    return vendorIEStatus;
                } else if (codeCase == QuickSetup.SetupResp.CodeCase.STATUS) {
                    LogUtil.d(TAG, "getConfigDeviceResultOrigin isConfigDevice=" + isConfigDevice
                            + ","+"STATUS="+setupResp.getStatusValue());
                    vendorIEStatus = new VendorIEStatus();
                    vendorIEStatus.setStatus(VendorIEStatus.STATUS_STATUS);
                    vendorIEStatus.setResult(setupResp.getStatusValue());
                    vendorIEStatus.setTimeStamp(scanResult.timestamp);
                    return vendorIEStatus;
                } else {
                    LogUtil.e(TAG, "getConfigDeviceResultOrigin codeCase error");
                }
            } catch (Throwable error) {
                error.printStackTrace();
                LogUtil.e(TAG, "getConfigDeviceResultOrigin codeCase e="+error.getMessage());

            }
        }
        return null;
    }

    /**
     * Returns the full element length, including the four prefix bytes, when the element is ID
     * 221, longer than four bytes, starts with either three-byte prefix shown, and has 0x04 as its
     * fourth byte; otherwise returns -1. For example, a 10-byte matching element returns 10, and
     * the caller keeps bytes 4 to 9.
     */
    public static int getConfigDeviceVendorDataLength(int eid, byte[] bytes) {

        if(eid != 221) {
            return -1;
        }
        if(bytes == null || bytes.length <= 4) {
            return -1;
        }

        if((bytes[0] & 0xff) == 0xFC && (bytes[1] & 0xff) == 0xA5 && (bytes[2] & 0xff) == 0xD0) {
            if ((bytes[3] & 0xff) == 0x04) {
                return bytes.length;
            }
        } else if((bytes[0] & 0xff) == 0x26 && (bytes[1] & 0xff) == 0x48 && (bytes[2] & 0xff) == 0x54) {
            if ((bytes[3] & 0xff) == 0x04) {
                return bytes.length;
            }
        }
        return -1;

    }

    /**
     * Same check as getConfigDeviceVendorDataLength except that the fourth byte must be 0x02.
     */
    public static int getDiscoveryVendorDataLength(int eid, byte[] bytes) {

        if(eid != 221) {
            return -1;
        }
        if(bytes == null || bytes.length <= 4) {
            return -1;
        }

        if((bytes[0] & 0xff) == 0xFC && (bytes[1] & 0xff) == 0xA5 && (bytes[2] & 0xff) == 0xD0) {
            if ((bytes[3] & 0xff) == 0x02) {
                return bytes.length;
            }
        } else if((bytes[0] & 0xff) == 0x26 && (bytes[1] & 0xff) == 0x48 && (bytes[2] & 0xff) == 0x54) {
            if ((bytes[3] & 0xff) == 0x02) {
                return bytes.length;
            }
        }
        return -1;

    }

    /**
     * Joins the payloads of all matching elements, in element order and with each four-byte prefix
     * removed, into one array, or returns null if none match.
     */
    public static byte[] getScanResultVendorIE(ScanResult scanResult,boolean isConfigDevice) {
        byte[] vendorIE = null;
        int offset = 0;
        for (final ScanResult.InformationElement element : scanResult.getInformationElements()) {

            ByteBuffer byteBufferArray = element.getBytes();
            // The element's byte array is read by reflection from its field named "bytes"; the
            // ByteBuffer from getBytes is only printed in the log.
            byte[] bytes = (byte[]) ReflectHelp.getFieldValue(element, "bytes");
            int vendorDataLength;
            if(isConfigDevice) {
                vendorDataLength = getConfigDeviceVendorDataLength(element.getId(), bytes);
            } else {
                vendorDataLength = getDiscoveryVendorDataLength(element.getId(), bytes);
            }
            if(vendorDataLength > 0) {
                if(vendorIE == null) {
                    // Example: elements of 10 and 8 bytes first make a 6-byte array; the second
                    // grows it to 6 + 8 - 4 = 10 bytes and copies its 4 payload bytes at offset 6.
                    vendorIE = new byte[vendorDataLength-4];
                } else {
                    byte[] temp = new byte[vendorIE.length + vendorDataLength - 4];
                    // The old content is kept at the front, so offset, which always equals the
                    // filled length, stays valid for the copy below.
                    System.arraycopy(vendorIE,0,temp,0,vendorIE.length);
                    vendorIE = temp;
                }
                System.arraycopy(bytes, 4, vendorIE, offset, vendorDataLength-4);
                LogUtil.d(TAG,"getScanResultByte isConfigDevice=" + isConfigDevice +",receive byteBufferArray = "+ byteToHex(bytes)+",byteBuffer="+byteBufferArray);
                offset += vendorDataLength - 4;
            } else {
                LogUtil.d(TAG,"getScanResultByte isConfigDevice=" + isConfigDevice +",receive continue byteLength = "+ vendorDataLength);
            }

        }
        LogUtil.d(TAG, "getScanResultByte isConfigDevice=" + isConfigDevice + ",vendorIE =" +byteToHex(vendorIE));
        return vendorIE;
    }

    /**
     * Same join as getScanResultVendorIE, but it also logs every element's raw bytes before
     * filtering.
     */
    public static byte[] getScanResultVendorIEOrigin(ScanResult scanResult, boolean isConfigDevice) {
        byte[] vendorIE = null;
        int offset = 0;
        for (final ScanResult.InformationElement element : scanResult.getInformationElements()) {

            ByteBuffer byteBufferArray = element.getBytes();
            byte[] bytes = (byte[]) ReflectHelp.getFieldValue(element, "bytes");
            LogUtil.d(TAG,"getScanResultVendorIEOrigin test isConfigDevice=" + isConfigDevice +",receive byteBufferArray = "+ byteToHex(bytes)+",byteBuffer="+byteBufferArray);

            int vendorDataLength;
            if(isConfigDevice) {
                vendorDataLength = getConfigDeviceVendorDataLength(element.getId(), bytes);
            } else {
                vendorDataLength = getDiscoveryVendorDataLength(element.getId(), bytes);
            }
            if(vendorDataLength > 0) {
                if(vendorIE == null) {
                    vendorIE = new byte[vendorDataLength-4];
                } else {
                    byte[] temp = new byte[vendorIE.length + vendorDataLength - 4];
                    System.arraycopy(vendorIE,0,temp,0,vendorIE.length);
                    vendorIE = temp;
                }
                System.arraycopy(bytes, 4, vendorIE, offset, vendorDataLength-4);
                LogUtil.d(TAG,"getScanResultVendorIEOrigin isConfigDevice=" + isConfigDevice +",receive byteBufferArray = "+ byteToHex(bytes)+",byteBuffer="+byteBufferArray);
                offset += vendorDataLength - 4;
            } else {
                LogUtil.d(TAG,"getScanResultVendorIEOrigin isConfigDevice=" + isConfigDevice +",receive continue byteLength = "+ vendorDataLength);
            }

        }
        LogUtil.d(TAG, "getScanResultVendorIEOrigin isConfigDevice=" + isConfigDevice + ",vendorIE =" +byteToHex(vendorIE));
        return vendorIE;
    }

    /**
     * Returns an entity only when the bytes parse as DiscoveryResp and
     * WifiVendorEntity.supportL2SetUp accepts the capability; otherwise, or on any Throwable, it
     * returns null.
     */
    public static WifiVendorEntity getDiscoveryVendorEntity(byte[] bytes, String ssid) {
        try {
            QuickSetup.DiscoveryResp discoveryResp = QuickSetup.DiscoveryResp.parseFrom(bytes);
            if (WifiVendorEntity.supportL2SetUp(discoveryResp.getCapability())) {

                WifiVendorEntity wifiVendorEntity = new WifiVendorEntity();
                wifiVendorEntity.setCapability(discoveryResp.getCapability());
                wifiVendorEntity.setPid(discoveryResp.getPid());
                // Maps the two known statuses to the entity's constants; any other value,
                // including one the enum does not recognise, becomes STATUS_UNRECOGNIZED.
                if(discoveryResp.getStatus() == QuickSetup.DiscoveryResp.Status.ALREADY_BIND) {
                    wifiVendorEntity.setStatus(WifiVendorEntity.STATUS_ALREADY_BIND);
                } else if(discoveryResp.getStatus() == QuickSetup.DiscoveryResp.Status.NEED_BIND) {
                    wifiVendorEntity.setStatus(WifiVendorEntity.STATUS_NEED_BIND);
                } else {
                    wifiVendorEntity.setStatus(WifiVendorEntity.STATUS_UNRECOGNIZED);
                }
                // The protobuf ByteString fields are converted to plain byte arrays for the
                // entity.
                wifiVendorEntity.setVendorData(discoveryResp.getVendorData().toByteArray());
                wifiVendorEntity.setRandom(discoveryResp.getRandom().toByteArray());
                wifiVendorEntity.setVendorPid(discoveryResp.getVendorPid().toByteArray());
                // The vendorPid bytes are decoded with the platform default charset only for this
                // log line.
                LogUtil.d(TAG, "getDiscoveryVendorEntity success-ssid="+ssid+",vendorPid="+new String(discoveryResp.getVendorPid().toByteArray()));
                return wifiVendorEntity;
            } else {
                LogUtil.d(TAG, "getDiscoveryVendorEntity capibility not supportL2SetUp-ssid="+ssid);
            }
            return null;
        } catch (Throwable error) {
            error.printStackTrace();
            LogUtil.e(TAG, "getDiscoveryVendorEntity error="+error.getMessage()+",ssid="+ssid);
            return null;
        }
    }
}
