/*
 * Builds an LBSInfo from the newest last known fix among the enabled providers. No provider is
 * asked for a new fix, so the result may be old. Only the GPS latitude and longitude are filled
 * in.
 */
package com.tencent.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.tencent.kapu.ssomodel.LBS.GPS;
import com.tencent.kapu.ssomodel.LBS.LBSInfo;

/**
 * Where the device last was, for the location a work is published with; null without the
 * permission or a known position.
 */
public class LocationHelper {
    public static LBSInfo getLocation(Context context) {
        // Either permission is enough; null is returned only when both are missing.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // The argument true restricts the list to enabled providers.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The most recent fix wins, whatever its accuracy, and a provider without a fix is
            // skipped.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            return null;
        }
        LBSInfo info = new LBSInfo();
        info.gps = new GPS();
        info.gps.latitude = best.getLatitude();
        info.gps.longitude = best.getLongitude();
        return info;
    }
}
