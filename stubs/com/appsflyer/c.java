// Stand-in for AppsFlyer's conversion listener (called by its short name c).
package com.appsflyer;

import java.util.Map;

public interface c {
    /** onInstallConversionDataLoaded */
    void a(Map<String, String> conversionData);

    /** onAppOpenAttribution */
    void b(Map<String, String> attributionData);

    /** onAttributionFailure */
    void a(String error);
}
