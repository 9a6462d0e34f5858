/*
 * Reacts to clicks on Firebase In-App Messaging messages by inspecting the clicked message's
 * custom key-value data map.
 */
package app.offers;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;

import java.util.Map;

/**
 * Calls action.getActionUrl() and getCampaignMetadata() before reading params; a "copid" key returns early.
 */
public class AffiliateParamsHook implements FirebaseInAppMessagingClickListener {

    @Override
    public void messageClicked ( com.google.firebase.inappmessaging.model.InAppMessage message, com.google.firebase.inappmessaging.model.Action action ) {

        action.getActionUrl();

        message.getCampaignMetadata();

        Map params = message.getData();

        // When both keys are present, "copid" wins, because the method returns before "affid" is
        // looked at.
        if ( params.containsKey( "copid" ) ) {

            return;
        }

        params.containsKey( "affid" );
    }
}
