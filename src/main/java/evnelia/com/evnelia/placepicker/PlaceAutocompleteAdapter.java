/*
 * Feeds an autocomplete text field with place suggestions. The filter from getFilter runs
 * getAutocomplete on the filter's worker thread, which blocks until the Places geo data lookup for
 * the typed text, bounds and filter finishes. The rows then go to publishResults on the UI thread,
 * which replaces resultList and notifies the view. Only resultList backs getCount and getItem.
 * Picking a row puts its description into the field, while its placeId stays on the item for a
 * later place lookup.
 */
package evnelia.com.evnelia.placepicker;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.Places;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Address suggestions for the typed text from the Places geo data client, limited to the bounds
 * and filter given. Each row shows a suggestion's full text; its place id is kept for the lookup.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> {
    /**
     * This is the only row store, and ArrayAdapter's own list stays empty, so rows change only
     * through publishResults.
     */
    private final List<PlaceAutocomplete> resultList = new ArrayList<>();
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;

    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint yields count 0, so publishResults empties the list and
                // invalidates the view.
                if (constraint != null) {
                    List<PlaceAutocomplete> found = getAutocomplete(constraint);
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                resultList.clear();
                // With zero rows the view is told the data is invalid instead of changed, so it
                // drops the old suggestions.
                if (results != null && results.count > 0) {
                    resultList.addAll((List<PlaceAutocomplete>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A chosen row fills the field with its description; any other object falls back
                // to the default conversion.
                return resultValue instanceof PlaceAutocomplete ? ((PlaceAutocomplete) resultValue).description : super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Waits for the answer on the filter's thread. A failed lookup gives no rows.
     */
    private List<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        List<PlaceAutocomplete> list = new ArrayList<>();
        try {
            Task<AutocompletePredictionBufferResponse> task = Places.getGeoDataClient(getContext())
                    .getAutocompletePredictions(constraint.toString(), bounds, placeFilter);
            CountDownLatch done = new CountDownLatch(1);
            // The direct executor runs the count-down on the thread that completes the task, so
            // the wait does not depend on the main looper being free.
            task.addOnCompleteListener(Runnable::run, completed -> done.countDown());
            // If 60 s pass without an answer, getResult on the unfinished task throws, so the
            // catch returns an empty list.
            done.await(60, TimeUnit.SECONDS);
            AutocompletePredictionBufferResponse predictions = task.getResult();
            for (AutocompletePrediction prediction : predictions) {
                list.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
            }
            // The buffer is released once each prediction has been copied out as a plain place id
            // and text pair.
            predictions.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * One row: placeId is kept for the place lookup, and description is used for display and for
     * the chosen text.
     */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter's default row view shows toString, so this sets the text of each row.
            return description.toString();
        }
    }
}
