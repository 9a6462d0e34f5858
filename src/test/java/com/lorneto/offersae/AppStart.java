/*
 * Drives one full start through AppRun and reports it both as text on standard output and as a PNG
 * of the window, which the NATIVE graphics mode turns into real pixels.
 */
package com.lorneto.offersae;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.core.AppConfig;
import model.City;
import model.Offer;

/**
 * The README's start command (not part of the test run): starts the backend replacement, runs the
 * app from SplashActivity until the main screen shows, prints what it shows and writes
 * target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void startApp() throws Exception {
        AppRun.freshProcess();
        MainTab main = AppRun.start().get();
        AppRun.waitFor("the city spinner", () -> main.citySpinner != null && main.citySpinner.getAdapter() != null);
        long imagesLoaded = System.currentTimeMillis() + 2000;
        // The condition is only time: two real seconds during which waitFor keeps idling the
        // looper so the image loader can finish.
        AppRun.waitFor("the images", () -> System.currentTimeMillis() > imagesLoaded);
        System.out.println("Backend replacement: " + AppConfig.baseUrl);
        System.out.println("Main screen: " + main.getClass().getSimpleName());
        StringBuilder filters = new StringBuilder();
        ViewGroup filterBar = main.findViewById(ui.R.id.filterContainer);
        // Every child of the filter bar is read as a Button.
        for (int i = 0; i < filterBar.getChildCount(); i++) filters.append(" [").append(((Button) filterBar.getChildAt(i)).getText()).append(']');
        System.out.println("Filters:" + filters);
        StringBuilder cities = new StringBuilder();
        for (Object c : AppConfig.cityList) cities.append(" ").append(((City) c).englishName);
        // The spinner's selected position is used as an index into AppConfig.cityList, so both
        // must hold the cities in the same order.
        System.out.println("Cities:" + cities + " (selected: " + ((City) AppConfig.cityList.get(main.citySpinner.getSelectedItemPosition())).englishName + ")");
        for (Object o : AppConfig.offerList) System.out.println("Offer: " + ((Offer) o).title + " (" + ((Offer) o).pageCount + " pages, ends " + ((Offer) o).endDate + ")");
        View decor = main.getWindow().getDecorView();
        // Sized from the decor view after layout, so the whole window is drawn.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The path is relative to the directory the test runs in.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screens/main.png");
    }
}
