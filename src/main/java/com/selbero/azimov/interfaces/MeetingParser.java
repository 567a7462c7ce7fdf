package com.selbero.azimov.interfaces;

import com.selbero.azimov.model.Meeting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Parses the meetings of a meetings response.
 */
public interface MeetingParser {

    List<Meeting> parseObject(JSONObject object);

    List<Meeting> parseArray(JSONArray array);
}
