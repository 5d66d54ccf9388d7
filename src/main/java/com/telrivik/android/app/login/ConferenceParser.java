/*
 * Turns the text of one conference reply into a Conference. Every text field defaults to "", and
 * any JSON failure ends in null, including a missing id.
 */
package com.telrivik.android.app.login;

import com.telrivik.android.entities.Conference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply of dmsConferences/getByEntryCode: one JSON object describing the conference.
 */
public class ConferenceParser {

    /**
     * @param json reply text
     * @return the conference, or null when the reply is not a conference object
     */
    public Conference parse(String json) {
        // Any JSONException from here lands in the catch and makes the result null, whether it
        // comes from unparseable text, a reply that is not an object or a missing "id_conference".
        try {
            JSONObject conference = new JSONObject(json);

            // The arguments follow the constructor's order. "id_conference" is required, while
            // "is_open" reads as false when absent, so {"id_conference":7} gives a conference with
            // id 7, "" for every text and isOpen false.
            return new Conference(conference.getLong("id_conference"),
                    getText(conference, "name"),
                    getText(conference, "image_url"),
                    getText(conference, "description"),
                    getText(conference, "duration"),
                    getText(conference, "play_store_url"),
                    getText(conference, "start_date"),
                    getText(conference, "end_date"),
                    getText(conference, "facebook"),
                    getText(conference, "twitter"),
                    getText(conference, "foursquare"),
                    getText(conference, "youtube"),
                    getText(conference, "website"),
                    getText(conference, "email"),
                    getText(conference, "phone"),
                    getText(conference, "entry_code"),
                    conference.optBoolean("is_open"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing or null value reads as "".
     */
    private String getText(JSONObject object, String key) throws JSONException {
        // isNull is true both for an absent key and for a JSON null, so getString only runs on a
        // present value; a number such as 90 under "duration" comes back as the text "90".
        return object.isNull(key) ? "" : object.getString(key);
    }
}
