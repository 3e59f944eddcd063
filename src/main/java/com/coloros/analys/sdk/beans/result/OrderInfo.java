/*
 * Collects passenger and order pairs for the order-number service type and turns them into JSON
 * through GsonUtil under the keys info, passenger and order. The LinkedHashSet keeps insertion
 * order and drops repeated entries using OrderPassenger's equals and hashCode, so those two
 * methods decide what counts as a duplicate.
 */
package com.coloros.analys.sdk.beans.result;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import com.oplus.textintent.common.utils.GsonUtil;

import java.util.LinkedHashSet;
import java.util.Objects;

/**
 * 单号服务类型数据bean
 */
@Keep
public class OrderInfo {
    @SerializedName("info")
    public LinkedHashSet<OrderPassenger> mInfo = new LinkedHashSet<>();

    private static final String TAG = "OrderInfo";

    public static final String SCENE_DATA_ADD_SEP = " ";

    public String toJson() {
        return GsonUtil.toJson(this);
    }
    @Override
    public String toString() {
        return mInfo.toString();
    }

    @Keep
    public static class OrderPassenger {
        @SerializedName("passenger")
        public String mPassenger;

        @SerializedName("order")
        public String mOrder;

        /**
         * Empty strings become null, so ("", "1") and (null, "1") are stored the same way and
         * compare equal.
         */
        public OrderPassenger(String passenger, String order) {
            mPassenger = TextUtils.isEmpty(passenger) ? null : passenger;
            mOrder = TextUtils.isEmpty(order) ? null : order;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof OrderPassenger) {
                OrderPassenger orderPassenger = (OrderPassenger) obj;
                if (!TextUtils.isEmpty(mPassenger)) {
                    result = TextUtils.equals(this.mPassenger,
                            orderPassenger.mPassenger);
                } else if (TextUtils.isEmpty(orderPassenger.mPassenger)) {
                    result = TextUtils.equals(this.mOrder, orderPassenger.mOrder);
                }
            }

            return result;
        }

        @Override
        public int hashCode() {
            // Hashing only the passenger stays consistent with equals, because equal entries
            // always share the same passenger or both have none.
            return Objects.hash(mPassenger);
        }

        @Override
        public String toString() {
            return "OrderPassenger{" + "mOrder='" + mOrder + '\'' + '}';
        }
    }
}
