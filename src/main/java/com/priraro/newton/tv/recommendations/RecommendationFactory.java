/*
 * Turns a Firebase Cloud Messaging data message into a TV recommendation notification.
 * handleMessage copies values from the message data into instance fields, filling in defaults.
 * loadAndNotify then starts an AsyncTask that downloads the thumbnail and background through Glide
 * on a worker thread. When the task finishes on the main thread, its callback starts a plain
 * thread that builds the notification with RecommendationBuilder and posts it. The instance fields
 * carry the message values and bitmaps across these threads and are read for the notification only
 * after the load completes.
 */
package com.priraro.newton.tv.recommendations;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.priraro.newton.R;
import com.priraro.newton.common.exception.OOMStreamBitmapDecoder;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.common.utils.UiUtils;
import com.priraro.newton.tv.ui.activity.SplashScreenActivityTV;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Turns FCM messages into TV recommendation notifications
 */

public class RecommendationFactory {
	private static final String TAG = RecommendationFactory.class.getSimpleName();

	private Context context;
	private NotificationManager notificationManager;

	/**
	 * Filled by handleMessage and read later by the notification thread.
	 */
	private String title, description, bgUrl, thumbUrl, episodeId, serieId;
	/**
	 * Written by the background load and read by the notification thread; null means that image
	 * was not loaded.
	 */
	private Bitmap thumbBitmap, backgroundBitmap;

	public RecommendationFactory(Context context) {
		this.context = context;
		// The field is always null in a new instance, so the manager is fetched once per factory.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	public void handleMessage(RemoteMessage msg) {
		if (msg.getData() != null) {
			Map<String, String> data = msg.getData();

			// Missing keys get defaults: a fixed title, an empty description and empty URLs, and
			// null ids, which later decide the group key and the intent extras.
			title = data.containsKey("title") ? data.get("title") : "New from films";
			description = data.containsKey("description") ? data.get("description") : data.containsKey("description") ? data.get("description") : "";

			episodeId = data.containsKey("episode_id") ? data.get("episode_id") : null;
			serieId = data.containsKey("serie_id") ? data.get("serie_id") : null;

			thumbUrl = data.containsKey("thumbUrl") ? data.get("thumbUrl") : "";
			bgUrl = data.containsKey("bgUrl") ? data.get("bgUrl") : "";

			loadAndNotify();
		}
	}

	private void loadAndNotify() {
		OnLoadReceiver recommendationLoadReceiver = new OnLoadReceiver() {
			@Override
			public void onLoaded() {
				// Runs off the main thread because build() decodes placeholder resources and
				// compresses the background to a PNG file.
				new Thread(new Runnable() {
					@Override
					public void run() {
						LogUtils.LOGD(TAG, "Recommending episode");
						PendingIntent contentIntent = createContentIntent(episodeId, serieId);

						// The same id names the cached background file in RecommendationBuilder
						// and the posted notification.
						int notificationId = UiUtils.getID();

						// The group key depends on which id is present: an episode id gives
						// Episodes, else a series id gives Series, else News.
						Notification notification = new RecommendationBuilder(context)
								.setNotificationId(notificationId)
								.setTitle(title)
								.setDescription(description)
								.setBackgroundBitmap(backgroundBitmap)
								.setLargeIcon(thumbBitmap)
								.setGroupKey(episodeId != null ? "Episodes" : (serieId != null ? "Series" : "News"))
								.setContentIntent(contentIntent)
								.setSmallIcon(R.drawable.notification_icon)
								.setPriority(Notification.PRIORITY_LOW)
								.build();

						notificationManager.notify(notificationId, notification);
					}
				}).start();
			}
		};

		try {
			loadImages(thumbUrl, bgUrl, recommendationLoadReceiver);
		} catch (ExecutionException | InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	private void loadImages(String thumbUrl, String coverUrl, final OnLoadReceiver loadReceiver) throws ExecutionException, InterruptedException {
		class Load extends AsyncTask<String, Void, Void> {

			@Override
			protected Void doInBackground(String... imgUrls) {
				Void result = null;

				// Each image is loaded on its own; one that fails stays null, not an earlier
				// message's bitmap.
				thumbBitmap = null;
				backgroundBitmap = null;
				try {

					// get() blocks until Glide finishes, which is allowed because doInBackground
					// runs on a worker thread; the thumbnail is requested at 500 by 500 and the
					// background at 1920 by 1080.
					thumbBitmap = Glide.with(context)
							.load(imgUrls[0])
							.asBitmap()
							.imageDecoder(new OOMStreamBitmapDecoder(context))
							.into(500, 500)
							.get();

				} catch (ExecutionException | InterruptedException | RuntimeException e) {
					e.printStackTrace();
				}
				try {

					backgroundBitmap = Glide.with(context)
							.load(imgUrls[1])
							.asBitmap()
							.imageDecoder(new OOMStreamBitmapDecoder(context))
							.into(1920, 1080)
							.get();

				} catch (ExecutionException | InterruptedException | RuntimeException e) {
					// A failure leaves that bitmap null, and RecommendationBuilder then uses its
					// placeholder.
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Runs on the main thread once both loads have been attempted, whether or not they
				// succeeded.
				onLoadComplete(aVoid);
			}

			protected void onLoadComplete(Void result) {
				loadReceiver.onLoaded();
			}
		}

		// Argument order matters: index 0 is read as the thumbnail and index 1 as the background.
		new Load().execute(thumbUrl, coverUrl);
	}

	private PendingIntent createContentIntent(String episodeId, String seriesId) {
		Intent intent = new Intent(context, SplashScreenActivityTV.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Extras are added only for ids the message carried, so a News item opens the splash
		// screen with neither.
		if (episodeId != null) {
			intent.putExtra("episode_id", episodeId);
		}
		if (seriesId != null) {
			intent.putExtra("serie_id", seriesId);
		}
		// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent with the same request code
		// take this intent's extras instead of keeping the old ones.
		return PendingIntent.getActivity(context, UiUtils.getID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Single callback that lets the load task hand control back once both images have been
	 * attempted.
	 */
	private interface OnLoadReceiver {
		void onLoaded();
	}
}
