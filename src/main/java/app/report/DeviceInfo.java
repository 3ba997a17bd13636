/*
 * Supplies the platform field of the APM body through one shared instance.
 */
package app.report;

/**
 * What the APM body says about the platform the library runs on.
 */
public final class DeviceInfo {
    public static final DeviceInfo instance = new DeviceInfo();

    private DeviceInfo() {
    }

    public String getPlatform() {
        return "android";
    }
}
