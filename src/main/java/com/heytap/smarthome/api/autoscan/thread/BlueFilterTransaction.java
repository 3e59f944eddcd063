/*
 * Filters a snapshot of Bluetooth devices against configured name rules on an IO thread and
 * reports the matches. filterBlueDevices builds the transaction, attaches the listener and hands
 * it to SchedulerUtil. onTask then tries each device against each rule and keeps one entry per
 * device address. It always reports the result through notifySuccess, with the scan step echoed
 * back so the caller can tell which step the list belongs to.
 */
package com.heytap.smarthome.api.autoscan.thread;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import com.heytap.smarthome.api.autoscan.entity.BlueEntity;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntity;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntityList;
import com.heytap.smarthome.api.autoscan.util.LogUtil;
import com.heytap.smarthome.api.autoscan.util.QrCodeParseUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlueFilterTransaction extends BaseTransaction {

    public static final String TAG = SchedulerUtil.TAG + BlueFilterTransaction.class.getSimpleName();

    /**
     * Own copy of the caller's list, so devices added to or removed from that list after
     * construction are not seen by onTask; the rule map is kept by reference.
     */
    private List<BluetoothDevice> mList = new ArrayList<>();
    /**
     * Passed through unchanged into the result's scan step.
     */
    private int mStep;
    private Map<NetworkConfigurationResponse.BlueToothRule, NetworkConfigurationResponse.QuickAppInfo> mBlueRuleMap;

    public BlueFilterTransaction(List<BluetoothDevice> list, int step, Map<NetworkConfigurationResponse.BlueToothRule, NetworkConfigurationResponse.QuickAppInfo> blueRuleMap) {
        mList.clear();
        mList.addAll(list);
        mStep = step;
        mBlueRuleMap = blueRuleMap;
    }

    public static void filterBlueDevices(List<BluetoothDevice> arrayList, int step,
                                         Map<NetworkConfigurationResponse.BlueToothRule, NetworkConfigurationResponse.QuickAppInfo> ruleMap, TransactionListener listener) {
        BaseTransaction t = new BlueFilterTransaction(arrayList, step, ruleMap);
        t.setListener(listener);
        SchedulerUtil.startIOTransaction(t);
    }

    @Override
    public BlueScanEntityList onTask() {
        BlueScanEntityList response = new BlueScanEntityList();

        List<BlueScanEntity> result = new ArrayList<>();
        response.setScanStep(mStep);
        response.setList(result);
        for (BluetoothDevice device : mList) {
            // Devices with a null or empty name are dropped before any rule is tried, since the
            // rules match on the name.
            if (TextUtils.isEmpty(device.getName())) {
                continue;
            }
            // With a null rule map no device can match, and an empty list is still reported.
            if (mBlueRuleMap != null) {
                for (Map.Entry<NetworkConfigurationResponse.BlueToothRule, NetworkConfigurationResponse.QuickAppInfo> entry : mBlueRuleMap.entrySet()) {
                    if (!(entry.getKey() instanceof NetworkConfigurationResponse.BlueToothRule)) {
                        LogUtil.w(TAG, "BlueToothRule error config");
                        continue;
                    }

                    List<String> keyWords = entry.getKey().getContains();
                    String regular = entry.getKey().getRegularExpression();
                    boolean needJumpWifiPage = entry.getKey().isJumpWifiPage();
                    if (QrCodeParseUtil.matchRegular(device.getName(), keyWords, regular)) {
                        // 在过滤过程中需要过滤已有的设备
                        boolean contain = false;
                        // The check is by Bluetooth address, so a device matching several rules is
                        // added once, with the app info and Wi-Fi-page flag of whichever matching
                        // rule the map's iteration order reaches first; a device listed twice in
                        // the input is also added once.
                        for (BlueScanEntity entity : result) {
                            if (entity.getBlueEntity().getBlueAddress().equals(device.getAddress())) {
                                contain = true;
                                break;
                            }
                        }
                        if (contain) {
                            continue;
                        }

                        NetworkConfigurationResponse.QuickAppInfo quickAppInfo = entry.getValue();
                        BlueScanEntity entity = new BlueScanEntity();
                        entity.setQuickAppInfo(quickAppInfo);
                        BlueEntity blueEntity = new BlueEntity();
                        blueEntity.setBlueName(device.getName());
                        blueEntity.setBlueAddress(device.getAddress());
                        entity.setBlueEntity(blueEntity);
                        entity.setJumpWifiPage(needJumpWifiPage);
                        result.add(entity);
                    }
                }
            }
        }
        // Success with code 200 is reported even when nothing matched.
        notifySuccess(response, 200);
        return response;
    }

}
