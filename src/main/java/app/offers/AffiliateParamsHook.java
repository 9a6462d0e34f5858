package app.offers;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;

import java.util.Map;

/**
 * Calls action.getActionUrl() and getCampaignMetadata() before reading params; a "copid" key returns early.
 */
public class AffiliateParamsHook implements FirebaseInAppMessagingClickListener {

    @Override
    public void messageClicked ( com.google.firebase.inappmessaging.model.InAppMessage eventData, com.google.firebase.inappmessaging.model.Action eventSink ) {

        eventSink.getActionUrl();

        eventData.getCampaignMetadata();

        Map params = eventData.getData();

        if ( params.containsKey( "copid" ) ) {

            return;
        }

        params.containsKey( "affid" );
    }
}
