/*
 * Reacts to the repeating alarm by asking the cat API for one random picture and, once Volley
 * answers, posting one notification for it. goAsync keeps the broadcast alive across the network
 * call, and both the success and the error path call finish on it once. The picture's id becomes
 * an image address, which travels in the tap intent to TabbedActivity.
 */
package io.brarerel.catifyme.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import io.brarerel.catifyme.R;
import io.brarerel.catifyme.TabbedActivity;
import io.brarerel.catifyme.Volley.APICalls;
import io.brarerel.catifyme.Volley.MakeQuery;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by NotificationScheduler's alarm. It gets one cat and posts a notification whose tap
 * opens TabbedActivity, which shows that cat in its full-image dialog.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The fetch outlives onReceive, so the broadcast is kept open until it ends.
        final PendingResult result = goAsync();
        // Asks for a page of exactly one picture; the null body suits a GET.
        new MakeQuery(context, APICalls.URLGetCats(1), Request.Method.GET, null,
                new MakeQuery.VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) throws JSONException {
                        // The finally releases the broadcast even when the JSON path is missing.
                        // The JSONException then goes on to MakeQuery, which logs it, and no
                        // notification is posted.
                        try {
                            // Only the first entry is read, matching the one result asked for; an
                            // empty image array throws here.
                            String id = jsonObject.getJSONObject("data").getJSONObject("images")
                                    .getJSONArray("image").getJSONObject(0).getString("id");
                            // With an id of cat0.png, the address becomes the base followed by
                            // api/images/get.php?id=cat0.png.
                            postNotification(context, APICalls.URLCatApiGet(id));
                        } finally {
                            result.finish();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        Log.e(TAG, "Error: " + volleyError.getMessage());
                        // Without this finish, the broadcast would stay pending after a failed
                        // request.
                        result.finish();
                    }
                });
    }

    private void postNotification(Context context, String imageURL) {
        Intent showIntent = new Intent(context, TabbedActivity.class);
        // TabbedActivity receives the image address under the BusraURL extra with this action.
        showIntent.setAction("ShowFullImageDialog");
        showIntent.putExtra("BusraURL", imageURL);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so the tap carries the newest cat. Auto-cancel drops the notification once it is
        // tapped. NOTIFICATION_ID lets NotificationScheduler.clear remove it, and a later notify
        // replaces it instead of adding a second one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stats_notif)
                .setContentTitle("CatifyMe")
                .setContentText("A new cat is here for you!")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NotificationScheduler.NOTIFICATION_ID, builder.build());
    }
}
