/*
 * Runs a bound Android service that clients reach through its binder, and which tries to put
 * itself in the foreground as soon as it is created. onCreate registers a notification channel on
 * API 26+, builds a notification that opens Main when tapped, and posts it with startForeground.
 * The shared channel id ties the channel and the notification together, so the channel must exist
 * before the notification is posted.
 */
package VelreLia.Main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class Gps_Service extends Service {

    /**
     * The notification built in onCreate names this same id, so the two must stay equal for the
     * notification to land on the registered channel.
     */
    String NOTIFICATION_CHANNEL_ID = "VelreLia.Main";
    private final String TAG = "BackgroundService";
   
    NotificationChannel channel = null;
    /**
     * Created once per service instance, so every onBind call hands out this same object.
     */
    private final LocationServiceBinder binder = new LocationServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means that if the system kills the service, it is not recreated until a
        // new start request arrives.
        return Service.START_NOT_STICKY;
    }



    /**
     * Called only from the API 26+ branch of onCreate, so its own version check repeats that
     * guard.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "VelreLia", importance);
            channel.setDescription("GPS Service Running ...");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    @Override
    public void onCreate() {
        
        super.onCreate();

        Log.i(TAG, "onCreate");
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel();
            
            Intent notificationIntent = new Intent(this, Main.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("VelreLia")
                    .setContentText("GPS Service Running ...")
                    .setContentIntent(pendingIntent).build();
            
            // On API 34 and above the notification is built but startForeground is never called,
            // so the service is not promoted to the foreground there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                
                startForeground(1337, notification);
            }
        }
        else {
            // Channels do not exist below API 26, so this branch uses the Builder constructor that
            // takes no channel id.
            Intent notificationIntent = new Intent(this, Main.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            startForeground(1337, new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle("VelreLia")
            .setContentText("GPS Service ...")
            .setContentIntent(pendingIntent).build());
        }

        
    }

    @Override
    public void onDestroy() {
        
        super.onDestroy();

    }

    /**
     * getService returns the enclosing instance, so a bound client in the same process can call
     * the service's methods directly.
     */
    public class LocationServiceBinder extends Binder {
        public Gps_Service getService() {
            return Gps_Service.this;
        }
    }
}
