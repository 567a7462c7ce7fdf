/*
 * Inflates an event header that shows the name, an optional colored category label and the
 * subtitle. The category label appears only when the event's category supplies both a background
 * color and a text color.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.util.ViewUtil;

/**
 * Header section for events showing the name, the colored category and the subtitle
 */
public class LongHeaderSectionImpl extends DetailsSectionImpl {
  public LongHeaderSectionImpl(Cursor dataCursor, DetailsView itemView, DataObject dataObject) {
    super(dataCursor, itemView, dataObject);
  }

  @Override
  protected View createView(ViewGroup container) {
    View section = LayoutInflater.from(getContext()).inflate(R.layout.D, container, false);
    TextView title = section.findViewById(R.id.A2);
    TextView subtitle = section.findViewById(R.id.i6);

    // Styles the whole header with empty strings and the two fixed colors before any text is set.
    ViewUtil.styleSectionView(getActivity(), section, "", "", R.color.F, R.color.E);

    title.setText(dataObject.name());

    // The cast requires the data object to be an Event; any other type throws ClassCastException
    // here.
    Event event = (Event) dataObject;
    EventCategory category = event.getCategoryWithColor();

    if (category != null) {
      String bgColor = category.getBackgroundColor();
      String textColor = category.getTextColor();
      // If either color is empty, the label keeps the visibility it has in the layout and gets no
      // category name.
      if (!TextUtils.isEmpty(bgColor) && !TextUtils.isEmpty(textColor)) {
        TextView categoryView = section.findViewById(R.id.y0);

        // parseHexColor returns null for text it cannot parse; that color is then skipped, and the
        // layout's own color stays in place.
        Integer parsedColor = ViewUtil.parseHexColor(bgColor);
        if (parsedColor != null) {
          categoryView.setBackgroundColor(parsedColor);
        }

        parsedColor = ViewUtil.parseHexColor(textColor);
        if (parsedColor != null) {
          categoryView.setTextColor(parsedColor);
        }

        categoryView.setText(category.name());
        categoryView.setVisibility(View.VISIBLE);
      }
    }

    subtitle.setText(dataObject.getSubtitle());

    return section;
  }
}
