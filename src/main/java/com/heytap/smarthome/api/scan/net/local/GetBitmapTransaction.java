/*
 * Downloads an image over HTTP and hands it to an AIDL callback. getBitmap queues a transaction
 * with no listener on the shared IO runner, and onTask fetches and decodes the image. It passes
 * the result to IBitmapCallback once and then recycles the bitmap. Results reach the caller only
 * through that callback, never through a transaction listener or the return value.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.iot.aidl.IBitmapCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetBitmapTransaction extends BaseTransaction {
    private static String TAG = "GetBitMap";

    private String mUrl;
    private IBitmapCallback mCallback;

    public GetBitmapTransaction(String url, IBitmapCallback callback) {
        mUrl = url;
        mCallback = callback;
    }

    /**
     * 获取网络图片
     *
     * @param url 网址
     */
    public static void getBitmap(String url, IBitmapCallback callback) {
        GetBitmapTransaction transaction = new GetBitmapTransaction(url, callback);
        // With a null listener, nothing is announced through the transaction's own notify path, so
        // the callback is the only way the result gets out.
        transaction.setListener(null);
        NetHelper.getInstance().startIOTransaction(transaction);
    }

    /**
     * @param url 网址
     * @return 返回Bitmap对象
     */
    private static Bitmap getImageBitmap(String url) {
        // Null comes back for an empty url, a malformed url, any IOException while connecting or
        // reading, or a stream BitmapFactory cannot decode.
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(url)) {
            LogUtil.e(TAG, "url is null or empty");
            return null;
        }
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, e.toString());
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        }
        return bitmap;
    }

    @Override
    public Bitmap onTask() {
        Bitmap bitmap = getImageBitmap(mUrl);
        try {
            // IBitmapCallback is an AIDL interface, so this call can throw RemoteException. Any
            // throwable is caught and printed so the task still reaches the recycle step, and the
            // callback gets null when the download failed.
            mCallback.getBitmapSuccess(bitmap);
            // The reference is dropped only when the call returns normally; if it throws, the
            // field keeps the callback.
            mCallback = null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // The pixel memory is freed as soon as getBitmapSuccess returns. A receiver in the same
        // process must therefore finish with the bitmap inside that call.
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Always null, because the bitmap has just been recycled and its only consumer was the
        // callback.
        return null;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
