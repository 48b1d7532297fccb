package org.cyvoza.vidanama.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;

import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.utils.MySharedPreferences;

import unnamed.AppConfig;
import unnamed.AppUtils;

/**
 * این کلاس مربوط به قسمت تغییر زبان اپلیکیشن است و در آن امکان انتخاب زبان ها وجود دارد
 * */

public class LanguageSettingsActivity extends AppCompatActivity implements RippleView.OnRippleCompleteListener {

    private List<String> ListLANGUAGE = new ArrayList<>();

    // controlls:
    private ListView listViewLanguages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);

        AppUtils.setupActivity(this);

        initializeControlls();

        setLanguageList();

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.wrapContext(newBase));
    }

    /**
     * Initialize all of controlls (text views, linear layouts, ds), also an ripple view is defined to back user to settings activity
     */
    private void initializeControlls() {
        listViewLanguages = (ListView) findViewById(R.id.listViewLanguages);
        RippleView rippleViewBackSettingsLocal = (RippleView) findViewById(R.id.rippleViewBackSettingsLocal);
        rippleViewBackSettingsLocal.setOnRippleCompleteListener(this);
        TextView tvSettingsLocalTitle = (TextView) findViewById(R.id.tvSettingsLocalTitle);
        tvSettingsLocalTitle.setTypeface(App.typefaceMedium);

        listViewLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String lang = ListLANGUAGE.get(position);
                if (!MySharedPreferences.getInstance().getString("LANGUAGE", "").equalsIgnoreCase(lang)) {
                    // changing selected language by user
                    MySharedPreferences.getInstance().setPreference("LANGUAGE", lang);
                    AppUtils.applyConfiguration();
                    PackageManager packageManager = getBaseContext().getPackageManager();
                    Intent i = packageManager.getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }
        });

    }

    /**
     * Fills the list of available languages and the matching language codes.
     * */
    private void setLanguageList() {
        List<String> languages = new ArrayList<>();
        languages.add(getString(R.string.farsi));
        ListLANGUAGE.add("fa");
        languages.add(getString(R.string.english));
        ListLANGUAGE.add("en");
        languages.add(getString(R.string.arabic));
        ListLANGUAGE.add("ar");
        languages.add(getString(R.string.turkish));
        ListLANGUAGE.add("tr");
        listViewLanguages.setAdapter(new LanguageAdapter(languages));
    }

    /**
     * By clicking on back button, user will back to activity which responsible of creating this activity
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.rippleViewBackSettingsLocal:
                onBackPressed();
                break;
        }
    }

    /**
     * This is a custom adapter created to set available languages into list view in each row
     */
    final class LanguageAdapter extends BaseAdapter {

        private List<String> languages = new ArrayList<>();
        private LayoutInflater inflater;

        LanguageAdapter(List<String> languages) {
            this.languages = languages;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the view supplied by ListView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_language_list_item, parent, false);

                // Creates a ViewHolder and store a reference to the child view we want to bind data to.
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tvLanguageText);
                holder.label.setGravity(AppConfig.labelGravity);
                holder.label.setTypeface(App.typefaceRegular);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.label.setText(languages.get(position));
            if (MySharedPreferences.getInstance().getString("LANGUAGE", "").equalsIgnoreCase(ListLANGUAGE.get(position)))
                convertView.setBackgroundColor(ContextCompat.getColor(App.appContext, R.color.gray_light));
            else
                convertView.setBackgroundColor(Color.TRANSPARENT);
            return convertView;
        }

        final class ViewHolder {
            TextView label;
        }

    }
}
