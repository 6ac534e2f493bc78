package com.gartaro.lightpad.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Reads the scene pictures a device stores in the app folder.
 */
public class PictureManager {

    /**
     * Decodes the picture file (a BMP) into a drawable. A missing or unreadable file gives null.
     */
    public static Drawable getImage(Resources resources, File file) {
        if (file == null || !file.isFile())
            return null;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null)
            return null;
        return new BitmapDrawable(resources, bitmap);
    }
}
