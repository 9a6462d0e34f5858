/*
 * Shows the coupon held in AdsFragment.selectedCoupon as a dialog-style screen with its image,
 * code and description. Tapping the code area copies the code to the clipboard, and the open
 * button logs an analytics event and then opens the coupon's URL, or the current ad's link when
 * the coupon has none. Both AdsFragment.selectedCoupon and MainTab.instance have to be set before
 * this activity starts, since onCreate reads them without checks.
 */
package com.lorneto.offersae;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.offers.ui.AdsFragment;
import ui.R;

import app.core.AppConfig;

public class CouponDialog extends AppCompatActivity {
    /**
     * Holds the last toast shown, replaced on each copy tap.
     */
    private Toast toast;

    /**
     * Tries to open the URL with ACTION_VIEW; if no activity takes it, a second VIEW intent is
     * tried, and any failure from that, or from parsing, is printed and recorded to Crashlytics.
     */
    public void openUrl(final String url) {
        try {
            Intent intent;
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ae) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(viewIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);

        // No memory or disk caching, so the coupon image is fetched again each time the screen
        // opens.
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_androidstudio)
                .showImageOnFail(R.drawable.ic_launcher_background)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();

        ImageView header = findViewById(R.id.coupon_image);
        // The image is named by coupon id, for example id 15 gives "15.jpg" under
        // coupon_images_path.
        String couponImageUrl = AppConfig.baseUrl + MainTab.instance.getResources().getString(R.string.coupon_images_path) + AdsFragment.selectedCoupon.id + ".jpg";

        try {
            MainTab.imageLoader.displayImage(couponImageUrl, header, options, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AdsFragment.selectedCoupon.highlighted) {
            findViewById(R.id.exclusive_button).setVisibility(View.VISIBLE);
        }

        TextView codeTextView = findViewById(R.id.code);
        codeTextView.setText(AdsFragment.selectedCoupon.code);

        TextView itemText = findViewById(R.id.item_text);
        // Semicolons in the description become line breaks, so "Free delivery;10% off" shows on
        // two lines.
        itemText.setText(AdsFragment.selectedCoupon.description.replace(';', '\n'));

        LinearLayout copyBtn = findViewById(R.id.reveal_content);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("code", AdsFragment.selectedCoupon.code);
                clipboard.setPrimaryClip(clip);

                String text = getResources().getString(R.string.copied);
                toast = Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        LinearLayout openBtn = findViewById(R.id.reveal_content_button);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("coupon", AdsFragment.selectedCoupon.title);
                    // Analytics failures are only printed, so the URL still opens.
                    MainTab.analytics.logEvent("Share_Offer", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty coupon URL falls back to the link of AdsFragment.currentAd.
                if (AdsFragment.selectedCoupon.url == null || AdsFragment.selectedCoupon.url.equals("")) {
                    openUrl(AdsFragment.currentAd.link);
                } else {
                    openUrl(AdsFragment.selectedCoupon.url);
                }
            }
        });
    }
}
