/*
 * Binds the app to the Android UPnP service. Once the binder arrives, it registers the registry
 * listener, publishes the phone's own media server at its IPv4 address and starts a search. Until
 * onServiceConnected runs, upnpService is null, so searches do nothing and the getters return
 * null. stopUpnpSearch unbinds, and onServiceDisconnected detaches the listener.
 */
package com.galsaza.service;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.WifiIPUtil;

import java.net.InetAddress;

import org.lanvalia.mediaserver.MediaServer;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;
import org.jupnp.registry.RegistryListener;

public class UpnpSearchTemplate {

	private AndroidUpnpService upnpService;
	private boolean serviceIsBinded = false;
	private RegistryListener registryListener;

	Application app;

	public UpnpSearchTemplate(Application app){
		this.app=app;
	}

	public UpnpSearchTemplate(Application app, RegistryListener registerListener){
		this.app=app;
		this.registryListener = registerListener;
	}

	/**
	 * The registry max age is set on the service class before the bind request. The return value
	 * only says whether binding started, not that the service is connected yet.
	 */
	public boolean initUpnpSearch() {
		int maxAgeSeconds = ((WAApplication)app).getRegisterItemMaintainMaxAgeSeconds();
		AndroidUpnpServiceImpl.setMaxAgeSecons(maxAgeSeconds);

		boolean isOK = app.bindService(new Intent(app, AndroidUpnpServiceImpl.class), serviceConnection,Context.BIND_AUTO_CREATE);
		serviceIsBinded = isOK;
		return isOK;
	}

	public void executeUpnpSearch(){
		if(upnpService != null){
			upnpService.getControlPoint().search();
		}
	}
	
	@Deprecated
	public ControlPoint getControlPoint(){
		return (upnpService != null ? upnpService.getControlPoint() : null);
	}

	@Deprecated
	public Registry getRegistry(){
		return (upnpService != null ? upnpService.getRegistry() : null);
	}
	
	public void stopUpnpSearch() {
		// serviceIsBinded becomes true as soon as bindService succeeds, so stopping before the
		// connection arrives still calls unbindService.
		if(serviceIsBinded && serviceConnection != null){
			app.unbindService(serviceConnection);
			serviceIsBinded = false;
		}
		Log.d("UpnpLog", "<<stopUpnpSearch has executed.");
	}

	public AndroidUpnpService getUpnpService() {
		return upnpService;
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			upnpService = (AndroidUpnpService) service;
			
			WAApplication.me.upnpservice = upnpService;
			
			// Get ready for browsing, as soon as the binder reference is set
			// registerListener
			upnpService.getRegistry().addListener(registryListener);
			// If the local address cannot be resolved or the server fails to build, the exception
			// is logged and the search still starts, without the phone's own library.
			try {
				// The phone's own songs, served over UPnP too (its ContentDirectory)
				upnpService.getRegistry().addDevice(new MediaServer(InetAddress.getByName(WifiIPUtil.makeIPV4IP(app))).getDevice());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			upnpService.getControlPoint().search();

			serviceIsBinded = true;
			Log.d("UpnpLog", "<<initUpnpSearch On Service Creating  Ssuccess...");
		}

		public void onServiceDisconnected(ComponentName className) {
			if (upnpService != null) {
				if(registryListener != null){
					upnpService.getRegistry().removeListener(registryListener);
				}
			}
			upnpService = null;
			Log.d("UpnpLog", "<<initUpnpSearch On Service Disconnected Success...");
		}
	};

	/**
	 * Only the listener held when the connection arrives is added to the registry; setting one
	 * afterwards only changes which listener is removed on disconnect.
	 */
	public void setRegistryListener(RegistryListener registryListener) {
		this.registryListener = registryListener;
	}
	
	/**
	 * 在GUI线程中执行网络操作，使用如下代码调用
	 * StrictModeUtil.enableStrictMode4NetAccess();
	 */
	public static class StrictModeUtil {
		/**
		 * Violations are logged rather than thrown, so disk and network access on the calling
		 * thread keeps working while being reported.
		 */
		@SuppressLint({ "InlinedApi", "NewApi" })
		public static void enableStrictMode4NetAccess(){
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()   // or .detectAll() for all detectable problems
			.penaltyLog()
			.build());
		}
	}
	
	static final String UpnpLog = "UpnpLog";
}
