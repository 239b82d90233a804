// Stand-in for Google Places (compat library): the places found by GeoDataClient.getPlaceById.
package com.google.android.libraries.places.compat;

import java.util.List;

public class PlaceBufferResponse {

    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    public Place get(int position) {
        return places.get(position);
    }

    public int getCount() {
        return places.size();
    }

    /** Nothing is held outside the heap, so there is nothing to free. */
    public void release() {
    }
}
