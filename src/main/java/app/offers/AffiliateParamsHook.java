package app.offers;

import D3.r_2;

import java.util.Map;

/**
 * Calls eventSink.b() and eventData.a() before reading params; a "copid" key returns early.
 */
public class AffiliateParamsHook implements r_2 {

    @Override
    public void a ( Q3.i_2 eventData, Q3.a_2 eventSink ) {

        eventSink.b();

        eventData.a();

        Map params = eventData.b();

        if ( params.containsKey( "copid" ) ) {

            return;
        }

        params.containsKey( "affid" );
    }
}
