// Stand-in for Google Play services (not served in a usable form): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;

	/** The map draws nothing, so it has no location layer to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options.getPosition());
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	/** The markers on the map now, for a test to look at. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The last camera move, for a test to look at. */
	public CameraUpdate getCameraUpdate() {
		return camera;
	}
}
