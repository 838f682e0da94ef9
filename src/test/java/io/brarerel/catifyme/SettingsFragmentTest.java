/*
 * Drives the settings tab through its preferences and checks their effects. The notification
 * switch sets or clears the repeating alarm. The clear-likes box wipes the stored likes and
 * unticks itself. The premium box leaves the purchase unmade.
 */
package io.brarerel.catifyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import io.brarerel.catifyme.Fragments.SettingsFragment;
import io.brarerel.catifyme.Utils.NotificationScheduler;
import io.brarerel.catifyme.Utils.TinyDB;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsFragmentTest extends AppTest {

    @Test
    public void notificationSwitchSchedulesAtTheChosenFrequencyAndClears() throws Exception {
        SettingsFragment settings = openSettings();
        // A second scheduler over the same context looks up the same PendingIntent, so it can tell
        // whether the alarm is set.
        NotificationScheduler scheduler = new NotificationScheduler(activity);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        ((ListPreference) settings.findPreference("notificationFrequency")).setValue("3600000");
        // The frequency, 3600000 ms or one hour, is stored before the switch turns on. The alarm
        // is therefore scheduled with it, not with the one-day fallback used for an empty value.
        checkBox(settings, "notification").setChecked(true);
        assertTrue(scheduler.isNotificationPending());
        assertTrue(settings.findPreference("notificationFrequency").isEnabled());
        // The scheduled interval equals the chosen frequency, 3600000.
        assertEquals(3600000, shadowOf(alarmManager).peekNextScheduledAlarm().interval);

        // Turning the switch off must cancel the PendingIntent as well as the alarm, as clear
        // does; otherwise the FLAG_NO_CREATE lookup would still find it.
        checkBox(settings, "notification").setChecked(false);
        assertFalse(scheduler.isNotificationPending());
        assertFalse(settings.findPreference("notificationFrequency").isEnabled());
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void clearLikesEmptiesThemAndBuyPremiumStaysUnpaid() throws Exception {
        SettingsFragment settings = openSettings();
        TinyDB tinyDB = new TinyDB(activity);
        tinyDB.putListString("likes", new ArrayList<>(Arrays.asList("a", "b")));

        // The box acts like a button: it clears the list, stores false for itself and shows a
        // toast.
        checkBox(settings, "clearLikes").setChecked(true);
        assertEquals(0, tinyDB.getListString("likes").size());
        // A default of true makes this check meaningful, because only a stored false passes.
        assertFalse(tinyDB.getBoolean("clearLikes", true));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Freedom is never given"));

        checkBox(settings, "buyPremium").setChecked(true);
        // Idling lets any work queued on the main looper run before the purchase is checked.
        idle();
        assertFalse(activity.bp.isPurchased(CatifyMe.SKU_PREMIUM));
        assertFalse(new CatifyMe().getIsPremium());
    }

    /**
     * Settings live on the third tab, at position 2.
     */
    private SettingsFragment openSettings() throws Exception {
        launch();
        select(2);
        return (SettingsFragment) page(2);
    }

    private static CheckBoxPreference checkBox(SettingsFragment settings, String key) {
        return (CheckBoxPreference) settings.findPreference(key);
    }
}
