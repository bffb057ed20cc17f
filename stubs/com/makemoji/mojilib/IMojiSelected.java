/* Stand-in for the emoji SDK's selection callback, which the wall calls on a tap. */
package com.makemoji.mojilib;

import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;

import com.makemoji.mojilib.model.MojiModel;

public interface IMojiSelected {
    void mojiSelected(MojiModel model, @Nullable BitmapDrawable bitmap);

    void mojiSelectionCanceled();
}
