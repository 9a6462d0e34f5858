/*
 * Supplies a fragment pager with the fragments registered through addTab, in the order they were
 * added, and builds custom tab views that show each title in an active or inactive colour. The
 * pager gets no page titles of its own, so titles appear only through these views.
 */
package app.offers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.offers.ui.ColorResources;
import app.offers.ui.LayoutIds;
import app.offers.ui.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps fragments, titles and icons in three parallel lists; index i in each describes the same tab.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List fragments = new ArrayList();

    /**
     * Public, so callers can read titles directly; getActiveTabView and getInactiveTabView index
     * it by tab position.
     */
    public final List tabTitles = new ArrayList();

    private final List tabIcons = new ArrayList();

    private Context context;

    public TabPagerAdapter ( FragmentManager fm, Context context ) {

        super( fm );

        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position ) {

        return null;
    }

    @Override
    public Fragment getItem(int i ) {

        return ( Fragment ) this.fragments.get( i );
    }

    @Override
    public int getCount() {

        return fragments.size();
    }

    /**
     * Appends one entry to each list at the same index; getCount grows by one with each call.
     */
    public void addTab ( Fragment fragment, String tabTitle, int tabIcon ) {

        fragments.add( fragment );

        tabTitles.add( tabTitle );

        tabIcons.add( tabIcon );
    }

    public View getActiveTabView ( int position ) {

        // Inflated with no parent, so the layout root's layout parameters are not applied; the
        // view is returned unattached, and a new one is built on each call.
        View view = LayoutInflater.from( context ).inflate( LayoutIds.tabItem, null );

        TextView tabTitle = view.findViewById( ViewIds.tabTitle );

        tabTitle.setText( ( CharSequence ) tabTitles.get( position ) );

        tabTitle.setTextColor( ContextCompat.getColor( context, ColorResources.tabActive ) );

        return view;
    }

    /**
     * Uses the same layout as the active view and differs only in the tabInactive colour.
     */
    public View getInactiveTabView ( int position ) {

        View view = LayoutInflater.from( context ).inflate( LayoutIds.tabItem, null );

        TextView tabTitle = view.findViewById( ViewIds.tabTitle );

        tabTitle.setText( ( CharSequence ) tabTitles.get( position ) );

        tabTitle.setTextColor( ContextCompat.getColor( context, ColorResources.tabInactive ) );

        return view;
    }
}
