package com.lorneto.offersae;

import android.content.Context;

/**
 * Calls c0.a_2.l with this application right after the base context is attached, before the
 * application's onCreate.
 */
public class OffersApplication extends c0.b_2 {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        c0.a_2.l(this);
    }

}
