/*
 * Builds SplashActivity with an empty intent through the full lifecycle and checks that its
 * version-status text view has a typeface set after inflation.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.R;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    @Test
    public void splashInflatesWithItsFont() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView status = splash.findViewById(R.id.checkingVersion_txt);
        assertNotNull(status.getTypeface());
    }
}
