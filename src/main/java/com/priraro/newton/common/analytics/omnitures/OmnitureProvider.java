/*
 * Holds one static OmnitureAnalytics built by init; get returns null until init runs.
 */
package com.priraro.newton.common.analytics.omnitures;

import android.content.Context;

public class OmnitureProvider {

	private static OmnitureAnalytics omniture;

	public static OmnitureAnalytics get() {
		return omniture;
	}
	
	public static void init(Context context) {
		omniture = new OmnitureAnalytics(context);
	}
}
