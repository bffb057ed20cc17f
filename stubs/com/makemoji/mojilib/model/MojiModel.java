/* Stand-in for the emoji SDK's emoji model: the fields and the JSON form that the app uses. */
package com.makemoji.mojilib.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MojiModel {
    public String name;
    /** Null for a unicode emoji, whose name is its character. */
    public String image_url;

    public static JSONObject toJson(MojiModel model) {
        try {
            return new JSONObject().put("name", model.name).putOpt("image_url", model.image_url);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static MojiModel fromJson(JSONObject json) {
        MojiModel model = new MojiModel();
        model.name = json.optString("name");
        model.image_url = json.optString("image_url", null);
        return model;
    }
}
