package com.melnorex.shehryarkhan.hwkommunallibrary;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's application has no native library folder, which SoLoader.init reads when
 * GlobalApplication initializes Fresco: switch SoLoader to its test mode instead.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    /**
     * Robolectric runs this in place of SoLoader.init for any flags value, so the real init never
     * reads the folder.
     */
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
