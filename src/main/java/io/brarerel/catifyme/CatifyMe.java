/*
 * Holds app-wide state: the premium SKU id and purchase flag, lazily built Google Analytics
 * trackers, and the billing public key. getTracker builds each tracker on first request and caches
 * it per TrackerName. getPublicKey runs a string through toX (XOR with SALT, then Base64 encode,
 * then log) and returns it through fromX (Base64 decode, then XOR with SALT). Because XOR with the
 * same key undoes itself, fromX reverses what toX produces.
 */
package io.brarerel.catifyme;

import android.app.Application;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class CatifyMe extends Application {

    // Debugging
    private static final String TAG = "CatifyMe";

    /**
     * Product id that billing checks with isPurchased to decide premium status.
     */
    public static final String SKU_PREMIUM = "cat_blast_upgrade";

    // Analytics
    private static final String PROPERTY_ID = "";

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    /**
     * Cache of trackers keyed by TrackerName, so each kind is created at most once per instance.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Static, so every CatifyMe instance shares one flag, including ones made with new rather than
     * the Application object.
     */
    private static boolean mIsPremium;
    private static final String SALT = "";

    public CatifyMe() {
        super();
    }

    public boolean getIsPremium() {
        return mIsPremium;
    }

    public void setIsPremium(boolean bool) {
        mIsPremium = bool;
    }

    /**
     * Synchronized so concurrent first calls cannot create and store two trackers for the same
     * key; APP_TRACKER is configured from an XML resource, the others from PROPERTY_ID.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else t = analytics.newTracker(PROPERTY_ID);

            t.enableAdvertisingIdCollection(true);

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    /**
     * toX only logs the ciphered form of its input; the returned key comes from fromX.
     */
    public String getPublicKey() {
        toX("");
        return fromX("");
    }

    private static String fromX(String message) {
        // Decodes Base64 first, then XORs, the reverse of toX's order.
        return xor(new String(Base64.decode(message, Base64.DEFAULT)), SALT);
    }

    private static void toX(String message){
        // XORs first, then Base64-encodes the result and writes it to the log.
        Log.i(TAG, "Ciphered: " + new String(Base64.encode(xor(message, SALT).getBytes(), Base64.DEFAULT)));
    }

    // XORs each character of the input with the key, repeating the key as needed
    private static String xor(String input, String key) {
        char[] inputChars  = input.toCharArray();
        char[] keyChars = key.toCharArray();

        int inputLength = inputChars.length;
        int keyLength = keyChars.length;

        char[] newChars = new char[inputLength];

        for (int i = 0; i < inputLength; i++) {
            // The modulo wraps the key: with a 5-char input and a 2-char key, key indexes
            // 0,1,0,1,0 are used.
            newChars[i] = (char) (inputChars[i] ^ keyChars[i % keyLength]);
        }

        return new String(newChars);
    }
}
