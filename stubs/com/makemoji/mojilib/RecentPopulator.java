/* Stand-in for the emoji SDK's recent list: shared emoji kept in the app's preferences, newest first. */
package com.makemoji.mojilib;

import android.content.Context;
import android.content.SharedPreferences;

import com.makemoji.mojilib.model.MojiModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RecentPopulator {
    public static void addRecent(MojiModel model) {
        JSONObject first = MojiModel.toJson(model);
        String key = first.toString();
        JSONArray recents = new JSONArray().put(first);
        // An emoji shared again moves to the front instead of standing twice.
        for (MojiModel recent : getRecents()) {
            JSONObject json = MojiModel.toJson(recent);
            if (!json.toString().equals(key)) recents.put(json);
        }
        prefs().edit().putString("recents", recents.toString()).apply();
    }

    public static List<MojiModel> getRecents() {
        List<MojiModel> recents = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString("recents", "[]"));
            for (int i = 0; i < array.length(); i++) recents.add(MojiModel.fromJson(array.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recents;
    }

    private static SharedPreferences prefs() {
        return Moji.context.getSharedPreferences("recents", Context.MODE_PRIVATE);
    }
}
