// Stand-in for Google Play billing's purchase (a billing service, not served here), read from the
// purchase data that the store hands back.
package com.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String originalJson;
	private final String signature;
	private final String sku;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.sku = new JSONObject(originalJson).getString("productId");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		return sku;
	}

	public String toString() {
		return "Purchase " + originalJson;
	}
}
