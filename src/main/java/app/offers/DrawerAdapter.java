/*
 * Turns a list of DrawerItem entries into drawer rows and, for position -1, builds a header with
 * city and store spinners filled from AppConfig.cityList and AppConfig.storeList. Every getView
 * call inflates a new layout, so nothing is recycled. Each header build replaces the static
 * citySpinner that outside code reads. The city spinner is preselected from
 * AppConfig.selectedCity, so the config lists and the selection must be loaded before the header
 * is requested. Both selection listeners are empty, so choosing a city or store changes no shared
 * state from here.
 */
package app.offers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.AppConfig;
import model.CategoryItem;
import model.DrawerItem;
import model.City;
import app.offers.ui.LayoutIds;
import app.offers.ui.ViewIds;
import com.lorneto.offersae.MainTab;

import java.util.ArrayList;

/**
 * Adapter for the drawer list. Every item must be a DrawerItem, since getView casts it;
 * position -1 is handled separately as the header.
 */
public class DrawerAdapter extends BaseAdapter {

    /**
     * Source of the inflater service and the context for both spinner adapters and their rows.
     */
    Context context;

    /**
     * Held by reference, not copied, so the owner's later changes to this list show on the next
     * getView call.
     */
    ArrayList items;

    /**
     * Static, so it is reachable without an adapter instance; each header build overwrites it with
     * the newest city spinner.
     */
    public static Spinner citySpinner;

    public DrawerAdapter ( Context context, ArrayList items ) {
        this.context = context;
        this.items = items;
    }

    /**
     * Function should return the total number of rows in the adapter
     *
     * @return the number of items in the adapter
     */
    @Override
    public int getCount () {
        // Counts only the drawer rows; the -1 header is not included.
        return items.size();
    }

    /**
     * Function should return the data item associated with the specified position
     * in the data set.
     *
     * @param i Position of the item whose data we want within the adapter's
     *          data set.
     */
    @Override
    public Object getItem ( int i ) {
        // ArrayList.get rejects -1, so the header position cannot be read through getItem; only
        // getView handles it.
        return items.get(i);
    }

    /**
     * Function should return the row id associated with the specified position
     * in the list.
     *
     * @param i The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId ( int i ) {
        // The position doubles as the row id, so ids change when items shift.
        return i;
    }

    @Override
    public int getItemViewType ( int i ) {
        // Returns the position itself, so every row reports a distinct type number.
        return i;
    }

    // Position -1 builds the header with the city and store spinners, any other position a drawer row
    @Override
    public View getView ( int i, View view, ViewGroup viewGroup ) {

        // The inflater is fetched from the context on every call rather than kept in a field.
        LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // The passed-in view is never reused: every call inflates a fresh header or row.
        if ( i == -1 ) {

            // With a null parent, inflate returns the layout root unattached and without layout
            // params taken from a parent.
            view = inflater.inflate( LayoutIds.filterHeader, null );

        } else {

            view = inflater.inflate( LayoutIds.filterRow, null );
        }

        if ( i == -1 ) {

            TextView topLabel = view.findViewById( ViewIds.filterTopLabel );
            TextView bottomLabel = view.findViewById( ViewIds.filterBottomLabel );

            topLabel.setTypeface( MainTab.arabicTypeface );
            bottomLabel.setTypeface( MainTab.arabicTypeface );

            // Entries must be City objects. The name language follows AppConfig.englishMode when
            // the header is built, so a mode change shows only after the header is built again.
            String[ ] cityNames = new String[AppConfig.cityList.size()];

            // cityNames keeps the same index order as cityList, which the selection loop below
            // relies on when it maps a matching id to a spinner position.
            if ( AppConfig.englishMode ) { // English mode

                for ( int index = 0; index < AppConfig.cityList.size(); index++ ) {

                    cityNames[ index ] = ( ( City ) AppConfig.cityList.get( index ) ).englishName;
                }

            } else { // Arabic mode

                for ( int index = 0; index < AppConfig.cityList.size(); index++ ) {

                    cityNames[ index ] = ( ( City ) AppConfig.cityList.get( index ) ).name;
                }
            }

            // Entries must be CategoryItem objects; store names have no language variant.
            String[ ] storeNames = new String[AppConfig.storeList.size()];

            // storeNames follows storeList order, so a store spinner position is also an index
            // into AppConfig.storeList.
            for ( int index = 0; index < AppConfig.storeList.size(); index++ ) {

                storeNames[ index ] = ( ( CategoryItem ) AppConfig.storeList.get( index ) ).name;
            }

            // The spinner comes from the freshly inflated header, so the static field points at
            // the view returned below.
            citySpinner = view.findViewById( ViewIds.citySpinner );
            // The store spinner is kept only in this local variable, so after getView returns it
            // is reachable only through the header view.
            Spinner storeSpinner = view.findViewById( ViewIds.storeSpinner );

            // Both adapters override the closed view and the dropdown rows so each gets the Arabic
            // typeface. The casts rely on simple_spinner_dropdown_item being a single text view.
            ArrayAdapter cityAdapter = new ArrayAdapter( context, android.R.layout.simple_spinner_dropdown_item, cityNames ) {

                public View getDropDownView ( int position, View convertView, ViewGroup parent ) {

                    // The super call fills the text from the names array; only the typeface is
                    // changed afterwards.
                    View v = super.getDropDownView( position, convertView, parent );

                    ( ( TextView ) v ).setTypeface( MainTab.arabicTypeface);

                    return v;
                }

                public View getView ( int position, View convertView, ViewGroup parent ) {

                    // The closed spinner shows the selected name in the same typeface as the
                    // dropdown rows.
                    View v = super.getView( position, convertView, parent );

                    ( ( TextView ) v ).setTypeface( MainTab.arabicTypeface);

                    return v;
                }
            };

            ArrayAdapter storesAdapter = new ArrayAdapter( context, android.R.layout.simple_spinner_dropdown_item, storeNames ) {

                public View getDropDownView ( int position, View convertView, ViewGroup parent ) {

                    View v = super.getDropDownView( position, convertView, parent );

                    ( ( TextView ) v ).setTypeface( MainTab.arabicTypeface);

                    return v;
                }

                public View getView ( int position, View convertView, ViewGroup parent ) {

                    View v = super.getView( position, convertView, parent );

                    ( ( TextView ) v ).setTypeface( MainTab.arabicTypeface);

                    return v;
                }
            };

            // The adapter is set before setSelection below, because the selection indexes into the
            // adapter's entries.
            citySpinner.setAdapter( cityAdapter );

            // Both listeners are empty, so a selection change triggers nothing from this adapter.
            citySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected ( AdapterView < ? > parent, View view, int position, long id ) {
                }

                @Override
                public void onNothingSelected ( AdapterView < ? > parent ) {
                }
            } );

            // With no saved city the first entry is selected. Otherwise the entry whose id equals
            // selectedCity is chosen. With duplicate ids the last match wins, and with no match
            // the spinner keeps its default.
            if ( AppConfig.selectedCity == null ) {

                citySpinner.setSelection( 0 );

            } else {

                // For example, with city ids "1", "5" and "9" and selectedCity "5", index 1 is
                // selected.
                for ( int index = 0; index < AppConfig.cityList.size(); index++ ) {

                    // selectedCity is the receiver of equals, so a city whose id is null simply
                    // does not match.
                    if ( AppConfig.selectedCity != null && AppConfig.selectedCity.equals( ( ( City ) AppConfig.cityList.get( index ) ).id ) ) {

                        citySpinner.setSelection( index );
                    }
                }
            }

            // No selection is set for stores, so this spinner starts on its first entry.
            storeSpinner.setAdapter( storesAdapter );

            storeSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected ( AdapterView < ? > parent, View view, int position, long id ) {
                }

                @Override
                public void onNothingSelected ( AdapterView < ? > parent ) {
                }
            } );
        } else {

            // color goes to setTextColor as a color value, and icon goes to setImageResource as a
            // drawable id.
            TextView rowTitle = view.findViewById( ViewIds.filterName );
            TextView rowSubtitle = view.findViewById( ViewIds.filterDetail );
            ImageView rowIcon = view.findViewById( ViewIds.filterIcon );


            // Only the title gets the Arabic typeface; the subtitle keeps the font from the
            // layout.
            rowTitle.setTypeface( MainTab.arabicTypeface );
            rowTitle.setTextColor(( ( DrawerItem ) items.get( i ) ).color);
            rowTitle.setText( ( ( DrawerItem ) items.get( i ) ).title );

            rowSubtitle.setText( ( ( DrawerItem ) items.get( i ) ).subtitle );

            rowIcon.setImageResource( ( ( DrawerItem ) items.get( i ) ).icon );
        }

        return view;
    }
}
