/*
 * Provides a text field that suggests place names from the city or zip lists held by
 * SmartAppCredentials. Callers must run initPlaceListAdapter to set the threshold and install a
 * first adapter; it prefers the city list and uses the zip list only when the city list fails
 * validation. As the user types, the adapter's filter searches the zip list for input of up to
 * five digits and the city list otherwise. Each non-empty match list is then installed as a fresh
 * adapter.
 */
package com.lormeno.mobileapp.views.placeAutoComplete;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PlaceAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Minimum typed characters before filtering starts; it applies only after initPlaceListAdapter
     * calls setThreshold.
     */
    private static final int THRESHOLD = 2;

    public PlaceAutoCompleteTextView(Context context) {
        super(context);
    }

    public PlaceAutoCompleteTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public String getInputText() {
        return getText().toString().trim();
    }

    public void initPlaceListAdapter(final Context context) {

        setThreshold(THRESHOLD);

        ArrayList<String> al;
        SmartAppCredentials appCred = SmartAppCredentials.getInstance(getContext());

        // prefer the city list, fall back to the zip list
        al = appCred.getCityList();
        if (AppUtility.isValidArrayList(al)) {
            setPlaceListAdapter(al);
        } else {
            al = appCred.getZipList();
            if (AppUtility.isValidArrayList(al)) {
                setPlaceListAdapter(al);
            }
        }
    }

    /**
     * Every call builds a new adapter, so filtered matches replace the previous suggestions rather
     * than merging with them.
     */
    private void setPlaceListAdapter(ArrayList<String> al) {
        setAdapter(new PlaceListAdapter(getContext(), android.R.layout.select_dialog_item, al));
    }

    private class PlaceListAdapter extends ArrayAdapter<String> {
        private PlaceFilter mPlaceFilter;

        public PlaceListAdapter(Context context, int resource, ArrayList<String> fullList) {
            super(context, resource, fullList);
        }

        @Override
        public Filter getFilter() {
            // Created on first request and then reused, so each adapter keeps a single filter.
            if (mPlaceFilter == null) {
                mPlaceFilter = new PlaceFilter();
            }
            return mPlaceFilter;
        }

        private class PlaceFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String constraintStr = constraint.toString().trim();
                DebugLog.d("constraintStr=" + constraintStr);

                FilterResults results = new FilterResults();

                // Blank or all-space input returns a count of 0, which publishResults treats as no
                // matches.
                if (TextUtils.isEmpty(constraintStr)) {
                    return results;
                }

                // The full lists are read from credentials on each pass, not from the adapter's
                // current contents, so a new search is not limited to the previous matches.
                List<String> l;
                SmartAppCredentials appCred = SmartAppCredentials.getInstance(getContext());
                if (likeZipcode(constraintStr)) {
                    l = AppUtility.filterStartInList(constraintStr, appCred.getZipList(), true);
                } else {
                    l = AppUtility.filterStartInList(constraintStr, appCred.getCityList(), false);
                }

                if (l != null) {
                    results.values = l;
                    results.count = l.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                DebugLog.d("constraint=" + constraint, "results=" + results.count);
                // With no matches, the last installed adapter stays in place and its views are
                // only invalidated.
                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    setPlaceListAdapter((ArrayList<String>) results.values);
                }
            }


        }
    }

    // digits only, at most five of them
    private boolean likeZipcode(CharSequence s) {
        // For example, "021" and "12345" count as zip input, while "123456" and "12a" do not.
        return TextUtils.isDigitsOnly(s) && s.length() <= 5;
    }

}
