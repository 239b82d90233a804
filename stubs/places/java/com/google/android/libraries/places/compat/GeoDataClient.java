// Stand-in for Google Places (compat library): answers from the place data file stub/places.json on the class path.
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GeoDataClient {

    private static List<Place> places;

    GeoDataClient() {
    }

    /** Fails with an ApiException when an id is not in the data file. */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            Place place = null;
            for (Place p : places()) {
                if (p.getId().equals(id)) {
                    place = p;
                }
            }
            if (place == null) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: " + id)));
            }
            found.add(place);
        }
        return Tasks.forResult(new PlaceBufferResponse(found));
    }

    /**
     * Places whose name or address contains the query (ignoring case), in the filter's country when it
     * names one. The bounds are only a bias in the real API; the stand-in does not use them.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
                                                                                 AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        String country = filter == null ? null : filter.getCountry();
        for (Place p : places()) {
            if (q.isEmpty() || (country != null && !country.isEmpty() && !country.equalsIgnoreCase(p.country))) {
                continue;
            }
            if (p.getName().toString().toLowerCase(Locale.ROOT).contains(q)
                    || p.getAddress().toString().toLowerCase(Locale.ROOT).contains(q)) {
                predictions.add(new AutocompletePrediction(p.getId(), p.getName() + ", " + p.getAddress()));
            }
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }

    private static synchronized List<Place> places() {
        if (places == null) {
            try (Reader reader = new InputStreamReader(
                    GeoDataClient.class.getClassLoader().getResourceAsStream("stub/places.json"), StandardCharsets.UTF_8)) {
                places = Arrays.asList(new Gson().fromJson(reader, Place[].class));
            } catch (Exception e) {
                throw new IllegalStateException("stub/places.json not readable", e);
            }
        }
        return places;
    }
}
