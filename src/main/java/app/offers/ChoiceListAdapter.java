/*
 * Lists an array of City objects as text rows for an AdapterView. Each row shows englishName or
 * name, chosen by the global AppConfig.englishMode flag at the moment the row is drawn.
 */
package app.offers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorneto.offersae.MainTab;

import app.core.AppConfig;
import app.offers.ui.LayoutIds;
import app.offers.ui.ViewIds;
import model.City;

public class ChoiceListAdapter extends BaseAdapter {
    Context context;

    LayoutInflater inflater;

    /**
     * Every element must be a City, because getView casts it. getCount returns the array's length.
     */
    Object[] items;

    public ChoiceListAdapter(Context context, Object[] array) {
        this.context = context;
        items = array;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount ( ) {
        return items.length;
    }


    @Override
    public Object getItem (int position) {
        return null;
    }


    @Override
    public long getItemId (int position) {
        return position;
    }


    @Override
    public int getItemViewType (int position) {
        return position;
    }


    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View vi;
        TextView txt;

        // A fresh row is inflated on each call and convertView is not reused, so no earlier row's
        // text carries over into a new one.
        vi = inflater.inflate(LayoutIds.choiceItem, null);

        txt = vi.findViewById(ViewIds.choiceText);
        txt.setTypeface(MainTab.arabicTypeface);

        if (AppConfig.englishMode) {
            txt.setText(((City) items[position]).englishName);
        } else {
            txt.setText(((City) items[position]).name);
        }

        return vi;
    }

}
