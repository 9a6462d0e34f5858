/*
 * Shows notification and language choices as radio buttons, preselected from the stored
 * "notification" flag and the in-memory AppConfig.englishMode. On save it writes only the settings
 * whose choice differs from the current value. A notification change updates SharedPreferences,
 * AppConfig.notificationsOn, the "global" messaging topic and an analytics event. A language
 * change updates the "english" key and AppConfig.englishMode. onCreateView creates the shared
 * AppConfig.prefs if needed and saveSettings reads it, so the view must exist before a save.
 */
package app.offers.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.AppConfig;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorneto.offersae.MainTab;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters.
        View view = inflater.inflate(LayoutIds.settingsLayout, container, false);
        AppConfig.applyWindowInsets(view);
        ((TextView) view.findViewById(ViewIds.titleText)).setTypeface(MainTab.arabicTypeface);
        ((TextView) view.findViewById(ViewIds.subtitleText)).setTypeface(MainTab.arabicTypeface);
        ((TextView) view.findViewById(ViewIds.headerText)).setTypeface(MainTab.arabicTypeface);
        ((RadioButton) view.findViewById(ViewIds.notificationOnRadio)).setTypeface(MainTab.arabicTypeface);
        ((RadioButton) view.findViewById(ViewIds.notificationOffRadio)).setTypeface(MainTab.arabicTypeface);
        ((RadioButton) view.findViewById(ViewIds.otherLanguageRadio)).setTypeface(MainTab.arabicTypeface);
        ((RadioButton) view.findViewById(ViewIds.englishRadio)).setTypeface(MainTab.arabicTypeface);
        ((TextView) view.findViewById(ViewIds.footerText)).setTypeface(MainTab.arabicTypeface);
        // The only click listener set here; onClick runs saveSettings without checking the view.
        view.findViewById(ViewIds.saveButton).setOnClickListener(this);
        // Created lazily and kept in AppConfig for other readers. The file is named by the appName
        // string and is private to the app. This needs MainTab.instance to be set.
        if (AppConfig.prefs == null)
            AppConfig.prefs = MainTab.instance.getSharedPreferences(getString(StringIds.appName), Context.MODE_PRIVATE);
        // Defaults to true, so a first run with no stored value shows notifications as on.
        if (AppConfig.prefs.getBoolean("notification", true))
            ((RadioButton) view.findViewById(ViewIds.notificationOnRadio)).setChecked(true);
        else
            ((RadioButton) view.findViewById(ViewIds.notificationOffRadio)).setChecked(true);
        // Uses the in-memory flag rather than the stored "english" key, so the two must already
        // agree.
        if (AppConfig.englishMode)
            ((RadioButton) view.findViewById(ViewIds.englishRadio)).setChecked(true);
        else
            ((RadioButton) view.findViewById(ViewIds.otherLanguageRadio)).setChecked(true);
        return view;
    }

    public void saveSettings() {
        SharedPreferences.Editor editor;
        // getView() is non-null only while the view exists, which holds during a button click. An
        // empty group reports -1, which matches none of the branches below.
        int languageChoice = ((RadioGroup) getView().findViewById(ViewIds.languageGroup)).getCheckedRadioButtonId();
        int notificationChoice = ((RadioGroup) getView().findViewById(ViewIds.notificationGroup)).getCheckedRadioButtonId();
        // Acts only on a change. With the flag stored true and On checked, nothing is written, no
        // topic call runs and no event is logged.
        if (notificationChoice == ViewIds.notificationOnRadio && !AppConfig.prefs.getBoolean("notification", true)) {
            editor = AppConfig.prefs.edit();
            editor.putBoolean("notification", true);
            // apply() saves in the background, but getBoolean on the same prefs sees the new value
            // at once.
            editor.apply();
            AppConfig.notificationsOn = true;
            // The returned Task is not awaited, so the subscription may complete after the toast
            // is shown.
            FirebaseMessaging.getInstance().subscribeToTopic("global");
            // An analytics failure is printed and swallowed, so the save still finishes.
            try {
                MainTab.analytics.logEvent("Notif_on", Bundle.EMPTY);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (notificationChoice == ViewIds.notificationOffRadio && AppConfig.prefs.getBoolean("notification", true)) {
            editor = AppConfig.prefs.edit();
            editor.putBoolean("notification", false);
            editor.apply();
            AppConfig.notificationsOn = false;
            FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
            try {
                MainTab.analytics.logEvent("Notif_off", Bundle.EMPTY);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        // Compared with AppConfig.englishMode, not the stored key. The two language ifs cannot
        // both run, since the checked id has one value.
        if (languageChoice == ViewIds.otherLanguageRadio && AppConfig.englishMode) {
            editor = AppConfig.prefs.edit();
            editor.putBoolean("english", false);
            editor.apply();
            AppConfig.englishMode = false;
        }
        if (languageChoice == ViewIds.englishRadio && !AppConfig.englishMode) {
            editor = AppConfig.prefs.edit();
            editor.putBoolean("english", true);
            editor.apply();
            AppConfig.englishMode = true;
        }
        // Shown after every save, whether or not a setting changed.
        Toast.makeText(MainTab.instance, getString(StringIds.settingsSavedMessage), Toast.LENGTH_LONG).show();
        MainTab.instance.showMainFragment(false);
    }

    /**
     * Every click is treated as a save; only saveButton is registered.
     */
    @Override
    public void onClick(View view) {
        saveSettings();
    }

}
