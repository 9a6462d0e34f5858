/*
 * Runs the startup screen: loads saved preferences into AppConfig, then posts the app config
 * request and requests the city list. Each reply goes to a ResultHandler tagged "Settings" or
 * "Cities" on the main looper. openMain later starts MainTab and hands on a coupon id, category id
 * or notification id taken from the launching Intent.
 */
package com.lorneto.offersae;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import app.offers.ui.BaseActivity;
import ui.R;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import app.core.StringCipher;

public class SplashActivity extends BaseActivity {

    public static SplashActivity instance;
    TextView statusView;
    Typeface typeface;

    ResultHandler settingsHandler = new ResultHandler(this, "Settings", Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppConfig.applyWindowInsets(findViewById(R.id.main));

        // Set before loadPreferences and initConfig so both can reach this activity through the
        // static.
        instance = this;
        AppConfig.loadPreferences(instance);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/DroidSansArabic.ttf");

        statusView = findViewById(R.id.checkingVersion_txt);
        statusView.setTypeface(typeface);

        TextView poweredBy = findViewById(R.id.poweredDigiltech);
        poweredBy.setTypeface(typeface);

        initConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initConfig() {

        // Read before any request is sent, so the "n" parameter says whether this launch is the
        // first.
        final boolean isFirstLaunch = AppConfig.firstRun;

        AppConfig.packageName = getPackageName();

        // A fresh 16-character key per launch encrypts the package name and is also sent as "mz".
        AppConfig.randomKey = AppConfig.randomString(16);

        StringCipher cipher = new StringCipher(AppConfig.randomKey);
        try {
            // If encryption throws, encryptedPackageName keeps whatever value it had before.
            AppConfig.encryptedPackageName = StringCipher.toText(cipher.encrypt(AppConfig.packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri.Builder builder =  new Uri.Builder()
                .appendQueryParameter("pn", AppConfig.encryptedPackageName)
                .appendQueryParameter("n", (isFirstLaunch ? "1" : "0"))
                .appendQueryParameter("v", AppConfig.appVersion)
                .appendQueryParameter("en", AppConfig.englishFlag)
                .appendQueryParameter("mz", AppConfig.randomKey);


        ResultHandler resultHandler = new ResultHandler(this, "Settings", Looper.getMainLooper());

        new HttpRequestTask(resultHandler)
                .post(AppConfig.baseUrl + getResources().getString(R.string.api_path) + "/andr2023/config/config2.php", builder);

        ResultHandler citiesHandler = new ResultHandler(this, "Cities", Looper.getMainLooper());
        new HttpRequestTask(citiesHandler).get(AppConfig.baseUrl + getResources().getString(R.string.api_path) + "/andr2023/cities.php?affcats=2");

    }

    /**
     * Deep-link query parameters take priority over extras. From a link, both coid and catid are
     * forwarded. From extras, coid wins over catid, and notificationid is forwarded alongside
     * either.
     */
    public void openMain() {
        Intent mainIntent = new Intent(this, MainTab.class);

        Uri data = getIntent().getData();
        if (data != null) {

            final String coId = data.getQueryParameter("coid");
            final String catId = data.getQueryParameter("catid");

            if (coId != null) {
                mainIntent.putExtra("coid", coId);
            }

            if (catId != null) {
                mainIntent.putExtra("catid", catId);
            }

        } else {

            final Bundle bundle = getIntent().getExtras();

            if (bundle != null) {

                final String coId = bundle.getString("coid");
                final String catId = bundle.getString("catid");
                final String notificationId = bundle.getString("notificationid");

                if (coId != null) {
                    mainIntent.putExtra("coid", coId);
                } else if (catId != null) {
                    mainIntent.putExtra("catid", catId);
                }

                if (notificationId != null) {
                    mainIntent.putExtra("notificationid", notificationId);
                }
            }
        }

        // The splash is finished before MainTab starts, so Back from MainTab does not return here.
        finish();
        startActivity(mainIntent);
    }

    public void setStatusText(String msg) {
        // statusView is null until onCreate has run, so earlier calls are ignored.
        if (statusView != null) {
            statusView.setText(msg);
        }
    }

}
