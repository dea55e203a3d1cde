/* Stand-in for the Google Mobile Ads SDK (no ad network here): loads at once and shows nothing. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
