// Stand-in for Google Play services (not served in a usable form): only the members this app calls.
// The stand-in itself serves the location client and the map, so it reports them available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
