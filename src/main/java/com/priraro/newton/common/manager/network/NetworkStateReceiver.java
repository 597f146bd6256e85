/*
 * Turns Android connectivity broadcasts into connected, connecting and disconnected calls on
 * registered NetworkObserver instances. One shared instance is registered for the connectivity
 * action. Each broadcast, and each delayed recheck, runs onReceive, which reads the active network
 * from the app context and not from the intent. When Wi-Fi is active but not signed in, nothing is
 * reported and a recheck is posted 30 seconds later.
 */
package com.priraro.newton.common.manager.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.priraro.newton.App;

import java.util.ArrayList;
import java.util.List;

/**
 * BroadcastReceiver that notifies its observers of changes in the app's
 * internet connection.
 */
public final class NetworkStateReceiver extends BroadcastReceiver {
  /**
   * Set by every constructor call, so get() returns the most recently built receiver.
   */
  private static NetworkStateReceiver INSTANCE;
  /**
   * Delay in milliseconds for the Wi-Fi recheck: 30000 ms is 30 seconds.
   */
  private static final int REFRESH_TIME = 30000;

  private List<NetworkObserver> mObservers;
  private Handler mRefreshHandler;
  private Runnable mRefreshTask;
  private NetworkInfo.State currentState;

  public NetworkStateReceiver() {
    INSTANCE = this;
    mObservers = new ArrayList<>();
    // Handler() binds to the Looper of the constructing thread, so rechecks run on that thread.
    mRefreshHandler = new Handler();
    mRefreshTask = new Runnable() {
      @Override
      public void run() {
        // The arguments can be null because onReceive ignores them and reads state itself.
        onReceive(null, null);
      }
    };
  }

  public static void registerReceiver(Context context) {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Registers the instance from get(), which is the same one unregisterReceiver removes.
    context.registerReceiver(get(), intentFilter);
  }

  public static void unregisterReceiver(Context context) {
    context.unregisterReceiver(get());
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final ConnectivityManager manager =
        ((ConnectivityManager) App.getAppContext().getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE));
    // A null result means there is no active network, and every observer is told disconnected.
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    if (networkInfo != null) {
      currentState = networkInfo.getState();
      // Wi-Fi that is not yet authenticated is rechecked later instead of being reported
      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && !isWifiSignedIn()) {
        return;
      }
      // A state is about to be reported, so a pending Wi-Fi recheck is cancelled.
      mRefreshHandler.removeCallbacks(mRefreshTask);
      switch (currentState) {
        case CONNECTED:
          // Observers are called in registration order. The ArrayList is iterated directly, so
          // registering or unregistering inside a callback throws ConcurrentModificationException.
          for (NetworkObserver tmpObserver : mObservers) {
            tmpObserver.connected();
          }
          break;
        case CONNECTING:
          for (NetworkObserver tmpObserver : mObservers) {
            tmpObserver.connecting();
          }
          break;
        // Both of these states notify disconnected(). UNKNOWN notifies nobody.
        case DISCONNECTING:
        case DISCONNECTED:
          for (NetworkObserver tmpObserver : mObservers) {
            tmpObserver.disconnected();
          }
          break;
        case UNKNOWN:
          break;
      }
    } else {
      for (NetworkObserver tmpObserver : mObservers) {
        tmpObserver.disconnected();
      }
    }
  }

  /**
   * Returns true only when the supplicant state is COMPLETED. It clears any pending recheck first
   * and queues a new one only when not signed in, so at most one recheck is pending.
   */
  private boolean isWifiSignedIn() {
    WifiManager wifiManager =
        (WifiManager) App.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifiManager.getConnectionInfo();
    boolean isSignedIn = info.getSupplicantState() == SupplicantState.COMPLETED;
    mRefreshHandler.removeCallbacks(mRefreshTask);
    if (!isSignedIn) mRefreshHandler.postDelayed(mRefreshTask, REFRESH_TIME);
    return isSignedIn;
  }

  /**
   * Singleton
   */
  public static NetworkStateReceiver get() {
    if ( INSTANCE == null ) {
      new NetworkStateReceiver();
    }
    return INSTANCE;
  }

  /**
   * Registers an observer to respond to change of network connectivity.
   */
  public static void registerObserver(NetworkObserver observer) {
    NetworkStateReceiver.get();
    // Duplicates are kept, so an observer added twice is notified twice, and each
    // unregisterObserver call removes one copy.
    INSTANCE.mObservers.add(observer);
  }

  /**
   * Deletes an observer from the list of network connectivity observers
   */
  public static void unregisterObserver(NetworkObserver observer) {
    NetworkStateReceiver.get();
    INSTANCE.mObservers.remove(observer);
  }
}
