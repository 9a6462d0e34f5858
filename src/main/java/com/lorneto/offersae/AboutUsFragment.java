/*
 * Builds the about screen. onCreateView inflates the settings layout, applies window insets to it,
 * gives the title, the subtitle and the about lines the Arabic typeface, and registers the
 * fragment as click listener for three buttons. onClick sends the rate button to openPlayStore,
 * which stays inside this fragment, and sends the developer and privacy buttons to
 * MainTab.instance.
 */
package com.lorneto.offersae;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.AppConfig;
import app.offers.ui.LayoutIds;
import app.offers.ui.ViewIds;

/**
 * Has no fields; all the state it uses lives in MainTab and AppConfig.
 */
public class AboutUsFragment extends Fragment implements View.OnClickListener{

    private void openPlayStore() {
        // The running app's package name is the store id, so both links point at this app's own
        // listing.
        String appId = getContext().getPackageName();
        // The market scheme opens the store app. When no activity handles it, the web listing for
        // the same package name is opened instead.
        Uri rateUri = Uri.parse("market://details?id=" + appId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, rateUri);
        try {
            // This is the fragment's own startActivity, so it needs the fragment to be attached to
            // an activity.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id="
                            + appId)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every about line is given the Arabic typeface from MainTab, which therefore has to be
        // loaded before this view is built.
        View view = inflater.inflate(LayoutIds.fragmentSettings,
                container, false);

        // Insets are applied to the inflated root before it is returned, not to the container.
        AppConfig.applyWindowInsets(view);

        ((TextView)view.findViewById(ViewIds.aboutTitle)).setTypeface(MainTab.arabicTypeface);

        ((TextView)view.findViewById(ViewIds.aboutSubtitle)).setTypeface(MainTab.arabicTypeface);

        ((TextView)view.findViewById(ViewIds.aboutLine1)).setTypeface(MainTab.arabicTypeface);

        ((TextView)view.findViewById(ViewIds.aboutLine2)).setTypeface(MainTab.arabicTypeface);

        ((TextView)view.findViewById(ViewIds.aboutLine3)).setTypeface(MainTab.arabicTypeface);

        ((TextView)view.findViewById(ViewIds.aboutLine4)).setTypeface(MainTab.arabicTypeface);

        ((TextView)view.findViewById(ViewIds.aboutLine5)).setTypeface(MainTab.arabicTypeface);

        ((TextView)view.findViewById(ViewIds.aboutLine6)).setTypeface(MainTab.arabicTypeface);

        ((TextView)view.findViewById(ViewIds.aboutLine7)).setTypeface(MainTab.arabicTypeface);

        ((TextView)view.findViewById(ViewIds.aboutLine9)).setTypeface(MainTab.arabicTypeface);

        ((TextView)view.findViewById(ViewIds.aboutLine8)).setTypeface(MainTab.arabicTypeface);

        // One listener serves all three buttons, and onClick tells them apart by view id.
        view.findViewById(ViewIds.rateButton).setOnClickListener(this);

        view.findViewById(ViewIds.developerButton).setOnClickListener(this);

        view.findViewById(ViewIds.privacyButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A click from a view with any other id falls through all the branches and does nothing.
        int id = v.getId();
        if(id == ViewIds.rateButton)  {
            openPlayStore();
        }
        else if(id == ViewIds.developerButton) {
            // The developer and privacy actions go through MainTab.instance, which has to exist
            // when they are clicked.
            MainTab.instance.openDeveloperPage();
        }
        else if(id == ViewIds.privacyButton) {
            MainTab.instance.openPrivacyPolicy();
        }
    }
}
