// Stand-in for the TradPlus ad SDK (not served by any registry): no ad network; see README.
package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.bean.TPAdError;

public final class TradPlusSdk {

    /** Where the stand-in's ads report, later than the call that started them. */
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static String appId;

    private TradPlusSdk() {}

    public static void initSdk(Context context, String appId) {
        TradPlusSdk.appId = appId;
    }

    /**
     * The flag is ignored here; the real SDK uses it to switch its logs to Chinese.
     */
    public static void setIsCNLanguageLog(boolean isCNLanguageLog) {
    }

    /** Why an ad of this unit cannot load, or null when it loads. */
    public static TPAdError loadError(String adUnitId) {
        if (appId == null || appId.isEmpty()) {
            return new TPAdError(1, "no app id: initSdk was not given one");
        }
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new TPAdError(2, "no ad unit id");
        }
        return null;
    }
}
