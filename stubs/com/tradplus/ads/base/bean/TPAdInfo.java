// Stand-in for the TradPlus ad SDK (not served by any registry): no ad network; see README.
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public final String adSourceName = "TradPlus stand-in";
    /** No ad network serves the stand-in's ads. */
    public final String adNetworkId = null;
}
