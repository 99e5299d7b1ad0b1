/*
 * Shows a search dialog that loads keywords from a module's keywords table in the background and
 * lists them as checkboxes the user can narrow by typing a prefix. The constructor finds the
 * views, wires the buttons and text input, then calls initDialogData, which attaches a
 * KeywordsArrayAdapter and starts LoadKeywords. LoadKeywords fills mKeywordPropertyAL, marking
 * each keyword active if the activity's saved search keywords say so. It then hands that list to
 * the adapter through refreshList. Checkbox changes are written back into mKeywordPropertyAL, and
 * OK stores that list on the activity and notifies the listener; bLoading makes Clear and OK do
 * nothing until loading ends.
 */
package com.lormeno.mobileapp.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SearchAlert extends SmartAlertBase implements View.OnClickListener {

    // local references
    protected ConfigJsonModuleData mModuleConfigData = null;

    /**
     * Master list of keywords shown in the dialog; the adapter's mDefaultRows points at this same
     * list, and OK and Clear read and change it.
     */
    protected List<KeywordProperty> mKeywordPropertyAL = new ArrayList<>();
    protected boolean mKeywordsFound = true;

    // Views
    protected ListView mCheckBoxContainer = null;
    protected EditText mKeywordInput = null;
    protected Button mClearBtn = null;
    protected Button mCancelBtn = null;
    protected Button mOkBtn = null;
    protected View mProgressBar;

    /**
     * Declared as BaseAdapter but always set to a KeywordsArrayAdapter in initDialogData, which is
     * why the code casts it before filtering or setting rows.
     */
    private BaseAdapter mAdapter;



    // Callback
    public SearchRefineDialogListener mSearchRefineListener = null;

    // Used to disable the controls while waiting for the DB to load.
    private boolean bLoading;


    /**
     * C'tor
     */
    public SearchAlert(SmartModuleActivity activity, SearchRefineDialogListener listener, ConfigJsonModuleData moduleConfigData,
                       int dialog_layout_id, int title_resource_id, int icon_resource_id) {
        // The base constructor inflates dialog_layout_id into mAlertDlgView only when the id is
        // positive, so every findViewById below needs a real layout id.
        super(activity, dialog_layout_id, title_resource_id, icon_resource_id);

        mSearchRefineListener = listener;
        mModuleConfigData = moduleConfigData;

        // Views
        mCheckBoxContainer = (ListView) mAlertDlgView.findViewById(android.R.id.list);
        mProgressBar = mAlertDlgView.findViewById(R.id.progressBar);
        mClearBtn = (Button) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Clear_BtnId);
        mCancelBtn = (Button) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Cancel_BtnId);
        mOkBtn = (Button) mAlertDlgView.findViewById(R.id.SearchRefineDlg_OK_BtnId);

        mClearBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);

        mKeywordInput = (EditText) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Keyword_EdTextId);

        // Each edit reruns the adapter's filter with the whole current text, so the list shows
        // only keywords matching the typed prefix.
        mKeywordInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                DebugLog.method(7, s);
                ((KeywordsArrayAdapter) mAdapter).getFilter().filter(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // Hide the soft keyboard when the keyboard's Done action is pressed
        mKeywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the Done action is consumed; returning false for other actions leaves them
                // to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    handled = true;
                }

                return handled;
            }
        });

        // Runs last because it needs the list view found above.
        initDialogData();
    }

    /**
     * C'tor
     */
    public SearchAlert(SmartModuleActivity activity, SearchRefineDialogListener listener, ConfigJsonModuleData moduleConfigData) {
        // Uses the default search-refine layout, the Search title and the magnifying-glass icon.
        this(activity, listener, moduleConfigData, R.layout.dialog_serch_refine_layout, R.string.Search, R.drawable.ic_magnifying);
    }

    /**
     * Initialize this Alert view.
     */
    protected void initDialogData() {
        mAdapter = new KeywordsArrayAdapter();

        mCheckBoxContainer.setAdapter(mAdapter);

        // The load is asynchronous, so the list stays empty and bLoading stays true until
        // onPostExecute runs.
        new LoadKeywords().execute();
    }

    /**
     * With no keywords, the input, list, Clear and OK are hidden and the no-keywords label is
     * shown; Cancel stays visible so the dialog can still be closed.
     */
    protected void setKeywordsFoundViews(boolean isKeywordsFound) {
        mKeywordsFound = isKeywordsFound;

        int runtimeViewsVis = mKeywordsFound ? View.VISIBLE : View.GONE;
        mKeywordInput.setVisibility(runtimeViewsVis);
        mCheckBoxContainer.setVisibility(runtimeViewsVis);
        mClearBtn.setVisibility(runtimeViewsVis);
        mOkBtn.setVisibility(runtimeViewsVis);

        int NoKeywordsVis = mKeywordsFound ? View.GONE : View.VISIBLE;
        View noKeywords = mAlertDlgView.findViewById(R.id.SearchRefineDlg_NoKeywords_LabelId);
        noKeywords.setVisibility(NoKeywordsVis);
    }

    /**
     * Handles onClick events from this Alerts Buttons
     */
    public void onClick(View v) {

        int id = v.getId();

        if (R.id.SearchRefineDlg_Clear_BtnId == id) {
            DebugLog.d("onClick: Clear");

            // Clear is ignored while keywords are still loading, because mKeywordPropertyAL is
            // being filled on a background thread.
            if (!bLoading) {
                // Set all the checkboxes to false
                checkAllCheckBoxes(false);
            }
        } else if (R.id.SearchRefineDlg_Cancel_BtnId == id) {
            DebugLog.d("onClick: Cancel");

            dismissAlert();
        } else if (R.id.SearchRefineDlg_OK_BtnId == id) {
            DebugLog.d("onClick: OK");

            if (!bLoading) {
                // The dialog closes even when no keywords exist; in that case the listener is
                // never called.
                dismissAlert();

                if (isDlgKeywordPropertiesValid()) {

                    // Copies the master list, including any checkbox changes, into the array that
                    // onClickOK saves.
                    KeywordProperty[] dlgKeywordPropertyArr = mKeywordPropertyAL.toArray(new KeywordProperty[mKeywordPropertyAL.size()]);

                    // User tapped OK btn so let's go out of "Bookmark Mode"
                    mSmartActivity.setUsesBookmarkFilter(false);
                    mSmartActivity.invalidateOptionsMenu();
                    onClickOK(dlgKeywordPropertyArr);
                }
            }
        }
    }

    /**
     * Subclasses can override this to change what happens with the chosen keywords; here they
     * become the activity's current search keywords before the listener runs.
     */
    protected void onClickOK(KeywordProperty[] dlgKeywordPropertyArr) {
        DebugLog.method(7, (Object[]) dlgKeywordPropertyArr);

        // Save in the most recent keywords to be applied
        mSmartActivity.setCurModuleSearchKeywords(dlgKeywordPropertyArr);

        // Pass along the event
        mSearchRefineListener.handleOKClick();
    }

    /**
     * Manually sets or removes the checks from all of the check boxes in this Alert
     *
     * @param bChecked - If true all CheckBoxes will be checked and false otherwise
     */
    private void checkAllCheckBoxes(boolean bChecked) {
        // Changes only the mActive flags in the master list; refreshList then rebuilds the shown
        // rows from that list.
        DebugLog.method(7, bChecked);

        if (isDlgKeywordPropertiesValid()) {

            // Iterate through the Array and set the state for each one and update the View
            //  - Note this does not save the data yet (only if OK btn is hit)
            for (KeywordProperty dlgKeywordProperty : mKeywordPropertyAL) {
                dlgKeywordProperty.mActive = bChecked;
            }

            // setRows resets the shown rows to copies of every keyword, so any text filter that
            // was applied is no longer reflected in the list.
            refreshList();
        }
    }

    protected boolean isDlgKeywordPropertiesValid() {
        DebugLog.method(7);

        // True only when at least one keyword has loaded; OK and Clear use it to skip work on an
        // empty dialog.
        return mKeywordPropertyAL != null && mKeywordPropertyAL.size() > 0;
    }

    /**
     * Returns the active state of the first saved entry whose keyword equals this one, or false if
     * there is no match or either argument is null. For example, "news" against saved [news:true]
     * gives true, and "sport" gives false.
     */
    protected boolean isKeywordChecked(String keyword, KeywordProperty[] savedKeywordPropArr) {
        DebugLog.method(7, keyword, savedKeywordPropArr);

        boolean isChecked = false;

        if (null != savedKeywordPropArr && null != keyword) {
            // Look for the keyword in the stored keywords, if found return that status.
            for (KeywordProperty keywordProperty : savedKeywordPropArr) {
                if (keyword.equals(keywordProperty.mKeyword)) {
                    return keywordProperty.mActive;
                }
            }
        }

        return isChecked;
    }

    /**
     * Does nothing before initDialogData has created the adapter.
     */
    private void refreshList() {
        if (mAdapter != null) {
            ((KeywordsArrayAdapter) mAdapter).setRows(mKeywordPropertyAL);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Simple interface used as a callback for this dialog.
     */
    public interface SearchRefineDialogListener {
        void handleOKClick();
    }

    private class ViewHolder {
        CheckBox checkBox;
    }

    /**
     * Shows mRows, a working list that is rebuilt from mDefaultRows (the master list) on reset and
     * replaced by filter results while the user types.
     */
    private class KeywordsArrayAdapter extends BaseAdapter implements Filterable {

        private List<KeywordProperty> mRows;
        private List<KeywordProperty> mDefaultRows;

        /**
         * Builds a new list holding a new KeywordProperty constructed from each item.
         */
        public List<KeywordProperty> cloneList(List<KeywordProperty> list) {
            List<KeywordProperty> clone = new ArrayList<KeywordProperty>(list.size());
            for (KeywordProperty item : list){
                clone.add(new KeywordProperty(item));
            }
            return clone;
        }

        public void setRows(List<KeywordProperty> rows) {
            // Stores the reference itself, not a copy, so later filtering reads the current master
            // list.
            this.mDefaultRows = rows;
            resetList();
        }

        protected void resetList(){
            this.mRows = cloneList(this.mDefaultRows);
        }

        /**
         * Returns the rows currently shown, which may be a filtered subset.
         */
        public KeywordProperty[] getKeywords(){
            int size = mRows.size();
            KeywordProperty[] keywordProperties = new KeywordProperty[size];
            return mRows.toArray(keywordProperties);
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mRows != null) {
                count = mRows.size();
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public KeywordProperty getItem(int position) {
            KeywordProperty dlgKeywordProperty = null;
            // Returns null for a position past the end, for example when the filter has just
            // shrunk mRows; getView then hides that row.
            if (mRows != null && mRows.size() > position) {
                dlgKeywordProperty = mRows.get(position);
            }
            return dlgKeywordProperty;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not selectable as list items; taps go to the checkbox inside each row.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mSmartActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dialog_serch_refine_checkbox, parent, false);

                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            KeywordProperty dlgKeywordProperty = getItem(position);

            // The position is stored as the checkbox id so the change listener below can find its
            // row in mRows.
            holder.checkBox.setId(position);

            if (dlgKeywordProperty != null) {
                holder.checkBox.setText(dlgKeywordProperty.mKeyword);
                holder.checkBox.setChecked(dlgKeywordProperty.mActive);
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setText("");
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int getPosition = buttonView.getId();
                    // Rows in mRows may be separate objects from those in mKeywordPropertyAL, so
                    // the new state is also copied onto every master entry with the same keyword
                    // text; OK reads only the master list.
                    KeywordProperty dlgKeyword = mRows.get(getPosition);
                    dlgKeyword.mActive = isChecked;

                    for (KeywordProperty keyword : mKeywordPropertyAL) {
                        if (keyword.mKeyword.equals(dlgKeyword.mKeyword)) {
                            keyword.mActive = isChecked;
                        }
                    }
                }
            });
            return convertView;
        }


        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Runs on the UI thread with the list built by performFiltering; a null
                    // element means the filter text was empty, and it restores the full list of
                    // copies.
                    if (results != null) {
                        List<KeywordProperty> filteredResultsList = (List<KeywordProperty>) results.values;

                        if (mRows != null) {
                            // clear the existing list
                            mRows.clear();

                            if (filteredResultsList != null) {
                                for (KeywordProperty item : filteredResultsList) {
                                    if (item == null) {
                                        // Replaces mRows with fresh copies of every default row,
                                        // so the list shows all keywords again.
                                        SearchAlert.KeywordsArrayAdapter.this.resetList();
                                    } else {
                                        // Filtered rows are the master list's own objects, not
                                        // copies.
                                        mRows.add(item);
                                    }
                                }
                            }
                        }
                    }

                    // Called even when results or mRows is null, so the list always redraws after
                    // a filter pass.
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    // filtered result list
                    final List<KeywordProperty> filteredArrayNames = new ArrayList<KeywordProperty>();

                // Check all the original keywords and keep the ones that start with the filter
                if (mDefaultRows != null) {
                        // Both the filter text and each keyword are lowercased with the same
                        // locale, so matching ignores case: "Ne" finds "news".
                        String constraintLC = constraint.toString().toLowerCase(Locale.US);

                        for (KeywordProperty dlgKeywordProperty : mDefaultRows) {

                            // for all strings in original i/p array
                            if (TextUtils.isEmpty(constraintLC)) {
                                // reset the list to the original data
                                filteredArrayNames.add(null);
                                // An empty filter adds one null marker and stops, so
                                // publishResults restores the full list instead of showing no
                                // rows.
                                break;
                            }

                            // and also check for duplicate entries

                            if (!filteredArrayNames.contains(dlgKeywordProperty)) {


                                String keywordLC = dlgKeywordProperty.mKeyword.toLowerCase(Locale.US);

                                // For example, with filter "bl" the keyword "Red, Blue" is
                                // lowercased to "red, blue", and its part "blue" matches.
                                if (verifyConstraintLC(constraintLC, keywordLC)) {
                                    // add the element
                                    filteredArrayNames.add(dlgKeywordProperty);
                                }

                            }
                        }
                        // return the filtered list
                        results.count = filteredArrayNames.size();
                        results.values = filteredArrayNames;
                    }


                    return results;
                }
            };
        }
    }

    /**
     * Splits a keyword on commas and matches if any trimmed part starts with the filter. For "red,
     * blue" and "bl", the parts are "red" and " blue", and trimming the second gives "blue", which
     * matches; "ed" matches neither part.
     */
    private static boolean verifyConstraintLC(String constraintLC, String keywordLC){
        List<String> keywordList = Arrays.asList(keywordLC.split(","));

        for (String keywd : keywordList){
            if (keywd.trim().startsWith(constraintLC)){
                return true;
            }
        }

        return false;
    }

    /**
     * Loads the keywords from the Keywords table into the Alert
     */
    private class LoadKeywords extends AsyncTask<String, Void, Integer> {

        /**
         * The column name is used both to query the table and to read each returned row.
         */
        private static final String COL = "content_keywords";

        @Override
        protected Integer doInBackground(String... strings) {

            int numOfKeywords = 0;

            // Runs off the UI thread and reads the table for this module's id.
            KeywordsTable kt = new KeywordsTable(mSmartActivity, mModuleConfigData.mboId);

            // The activity's previously applied keywords decide which checkboxes start checked.
            KeywordProperty[] keywordPropArr = mSmartActivity.getCurModuleSearchKeywords();

            // Load the Items from the DB
            ArrayList<ContentValues> cvAL = kt.getContentValuesByColumn(COL, null, null);

            if (cvAL != null && cvAL.size() > 0) {
                numOfKeywords = cvAL.size();

                for (ContentValues cv : cvAL) {
                    // Each row becomes an inactive keyword, then takes its active state from the
                    // saved keywords.
                    KeywordProperty dlgKeywordProperty = new KeywordProperty(cv.getAsString(COL), false);
                    dlgKeywordProperty.mActive = isKeywordChecked(dlgKeywordProperty.mKeyword, keywordPropArr);
                    // Rows go into the master list from this background thread; the adapter sees
                    // them only when onPostExecute calls refreshList.
                    mKeywordPropertyAL.add(dlgKeywordProperty);
                }
            }

            // Zero when the query returns null or no rows; onPostExecute uses zero to switch to
            // the no-keywords layout.
            return numOfKeywords;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Update the UI to show that it is loading
            if (null != mProgressBar)
                mProgressBar.setVisibility(View.VISIBLE);

            // Set before the background work starts, so Clear and OK are ignored for the whole
            // load.
            bLoading = true;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Add the Items into the Alert

            refreshList();

            int numOfKeywords = result;

            // No keywords were found so hide the runtime controls
            if (numOfKeywords <= 0) {
                // The controls are only hidden here and never shown again, since the load runs
                // once per dialog.
                SearchAlert.this.setKeywordsFoundViews(false);
            }

            // Remove the "loading" progress bar
            if (null != mProgressBar)
                mProgressBar.setVisibility(View.GONE);

            // Cleared last, after the list and views are updated, so Clear and OK then act on the
            // loaded keywords.
            bLoading = false;
        }
    }

}
