/*
 * Builds key-value context data for playback, screen-view and Chromecast connection events, and
 * sends each one through the Analytics class's trackAction or trackState. Each field-level
 * tracking method puts its work in a SendEventCommand, hands it to AsyncCommand, and inside the
 * command fills a fresh Hashtable. The table gets the event's own values, then
 * addCommonPlayerProps or addCommonScreenProps, then addCommonProps. The MediaObject overloads
 * unpack the object and delegate to the field-level versions. The constructor registers with the
 * default EventBus, so AnalyticsMediaSelectEvent posts reach onOmnituresEvent and become series or
 * episode screen views.
 */
package com.priraro.newton.common.analytics.omnitures;

import android.content.Context;
import android.os.AsyncTask;

import com.adobe.mobile.Analytics;
import com.priraro.newton.R;
import com.priraro.newton.common.analytics.AdvertisingIdClientImpl;
import com.priraro.newton.common.analytics.AdvertisingIdClientWrapper;
import com.priraro.newton.common.analytics.AnalyticsHelper;
import com.priraro.newton.common.event.AnalyticsMediaSelectEvent;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.task.AsyncCommand;
import com.priraro.newton.common.task.Command;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * OmnitureProvider.init creates instances of this class, and every event an instance sends shares
 * its context and advertising-ID client.
 */
public class OmnitureAnalytics implements OmnituresEvent {

    private final static String TAG = "OmnitureAnalytics";
    /**
     * Used for resources, the Android ID and the advertising ID, and kept for the object's whole
     * lifetime.
     */
    private Context context;
    /**
     * Called once per event inside addCommonProps.
     */
    private final AdvertisingIdClientWrapper idClientWrapper;

    public OmnitureAnalytics(Context context) {
        this.context = context;
        idClientWrapper = new AdvertisingIdClientImpl();
        // This registration routes AnalyticsMediaSelectEvent posts to onOmnituresEvent; without
        // it, selecting media sends no screen view.
        EventBus.getDefault().register(this);
    }

    /**
     * Adds the fixed channel, section, source and login fields shared by screen and Chromecast
     * events. Hour and date come from AnalyticsHelper, and the date is lower-cased with the
     * default locale. For device "mobile", webormobile becomes "econmobile".
     */
    private void addCommonScreenProps(Hashtable<String, Object> contextData, String device)
            throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {
        contextData.put("&&channel", "films");
        contextData.put("section", "films");
        contextData.put("contentsource", "web");
        contextData.put("hour", AnalyticsHelper.getEstTime());
        contextData.put("dateandday", AnalyticsHelper.getEstDateString().toLowerCase());
        contextData.put("loggedin", "not_loggedin");
        contextData.put("webormobile", "econ" + device);
        contextData.put("userid", "0");
        contextData.put("hier1", "films|");
    }

    /**
     * Adds the per-episode fields for play, stop, complete and segment events. id and seriesId are
     * autoboxed to Integer. mediatitle joins a fixed prefix, "android_" plus device plus "_hub",
     * and the title with '|'. Hashtable rejects null values, so a null title, seriesTitle or
     * player throws NullPointerException, which the calling command's catch absorbs.
     */
    private void addCommonPlayerProps(Hashtable<String, Object> contextData, String device, String title, int id, String seriesTitle, int seriesId, String player)
            throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {
        contextData.put("mediatitle", "economist_films|android_" + device + "_hub|" + title);
        contextData.put("episode_id", id);
        contextData.put("series_id", seriesId);
        contextData.put("series_title", seriesTitle);
        contextData.put("episode_name", title);
        contextData.put("playername", player);
    }

    /**
     * Adds the device hub label and the three identifiers, and is called last in every send. Any
     * declared Play-services or IO exception propagates to the caller's catch, so that event is
     * dropped. A null advertising ID or sessionID also fails its put.
     */
    private void addCommonProps(Hashtable<String, Object> contextData, String device, String sessionID)
            throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {
        contextData.put("contenttype", "android_" + device + "_hub");
        contextData.put("theadvertisingid", idClientWrapper.getAdvertisingId(context));
        contextData.put("thedeviceid", AnalyticsHelper.getAndroidID(context));
        contextData.put("androidsessionid", sessionID);
    }

    /**
     * Unpacks the MediaObject and delegates. A null mediaObject throws here on the caller's
     * thread, before any command is created.
     */
    @Override
    public void eventTrackPlay(final String device, final String linkPageName, MediaObject mediaObject, String player, final String sessionID) {
        eventTrackPlay(device, linkPageName, mediaObject.getTitle(), mediaObject.getId(), mediaObject.getSeriesTitle(), mediaObject.getSeriesId(), player, sessionID);
    }

    @Override
    public void eventTrackStop(String device, String linkPageName, MediaObject mediaObject, String player, String sessionID) {
        eventTrackStop(device, linkPageName, mediaObject.getTitle(), mediaObject.getId(), mediaObject.getSeriesTitle(), mediaObject.getSeriesId(), player, sessionID);
    }

    @Override
    public void eventTrackComplete(String device, String linkPageName, MediaObject mediaObject, String player, String sessionID) {
        eventTrackComplete(device, linkPageName, mediaObject.getTitle(), mediaObject.getId(), mediaObject.getSeriesTitle(), mediaObject.getSeriesId(), player, sessionID);
    }

    /**
     * Same unpacking as the other MediaObject overloads; segmentTime passes through unchanged.
     */
    @Override
    public void eventTrackSegment(String device, String linkPageName, MediaObject mediaObject, String player, String sessionID, String segmentTime) {
        eventTrackSegment(device, linkPageName, mediaObject.getTitle(), mediaObject.getId(), mediaObject.getSeriesTitle(), mediaObject.getSeriesId(), player, sessionID, segmentTime);
    }

    @Override
    public void eventTrackPlay(final String device, final String linkPageName, final String title, final int id, final String seriesTitle, final int seriesId,
                               final String player, final String sessionID) {

        LogUtils.LOGD(TAG, "Event track play");

        // AsyncCommand runs the command through SendEventCommand.execute(AsyncTask), which
        // forwards to the execute() overridden here.
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    // A new table per event, so no values carry over from an earlier event.
                    Hashtable<String, Object> data = new Hashtable<>();
                    data.put("linkpage", linkPageName);
                    data.put("&&pageName", linkPageName);
                    // Play, stop and complete differ only in this event code and the action name.
                    data.put("&&events", "event7");
                    addCommonPlayerProps(data, device, title, id, seriesTitle, seriesId, player);
                    // Player props and common props use separate keys, so their order only affects
                    // which exception, if any, stops the send.
                    addCommonProps(data, device, sessionID);
                    Analytics.trackAction("play", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute();
    }

    @Override
    public void eventTrackStop(final String device, final String linkPageName, final String title, final int id, final String seriesTitle, final int seriesId,
                               final String player, final String sessionID) {

        LogUtils.LOGD(TAG, "Event track stop");

        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    Hashtable<String, Object> data = new Hashtable<>();
                    data.put("linkpage", linkPageName);
                    data.put("&&pageName", linkPageName);
                    data.put("&&events", "event118");
                    addCommonPlayerProps(data, device, title, id, seriesTitle, seriesId, player);
                    addCommonProps(data, device, sessionID);
                    Analytics.trackAction("stop", data);
                    LogUtils.LOGD("TEST", idClientWrapper.getAdvertisingId(context) + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute();
    }

    @Override
    public void eventTrackComplete(final String device, final String linkPageName, final String title, final int id, final String seriesTitle, final int seriesId,
                                   final String player, final String sessionID) {

        LogUtils.LOGD(TAG, "Event track complete");

        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    Hashtable<String, Object> data = new Hashtable<>();
                    data.put("linkpage", linkPageName);
                    data.put("&&pageName", linkPageName);
                    data.put("&&events", "event8");
                    addCommonPlayerProps(data, device, title, id, seriesTitle, seriesId, player);
                    addCommonProps(data, device, sessionID);
                    Analytics.trackAction("complete", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute();
    }

    @Override
    public void eventTrackSegment(final String device, final String linkPageName, final String title, final int id, final String seriesTitle, final int seriesId,
                                  final String player, final String sessionID, final String segmentTime) {

        LogUtils.LOGD(TAG, "Event track segment > " + segmentTime);

        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    Hashtable<String, Object> data = new Hashtable<>();
                    data.put("linkpage", linkPageName);
                    data.put("&&pageName", linkPageName);
                    // AnalyticsHelper.actionEvent derives the event code from segmentTime, and the
                    // same string is also the action name, so one value sets both.
                    data.put("&&events", AnalyticsHelper.actionEvent(segmentTime));
                    addCommonPlayerProps(data, device, title, id, seriesTitle, seriesId, player);
                    addCommonProps(data, device, sessionID);
                    Analytics.trackAction(segmentTime, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute();
    }

    /**
     * Screen views go through trackState with a page name, not trackAction.
     */
    @Override
    public void eventTrackHomepageScreen(final String device, final String sessionID) {

        LogUtils.LOGD(TAG, "Event track home screen");
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    Hashtable<String, Object> data = new Hashtable<>();
                    // For device "mobile" this yields "films|android_mobile_app|home".
                    String pageName = "films|android_" + device + "_app|home";
                    data.put("&&events", "event2");
                    addCommonScreenProps(data, device);
                    addCommonProps(data, device, sessionID);
                    Analytics.trackState(pageName, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute();
    }

    /**
     * The page name ends with the series title, and article and publication dates are added; a
     * null date makes its put throw, so the view is not sent.
     */
    @Override
    public void eventTrackSeriesScreen(final String device, final MediaObject series, final String sessionID) {

        LogUtils.LOGD(TAG, "Event track series screen");
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    Hashtable<String, Object> data = new Hashtable<>();
                    // For device "mobile" and a series titled "Oceans", this gives
                    // "films|android_mobile_app|Oceans".
                    String pageName = "films|android_" + device + "_app|" + series.getTitle();
                    data.put("&&events", "event2");
                    data.put("articledate", series.getArticleDate());
                    data.put("publicationdate", series.getPublicationDate());
                    addCommonScreenProps(data, device);
                    addCommonProps(data, device, sessionID);
                    Analytics.trackState(pageName, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute();
    }

    /**
     * Sends the same fields as the series screen, taken from the episode object.
     */
    @Override
    public void eventTrackEpisodeScreen(final String device, final MediaObject episode, final String sessionID) {

        LogUtils.LOGD(TAG, "Event track episode screen");
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    Hashtable<String, Object> data = new Hashtable<>();
                    String pageName = "films|android_" + device + "_app|" + episode.getTitle();
                    data.put("&&events", "event2");
                    data.put("articledate", episode.getArticleDate());
                    data.put("publicationdate", episode.getPublicationDate());
                    addCommonScreenProps(data, device);
                    addCommonProps(data, device, sessionID);
                    Analytics.trackState(pageName, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute();
    }

    /**
     * Sent as an action named after the page. It carries the screen props plus ShortLink and
     * LongLink paths built from '>'-separated parts.
     */
    @Override
    public void eventTrackChromecastConnected(final String device, final String linkPageName, final String sessionID) {
        LogUtils.LOGD(TAG, "Event track chromecast connected");
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    Hashtable<String, Object> data = new Hashtable<>();
                    String pageName = "films|android_" + device + "_app|" + linkPageName;
                    String shortLink = "economist_films_android_" + device + "_app>img>na>na>connect_chromecast";
                    // LongLink places the full pageName between the app prefix and the fixed
                    // "img>na>na>connect_chromecast" tail, which ShortLink omits.
                    String longLink = "economist_films_android_" + device + "_app>" + pageName + ">img>na>na>connect_chromecast";
                    data.put("&&events", "event97");
                    addCommonScreenProps(data, device);
                    addCommonProps(data, device, sessionID);
                    data.put("ShortLink", shortLink);
                    // linkpage and &&pageName are put after the common props; their keys do not
                    // overlap, so the order changes nothing.
                    data.put("LongLink", longLink);
                    data.put("linkpage", pageName);
                    data.put("&&pageName", pageName);
                    Analytics.trackAction(pageName, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute();
    }

    /**
     * Mirrors the connect method and uses the same event code; it differs only in the
     * disconnect_chromecast suffix of both links.
     */
    @Override
    public void eventTrackChromecastDisconnected(final String device, final String linkPageName, final String sessionID) {
        LogUtils.LOGD(TAG, "Event track chromecast disconnect");
        new AsyncCommand(new SendEventCommand() {
            @Override
            public void execute() {
                try {
                    Hashtable<String, Object> data = new Hashtable<>();
                    String pageName = "films|android_" + device + "_app|" + linkPageName;
                    String shortLink = "economist_films_android_" + device + "_app>img>na>na>disconnect_chromecast";
                    String longLink = "economist_films_android_" + device + "_app>" + pageName + ">img>na>na>disconnect_chromecast";
                    data.put("&&events", "event97");
                    addCommonScreenProps(data, device);
                    addCommonProps(data, device, sessionID);
                    data.put("ShortLink", shortLink);
                    data.put("LongLink", longLink);
                    data.put("linkpage", pageName);
                    data.put("&&pageName", pageName);
                    Analytics.trackAction(pageName, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute();
    }


    @Subscribe
    public void onOmnituresEvent(AnalyticsMediaSelectEvent event) {
        if(event.getMediaObject() != null) {
            // The isTelevision resource chooses the device label and the session ID: TV sends
            // "na", and other devices take the ID from ChromecastOmnituresManager.
            boolean isTV = context.getResources().getBoolean(R.bool.isTelevision);

            String device;
            if (isTV) {
                device = "android_tv";
            } else {
                device = "android_mobile";
            }

            // isEpisode chooses the episode or series screen. Both paths send the same fields and
            // differ only in which method's log line appears.
            if (event.isEpisode()) {
                eventTrackEpisodeScreen(device, event.getMediaObject(), (isTV) ? "na" : ChromecastOmnituresManager.getInstance().getSessionId());
            } else {
                eventTrackSeriesScreen(device, event.getMediaObject(), (isTV) ? "na" : ChromecastOmnituresManager.getInstance().getSessionId());
            }
        }
    }

    /**
     * Adapts a no-argument action to Command. execute(AsyncTask) and notifyListeners are final, so
     * subclasses can override only execute(), and the AsyncTask argument is ignored. The base
     * execute() is empty, so an instance that is not subclassed sends nothing.
     */
    private static class SendEventCommand implements Command {

        @Override
        public final void execute(AsyncTask asyncTask) {
            execute();
        }

        @Override
        public void execute() {

        }

        @Override
        public final void notifyListeners() {

        }
    }
}
