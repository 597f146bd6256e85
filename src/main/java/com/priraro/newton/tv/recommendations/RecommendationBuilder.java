/*
 * Assembles an Android TV recommendation notification from values set through chained setters, and
 * serves its background image back through a nested content provider. build() fills in placeholder
 * bitmaps, writes the background to a PNG in the app cache named after the notification id, and
 * puts a content URI for it into the notification extras. The provider's openFile maps the URI's
 * last path segment back to that same file name. Two builds with the same id therefore share, and
 * overwrite, one file.
 */
package com.priraro.newton.tv.recommendations;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.priraro.newton.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds Android TV recommendation notifications
 */
@TargetApi(21)
public class RecommendationBuilder {
	private static final String TAG = RecommendationBuilder.class.getSimpleName();

	private String title;
	private String description;
	/**
	 * Left at 0 unless setPriority is called; passed unchanged to the compat builder.
	 */
	private int priority;
	private String groupKey;
	private Bitmap largeIcon;
	private Bitmap backgroundBitmap;
	private int color;
	private int smallIconResId;
	private PendingIntent contentIntent;
	/**
	 * Defaults to 0; names both the cached background file and the URI path segment.
	 */
	private int notificationId;
	private Context context;

	/**
	 * The id appended to this base is what RecommendationContentProvider.openFile reads back as
	 * the last path segment.
	 */
	private final String uriPrefix = "content://com.priraro.newton/";
	private String backgroundImageUri;

	public RecommendationBuilder(Context context) {
		this.context = context;
		// Sets a default accent colour, which setColor can replace later.
		setColor(ContextCompat.getColor(context, R.color.fastlane_background));
	}

	public RecommendationBuilder setNotificationId(int notificationId) {
		this.notificationId = notificationId;
		return this;
	}

	public RecommendationBuilder setColor(int color) {
		this.color = color;
		return this;
	}

	public RecommendationBuilder setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public RecommendationBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public RecommendationBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public RecommendationBuilder setLargeIcon(Bitmap largeIcon) {
		this.largeIcon = largeIcon;
		return this;
	}

	public RecommendationBuilder setBackgroundBitmap(Bitmap backgroundBitmap) {
		this.backgroundBitmap = backgroundBitmap;
		return this;
	}

	public RecommendationBuilder setContentIntent(PendingIntent contentIntent) {
		this.contentIntent = contentIntent;
		return this;
	}

	public RecommendationBuilder setSmallIcon(int smallIconResId) {
		this.smallIconResId = smallIconResId;
		return this;
	}

	public RecommendationBuilder setGroupKey(String groupKey) {
		this.groupKey = groupKey;
		return this;
	}

	/**
	 * Null bitmaps are replaced in the fields themselves, so calling build() again reuses the
	 * placeholders. With id 42 the file is bg42.png in the cache directory, and the extra holds
	 * the prefix followed by 42, which openFile turns back into bg42.png.
	 */
	public Notification build() {
		Bundle extras = new Bundle();

		// A missing image is replaced by the placeholder.
		if (largeIcon == null) {
			largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_home);
		}
		if (backgroundBitmap == null) {
			backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_home);
		}

		// decodeResource returns null when a resource cannot be decoded, so this check can still
		// fail after the placeholder step; then no file or URI extra is produced.
		if (backgroundBitmap != null) {
			File file = new File(context.getCacheDir(), "bg" + notificationId + ".png");
			backgroundImageUri = uriPrefix + notificationId;
			try {
				file.createNewFile();
				// An existing file of the same name is truncated and rewritten, so the cached
				// image follows the latest build for that id.
				try (FileOutputStream out = new FileOutputStream(file)) {
					backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
					out.flush();
				}

				// The extra is added only after the write finished; an IOException skips it, and
				// the notification is still built without a background URI.
				extras.putString("android.backgroundImageUri", backgroundImageUri);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The big-picture style wraps the builder, and calling build() on the style returns the
		// finished Notification with the extras attached.
		return new NotificationCompat.BigPictureStyle(
				new android.support.v7.app.NotificationCompat.Builder(context)
						.setAutoCancel(true) // remove notification after a click
						.setContentTitle(title)
						.setContentText(description)
						.setPriority(priority)
						.setGroup(groupKey)
						.setLocalOnly(true) // do not bridge to other devices
						.setColor(color)
						.setCategory(Notification.CATEGORY_RECOMMENDATION)
						.setLargeIcon(largeIcon)
						.setSmallIcon(smallIconResId)
						.setContentIntent(contentIntent)
						.setExtras(extras)
		).build();
	}

	/**
	 * Only openFile does any work; the other operations return null or 0, so the provider serves
	 * nothing but the cached background files.
	 */
	public static class RecommendationContentProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return false;
		}

		@Nullable
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Nullable
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Nullable
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}

		@Nullable
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			String id = uri.getLastPathSegment();
			// Rebuilds the file name written by build() from the last URI segment; if the file is
			// missing, open throws FileNotFoundException.
			File f = new File(getContext().getCacheDir(), "bg" + id + ".png");
			// Opened read-only, so the reader cannot change the cached image.
			return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}
}
