/*
 * Runs casting to Samsung TVs through the multiscreen library as a single process-wide instance.
 * init creates it, attach and detach tie it to the visible activity and start or stop device
 * search, and the cast menu item opens either the device list or a disconnect dialog, depending on
 * connection state. Picking a device creates a VideoPlayer and asks for device info. Once
 * connected, playMedia or playQueue fills the local playlist and loads its current item, and a
 * successful load raises a media notification and fills the registered mini controllers.
 * Notification taps return through ActionReceiver into handleIntent, TV-side events arrive through
 * RemoteVideoListener, and both end in updateAction.
 */
package com.priraro.newton.mobile.samsungcast;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priraro.newton.R;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.mobile.ui.activity.BaseCastActivity;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Device;
import com.samsung.multiscreen.Player;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CastManager implements Search.OnServiceFoundListener, Search.OnServiceLostListener {

    /**
     * All six intents share one action string and differ only in the extra key that handleIntent
     * checks. Because PendingIntent matching ignores extras, only the request code given to
     * getBroadcast keeps them apart.
     */
    public static final Intent playIntent = new Intent("mSession").putExtra("play", "play");
    public static final Intent pauseIntent = new Intent("mSession").putExtra("pause", "pause");
    public static final Intent stopIntent = new Intent("mSession").putExtra("stop", "stop");
    public static final Intent clearIntent = new Intent("mSession").putExtra("clear", "clear");
    public static final Intent prevIntent = new Intent("mSession").putExtra("prev", "prev");
    public static final Intent nextIntent = new Intent("mSession").putExtra("next", "next");
    private static final String TAG = CastManager.class.getSimpleName();
    /**
     * Set only by init; until then getInstance throws.
     */
    private static CastManager instance;
    private NotificationCompat.Builder notificationBuilder;
    private Context context;
    private Search search;
    /**
     * This is the same list that backs ServiceAdapter, so onFound and onLost change the dialog
     * rows directly and then only need notifyDataSetChanged.
     */
    private List<Service> services = new ArrayList<>();
    /**
     * Holds the items to play on the TV. currentIndex points into it, and next and previous wrap
     * around its ends.
     */
    private List<MediaInfo> playlist;
    private int currentIndex = 0;
    private Service selectedService;
    private ServiceAdapter serviceAdapter;
    private MenuItem castMenuItem;
    private List<SMiniController> controllers;
    private VideoPlayer videoPlayer;
    private boolean loading = false;
    /**
     * Holds the last action name: play, pause, stop, clear, next or prev. isPlaying is true only
     * for play, and the notification's first button is chosen from this value.
     */
    private String currentAction;
    /**
     * True only between a successful getDeviceInfo and resetState. While true, the cast menu stays
     * visible and discovery is suppressed.
     */
    private boolean connected;
    private List<ConnectionListener> connectionListeners;
    private BaseCastActivity activity;
    /**
     * Result of playContent in loadMedia. On success it shows the item at currentIndex as read
     * when the callback runs.
     */
    private final Result<Boolean> playListener = new Result<Boolean>() {
        @Override
        public void onSuccess(Boolean aBoolean) {
            // A disconnect may have cleared the playlist before this callback arrives; there is
            // then nothing left to show.
            if (currentIndex >= playlist.size()) {
                return;
            }
            MediaInfo info = playlist.get(currentIndex);
            showNotification(info, playlist.size() > 1);
            updateControllers(info);

        }

        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            // Nothing plays after a refused load, so the playlist, notification and controllers
            // are cleared instead of showing an item; "clear" keeps them from coming back.
            playlist.clear();
            // Uses the same id, 9999, that showNotification and updateNotification post under, so
            // this removes that ongoing notification.
            NotificationManagerCompat.from(context).cancel(9999);
            for (SMiniController controller : controllers) {
                controller.setVisibility(View.GONE);
            }
            currentAction = "clear";
        }
    };
    // 0 = disconnected, 1 = connecting, 2 = connected
    private int connectionState;
    /**
     * Replaced by each showNotification call and released on disconnect. It stays null until the
     * first item plays, which is why updateAction checks it.
     */
    private MediaSessionCompat mediaSession;
    /**
     * updateAction pushes the paused or stopped state after a pause or stop, and this one after
     * any other action.
     */
    private final PlaybackStateCompat.Builder playingState = new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
            .setActions(PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE);
    private final PlaybackStateCompat.Builder pausedState = new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
            .setActions(PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE);
    private final PlaybackStateCompat.Builder stoppedState = new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_STOPPED, 0, 0)
            .setActions(PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE);
    /**
     * Restarts the search every 15000 ms; since the tick interval equals the whole span, onTick
     * has no work. onFinish calls startDiscovery, which starts this timer again unless connected.
     */
    private final CountDownTimer discoveryTimer = new CountDownTimer(15000, 15000) {
        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            stopDiscovery();
            startDiscovery();
        }
    };

    /**
     * Private, so init is the only way to build the instance. The found and lost listeners are set
     * once here on the single Search object that start and stop reuse.
     */
    private CastManager(Context context) {
        this.context = context;
        this.search = Service.search(this.context);
        this.serviceAdapter = new ServiceAdapter();
        this.search.setOnServiceFoundListener(this);
        this.search.setOnServiceLostListener(this);
        this.playlist = new ArrayList<>();
        this.controllers = new ArrayList<>();
        this.connectionListeners = new ArrayList<>();
    }

    /**
     * Throws IllegalStateException until init has run, so init must come before attach, detach,
     * ActionReceiver or any other caller.
     */
    public static CastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Initialize CastManager first!");
        } else {
            return instance;
        }
    }

    /**
     * Binds the manager to the activity now in front, refreshes that activity's options menu and
     * icon, and resumes searching for devices.
     */
    public static CastManager attach(BaseCastActivity activeActivity) {
        CastManager tmp = getInstance();
        tmp.activity = activeActivity;
        activeActivity.supportInvalidateOptionsMenu();
        tmp.updateMenuIcon();
        tmp.startDiscovery();
        return tmp;
    }

    /**
     * Dropping the activity stops dialogs from showing and keeps resetState from restarting
     * discovery. An existing connection and its playback are left as they are.
     */
    public static void detach() {
        getInstance().activity = null;
        getInstance().stopDiscovery();
    }

    /**
     * Calling init again replaces the instance, and with it the playlist, controllers and
     * listeners the old one held.
     */
    public static void init(Context context) {
        instance = new CastManager(context);
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public boolean isPlaying() {
        return currentAction != null && currentAction.equals("play");
    }

    @Override
    public void onFound(Service service) {
        // contains relies on Service equality, so a device reported twice appears once. Menu
        // visibility is refreshed either way.
        if (!services.contains(service)) {
            services.add(service);
            serviceAdapter.notifyDataSetChanged();
        }
        setMenuVisible(services.size() > 0);
    }

    @Override
    public void onLost(Service service) {
        // Losing the selected device only changes the list and menu visibility; the connection is
        // not touched here.
        services.remove(service);
        serviceAdapter.notifyDataSetChanged();
        setMenuVisible(services.size() > 0);
    }

    /**
     * When the menu has no item with this id, null is returned and no click listener is installed.
     */
    public MenuItem bindMenuItem(Menu menu, int res) {
        castMenuItem = menu.findItem(res);
        if (castMenuItem != null) {
            updateMenuIcon();
            castMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    // In state 1 (connecting) a tap does nothing, so a second connection cannot
                    // start while one is pending. Returning false leaves the click unconsumed for
                    // the menu system.
                    if (connectionState == 2) {
                        showDisconnectDialog();
                    } else if (connectionState == 0) {
                        showDeviceDialog();
                    }

                    return false;
                }
            });

            updateMenuIcon();
        }

        return castMenuItem;
    }

    private void updateMenuIcon() {
        if (castMenuItem != null) {
            // State 1 has no case, so while connecting the icon keeps whatever state 0 or 2 set
            // last.
            switch (connectionState) {
                case 0: {
                    castMenuItem.setIcon(R.drawable.ic_cast_s_transparent_24dp);
                    break;
                }
                case 2: {
                    castMenuItem.setIcon(R.drawable.ic_cast_s_white_24dp);
                    break;
                }
            }

            // The item stays visible while connected even if the device list has emptied, so the
            // user can still reach the disconnect dialog.
            setMenuVisible(services.size() > 0 || connected);
        }

    }

    private void setMenuVisible(boolean visible) {

        if (castMenuItem != null) {
            castMenuItem.setVisible(visible);
        }

        // Listeners are told on every call, even when visibility has not changed.
        for (ConnectionListener listener : connectionListeners) {
            listener.onVisibilityChanged(visible);
        }

    }

    /**
     * Discovery is suppressed while connected; resetState clears the flag before calling this, so
     * a disconnect restarts the search while an activity is attached.
     */
    private void startDiscovery() {
        if (!connected) {
            search.start();
            discoveryTimer.start();
        }
    }

    private void stopDiscovery() {
        search.stop();
        discoveryTimer.cancel();
    }

    public void disconnect() {
        // With no player there is no remote session to close, so state is reset and listeners are
        // told at once.
        if (videoPlayer == null) {
            resetState();
            for (ConnectionListener listener : connectionListeners) {
                listener.onDisconnected();
            }
            return;
        }


        // Both lists are emptied before the asynchronous disconnect. A play result that arrives
        // afterwards then finds currentIndex past the end and shows nothing.
        videoPlayer.clearList();
        playlist.clear();

        videoPlayer.disconnect(true, new Result<Client>() {
            @Override
            public void onSuccess(Client client) {
                // Cleanup waits for the library callback, and onError routes to this same path.
                resetState();

                // The session exists only after an item has played, and the notification is
                // cancelled together with it.
                if (mediaSession != null) {
                    mediaSession.release();
                    NotificationManagerCompat.from(context).cancel(9999);
                }

                for (SMiniController controller : controllers) {
                    controller.setVisibility(View.GONE);
                }
                currentAction = "clear";

                for (ConnectionListener listener : connectionListeners) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                // On failure the session is still closed here as on success, so controllers,
                // notification and listeners do not go on showing it.
                LogUtils.LOGD(TAG, "disconnect(): " + error.getMessage());
                onSuccess(null);
            }
        });
    }

    private void resetState() {
        connected = false;
        // The player belongs to the TV just left; the next TV chosen gets its own.
        videoPlayer = null;
        // setConnectionState refreshes the icon and visibility. With connected now false,
        // visibility depends only on the device list.
        setConnectionState(0);

        // Without an attached activity, discovery stays stopped until the next attach.
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
            startDiscovery();
        }
    }

    private void showDeviceDialog() {
        if (activity != null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setTitle("Samsung cast devices");
            alertBuilder.setAdapter(serviceAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // which is the tapped row and indexes services directly, because the adapter
                    // displays that same list.
                    selectedService = services.get(which);
                    // Entering state 1 first makes menu taps do nothing until getDeviceInfo
                    // answers. Search stops because no other device is needed while this one
                    // connects.
                    setConnectionState(1);
                    connectToDevice();
                    stopDiscovery();
                }
            });
            alertBuilder.show();
        }
    }

    private void showDisconnectDialog() {
        if (activity != null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            // selectedService is always set here, because state 2 is reached only through
            // connectToDevice after a pick in showDeviceDialog.
            alertBuilder.setTitle("Casting to " + selectedService.getName());
            alertBuilder.setNeutralButton("Disconnect", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    disconnect();
                }
            });
            alertBuilder.show();
        }
    }

    /**
     * A new media session is made on every call, and the previous one is released here.
     */
    private void showNotification(MediaInfo mediaInfo, boolean hasPlaylist) {

        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = new MediaSessionCompat(context, TAG);
        // The session takes media buttons and transport controls. It starts as playing because
        // this runs after a successful load or a skip.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setPlaybackState(playingState.build());
        mediaSession.setMetadata(
                new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                        mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE))
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mediaInfo.getMetadata().getString(MediaMetadata.KEY_SUBTITLE))
                        .build());
        mediaSession.setActive(true);

        // The builder is kept in a field so updateNotification can swap its actions later instead
        // of rebuilding the notification.
        notificationBuilder = new NotificationCompat.Builder(context).setContentTitle(mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));

        // The request codes 12345, 12343 and 12344 differ, so under FLAG_UPDATE_CURRENT the pause,
        // next and clear PendingIntents do not overwrite each other's extras.
        notificationBuilder.addAction(R.drawable.ic_pause_white_24dp, "pause", PendingIntent.getBroadcast(context, 12345, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        if (hasPlaylist) {
            notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp, "next", PendingIntent.getBroadcast(context, 12343, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // MediaStyle ties the notification to the session token. Because it is ongoing it cannot
        // be swiped away, so only clear or a disconnect removes it.
        notificationBuilder.addAction(R.drawable.ic_clear_white_24dp, "clear", PendingIntent.getBroadcast(context, 12344, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.notification_icon_app)
                .setStyle(new android.support.v7.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken()))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true);

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);

        managerCompat.notify(9999, notificationBuilder.build());
    }

    private void updateNotification(boolean hasPlaylist) {
        // After clear the notification is not posted again. This method also requires
        // showNotification to have created notificationBuilder first.
        if (!currentAction.equals("clear")) {
            // Emptying the builder's action list lets the toggle, next and clear buttons be added
            // again in the same order as in showNotification.
            notificationBuilder.mActions.clear();
            notificationBuilder.addAction(getActionIcon(currentAction), getToggleAction(currentAction), getActionIntent(currentAction));

            if (hasPlaylist) {
                notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp, "next", PendingIntent.getBroadcast(context, 12343, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }

            notificationBuilder.addAction(R.drawable.ic_clear_white_24dp, "clear", PendingIntent.getBroadcast(context, 12344, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);

            managerCompat.notify(9999, notificationBuilder.build());
        }
    }

    private String getToggleAction(String action) {
        // Maps the current action to the button label: play gives pause, pause gives play, and
        // anything else, such as stop or next, gives stop.
        return action.equals("play") ? "pause" : action.equals("pause") ? "play" : "stop";
    }

    private int getActionIcon(String action) {
        // Uses the same mapping as getToggleAction and returns the icon for that button.
        return action.equals("play") ? R.drawable.ic_pause_white_24dp : action.equals("pause") ? R.drawable.ic_play_arrow_white_24dp : R.drawable.ic_stop_white_24dp;
    }

    private PendingIntent getActionIntent(String action) {
        Intent intent = action.equals("play") ? pauseIntent : action.equals("pause") ? playIntent : stopIntent;
        // Reuses request code 12345 from the first button, so FLAG_UPDATE_CURRENT replaces that
        // PendingIntent's extra. For example, after pause the button sends playIntent.
        return PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The player is created for the selected TV and reused until resetState drops it, so a TV
     * chosen after a disconnect or a failed connection gets its own.
     */
    private void connectToDevice() {
        if (videoPlayer == null) {
            // The player is created with the app name string, and its listener routes events from
            // the TV back into this manager.
            videoPlayer = selectedService.createVideoPlayer(context.getString(R.string.app_name));
            videoPlayer.setDebug(LogUtils.DEBUG_ENABLED);
            videoPlayer.addOnMessageListener(new RemoteVideoListener());
        }
        // The connection counts as made only once device info comes back. On error, resetState
        // returns to state 0 and resumes discovery if an activity is attached.
        selectedService.getDeviceInfo(new Result<Device>() {
            @Override
            public void onSuccess(Device d) {
                connected = true;
                setConnectionState(2);
                for (ConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                resetState();
                LogUtils.LOGD(TAG, "getDeviceInfo(): " + error.getMessage());
            }
        });
    }

    public void next() {
        // Wraps at both ends: with three items, index 2 goes to 0 here, and previous takes 0 to 2.
        // The playlist must not be empty.
        if (currentIndex == playlist.size() - 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
        }
        loadMedia(playlist.get(currentIndex));

        // The notification is rebuilt at once for the new item. playListener shows it again when
        // the TV accepts the load.
        showNotification(playlist.get(currentIndex), playlist.size() > 1);
    }

    public void previous() {
        if (currentIndex == 0) {
            currentIndex = playlist.size() - 1;
        } else {
            currentIndex--;
        }
        loadMedia(playlist.get(currentIndex));
        showNotification(playlist.get(currentIndex), playlist.size() > 1);
    }

    public void play() {
        // play, pause and stop forward straight to the player, so they need a connected device;
        // without one, videoPlayer is null.
        videoPlayer.play();
    }

    public void pause() {
        videoPlayer.pause();
    }

    public void stop() {
        videoPlayer.stop();
    }

    private void setConnectionState(int state) {
        connectionState = state;
        updateMenuIcon();
    }

    public boolean isConnected() {
        return connected;
    }

    public void playMedia(MediaInfo mediaInfo) {
        // Replaces everything queued, both locally and on the TV, with a single item. This
        // requires a player, so call it only after connecting.
        playlist.clear();
        videoPlayer.clearList();
        playlist.add(mediaInfo);
        currentIndex = 0;
        loadMedia(playlist.get(currentIndex));
    }

    public void playQueue(List<MediaQueueItem> queue) {

        // An empty queue leaves the current playlist and the TV list unchanged.
        if (queue.size() == 0) {
            return;
        }

        playlist.clear();
        videoPlayer.clearList();
        currentIndex = 0;
        for (MediaQueueItem tmpItem : queue) {
            playlist.add(tmpItem.getMedia());
        }
        loadMedia(playlist.get(currentIndex));
    }

    private void loadMedia(MediaInfo mediaInfo) {
        // currentAction becomes play before the load is confirmed, so isPlaying and the
        // notification toggle treat the item as playing. The stream URI, the title and the first
        // image URL are sent to the TV.
        currentAction = "play";
        videoPlayer.playContent(
                Uri.parse(mediaInfo.getContentId()), mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE),
                mediaInfo.getMetadata().getImages().get(0).getUrl(), playListener);
        loading = false;
    }

    private void updateControllers(MediaInfo mediaInfo) {
        // Controllers are made visible only while connected, but their title, subtitle, icon and
        // next-button state are updated either way.
        if (controllers.size() != 0) {

            if (isConnected()) {
                for (SMiniController tmpController : controllers) {
                    tmpController.setVisibility(View.VISIBLE);
                }
            }

            for (SMiniController tmpController : controllers) {
                tmpController.setHasPlaylist(playlist.size() > 1);
                tmpController.setTitle(mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
                tmpController.setSubtitle(mediaInfo.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
                tmpController.setIcon(mediaInfo.getMetadata().getImages().get(0).getUrl());
            }
        }
    }

    public void addController(SMiniController samsungMiniController) {
        controllers.add(samsungMiniController);
        // A controller added during playback is filled with the current item at once instead of
        // waiting for the next play result.
        if (playlist.size() > 0) {
            updateControllers(playlist.get(currentIndex));
        }
    }

    public void removeController(SMiniController controllerToRemove) {
        controllers.remove(controllerToRemove);
    }

    public void handleIntent(Intent actionIntent) {
        String action;
        // Extras are tested in this order and the first match wins. An intent carrying none of
        // them, such as stopIntent, falls through to stop. For example, nextIntent advances the
        // playlist and then records next as the action.
        if (actionIntent.hasExtra("play")) {
            action = "play";
            play();
        } else if (actionIntent.hasExtra("pause")) {
            action = "pause";
            pause();
        } else if (actionIntent.hasExtra("clear")) {
            action = "clear";
            disconnect();
        } else if (actionIntent.hasExtra("next")) {
            action = "next";
            next();
        } else if (actionIntent.hasExtra("prev")) {
            action = "prev";
            previous();
        } else {
            action = "stop";
            stop();
        }
        updateAction(action);
    }

    private void updateAction(String action) {
        currentAction = action;

        if (mediaSession != null) {
            mediaSession.setPlaybackState((action.equals("pause") ? pausedState : action.equals("stop") ? stoppedState : playingState).build());
        }

        // The next button is offered only when there is more than one item, as in
        // showNotification.
        updateNotification(playlist.size() > 1);

        // Controllers receive the raw action name, so besides play, pause and stop they also get
        // next, prev and clear.
        for (SMiniController tmpController : controllers) {
            tmpController.setPlaybackAction(currentAction);
        }
    }

    /**
     * Registered listeners are told about connects, disconnects and changes in cast menu
     * visibility.
     */
    public interface ConnectionListener {
        void onConnected();

        void onVisibilityChanged(boolean visible);

        void onDisconnected();
    }

    /**
     * Handles the mSession broadcasts fired by the notification buttons and passes them to the
     * single instance, so init must already have run in this process.
     */
    public static class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getInstance().handleIntent(intent);
        }
    }

    /**
     * Shares the services list with the manager, so getView reads the same entries that the
     * dialog's click handler indexes.
     */
    private class ServiceAdapter extends ArrayAdapter<Service> {
        public ServiceAdapter() {
            super(context, android.R.layout.simple_list_item_1, services);
        }

        @NonNull
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            // A recycled row is reused, and a new one is inflated only when none is offered.
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null, false);
            }

            ((TextView) view.findViewById(android.R.id.text1)).setText(services.get(position).getName());
            return view;
        }
    }

    /**
     * An inner class, so TV-side events can reach the manager's controllers and state.
     * connectToDevice adds one to each player it creates.
     */
    class RemoteVideoListener implements VideoPlayer.OnVideoPlayerListener {
        private int duration;

        public void onBufferingStart() {}

        public void onBufferingComplete() {}

        public void onBufferingProgress(int state) {}

        /**
         * Forwards playback progress using the last duration reported by onStreamingStarted(int);
         * it is 0 until the first report.
         */
        public void onCurrentPlayTime(int position) {
            for (SMiniController tmpController : controllers) {
                tmpController.setProgress(position, duration);
            }

        }

        /**
         * Stores the stream length, which later onCurrentPlayTime calls pass to the controllers
         * with each position.
         */
        public void onStreamingStarted(int duration) {
            this.duration = duration;
        }

        public void onStreamCompleted() {}

        public void onPlayerInitialized() {}

        public void onPlayerChange(String state) {
            LogUtils.LOGD(TAG, "onPlayerState: " + state);
        }

        public void onPlay() {
            LogUtils.LOGD(TAG, "onPlay");
            // Play, pause and stop reported by the TV go through updateAction just like
            // notification taps, so the session, notification and controllers follow the remote
            // player.
            updateAction("play");
        }

        public void onPause() {
            LogUtils.LOGD(TAG, "onPause");
            updateAction("pause");
        }

        public void onStop() {
            LogUtils.LOGD(TAG, "onStop");
            updateAction("stop");
        }

        public void onForward() {
            LogUtils.LOGD(TAG, "onFor");
        }

        public void onRewind() {
            LogUtils.LOGD(TAG, "onRew");
        }

        public void onMute() {
            LogUtils.LOGD(TAG, "onMute");
        }

        public void onUnMute() {
            LogUtils.LOGD(TAG, "onUnmute");
        }

        public void onNext() {
            // A skip requested on the TV moves the local index and loads the next or previous
            // item, wrapping at the ends.
            next();
        }

        public void onPrevious() {
            previous();
        }

        public void onControlStatus(int vol, Boolean mute, Player.RepeatMode repeat) {}

        public void onVolumeChange(int vol) {
            LogUtils.LOGD(TAG, "onVol: " + vol);
        }

        public void onAddToList(JSONObject data) {}

        public void onRemoveFromList(JSONObject data) {}

        public void onClearList() {}

        public void onGetList(JSONArray channels) {}

        public void onRepeat(Player.RepeatMode repeat) {}

        public void onCurrentPlaying(JSONObject data, String id) {
            LogUtils.LOGD(TAG, "onCurrentPlaying: " + data);
        }

        public void onApplicationResume() {}

        public void onApplicationSuspend() {}

        public void onError(com.samsung.multiscreen.Error error) {
        }
    }
}
