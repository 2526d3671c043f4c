// Stand-in for the Google Mobile Ads SDK's AdListener: the type an ad view reports to. The
// stand-in AdView reports nothing.
package com.google.android.gms.ads;

/**
 * Declares no callbacks, unlike the SDK's onAdLoaded.
 */
public abstract class AdListener {
}
