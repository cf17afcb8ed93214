/*
 * Shows a device's properties as a tappable list and runs the settings reached from it: SSID
 * rename, prompt language, device password, factory reset and firmware update. onCreate builds the
 * views, then fills the list in one of two ways. For a slave device while the phone is on the
 * device's access point, it uses the cached device item; otherwise it makes an asynchronous
 * property request. updateUI turns a DeviceProperty into ordered DeviceSettingItem rows, and taps
 * dispatch on each row's option type to dialog helpers that send changes through
 * DeviceSettingAction. Every action targets the application-wide deviceItem, and the password,
 * language, SSID and reset flows end by closing the page after a fixed 3 s delay or through
 * CountDownTimer.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.backupmode.BackupmodeController;
import com.galsaza.action.backupmode.IBackupmodeListener;
import com.galsaza.action.updatefirmware.FirmwareNameUtils;
import com.galsaza.action.updatefirmware.FirmwareVersionChecker;
import com.galsaza.adapter.AboutDeviceAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalDeviceBuildDate;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceSettingItem;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.InputerChecker;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.view.dlg.DlgAliasEditor;
import com.galsaza.view.dlg.DlgDeviceLanguageSetting;
import com.galsaza.view.dlg.DlgDevicePwdSetting;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgLoadingProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AboutDeviceActivity extends Activity implements IInitView {

	Button vBack = null;
	TextView vTitle = null;

	TextView vdevname;
	TextView vdevmacip;
	TextView vdevbuilddate;
	TextView vdevuuid;
	TextView vdevfirmware;
	TextView vdevversion;
	TextView vdeverthip;
	LocalWifiPwd pwdProxy;
	ListView vListView = null;
	AboutDeviceAdapter aboutDeviceAdapter = null;
	/**
	 * Built and locked in initView so it cannot be dismissed by the user; only showDlgLoading
	 * shows or hides it.
	 */
	DlgLoadingProgress dlgLoading;

	/**
	 * One warning dialog shared by the reset and reboot flows; each flow installs its own listener
	 * before showing it, so the last caller's listener is the one that fires.
	 */
	DlgLinkWarning dlgWarning;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed page closes
	 * posted through it run on the UI thread.
	 */
	Handler uihd = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_device);

		// initView also triggers the first property load, so the list may be filled before
		// bindSlots attaches the tap handler and before initUtils creates pwdProxy; pwdProxy is
		// only used later from dialogs.
		initView();
		bindSlots();
		initUtils();
		// Registers with the activity manager; closePage removes it again before finishing.
		WAActivityManager.me().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Gate for list taps: set true only when the remote property request succeeds, so on the
	 * cached slave path and after a failed request every tap is ignored.
	 */
	private boolean bSuccess = false;
	/**
	 * Row labels keyed by Byte; a lookup must pass a byte-typed option constant, because a key
	 * that boxes to another type finds nothing and the row gets a null label.
	 */
	HashMap<Byte, String> labelMap = new HashMap<Byte, String>();

	/**
	 * Must run before loadDeviceProperty, since updateUI may run synchronously on the cached path
	 * and reads labels from this map.
	 */
	private void initLabelMap(Map<Byte, String> labelMap) {
		labelMap.put((byte) 0, getString(R.string.devproperty_DeviceName));
		labelMap.put((byte) 3, getString(R.string.devproperty_FirmwareVersion));
		labelMap.put((byte) 2, getString(R.string.devproperty_HardwareVersion));
		labelMap.put((byte) 6, getString(R.string.devproperty_EthernetIP));
		labelMap.put((byte) 9, getString(R.string.devproperty_Language));
		labelMap.put((byte) 5, getString(R.string.devproperty_LANIP));
		labelMap.put((byte) 10, getString(R.string.devproperty_DevicePassword));
		labelMap.put((byte) 11, getString(R.string.devproperty_RestoreFactorySettings));
		labelMap.put((byte) 8, getString(R.string.devproperty_Router));
		labelMap.put((byte) 1, getString(R.string.devproperty_SSID));
		labelMap.put((byte) 4, getString(R.string.devproperty_UUID));
		labelMap.put((byte) 7, getString(R.string.devproperty_BuildDate));
	}

	private void loadDeviceProperty() {
		// 获取设备信息
		DeviceItem devitem = WAApplication.me.deviceItem;
		// 如果是第二音箱
		if (devitem.pendSlave.equals("slave") && WAApplication.me.isWifiConnectAP) {
			// Slave path: the property is assembled from the cached device item, and the build
			// date is read from local storage by uuid; language and securemode stay unset, so
			// their rows are skipped in updateUI.
			DeviceProperty dp = new DeviceProperty();
			dp.DeviceName = devitem.Name;
			dp.ssid = devitem.ssidName;
			dp.uuid = devitem.uuid;
			dp.apcli0 = devitem.IP;
			dp.essid = devitem.RouterAlias;
			dp.firmware = devitem.Version;
			dp.uuid = devitem.uuid;
			dp.release = LocalDeviceBuildDate.readBuildDate(WAApplication.me, devitem.uuid);
			updateUI(dp);
		} else { // 第一音箱处理过程
			// The progress dialog stays up until one of the two callbacks below hides it.
			WAApplication.me.showProgDlg(this, true, getString(R.string.pleasewait));
			devitem = WAApplication.me.deviceItem;
			DeviceSettingAction.requestDeviceProperty(devitem, new DeviceSettingAction.IDevicePropertyRequest() {

				@Override
				public void onSuccess(final String content, final DeviceProperty deviceProperty) {
					// The request callback may arrive off the main thread, so the flag, dialog and
					// list are updated on the UI thread.
					AboutDeviceActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							bSuccess = true;
							WAApplication.me.showProgDlg(AboutDeviceActivity.this, false, null);

							updateUI(deviceProperty);

						}
					});
				}

				@Override
				public void onFailed(Throwable e) {
					// On failure the list keeps its previous rows (empty on first load), and
					// because bSuccess is false, taps stay ignored.
					bSuccess = false;
					WAApplication.me.showProgDlg(AboutDeviceActivity.this, false, null);
				}

			});
		}

	}

	/**
	 * Rebuilds the whole list from scratch. Rows are appended in a fixed order: router, name,
	 * SSID, IP, firmware, build date, language, password, UUID, reset. The tap handler indexes the
	 * adapter's list by position, so this order is also the click mapping.
	 */
	private void updateUI(DeviceProperty deviceProperty) {
		if (deviceProperty == null) {
			return;
		}

		List<DeviceSettingItem> tmpList = new ArrayList<DeviceSettingItem>();

		try {
			// Reads the name, IP, role and update flags from the global device item rather than
			// from the property, so both sources must describe the same device.
			DeviceItem devitem = WAApplication.me.deviceItem;

			if (deviceProperty.essid != null) {
				DeviceSettingItem itemEssid = new DeviceSettingItem();
				itemEssid.option_Type = DeviceSettingItem.OPTION_ROUTER;
				itemEssid.strContent = ": " + deviceProperty.essid;
				itemEssid.strName = labelMap.get(DeviceSettingItem.OPTION_ROUTER);
				itemEssid.bVisible = true;
				itemEssid.bEnable = true;
				tmpList.add(itemEssid);
			}

			// 设备名称
			if (devitem.Name.trim().length() == 0) {
				DeviceSettingItem itemName = new DeviceSettingItem();
				itemName.option_Type = DeviceSettingItem.OPTION_DEVICE_NAME;

				itemName.strContent = ": " + deviceProperty.ssid;
				itemName.strName = labelMap.get(DeviceSettingItem.OPTION_DEVICE_NAME);
				itemName.bVisible = true;
				itemName.bEnable = true;
				tmpList.add(itemName);
			} else {
				DeviceSettingItem itemName = new DeviceSettingItem();
				itemName.option_Type = DeviceSettingItem.OPTION_DEVICE_NAME;
				itemName.strContent = ": " + devitem.Name;
				itemName.strName = labelMap.get(DeviceSettingItem.OPTION_DEVICE_NAME);
				itemName.bVisible = true;
				itemName.bEnable = true;

				tmpList.add(itemName);
			}

			// 设备Wifi下拉SSID
			if (deviceProperty.ssid != null) {
				DeviceSettingItem itemSsid = new DeviceSettingItem();
				itemSsid.bVisible = true;

				// For a slave the SSID row is disabled, and doChangeSsid checks bEnable and then
				// does nothing.
				if (devitem.pendSlave.endsWith("slave")) {
					itemSsid.iMoreStatus = 0;
					itemSsid.bEnable = false;
				} else {
					itemSsid.iMoreStatus = 0;
					itemSsid.bEnable = true;
				}
				itemSsid.option_Type = DeviceSettingItem.OPTION_SSID;
				itemSsid.strContent = ": " + deviceProperty.ssid;
				itemSsid.strName = labelMap.get(DeviceSettingItem.OPTION_SSID);
				tmpList.add(itemSsid);
			}

			// 获取设备IP
			if (devitem.IP != null) {
				DeviceSettingItem itemIP = new DeviceSettingItem();
				itemIP.option_Type = DeviceSettingItem.OPTION_LOC_IP;
				itemIP.strContent = ": " + devitem.IP;
				itemIP.strName = labelMap.get(DeviceSettingItem.OPTION_LOC_IP);
				itemIP.bVisible = true;
				itemIP.bEnable = true;
				tmpList.add(itemIP);
			}

			// 获取设备固件版本
			if (deviceProperty.firmware != null) {
				String fwname = FirmwareNameUtils.getFwname(deviceProperty.firmware);

				DeviceSettingItem itemFM = new DeviceSettingItem();
				// iMoreStatus 2 marks the firmware row when an update is flagged by either status
				// source or the device is in backup build mode; otherwise it is 0.
				if (devitem.devStatus.hasNewVersion() || devitem.devInfoExt.getVerUpdateFlag() == 1 || devitem.devStatus.isBuildBackup()) {
					itemFM.iMoreStatus = 2;
				} else {
					itemFM.iMoreStatus = 0;
				}

				itemFM.option_Type = DeviceSettingItem.OPTION_FIREWARE_VER;
				itemFM.strContent = ": " + fwname;
				itemFM.strName = labelMap.get(DeviceSettingItem.OPTION_FIREWARE_VER);
				itemFM.bVisible = true;
				itemFM.bEnable = true;
				tmpList.add(itemFM);
			}

			// 设备生成日期
			if (deviceProperty.release != null) {
				DeviceSettingItem itemDate = new DeviceSettingItem();
				itemDate.option_Type = DeviceSettingItem.OPTION_TIME;
				itemDate.strContent = ": " + deviceProperty.release;
				itemDate.strName = labelMap.get(DeviceSettingItem.OPTION_TIME);
				itemDate.bVisible = true;
				itemDate.bEnable = true;
				tmpList.add(itemDate);
			}

			// 语音提示语言
			if (!devitem.pendSlave.equals("slave") && deviceProperty.language != null) {
				DeviceSettingItem itemLanguage = new DeviceSettingItem();
				itemLanguage.option_Type = DeviceSettingItem.OPTION_LAN;
				itemLanguage.strContent = ": " + deviceProperty.language.toUpperCase();
				itemLanguage.strName = labelMap.get(DeviceSettingItem.OPTION_LAN);
				itemLanguage.iMoreStatus = 1;
				itemLanguage.bVisible = true;
				if (itemLanguage.bVisible) {
					itemLanguage.bEnable = true;
					tmpList.add(itemLanguage);
				}
			}

			// 设备密码
			if (!devitem.pendSlave.equals("slave") && deviceProperty.securemode != null) {
				String securemode = deviceProperty.securemode.trim();

				DeviceSettingItem itemPwd = new DeviceSettingItem();
				// Only the exact trimmed value "0" shows the off text; any other value, such as
				// "1" or "", shows on.
				if (securemode.equals("0")) {
					itemPwd.strContent = ": " + getString(R.string.dev_password_status_off);
				} else {
					itemPwd.strContent = ": " + getString(R.string.dev_password_status_on);
				}
				itemPwd.strName = labelMap.get(DeviceSettingItem.OPTION_PASSWORD);
				itemPwd.iMoreStatus = 1;
				itemPwd.option_Type = DeviceSettingItem.OPTION_PASSWORD;
				itemPwd.bVisible = true;
				itemPwd.bEnable = true;
				tmpList.add(itemPwd);
			}

			// 设备UUID
			if (deviceProperty.uuid != null) {
				DeviceSettingItem itemUuid = new DeviceSettingItem();
				itemUuid.option_Type = DeviceSettingItem.OPTION_UUID;
				itemUuid.strContent = ": " + deviceProperty.uuid;
				itemUuid.strName = labelMap.get(DeviceSettingItem.OPTION_UUID);
				itemUuid.bVisible = true;
				itemUuid.bEnable = true;
				tmpList.add(itemUuid);
			}

			// Uses the same condition as the password row, so the reset row appears exactly when
			// the password row does.
			if (!devitem.pendSlave.equals("slave") && deviceProperty.securemode != null) {
				DeviceSettingItem itemRefactory = new DeviceSettingItem();
				itemRefactory.option_Type = DeviceSettingItem.OPTION_REFACTORY;
				itemRefactory.strContent = "";
				itemRefactory.strName = labelMap.get(DeviceSettingItem.OPTION_REFACTORY);
				itemRefactory.bVisible = true;
				itemRefactory.bEnable = true;
				tmpList.add(itemRefactory);
			}

			aboutDeviceAdapter.SetAboutDeviceInfo(tmpList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		dlgWarning = new DlgLinkWarning(this);
		vBack = (Button) findViewById(R.id.vback);
		vTitle = (TextView) findViewById(R.id.vtitle);

		vListView = (ListView) findViewById(R.id.vlist);
		vTitle.setText(getString(R.string.dev_information).toUpperCase());

		// The adapter receives the application context, not the activity.
		aboutDeviceAdapter = new AboutDeviceAdapter(getApplicationContext());
		vListView.setAdapter(aboutDeviceAdapter);

		dlgLoading = new DlgLoadingProgress(this);
		dlgLoading.setCanceledOnTouchOutside(false);
		dlgLoading.setCancelable(false);
		
		// Labels are filled before the load that reads them.
		initLabelMap(labelMap);
		loadDeviceProperty();
	}

	@Override
	public void bindSlots() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plain back: finishes without the activity-manager removal that closePage
				// performs.
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});

		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!bSuccess)
					return;
				// Position maps directly onto the row list set by updateUI.
				DeviceSettingItem item = aboutDeviceAdapter.GetAboutDeviceInfo().get(position);
				switch (item.option_Type) {
				case DeviceSettingItem.OPTION_REFACTORY:
					doRefactory();
					break;
				case DeviceSettingItem.OPTION_PASSWORD:
					// strContent still carries the ": " display prefix, so the dialog receives
					// text such as ": " plus the on/off label.
					doSetDevicePassword(item.strContent);
					break;

				case DeviceSettingItem.OPTION_SSID:
					doChangeSsid(item);
					break;
				case DeviceSettingItem.OPTION_LAN:
					// Also passed with its ": " prefix, e.g. ": EN".
					doSetDeviceLanguage(item.strContent.toString());
					break;
				case DeviceSettingItem.OPTION_FIREWARE_VER:
					DeviceItem devItem = WAApplication.me.deviceItem;
					// Looks the device up afresh by uuid in the UPnP manager; if it is not found,
					// the backup check returns false and the normal update flow runs on the global
					// item.
					DeviceItem tmpItem = WAUpnpDeviceManager.me().getDeviceItemByuuid(devItem.uuid);
					if (isBuildBackupmodeClickUpdate(tmpItem)) {
						break;
					}
					doUpdateDevice(devItem);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Returns true when the device is in backup build mode and a warning has been shown, telling
	 * the caller to skip the normal update; returns false for null or for other modes.
	 */
	public boolean isBuildBackupmodeClickUpdate(DeviceItem item) {
		if(item != null && item.devStatus.isBuildBackup()) {
			final DlgLinkWarning warningDlg = new DlgLinkWarning(this);
			warningDlg.setDlgHinter(getResources().getString(R.string.hint_build_backup_internet_one));
			warningDlg.showCancelButton(false);
			warningDlg.showConfirmButton(true);
			warningDlg.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
				@Override
				public void onConfirm(Dialog dlg) {
					dlg.dismiss();
					BackupmodeController.showWarning(AboutDeviceActivity.this, item, new IBackupmodeListener() {
						@Override
						public void onInternetStatus(boolean isInternetAccessed) {
							if(item != null) {
								if(isInternetAccessed) {
									// The global deviceItem is replaced before either screen
									// starts, since the next screen works on that shared item.
									WAApplication.me.deviceItem = item;
									startActivity(new Intent(AboutDeviceActivity.this, DeviceNewUpgradeActivity.class));
								} else {
									WAApplication.me.deviceItem = item;
									Intent in = new Intent(AboutDeviceActivity.this, DeviceConnectAPActivity.class);
									// CLEAR_TOP brings an existing instance of the access-point
									// screen forward and removes activities above it, instead of
									// stacking a new copy.
									in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									AboutDeviceActivity.this.startActivity(in);
								}
							}
							
						}
					});
				}
				@Override
				public void onCancel(Dialog dlg) {
					dlg.dismiss();
				}
			});
			warningDlg.show();
			return true;
		}
		return false;
	}

	@Override
	public void initUtils() {
		pwdProxy = new LocalWifiPwd(this);
		SysVolumeHelper.setVolumeStreamTypeInActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	void doSetDevicePassword(String strStatus) {
		// The SSID is captured before the dialog opens, so the locally stored password is keyed to
		// the device as it was when the dialog was shown.
		final String strDevSSID = WAApplication.me.deviceItem.ssidName;

		DlgDevicePwdSetting dlgPwd = new DlgDevicePwdSetting(this);
		dlgPwd.SetCurrPwdStatus(strStatus);
		dlgPwd.setOnPwdSubmitListener(new DlgDevicePwdSetting.OnPwdSubmitListener() {

			@Override
			public void onSubmitWPAPSK(Dialog dlg, String password) {
				// Invalid input only toasts; the dialog is still dismissed below, so the user must
				// reopen it to retry.
				if (InputerChecker.isVliadRouterPwd(password)) {

					WAApplication.me.showProgDlg(AboutDeviceActivity.this, true, getString(R.string.ap_config_current_device_going));
					// The local copy is written before the device is told; the page then closes
					// after a fixed 3000 ms without waiting for any reply.
					pwdProxy.writePwd(strDevSSID, password);
					DeviceSettingAction.setDevicePassword(WAApplication.me.deviceItem, password);
					uihd.postDelayed(new Runnable() {
						@Override
						public void run() {
							WAApplication.me.showProgDlg(AboutDeviceActivity.this, false, null);
							closePage();
						}
					}, 3000);
				} else {
					WAApplication.me.toastMessage(AboutDeviceActivity.this, true, getString(R.string.msg_device_pwd_error));
				}
				dlg.dismiss();
			}

			@Override
			public void onSubmitOpen(Dialog dlg) {
				WAApplication.me.showProgDlg(AboutDeviceActivity.this, true, getString(R.string.ap_config_current_device_going));
				// Open mode stores and sends an empty password.
				pwdProxy.writePwd(strDevSSID, "");
				DeviceSettingAction.setDevicePassword(WAApplication.me.deviceItem, "");
				uihd.postDelayed(new Runnable() {
					@Override
					public void run() {
						WAApplication.me.showProgDlg(AboutDeviceActivity.this, false, null);
						closePage();
					}
				}, 3000);
				dlg.dismiss();

			}

			@Override
			public void onCancel(Dialog dlg) {
				dlg.dismiss();
			}

		});
		dlgPwd.show();
	}

	void doUpdateDevice(final DeviceItem devItem) {
		// Same update check as the firmware row's marker, but without the backup-mode case, which
		// the tap handler handles before this method is called.
		if (devItem.devStatus.hasNewVersion() || devItem.devInfoExt.getVerUpdateFlag() == 1) {
			final DlgLinkWarning warning = new DlgLinkWarning(this);
			warning.setBtnText(getString(R.string.txt_not_now), getString(R.string.txt_upgrade));
			warning.setDlgHinter(getString(R.string.about_dev_has_newversion) + "  "
					+ FirmwareNameUtils.getFwname(WAApplication.me.deviceItem.devStatus.NewVer));
			warning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
				@Override
				public void onConfirm(Dialog dlg) {
					warning.dismiss();
					// The cancel-click flag is set on both buttons, so choosing upgrade and
					// choosing not now both record the prompt as answered.
					WAApplication.me.deviceItem.devStatus.setCancelClick(true);
					startActivity(new Intent(AboutDeviceActivity.this, DeviceNewUpgradeActivity.class));
					finish();
					overridePendingTransition(0, R.anim.push_right_out);
				}

				@Override
				public void onCancel(Dialog dlg) {
					warning.dismiss();
					WAApplication.me.deviceItem.devStatus.setCancelClick(true);
				}
			});
			warning.show();
		} else {
			// No update is known, so a check is started instead; its progress is not tied to this
			// page in this method.
			DeviceSettingAction.startCheckUpdate(WAApplication.me.deviceItem);
		}
	}

	void doSetDeviceLanguage(String strCurrLan) {
		DlgDeviceLanguageSetting dlgLan = new DlgDeviceLanguageSetting(this);
		dlgLan.SetCurrLan(strCurrLan);
		dlgLan.setOnLanSubmitListener(new DlgDeviceLanguageSetting.IOnLanSubmitListener() {

			@Override
			public void onCancel(Dialog dlg) {
				dlg.dismiss();
			}

			@Override
			public void onConfirm(Dialog dlg, String strLan) {
				WAApplication.me.showProgDlg(AboutDeviceActivity.this, true, getString(R.string.ap_config_current_device_going));
				DeviceSettingAction.setDeviceLanguage(WAApplication.me.deviceItem, strLan);
				// As with the password, the page closes after a fixed 3000 ms regardless of the
				// device's answer.
				uihd.postDelayed(new Runnable() {
					@Override
					public void run() {
						WAApplication.me.showProgDlg(AboutDeviceActivity.this, false, null);
						closePage();
					}
				}, 3000);
				dlg.dismiss();
			}
		});
		dlgLan.show();
	}

	// Makes device refactory
	void doRefactory() {
		// The shared warning dialog gets the reset text and listener each time this runs.
		dlgWarning.setDlgHinter(getString(R.string.msg_refactory_label));
		dlgWarning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {

			@Override
			public void onConfirm(Dialog dlg) {
				dlg.dismiss();
				DeviceItem d = WAApplication.me.deviceItem;
				final String uuid = d.uuid;

				WAApplication.me.showProgDlg(AboutDeviceActivity.this, true, getString(R.string.pleasewait));
				DeviceSettingAction.makeDeviceRefactory(WAApplication.me.deviceItem, new WAAysncRequestHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// On success, CountDownTimer drops the device from the browse list and
						// then closes the page.
						new CountDownTimer(uuid).timeCountDown();
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// On failure only the progress dialog is hidden; the page stays open.
						WAApplication.me.showProgDlg(AboutDeviceActivity.this, false, null);
					}

				});

			}

			@Override
			public void onCancel(Dialog dlg) {
				dlg.dismiss();
			}
		});
		dlgWarning.show();
	}

	void doReboot(final int pos) {
		dlgWarning.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
			@Override
			public void onConfirm(Dialog dlg) {
				dlg.dismiss();
				DeviceItem d = WAApplication.me.deviceItem;
				final String uuid = d.uuid;
				// No progress dialog is shown here; a success still starts the same
				// countdown-and-close sequence as reset.
				DeviceSettingAction.makeDeviceReboot(d, new WAAysncRequestHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						new CountDownTimer(uuid).timeCountDown();
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});

			}

			@Override
			public void onCancel(Dialog dlg) {
				dlg.dismiss();
			}
		});
		dlgWarning.show();
	}

	void doChangeSsid(DeviceSettingItem item) {
		// Disabled rows (the slave case) open nothing.
		if (item.bEnable) {
			DlgAliasEditor aliasDlg = new DlgAliasEditor(this);
			aliasDlg.setDlgTitle(getString(R.string.title_setting_device_ssid));
			aliasDlg.setDlgPlaceHolder(getString(R.string.title_setting_device_ssid_holder));
			aliasDlg.setEditListener(new DlgAliasEditor.IAliasEditorListener() {

				@Override
				public void onConfirm(Dialog dlg, String content) {
					dlg.dismiss();
					DeviceItem d = WAApplication.me.deviceItem;
					final String uuid = d.uuid;
					WAApplication.me.showProgDlg(AboutDeviceActivity.this, true, getString(R.string.pleasewait));
					// The new SSID is trimmed before sending; an all-space entry sends an empty
					// string.
					DeviceSettingAction.setDeviceSsid(d, content.trim(), new WAAysncRequestHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							new CountDownTimer(uuid).timeCountDown();
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							error.printStackTrace();
							// On failure the page closes immediately, unlike the reset flow, which
							// keeps the page open.
							closePage();
						}

					});
				}

			});

			aliasDlg.show();
		}
	}

	/**
	 * Common exit for the setting flows: hides the progress dialog, removes the page from the
	 * activity manager, then finishes with a left-slide animation.
	 */
	private void closePage() {
		WAApplication.me.showProgDlg(this, false, null);
		WAActivityManager.me().finishActivity(this);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Posts to the UI thread so status callbacks from any thread can drive the dialog; shown=true
	 * updates the title and shows the dialog if needed, and shown=false dismisses it.
	 */
	private void showDlgLoading(final boolean shown, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shown) {
					dlgLoading.setDlgTitle(msg);
					// The title is updated even when the dialog is already visible, so repeated
					// progress calls refresh the text without showing it twice.
					if (!dlgLoading.isShowing()) {
						dlgLoading.show();
					}
				} else {
					dlgLoading.dismiss();
				}
			}
		});
	}

	// Removes the device from the browse list every 3 s, then closes the page after MAX_COUNT ticks
	private final class CountDownTimer extends Timer {
		/**
		 * Captured when the countdown starts so the removal targets that device even if the global
		 * deviceItem changes meanwhile.
		 */
		String uuid;
		final int MAX_COUNT = 3;
		/**
		 * Atomic because ticks run on the Timer's own thread.
		 */
		AtomicInteger count = new AtomicInteger(0);

		public CountDownTimer(String uuid) {
			this.uuid = uuid;
		}

		/**
		 * Runs at once, then every 3000 ms, on the Timer's background thread.
		 */
		public void timeCountDown() {
			scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// With MAX_COUNT 3, the ticks at 0 s and 3 s make the count 1 and 2 and remove
					// the device; the tick at 6 s makes it 3 and closes the page.
					if (count.addAndGet(1) >= MAX_COUNT) {
						// The first cancel stops this task; the second stops the Timer and ends
						// its thread, so no further ticks run.
						cancel();
						CountDownTimer.this.cancel();
						WAApplication.me.showProgDlg(AboutDeviceActivity.this, false, null);
						closePage();
						return;
					}
					WAApplication.me.upnpBrowseListener.deviceRemove(uuid);
				}
			}, 0, 3000);
		}
	}

	/**
	 * Maps firmware-update status callbacks to a toast and the loading dialog: statuses that
	 * continue keep the dialog shown with new text, and terminal ones hide it.
	 */
	final FirmwareVersionChecker.OnUpdateStatusListener statusListener = new FirmwareVersionChecker.OnUpdateStatusListener() {
		// Keeps a direct reference to the activity for toasts issued from inside this listener.
		final Activity activity = AboutDeviceActivity.this;

		@Override
		public void onTimeout() {
			String msg = getString(R.string.dev_update_msg_timeout);
			WAApplication.me.toastMessage(activity, true, msg);
			showDlgLoading(false, msg);
		}

		@Override
		public void on40() {
			String msg = getString(R.string.dev_update_msg_40_download_ok);
			WAApplication.me.toastMessage(activity, true, msg);
			showDlgLoading(true, msg);
		}

		@Override
		public void on32() {
			String msg = getString(R.string.dev_update_msg_32_update_starting);
			WAApplication.me.toastMessage(activity, true, msg);
			showDlgLoading(true, msg);
		}

		@Override
		public void on31() {
			String msg = getString(R.string.dev_update_msg_31_firmware_error);
			WAApplication.me.toastMessage(activity, true, msg);
			showDlgLoading(false, msg);
		}

		@Override
		public void on25() {
			String msg = getString(R.string.dev_update_msg_25_downloading);
			WAApplication.me.toastMessage(activity, true, msg);
			showDlgLoading(true, msg);
		}

		@Override
		public void on22() {
			String msg = getString(R.string.dev_update_msg_22_download_fail);
			WAApplication.me.toastMessage(activity, true, msg);
			showDlgLoading(false, msg);
		}

		@Override
		public void on20() {
			String msg = getString(R.string.dev_update_msg_20_nover);
			WAApplication.me.toastMessage(activity, true, msg);
			showDlgLoading(false, msg);
		}

		@Override
		public void on10() {
			String msg = getString(R.string.dev_update_msg_10_checking);
			showDlgLoading(true, msg);
		}

		@Override
		public void onStart() {
			// Reuses on10 for the dialog text and adds the toast that on10 itself does not show.
			on10();
			String msg = getString(R.string.dev_update_msg_10_checking);
			WAApplication.me.toastMessage(activity, true, msg);
		}

		@Override
		public void onStartFailed() {
			// A failed start is reported exactly like on22.
			on22();
		}

		@Override
		public void onPercentStart() {
			String msg = getString(R.string.dev_update_msg_upgrade_start);
			showDlgLoading(true, msg);
		}

		@Override
		public void onPercent(final int percent) {
			// At 100 the success text is shown, the dialog is hidden and the page finishes; any
			// other value refreshes the progress text.
			if (percent == 100) {
				String msg = getString(R.string.dev_update_msg_upgrade_ok);
				WAApplication.me.toastMessage(activity, true, msg);
				showDlgLoading(false, msg);
				finish();
			} else {
				String msgFm = getString(R.string.dev_update_msg_upgrade_goon);
				// The resource text is a format template with the percent as its only argument,
				// e.g. 45 fills in 45.
				String msg = String.format(msgFm, percent);
				showDlgLoading(true, msg);
				AboutDeviceActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}

				});
			}
		}

		@Override
		public void onPercentFailed() {
			String msg = getString(R.string.dev_update_msg_upgrade_failed);
			WAApplication.me.toastMessage(activity, true, msg);
			showDlgLoading(false, msg);
			finish();
		}

		@Override
		public void onAbortUpgrade() {
			// An inline literal rather than a string resource, so this message is not localized;
			// the dialog is hidden.
			String msg = "升级进度检测中断";
			WAApplication.me.toastMessage(activity, true, msg);
			showDlgLoading(false, msg);
		}
	};
}
