/*
 * Stand-in for the emoji SDK's Moji class (outside code that can't be had), with only the members
 * that the app calls. Its server is the stub server (stubs/server) at the address that the system
 * property moji.server gives.
 */
package com.makemoji.mojilib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.makemoji.mojilib.model.MojiModel;
import com.squareup.picasso252.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Moji {
    public static OkHttpClient okHttpClient;
    public static Picasso picasso;
    static Context context;
    static String key, userId;
    static Handler handler;

    public interface WallListener {
        /** The wall's categories in the server's order, "unicode" among them. */
        void onWall(Map<String, List<MojiModel>> categories);
    }

    public static void initialize(Context context, String key) {
        Moji.context = context.getApplicationContext();
        Moji.key = key;
        handler = new Handler(Looper.getMainLooper());
        // Every request carries the SDK key and, once set, the user id.
        okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl.Builder url = chain.request().url().newBuilder().addQueryParameter("sdkkey", Moji.key);
            if (userId != null) url.addQueryParameter("userid", userId);
            return chain.proceed(chain.request().newBuilder().url(url.build()).build());
        }).build();
        picasso = new Picasso(Moji.context);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** Shows a toast from any thread. */
    public static void toast(String text, int length) {
        handler.post(() -> Toast.makeText(context, text, length).show());
    }

    /** Fetches the wall and hands it to the listener on the main thread. */
    public static void loadWall(WallListener listener) {
        String server = System.getProperty("moji.server", "http://localhost:8000/");
        okHttpClient.newCall(new Request.Builder().url(server + "wall.json").build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Map<String, List<MojiModel>> categories = new LinkedHashMap<>();
                try {
                    JSONObject wall = new JSONObject(response.body().string());
                    for (Iterator<String> names = wall.keys(); names.hasNext(); ) {
                        String name = names.next();
                        JSONArray emoji = wall.getJSONArray(name);
                        List<MojiModel> models = new ArrayList<>();
                        for (int i = 0; i < emoji.length(); i++) {
                            MojiModel model = MojiModel.fromJson(emoji.getJSONObject(i));
                            // Image urls are relative to the wall's address.
                            if (model.image_url != null)
                                model.image_url = call.request().url().resolve(model.image_url).toString();
                            models.add(model);
                        }
                        categories.put(name, models);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                handler.post(() -> listener.onWall(categories));
            }
        });
    }
}
