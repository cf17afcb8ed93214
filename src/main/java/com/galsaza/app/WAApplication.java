/*
 * Sets up app-wide state when the process starts and keeps UPnP/DLNA device discovery running for
 * the rest of the app, reached through the static `me` instance. onCreate clears the cache, opens
 * the database, builds an HTTP client, resets DLNA player data, starts a UPnP search with a
 * registry listener plus a repeating timer, and registers one receiver for connectivity changes
 * and two custom actions. Each wifi CONNECTED event, and each restart broadcast, runs
 * restartUpnpSearchTask, which empties the provider pool, player lists and device managers before
 * searching again. The timer thread and disableUpnpSearch share SkipSearchCount to pause searches,
 * and the toast and progress-dialog helpers post their work to the UI thread.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.dosstingba.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.ImageURILoader;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.db.DBHelper;
import com.galsaza.model.ContentItemData;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.UpnpBrowseRegistryListener;
import com.galsaza.service.UpnpSearchTemplate;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.FileUtils;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.dlg.DlgLoadingProgress;
import com.galsaza.view.dlg.DlgToast;
import com.galsaza.view.pagesmsccontent.floatingwindow.FloatingWindowService;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDN;
import org.lanvalia.mediaserver.MediaServer;

public class WAApplication extends Application {
    /**
     * Assigned in onCreate before init runs, because init writes me.isWifiConnectAP and would fail
     * on a null instance.
     */
    public static  WAApplication me;
    public static  int iCurrentTabIndex = 0;
    /**
     * Both action strings are in the receiver's filter: the first starts a MediaServer audio and
     * image scan, the second restarts the UPnP search.
     */
    public static String Action_Load_AudioImages = "load_audio_images";
    public static String Action_Restart_UpnpService = "restart_upnpservice";

    public SQLiteDatabase database;
    public AsyncHttpClient asyncHttpClient;
    private DlnaServiceProvider dlnaPlayService = null;
    /**
     * UUID used as the key into DlnaServiceProviderPool and WAUpnpDeviceManager when onKeyDown
     * resolves the provider and the master device.
     */
    public String selectedUUID = "";
    /**
     * getCurrentServiceProvider looks up the pool by this item's uuid, and onKeyDown branches on
     * its pendSlave value ("master" or "slave").
     */
    public DeviceItem CurrentDevice = null;

    public AndroidUpnpService upnpservice;
    public UpnpSearchTemplate upnptempl;
    public UpnpBrowseRegistryListener upnpBrowseListener;
    public DeviceItem deviceItem;

    public boolean enableAllTimer = false;
    public boolean showHomePage = false;
    public boolean needReplaceCurrentQueue = false;

    /**
     * True when WifiResultsUtil.isWiimuWifi returns false; set in init and recomputed on each wifi
     * CONNECTED broadcast.
     */
    public boolean isWifiConnectAP = false;
    public int PhoneStatusHeight = 0;
    public int PhoneScreenWidth = 0;
    public int PhoneScreenHeight = 0;    
    public boolean isAPPOnCreated = false;

    /**
     * Touched only inside showProgDlg's UI-thread runnable, so at most one loading dialog from
     * this class is visible at a time.
     */
    DlgLoadingProgress appdlg = null;
    Handler HDApp = new Handler();
    private ImageView gifView;

    @Override
    public void onCreate() {
        super.onCreate();
        me = this;
        FloatingWindowService.showFloatingWindow(false);
        init();
        // Runs after init, so the device managers and DlnaPlayerData it may write to have already
        // been reset.
        loadAttemptDevice();
    }

    /**
     * Registers a local DeviceItem as "master" and binds a RemoteDevice with the same UDN as a
     * media renderer; the body runs only when the local isSingleTest flag is true.
     */
    private void loadAttemptDevice() {
        boolean isSingleTest = false;
        // DLNA test device
        if (isSingleTest) {
            CurrentDevice = new DeviceItem();
            CurrentDevice.Name = "attemptDevice";
            CurrentDevice.ssidName = "attemptDevice_ssid";
            CurrentDevice.pendSlave = "master";
            CurrentDevice.IP = "127.0.0.127";
            CurrentDevice.uuid = "attemptDevice_uuid";
            selectedUUID = CurrentDevice.uuid;

            WAUpnpDeviceManager.me().addDeviceItemByuuid(selectedUUID, CurrentDevice);

            // bind mediarenderer
            try {
                RemoteDeviceIdentity remoteID = new RemoteDeviceIdentity(UDN.valueOf(selectedUUID),
                        Integer.valueOf(60), new URL("http://attempt.com"), new byte[0],
                        InetAddress.getLocalHost());
                @SuppressWarnings("unchecked")
                Device<RemoteDeviceIdentity, RemoteDevice, RemoteService> renderDevice = new RemoteDevice(
                        remoteID);
                DlnaPlayerData.me().addMediaRenderer(renderDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void init() {
        // Cache is cleared first, before ImageURILoader and the MediaServer scans later in startup
        // can write to it.
        FileUtils.deleteCacheDir();
        database = DBHelper.me(getApplicationContext());
        asyncHttpClient = new AsyncHttpClient() {
            @Override
            protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                    String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // The client hands every request one shared context, where a request that runs
                // beside another reads the other's connection (and fails once that one is let go),
                // so each request gets its own, over the shared one.
                return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                        responseHandler, context);
            }
        };
        // Player data is reset before the search starts, so devices the listener reports are added
        // to empty lists.
        DlnaPlayerData.me().resetDlnaPlayerData(this);
        upnptempl = new UpnpSearchTemplate(this);
        upnpBrowseListener = new UpnpBrowseRegistryListener(this);

        // The listener is attached before initUpnpSearch, so devices found from the first search
        // onward reach it.
        upnptempl.setRegistryListener(upnpBrowseListener);
        upnptempl.initUpnpSearch();
        // First timed search fires 1.5 s after this call, then every 8 s.
        executeUpnpSearchByTimer();

        IntentFilter wffilter = new IntentFilter();
        wffilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        wffilter.addAction(Action_Load_AudioImages);
        wffilter.addAction(Action_Restart_UpnpService);
        // Unregistered in destroyAllBack; one receiver serves all three actions.
        registerReceiver(wificast, wffilter);

        me.isWifiConnectAP = !WifiResultsUtil.isWiimuWifi();

        ImageURILoader.getInstance();

        // Set last, so true means every startup step above returned without throwing.
        isAPPOnCreated = true;
    }

    public int getRegisterItemMaintainMaxAgeSeconds() {

        return 60;
    }

    /**
     * Tears down in order: database, timer, search, receiver. The timer is nulled so a later
     * executeUpnpSearchByTimer builds a new one. Exceptions from close and unregister are
     * swallowed, e.g. unregisterReceiver throwing when the receiver was already removed.
     */
    public void destroyAllBack() {
        try {
            database.close();
        } catch (Exception e) {
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        upnptempl.stopUpnpSearch();
        try {
            unregisterReceiver(wificast);
        } catch (Exception e) {
        }

    }

    /**
     * Hides the floating window, stores the first-run flag as false and closes activities before
     * killing the process, since nothing after the kill runs.
     */
    public void exitApp() {
        FloatingWindowService.showFloatingWindow(false);
        AppFirstTimeSessions.saveAppRunFirstStatus(false);
        WAActivityManager.me().exitApp();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Falls back to the application instance when cxt is null. Off the main thread, it starts a
     * thread that posts to a main-looper Handler, so the toast is always built and shown on the
     * main thread.
     */
    public void toastMessage(final Activity cxt, final boolean shouldToast, final String message) {
        if (!shouldToast) {
            return;
        }
        final Context context1 = cxt != null ? cxt : me;
        if(Looper.myLooper()!=Looper.getMainLooper()){
            new Thread(){
                public void run(){
                    Handler hd = new Handler(getMainLooper());
                    hd.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast d = DlgToast.makeToast(context1, 0, message);
                            d.show();
                        }
                    });
                };
            }.start();
        }else{
            Toast d = DlgToast.makeToast(context1, 0, message);
            d.show();
        }
    }

    /**
     * Unlike toastMessage, cxt must be non-null here; runOnUiThread runs the toast at once when
     * already on the UI thread.
     */
    public void toastIconMessage(final Activity cxt, final boolean shouldToast, final int toastIconID,
            final String message) {
        if (!shouldToast) {
            return;
        }
        cxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast d = DlgToast.makeToast(cxt, toastIconID, message);
                d.show();
            }
        });
    }

    /**
     * Same contract as toastIconMessage, but shows a caller-built view instead of an icon and
     * text.
     */
    public void toastViewMessage(final Activity cxt, final View cview, final boolean shouldToast) {
        if (!shouldToast) {
            return;
        }
        cxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast d = DlgToast.makeToast(cxt, cview);
                d.show();
            }
        });
    }

    /**
     * A null cxt is ignored. Showing replaces any visible dialog, and hiding nulls appdlg only if
     * it was showing. The dialog can't be cancelled by touch or back, so only a call with
     * shouldShow false closes it.
     */
    public void showProgDlg(final Activity cxt, final boolean shouldShow, final String message) {
        if (cxt == null) {
            return;
        }
        cxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (shouldShow) {
                        if (appdlg != null && appdlg.isShowing()) {
                            appdlg.dismiss();
                        }
                        appdlg = new DlgLoadingProgress(cxt);
                        appdlg.setDlgTitle(message);
                        appdlg.setCanceledOnTouchOutside(false);
                        appdlg.setCancelable(false);
                        appdlg.show();
                    } else {
                        if (appdlg != null && appdlg.isShowing()) {
                            appdlg.dismiss();
                            appdlg = null;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Removes every double quote, inner ones included, then trims: "\"Home Net\" " gives "Home
     * Net"; null stays null.
     */
    public static String makeSSIDNoneQuoted(String ssid) {
        return ssid != null ? ssid.replace("\"", "").trim() : null;
    }

    public void showGlobalGifView(ViewGroup viewGroup) {
        // The view is made on first use and reused after that.
        if (gifView == null) {
            gifView = new ImageView(this);
            gifView.setImageResource(android.R.drawable.ic_popup_sync);
        }
        // addView throws if the view already has a parent, so the shared view is detached from its
        // previous container first.
        if (gifView.getParent() != null) {
            ((ViewGroup) gifView.getParent()).removeView(gifView);
        }

        gifView.clearAnimation();
        // The animation is cleared and restarted on each call, so the spin restarts in the new
        // container.
        Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_360);
        gifView.startAnimation(rotate);
        viewGroup.addView(gifView);
    }

    /**
     * 
     * Description:Load local audio list for mediaserver
     */
    public void searchAudioWithImages() {
        // Broadcasts only while no audio items are loaded; the receiver then runs the MediaServer
        // scans on a new thread.
        if (ContentItemData.me().getAudioSize() == 0) {
            sendBroadcast(new Intent(Action_Load_AudioImages));
        }
    }

    /**
     * Upnp search on timer
     */
    Timer timer = null;
    boolean isSearching = false;

    /**
     * Each call adds another repeating task to the same Timer, so two calls give two searches per
     * period.
     */
    public void executeUpnpSearchByTimer() {
        if (timer == null) {
            timer = new Timer();
        }

         timer.schedule(new TimerTask() {
         @Override
         public void run() {
        	 // SkipSearchCount is written by disableUpnpSearch and read here on the timer thread.
        	 // A tick with a positive count only decrements it, so setting 3 skips the next three
        	 // ticks, about 24 s.
        	 if(SkipSearchCount>0){
        		 SkipSearchCount--;
        		 return;
        	 }
        	 
        	 if(upnptempl!=null){
        		 upnptempl.executeUpnpSearch();
        	 }
         }
         }, 1500, 8000);
    }

    /**
     * Only clears the flag; the UPnP search timer keeps running.
     */
    public void disableAllTimer() {
        me.enableAllTimer = false;
    }

    /**
     * Restart upnp search manager
     */
    public void restartUpnpSearchTask() {
    	// Does nothing until upnpservice has been assigned, so early wifi broadcasts leave the
    	// device state untouched.
    	if(upnpservice==null){
    		return;
    	}
    	
    	WLog.e("wfstate", "wifi changed :connected::devsize::"+upnpservice.getRegistry().getDevices().size());
    	 
        // Provider pool and player lists are cleared before the device managers, so no provider
        // outlives the device data it was built from.
        DlnaServiceProviderPool.me().clearPool();
        DlnaPlayerData.me().clearMediaServers();
        DlnaPlayerData.me().clearMediaRenderers();
        // The device list is read before WAUpnpDeviceManager is cleared below, because the loop
        // needs each uuid to notify the listener.
        List<DeviceItem> upnpDevices = WAUpnpDeviceManager.me().getAllDevices();
        for (DeviceItem d : upnpDevices) {
        upnpBrowseListener.deviceRemove(d.uuid);
        }

        WAUpnpDeviceManager.me().clear();
        WASlaveListDeviceManager.me().clear();

        // Search is stopped and re-initialised last, so devices found afterwards go into the
        // emptied managers.
        upnptempl.stopUpnpSearch();
        upnptempl.initUpnpSearch();
        
        loadAttemptDevice();
    }

    /**
     * Upnp search manual
     */
    public void performUpnpSearch() {
        upnptempl.executeUpnpSearch();
    }

    /**
     * Needs both a current device and a pooled provider. A master device, or a slave while
     * isWifiConnectAP is true, gets the key event forwarded. Otherwise system volume keys are
     * handled locally and the scaled level is sent through the master.
     */
    private void onKeyDown(int keyCode, KeyEvent keyEvent) {
        DeviceItem deviceItem = WAApplication.me.CurrentDevice;
        final DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(selectedUUID);
        if (deviceItem == null) {
            return;
        }
        if (provider == null) {
            return;
        }
        if (deviceItem.pendSlave.equals("master")) {

            provider.makeDlnaKeyDown(keyCode, keyEvent);
        } else if (deviceItem.pendSlave.equals("slave")) {
            if (me.isWifiConnectAP == true) {
                provider.makeDlnaKeyDown(keyCode, keyEvent);
            } else {
                SysVolumeHelper.onKeyDown(this, keyCode, keyEvent, new SysVolumeHelper.IOnSysVolumeChanged() {
                    @Override
                    public void onVolumeUp(int volume, int maxVolume) {
                        setSlaveVolume(volume, maxVolume);
                    }

                    @Override
                    public void onVolumeMute(int volume, int maxVolume) {

                    }

                    @Override
                    public void onVolumeDown(int volume, int maxVolume) {
                        setSlaveVolume(volume, maxVolume);
                    }

                    private void setSlaveVolume(int volume, int maxVolume) {
                        // scale the system volume to a 0..100 device volume
                        int curVol = volume >= maxVolume ? 100 : (int) (volume * (100.0f / maxVolume));
                        // The master is resolved from selectedUUID, while the slave is the
                        // captured CurrentDevice.
                        DeviceItem master = WAUpnpDeviceManager.me().getDeviceItemByuuid(selectedUUID);
                        Log.v("curVol", "master is :" + deviceItem.Router);
                        if (master != null) {
                            SlaveDeviceAction.setSlaveVolume(master, deviceItem, curVol);
                        }
                        
                        // The cached volume on the provider's device is updated even when no
                        // master was found, so readers of devInfoExt see the new level.
                        DeviceItem devitem = provider.getDeviceItem();
                        if (devitem != null) {
                            devitem.devInfoExt.setDlnaCurrentVolume(curVol);
                        }
                    }
                });
            }
        }

    }

    BroadcastReceiver wificast = new BroadcastReceiver() {
        @Override
        synchronized public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Reads the state of the wifi network specifically, so mobile-data changes only
                // matter through this wifi state.
                NetworkInfo.State state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                Log.e("wfstate", "wifi changed and State="+state);
                if (state == NetworkInfo.State.CONNECTED) {
                        restartUpnpSearchTask();
                        boolean oldStatus = me.isWifiConnectAP;
                        boolean newStatus  = !WifiResultsUtil.isWiimuWifi();
                        if (newStatus != oldStatus) {
                            me.isWifiConnectAP = newStatus;
                        }
                        // Other receivers must match this action string exactly, including its two
                        // spaces.
                        sendBroadcast(new Intent("wifi  connected"));
                        // Set on every connect; code elsewhere reads it to decide on replacing the
                        // current queue.
                        me.needReplaceCurrentQueue = true;
                } else if (state == NetworkInfo.State.DISCONNECTED) {
                    sendBroadcast(new Intent(
                    "wifi disconnected"));
                } else if (state == NetworkInfo.State.UNKNOWN) {
                } else if (state == NetworkInfo.State.CONNECTING) {
                }
            }
            // Separate from the connectivity check, but the actions differ, so each intent matches
            // at most one branch.
            if (action.equals(Action_Load_AudioImages)) {
                Log.v("AudioImagesQueryService", "AudioImagesQueryService");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Each scan has its own try, so a failure in the audio scan still lets
                            // the image scan run.
                            MediaServer.searchAudios(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            MediaServer.searchImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else if (action.equals(Action_Restart_UpnpService)) {
                restartUpnpSearchTask();
            }
            if (intent != null) {
                // Only reads a KeyEvent extra, if present, and logs volume-down presses; nothing
                // else is done with it.
                Serializable extra = intent.getSerializableExtra("android.intent.extra.KEY_EVENT");
                if (extra != null) {
                    KeyEvent ke = (KeyEvent) extra;
                    if (ke.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        Log.e("DownVol", "vol down:" + ke.getKeyCode());
                    }
                }
            }
        }
    };

    private int SkipSearchCount = 0;
    /**
     * Sets the skip count to 3, pausing the timed search for three ticks.
     */
    public void disableUpnpSearch() {
    	SkipSearchCount = 3;
	}

	/**
	 * Returns "No Version Name" if package lookup throws, for example with NameNotFoundException.
	 */
	public String getVersion() {
        try {
            String version = "No Version Name";
            PackageManager packMan = getPackageManager();
            PackageInfo packInfo;
            packInfo = packMan.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
            return version;
        } catch (Exception e) {
            return "No Version Name";
        }
    }

    /**
     * The getter and setter hold the provider explicitly set by callers; getCurrentServiceProvider
     * instead resolves one from the pool each call.
     */
    public synchronized DlnaServiceProvider GetCurrentServerProvider() {
        return dlnaPlayService;
    }

    public synchronized void SetCurrentServerProvider(DlnaServiceProvider serviceProvider) {
        dlnaPlayService = serviceProvider;
    }

    /**
     * Returns null when there is no current device or the pool has no helper for its uuid.
     */
    public synchronized DlnaServiceProvider getCurrentServiceProvider() {
        DlnaServiceProvider helper = null;
        DeviceItem d = WAApplication.me.CurrentDevice;
        if (d != null) {
            helper = DlnaServiceProviderPool.me().getDlnaHelper(d.uuid);
        }
        return helper;
    }

}
