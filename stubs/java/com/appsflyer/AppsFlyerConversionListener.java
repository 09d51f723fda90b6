// Stand-in for com.appsflyer.AppsFlyerConversionListener (AppsFlyer Android SDK); a small stand-in. The
// stand-in never calls it (there is no attribution server).
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
