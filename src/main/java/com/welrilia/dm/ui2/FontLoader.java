/*
 * Loads three bundled typefaces from assets once into a static array and returns them by index.
 * loadFonts must run before getFont, which otherwise logs a message and returns null.
 */
package com.welrilia.dm.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

/**
 * Class responsible for loading and caching fonts.
 */
public class FontLoader {

    private static int FONT_COUNT = 3;
    private static boolean fontsLoaded = false;
    private static String[] FONT_ASSETS = new String[] {
            "fonts/DMSupport-Regular.ttf",
            "fonts/DMSupport-Medium.ttf",
            "fonts/DMSupport-Bold.ttf"
    };

    private static String TAG = "FontLoader";
    private static Typeface[] fonts = new Typeface[FONT_COUNT];

    /**
     * Indexes 0, 1 and 2 return Regular, Medium and Bold, in FONT_ASSETS order; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public static Typeface getFont(int index) {
        if (!fontsLoaded || fonts.length == 0) {
            Log.d(TAG, "Font not loaded! Call FontLoader.loadFonts() first!");
            return null;
        }
        return fonts[index];
    }

    public static void loadFonts(Context context) {

        // The flag makes repeat calls do nothing. It is set only after all three loads succeed, so
        // an exception leaves it false.
        if(!fontsLoaded) {
            for(int i = 0; i < FONT_COUNT; i++) {
                fonts[i] = Typeface.createFromAsset(context.getAssets(), FONT_ASSETS[i]);
            }
            fontsLoaded = true;
        }

    }

}
