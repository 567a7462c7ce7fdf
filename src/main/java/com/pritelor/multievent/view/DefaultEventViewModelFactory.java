/*
 * Turns an EventDTO into an EventViewModel with formatted date text, place text, an image Uri and
 * a thumbnail. It turns an EventGroup into a header view model that carries only the group's
 * title.
 */
package com.pritelor.multievent.view;

import android.net.Uri;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.domain.EventGroup;
import com.selbero.azimov.util.Util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * Dates are shown in the event's own time zone: one date for a one-day event, else "start - end".
 * The place joins the city and country that are set.
 */
public class DefaultEventViewModelFactory implements EventViewModelFactory {
    private final MEGComponent component;
    /**
     * The medium localized style follows the formatter's default locale.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);

    public DefaultEventViewModelFactory(MEGComponent component) {
        this.component = component;
    }

    private String createDateText(EventDTO event) {
        // Both ends are moved into the event's zone before the date is taken: an end at 23:00 UTC
        // in a UTC+2 event falls on the next day, so two dates are shown.
        LocalDate start = event.getStartDateTime().withZoneSameInstant(event.getTimeZone()).toLocalDate();
        LocalDate end = event.getEndDateTime().withZoneSameInstant(event.getTimeZone()).toLocalDate();
        if (start.equals(end)) {
            return dateFormatter.format(start);
        }
        return dateFormatter.format(start) + " - " + dateFormatter.format(end);
    }

    private String createLocationText(EventDTO event) {
        StringBuilder builder = new StringBuilder();
        // A city only gives "Paris", both give "Paris, France", and neither gives an empty string.
        if (Util.isNotEmpty(event.getCity())) {
            builder.append(event.getCity());
        }
        if (Util.isNotEmpty(event.getCountry())) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(event.getCountry());
        }
        return builder.toString();
    }

    @Override
    public EventViewModel createEventViewModel(EventDTO event) {
        // The thumbnail falls back to the full image, and it can still be null or empty when
        // neither is set.
        String thumbnail = Util.isNotEmpty(event.getThumbImage()) ? event.getThumbImage() : event.getImage();
        // The image Uri is built only for a non-empty image, and is null otherwise.
        return new EventViewModel(event.getId(), event.getTitle(), createDateText(event), createLocationText(event),
                Util.isNotEmpty(event.getImage()) ? Uri.parse(event.getImage()) : null, thumbnail);
    }

    @Override
    public MEGViewModel createHeaderViewModel(EventGroup group) {
        return new EventHeaderViewModel(group.getTitle());
    }
}
