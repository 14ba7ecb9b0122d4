// Stand-in for Google Play services (not served in a usable form): only the members this app calls.
package com.google.android.gms.maps.model;

public final class Marker {
	private final String id;
	private final LatLng position;
	private String title;

	public Marker(String id, LatLng position) {
		this.id = id;
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Nothing is drawn, so neither the icon nor dragging has any effect. */
	public void setIcon(BitmapDescriptor icon) {
	}

	public void setDraggable(boolean draggable) {
	}
}
