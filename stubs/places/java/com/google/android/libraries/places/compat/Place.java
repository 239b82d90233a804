// Stand-in for Google Places (compat library): one place of stub/places.json, read by Gson.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private String id;
    private String name;
    private String address;
    String country;
    private double lat;
    private double lng;

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
