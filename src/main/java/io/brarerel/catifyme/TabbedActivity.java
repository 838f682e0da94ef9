/*
 * Main screen with three tabs (swipe, likes, settings) in a ViewPager, gated by in-app billing.
 * onCreate starts the BillingProcessor, and only its onBillingInitialized callback builds the
 * pager and tabs, reading premium status first. Non-premium users see an interstitial ad after
 * enough tab switches, counted in TinyDB. onResume shows a full-image dialog when launched by a
 * "ShowFullImageDialog" intent, and reschedules the notification if it is enabled and none is
 * pending.
 */
package io.brarerel.catifyme;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.brarerel.catifyme.Fragments.LikesFragment;
import io.brarerel.catifyme.Fragments.SettingsFragment;
import io.brarerel.catifyme.Fragments.SwipeFragment;
import io.brarerel.catifyme.Utils.NotificationScheduler;
import io.brarerel.catifyme.Utils.TinyDB;
import io.brarerel.catifyme.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TabbedActivity extends AppCompatActivity {

    // Debugging
    private static final String TAG = "TabbedActivity";

    /**
     * Application-level APP_TRACKER, exposed through getTracker for other screens.
     */
    public Tracker tracker;
    /**
     * Copy of the premium flag; false until a billing callback sets it.
     */
    private boolean mIsPremium;
    private Context mContext;
    /**
     * A separate instance from the Application, but its premium flag is static and therefore
     * shared with it.
     */
    private CatifyMe catifyMe = new CatifyMe();
    private InterstitialAd mInterstitialAd;
    TabLayout tabLayout;
    private TinyDB tinyDB;
    private MaterialDialog fullImageDialog;
    /**
     * Public so other code can reach billing; onActivityResult also forwards purchase results to
     * it.
     */
    public BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed);
        tracker = ((CatifyMe) getApplication()).getTracker(CatifyMe.TrackerName.APP_TRACKER);

        mContext = this;

        // Tabs do not exist after onCreate returns; they appear once billing finishes
        // initializing.
        initializePurchases();

        // Built once and reused by both onResume and showFullCatImage.
        fullImageDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.full_image_dialog, false)
                .backgroundColor(Color.TRANSPARENT)
                .build();

        // Make dialog full width
        Window window = fullImageDialog.getWindow();
        // The layout is set after build() because the window exists only then.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // GooglePlayServicesUtil
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        if (resultCode != ConnectionResult.SUCCESS) {
            // Request code -1 means no result comes back to onActivityResult for this dialog.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode,  this, -1);
            errorDialog.setCanceledOnTouchOutside(true); // Optional
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Toast.makeText(mContext, "CatifyMe may not work correctly if Google Play Services issue is not resolved.", Toast.LENGTH_SHORT).show();
                }
            });
            errorDialog.show();
        }

        // Preloaded so an ad is ready when the switch threshold is reached.
        mInterstitialAd = Utils.getInterstitialAd(mContext, getString(R.string.admob_id_fragmentswitches_interstitial_ad));

        if (Build.VERSION.SDK_INT >= 21)
        {
            // setNavigationBarColor exists only from API 21.
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.primary_500));
        }


    }

    private void initializePurchases() {
        Log.i(TAG + "/pre", "CatifyMe Is Premium: " + mIsPremium);

        // The key from getPublicKey is what BillingProcessor uses to verify purchases.
        bp = new BillingProcessor(this, catifyMe.getPublicKey(), new BillingProcessor.IBillingHandler() {
            @Override
            public void onBillingInitialized() {

                // Updates the shared static flag and the local copy, which the tab listener reads.
                catifyMe.setIsPremium(bp.isPurchased(CatifyMe.SKU_PREMIUM));
                mIsPremium = catifyMe.getIsPremium();
                Log.i(TAG + "/post", "CatifyMe Is Premium: " + mIsPremium);

                final ViewPager viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
                // The pager is set up here, so the layout's tabs stay empty if billing never
                // initializes.
                setupViewPager(viewPager);

                tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
                tabLayout.setupWithViewPager(viewPager);

                setTabIcons();

                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        final int ADMOB_FREQUENCY = 45;

                        // The default of -1 makes the first recorded switch store 0; the ad fires
                        // once the stored count reaches 45.
                        tinyDB.putInt("fragmentSwitchCount", tinyDB.getInt("fragmentSwitchCount", -1) + 1);
                        viewPager.setCurrentItem(tab.getPosition());

                        if (!mIsPremium) {
                            // The counter keeps growing while no ad is loaded, so the ad shows on
                            // the first switch after loading once the count is at least 45.
                            if (mInterstitialAd.isLoaded()) {
                                int switches = tinyDB.getInt("fragmentSwitchCount", 0);

                                if (switches >= ADMOB_FREQUENCY) {
                                    mInterstitialAd.show();
                                    tinyDB.putInt("fragmentSwitchCount", 0);
                                    // The shown ad is replaced with a fresh request for the next
                                    // threshold.
                                    mInterstitialAd = Utils.getInterstitialAd(mContext, getString(R.string.admob_id_fragmentswitches_interstitial_ad));
                                }
                            }
                        }

                        switch (tab.getPosition()) {
                            case 1:
                                // FragmentPagerAdapter tags its fragments
                                // "android:switcher:<pagerId>:<position>"; position 1 holds the
                                // LikesFragment added in setupViewPager.
                                LikesFragment likesFragment = (LikesFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + tab.getPosition());
                                likesFragment.refreshList();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });


            }

            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                if (productId.equals(CatifyMe.SKU_PREMIUM)) {
                    // Restart the activity
                    recreate();

                    Log.i(TAG, "Purchased:" + productId);
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // TODO: handle error
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // Re-reads ownership after a restore; unlike onBillingInitialized, this does not
                // rebuild the tabs.
                catifyMe.setIsPremium(bp.isPurchased(CatifyMe.SKU_PREMIUM));
                mIsPremium = catifyMe.getIsPremium();

                Log.i(TAG, "bp Is Premium: " + bp.isPurchased(CatifyMe.SKU_PREMIUM));
                Log.i(TAG, "cm Is Premium: " + mIsPremium);
                Log.i(TAG, "Restored purchase history");
            }
        });

    }


    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // The order fixes the positions 0, 1 and 2 that setTabIcons and the tab listener's case 1
        // rely on.
        adapter.addFrag(new SwipeFragment(), "");
        adapter.addFrag(new LikesFragment(), "");
        adapter.addFrag(new SettingsFragment(), "");

        viewPager.setAdapter(adapter);
    }

    private void setTabIcons() {
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_stats_notif);
        tabLayout.getTabAt(1).setIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_favorite).color(Color.WHITE).actionBar());
        tabLayout.getTabAt(2).setIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_settings).color(Color.WHITE).actionBar());
    }

    public void onStart() {
        super.onStart();
        // Starts analytics activity tracking; it is paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the onResume that follows reads the notification's extras.
        setIntent(intent);

        Log.i(TAG, "setIntent");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Play Store's purchase result reaches onProductPurchased only through the BillingProcessor.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            // Results billing does not handle fall through to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        super.onResume();
        // Created on every resume; the tab listener relies on it being set.
        tinyDB = new TinyDB(this);
        NotificationScheduler notificationScheduler = new NotificationScheduler(this);
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        // Only launches that carry extras and the "ShowFullImageDialog" action open the image
        // dialog.
        if (extras != null && action.equals("ShowFullImageDialog")) {

            View v = fullImageDialog.getCustomView();
            String imageURL = extras.getString("BusraURL");

            if (v != null && imageURL != null && !imageURL.isEmpty()) {

                Log.i(TAG, "Showing Notification Dialog");
                ImageView fullImage = (ImageView) v.findViewById(R.id.fullImage);

                // The load is asynchronous, and the dialog opens only after the image has loaded
                // into the view.
                Picasso.with(mContext)
                        .load(imageURL)
                    .into(fullImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            fullImageDialog.show();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(mContext, "Could not get cat image.", Toast.LENGTH_SHORT).show();
                        }
                    });

                intent.removeExtra("BusraURL"); // Remove so the dialog is not shown again on the next resume
                // Clears the pending notification once its image has been taken.
                notificationScheduler.clear();
            }
        }

        // Schedules only when notifications are enabled and none is pending, so resuming does not
        // stack duplicate schedules.
        if (tinyDB.getBoolean("notification", false) && !notificationScheduler.isNotificationPending()) {
            Log.i(TAG, "onResume/Scheduling");
            notificationScheduler.scheduleNotification(tinyDB.getString("notificationFrequency"));
        }
    }

    public void onPause() {
        super.onPause();

    }

    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Shows a drawable the caller already holds, so nothing is downloaded; if the custom view is
     * missing, the dialog opens without a new image.
     */
    public void showFullCatImage(Drawable catImage) {
        View v = fullImageDialog.getCustomView();

        if (v != null) {
            ImageView fullImage = (ImageView) v.findViewById(R.id.fullImage);
            fullImage.setImageDrawable(catImage);
        }

        fullImageDialog.show();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // VIEWPAGERADAPTER
    ///////////////////////////////////////////////////////////////////////////////////////////////

    static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: the fragment and title at the same index describe one page.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupViewPager instead of building a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            // Both lists are appended together to keep their indexes aligned.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every title is currently empty, so the tabs show only their icons.
            return mFragmentTitleList.get(position);
        }

    }

}
