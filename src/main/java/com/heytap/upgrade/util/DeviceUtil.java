/*
 * Works out the device brand by testing Build.BRAND, a system feature flag and the sub-brand
 * system property against three brand constants from PropUtil. getPhoneBrand runs the checks and
 * caches the result. isBrandR reads the sub-brand once through reflection and reuses it from the
 * shared SubBrandInfo holder. The static state has no locking.
 */
package com.heytap.upgrade.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceUtil {

    private static final String BRAND_O = PropUtil.getBrandO();
    private static final String BRAND_P = PropUtil.getBrandP();
    private static final String BRAND_R = PropUtil.getBrandR();

    /**
     * Only getSubBrand writes this holder; hadGetSubBrand becomes true only after a successful
     * read.
     */
    private static SubBrandInfo sSubBrandInfo = new SubBrandInfo();

    /**
     * Volatile makes a cached brand visible across threads, but concurrent first calls may each
     * run detection.
     */
    private static volatile String sBrand = null;

    public static class SubBrandInfo {

        private boolean hadGetSubBrand = false;

        private String subBrand = "";

        private SubBrandInfo() {}

    }

    /**
     * Result is cached in sBrand after the first non-empty value; checks run in order P, R, O, then
     * fall back to Build.BRAND. An empty Build.BRAND is not cached, so detection reruns on every
     * call.
     */
    public static String getPhoneBrand(Context context) {
        if (!TextUtils.isEmpty(sBrand)){
            return sBrand;
        }
        if (isBrandP(context)) {
            sBrand = BRAND_P;
        } else if (isBrandR()) {
            sBrand = BRAND_R;
        } else if (isBrandO()) {
            sBrand = BRAND_O;
        } else {
            sBrand = getBuildBrand();
        }
        return sBrand;
    }

    private static String getBuildBrand() {
        return Build.BRAND;
    }

    public static String getPhoneName() {
        return Build.MODEL;
    }

    public static boolean isBrandO() {
        String brand = getBuildBrand();
        return !TextUtils.isEmpty(brand) && brand.equalsIgnoreCase(BRAND_O);
    }

    public static boolean isBrandP(Context context) {
        String brand = getBuildBrand();
        if (!TextUtils.isEmpty(brand) && brand.equalsIgnoreCase(BRAND_P)) {
            return true;
        }
        // 通过获取feathure标志位来判断是否是p系统
        try {
            // Below API 24 the feature lookup is skipped, so only Build.BRAND decides.
            if (Build.VERSION.SDK_INT < 24) {
                return false;
            }
            // Any throwable here, including one from a null context, is caught and the method
            // returns false.
            return context.getPackageManager().hasSystemFeature(PropUtil.getSystemFeatureP());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBrandR() {
        // 取子brand字段作为判断条件
        String subBrand;
        if (sSubBrandInfo.hadGetSubBrand) {
            subBrand = sSubBrandInfo.subBrand;
        } else {
            subBrand = getSubBrand();
        }

        // True if either the sub-brand property or Build.BRAND equals BRAND_R ignoring case; the
        // emptiness checks keep a missing value from matching.
        return (!TextUtils.isEmpty(subBrand) && subBrand.equalsIgnoreCase(BRAND_R))
                || (!TextUtils.isEmpty(getBuildBrand()) && getBuildBrand().equalsIgnoreCase(BRAND_R));
    }

    private static String getSubBrand() {
        try {
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the receiver argument is ignored; the "" default
            // makes an unset property read as empty.
            sSubBrandInfo.subBrand = (String) method.invoke(clazz, "ro.product.brand.sub", "");
            sSubBrandInfo.hadGetSubBrand = true;
        } catch (Exception e) {
            // Marking it unread makes the next isBrandR call retry the reflective lookup.
            sSubBrandInfo.subBrand = "";
            sSubBrandInfo.hadGetSubBrand = false;
            e.printStackTrace();
        }
        return sSubBrandInfo.subBrand;
    }
}
