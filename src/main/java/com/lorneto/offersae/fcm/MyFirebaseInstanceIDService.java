/*
 * Logs each newly issued Firebase messaging registration token under the tag NEW_TOKEN after the
 * superclass handling.
 */
package com.lorneto.offersae.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("NEW_TOKEN", s);
    }

}
