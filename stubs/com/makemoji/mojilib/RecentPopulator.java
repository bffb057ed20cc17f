/* Stand-in for the emoji SDK's recent list: shared emoji kept in the app's preferences, newest first. */
package com.makemoji.mojilib;

import android.content.Context;
import android.content.SharedPreferences;

import com.makemoji.mojilib.model.MojiModel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class RecentPopulator {
    public static void addRecent(MojiModel model) {
        String json = MojiModel.toJson(model).toString();
        JSONArray recents = new JSONArray().put(MojiModel.toJson(model));
        // An emoji shared again moves to the front instead of standing twice.
        for (MojiModel recent : getRecents())
            if (!MojiModel.toJson(recent).toString().equals(json)) recents.put(MojiModel.toJson(recent));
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
