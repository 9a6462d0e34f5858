/*
 * Shows offers as a thumbnail list inside ThumbsActivity, binding each row's title and loading its
 * image from a URL built from the offer's thumbName. The adapter itself is the image-load listener
 * for every row, and any completed load hides the activity's loading indicator. Tapping a row
 * starts a new ThumbsActivity for that offer and finishes the current one.
 */
package app.offers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppConfig;
import model.Offer;
import app.offers.ui.LayoutIds;
import app.offers.ui.StringIds;
import app.offers.ui.ViewIds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.offersae.MainTab;
import com.lorneto.offersae.ThumbsActivity;

import java.io.Serializable;
import java.util.Vector;

public class ThumbsAdapter extends RecyclerView.Adapter implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    /**
     * Used for strings, for the loading indicator, and for starting the next ThumbsActivity.
     */
    private ThumbsActivity activity;

    private Vector offers;

    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public ThumbsAdapter ( ThumbsActivity activity, Vector offers, com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions ) {

        this.activity = activity;
        this.offers = offers; // Data source
        this.imageOptions = imageOptions;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view ) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason ) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage ) {

        try {

            // Every completed load hides the indicator again; if the indicator is absent,
            // findViewById returns null and the resulting exception is caught and dropped here.
            activity.findViewById( ViewIds.loadingIndicator ).setVisibility( View.GONE );

        } catch ( Exception e ) {

        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view ) {

    }

    @Override
    public int getItemViewType ( int i ) {
        // There is only one row type, so holders are recycled across all positions.
        return 0;
    }

    @Override
    public long getItemId ( int i ) {
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder ( ViewGroup parent, int viewType ) { // Where we create the holder for our view

        View view = LayoutInflater.from( parent.getContext() ).inflate( LayoutIds.thumbItem, parent, false);

        return new ThumbViewHolder( view );
    }

    @Override
    public void onBindViewHolder ( RecyclerView.ViewHolder holder, final int position ) { // Where we set the data that will be displayed

        ThumbViewHolder thumbHolder = ( ThumbViewHolder ) holder;

        thumbHolder.titleText.setText( ( ( Offer ) offers.get( position ) ).title );

        try {

            // A thumbName of "abc" gives baseUrl + the image path string + "abc.jpg"; no
            // separators are added.
            String imageUrl = AppConfig.baseUrl + activity.getString( StringIds.imagePath ) + ( ( Offer ) offers.get( position) ).thumbName + ".jpg";
            // ThumbsAdapter.this makes the adapter, not the holder, the listener, so completions
            // from any row reach onLoadingComplete.
            MainTab.imageLoader.displayImage( imageUrl, thumbHolder.thumbImage, imageOptions, ThumbsAdapter.this );

        } catch( Exception e ) {

            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException( e );
        }

        thumbHolder.setItemClickListener( new ItemClickListener() {

            @Override
            public void onItemClick ( View view, int position, boolean isLongClick ) {

                Intent i = new Intent( activity, ThumbsActivity.class );
                // The listener's position parameter shadows the bind-time one, so the chosen offer
                // is the one at the holder's absolute adapter position at click time.
                i.putExtra( "selected_offer", ( Serializable ) offers.get( position ) );
                activity.startActivity( i );

                // Finishing here replaces the current thumbs screen with the new one instead of
                // stacking them.
                activity.finish();
            }
        } );
    }

    @Override
    public int getItemCount () {

        return this.offers.size();
    }

    /**
     * Declared as an inner class, so each holder keeps a reference to its adapter.
     */
    public class ThumbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener { // What the views are going to do when bound to the recyclerview

        ImageView thumbImage;
        TextView titleText;

        private ItemClickListener itemClickListener;

        public ThumbViewHolder ( View view ) {

            super( view );

            thumbImage = view.findViewById( ViewIds.thumbImage );
            titleText = view.findViewById( ViewIds.thumbTitle );

            view.setOnClickListener( this );
        }

        public void setItemClickListener ( ItemClickListener ic ) {

            this.itemClickListener = ic;
        }

        @Override
        public void onClick ( View view ) {

            try {

                // A click while the row has no position passes -1, and the out-of-range get in the
                // listener is caught and reported here, as is a click before any listener has been
                // set.
                itemClickListener.onItemClick( view, getAbsoluteAdapterPosition(), false );

            } catch ( Exception e ) {

                FirebaseCrashlytics.getInstance().recordException( e );
            }
        }
    }
}
