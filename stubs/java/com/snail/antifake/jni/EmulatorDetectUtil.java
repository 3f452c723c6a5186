package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the antifake library's emulator check, which isn't served: decides from the
 * device's Build fields, where emulators leave their hardware, fingerprint, model and product
 * markers.
 */
public class EmulatorDetectUtil {

    public static boolean isEmulator(Context context) {
        return Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator");
    }
}
