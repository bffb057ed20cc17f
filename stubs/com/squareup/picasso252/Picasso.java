/*
 * Stand-in for the emoji SDK's bundled copy of Picasso 2.5.2: each request goes on to the
 * published Picasso 2.5.2.
 */
package com.squareup.picasso252;

import android.content.Context;

import com.squareup.picasso.RequestCreator;

public class Picasso {
    public enum LoadedFrom { MEMORY, DISK, NETWORK }

    private final com.squareup.picasso.Picasso picasso;

    public Picasso(Context context) {
        picasso = new com.squareup.picasso.Picasso.Builder(context).build();
    }

    public RequestCreator load(String path) {
        return picasso.load(path);
    }
}
