/*
 * Handles each GCM intent forwarded by the wakeful receiver on the IntentService worker thread,
 * then releases the receiver's wake lock. When the extras are non-empty and the type is a send
 * error, deleted notice or ordinary message, sendNotification builds a notification from the
 * extras and posts it. The "format" extra picks the layout: format 2 shows a downloaded picture
 * and opens the map on a mark, and format 3 shows event text and opens the map at a coordinate.
 */
package ru.galvoria.instonmap.Notif;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ru.galvoria.instonmap.Activities.MapActivity;
import ru.galvoria.instonmap.Metrica.MyMetica;
import ru.galvoria.instonmap.R;

public class SimpleWakefulService extends IntentService {

	/**
	 * This class never changes it, so every notify() call uses id 0 and replaces the notification
	 * already showing.
	 */
	int notif_id = 0;
	private NotificationManager mNotificationManager;
	PendingIntent contentIntent = null;
	
	public SimpleWakefulService() {
		super("SimpleWakefulService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you
		// received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Empty extras post nothing, but the wake lock below is still released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification(extras);
								
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(extras);
								
				// Post notification of received message.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				sendNotification(extras);
				
				Log.i("TAG", "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		SimpleWakefulReceiver.completeWakefulIntent(intent);
		
	}
	
	/**
	 * Posts a notification only for format 2 or 3. It must run off the main thread because format
	 * 2 downloads its image synchronously.
	 */
	private void sendNotification(Bundle msg) {
				
		getApplicationContext().getSharedPreferences("varApp", Context.MODE_PRIVATE);	
		MyMetica.StartM();
			
			// Vibration pattern in milliseconds: no delay, vibrate 700, pause 1000. Only format 3
			// applies it.
			long[] vibrate = {0,700,1000};
			Notification.Builder mBuilder=null;
			String text;
			Intent intent = null;
			String link;
			double lat,lng;
			
			
			// Sets up the shared image loader with a 100-file disk cache and three threads,
			// keeping one size of each image in memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
	             .diskCacheFileCount(100).threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
	             .build();
			final ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
			
			// A missing or empty format skips everything. A non-numeric value makes parseInt
			// throw.
			if (msg.getString("format")!=null && (!msg.getString("format").equals("")))
			{
			switch (Integer.parseInt(msg.getString("format"))){
			case 2:
				text = getResources().getString(R.string.notif_one);
				String id_mark = msg.getString("id_mark");
				link = msg.getString("image_url");								
				// Blocks until the image at image_url is loaded; it becomes the expanded
				// big-picture body.
				Bitmap bigIcon = imageLoader.loadImageSync(link);
				mBuilder =  new Notification.Builder(this)
				.setContentTitle(text)
			    .setTicker(text)
			    .setAutoCancel(true)				   
			    .setLights(Color.parseColor("#4CAF50"), 1000, 100)
			    .setSmallIcon(R.mipmap.notif_icon)
			    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
			            R.mipmap.ic_launcher2))
			    .setContentText(getResources().getString(R.string.notif_image))
				.setStyle(new Notification.BigPictureStyle().bigPicture(bigIcon));
				// Tapping opens the map with weliked=1 and the mark id. String.valueOf turns a
				// missing id_mark into "null".
				intent = new Intent(this, MapActivity.class);
				intent.putExtra("weliked", 1);
				intent.putExtra("id_mark", String.valueOf(id_mark));
				break;
			case 3:				
				
				text = getResources().getString(R.string.notif_event);
				// A missing or malformed lat or lng throws here before any builder exists. For
				// example, "55.75" parses to 55.75.
				lat = Double.parseDouble(msg.getString("lat"));
				lng = Double.parseDouble(msg.getString("lng"));
				String text_notif = msg.getString("text_notif");
				text +=" " + text_notif ;
				
				mBuilder =  new Notification.Builder(this)
			    .setContentTitle(text)
			    .setTicker(text)
				.setAutoCancel(true)				   
				.setVibrate(vibrate)
			    .setLights(Color.parseColor("#4CAF50"), 1000, 100)
			    .setSmallIcon(R.mipmap.notif_icon)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
			            R.mipmap.ic_launcher2))
			    .setContentText(getResources().getString(R.string.notif_image))
                .setStyle(new Notification.BigTextStyle().bigText (text_notif));
				
								
				intent = new Intent(this, MapActivity.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				break;
			default:
				break;
			}
		
			// Only formats 2 and 3 produce a notification
			if (intent == null) {
				return;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent, whose extras the latest message overwrites.
			contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    mBuilder.setContentIntent(contentIntent);
		    
		    mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		    Notification notif = mBuilder.build();
		    mNotificationManager.notify(notif_id, notif);
			}
		
		
	}
	
}
