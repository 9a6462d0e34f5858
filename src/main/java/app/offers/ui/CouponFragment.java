/*
 * Collects a description, a "whats" value and an email from the coupon form, checks them in that
 * order, and posts them as query parameters to a server script. The reply comes back through a
 * ResultHandler tagged "couponReq", and showDialog then picks the success or plain dialog from the
 * reply text. rootView is set in onCreateView and read by onClick and showDialog, so the view must
 * exist before either runs. The dialog field links showDialog to the close-button listeners it
 * installs.
 */
package app.offers.ui;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.core.AppConfig;
import app.core.HttpRequestTask;
import app.core.ResultHandler;
import com.lorneto.offersae.MainTab;

public class CouponFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until onCreateView runs; every lookup in this class goes through it.
     */
    View rootView;
    /**
     * Assigned in showDialog and read by the close listeners when their button is clicked.
     */
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // machinery attaches the returned view.
        rootView = inflater.inflate(LayoutIds.couponLayout, container, false);
        AppConfig.applyWindowInsets(rootView);
        rootView.findViewById(ViewIds.submitButton).setOnClickListener(this);
        return rootView;
    }

    public boolean isValidEmail(CharSequence email) {
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    // "ok" shows the success dialog, which returns to the main screen when closed.
    public void showDialog(final String reply) {
        AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
        // Serves only as the parent for layout parameters, because both inflate calls pass
        // attachToRoot false.
        ViewGroup viewGroup = rootView.findViewById(android.R.id.content);
        View dialogView;
        // Any value other than "ok" shows the plain dialog. reply must not be null.
        if (reply.equals("ok")) {
            dialogView = LayoutInflater.from(rootView.getContext()).inflate(LayoutIds.dialogOkLayout, viewGroup, false);
            dialogView.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    MainTab.instance.showMainFragment(false);
                }
            });
        } else {
            dialogView = LayoutInflater.from(rootView.getContext()).inflate(LayoutIds.dialogLayout, viewGroup, false);
            dialogView.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        builder.setView(dialogView);
        // Created after setView so the dialog uses the inflated layout, and stored before show so
        // the close listener can reach it.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view id fall through with no effect.
        if (view.getId() == ViewIds.submitButton) {
            EditText descInput = rootView.findViewById(ViewIds.descInput);
            EditText whatsInput = rootView.findViewById(ViewIds.whatsInput);
            EditText emailInput = rootView.findViewById(ViewIds.emailInput);
            // Checks run description, whats, email. The first failure shows its error view and
            // returns, so later error views keep their earlier visibility. Only emptiness is
            // tested here, so a value of spaces passes.
            if (descInput.getText().toString().isEmpty()) {
                rootView.findViewById(ViewIds.descError).setVisibility(View.VISIBLE);
                return;
            } else {
                // Hiding on success clears an error left by a previous failed submit.
                rootView.findViewById(ViewIds.descError).setVisibility(View.GONE);
            }
            if (whatsInput.getText().toString().isEmpty()) {
                rootView.findViewById(ViewIds.whatsError).setVisibility(View.VISIBLE);
                return;
            } else {
                rootView.findViewById(ViewIds.whatsError).setVisibility(View.GONE);
            }
            if (!isValidEmail(emailInput.getText().toString())) {
                rootView.findViewById(ViewIds.emailError).setVisibility(View.VISIBLE);
                return;
            } else {
                rootView.findViewById(ViewIds.emailError).setVisibility(View.GONE);
            }
            // appendQueryParameter encodes each key and value, so text such as "a b&c" cannot
            // break the query.
            Uri.Builder params = new Uri.Builder()
                    .appendQueryParameter("email", emailInput.getText().toString())
                    .appendQueryParameter("whats", whatsInput.getText().toString())
                    .appendQueryParameter("desc", descInput.getText().toString());

            // The reply is delivered to this fragment under the "couponReq" tag.
            ResultHandler handler = new ResultHandler(this, "couponReq", Looper.getMainLooper());
            HttpRequestTask httpRequestTask = new HttpRequestTask(handler);
            // The URL is AppConfig.baseUrl, then the serverBaseUrl string, then the script name.
            // The app name string is appended as the app parameter without encoding, while the
            // form values travel in params.
            httpRequestTask.post(AppConfig.baseUrl +
                    getString(StringIds.serverBaseUrl) + "coupon_req.php?app=" +
                    getString(StringIds.appName), params);
        }
    }
}
