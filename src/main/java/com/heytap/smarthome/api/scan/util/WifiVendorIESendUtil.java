/*
 * Builds a vendor-specific Wi-Fi information element around a serialized discovery request and
 * asks VendorIEWifiManager to send it in probe requests on the given channels. The element is laid
 * out as a tag byte, a length byte, three identifier bytes picked by a static flag, a type byte
 * and then the request body. It is hex-encoded before sending, and the send result is logged and
 * returned.
 */
package com.heytap.smarthome.api.scan.util;

import android.content.Context;

import com.heytap.smarthome.api.autoscan.VendorIEWifiManager;
import com.heytap.smarthome.api.autoscan.util.WifiVendorIEReceiveUtil;
import com.heytap.smarthome.quickconfig.QuickSetup;

import java.util.Arrays;

public class WifiVendorIESendUtil {
    public static String TAG = "WifiVendorIESendUtil-SmarthomeVendorIE";

    private static boolean mIsMidea = true;

    /**
     * 构建并发送探测请求数据
     */
    public static boolean sendDiscovery(Context context, int[] channels) {
        //构建精简探测包数据
        QuickSetup.DiscoveryReq.Builder builder = QuickSetup.DiscoveryReq.newBuilder();
        builder.setCapability(1);
        final byte[] bodyArr = builder.build().toByteArray();

        // Six header bytes precede the body. The length byte counts everything after the tag and
        // length bytes, that is the 3 identifier bytes, the type byte and the body. E.g. a 10-byte
        // body gives length 14 in a 16-byte array, and that length is stored in a single byte.
        byte[] resultArr = new byte[bodyArr.length + 6];
        int protBusLen = bodyArr.length + 4; //IE数据长度
        //以下为构建IE数据
        resultArr[0] = (byte) 0xDD;
        resultArr[1] = (byte) protBusLen;
        // The flag picks one of two fixed three-byte identifiers; the body and the other header
        // bytes are the same either way.
        if (mIsMidea) {
            resultArr[2] = 0x26;
            resultArr[3] = 0x48;
            resultArr[4] = 0x54;
        } else {
            resultArr[2] = (byte) 0xFC;
            resultArr[3] = (byte) 0xA5;
            resultArr[4] = (byte) 0xD0;
        }
        resultArr[5] = 1;
        System.arraycopy(bodyArr, 0, resultArr, 6, bodyArr.length);

        String vendorIEHex = WifiVendorIEReceiveUtil.byteToHex(resultArr);
        // channels may be null; it is passed on as is, and the log line below handles that case
        // separately.
        boolean result = VendorIEWifiManager.getInstance().sendIOTConnectProbeReq(context, vendorIEHex, channels, null);
        if(channels != null) {
            LogUtil.d(TAG, "sendDiscovery-result=" + result + ", vendorIE=" + vendorIEHex + ",channels=" + Arrays.toString(channels));
        }else {
            LogUtil.d(TAG, "sendDiscovery-result=" + result + ", vendorIE=" + vendorIEHex + ",channels null");
        }
        return result;
    }
}
