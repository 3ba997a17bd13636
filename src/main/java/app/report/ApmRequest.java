/*
 * Builds the JSON body of an APM report: the private constructor packs app info, device info and
 * metrics into three positional arrays inside one outer array stored under key "d" of payload. The
 * create method is the entry point; it turns a JSONException into a logged error and a null
 * result, so callers must check for null.
 */
package app.report;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApmRequest {
	/**
	 * AppInfo: [appID, bundleID, packageName, sdkVer, version]
	 * DeviceInfo: [platform, model, carrier, conn_type, locale, network, timezone]
	 * Metrics: []
	 */
	JSONObject payload;
	
	/**
	 * Readers rely on position, so each array's order must match the class comment. The platform
	 * comes from the DeviceInfo singleton rather than appInfo.
	 */
	private ApmRequest (AppInfo appInfo, List<Metric> metrics) throws JSONException {
		this.payload = new JSONObject();
		
		JSONArray data = new JSONArray();
		
		// put app info
		JSONArray infoJsonArray = new JSONArray();
		infoJsonArray.put(appInfo.getAppId());
		infoJsonArray.put(appInfo.getBundleId());
		infoJsonArray.put(appInfo.getPackageName());
		// sdk ver
		infoJsonArray.put("5.0.6");
		infoJsonArray.put(appInfo.getAppVersion());
		data.put(infoJsonArray);
		
		// put device info
		JSONArray deviceInfoJsonArray = new JSONArray();
		deviceInfoJsonArray.put(DeviceInfo.instance.getPlatform());
		deviceInfoJsonArray.put(appInfo.getDeviceModel());
		deviceInfoJsonArray.put(appInfo.getCarrier());
		deviceInfoJsonArray.put(appInfo.getConnectionType());
		deviceInfoJsonArray.put(appInfo.getLocale());
		deviceInfoJsonArray.put(appInfo.getNetworkType());
		deviceInfoJsonArray.put(appInfo.getTimezone());
		data.put(deviceInfoJsonArray);
		
		JSONArray metricsJsonArray = new JSONArray();
		// Metrics keep list order, and an empty list still adds an empty third array. A null list
		// throws NullPointerException, which create does not catch.
		for (Metric metric : metrics) {
			metricsJsonArray.put(metric.toJson());
		}
		data.put(metricsJsonArray);
		
		this.payload.put("d", data);
	}
	
    
    public static ApmRequest create(AppInfo info, List<Metric> metrics) {
        ApmRequest instance = null;
        try {
        	instance = new ApmRequest(info, metrics);
        } catch (JSONException e) {
        	ReportLog.error("Unable to generate APM request's JSON: " + e);
        }
        return instance;
    }
}
