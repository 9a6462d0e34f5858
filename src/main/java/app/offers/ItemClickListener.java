/*
 * Callback through which the offer view holders report a tapped row together with its adapter
 * position.
 */
package app.offers;

import android.view.View;

public interface ItemClickListener {

    void onItemClick ( View view, int position, boolean isLongClick );
}
