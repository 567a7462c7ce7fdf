/*
 * A header section that shows first and last name text fields in place of the read-only header,
 * filled from the data object as an Attendee. createView builds the layout through bindHeaderView,
 * which also tints both fields with a theme color and shows or hides the header image by header
 * type before loading it. getFormValues reads the fields back, so createView must have run first.
 * Shared detail styling is turned off because these fields are styled here.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @brief A special version of the header section that allows
 * editing of the first and last name
 * <p>
 */
public class EditableHeaderSection extends HeaderSectionImpl implements EditableSection {
    private EditText lastNameField;
    private EditText firstNameField;

    /**
     * Basic constructor
     */
    public EditableHeaderSection(final Cursor c, final DetailsView detailsView, final DataObject event) {
        super(c, detailsView, event);
    }

    @Override
    protected View bindHeaderView(final HeaderType headerType, final View view, final int alignment) {
        // The headerType and alignment arguments are not used here, and view only supplies the
        // Context for inflation.
        final View headerView = View.inflate(view.getContext(), R.layout.i, null);
        this.firstNameField = headerView.findViewById(R.id.s1);
        this.firstNameField.setText(this.getFirstName());
        // Gives the first name field focus, so it is the active input when the header appears.
        firstNameField.requestFocus();
        this.lastNameField = headerView.findViewById(R.id.k3);
        this.lastNameField.setText(this.getLastName());
        final Theme.GetColor getColor = Theme.GetColor.create(this.getContext());
        getColor.setResource(R.color.L);
        // If the theme color does not resolve, both fields keep the text color from the layout.
        final Integer textColor = getColor.resolve();
        if (textColor != null) {
            this.firstNameField
                    .setTextColor(textColor);
            this.lastNameField
                    .setTextColor(textColor);
        }

        // no header image for title headers
        if (this.getHeaderType() == HeaderType.TITLE) {
            // For TITLE headers the image view reference is cleared and its container hidden;
            // other types bind R.id.z6 as the image before loadHeaderImage runs.
            this.headerImage = null;
            headerView.findViewById(R.id.u0).setVisibility(
                    View.GONE);
        } else {
            this.headerImage = ((ImageView) headerView
                    .findViewById(R.id.z6));
        }

        this.loadHeaderImage(false);

        return headerView;
    }

    /**
     * Get the first name
     *
     * @return The first name
     */
    protected String getFirstName() {
        // Casts dataObject, so this section only works when the data object is an Attendee.
        return ((Attendee) this.dataObject).getFirstName();
    }

    /**
     * Get the last name
     *
     * @return The last name
     */
    public String getLastName() {
        return ((Attendee) this.dataObject).getLastName();
    }

    @Override
    protected View createView(final ViewGroup parent) {
        // bind header view
        return this.bindHeaderView(null, parent, getTextAlignment(null));
    }

    @Override
    public Map<? extends String, ? extends String> getFormValues() {
        final Map formData = new HashMap<String, String>();
        // The fields are assigned in bindHeaderView, so calling this before the view is created
        // throws NullPointerException.
        final String firstName = this.firstNameField.getText().toString();
        final String lastName = this.lastNameField.getText().toString();
        // Empty fields are left out of the map instead of being sent as empty strings.
        if(!TextUtils.isEmpty(firstName)) {
            formData.put("first_name", firstName);
        }

        if(!TextUtils.isEmpty(lastName)) {
            formData.put("last_name", lastName);
        }

        return formData;
    }

    @Override
    protected boolean shouldStyleViews() {
        return false;
    }
}
