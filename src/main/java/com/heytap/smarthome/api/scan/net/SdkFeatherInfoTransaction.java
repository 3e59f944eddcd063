package com.heytap.smarthome.api.scan.net;

import android.content.Context;

import com.google.gson.Gson;
import com.heytap.iot.smarthome.server.service.bo.AbstractResponse;
import com.heytap.iot.smarthome.server.service.bo.SdkFeatherInfoRequest;
import com.heytap.iot.smarthome.server.service.bo.SdkFeatherResponse;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.okhttp.HttpsManager;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;

import h.a0;
import h.b0;
import h.v;
import h.x;
import h.z;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：功能查询
 */
public class SdkFeatherInfoTransaction extends BaseTransaction {


    /**
     * The dot gives a "sdkiotnet.SdkFeatherInfoT" tag, unlike the other transaction's tag, which
     * has no separator.
     */
    private static String TAG= NetHelper.TAG+".SdkFeatherInfoT";
    private ScanDiscoveryListener mScanDiscoveryListener;
    private SdkFeatherInfoRequest mRequest;
    private Context mContext;

    /**
     * The names are copied into a new list so later changes to the caller's list do not alter the
     * request. A null deviceNameList throws NullPointerException here.
     */
    public SdkFeatherInfoTransaction (Context context,List<String> deviceNameList, ScanDiscoveryListener scanDiscoveryListener){
        this.mContext=context;
        this.mScanDiscoveryListener=scanDiscoveryListener;

        List<String> sdkFeatherInfoNameList=new ArrayList<>();
        sdkFeatherInfoNameList.addAll(deviceNameList);

        mRequest=new SdkFeatherInfoRequest();
        mRequest.setNameList(sdkFeatherInfoNameList);
    }

    /**
     * Plain POST endpoint with no query string, so the URL does not depend on request state.
     */
    private String getUrl(){
        StringBuilder sb=new StringBuilder(UrlConfig.URL_BASE);
        sb.append(UrlConfig.URL_VERSION).append("/deviceDiscovery/sdkFeatureInfo");
        String genUrl = sb.toString();
        LogUtil.d(TAG,"request url="+genUrl);
        return genUrl;

    }

    private void printFail(AbstractResponse response){
        if(null!=response){
            LogUtil.e(TAG,"code : "+response.getCode()+", message="+response.getMsg()+", url="+getUrl());
        }else{
            LogUtil.e(TAG,"response null, url="+getUrl());
        }
    }

    private void printSuccess(String message){
        LogUtil.d(TAG,"net success,"+message);
    }

    @Override
    public SdkFeatherResponse onTask() {
        SdkFeatherResponse sdkFeatherResponse = null;
        try {
            // The JSON body is sent as UTF-8 with this content type.
            v MEDIA_TYPE_TEXT = v.d("application/json; charset=UTF-8");
            Gson gson = new Gson();
            String postString = gson.toJson(mRequest);

            x client= HttpsManager.getInstance().getClient(mContext);

            z.a builder = HttpsManager.getInstance().getRequestBuilder(true);
            // The serialized body is passed to the header builder, so headers are built from the
            // exact payload sent below.
            HeaderUtil.getHeaderMap(builder,mContext,false,mScanDiscoveryListener,postString);

            builder.l(getUrl());
            a0 body = a0.create(MEDIA_TYPE_TEXT, postString);
            builder.i(body);
            b0 response = client.b(builder.b()).execute();
            if (null != response) {
                String resString = new String(response.a().bytes());
                LogUtil.d(TAG, "body=" + resString);
                // Assigned before the code check, so on a non-zero code the parsed response is
                // still returned alongside notifyFailed.
                sdkFeatherResponse=gson.fromJson(resString, SdkFeatherResponse.class);
                if (null != sdkFeatherResponse && sdkFeatherResponse.getCode() == 0) {
                    // Success is reported with HTTP 200 no matter what status the server sent.
                    notifySuccess(sdkFeatherResponse, HttpURLConnection.HTTP_OK);
                    printSuccess(resString);
                } else if (null != sdkFeatherResponse) {
                    notifyFailed(sdkFeatherResponse.getCode(), sdkFeatherResponse.getMsg());
                    printFail(sdkFeatherResponse);
                } else {
                    notifyFailed(0, response.e());
                    printFail(sdkFeatherResponse);
                }
            } else {
                notifyFailed(0, null);
                printFail(null);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e(TAG,"exception : "+throwable.getMessage()+", url="+getUrl());
            notifyFailed(0, throwable);
        }
        return sdkFeatherResponse;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
