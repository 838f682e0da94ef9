/*
 * Runs the swipe deck of cat images. getMoreCats fetches image ids through MakeQuery and appends
 * their URLs to urlList, the same list that SwipeCardAdapter draws in the fling container. A card
 * leaving to the right is saved under "likes" in TinyDB, which LikesFragment reads. Either exit
 * bumps "swipesCount", sends an analytics event and may show an interstitial ad. The like and pass
 * buttons drive the same exits as a drag, and the share button exports the top card's picture.
 */
package io.brarerel.catifyme.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.IconicsDrawable;

import io.brarerel.catifyme.Adapters.SwipeCardAdapter;
import io.brarerel.catifyme.CatifyMe;
import io.brarerel.catifyme.R;
import io.brarerel.catifyme.TabbedActivity;
import io.brarerel.catifyme.Utils.TinyDB;
import io.brarerel.catifyme.Utils.Utils;
import io.brarerel.catifyme.Volley.APICalls;
import io.brarerel.catifyme.Volley.MakeQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwipeFragment extends Fragment {
    private static final String TAG = "SwipeFragment";
    /**
     * Batch size requested whenever the deck is about to run out; the first load in onCreateView
     * asks for only 3.
     */
    private static final int DEFAULT_NUM_CATS = 10;

    private Context mContext;
    private InterstitialAd mInterstitialAd;
    private boolean mIsPremium;

    private TinyDB tinyDB;

    private SwipeCardAdapter swipeCardAdapter;
    /**
     * Final and handed by reference to the adapter, so changing it and then calling
     * notifyDataSetChanged is how the deck changes. Index 0 is the card on top.
     */
    private final ArrayList<String> urlList = new ArrayList<>();

    private SwipeFlingAdapterView flingContainer;

    private Tracker tracker;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics tracker comes from the host TabbedActivity and is used by both card exits.
        tracker = ((TabbedActivity)getActivity()).getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_swipe, container, false);
        mContext = getActivity().getApplicationContext();
        tinyDB = new TinyDB(mContext);
        // Order matters below. setupUI and setupSwipeCards need view, mContext and tinyDB to be
        // set above. setupSwipeCards must create the adapter before getMoreCats, whose callback
        // notifies it.
        mIsPremium = new CatifyMe().getIsPremium();

        setupUI();
        setupSwipeCards();
        getMoreCats(3);
        initializeAds();

        return view;
    }

    /**
     * Reads the whole stored list, appends to it and writes it back, so the same URL liked twice
     * is stored twice.
     */
    private void saveLike(String cat) {
        ArrayList<String> likes = tinyDB.getListString("likes");
        likes.add(cat);
        tinyDB.putListString("likes", likes);
    }

    private void setupSwipeCards() {
        swipeCardAdapter = new SwipeCardAdapter(mContext, R.layout.image_item, urlList);
        flingContainer = (SwipeFlingAdapterView) view.findViewById(R.id.frame);
        flingContainer.setAdapter(swipeCardAdapter);

        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // this is the simplest way to delete an object from the Adapter (/urlList)
                if(urlList.size() > 0) {
                    urlList.remove(0);
                    swipeCardAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                // Counts swipes with -1 as the default for a missing value, so the first swipe on
                // a fresh install stores 0 and the n-th stores n-1. With showAd's limit of 63, the
                // first ad can come on swipe 64. After a reset to 0, another 63 swipes reach the
                // limit again.
                tinyDB.putInt("swipesCount", tinyDB.getInt("swipesCount", -1) + 1);

//                Tracking - Swiped Left
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("Swipe")
                        .setLabel("Passed Cat")
                        .build());

                showAd();
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                Log.i(TAG, (String) dataObject);
                // The fling container hands back the URL string of the card that left, and that
                // string is what gets saved.
                saveLike((String) dataObject);
                Log.i(TAG, "" + tinyDB.getListString("likes").size());
                tinyDB.putInt("swipesCount", tinyDB.getInt("swipesCount", -1) + 1);

//               Tracking - Swiped Right
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("Swipe")
                        .setLabel("Liked Cat")
                        .build());

                showAd();
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                // Ask for more data here
                getMoreCats(DEFAULT_NUM_CATS);
                swipeCardAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScroll(float scrollProgressPercent) {

                View view = flingContainer.getSelectedView();
                if(view != null) {
                    // Negative progress means the card is moving left, which fades in the cross.
                    // Positive progress fades in the heart. For example, -0.4 gives the cross an
                    // alpha of 0.4 and the heart 0.
                    view.findViewById(R.id.item_swipe_right_indicator).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                    view.findViewById(R.id.item_swipe_left_indicator).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);
                }
            }
        });

        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                // A tap enlarges the top card: its current drawable goes to the activity's full
                // image view, and the toast shows the URL without the "api/images/get.php" path.
                View view = flingContainer.getSelectedView();
                ((TabbedActivity)getActivity()).showFullCatImage(((ImageView) view.findViewById(R.id.catImage)).getDrawable());
                Toast.makeText(mContext, ((String)dataObject).replace("api/images/get.php", ""), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows an interstitial only for non-premium users, once an ad has loaded and at least 63
     * swipes are counted. The premium check comes first, so mInterstitialAd, which is never
     * assigned for premium users, is not touched. After showing, the count resets and a new ad is
     * requested for next time.
     */
    private void showAd() {
        if (!mIsPremium && mInterstitialAd.isLoaded() && tinyDB.getInt("swipesCount", 0) >= 63) {
            mInterstitialAd.show();
            tinyDB.putInt("swipesCount", 0);
            mInterstitialAd = Utils.getInterstitialAd(mContext, getString(R.string.admob_id_swipefragment_interstitial_ad));
        }
    }

    private void setupUI() {
        Button likeButton = (Button) view.findViewById(R.id.btn_like);
        Button passButton = (Button) view.findViewById(R.id.btn_pass);
        FloatingActionButton shareButton = (FloatingActionButton) view.findViewById(R.id.shareButton);

        shareButton.setImageDrawable(new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_share)
                .color(ContextCompat.getColor(mContext, R.color.white)).sizeDp(24));

        // Applies Iconics to the button text so that icon tokens in it are drawn as icons.
        new Iconics.IconicsBuilder().ctx(mContext).on(likeButton).build();
        new Iconics.IconicsBuilder().ctx(mContext).on(passButton).build();

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the heart fully, then exits the card through the same right path as a
                // swipe, so the like is saved in onRightCardExit. An empty deck has no card to exit.
                View view = flingContainer.getSelectedView();
                if(view != null) {
                    view.findViewById(R.id.item_swipe_left_indicator).setAlpha(1.0f);
                    flingContainer.getTopCardListener().selectRight();
                }
            }
        });

        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the cross fully, then exits the card through the left path like a swipe.
                View view = flingContainer.getSelectedView();
                if(view != null) {
                    view.findViewById(R.id.item_swipe_right_indicator).setAlpha(1.0f);
                    flingContainer.getTopCardListener().selectLeft();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share uses the top card: its view here and urlList.get(0) for the title and
                // source. Nothing is shared while the deck is empty or the top card's picture hasn't
                // arrived. The cast requires the loaded image to be a BitmapDrawable.
                View topCard = flingContainer.getSelectedView();
                ImageView ivImage = topCard == null ? null : (ImageView) topCard.findViewById(R.id.catImage);
                if (ivImage == null || ivImage.getDrawable() == null) {
                    return;
                }
                Toast.makeText(mContext, "Sharing...", Toast.LENGTH_SHORT).show();
                Bitmap bitmap = ((BitmapDrawable) ivImage.getDrawable()).getBitmap();
                // Saves the bitmap into the device's MediaStore with the card URL as its title,
                // then uses the returned content URI as the shared stream.
                String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap,
                        urlList.get(0), null);
                String intentText = "Shared with CatifyMe! Download now!\n https://play.google.com/store/apps/details?id=io.xsor.catifyme\n";
                // The source line is the card URL with the "api/images/get.php" part removed.
                String source = "Source: " + urlList.get(0).replace("api/images/get.php", "");
                String shareText = intentText + source;
                Uri bmpUri = Uri.parse(path);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);

                // The same text goes into the title, subject and body, so a target app that reads
                // any one of them shows it.
                shareIntent.putExtra(Intent.EXTRA_TITLE, shareText);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/*");
                // The chooser lets the user pick which app receives the image and text.
                startActivity(Intent.createChooser(shareIntent, "Cats for Friends"));
            }
        });
    }

    /**
     * Requests num cat images and appends one URL per returned id, built by APICalls.URLCatApiGet,
     * to the end of urlList, so the cards already in the deck keep their order. The response must
     * hold data.images.image as an array; a missing key throws JSONException out of onSuccess.
     */
    private void getMoreCats(int num) {
        new MakeQuery(mContext, APICalls.URLGetCats(num), Request.Method.GET, null,
                new MakeQuery.VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) throws JSONException {
                        JSONObject response = jsonObject.getJSONObject("data");
                        JSONArray imageArray = response.getJSONObject("images").getJSONArray("image");
                        for(int i = 0; i < imageArray.length(); i++) {
                            JSONObject imageElement = imageArray.getJSONObject(i);
                            urlList.add(APICalls.URLCatApiGet(imageElement.getString("id")));
                        }

                        swipeCardAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // On failure the deck is left as it is and only the error is logged.
                        Log.e(TAG, "Error: " + volleyError.getMessage());
                    }
                });
    }

    /**
     * Premium users get no ads: the banner is hidden instead of loaded and no interstitial is
     * created. For everyone else the interstitial is created here, and showAd reads it from the
     * first swipe on.
     */
    private void initializeAds() {
        AdView adView = (AdView) view.findViewById(R.id.adView);

        // Create the interstitial.
        if (!mIsPremium) {
            mInterstitialAd = Utils.getInterstitialAd(mContext, getString(R.string.admob_id_swipefragment_interstitial_ad));

            Utils.loadBannerAd(adView);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
