/*
 * Sends app analytics events to Firebase Analytics and reports any failure to Crittercism. Each
 * public tracking method captures its arguments in an anonymous SendEventCommand and runs it
 * through AsyncCommand. Inside the command it fetches the Firebase instance for the stored
 * context, fills a Bundle, and logs one named event. Exceptions are logged and reported there
 * instead of reaching the caller. The MediaObject overloads of play, stop, complete and segment
 * unpack the object and delegate to the field-based versions. The constructor registers the
 * instance with the default EventBus, so onFirebaseEvent turns AnalyticsMediaSelectEvent posts
 * into episode or series screen events.
 */
package com.priraro.newton.common.analytics.firebase;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.crittercism.app.Crittercism;
import com.priraro.newton.R;
import com.priraro.newton.common.analytics.AdvertisingIdClientImpl;
import com.priraro.newton.common.analytics.AdvertisingIdClientWrapper;
import com.priraro.newton.common.event.AnalyticsMediaSelectEvent;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.task.AsyncCommand;
import com.priraro.newton.common.task.Command;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FirebaseAnalytics implements FirebaseEvent {

    /**
     * Log tag for the LogUtils error and debug lines written from the commands.
     */
    private static final String TAG = "FirebaseAnalytics";
    /**
     * Used by every command to obtain the Firebase instance, and by onFirebaseEvent to read the
     * isTelevision boolean resource.
     */
    private final Context context;
    /**
     * Read only by getAdvertisingId.
     */
    private final AdvertisingIdClientWrapper idClientWrapper;

    public FirebaseAnalytics(Context context) {
        this.context = context;
        this.idClientWrapper = new AdvertisingIdClientImpl();
        // Registration is what lets onFirebaseEvent receive AnalyticsMediaSelectEvent posts.
        // EventBus requires the class to have at least one @Subscribe method, and onFirebaseEvent
        // provides it.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns an empty string when the advertising id cannot be read because Play Services is
     * missing or repairable or an IO error occurs. Those failures are sent to Crittercism and not
     * rethrown. Nothing calls this method.
     */
    private String getAdvertisingId() {
        String id = "";
        try {
            id = idClientWrapper.getAdvertisingId(context);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | IOException e) {
            Crittercism.logHandledException(e);
        }
        return id;
    }

    /**
     * Sets the DEVICE_FAMILY user property, then logs app_open with no parameters. Unlike the
     * other methods, its catch only reports to Crittercism and writes no LogUtils error line.
     */
    @Override
    public void trackSplashScreen(final String deviceFamily) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    // Set before logEvent so the property is already in place when app_open is
                    // recorded.
                    firebaseAnalytics.setUserProperty("DEVICE_FAMILY", deviceFamily);
                    Bundle params = new Bundle();
                    firebaseAnalytics.logEvent("app_open", params);
                }catch (Exception e){
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Logs select_content, treating a null string or an id of -1 as absent and leaving that key
     * out. Ids are stored as strings through String.valueOf. For example, contentType "Drama",
     * seriesId -1, contentName null, contentId 42 and sessionId "s1" give item_category=Drama,
     * item_id="42" and android_session_id=s1.
     */
    @Override
    public void eventTrackSelectContent(final String device, final String contentType, final int seriesId, final String contentName, final int contentId, final String sessionId) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    // The instance is looked up on every event rather than kept in a field, so the
                    // only shared state the commands need is the context.
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    if (contentType != null) {
                        params.putString("item_category", contentType);
                    }
                    // Only -1 is treated as missing; 0 and other negative ids are still sent.
                    if (seriesId != -1) {
                        params.putString("item_location_id", String.valueOf(seriesId));
                    }
                    if (contentName != null) {
                        params.putString("item_name", contentName);
                    }
                    if (contentId != -1) {
                        params.putString("item_id", String.valueOf(contentId));
                    }
                    // Put without a check, so a null sessionId is stored under the key as a null
                    // value rather than omitted.
                    params.putString("android_session_id", sessionId);
                    firebaseAnalytics.logEvent("select_content", params);
                }catch (Exception e){
                    // Because the catch is for Exception, a runtime failure such as a null pointer
                    // is logged and reported here and never propagates out of the command.
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Logs view_item_list with the same category and location rules as select_content, but with no
     * item name or id. onFirebaseEvent calls it for non-episode selections, passing the event
     * title as contentType and the media id as seriesId.
     */
    @Override
    public void eventTrackSeriesScreen(final String device, final String contentType, final int seriesId, final String sessionId) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    if (contentType != null) {
                        params.putString("item_category", contentType);
                    }
                    if (seriesId != -1) {
                        params.putString("item_location_id", String.valueOf(seriesId));
                    }
                    params.putString("android_session_id", sessionId);
                    firebaseAnalytics.logEvent("view_item_list", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Field-based episode screen event: the same four optional keys as select_content, logged as
     * view_item.
     */
    @Override
    public void eventTrackEpisodeScreen(final String device, final String contentType, final int seriesId, final String contentName, final int contentId, final String sessionId) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    if (contentType != null) {
                        params.putString("item_category", contentType);
                    }
                    if (seriesId != -1) {
                        params.putString("item_location_id", String.valueOf(seriesId));
                    }
                    if (contentName != null) {
                        params.putString("item_name", contentName);
                    }
                    if (contentId != -1) {
                        params.putString("item_id", String.valueOf(contentId));
                    }
                    params.putString("android_session_id", sessionId);
                    firebaseAnalytics.logEvent("view_item", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Builds the view_item bundle from the MediaObject itself instead of delegating. Series title
     * maps to item_category, series id to item_location_id, title to item_name and id to item_id,
     * with the same null and -1 omissions. A null mediaObject fails inside the try, so it is only
     * logged and reported.
     */
    @Override
    public void eventTrackEpisodeScreen(final String device, final MediaObject mediaObject, final String sessionId) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    // The getters run inside the command, not at call time, so the values sent are
                    // those the object holds when the command executes.
                    if (mediaObject.getSeriesTitle() != null) {
                        params.putString("item_category", mediaObject.getSeriesTitle());
                    }
                    if (mediaObject.getSeriesId() != -1) {
                        params.putString("item_location_id", String.valueOf(mediaObject.getSeriesId()));
                    }
                    if (mediaObject.getTitle() != null) {
                        params.putString("item_name", mediaObject.getTitle());
                    }
                    if (mediaObject.getId() != -1) {
                        params.putString("item_id", String.valueOf(mediaObject.getId()));
                    }
                    params.putString("android_session_id", sessionId);
                    firebaseAnalytics.logEvent("view_item", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Logs chromecast_connect with the session id as its only parameter.
     */
    @Override
    public void eventTrackChromecastConnected(final String device, final String sessionId) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    params.putString("android_session_id", sessionId);
                    firebaseAnalytics.logEvent("chromecast_connect", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Logs chromecast_disconnect with the session id as its only parameter.
     */
    @Override
    public void eventTrackChromecastDisconnected(final String device, final String sessionId) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    params.putString("android_session_id", sessionId);
                    firebaseAnalytics.logEvent("chromecast_disconnect", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Playback start, logged as play_video with the four optional content keys plus the session
     * id.
     */
    @Override
    public void eventTrackPlay(final String device, final String contentType, final int seriesId, final String contentName, final int contentId, final String sessionId) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    if (contentType != null) {
                        params.putString("item_category", contentType);
                    }
                    if (seriesId != -1) {
                        params.putString("item_location_id", String.valueOf(seriesId));
                    }
                    if (contentName != null) {
                        params.putString("item_name", contentName);
                    }
                    if (contentId != -1) {
                        params.putString("item_id", String.valueOf(contentId));
                    }
                    params.putString("android_session_id", sessionId);
                    firebaseAnalytics.logEvent("play_video", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();

    }

    /**
     * Playback stop, logged under the event name pause_video with the same keys as play_video.
     */
    @Override
    public void eventTrackStop(final String device, final String contentType, final int seriesId, final String contentName, final int contentId, final String sessionId) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    if (contentType != null) {
                        params.putString("item_category", contentType);
                    }
                    if (seriesId != -1) {
                        params.putString("item_location_id", String.valueOf(seriesId));
                    }
                    if (contentName != null) {
                        params.putString("item_name", contentName);
                    }
                    if (contentId != -1) {
                        params.putString("item_id", String.valueOf(contentId));
                    }
                    params.putString("android_session_id", sessionId);
                    firebaseAnalytics.logEvent("pause_video", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Playback end, logged as complete_video with the same keys as play_video.
     */
    @Override
    public void eventTrackComplete(final String device, final String contentType, final int seriesId, final String contentName, final int contentId, final String sessionId) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    if (contentType != null) {
                        params.putString("item_category", contentType);
                    }
                    if (seriesId != -1) {
                        params.putString("item_location_id", String.valueOf(seriesId));
                    }
                    if (contentName != null) {
                        params.putString("item_name", contentName);
                    }
                    if (contentId != -1) {
                        params.putString("item_id", String.valueOf(contentId));
                    }
                    params.putString("android_session_id", sessionId);
                    firebaseAnalytics.logEvent("complete_video", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Same keys as play_video, but the event name is whatever the caller passes in segmentAction,
     * so callers decide which event is recorded.
     */
    @Override
    public void eventTrackSegment(final String device, final String contentType, final int seriesId, final String contentName, final int contentId, final String sessionId, final String segmentAction) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    if (contentType != null) {
                        params.putString("item_category", contentType);
                    }
                    if (seriesId != -1) {
                        params.putString("item_location_id", String.valueOf(seriesId));
                    }
                    if (contentName != null) {
                        params.putString("item_name", contentName);
                    }
                    if (contentId != -1) {
                        params.putString("item_id", String.valueOf(contentId));
                    }
                    params.putString("android_session_id", sessionId);
                    firebaseAnalytics.logEvent(segmentAction, params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Reads the MediaObject at call time, outside any try, so a null mediaObject throws to the
     * caller here. The episode screen overload, by contrast, swallows that failure. Series title
     * becomes contentType and series id becomes seriesId.
     */
    @Override
    public void eventTrackPlay(String device, MediaObject mediaObject, String sessionId) {
        eventTrackPlay(device, mediaObject.getSeriesTitle(), mediaObject.getSeriesId(), mediaObject.getTitle(), mediaObject.getId(), sessionId);
    }

    /**
     * Same unpacking as the play overload, ending in pause_video.
     */
    @Override
    public void eventTrackStop(String device, MediaObject mediaObject, String sessionId) {
        eventTrackStop(device, mediaObject.getSeriesTitle(), mediaObject.getSeriesId(), mediaObject.getTitle(), mediaObject.getId(), sessionId);
    }

    /**
     * Same unpacking as the play overload, ending in complete_video.
     */
    @Override
    public void eventTrackComplete(String device, MediaObject mediaObject, String sessionId) {
        eventTrackComplete(device, mediaObject.getSeriesTitle(), mediaObject.getSeriesId(), mediaObject.getTitle(), mediaObject.getId(), sessionId);
    }

    /**
     * Same unpacking as the play overload, with segmentAction passed through as the event name.
     */
    @Override
    public void eventTrackSegment(String device, MediaObject mediaObject, String sessionId, String segmentAction) {
        eventTrackSegment(device, mediaObject.getSeriesTitle(), mediaObject.getSeriesId(), mediaObject.getTitle(), mediaObject.getId(), sessionId, segmentAction);
    }

    /**
     * Logs search with the term as its only parameter.
     */
    @Override
    public void eventTrackGlobalSearch(String device, String searchTerm) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    params.putString("search_term", searchTerm);
                    firebaseAnalytics.logEvent("search", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Logs view_search_results with the term and the result count. The count is stored as an int
     * under "value", unlike the ids elsewhere, which are stored as strings.
     */
    @Override
    public void eventTrackGlobalSearchResults(String searchTerm, int results) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    params.putString("search_term", searchTerm);
                    params.putInt("value", results);
                    firebaseAnalytics.logEvent("view_search_results", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Logs chromecast_available with the given string under "value".
     */
    @Override
    public void eventTrackCastDeviceDetected(String cast) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    params.putString("value", cast);
                    firebaseAnalytics.logEvent("chromecast_available", params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Picks one of four parameterless event names from the two flags and logs it, then writes a
     * debug line with the checked flag.
     */
    @Override
    public void eventTrackOfflineContent(final boolean checked, final boolean isEpisode) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    String onOff;
                    // For example, isEpisode false and checked true select
                    // series_available_offline_on.
                    if (isEpisode) {
                        onOff = checked ? "episode_available_offline_on" : "episode_available_offline_off";
                    } else {
                        onOff = checked ? "series_available_offline_on" : "series_available_offline_off";
                    }
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    firebaseAnalytics.logEvent(onOff, params);
                    LogUtils.LOGD(TAG, "eventTrackOfflineContent device: " + checked);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Defaults to share_series and switches to share_episode when isEpisode is true. The title
     * goes under item_name even when it is null.
     */
    @Override
    public void eventTrackShareMedia(final boolean isEpisode, final String mediaTitle) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    params.putString("item_name", mediaTitle);

                    String eventTitle = "share_series";
                    if (isEpisode) {
                        eventTitle = "share_episode";
                    }
                    firebaseAnalytics.logEvent(eventTitle, params);
                }catch (Exception e){
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    @Override
    public void eventTrackOpenDynamicLink(final String mediaTitle) {
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    // A null title is replaced by "Home", so dynamic_link_open always carries a
                    // non-null item_name.
                    params.putString("item_name", mediaTitle != null ? mediaTitle : "Home");
                    firebaseAnalytics.logEvent("dynamic_link_open", params);
                } catch (Exception e) {
                    LogUtils.LOGE(TAG, e.toString());
                    Crittercism.logHandledException(e);
                }
            }
        }).execute();
    }

    /**
     * Adapts the Command interface so each event needs to override only the no-arg execute().
     * notifyListeners is a final no-op, and execute(AsyncTask) is final and forwards to execute()
     * without using the task. The base execute() does nothing.
     */
    private static class SendEventCommand implements Command {

        @Override
        public final void notifyListeners() {
        }

        @Override
        public final void execute(AsyncTask task) {
            execute();
        }

        @Override
        public void execute() {
        }
    }

    /**
     * Ignores events without a media object. The device string comes from the isTelevision
     * resource, and on TV the session id is "na" without consulting ChromecastOmnituresManager.
     * For example, on TV a non-episode event titled "X" with media id 7 yields view_item_list with
     * item_category X, item_location_id "7" and android_session_id na.
     */
    @Subscribe
    public void onFirebaseEvent(AnalyticsMediaSelectEvent event) {
        if (event.getMediaObject() != null) {
            // Read on every event from the stored context's resources.
            boolean isTv = context.getResources().getBoolean(R.bool.isTelevision);

            String device = "android_mobile";
            if (isTv) {
                device = "android_tv";
            }
            // Episodes pass the whole MediaObject, while series pass the event's own title and
            // media id.
            if (event.isEpisode()) {
                eventTrackEpisodeScreen(
                        device,
                        event.getMediaObject(),
                        isTv ? "na" : ChromecastOmnituresManager.getInstance().getSessionId());
            } else {
                eventTrackSeriesScreen(
                        device,
                        event.getTitle(),
                        event.getMediaId(),
                        isTv ? "na" : ChromecastOmnituresManager.getInstance().getSessionId());
            }
        }
    }
}
