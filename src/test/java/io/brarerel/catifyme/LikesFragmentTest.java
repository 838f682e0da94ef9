/*
 * Checks the likes tab against the real swipe deck and the stored likes. A liked card appears in
 * the list, and its delete mark empties both the list and the stored likes. Tapping a stored like
 * opens the full picture and shows its source as a toast.
 */
package io.brarerel.catifyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import io.brarerel.catifyme.Adapters.LikesAdapter;
import io.brarerel.catifyme.Utils.TinyDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LikesFragmentTest extends AppTest {

    @Test
    public void likedCatShowsOnTheLikesTabAndItsXDeletesIt() throws Exception {
        launch();
        // Before any like, the empty-state view shows.
        View noLikesView = page(1).getView().findViewById(R.id.noLikesView);
        assertEquals(View.VISIBLE, noLikesView.getVisibility());

        // card(0) is the top card, so it is the one the like button saves.
        String liked = card(0);
        activity.findViewById(R.id.btn_like).performClick();
        idle();
        select(1);
        LikesAdapter adapter = (LikesAdapter) list().getAdapter();
        // The adapter's list holds exactly that one address.
        assertEquals(Collections.singletonList(liked), adapter.urlList);
        assertEquals(View.GONE, noLikesView.getVisibility());

        // Deleting updates the adapter at once and writes the empty list back under likes.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_delete_indicator).performClick();
        assertEquals(0, adapter.getItemCount());
        assertEquals(new ArrayList<String>(), new TinyDB(activity).getListString("likes"));
    }

    @Test
    public void tappingALikedCatShowsItFullAndToastsItsSource() throws Exception {
        String first = server.url() + "api/images/get.php?id=cat0.png";
        String second = server.url() + "api/images/get.php?id=cat1.png";
        // The likes are stored before launch so the tab reads them as it starts; the second one
        // points at cat1.png.
        new TinyDB(RuntimeEnvironment.getApplication()).putListString("likes", new ArrayList<>(Arrays.asList(first, second)));
        launch();
        select(1);

        ImageView picture = (ImageView) list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.likedCatImage);
        picture.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the very drawable the list item already holds, not a fresh load.
        assertSame(picture.getDrawable(), ((ImageView) dialog.findViewById(R.id.fullImage)).getDrawable());
        // The toast is the liked address with api/images/get.php removed, leaving the base
        // followed by ?id=cat1.png.
        assertEquals(server.url() + "?id=cat1.png", ShadowToast.getTextOfLatestToast());
    }

    private RecyclerView list() {
        return (RecyclerView) page(1).getView().findViewById(R.id.cardList);
    }
}
