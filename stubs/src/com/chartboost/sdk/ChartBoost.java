// Stand-in for the ChartBoost ad SDK (com.chartboost.sdk.ChartBoost): only the members the app calls.
// It keeps the id and signature it is given and shows no interstitial.
package com.chartboost.sdk;

import android.content.Context;

public class ChartBoost {
	private static ChartBoost shared;
	private String appId;
	private String appSignature;

	private ChartBoost() {
	}

	public static synchronized ChartBoost getSharedChartBoost(Context context) {
		if (shared == null) {
			shared = new ChartBoost();
		}
		return shared;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}

	public void install() {
	}

	public void showInterstitial(String location) {
	}
}
