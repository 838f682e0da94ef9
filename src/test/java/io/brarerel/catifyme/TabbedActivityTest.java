package io.brarerel.catifyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TabbedActivityTest extends AppTest {

    @Test
    public void startShowsThreeTabsThePlayServicesDialogAndBillingUnpaid() throws Exception {
        launch();

        assertEquals(3, activity.tabLayout.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(activity.tabLayout.getTabAt(i).getIcon());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(activity.getTracker());
        assertFalse(((CatifyMe) activity.getApplication()).getIsPremium());
    }
}
