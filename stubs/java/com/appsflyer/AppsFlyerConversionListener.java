// Stand-in for AppsFlyer's AppsFlyerConversionListener (the app passes none; there is no attribution here).
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
