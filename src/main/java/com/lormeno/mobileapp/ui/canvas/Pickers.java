/*
 * Shows Android date, time, date-then-time, option-list and image pickers for views that implement
 * ViewInterface, and writes the picked value back into the view's text and metadata. Each show
 * method does nothing for other views. The date and time dialogs open on the value parsed from the
 * view's current text through DateFormatter. showOptionsOnView stores the mboid it is given, and
 * showSmartCamera later forwards that stored value. showSmartCamera also remembers the view and
 * registers this object as the image callback, so the asynchronous onImageRetrieved result lands
 * on that view.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.TimeDateUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.OnImageRetrieve;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pickers implements OnImageRetrieve {

    /**
     * Keys read from each JSON option object: NAME gives the label shown in the list and ID gives
     * the value stored on selection.
     */
    public static final String ID = "id";
    public static final String NAME = "name";

    /**
     * Used to build every dialog and toast; showSmartCamera casts it to SmartModuleActivity, so it
     * must be one for that call.
     */
    private Context mContext;
    /**
     * Set only by showOptionsOnView and forwarded by showSmartCamera, so it stays null until an
     * options list has been shown.
     */
    private String mMboid;
    /**
     * Remembers the view that asked for an image between showSmartCamera and the later
     * onImageRetrieved callback; each showSmartCamera call replaces it.
     */
    private ViewInterface mComponent;

    public Pickers(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void onImageRetrieved(Intent imageReturnedIntent) {
        setImageOnView(imageReturnedIntent);
    }

    /**
     * The chosen date must pass TimeDateUtility.validateDateInRange against the view's date range;
     * an empty message means accepted.
     */
    public void showDatePickerOnView(View view) {
        if (view instanceof ViewInterface) {
            final ViewInterface component = (ViewInterface) view;
            Calendar calendar = DateFormatter.getCalendarFromString(component.getComponentText());

            // Set the initial date to display in the picker.
            final DatePickerDialog datePickerDialog = new DatePickerDialog(mContext , new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePickerView, int year, int month, int day) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                        // DatePicker months are zero-based, hence the +1; month 0, day 5 builds
                        // "1/5/..." which the format turns into "01/05/...".
                        Date formatedDate = sdf.parse((month + 1) + "/" + day + "/" + year);
                        // The range check gets the zero-based month, with hour, minute and second
                        // all zero.
                        String message = TimeDateUtility.validateDateInRange(component.getDateRange(), year, month, day, 0,0,0);
                        DebugLog.d("message=" + message);
                        if (TextUtils.isEmpty(message)) {
                            // The text gets the zero-padded form, while the metadata keeps the
                            // unpadded "M/d/yyyy" string.
                            component.setComponentText(sdf.format(formatedDate));
                            component.setMetaData(ViewConstants.META_SELECTED_DATE, (month + 1) + "/" + day + "/" + year);
                        } else {
                            // A rejected date leaves text and metadata unchanged; the dialog shows
                            // the reason, titled with the picked date.
                            showErrorDialog(message, sdf.format(formatedDate));
                        }
                    } catch (ParseException pe) {
                        // If parsing fails, the unpadded string is written to both text and
                        // metadata and the range check is not run.
                        DebugLog.ex(pe);
                        component.setComponentText((month + 1) + "/" + day + "/" + year);
                        component.setMetaData(ViewConstants.META_SELECTED_DATE, (month + 1) + "/" + day + "/" + year);
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
        }
    }

    /**
     * Not cancelable, so only the OK button closes it; a null listener on an AlertDialog button
     * just dismisses it.
     */
    private void showErrorDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .create().show();
    }

    public void showTimePickerOnView(View view) {
        if (view instanceof ViewInterface) {
            final ViewInterface component = (ViewInterface) view;
            Calendar calendar = DateFormatter.getCalendarFromString(component.getComponentText());

            // false for 12 hour time, true for 24 hour time.
            final TimePickerDialog timePickerDialog = new TimePickerDialog(mContext , new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePickerView, int hourOfDay, int minute) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                        // The 24-hour parse is reformatted as 12-hour time with AM/PM; hourOfDay
                        // 14, minute 5 parses "14:5" and yields "2:05 PM".
                        Date formatedDate = sdf.parse(hourOfDay + ":" + minute);
                        sdf = new SimpleDateFormat("h:mm a", Locale.US);
                        component.setComponentText(sdf.format(formatedDate));
                        // The time is stored under the selected-date key, with the same string as
                        // the text.
                        component.setMetaData(ViewConstants.META_SELECTED_DATE, sdf.format(formatedDate));
                    } catch (ParseException pe) {
                        DebugLog.ex(pe);
                        component.setComponentText(hourOfDay + ":" + minute);
                        component.setMetaData(ViewConstants.META_SELECTED_DATE, hourOfDay + ":" + minute);
                    }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false );

            timePickerDialog.show();
        }
    }

    public void showDateTimePickerOnView(View view) {
        if (view instanceof ViewInterface) {
            final ViewInterface component = (ViewInterface) view;
            Calendar calendar = DateFormatter.getCalendarFromString(component.getComponentText());

            // Set the initial date to display in the picker.
            final DateSetListener datePickerDialogCallback = new DateSetListener();
            final DatePickerDialog datePickerDialog = new DatePickerDialog(mContext , datePickerDialogCallback,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // Replacing the positive button means the date callback is invoked explicitly here,
            // before the time dialog is opened.
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Pass the picked date to the callback, then ask for the time.
                    final DatePicker datePickerView = datePickerDialog.getDatePicker();
                    datePickerDialogCallback.onDateSet(datePickerView, datePickerView.getYear(),
                            datePickerView.getMonth(), datePickerView.getDayOfMonth());

                    TimePickerDialog timePickerDialog = new TimePickerDialog(mContext , new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePickerView, int hourOfDay, int minute) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                                Date formatedDate = sdf.parse(hourOfDay + ":" + minute);
                                sdf = new SimpleDateFormat("h:mm a", Locale.US);
                                String timeText = sdf.format(formatedDate);
                                String dateText = datePickerDialogCallback.getDate();
                                // Text and metadata become the padded date, a space, then the
                                // 12-hour time, such as "01/05/... 2:05 PM".
                                component.setComponentText(dateText + " " + timeText);
                                component.setMetaData(ViewConstants.META_SELECTED_DATE, dateText + " " + sdf.format(formatedDate));
                            } catch (ParseException pe) {
                                // Unlike the single pickers, a parse failure here writes nothing
                                // to the view.
                                DebugLog.ex(pe);
                            }
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false );
                    timePickerDialog.show();
                }
            });

            datePickerDialog.show();
        }
    }

    public void showOptionsOnView(View view, String mboid) {
        // Stored before the type check, so it is updated even for views that get no dialog.
        mMboid = mboid;
        if (view instanceof ViewInterface) {
            final ViewInterface component = (ViewInterface) view;
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(component.getPlaceholderText());

                // A JSON array string in metadata takes priority; otherwise the metadata object is
                // passed, and setupDropdown decides its type.
                String strJsonOptionsArray = component.getMetaData(ViewConstants.META_OPTIONS);
                if (!TextUtils.isEmpty(strJsonOptionsArray)) {
                    setupDropdown(component, builder, strJsonOptionsArray);
                } else {
                    Object jsonOptionsObject = component.getMetaDataObject(ViewConstants.META_OPTIONS);
                    setupDropdown(component, builder, jsonOptionsObject);
                }

                // Cancel only dismisses, leaving the current selection and text as they were.
                builder.setNegativeButton(view.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception ex) {
                DebugLog.ex(ex);
            }
        }
    }

    /**
     * Accepts a JSON array string whose elements need both name and id, or a ConfigRESTDropdown
     * whose entries give label and value. Any other object, null included, leaves the list without
     * items.
     */
    private void setupDropdown(final ViewInterface component, AlertDialog.Builder builder, Object optionsObject) throws JSONException {
        DebugLog.method(7, component, optionsObject);

        final JSONArray options;
        final ConfigRESTDropdown configOptions;
        String[] optionsArray = null;
        if (optionsObject instanceof String) {
            options = new JSONArray((String)optionsObject);
            configOptions = null;
            optionsArray = new String[options.length()];
            for (int index = 0; index < options.length(); index++) {
                JSONObject obj = options.getJSONObject(index);
                // getString throws JSONException if an element has no name, which aborts
                // setupDropdown.
                optionsArray[index] = obj.getString(NAME);
            }
        } else if (optionsObject instanceof ConfigRESTDropdown) {
            options = null;
            configOptions = (ConfigRESTDropdown) optionsObject;
            if (configOptions.options != null) {
                optionsArray = new String[configOptions.options.length];
                for (int index = 0; index < configOptions.options.length; index++) {
                    optionsArray[index] = configOptions.options[index].label;
                }
            }
        } else {
            options = null;
            configOptions = null;
        }

        // The click handler looks up the entry again by its index in the same source; if neither
        // source is set, empty strings are written.
        builder.setItems(optionsArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                try {
                    String displayText = "";
                    String id = "";
                    if (options != null) {
                        JSONObject obj = options.getJSONObject(item);
                        displayText = obj.getString(NAME);
                        id = obj.getString(ID);
                    } else {
                        if ((configOptions != null) && (configOptions.options != null)) {
                            displayText = configOptions.options[item].label;
                            id = configOptions.options[item].value;
                        }
                    }
                    // The id goes into metadata and the label becomes the view's text.
                    component.setMetaData(ViewConstants.META_SELECTED_OPTION_ID, id);
                    component.setComponentText(displayText);
                } catch (Exception e) {
                    DebugLog.ex(e);
                }
                // Dismissed even when reading the entry failed.
                dialog.dismiss();
            }
        });
    }

    /**
     * The result arrives later through onImageRetrieved, which uses the view stored here.
     */
    public void showSmartCamera(View view) {
        if (view instanceof ViewInterface) {
            mComponent = (ViewInterface) view;
            // Ask the parent Activity to retrieve an image.
            ((SmartModuleActivity) mContext).retrieveImage(3, this, mMboid);
        }
    }

    /**
     * A camera file URI in the static ImageManager.sOutputFileUri wins over the intent's data URI.
     * A toast appears only when both are missing.
     */
    private void setImageOnView(Intent imageReturnedIntent) {
        DebugLog.d("imageData=" + imageReturnedIntent);
        String imageUri = null;

        if (imageReturnedIntent == null && ImageManager.sOutputFileUri == null) {
            Toast.makeText(mContext, R.string.Select_local_image, Toast.LENGTH_SHORT).show();
        } else {
            if (ImageManager.sOutputFileUri != null) {
                //Camera Application: get File
                imageUri = ImageManager.sOutputFileUri.toString();
                // Cleared after use so a stale camera file cannot override a later gallery result.
                ImageManager.sOutputFileUri = null;
            } else if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                //Gallery Application: get URL
                imageUri = imageReturnedIntent.getData().toString();
            }
            DebugLog.d("imageUri=" + imageUri);

            // Nothing is written unless a URI was found and a view was registered by
            // showSmartCamera.
            if (imageUri != null && mComponent != null) {
                mComponent.setComponentText(" ");
                mComponent.setImageUri(imageUri);
                mComponent.setMetaData(ViewConstants.META_SELECTED_IMAGE_URI, imageUri);
            } else {
                DebugLog.w("No valid image data found.");
            }
        }
    }

    /**
     * Keeps the last picked date as a padded "MM/dd/yyyy" string; it stays empty until onDateSet
     * runs.
     */
    private class DateSetListener implements DatePickerDialog.OnDateSetListener {

        private String date = "";

        @Override
        public void onDateSet(DatePicker datePickerView, int year, int month, int day) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                Date formatedDate = sdf.parse((month + 1) + "/" + day + "/" + year);
                date = sdf.format(formatedDate);
            } catch (ParseException pe) {
                DebugLog.ex(pe);
                // On parse failure the unpadded month/day/year string is kept instead.
                date = (month + 1) + "/" + day + "/" + year;
            }
        }

        public String getDate() {
            return date;
        }
    }
}
