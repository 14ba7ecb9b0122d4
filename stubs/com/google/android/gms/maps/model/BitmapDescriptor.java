// Stand-in for Google Play services (not served in a usable form): only the members this app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
