package com.lorneto.offersae;

import android.content.Context;

/**
 * Calls MultiDex.install with this application right after the base context is attached, before the
 * application's onCreate.
 */
public class OffersApplication extends androidx.multidex.MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

}
