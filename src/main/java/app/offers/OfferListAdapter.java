/*
 * Binds a list of offers for an OffersFragment and, when either AppConfig inline ad flag is on,
 * leaves one row after the first adFrequency offers as an inline ad slot. getItemViewType returns
 * the position itself, so every row has its own view type; a holder is rebound only at the
 * position it was created for, and onBindViewHolder can read that position back through
 * holder.getItemViewType(). getItemCount adds the slot row only when there are at least
 * adFrequency offers, and onBindViewHolder shifts the rows after it back by one. Each bound row
 * shows a page count, a title, an expiry label and a thumbnail loaded through the shared image
 * loader, with the row's holder as the listener.
 */
package app.offers;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppConfig;
import model.Offer;
import app.offers.ui.ColorResources;
import app.offers.ui.LayoutIds;
import app.offers.ui.StringIds;
import app.offers.ui.ViewIds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.offersae.MainTab;
import com.lorneto.offersae.OffersFragment;
import com.lorneto.offersae.ThumbsActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class OfferListAdapter extends RecyclerView.Adapter {

    /**
     * Fragment used for strings, resources and starting ThumbsActivity; its offers field, not this
     * adapter's Vector, supplies the offer sent on a click.
     */
    private OffersFragment host;

    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    private Vector offers;

    /**
     * Keeps references to all three arguments as given.
     */
    public OfferListAdapter ( OffersFragment host, Vector offers, com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions ) {

        this.host = host;

        this.imageOptions = imageOptions;

        this.offers = offers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder ( ViewGroup parent, int viewType ) {

        View itemView = LayoutInflater.from( parent.getContext() ).inflate( LayoutIds.offerListItem, parent, false );

        OfferViewHolder holder = new OfferViewHolder( itemView );

        return holder;
    }

    @Override
    public void onBindViewHolder ( RecyclerView.ViewHolder holder, final int position ) {

        // With either inline ad flag on, rows from the ad slot on are shifted by one and the slot itself is skipped

        int pos;

        if ( AppConfig.inlineAdEnabled || AppConfig.inlineAdSlotEnabled ) {

            pos = position - 1;

        } else {

            pos = position;
        }

        boolean bindOffer = true;

        // Example with adFrequency 5 and an inline ad flag on: a holder whose getItemViewType() is
        // below 5 binds offers[position]. A view type equal to 5 binds nothing. Any higher view
        // type binds offers[position - 1].
        if ( holder.getItemViewType() < AppConfig.adFrequency ) {

            // Rows before the slot map straight to their offer, undoing the shift made above.
            pos = position;

            bindOffer = true;

        } else if ( holder.getItemViewType() == AppConfig.adFrequency && ( AppConfig.inlineAdEnabled || AppConfig.inlineAdSlotEnabled ) ) {

            // The slot row keeps the offer-list layout, but nothing is written into it.
            bindOffer = false;

        } else {

            // Past the slot, pos stays at position - 1 while a flag is on: with adFrequency 5 and
            // 8 offers there are 9 rows, and row 8 shows offers[7]; with both flags off, pos is
            // simply position.
            bindOffer = true;
        }

        if ( bindOffer ) {

            OfferViewHolder viewHolder = ( OfferViewHolder ) holder;

            // A page count of exactly 1 takes the singular label; 0 and every count above 1 take
            // the plural one.
            if ( ( ( Offer ) offers.get( pos ) ).pageCount == 1 ) {

                viewHolder.countText.setText( ( ( Offer ) offers.get( pos ) ).pageCount + " " + MainTab.instance.getResources().getString( StringIds.countSingular ) );

            } else {

                viewHolder.countText.setText( ( ( Offer ) offers.get( pos ) ).pageCount + " " + MainTab.instance.getResources().getString( StringIds.countPlural ) );
            }

            viewHolder.titleText.setText( ( ( Offer ) offers.get( pos ) ).title );

            // Parsed in the device's default time zone, so the end date stands for local midnight
            // at the start of that day.
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );

            Date expirationDate;

            // A rebound row starts plain, so only the expired branch below colours it.
            viewHolder.expiryText.setTextColor( viewHolder.plainExpiryColor );
            viewHolder.expiryIcon.clearColorFilter();

            try {

                expirationDate = dateFormat.parse( ( ( Offer ) offers.get( pos ) ).endDate );
                Date todayDate = new Date( System.currentTimeMillis() );
                float remainingTimeMillis = expirationDate.getTime() - todayDate.getTime();
                float remainingTimeDays = remainingTimeMillis / ( 60 * 60 * 24 * 1000 );
                // Adding 1 before truncating rounds partial days up: 2.5 days remaining shows 3
                // days left, and 0.4 shows one day left.
                int remainingTimeDaysInt = ( int ) ( remainingTimeDays + 1 );

                if ( remainingTimeDays > 0 ) {

                    if ( remainingTimeDaysInt == 1 ) {

                        viewHolder.expiryText.setText( host.getString( StringIds.oneDayLeft ) );

                    } else {

                        viewHolder.expiryText.setText( remainingTimeDaysInt + " " + host.getString( StringIds.daysLeft ) );
                    }

                } else if ( remainingTimeDays > -1 ) {

                    // A value between 0 and -1 means the end date's midnight passed less than 24
                    // hours ago, so the offer ends today; at -1 or below it is expired.
                    viewHolder.expiryText.setText( host.getString( StringIds.endsToday ) );

                } else {

                    viewHolder.expiryText.setText( host.getString( StringIds.expired ) );
                    // Only the expired state tints the icon and the text with the alert colour.
                    viewHolder.expiryIcon.setColorFilter( ContextCompat.getColor( MainTab.instance, ColorResources.alertColor ), PorterDuff.Mode.SRC_IN );
                    viewHolder.expiryText.setTextColor( host.getResources().getColor( ColorResources.alertColor ) );
                }

            } catch( Exception e ) {

                // Any exception, a failed parse included, is reported to Crashlytics, and the raw
                // endDate follows the "ends on" label.
                FirebaseCrashlytics.getInstance().recordException( e );
                viewHolder.expiryText.setText( host.getString( StringIds.endsOn ) + " " + ( ( Offer ) offers.get( pos ) ).endDate );
            }

            try {

                // The holder is passed as the load listener; its failed, complete and cancelled callbacks hide its
                // progress bar.
                String imageUrl = AppConfig.baseUrl + host.getString( StringIds.imagePath ) + ( ( Offer ) offers.get( pos ) ).imageUrl;
                MainTab.imageLoader.displayImage( imageUrl, viewHolder.thumbImage, imageOptions, viewHolder );

            } catch( Exception e ) {

                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException( e );
            }

            // Opens ThumbsActivity with the offer this row shows (past the inline ad slot that is
            // the row's position less one), under the "selected_offer" extra. The element must be
            // Serializable or the cast throws.
            final int shownOffer = pos;
            viewHolder.setItemClickListener( new ItemClickListener() {

                @Override
                public void onItemClick ( View view, int position, boolean isLongClick ) {

                    Intent i = new Intent( MainTab.instance, ThumbsActivity.class );

                    // Indexes the fragment's offers with this row's pos, so the click gives the
                    // right offer only while that list holds the same offers in the same order as
                    // this adapter's Vector.
                    i.putExtra( "selected_offer", ( Serializable ) host.offers.get( shownOffer ) );

                    host.startActivity( i );
                }
            } );
        }
    }

    @Override
    public int getItemCount () {

        // The slot row is added only when there are enough offers to fill every row before it:
        // with adFrequency 5, 4 offers give 4 rows and 5 offers give 6.
        if ( offers.size() >= AppConfig.adFrequency && ( AppConfig.inlineAdEnabled || AppConfig.inlineAdSlotEnabled ) ) {

            return offers.size() + 1;

        } else {

            return offers.size();
        }
    }

    @Override
    public int getItemViewType ( int i ) {
        // Each position is its own view type, so holder.getItemViewType() equals the bound
        // position and RecyclerView never reuses a holder at another position.
        return i;
    }

    @Override
    public long getItemId ( int i ) {
        // Ids are row positions.
        return i;
    }

    public static final class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

        private ItemClickListener itemClickListener;

        TextView titleText;
        TextView countText;
        TextView expiryText;
        ColorStateList plainExpiryColor;
        ImageView thumbImage;
        ProgressBar progressBar;
        ImageView expiryIcon;

        public OfferViewHolder ( View view) {

            super( view );

            titleText = view.findViewById( ViewIds.offerTitle );
            titleText.setTypeface( MainTab.arabicTypeface );

            countText = view.findViewById( ViewIds.offerCount );
            countText.setTypeface( MainTab.arabicTypeface );

            thumbImage = view.findViewById( ViewIds.offerImage );
            progressBar = view.findViewById( ViewIds.offerProgress );

            expiryText = view.findViewById( ViewIds.offerExpiry );
            // Saved once from the layout so that each bind can reset the expiry colour before
            // deciding on the alert colour.
            plainExpiryColor = expiryText.getTextColors();
            expiryText.setTypeface( MainTab.arabicTypeface );

            expiryIcon = view.findViewById( ViewIds.offerExpiryIcon );

            view.setOnClickListener( this );
        }

        @Override
        public void onLoadingStarted(String imageUri, View view ) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason ) {

            progressBar.setVisibility( View.GONE );
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage ) {

            progressBar.setVisibility( View.GONE );
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view ) {

            progressBar.setVisibility( View.GONE );
        }

        public void setItemClickListener ( ItemClickListener ic ) {

            this.itemClickListener = ic;
        }

        @Override
        public void onClick ( View v ) {

            try {

                // Any exception from the listener, including a NullPointerException when no
                // listener has been set yet, is reported to Crashlytics instead of propagating.
                itemClickListener.onItemClick( v, getAdapterPosition(), false );

            } catch ( Exception e ) {

                FirebaseCrashlytics.getInstance().recordException( e );
            }
        }
    }
}
