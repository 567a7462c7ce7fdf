package com.selbero.azimov.view;

import android.view.Gravity;
import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.EllipseHolder;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.util.Util;

/**
 * This is a special "clickable" tag view
 */
@Deprecated
public class MoreTagsView extends TagView implements EllipseHolder {

    /** The parent {@link com.selbero.azimov.model.DataObject} */
    private DataObject dataObject;

    /** The size of the ellipse */
    private int ellipseSize;

	/**
	 * The default constructor for this class
	 * 
     * @param dataObject
     *          the data object
	 * @param ellipseSize the amount of data object tags ellipsed
     * @param nav the navigation controller
	 */
    public MoreTagsView(DataObject dataObject, int ellipseSize, Nav nav) {
    	// Create a new tag
        super(new TagImpl("" + dataObject.getSerial()), nav, null);
        // ellipseSize is set before bindText so getTagText formats the right count. dataObject is
        // only assigned after the text is bound.
        this.ellipseSize = ellipseSize;

    	// Bind the text
    	bindText();
    	
    	// Set the data object
    	this.dataObject = dataObject;
    }

    /** {@inheritDoc} */
    @Override
    protected void openTagsList() {
    	// Tapping this tag navigates from the data object instead of opening a tag list, so
    	// dataObject must be set.
    	dataObject.postNavigation();
    }

    /** {@inheritDoc} */
    @Override
    protected void configure() {
        // Set the background
        setBackgroundResource(R.drawable.more_tags_background);

        // Get the padding
        int padding = Util.dpToPx(4);

        // Set the padding
        setPadding(padding, padding, padding, padding);

        // Set the gravity of the text
        setGravity(Gravity.CENTER);
    }

    /** {@inheritDoc} */
    @Override
    protected String getTagText() {
        // Return the text
        return getContext().getString(R.string.more_tags, ellipseSize);
    }

    /**
     * Set the data object
     *
     * @param dataObject
     *          the data object
     */
    public void setDataObject(DataObject dataObject) {
        // Set the dataObject
        this.dataObject = dataObject;
    }

    /** {@inheritDoc} */
	@Override
	public void setEllipseSize(int ellipseSize) {
		// The new count only shows after bindText; setDataObject does not rebind.
		this.ellipseSize = ellipseSize;
		
		// Set the text
        bindText();
	}

    /** {@inheritDoc} */
    @Override
    public View getView() {
        // Return this instance
        return this;
    }
	
}
