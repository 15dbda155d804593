// Stand-in for Google's Mobile Ads SDK: the listener of an interstitial ad; with no ad served it is never called.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdClosed() {
	}
}
