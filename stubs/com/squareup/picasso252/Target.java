/* Stand-in for the target of the emoji SDK's bundled Picasso 2.5.2, taking the published Picasso's results. */
package com.squareup.picasso252;

import android.graphics.Bitmap;

public interface Target extends com.squareup.picasso.Target {
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    @Override
    default void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        onBitmapLoaded(bitmap, Picasso.LoadedFrom.valueOf(from.name()));
    }
}
