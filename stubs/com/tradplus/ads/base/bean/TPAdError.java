// Stand-in for the TradPlus ad SDK (not served by any registry): no ad network; see README.
package com.tradplus.ads.base.bean;

public class TPAdError {
    public final int errorCode;
    public final String errorMsg;

    public TPAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
