package com.bravolix.instaappsmain.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play reports it: its JSON data and their signature. */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson + " signature:" + mSignature;
	}
}
