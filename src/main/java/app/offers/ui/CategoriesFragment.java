/*
 * Shows the categories of the shared AppConfig.categoryList as a three-column grid and passes a
 * picked position on to OffersTabsFragment.openCategory. The adapter is attached only when that
 * list already holds entries. No code shown here sends a request to fill the list, so it depends
 * on the list being filled before the view is created.
 */
package app.offers.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppConfig;
import app.core.ResultHandler;
import app.offers.CategoryAdapter;

/**
 * Grid of the offer categories; a picked category is opened by the parent tabs fragment.
 */
public class CategoriesFragment extends Fragment
{
    /**
     * The one-argument constructor sets parentFragment; after the system recreates this
     * fragment, selectCategory takes the tabs fragment whose child it is.
     */
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    com.nostra13.universalimageloader.core.DisplayImageOptions config;

    OffersTabsFragment parentFragment;
    ResultHandler categoriesHandler = new ResultHandler(this, "aff_cats", Looper.getMainLooper());

    public CategoriesFragment()
    {
    }

    public CategoriesFragment(OffersTabsFragment parent)
    {
        super();
        parentFragment = parent;
    }

    @Override  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.categories_layout,container,false);
        AppConfig.applyWindowInsets(view);

        recyclerView = view.findViewById(ViewIds.categories_recyclerview);
        // GridLayoutManager extends LinearLayoutManager, so this cast holds; scrolling to 0 before
        // any items exist only sets the starting position.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        ((LinearLayoutManager) mLayoutManager).scrollToPosition(0);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);

        // An empty image URI shows the placeholder and a failed load shows the fallback; nothing
        // is kept in the memory or disk cache.
        config = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageForEmptyUri(DrawableResources.placeholderImage)
                .showImageOnFail(DrawableResources.fallbackImage)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();

        // With an empty categoryList no adapter is attached, so the grid stays blank until a later
        // view creation finds the list filled.
        if(AppConfig.categoryList.size() == 0)
            return view;

        // The adapter is built with this fragment and the image options above.
        adapter = new CategoryAdapter(config, this);
        recyclerView.setAdapter (adapter);
        adapter.notifyDataSetChanged();
        return view;
    }


    /**
     * i is a position in AppConfig.categoryList, because openCategory reads that list by position.
     */
    public void selectCategory(int i)
    {
        // Falls back to the enclosing fragment when no parent was passed in; the cast requires
        // this fragment to be a child of OffersTabsFragment.
        if (parentFragment == null)
            parentFragment = (OffersTabsFragment) getParentFragment();
        parentFragment.openCategory(i);
    }
}
