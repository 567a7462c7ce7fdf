/*
 * Makes a data extension section editable. createAdapter switches the adapter into editing mode,
 * and when the loader returns no rows, one blank placeholder row is swapped in so an input is
 * still shown. getFormValues reads the current answer from the adapter's text view, falling back
 * to the checked radio button's entry in the "answers" style option. It turns link-style values
 * into https and returns the answer under the section's key name.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DataExtensionAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 * @brief An editable version of DataExtensionSection
 * <p>
 */
public class EditableDataExtensionSection extends DataExtensionSection implements EditableSection {

    public EditableDataExtensionSection(final Cursor c, final DetailsView detailsView,
                                        final DataObject event) {
        super(c, detailsView, event);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // When there are rows, the parent class handles the cursor exactly as for the read-only
        // section.
        if(cursor.getCount() > 0) {
            // show cursor since it contains data
            super.onLoadFinished(loader, cursor);
        } else {
            // create an empty matrix cursor
            final MatrixCursor matrixCursor = new MatrixCursor(
                    new String[] {
                        "_id",
                        "value",
                        "title",
                        "subtitle",
                        "link",
                        "picture_url",
                        "table_name",
                        "serial_ref"
                    }, 1);
            matrixCursor.addRow(
                    new Object[]{-1, //_id
                            "", //value
                            "", //title
                            "", //subtitle
                            "", //link
                            "", //picture_url
                            "", //table_name
                            -1 //serial_ref
                    }
            );
            // Without an adapter nothing is swapped, but refreshSection still runs.
            if(this.adapter != null) {
                this.adapter.swapCursor(matrixCursor);
            }
            refreshSection();
        }
    }

    @Override
    public Map<? extends String, ? extends String> getFormValues() {
        final String key = this.getKeyName();
        final String value = this.getValue();

        final Map formData = new HashMap<String, String>();
        // An empty key or a null value gives an empty map, while an empty string value is still
        // submitted.
        if (Util.isNotEmpty(key) && value != null) {
            formData.put(key, this.normalizeValue(value));
        }
        return formData;
    }

    /**
     * Keeps defaultValue unless a radio button is checked and its R.id.q6 tag holds an index of 0
     * or more; that index picks the string from the "answers" array, e.g. tag 2 returns
     * answers[2]. A missing array or an out-of-range index raises JSONException, which is logged,
     * and the default is kept.
     */
    private String readRadioAnswer(final DataExtensionAdapter dataAdapter, final String defaultValue) {
        String value = defaultValue;
        final RadioGroup radioGroup = dataAdapter.getRadioGroup();
        if (radioGroup != null) {
            try {
                final JSONArray answers = styleOptions.getJSONArray("answers");
                final View checkedView = radioGroup
                        .findViewById(radioGroup.getCheckedRadioButtonId());
                if(checkedView != null) {
                    final int i = (Integer) checkedView.getTag(R.id.q6);
                    if (i >= 0) {
                        // grab the answer
                        value = answers.getString(i);
                    }
                }
            } catch (JSONException e) {
                Log.debugWithThrowable("EditableDataExtensionSection",
                        "JSON ERROR", e);
            }
        }

        return value;
    }

    /**
     * Any existing title view wins, even if its text is empty, in which case getValue falls back
     * to the radio answer.
     */
    private String readTextAnswer(final DataExtensionAdapter dataAdapter, final String defaultValue) {
        final TextView titleView = dataAdapter.getTitleView();
        if(titleView != null) {
            return titleView.getText().toString();
        }

        return defaultValue;
    }

    /**
     * Only the four ACTION_ link styles are passed through Util.ensureHttps; every other style
     * returns the value unchanged.
     */
    private String normalizeValue(final String value) {
        String normalizedValue = value;
        switch (this.style) {
            case ACTION_WEB:
            case ACTION_LINKEDIN:
            case ACTION_FACEBOOK:
            case ACTION_TWITTER:
                normalizedValue = Util.ensureHttps(value);
                break;
            default:
                break;
        }
        return normalizedValue;
    }

    @Override
    protected RowAdapter createAdapter() {
        // The parent's adapter is cast to DataExtensionAdapter; a null adapter is returned without
        // enabling editing.
        final DataExtensionAdapter dataAdapter = (DataExtensionAdapter) super.createAdapter();
        if (dataAdapter != null) {
            // enable editing on data adapters
            dataAdapter.enableEditing();
        }
        return dataAdapter;
    }

    @Override
    public Status getStatus() {
        return Status.VISIBLE;
    }

    public String getKeyName() {
        return this.keyName;
    }

    /**
     * Typed text takes priority, and the radio selection is read only when that text is empty,
     * with "" as its fallback.
     */
    public String getValue() {
        final DataExtensionAdapter dataAdapter = (DataExtensionAdapter) this.adapter;
        String value = this.readTextAnswer(dataAdapter, "");
        if(TextUtils.isEmpty(value)) {
            value = this.readRadioAnswer(dataAdapter, value);
        }
        return value;

    }
}
