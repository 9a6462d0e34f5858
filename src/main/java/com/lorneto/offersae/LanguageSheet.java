/*
 * Shows a bottom sheet with one button per language and marks the language that is active now,
 * judged by AppConfig.englishMode. A tap reports the choice to a LanguageListener and then closes
 * the sheet. onAttach always replaces any listener given to the constructor with the host context,
 * which must implement LanguageListener.
 */
package com.lorneto.offersae;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.core.AppConfig;
import app.offers.ui.LayoutIds;
import app.offers.ui.StyleIds;
import app.offers.ui.ViewIds;

public class LanguageSheet extends BottomSheetDialogFragment {

    // The system recreates the sheet through this one; onAttach then takes the activity as listener.
    public LanguageSheet() {
    }

    public LanguageSheet(LanguageListener listener) {
        this.listener = listener;
    }

    private LanguageListener listener;

    public interface LanguageListener {
        void onLanguageSelected(Language choice);
    }

    /**
     * These two values are the only choices the sheet reports.
     */
    public enum Language {Arabic, English}

    private void bindLanguageButtons(View view) {
        view.findViewById(ViewIds.arabicButton).setOnClickListener(v -> {
            // The choice is reported before dismiss() is called.
            listener.onLanguageSelected(LanguageSheet.Language.Arabic);
            dismiss();
        });

        view.findViewById(ViewIds.englishButton).setOnClickListener(v -> {
            listener.onLanguageSelected(LanguageSheet.Language.English);
            dismiss();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here in onCreate, before the dialog is built, for the bottomSheet
        // style to apply.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, StyleIds.bottomSheet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.sheetLanguage, container, false);

        AppConfig.applyWindowInsets(view);

        // Only one checkmark is made visible; the other keeps whatever visibility the layout gives
        // it.
        if (AppConfig.englishMode)
            view.findViewById(ViewIds.englishSelected).setVisibility(View.VISIBLE);
        else // arabic mode
            view.findViewById(ViewIds.arabicSelected).setVisibility(View.VISIBLE);

        bindLanguageButtons(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Maybe activity implements our listener
            // and ready for our messages?
            listener = (LanguageListener) context;
        } catch (ClassCastException e) {
            // A host that does not implement the interface fails at attach time, with its own name
            // and the interface name in the message, instead of failing later at a tap.
            throw new ClassCastException(context.toString()
                    + " You must implement " + LanguageListener.class.getName());
        }
    }
}
