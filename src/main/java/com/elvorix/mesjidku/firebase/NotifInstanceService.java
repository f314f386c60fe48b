/*
 * Receives Firebase Cloud Messaging pushes and turns those carrying a notification payload into a
 * system notification that reopens MainActivity when tapped. onMessageReceived filters on the
 * stored login state and the sender id. showNotif then maps the data field type onto intent
 * extras, wraps the intent in a PendingIntent and posts it on a single channel under a fixed
 * notification id. The SharedPrefManager field is created in onMessageReceived and read again in
 * showNotif, so showNotif must run after it. getBitmapFromURL is a standalone static helper that
 * fetches an image over HTTP.
 */
package com.elvorix.mesjidku.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elvorix.mesjidku.MainActivity;
import com.elvorix.mesjidku.R;
import com.elvorix.mesjidku.session.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotifInstanceService extends FirebaseMessagingService {

    private static final String TAG = "NotifInstanceService";
    /**
     * Serves both as the builder's channel and as the id of the channel created on Android O and
     * later, so the two always match.
     */
    private String channelId = "Default";
    SharedPrefManager sharedPrefManager;

    public NotifInstanceService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Built fresh for each message; showNotif relies on this field being set here first.
        sharedPrefManager = new SharedPrefManager(getBaseContext());

        // Messages without a notification block stop after the sender log, since showNotif reads
        // the notification's title and body.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Data: " + remoteMessage.getData());
            Log.d(TAG, "from id: " + remoteMessage.getData().get("from_id"));
            Log.d(TAG, "type gan: " + remoteMessage.getData().get("type"));

            // The data must carry from_id, because it is dereferenced here before any null check.
            if (sharedPrefManager.getSPSudahLogin() && !remoteMessage.getData().get("from_id").equals(sharedPrefManager.getSPId())) {
                    showNotif(remoteMessage);
            }
        }
    }

    private void showNotif(RemoteMessage remoteMessage) {
        Intent intentNotif;
        // The data must carry type. Each known type copies its own set of data fields into extras.
        // berita and kegiatan mark themselves with fromNotif "ya", while post and sale set from to
        // "post/sale" instead.
        if (remoteMessage.getData().get("type").equals("berita")) {
            intentNotif = new Intent(this, MainActivity.class);
            intentNotif.putExtra("id", remoteMessage.getData().get("id"));
            intentNotif.putExtra("type", "berita");
            // String.valueOf turns a missing notif_id into the literal text "null" rather than a
            // null extra.
            intentNotif.putExtra("notif_id", String.valueOf(remoteMessage.getData().get("notif_id")));
            intentNotif.putExtra("fromNotif", "ya");

        } else if (remoteMessage.getData().get("type").equals("kegiatan")) {
            intentNotif = new Intent(this, MainActivity.class);
            intentNotif.putExtra("id", remoteMessage.getData().get("id"));
            intentNotif.putExtra("masjid_id", remoteMessage.getData().get("masjid_id"));

            intentNotif.putExtra("type", "kegiatan");
            intentNotif.putExtra("fromNotif", "ya");
            intentNotif.putExtra("notif_id", String.valueOf(remoteMessage.getData().get("notif_id")));

        } else if (remoteMessage.getData().get("type").equals("post") || remoteMessage.getData().get("type").equals("sale")) {
            // post and sale share this branch; the received type is passed on so MainActivity can
            // tell them apart.
            intentNotif = new Intent(this, MainActivity.class);
            intentNotif.putExtra("photo", remoteMessage.getData().get("photo"));
            intentNotif.putExtra("community_id", remoteMessage.getData().get("community_id"));
            intentNotif.putExtra("list_id", remoteMessage.getData().get("list_id"));
            intentNotif.putExtra("desc", remoteMessage.getData().get("desc"));
            intentNotif.putExtra("username", remoteMessage.getData().get("username"));
            intentNotif.putExtra("date", remoteMessage.getData().get("date"));
            intentNotif.putExtra("id", remoteMessage.getData().get("id"));
            intentNotif.putExtra("from", "post/sale");
            intentNotif.putExtra("type", remoteMessage.getData().get("type"));
            intentNotif.putExtra("notif_id", String.valueOf(remoteMessage.getData().get("notif_id")));
            Log.d(TAG, "showNotif post: "+remoteMessage.getData().get("community_id")+" "+remoteMessage.getData().get("list_id")+" "+remoteMessage.getData().get("desc")+" "+remoteMessage.getData().get("username")+" "+remoteMessage.getData().get("photo")+" "+remoteMessage.getData().get("date")+" "+remoteMessage.getData().get("id")+" "+remoteMessage.getData().get("notif_id"));

        } else {
            // Unknown types still open MainActivity, just with no extras.
            intentNotif = new Intent(this, MainActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top of its task,
        // delivering this intent to it rather than stacking a new instance.
        intentNotif.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every notification shares request code 0, so UPDATE_CURRENT overwrites the extras of any
        // pending intent still outstanding. ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentNotif, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new
                NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Title and body are rendered as HTML, so tags in the payload show up as formatting.
        notificationBuilder.setContentTitle(fromHtml(remoteMessage.getNotification().getTitle()));

        notificationBuilder.setContentText(fromHtml(remoteMessage.getNotification().getBody())
        );


        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setContentIntent(pendingIntent);
        // The pattern alternates off and on times in milliseconds: wait 1000, then vibrate 1000.
        notificationBuilder.setVibrate(new long[]{1000, 1000});
        notificationBuilder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android O onward. Creating one whose id already exists keeps
        // any importance the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Default Channel", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
        }

        // A second sender check, this time parsing from_id as an int; a non-numeric from_id throws
        // NumberFormatException. Because the notification id is always 0, each new notification
        // replaces the previous one.
        if (Integer.parseInt(remoteMessage.getData().get("from_id")) != sharedPrefManager.getSPId())
            manager.notify(0, notificationBuilder.build());
    }

    /**
     * Uses FROM_HTML_MODE_LEGACY on Android N and later. Earlier releases only have the
     * single-argument form, which that mode matches.
     */
    private Spanned fromHtml(String html) {
        Spanned result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "onNewToken: " + token);
    }

    /**
     * Blocks on the network, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException; that is not an IOException and is not caught. Returns null on
     * I/O failure, and decodeStream also yields null when the bytes are not a decodable image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

}
