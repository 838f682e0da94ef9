/*
 * Exercises the swipe deck on the first tab against the local cat API. It covers loading and
 * refilling the deck, the behaviour with failed answers or unreadable pictures, liking and passing
 * by button and by drag, the full-image tap, sharing through the media store, and how premium
 * changes the ads. Swipes and taps are sent as raw touch events to the top card, and each step
 * idles the main looper so queued work runs before the checks.
 */
package io.brarerel.catifyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import io.brarerel.catifyme.Utils.TinyDB;
import io.brarerel.catifyme.standin.MediaStoreProvider;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SwipeFragmentTest extends AppTest {

    @Test
    public void deckShowsThreeCatsThenAsksForTenMore() throws Exception {
        launch();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the deck grows past its first three cards.
                return deck().getAdapter().getCount() > 3;
            }
        });
        // A count that leaves 3 after dividing by 10, such as 13 or 23, means three first cards
        // plus whole batches of ten.
        assertEquals(3, deck().getAdapter().getCount() % 10);
        // Card entries are image addresses built from the ids the server hands out.
        assertTrue(card(0).startsWith(server.url() + "api/images/get.php?id=cat"));
    }

    @Test
    public void deckStaysEmptyWhenTheCatApiFails() throws Exception {
        // With the server down before start, every request fails.
        server.stop();
        start();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A log under the SwipeFragment tag marks that the failed answer has been handled.
                return !ShadowLog.getLogsForTag("SwipeFragment").isEmpty();
            }
        });
        assertEquals(0, deck().getAdapter().getCount());

        // Nothing is shared, liked or passed while the deck is empty.
        activity.findViewById(R.id.shareButton).performClick();
        // No toast at all means none of the three clicks reached a card.
        activity.findViewById(R.id.btn_like).performClick();
        activity.findViewById(R.id.btn_pass).performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shareWaitsForTheTopCardsPicture() throws Exception {
        // Each picture is overwritten with a single zero byte, which no image decoder can read, so
        // the cards get addresses but never a picture.
        for (File picture : new File(folder.getRoot(), "cats").listFiles()) {
            Files.write(picture.toPath(), new byte[] {0});
        }
        start();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A selected view means the top card exists, even without its picture.
                return deck().getSelectedView() != null;
            }
        });
        // Share must wait for the picture, so it does nothing yet and no toast appears.
        activity.findViewById(R.id.shareButton).performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void likeSavesTheCardAndPassDropsItBothCountingSwipes() throws Exception {
        launch();
        TinyDB tinyDB = new TinyDB(activity);
        String first = card(0);
        // The first card is dragged right and stored; the second is then passed, the third is
        // liked by button, and the fourth is dragged left.
        swipe(1);
        activity.findViewById(R.id.btn_pass).performClick();
        idle();
        // After one swipe and one pass, the original third card is on top.
        String third = card(0);
        activity.findViewById(R.id.btn_like).performClick();
        idle();
        // The left drag adds nothing to likes, which leaves first and third in that order.
        swipe(-1);

        // Four actions count as swipes, stored in turn as 0, 1, 2 and 3.
        assertEquals(Arrays.asList(first, third), tinyDB.getListString("likes"));
        // The first swipe ever stores 0.
        assertEquals(3, tinyDB.getInt("swipesCount", -1));
    }

    @Test
    public void tappingTheTopCardShowsItFullAndToastsItsSource() throws Exception {
        launch();
        View top = deck().getSelectedView();
        // A down and an up at the same point, with no move between them, is read as a tap.
        touch(top, MotionEvent.ACTION_DOWN, 0);
        touch(top, MotionEvent.ACTION_UP, 0);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The same drawable shows that the dialog reuses the card's loaded picture.
        assertSame(((ImageView) top.findViewById(R.id.catImage)).getDrawable(),
                ((ImageView) dialog.findViewById(R.id.fullImage)).getDrawable());
        // Removing api/images/get.php turns the base followed by api/images/get.php?id=cat0.png
        // into the base followed by ?id=cat0.png.
        assertEquals(card(0).replace("api/images/get.php", ""), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStoresThePictureAndOffersItWithItsSource() throws Exception {
        // The media store provider must exist before launch so the share can store the picture.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        launch();
        String source = card(0).replace("api/images/get.php", "");
        activity.findViewById(R.id.shareButton).performClick();

        // Share starts a chooser whose wrapped intent carries both the text and the picture.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Source: " + source));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream points into the media store's external images, where the picture was
        // inserted.
        assertTrue(picture.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        InputStream stored = activity.getContentResolver().openInputStream(picture);
        // Reading one byte shows that real picture data was stored.
        assertTrue(stored.read() != -1);
        stored.close();
    }

    @Test
    public void premiumHidesTheBannerAndMakesNoInterstitial() throws Exception {
        launch();
        // The interstitial field is private, so reflection reads it; comparing the objects tells
        // whether a new ad was made.
        Field interstitial = page(0).getClass().getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        Object first = interstitial.get(page(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Leaving for the third tab and coming back gives the deck page a new interstitial object,
        // as assertNotSame checks.
        turnTo(2);
        turnTo(0);
        Object second = interstitial.get(page(0));
        assertNotSame(first, second);

        // Once premium is set, the same round trip hides the banner and leaves the old
        // interstitial in place.
        new CatifyMe().setIsPremium(true);
        turnTo(2);
        turnTo(0);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertSame(second, interstitial.get(page(0)));
    }

    /** Drags the top card off the deck to one side: 1 right, -1 left. */
    private void swipe(int side) {
        // Moving the full card width to one side carries the card off the deck, and idling lets
        // the fling finish.
        View top = deck().getSelectedView();
        touch(top, MotionEvent.ACTION_DOWN, 0);
        touch(top, MotionEvent.ACTION_MOVE, side * top.getWidth());
        touch(top, MotionEvent.ACTION_UP, side * top.getWidth());
        idle();
    }

    private static void touch(View card, int action, float dx) {
        long now = SystemClock.uptimeMillis();
        // Each event lands at the card's centre, shifted by dx. The down time and the event time
        // are the same, and metaState 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, card.getWidth() / 2f + dx, card.getHeight() / 2f, 0);
        card.dispatchTouchEvent(event);
        // recycle hands the event back to the pool once it has been dispatched.
        event.recycle();
    }
}
