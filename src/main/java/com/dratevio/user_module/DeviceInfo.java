/*
 * Collects app version, OS release, SDK level, device model and maker, the telephony device
 * identifier, the Android ID and screen dimensions once, in the constructor. Getters return an
 * empty string for any field that could not be read.
 */
package com.dratevio.user_module;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceInfo {
    String deviceId;
    String versionName;
    String androidId;
    String manufacturer;
    String model;
    String osVersion;
    String screenSize;
    String sdkVersion;

    /**
     * Each lookup that throws leaves its field null, which the getters turn into "". The outer
     * catch stops at the first failure, so every field assigned after that point stays null.
     */
    public DeviceInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            this.osVersion = Build.VERSION.RELEASE;
            this.sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

            this.model = Build.MODEL;
            this.manufacturer = Build.MANUFACTURER;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // From API 26 (O) the IMEI call is used, and below it the older device ID call.
                // Without phone-state permission a SecurityException is thrown and caught here,
                // deviceId stays null, and the Android ID and screen size are still read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.deviceId = tm.getImei();
                } else {
                    this.deviceId = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Height and width are joined with no separator, e.g. 1920 and 1080 give "19201080".
            screenSize = dm.heightPixels + "" + dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAndroidId() {
        return androidId != null ? androidId : "";
    }

    public String getModel() {
        return model != null ? model : "";
    }

    public String getManufacturer() {
        return manufacturer != null ? manufacturer : "";
    }

    public String getDeviceId() {
        return deviceId != null ? deviceId : "";
    }

    public String getOsVersion() {
        return osVersion != null ? osVersion : "";
    }

    public String getScreenSize() {
        return screenSize != null ? screenSize : "";
    }

    public String getVersionName() {
        return versionName != null ? versionName : "";
    }
}
