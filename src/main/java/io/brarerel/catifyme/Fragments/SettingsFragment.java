/*
 * Hosts the settings screen from the fragment_settings XML and reacts to preference changes
 * through a listener registered on TinyDB. The listener is attached in onCreateView and onResume
 * and detached in onPause, so changes are handled while the screen is active. Depending on the
 * key, it schedules or clears notifications, wipes the likes, or starts the premium purchase.
 */
package io.brarerel.catifyme.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import io.brarerel.catifyme.R;
import io.brarerel.catifyme.TabbedActivity;
import io.brarerel.catifyme.Utils.NotificationScheduler;
import io.brarerel.catifyme.Utils.TinyDB;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final static String TAG = "settingsFragment";
    private TinyDB preferences;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragment_settings);
        mContext = getActivity().getApplicationContext();
        preferences = new TinyDB(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            ListView lv = (ListView) v.findViewById(android.R.id.list);
            lv.setPadding(0, 0, 0, 0);
        }

        preferences.registerOnSharedPreferenceChangeListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "onSharedPreferenceChanged");
        Log.i(TAG, "Key: " + key);

        // Each branch reads the new value back from TinyDB by key rather than from the
        // sharedPreferences argument.
        switch(key) {
            case "notification":
                // Turning notifications on enables the frequency setting and schedules with the
                // stored frequency. Turning them off disables that setting and clears the
                // schedule. A frequency change alone does nothing here and is only read the next
                // time notifications are switched on.
                boolean notifications = preferences.getBoolean(key, false);
                findPreference("notificationFrequency").setEnabled(notifications);

                NotificationScheduler scheduler = new NotificationScheduler(mContext);
                if (!notifications) {
                    scheduler.clear();
                } else {
                    Log.i(TAG, "Scheduling Notification");
                    scheduler.scheduleNotification(preferences.getString("notificationFrequency"));
                }

                break;
            case "clearLikes":
                // Works like a button: when set true, it empties the stored likes and flips itself
                // back to false. If that reset write comes back through this listener, the value
                // is false and nothing happens.
                if (preferences.getBoolean(key, false)) {
                    preferences.putListString("likes", new ArrayList<String>());
                    preferences.putBoolean(key, false);
                    Toast.makeText(mContext, "Freedom is never given; it is won. - A. Philip Randolph", Toast.LENGTH_LONG).show();
                }

                break;
            // Relies on the host activity being a TabbedActivity; the purchase goes through its bp
            // field with the product id shown.
            case "buyPremium":
                ((TabbedActivity)getActivity()).bp.purchase(getActivity(), "cat_blast_upgrade");
                break;
            case "notificationFrequency":
                break;

            default:
                break;
        }
    }
}
