/*
 * Tints colour swatch images, optionally overlays a white or black checkmark chosen by how dark
 * the colour is, and derives darker shades. The darkness test and the default darkening share one
 * cutoff.
 */
package com.evveza.colorpicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Util class for color picker
 */

public class ColorUtils {

    /**
     * Serves as the darkness cutoff on the 0..255 weighted brightness and as the default
     * multiplier out of 256 when darkening.
     */
    private static final int BRIGHTNESS_THRESHOLD = 192;

    public static void setColorViewValue(ImageView imageView, int value, boolean isTracking) {
        Drawable colorCircle = imageView.getDrawable();
        colorCircle.setTintList(ColorStateList.valueOf(value));
        if (isTracking) {
            // A white tick is picked for dark colours so it contrasts with the tinted circle.
            VectorDrawable tick = (VectorDrawable) ContextCompat.getDrawable(imageView.getContext(),
                    ColorUtils.isColorDark(value) ? R.drawable.checkmark_white : R.drawable.checkmark_black);
            colorCircle = new LayerDrawable(new Drawable[]{colorCircle, tick});
        }
        imageView.setImageDrawable(colorCircle);
    }

    static int[] extractColorArray(int sourceArrayID, Context context) {
        return context.getResources().getIntArray(sourceArrayID);
    }

    public static boolean isColorDark(int colorToAnalyse) {

        // Weights red, green and blue by 30, 59 and 11 percent, so pure red gives 7650/100 = 76
        // and counts as dark, while white gives 255.
        int avg = (Color.red(colorToAnalyse) * 30 + Color.green(colorToAnalyse) * 59 + Color.blue(colorToAnalyse) * 11) / 100;
        return avg <= BRIGHTNESS_THRESHOLD;
    }

    public static int getDarkerColor(int originalColor) {
        return getDarkerColor(originalColor, BRIGHTNESS_THRESHOLD);
    }

    public static int getDarkerColor(int originalColor, int brightness) {
        int scale = 256;
        // Scales each channel by brightness/256 with integer division, so 200 at 192 becomes 150.
        // Alpha is dropped, so the result is opaque.
        return Color.rgb(Color.red(originalColor) * brightness / scale, Color.green(originalColor) * brightness / scale, Color.blue(originalColor) * brightness / scale);
    }

}
