/*
 * Covers push and launch hand-off. Data-only RemoteMessages go to
 * MyFirebaseMessagingService.onMessageReceived, and the test reads the notification posted with id
 * 0 from the shadow NotificationManager. Other tests check that a new token is logged, that a
 * notification id reaches the first offers request only once, how SplashActivity forwards link and
 * extra ids to the main screen, and which keys the in-app message click hook looks up.
 */
package com.lorneto.offersae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.messaging.RemoteMessage;
import com.lorneto.offersae.fcm.MyFirebaseInstanceIDService;
import com.lorneto.offersae.fcm.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

    /**
     * Started per test only so the launch tests can read the moffers_filter.php request log.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppRun.freshProcess();
        backend = AppRun.backend();
    }

    /**
     * Turns alternating key and value arguments into a map; message("a", "1", "b", "2") gives
     * {a=1, b=2}. An odd count throws on the last key.
     */
    private static Map<String, String> message(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    /**
     * Each call sets up a new service and returns the notification posted under id 0, or null when
     * the message posted nothing.
     */
    private static Notification receive(Map<String, String> data) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("sender", data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void pushPostsANotificationThatOpensTheAppWithItsIds() {
        // The "s1" value "lorneto2" is the sender the service accepts. "tag" reaches the tap
        // intent as "notificationid".
        Notification shown = receive(message("s1", "lorneto2", "coid", "301", "catid", "7", "tag", "n-9",
                "title_en", "New coupon", "msg_en", "10% off", "title_ar", "كوبون", "msg_ar", "خصم", "priority", "1"));
        assertEquals("channel-01", shown.getChannelId());
        assertEquals("New coupon", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10% off", shown.extras.getString(Notification.EXTRA_TEXT));
        // A numeric "priority" string is used as is: "1" becomes priority 1.
        assertEquals(1, shown.priority);
        assertEquals(ui.R.drawable.notification_icon, shown.getSmallIcon().getResId());
        // The content intent opens SplashActivity, not the main tab, carrying coid, catid and the
        // notification id.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("301", tap.getStringExtra("coid"));
        assertEquals("7", tap.getStringExtra("catid"));
        assertEquals("n-9", tap.getStringExtra("notificationid"));
    }

    @Test
    public void pushFollowsTheStoredLanguageAndDefaultsItsPriority() {
        // A stored "english" false makes the service pick the _ar title and message.
        RuntimeEnvironment.getApplication().getSharedPreferences("offersae", Context.MODE_PRIVATE).edit().putBoolean("english", false).commit();
        Notification shown = receive(message("s1", "lorneto2", "title_en", "New", "msg_en", "Offer", "title_ar", "جديد", "msg_ar", "عرض", "priority", "high"));
        assertEquals("جديد", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("عرض", shown.extras.getString(Notification.EXTRA_TEXT));
        // The non-numeric priority "high" falls back to 0.
        assertEquals(0, shown.priority);
    }

    @Test
    public void pushFromAnotherSenderPostsNothing() {
        assertNull(receive(message("s1", "other", "title_en", "x", "msg_en", "y")));
        // A message from a different "s1", or with no "s1" at all, posts no notification.
        assertNull(receive(message("title_en", "x", "msg_en", "y")));
    }

    @Test
    public void newTokenIsLogged() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken("token-1");
        assertEquals("token-1", ShadowLog.getLogsForTag("NEW_TOKEN").get(0).msg);
    }

    @Test
    public void notificationStartSendsItsIdOnceWithTheFirstOffersRequest() {
        MainTab main = AppRun.start(new Intent().putExtra("notificationid", "n-9")).get();
        assertEquals("n-9", main.getIntent().getStringExtra("notificationid"));
        // Only the first offers request carries the notification id; the next one sends "notifid"
        // as an empty string.
        assertEquals("n-9", backend.requests("moffers_filter.php").get(0).params.get("notifid"));
        assertEquals("", backend.requests("moffers_filter.php").get(1).params.get("notifid"));
    }

    @Test
    public void splashHandsOnLinkIdsBothAndExtrasCouponFirst() {
        // A view link passes both coid and catid from its query to the main screen.
        SplashActivity linked = AppRun.splash(new Intent(Intent.ACTION_VIEW, Uri.parse("offersae://open?coid=301&catid=7"))).get();
        Intent main = shadowOf(linked).getNextStartedActivity();
        assertEquals("301", main.getStringExtra("coid"));
        assertEquals("7", main.getStringExtra("catid"));

        // When the ids arrive as extras, only coid is passed on along with notificationid, and
        // catid is dropped.
        SplashActivity pushed = AppRun.splash(new Intent().putExtra("coid", "301").putExtra("catid", "7").putExtra("notificationid", "n-1")).get();
        Intent second = shadowOf(pushed).getNextStartedActivity();
        assertEquals("301", second.getStringExtra("coid"));
        assertFalse(second.hasExtra("catid"));
        assertEquals("n-1", second.getStringExtra("notificationid"));
    }

    @Test
    public void inAppMessageClickRunsTheHookWithTheMessagesData() {
        AppRun.start();
        List<Object> asked = new ArrayList<>();
        // Overrides containsKey to record every key the hook looks up, so the test can check which
        // keys were consulted independently of what the hook then does with them.
        Map<String, String> data = new HashMap<String, String>() {
            @Override
            public boolean containsKey(Object key) {
                asked.add(key);
                return super.containsKey(key);
            }
        };
        data.put("affid", "42");
        FirebaseInAppMessaging.getInstance().onMessageClicked(new InAppMessage(new CampaignMetadata("winter"), data), new Action("https://shop.example"));
        assertTrue(asked.contains("copid"));
        assertTrue(asked.contains("affid"));
    }
}
