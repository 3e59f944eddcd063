/*
 * Posts a list of device names to the server's sdkFeatureInfo endpoint and parses the reply into
 * an SdkFeatherResponse. The constructor copies the names into the request object. onTask
 * serializes that object to JSON, builds headers with HeaderUtil from the same string, sends the
 * POST and reports the result through notifySuccess or notifyFailed.
 */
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

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：功能查询
 */
public class SdkFeatherInfoTransaction extends BaseTransaction {


    private static String TAG= NetHelper.TAG+".SdkFeatherInfoT";
    private ScanDiscoveryListener mScanDiscoveryListener;
    private SdkFeatherInfoRequest mRequest;
    private Context mContext;

    /**
     * The names are copied into a new list, so later changes to the caller's list do not alter the
     * request; a null list makes addAll throw NullPointerException here.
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
     * No query parameters are added; the URL is URL_BASE + URL_VERSION +
     * "/deviceDiscovery/sdkFeatureInfo", with both values read at call time.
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
            MediaType MEDIA_TYPE_TEXT = MediaType.get("application/json; charset=UTF-8");
            Gson gson = new Gson();
            // Serialized once, so the header builder and the request body receive the identical
            // string.
            String postString = gson.toJson(mRequest);

            OkHttpClient client= HttpsManager.getInstance().getClient(mContext);

            Request.Builder builder = HttpsManager.getInstance().getRequestBuilder(true);
            HeaderUtil.getHeaderMap(builder,mContext,false,mScanDiscoveryListener,postString);

            builder.url(getUrl());
            RequestBody body = RequestBody.create(MEDIA_TYPE_TEXT, postString);
            builder.post(body);
            Response response = client.newCall(builder.build()).execute();
            if (null != response) {
                String resString = new String(response.body().bytes());
                LogUtil.d(TAG, "body=" + resString);
                // Assigned before the code is checked, so onTask returns the parsed response even
                // when its code is non-zero and notifyFailed was called; it stays null for an
                // empty body, a null response or an exception before this point.
                sdkFeatherResponse=gson.fromJson(resString, SdkFeatherResponse.class);
                if (null != sdkFeatherResponse && sdkFeatherResponse.getCode() == 0) {
                    // HTTP_OK is 200 and is passed whatever the real HTTP status was; success
                    // depends only on the body's code being 0.
                    notifySuccess(sdkFeatherResponse, HttpURLConnection.HTTP_OK);
                    printSuccess(resString);
                } else if (null != sdkFeatherResponse) {
                    notifyFailed(sdkFeatherResponse.getCode(), sdkFeatherResponse.getMsg());
                    printFail(sdkFeatherResponse);
                } else {
                    notifyFailed(0, response.message());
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
