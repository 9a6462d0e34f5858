/*
 * Feeds a RecyclerView with offer cards and, while AppConfig.bannerAdsEnabled is set, makes every
 * seventh row a medium-rectangle banner ad. getItemCount, getItemViewType and adjustPosition all
 * read that flag and agree on one layout: six offers, then one ad, repeated, with adjustPosition
 * mapping a row back to its offer index. onBindViewHolder fills a card with its title, page count,
 * an expiry label worked out from the offer's end date, and a thumbnail fetched through the shared
 * image loader, with the card holder acting as the load listener. An ad click stores a timestamp
 * in AppConfig, and the next adapter's constructor uses it to keep ads off during a cooldown.
 */
package app.offers;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppConfig;
import model.Offer;
import app.offers.ui.ColorResources;
import app.offers.ui.DrawableResources;
import app.offers.ui.LayoutIds;
import app.offers.ui.StringIds;
import app.offers.ui.ViewIds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorneto.offersae.MainTab;
import com.lorneto.offersae.ThumbsActivity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class MixedOfferAdapter extends RecyclerView.Adapter {

    /**
     * The caller's Vector itself is stored, not a copy, so clearOffers and any outside change act
     * on the same list; elements are cast to Offer when bound.
     */
    private Vector offers;

    /**
     * Shared by every card: a placeholder for an empty URI, a fallback image on failure, memory
     * and disk caching, and images shown without scaling.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public MixedOfferAdapter ( Vector offers ) {

        // A null list is rejected here, at construction, instead of failing later in getItemCount.
        if ( offers == null ) {

            throw new IllegalArgumentException( "modelData must not be null" );
        }

        this.offers = offers;

        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageForEmptyUri( DrawableResources.placeholderImage )
                .showImageOnFail( DrawableResources.fallbackImage )
                .cacheInMemory( true )
                .cacheOnDisk( true )
                .considerExifParams( true )
                .imageScaleType( com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE )
                .displayer( new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer() )
                .build();

        // Banner ads stay off while the last ad click is within the cooldown
        if ( ( System.currentTimeMillis() - AppConfig.lastBannerClick ) / ( 1000 * 60 ) < AppConfig.bannerCooldownMinutes ) {

            // Minutes are counted with integer division, so a click 4 min 59 s ago counts as 4,
            // and with a cooldown of 5 the ads go off; a cooldown of 0 never turns them off. This
            // class never sets the flag back to true.
            AppConfig.bannerAdsEnabled = false;
        }
    }

    /**
     * Subtracts the ad rows that come before the row: row 7 has one ad (row 6) ahead of it, so 7 -
     * 7/7 = 6. Ad rows are never looked up, because onBindViewHolder reads offers only for card
     * holders.
     */
    private int adjustPosition ( int position ) {

        if ( AppConfig.bannerAdsEnabled ) {

            return position - position / 7;
        }

        return position;
    }

    @Override
    public int getItemViewType ( int position ) {

        if ( AppConfig.bannerAdsEnabled ) {

            // Rows 6, 13, 20 and so on, where position + 1 is a multiple of 7, are ads (type 1);
            // every other row is a card (type 0).
            return ( ( position + 1 ) % 7 == 0 ) ? 1 : 0;

        } else {

            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder ( ViewGroup parent, int viewType ) {

        LayoutInflater inflater = LayoutInflater.from( parent.getContext() );

        if ( viewType == 1 ) {

            // Ad views are built in code at the medium rectangle size, with the unit id from
            // AppConfig.bannerId, and wrapped in an AdViewHolder; the ad request is sent later, in
            // onBindViewHolder.
            com.google.android.gms.ads.BaseAdView adView = new com.google.android.gms.ads.AdView( parent.getContext() );
            adView.setAdSize( com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE );
            adView.setAdUnitId( AppConfig.bannerId );

            adView.setAdListener( new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {

                    super.onAdOpened();

                    // onAdOpened stores the time only when a cooldown is configured, but logClick runs
                    // every time.
                    if ( AppConfig.bannerCooldownMinutes > 0 ) {

                        // This stored time is what a later MixedOfferAdapter constructor compares
                        // with the cooldown; saveAdClicks is passed MainTab.instance.
                        AppConfig.lastBannerClick = System.currentTimeMillis();
                        AppConfig.saveAdClicks( MainTab.instance );
                    }

                    AppConfig.logClick( "GeneralBanner" );
                }
            } );

            return new AdHolders.AdViewHolder( adView );

        } else {

            // Cards are inflated against the parent for layout parameters but not attached,
            // because RecyclerView attaches holders itself.
            View offerView = inflater.inflate( LayoutIds.offerCardItem, parent, false);

            return new OfferCardHolder( offerView );
        }
    }

    @Override
    public void onBindViewHolder ( RecyclerView.ViewHolder holder, int position ) {

        int adjustedPosition = adjustPosition( position );

        if ( holder instanceof OfferCardHolder ) {

            OfferCardHolder cardHolder = ( OfferCardHolder ) holder;
            // Reads the offer at the mapped index; with ads on, row 8 reads offers[7].
            Offer card = ( Offer ) offers.get( adjustedPosition );

            // Set the text for the TextView
            cardHolder.titleText.setText( card.title );

            // Set the image resource for the ImageView
            cardHolder.thumbImage.setImageResource( DrawableResources.fifthDrawable );

            // Prefixing "" turns the int into text, so the CharSequence overload of setText is
            // used rather than the int one, which expects a resource id.
            cardHolder.countText.setText( "" + card.pageCount );

            // A new formatter is made for each bind; SimpleDateFormat parses in the device's
            // default time zone, so an end date stands for local midnight at the start of that
            // day.
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );

            Date expirationDate;

            // A reused card starts plain, so only the branches below that alert colour it.
            cardHolder.expiryText.setTextColor( cardHolder.plainExpiryColor );
            cardHolder.favoriteButton.clearColorFilter();

            try {

                expirationDate = dateFormat.parse( ( ( Offer ) offers.get( adjustedPosition ) ).endDate );
                Date todayDate = new Date( System.currentTimeMillis() );

                float remainingTimeMillis = expirationDate.getTime() - todayDate.getTime();
                float remainingTimeDays = remainingTimeMillis / ( 60 * 60 * 24 * 1000 );
                // Adding 1 before truncating turns a partial day into a whole one: 2.5 days left
                // gives 3, and 0.4 days left gives 1.
                int remainingTimeDaysInt = ( int ) ( remainingTimeDays + 1 );

                // For an end date parsed as midnight: 10:00 on the day before leaves 0.58 days,
                // shown as one day left in the alert colour; 10:00 on the end day gives -0.42,
                // shown as ends today; from the next midnight on the value is -1 or less, shown as
                // expired with no colour.
                if ( remainingTimeDays > 0 ) {

                    if ( remainingTimeDaysInt == 1 ) {

                        cardHolder.expiryText.setTextColor( MainTab.instance.getColor( ColorResources.alertColor ) );
                        cardHolder.expiryText.setText( MainTab.instance.getResources().getString( StringIds.oneDayLeft ) );
                        cardHolder.favoriteButton.setColorFilter( ContextCompat.getColor( MainTab.instance, ColorResources.alertColor ), PorterDuff.Mode.SRC_IN );

                    } else {

                        cardHolder.expiryText.setText( remainingTimeDaysInt + " " + MainTab.instance.getResources().getString( StringIds.daysLeft ) );
                    }

                } else if ( remainingTimeDays > -1 ) {

                    cardHolder.expiryText.setTextColor( MainTab.instance.getColor( ColorResources.alertColor ) );
                    cardHolder.expiryText.setText( MainTab.instance.getResources().getString( StringIds.endsToday ) );
                    cardHolder.favoriteButton.setColorFilter( ContextCompat.getColor( MainTab.instance, ColorResources.alertColor ), PorterDuff.Mode.SRC_IN );

                } else {

                    cardHolder.expiryText.setText( MainTab.instance.getResources().getString( StringIds.expired ) );
                }

            } catch( ParseException e ) {

                // A parse failure is reported to Crashlytics, and the raw endDate text follows the
                // "ends on" label in place of a countdown.
                FirebaseCrashlytics.getInstance().recordException( e );
                cardHolder.expiryText.setText( MainTab.instance.getResources().getString( StringIds.endsOn ) + " " + ( ( Offer ) offers.get( adjustedPosition ) ).endDate );
            }

            // The URL is a plain concatenation of AppConfig.baseUrl, the image path string and the
            // offer's imageUrl, with no separator added between them.
            String imageUrl = AppConfig.baseUrl + MainTab.instance.getResources().getString( StringIds.imagePath ) + ( ( Offer ) offers.get( adjustedPosition ) ).imageUrl;

            try {

                MainTab.imageLoader.displayImage( imageUrl, cardHolder.thumbImage, imageOptions, cardHolder );

            } catch( Exception e ) {

            }

            // Replaced on every bind so that a click opens the offer bound most recently; it
            // captures adjustedPosition and ignores the position the holder passes in.
            cardHolder.setItemClickListener( new ItemClickListener() {

                @Override
                public void onItemClick ( View view, int position, boolean isLongClick ) {

                    Intent i = new Intent( MainTab.instance, ThumbsActivity.class );

                    // The offer travels in the Intent as a Serializable extra under
                    // "selected_offer"; the cast throws if the element is not Serializable.
                    i.putExtra( "selected_offer", ( Serializable ) offers.get( adjustedPosition ) );

                    MainTab.instance.startActivity( i );
                }
            } );

        } else {

            // Any holder that is not an offer card must be an AdViewHolder. loadAd is called with a
            // newly built AdRequest object on every bind.
            AdHolders.AdViewHolder h = ( AdHolders.AdViewHolder ) holder;
            h.adView.loadAd( new com.google.android.gms.ads.AdRequest.Builder().build() );
        }
    }

    @Override
    public int getItemCount () {

        if ( AppConfig.bannerAdsEnabled ) {

            // Ads are counted per six offers to match the seventh-row layout: 12 offers give 12 +
            // 2 = 14 rows with ads at rows 6 and 13, while 5 offers give no ad at all.
            int adInterval = 6;

            int numberOfAds = offers.size() / adInterval;

            return offers.size() + numberOfAds;

        } else {

            return offers.size();
        }
    }

    /**
     * Empties the list this adapter shows (the shared AppConfig.offerList) and redraws.
     */
    public void clearOffers () {

        // Clears the caller's Vector itself; afterwards getItemCount returns 0 in both modes.
        offers.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId ( int i ) {
        // Ids are row positions, so an id changes whenever rows shift.
        return i;
    }

    /**
     * Holder for one offer card. It is also the image-load listener for its thumbnail, hiding the
     * progress bar when a load fails, completes or is cancelled.
     */
    public static final class OfferCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

        /**
         * Set anew on every bind by onBindViewHolder.
         */
        private ItemClickListener itemClickListener;

        TextView titleText, expiryText, countText;
        ColorStateList plainExpiryColor;
        ImageView thumbImage;
        ImageButton favoriteButton;
        ProgressBar progressBar;

        public OfferCardHolder ( View view) {

            super( view );

            titleText = view.findViewById( ViewIds.cardTitle );
            thumbImage = view.findViewById( ViewIds.cardImage );
            progressBar = view.findViewById( ViewIds.cardProgress );
            expiryText = view.findViewById( ViewIds.cardExpiry );
            // The layout's own expiry colours, saved once so that each bind can restore them
            // before deciding whether to apply the alert colour.
            plainExpiryColor = expiryText.getTextColors();
            countText = view.findViewById( ViewIds.cardCount );
            favoriteButton = view.findViewById( ViewIds.cardIconButton );

            // The typeface is set once when the holder is created and stays in place across
            // rebinds.
            titleText.setTypeface( MainTab.arabicTypeface );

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

            // getBindingAdapterPosition gives the row's position in this adapter at click time;
            // the listener set in onBindViewHolder does not use it.
            itemClickListener.onItemClick( v, getBindingAdapterPosition(), false );
        }
    }
}
