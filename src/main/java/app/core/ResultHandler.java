/*
 * Receives HttpRequestTask messages on the looper it was built with and routes them by tag. "what"
 * 0 updates the splash status for "Settings", 1 goes to handleError and 2 goes to handleResult.
 * handleResult casts the payload to a String or Bitmap and calls the matching screen or AppConfig
 * method. Each constructor fills only the fragment or the activity field, so the tag must match
 * the constructor used. Exceptions raised while handling a message are printed and sent to
 * Crashlytics, not rethrown.
 */
package app.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.offersae.CatalogActivity;
import com.lorneto.offersae.MainTab;
import com.lorneto.offersae.OffersFragment;
import com.lorneto.offersae.MainOffersFragment;
import com.lorneto.offersae.SplashActivity;
import com.lorneto.offersae.ThumbsActivity;

import app.offers.ui.AdsFragment;
import app.offers.ui.CompaniesFragment;
import app.offers.ui.CouponFragment;
import app.offers.ui.CouponsFragment;
import app.offers.ui.StringIds;

public class ResultHandler extends Handler {

    private Fragment fragment;
    private Activity activity;
    private String tag = "";

    /**
     * Leaves both targets null and the tag empty, so results match no branch and errors are only
     * printed.
     */
    public ResultHandler(Looper looper){
        super(looper);
    }

    public ResultHandler(Fragment aFragment, String tag, Looper looper) {
        super(looper);
        fragment = aFragment;
        this.tag = tag;
    }

    public ResultHandler(Activity activity, String tag, Looper looper) {
        super(looper);
        this.activity = activity;
        this.tag = tag;
    }

    private void handleError(Message m){
        try {
            Exception e = (Exception) m.obj;
            // Only the "Settings" and "MainTab" tags react to errors; every other tag just prints
            // the stack trace.
            if (tag.equals("Settings")) {
                ((SplashActivity) activity).setStatusText(activity.getResources().getString(StringIds.connectionError));
            }
            if(tag.equals("MainTab")) {
                ((MainTab) fragment.getActivity()).clearOffers();
            }
            e.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void handleResult(Message m){
        try {
            if (tag.equals("Settings")) {
                // A new instance is enough because applyRemoteConfig and parseResponse write only
                // static fields.
                AppConfig config = new AppConfig();
                config.applyRemoteConfig((String) m.obj, (SplashActivity) activity);
            }

            if(tag.equals("MainTab")){
                ((MainOffersFragment)fragment).populateOffers((String)m.obj);
            }

            if(tag.equals("companies")){
                ((CompaniesFragment)fragment).loadCompanies((String)m.obj);
            }

            if(tag.equals("comp_offers")){
                ((OffersFragment)fragment).populateOffers((String)m.obj);
            }

            if(tag.equals("market_active_offers")){
                ((ThumbsActivity)activity).populateOffers((String)m.obj);
            }

            // startsWith lets callers add a suffix to these share tags and still reach the same
            // branch.
            if(tag.startsWith("ShareFromCatalogActivity")) {
                Bitmap b = (Bitmap) m.obj;
                ((CatalogActivity)activity).shareHelper.shareBitmap(b);
            }

            if(tag.startsWith("ShareFromThumbsActivity")) {
                Bitmap b = (Bitmap) m.obj;
                ((ThumbsActivity)activity).shareHelper.shareBitmap(b);
            }

            if(tag.equals("Cities")){
                AppConfig config = new AppConfig();
                config.parseResponse((String) m.obj);
            }

            if(tag.equals("Amazon")) {
                ((AdsFragment)fragment).parseAds((String)m.obj);
            }

            if(tag.equals("ad_coupon")) {
                ((AdsFragment)fragment).openCouponDialog((String)m.obj);
            }

            if(tag.equals("deeplink_coupon")) {
                ((MainTab) activity).openCouponDetail((String) m.obj);
            }

            if(tag.equals("all_coupons")){
                ((CouponsFragment)fragment).parseCoupons((String)m.obj);
            }

            if(tag.equals("couponReq")) {
                ((CouponFragment)fragment).showDialog((String)m.obj);
            }

            if(tag.equals("registerEmail")) {
                ((MainTab) activity).showNewsletterDialog((String) m.obj);
            }

            if(tag.startsWith("getIP")) {
                // A 45-character reply keeps only its first 29 characters, while a reply of 30
                // characters or fewer is kept whole.
                if(((String)m.obj).length() > 30) {
                    AppConfig.clientIp = ((String) m.obj).subSequence(0, 29).toString();
                }else{
                    AppConfig.clientIp = (String)m.obj;
                }
            }

        }catch(Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void handleMessage(Message m){
        // Any "what" other than 0, 1 or 2 is ignored.
        switch(m.what){
            case 0:
                if(tag.equals("Settings")){
                    ((SplashActivity)activity).setStatusText(activity.getResources().getString(StringIds.connectingText));
                }
            break;

            case 1: // error
                handleError(m);
            break;

            case 2:
                handleResult(m);
            break;
        }
    }

}
