/*
 * Collects the app and device fields of the APM body. Package, version name, carrier and network
 * state are read once in the constructor and then kept. Model, locale and time zone are read again
 * on every getter call, so they follow later changes.
 */
package app.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the APM body says about the app and the device, read once from the context.
 */
public final class AppInfo {
    private final String appId;
    private final String appVersion;
    private final String packageName;
    private final String carrier;
    private final String connectionType;
    private final String networkType;

    /** appId is the id the report server knows the app by. */
    public AppInfo(Context context, String appId) {
        this.appId = appId;
        this.packageName = context.getPackageName();
        String version = "";
        // A missing package only logs and leaves the version empty; a null versionName is also
        // turned into "" below, so getAppVersion never returns null.
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ReportLog.warning("No package info for " + packageName);
        }
        this.appVersion = version == null ? "" : version;
        // Without a telephony service the carrier is the empty string.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.carrier = tm == null ? "" : tm.getNetworkOperatorName();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, connectionType is "none" and
        // networkType is empty; otherwise both come from the active network, for example "WIFI"
        // from getTypeName.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        this.connectionType = info == null ? "none" : info.getTypeName();
        this.networkType = info == null ? "" : info.getSubtypeName();
    }

    public String getAppId() {
        return appId;
    }

    /** Android's bundle id is the package name. */
    public String getBundleId() {
        return packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The app's version name. */
    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getConnectionType() {
        return connectionType;
    }

    /**
     * Read on every call, so a locale change after construction shows up in the next body.
     */
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
