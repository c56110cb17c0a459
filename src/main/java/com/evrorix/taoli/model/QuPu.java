/*
 * A serializable value passed in intents (the home test reads it from ShowActivity's "qupu" extra)
 * and converted to and from the JSON song objects that MainData keeps.
 */
package com.evrorix.taoli.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One song of the song list: qupuUuid is its "id" and qupuName its "title".
 */
public class QuPu implements Serializable {
    private final String qupuUuid;
    private final String qupuName;

    public QuPu(String qupuUuid, String qupuName) {
        this.qupuUuid = qupuUuid;
        this.qupuName = qupuName;
    }

    public static QuPu fromJson(JSONObject song) {
        // optString gives "" instead of null for a missing key, so a QuPu built here never holds
        // null fields.
        return new QuPu(song.optString("id"), song.optString("title"));
    }

    /**
     * Only id and title are written; other fields of the original song object, such as
     * "delete_flag", are not carried over.
     */
    public JSONObject toJson() {
        JSONObject song = new JSONObject();
        try {
            song.put("id", qupuUuid);
            song.put("title", qupuName);
        } catch (JSONException e) {
            // string values cannot fail
        }
        return song;
    }

    public String getQupuUuid() {
        return qupuUuid;
    }

    public String getQupuName() {
        return qupuName;
    }
}
