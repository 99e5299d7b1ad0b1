/*
 * Stand-in for Google Maps (com.google.android.gms.maps), served only in an AndroidX build that
 * does not fit the support Fragment the app uses. A plain stand-in with the members the app calls:
 * no tiles are drawn; the map keeps its markers, circles, camera and listeners, and the
 * LatLng / LatLngBounds arithmetic is real.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Circle> mCircles = new ArrayList<Circle>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean mMyLocationEnabled;

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mMarkers.size(), options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public List<Marker> getMarkers() { return Collections.unmodifiableList(mMarkers); }
    public List<Circle> getCircles() { return Collections.unmodifiableList(mCircles); }
    public UiSettings getUiSettings() { return mUiSettings; }
    public CameraPosition getCameraPosition() { return mCameraPosition; }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mPosition;
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) { mMyLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return mMyLocationEnabled; }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { mOnCameraChangeListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { mOnInfoWindowClickListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { mOnMapClickListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { mOnMarkerClickListener = listener; }

    /** A tap on the marker: the marker listener, and its info window. */
    public void clickMarker(Marker marker) {
        boolean consumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
        if (!consumed && mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the map outside the markers. */
    public void clickMap(LatLng latLng) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }
}
