/*
 * Lets the user pick a country from a searchable list and hands the chosen name and phone code
 * back to the activity that started it. onCreate parses the raw countries resource into
 * countryList, keeps a full copy in searchtemp, and shows countryList through CountryAdapter. Each
 * edit of the search box calls filter, which rebuilds countryList in place from searchtemp and
 * tells the adapter to redraw. When a row's ripple animation completes, the adapter calls
 * onItemClick with the row position, which indexes the same filtered list, sets RESULT_OK with the
 * extras and finishes.
 */
package org.cyvoza.vidanama.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.model.CountryModel;

import unnamed.AppUtils;
import unnamed.CountryParser;

public class Search_Code_country_Activity extends AppCompatActivity
{
    /**
     * Backing list for the adapter; filter clears and refills this same object rather than
     * replacing it, so the adapter and onItemClick always see the current filtered rows.
     */
    private List<CountryModel> countryList;
    /**
     * Full unfiltered copy; filter always rebuilds countryList from it, so countries dropped by a
     * longer query come back when the query is shortened or cleared.
     */
    private List<CountryModel> searchtemp;

    private CountryAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_code_country);
        AppUtils.setupActivity(this);

        //#####لود کردن کشور ها######//
        searchtemp = new ArrayList<>();
        CountryParser countryParser = new CountryParser();
        countryParser.load(getResources().openRawResource(R.raw.countries));
        countryList = countryParser.countries;
        // countryList is the parser's own list object, so a separate copy is needed here;
        // otherwise the first countryList.clear() in filter would also empty the source of every
        // later search.
        searchtemp.addAll(countryList);
        //############################//

        adapter = new CountryAdapter(this, countryList);
        ListView listView = (ListView) findViewById(R.id.listviewCountries);
        listView.setAdapter(adapter);
        listView.setOverscrollFooter(AppUtils.getDrawable(android.R.color.transparent));
        listView.setDivider(AppUtils.getDrawable(R.drawable.list_divider));
        listView.setFooterDividersEnabled(false);

        //filter listview based on search

        EditText inputSearch = (EditText) findViewById(R.id.search);
        inputSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Lowercased with the default locale, the same way filter lowercases names, so
                // matching ignores case: typing "IR" searches for "ir".
                String s = arg0.toString().toLowerCase(Locale.getDefault());
                filter(s);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(AppUtils.wrapContext(newBase));
    }

    private void filter(String text)
    {
        // An empty query restores every country from searchtemp.
        if (text.length() == 0)
        {
            countryList.clear();
            countryList.addAll(searchtemp);
        }
        else
        {
            countryList.clear();
            for (CountryModel itemObj : searchtemp) {

                // Substring match anywhere in the name, so "ran" keeps "Iran, Islamic Republic
                // Of".
                if (itemObj.name.toLowerCase(Locale.getDefault()).contains(text))
                    countryList.add(itemObj);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onItemClick(int mPosition)
    {
        // mPosition is a position in the filtered list, which is the list the adapter draws from,
        // so the tapped row maps to the right country even while a search is active.
        CountryModel tempValues = countryList.get(mPosition);

        Intent out = new Intent();
        out.putExtra("TEXT_BUTTON", tempValues.name);
        out.putExtra("PHONECODE", tempValues.phoneCode);
        // The caller reads TEXT_BUTTON and PHONECODE only when the result is RESULT_OK.
        setResult(Activity.RESULT_OK, out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // An explicit cancel result tells the caller there are no extras to read.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }


    //######ادپتر لیست #########//
    public final class CountryAdapter extends ArrayAdapter {
        /**
         * Kept so getView's ripple listener can cast it to Search_Code_country_Activity and call
         * onItemClick.
         */
        private Activity activity;
        private List<CountryModel> items = new ArrayList<>();
        private LayoutInflater inflater;

        public CountryAdapter(Activity activity, List<CountryModel> items) {
            super(activity, R.layout.list_country, items);
            // Replaces the empty list from the field initializer with the activity's shared list,
            // so getCount and getCountry follow filter's changes.
            this.items = items;
            this.activity = activity;
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        private CountryModel getCountry(int position) {
            return this.items.get(position);
        }

        @Override
        public final Object getItem(int position) {
            return getCountry(position);
        }

        final class ViewHolder {
            TextView phoneCodeView;
            TextView nameView;
            RippleView rippleView;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates, looks up views and sets typefaces only when no recycled row is offered; a
            // recycled row reuses the ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_country, parent, false);
                holder = new ViewHolder();
                holder.rippleView = (RippleView) convertView.findViewById(R.id.rippleLayoutCountries);
                holder.phoneCodeView = (TextView)convertView.findViewById(R.id.phonecode);
                holder.nameView = (TextView)convertView.findViewById(R.id.name);

                holder.phoneCodeView.setTypeface(App.typefaceRegular);
                holder.nameView.setTypeface(App.typefaceRegular);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CountryModel country = getCountry(position);
            assert country != null;

            holder.phoneCodeView.setText(AppUtils.formatForDisplay(country.phoneCode));
            holder.nameView.setText(AppUtils.formatForDisplay(country.name));
            // The listener is set on every bind because a recycled row would otherwise keep the
            // listener, and so the position, of the row it last showed.
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {

                    ((Search_Code_country_Activity)activity).onItemClick(position);
                }
            });


            return convertView;
        }
    }

}
