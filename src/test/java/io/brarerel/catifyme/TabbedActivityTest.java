/*
 * Checks the main screen at start and the whole notification round trip. An alarm scheduled
 * because the notification setting was on fires NotificationReceiver, which posts a cat. Replaying
 * the tap intent on the running screen opens that cat in the full-image dialog, removes the
 * notification and leaves the alarm set.
 */
package io.brarerel.catifyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import io.brarerel.catifyme.Utils.NotificationScheduler;
import io.brarerel.catifyme.Utils.TinyDB;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TabbedActivityTest extends AppTest {

    @Test
    public void startShowsThreeTabsThePlayServicesDialogAndBillingUnpaid() throws Exception {
        launch();

        // The screen has three tabs, each with an icon.
        assertEquals(3, activity.tabLayout.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(activity.tabLayout.getTabAt(i).getIcon());
        }
        // A dialog is already showing once the screen has started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(activity.getTracker());
        assertFalse(((CatifyMe) activity.getApplication()).getIsPremium());
    }

    @Test
    public void scheduledAlarmPostsACatWhoseTapShowsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The setting is stored before launch so the screen schedules the alarm as it starts.
        new TinyDB(app).putBoolean("notification", true);
        launch();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Sending the alarm's PendingIntent by hand delivers the broadcast the alarm would send,
        // without waiting for its time.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The receiver posts only after Volley answers from its own thread, so the test
                // polls.
                return shadowOf(notificationManager).size() == 1;
            }
        });
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        // The saved intent is the one built in postNotification, with the image address under
        // BusraURL.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(tap.getStringExtra("BusraURL").startsWith(server.url() + "api/images/get.php?id=cat"));

        // The screen is on top and singleTop: a device pauses it, hands on the intent and resumes it.
        controller.pause().newIntent(tap).resume();
        // The dialog has to load its picture, so the test waits for the fullImage view to appear.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.fullImage) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.fullImage)).getDrawable());
        // Opening the cat removes the posted notification.
        assertEquals(0, shadowOf(notificationManager).size());
        // The repeating alarm stays set after the notification is handled.
        assertTrue(new NotificationScheduler(app).isNotificationPending());
    }
}
