/*
 * Turns UPnP registry events into the app's device lists. Media servers go to DlnaPlayerData.
 * Renderers and other devices have their IP taken from the descriptor URL and are then queried on
 * a background thread for their multiroom role. A successful query marks the device master or
 * slave, stores it in WAUpnpDeviceManager or WASlaveListDeviceManager, starts its
 * DlnaServiceProvider and broadcasts "device added". Removal runs the reverse path under a lock:
 * it clears the current selection when needed, drops the device from the registry, the provider
 * pool and the managers, and broadcasts "device removed".
 */
package com.galsaza.service;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.galsaza.action.dossonline.TalksetRemarkDossAction;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalDeviceBuildDate;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.WifiIPUtil;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.DeviceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class UpnpBrowseRegistryListener extends DefaultRegistryListener
{
	/**
	 * Serializes deviceRemove calls, so that the look-up, provider stop and manager removals for
	 * one UUID do not interleave with another removal.
	 */
	private ReentrantLock upnplock = new ReentrantLock();
	/**
	 * The discovery-failed and added callbacks hold this monitor while they update the lists;
	 * deviceAdded also synchronizes on the listener itself.
	 */
	private Object sourceLock = new Object();
	Application app;

	public UpnpBrowseRegistryListener(Application app)
	{
		super();
		this.app = app;
	}

	@Override
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device)
	{

	}

	@Override
	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex)
	{
		synchronized (sourceLock)
		{
			deviceRemoved(device);
		}

	}

	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice device)
	{
		synchronized (sourceLock)
		{
			deviceAdded(device, true);
		}

	}

	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device)
	{
		deviceRemoved(device);
	}

	@Override
	public void localDeviceAdded(Registry registry, LocalDevice device)
	{
		synchronized (sourceLock)
		{
			deviceAdded(device, true);
		}
	}

	@Override
	public void localDeviceRemoved(Registry registry, LocalDevice device)
	{
		deviceRemoved(device);
	}

	/**
	 * UPnP type strings take the form urn:schemas-upnp-org:device:MediaServer:1, so indexOf(...) >
	 * 0 finds the type name inside the URN. A MediaServer stops after it is registered; every
	 * other device goes on to the IP extraction and control query below.
	 */
	public synchronized void deviceAdded(Device device, boolean shouldSubscript)
	{
		if (device == null)
			return;

		String devtypeInfo = "";

		DeviceType devtype = device.getType();
		devtypeInfo = devtype.toString();
		Log.d("upnpsearch", "添加设备 device: info-->" + devtypeInfo + " ; " + device.getIdentity().getUdn());
		// 类型为 设备服务器
		if (devtypeInfo.indexOf("MediaServer") > 0)
		{
			DlnaPlayerData.me().addMediaServer(device);
		}
		else
		{
			// 类型为 播放设备
			if (devtypeInfo.indexOf("MediaRenderer") > 0)
			{
				System.out.println("检测MediaRender的数目：" + DlnaPlayerData.me().getMediaRenderers().getCount());
				DlnaPlayerData.me().addMediaRenderer(device);
			}
			else
			{
				// A device that is neither server nor renderer may still embed a MediaServer. Only
				// those embedded servers are registered, and the parent device still goes on to
				// the IP step.
				Device[] embeddedDevices = device.getEmbeddedDevices();
				for (int i = 0; i < embeddedDevices.length; i++)
				{
					Device embeddedDevice = embeddedDevices[i];
					devtypeInfo = embeddedDevice.getType().toString();
					if (devtypeInfo.indexOf("MediaServer") > 0)
					{
						DlnaPlayerData.me().addMediaServer(embeddedDevice);
						System.out.println("检测MediaRender的数目：" + DlnaPlayerData.me().getMediaRenderers().getCount());
					}
				}
			}

			// 从设备描述地址中解析出 IP
			String devUuid = null;
			String devIP = null;
			try
			{
				DeviceDetails detail = device.getDetails();
				DeviceIdentity identity = device.getIdentity();
				URI uri = detail.getManufacturerDetails().getManufacturerURI();
				if (uri != null)
				{
					uri.toString();
				}
				devUuid = identity.getUdn().toString();

				// The identity text carries the descriptor URL after the word Descriptor and one
				// separator character. Everything after that point is parsed as a URL, and only
				// its host is kept as the device IP.
				devIP = identity.toString();
				devIP = devIP.substring(devIP.indexOf("Descriptor") + "Descriptor".length() + 1);
				URL ur;
				ur = new URL(devIP);
				devIP = ur.getHost();
			}
			catch (Exception e)
			{
				// Any parse failure leaves devIP null, which skips both the online notice and the
				// control query, so the device never enters the managers.
				e.printStackTrace();
				devIP = null;
			}

			 // Only a device with both a UDN and a host is announced online and queried; the
			 // thread fills devItem asynchronously.
			 if(devUuid!=null && devIP !=null)
			 {
				 Log.e("upnpsearch", "添加设备 search device   IP:"+devIP+" , und:"+device.getIdentity().getUdn());
				 DeviceItem devItem = new DeviceItem();
				 devItem.IP = devIP;
				 devItem.uuid = devUuid;
				 TalksetRemarkDossAction.sendOnline(devIP);
				 ThreadGetControlDeviceInfo thd = new ThreadGetControlDeviceInfo(device,devItem);
				 thd.start();
			 }

		}

	}

	/**
	 * Every manager entry is cleared by UDN first. After that, the device is dropped from the
	 * server list if its type is MediaServer. Renderers are removed from DlnaPlayerData inside
	 * deviceRemove.
	 */
	public void deviceRemoved(Device device)
	{
		if (device == null)
		{
			return;
		}

		// 此处 设备 是 移除的设备
		String deviceuUUID = device.getIdentity().getUdn().toString();
		deviceRemove(deviceuUUID);

		String devtypeInfo = "";
		DeviceType devtype = device.getType();
		devtypeInfo = devtype.toString();

		// 类型为 设备服务器
		if (devtypeInfo.indexOf("MediaServer") > 0)
		{
			DlnaPlayerData.me().removeMediaServer(device);
			Log.d("upnpsearch", "MDS 掉线 device: info-->" + devtypeInfo + " ; " + device.getIdentity().getUdn());
		}
	}

	/**
	 * 删除
	 */
	public void SlavedeviceRemove(String devuuid)
	{
		Log.e("upnpsearchNum1", "设备移除:" + devuuid);
		WASlaveListDeviceManager.me().removeDeviceItemByuuid(devuuid);
	}

	public void deviceRemove(String devuuid)
	{
		Log.e("upnpsearchNum1", "设备移除:" + devuuid);
		// An unknown UUID returns early after releasing the lock, so a device that never finished
		// its control query leaves the selection untouched.
		upnplock.lock();
		DeviceItem offDev = WAUpnpDeviceManager.me().getDeviceItemByuuid(devuuid);
		if (offDev == null)
		{
			upnplock.unlock();
			return;
		}

		// The selection is reset when the lost device is the current one, and also when nothing is
		// selected at all. In both cases "device losed" is broadcast.
		boolean curLosed = false;
		DeviceItem currentDevice = WAApplication.me.CurrentDevice;
		if (currentDevice != null && currentDevice.uuid.equals(devuuid))
		{
			curLosed = true;
		}
		if (currentDevice == null)
		{
			curLosed = true;
		}
		if (curLosed)
		{
			WAApplication.me.CurrentDevice = null;
			WAApplication.me.selectedUUID = "";
			WAApplication.me.sendBroadcast(new Intent("device losed"));
		}
		Device upnpDevice = DlnaPlayerData.me().getMediaRenderByuuid(devuuid);

		Log.e("upnpsearch", "upnpdevice remove:" + upnpDevice);
		// The renderer is removed from the UPnP registry only when the search template exists;
		// otherwise only the app-side lists are cleared.
		if (upnpDevice != null && WAApplication.me.upnptempl != null)
		{
			String uuid = upnpDevice.getIdentity().getUdn().toString();
			Log.e("upnpsearch", "upnpdevice remove: " + uuid);

			Log.e("slaveConfig", " isChecking ...remove from upnplist #1 ,uuid==> " + uuid);
			removeDeviceByRegister(upnpDevice);
		}

		// The provider leaves the pool before the manager entry is removed and before "device
		// removed" is broadcast, so receivers of that broadcast find no provider for this UUID.
		DlnaServiceProviderPool.me().removeDlnaHelper(devuuid);
		DlnaPlayerData.me().removeMediaRenderByuuid(devuuid);

		Log.e("slaveConfig", " isChecking ...remove from upnplist #2" + offDev.ssidName + ",uuid==> " + offDev.uuid);

		WAUpnpDeviceManager.me().removeDeviceItemByuuid(devuuid);

		WAApplication.me.sendBroadcast(new Intent("device removed"));
		upnplock.unlock();
	}

	/**
	 * Casts to the concrete type because the registry has separate removal methods for local and
	 * remote devices. A failure is only logged.
	 */
	private void removeDeviceByRegister(Device upnpDevice)
	{
		Registry registry = WAApplication.me.upnptempl.getRegistry();
		try
		{
			if (registry != null)
			{
				if (upnpDevice instanceof LocalDevice)
				{
					registry.removeDevice((LocalDevice)upnpDevice);
				}
				else if (upnpDevice instanceof RemoteDevice)
				{
					registry.removeDevice((RemoteDevice)upnpDevice);
				}
				Log.e("upnpsearch", "upnpdevice remove: OK");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("upnpsearch", "upnpdevice remove device :error:" + e.getCause());
		}
	}

	/**
	 * Runs on every successful query, not only the first. An existing provider is reused, and only
	 * a new one is executed by the pool, but subscriptions, extended info and media info are
	 * requested each time.
	 */
	public void updateDlna(DeviceItem devItem)
	{
		devItem.devInfoExt.setDeviceUUID(devItem.uuid);

		WAUpnpDeviceManager.me().addDeviceItemByuuid(devItem.uuid, devItem);

		DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(devItem.uuid);
		if (provider == null)
		{
			provider = new DlnaServiceProvider(devItem);
			DlnaServiceProviderPool.me().addDlnaHelper(devItem.uuid, provider);
		}
		provider.makeDlnaSubscriptionAll();
		provider.makeDlnaGetInfoEx(null);
		provider.makeDlnaMediaInfo();
	}

	/**
	 * Slaves reported by a master go only to the slave manager and get no provider here.
	 */
	public void updateSlaveList(DeviceItem devItem)
	{
		devItem.devInfoExt.setDeviceUUID(devItem.uuid);
		WASlaveListDeviceManager.me().addDeviceItemByuuid(devItem.uuid, devItem);
	}

	/**
	 * Queries the device's control info from its own thread. tryGetTime counts the attempts
	 * already sent, and each failure callback starts the next attempt.
	 */
	private class ThreadGetControlDeviceInfo extends Thread
	{
		private int tryGetTime = 0;
		private final int MaxGetTime = 4;
		DeviceItem devItem;
		Device device;

		public ThreadGetControlDeviceInfo(Device device, DeviceItem deviceItem)
		{
			super();
			this.device = device;
			this.devItem = deviceItem;
		}

		public void run()
		{
			super.run();
			Log.w("GetControlDeviceInfo", "开始获取其信息 search device NM IP is " + devItem.uuid + " ; " + devItem.IP);
			getControlDeviceInfo();
		}

		/**
		 * 递归调用
		 */
		private void getControlDeviceInfo()
		{
			// With MaxGetTime at 4, calls one to four each send a query, and a fifth call sees
			// tryGetTime at 4. After four failures the device is therefore removed from the
			// registry, so a later discovery can add it again.
			if (tryGetTime >= MaxGetTime)
			{
				Log.e("GetControlDeviceInfo", devItem.uuid + " 的信息 没能成功获取，无法上线 ; 剔除设备 以便 其重新上线");

				UpnpBrowseRegistryListener.this.removeDeviceByRegister(device);

				return;
			}
			tryGetTime++;

			Log.w("GetControlDeviceInfo", devItem.uuid + " 的信息尝试获取中,尝试次数:" + tryGetTime);

			DlnaServiceProvider.makeDlnaGetControlDeviceInfo(device, new IDlnaQueryListener()
			{
				@Override
				public void onSuccess(Map datamap)
				{

					String MultiType = null;
					String SlaveMask = null;

					Map data = datamap;
					// A reply without MultiType ends the handling silently: the device gets no
					// role, no manager entry and no broadcast.
					if (data != null && data.containsKey("MultiType"))
					{
						MultiType = data.get("MultiType").toString();
						SlaveMask = data.get("SlaveMask").toString();
					}
					else
					{
						return;
					}

					// MultiType 1 means master and 0 means slave. Any other value records "unkown"
					// and returns before any list is touched.
					if (MultiType.equals("1"))
					{
						devItem.pendSlave = "master";
					}
					else if (MultiType.equals("0"))
					{
						devItem.pendSlave = "slave";
					}
					else
					{
						devItem.pendSlave = "unkown";
						return;
					}

					String Status;
					// Status holds the device properties as JSON. Its SSID, name and release fill
					// devItem, the release is saved per UUID, and a SlaveMask of 1 becomes "mask".
					if (data.containsKey("Status"))
					{
						Status = data.get("Status").toString();
						DeviceProperty item = DeviceProperty.withJsonConvert(Status);
						devItem.devStatus = item;

						devItem.pendMask = SlaveMask.equals("1") ? "mask" : "unmask";
						devItem.ssidName = item.ssid;
						devItem.Name = item.DeviceName;
						Log.e("upnpsearch", "updateSlave  设备上线#1==>status===>" + devItem.ssidName + "," + devItem.Name);
						LocalDeviceBuildDate.saveBuildDate(WAApplication.me, devItem.uuid, item.release);
					}

					if (MultiType.equals("1"))// 主设备模式
					{
						// A device now reporting master is dropped from the slave list first, so
						// it is never listed under both roles.
						WASlaveListDeviceManager.me().removeDeviceItemByuuid(devItem.uuid);

						Log.e("upnpsearch", "updateSlave  主设备上线#1==>" + devItem.ssidName + "," + devItem.Name);
						updateDlna(devItem);

						String SlaveList;
						if (data.containsKey("SlaveList"))
						{
							try
							{
								SlaveList = data.get("SlaveList").toString();
								// The expected shape is an object with a slaves count, plus a
								// slave_list array read only when that count is above zero. Each
								// entry becomes a slave whose Router and RouterAlias point at this
								// master. A JSON error abandons the rest of the list, but the
								// master is already registered by then.
								JSONObject jsobj = new JSONObject(SlaveList);
								int slaves = jsobj.getInt("slaves");
								if (slaves > 0)
								{
									JSONArray jsarr = jsobj.getJSONArray("slave_list");
									for (int i = 0; i < jsarr.length(); i++)
									{
										DeviceItem item = DeviceItem.withJsonConvert(jsarr.getJSONObject(i));
										item.Router = devItem.uuid;
										item.RouterAlias = devItem.Name;
										updateSlaveList(item);
										// When isWifiConnectAP is false, a slave that is already
										// known as a UPnP device gets the same router link.
										if (!WAApplication.me.isWifiConnectAP)
										{
											DeviceItem upnpSlave = WAUpnpDeviceManager.me().getDeviceItemByuuid(item.uuid);
											if (upnpSlave != null)
											{
												upnpSlave.Router = devItem.uuid;
												upnpSlave.RouterAlias = devItem.Name;
											}
										}
										Log.e("upnpsearch", "updateSlave in slave list ==>" + devItem.ssidName + " , " + item.ssidName);
									}
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					else if (MultiType.equals("0"))// 子设备模式
					{
						Log.e("upnpsearch", "updateSlave  子设备上线#1==>" + devItem.ssidName + "," + devItem.Name);
						// With isWifiConnectAP set, a slave is registered as is. Otherwise it is
						// tied to the first listed master if one exists, and registered without a
						// router if none does.
						if (WAApplication.me.isWifiConnectAP)
						{
							updateDlna(devItem);
						}
						else
						{
							List<DeviceItem> masterList = WAUpnpDeviceManager.me().getUpnpDeviceMasterList();
							if (masterList.size() > 0)
							{
								DeviceItem master = masterList.get(0);
								devItem.Router = master.uuid;
								devItem.RouterAlias = master.Name;
								updateDlna(devItem);
							}
							else
							{
								updateDlna(devItem);
							}
						}
					}

					WAApplication.me.sendBroadcast(new Intent("device added"));
				}

				@Override
				public void onFailure(Throwable error)
				{
					error.printStackTrace();
					Log.w("GetControlDeviceInfo", devItem.uuid + " 请求设备状态失败，再次请求:" + error.getMessage());

					// The retry reuses this thread object's tryGetTime, so repeated failures
					// across callbacks still stop at MaxGetTime.
					getControlDeviceInfo();
				}

				private boolean isMasterWF(String masterSSIDName)
				{
					String curWFSSID = WifiIPUtil.getConnectWifiSSID(app);
					boolean isMasterWF = false;
					if (curWFSSID != null)
					{
						if (WAApplication.makeSSIDNoneQuoted(curWFSSID).equals(WAApplication.makeSSIDNoneQuoted(masterSSIDName)))
						{
							isMasterWF = true;
						}
					}
					return isMasterWF;
				}

			});
		}

	}

}
