/*
 * Feeds place-name suggestions to an auto-complete text field. The filter sends the typed text to
 * modelPlaceApi.autoComplete, and publishResults stores the returned strings in results, which
 * getCount and getItem then read. The resource id is handed to ArrayAdapter for its rows.
 */
package com.elvorix.mesjidku.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.elvorix.mesjidku.model.modelPlaceApi;

import java.util.ArrayList;

public class adapterPlaceAutoSuggestAdapter extends ArrayAdapter implements Filterable {

    /**
     * Stays null until the first publish that carries values, and is then replaced as a whole
     * rather than appended to.
     */
    ArrayList<String> results;
    Context context;
    int resource;
    modelPlaceApi placeApi = new modelPlaceApi();

    public adapterPlaceAutoSuggestAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public String getItem(int i) {
        return results.get(i);
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null query skips the lookup, which leaves count 0 and values null, so
                // publishResults keeps the old list and takes the invalidate branch.
                if (charSequence != null) {
                    // Looked up on the filter's own thread; the shown list is swapped in
                    // publishResults, on the UI thread.
                    ArrayList<String> places = placeApi.autoComplete(charSequence.toString());
                    filterResults.values = places;
                    filterResults.count = places.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults != null && filterResults.values != null) {
                    results = (ArrayList<String>) filterResults.values;
                }
                // Any non-empty result refreshes the dropdown; an empty result, or one from a null
                // query, marks the current data invalid instead.
                if (filterResults != null && filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
