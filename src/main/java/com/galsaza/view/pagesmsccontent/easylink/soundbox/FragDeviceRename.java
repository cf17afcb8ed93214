/*
 * Lets the user rename the current device, either by picking a preset name on a wheel or by typing
 * a custom one, and checks the name against names already in use before saving it. onCreateView
 * reuses one inflated view and sets it up through initView, bindSlots and initUtils. onResume
 * fills the text field from the device's Name, or from its SSID when Name is blank. Pressing OK
 * runs updateDeviceName, which gathers the names already taken, and then onChecked, which stores
 * the alias, sends the rename by a path chosen from pendSlave and the Wi-Fi mode, shows a wait
 * dialog and returns to the device home page after 3 seconds.
 */
package com.galsaza.view.pagesmsccontent.easylink.soundbox;

import com.views.view.wheel.WheelView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.DeviceAliasAction;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class FragDeviceRename extends FragEasyLinkBackBase implements IInitView {
	/**
	 * The inflated layout is kept in this field across onCreateView calls, so the fields and wheel
	 * keep their state when the view is created again.
	 */
	private View cview = null;
	private WheelView vWheelView = null;
	private EditText vNewNameEditText = null;
	private TextView vBtnOK = null;

	/**
	 * Wheel entries are loaded from resources in initView. The field is static, so every instance
	 * of this page shares it.
	 */
	private static String[] strArrName = null;
	/**
	 * Holds the text the user typed while the editable entry was selected. It is seeded in
	 * onResume and restored when the wheel comes back to index 2.
	 */
	private String strNewName = "";

	private DeviceAliasAction aliasAction = new DeviceAliasAction();

	// 记录下拉列表是否点到编辑项
	private boolean bEdit = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once. On later calls the cached view is detached from its old
		// parent first, because Android throws IllegalStateException when a view that already has
		// a parent is added again.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_link_device_rename, null);
		} else if (cview.getParent() != null) {
			ViewGroup parent = (ViewGroup) cview.getParent();
			parent.removeView(cview);
		}

		initView();
		bindSlots();
		initUtils();

		this.bindSlots4StepPrevNext(cview);
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();

		DeviceItem devitem = WAApplication.me.deviceItem;
		// A null or whitespace-only Name falls back to the SSID. For example, a Name of "  " shows
		// devStatus.ssid instead.
		if (devitem.Name != null && devitem.Name.trim().length() != 0) {
			strNewName = devitem.Name;
		} else {
			strNewName = devitem.devStatus.ssid;
		}

		vNewNameEditText.setText(strNewName);
	}

	@Override
	public void initView() {
		vBtnOK = (TextView) cview.findViewById(R.id.vbtnOK);
		vWheelView = (WheelView) cview.findViewById(R.id.vwheelview);
		vNewNameEditText = (EditText) cview.findViewById(R.id.vname);

		strArrName = WAApplication.me.getResources().getStringArray(
				R.array.devicemanage_devicerename_list_002);

		vWheelView.setOffset(2);
		vWheelView.setItems(Arrays.asList(strArrName));
		vWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Index 2 is treated as the editable entry: the field is unlocked and shows the
				// user's own text with the cursor at the end. Any other index locks the field and
				// shows the preset item.
				if (selectedIndex == 2) {
					bEdit = true;
					vNewNameEditText.setEnabled(true);
					vNewNameEditText.setClickable(true);
					vNewNameEditText.setText(strNewName);
					vNewNameEditText.requestFocus();
					vNewNameEditText.setSelection(strNewName.length());
				} else {
					// bEdit is cleared before setText, so the afterTextChanged callback skips this
					// change and the preset name never overwrites the user's typed text in
					// strNewName.
					bEdit = false;
					vNewNameEditText.setEnabled(false);
					vNewNameEditText.setClickable(false);
					vNewNameEditText.setText(item);
				}
			}
		});

		setPrevTitle(cview, getString(R.string.global_back));

		showNextView(cview, false);
	}

	@Override
	public void bindSlots() {
		vBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmpNewName = vNewNameEditText.getText().toString();

				// A blank field leaves the page without renaming and goes back to the device home
				// page.
				if (tmpNewName == null || tmpNewName.trim().length() == 0) {
					((LinkDeviceAddActivity) getActivity())
							.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_HOME);
					return;
				}

				updateDeviceName();
			}
		});

		vNewNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text changes are recorded only while the editable entry is chosen.
				if (bEdit) {
					strNewName = s.toString();
				}
			}
		});
	}

	@Override
	public void initUtils() {

	}

	/**
	 * Applies a name that passed updateDeviceName's checks. With no current device it shows the
	 * error toast and returns home. A name equal to the device's Name or ssidName shows the same
	 * toast and stays on the page.
	 */
	private void onChecked(final String name) {
		final DeviceItem devitem = WAApplication.me.deviceItem;

		if (devitem == null) {
			WAApplication.me.toastMessage(getActivity(), true,
					getString(R.string.devicemanage_devicerename_004));
			((LinkDeviceAddActivity) getActivity())
					.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_HOME);
		} else if (name.equals(devitem.Name) || name.equals(devitem.ssidName)) {
			WAApplication.me.toastMessage(getActivity(), true,
					getString(R.string.devicemanage_devicerename_004));
		} else {
			saveAlias(name, devitem);

			// For a "slave" device outside AP mode, the rename is sent to the device directly. In
			// AP mode it goes through the master found by devitem.Router, and only when both the
			// slave and master lookups succeed. A "master" device is renamed directly. For any
			// other pendSlave value no request is sent, but the alias is still saved and the page
			// still closes.
			if (devitem.pendSlave.equals("slave")) {
				if (!WAApplication.me.isWifiConnectAP) {
					SlaveDeviceAction.setDeviceName(devitem, name);
				} else {
					DeviceItem slaveDev = WASlaveListDeviceManager.me()
							.getDeviceItemByuuid(devitem.uuid);

					if (slaveDev != null) {
						DeviceItem masterDev = WAUpnpDeviceManager.me()
								.getDeviceItemByuuid(devitem.Router);

						if (masterDev != null) {
							SlaveDeviceAction.setSlaveDeviceName(masterDev,
									devitem, name, new WAAysncRequestHandler());
						}
					}
				}
			} else if (devitem.pendSlave.equals("master")) {
				SlaveDeviceAction.setDeviceName(devitem, name);
			}

			WAApplication.me.showProgDlg(getActivity(), true,
					getString(R.string.pleasewait));

			// The one-shot timer closes the dialog and returns home after 3000 ms without waiting
			// for a request result. cancel() inside run() ends the timer's thread after this
			// single task.
			final Timer dlgtimer = new Timer();
			dlgtimer.schedule(new TimerTask() {
				@Override
				public void run() {
					dlgtimer.cancel();
					WAApplication.me.showProgDlg(getActivity(), false, null);
					((LinkDeviceAddActivity) getActivity())
							.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_HOME);
				}
			}, 3000);
		}
	}

	/**
	 * Does nothing for an empty alias or a null device. Slaves are found by Router, which holds
	 * the master's uuid.
	 */
	private void saveAlias(String pendingAlias, DeviceItem devitem) {
		if (!pendingAlias.equals("") && devitem != null) {
			devitem.Name = pendingAlias;
			aliasAction.updateDevice(devitem.uuid, devitem);
			// Every slave whose Router equals this device's uuid gets the new alias as its
			// RouterAlias.
			List<DeviceItem> slaveList = WASlaveListDeviceManager.me()
					.findSlaveDeviceByRouter(devitem.uuid);
			for (int i = 0; i < slaveList.size(); i++) {
				slaveList.get(i).RouterAlias = pendingAlias;
			}
		}
	}

	/**
	 * Collects every non-empty Name from the UPnP and slave lists into a set, then checks the
	 * trimmed field text against it. For example, " Kitchen " becomes "Kitchen". If it equals the
	 * current Name, the page just returns home. If another device already uses it, a toast is
	 * shown. Otherwise onChecked applies it.
	 */
	private void updateDeviceName() {
		List<DeviceItem> upnpList = WAUpnpDeviceManager.me().getAllDevices();
		DeviceItem[] slaveList = WASlaveListDeviceManager.me().getSlavesAll()
				.toArray(new DeviceItem[0]);

		Set<String> aliasUsedNameset = new TreeSet<String>();
		for (int i = 0; i < upnpList.size(); i++) {
			// Each item has its own try block, so an entry that throws (for example, one with a
			// null Name) is skipped and the rest are still gathered.
			try {
				DeviceItem d = upnpList.get(i);
				if (d != null && d.Name.length() > 0) {
					aliasUsedNameset.add(d.Name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (int j = 0; j < slaveList.length; j++) {
			try {
				DeviceItem d = slaveList[j];
				if (d != null && d.Name.length() > 0) {
					aliasUsedNameset.add(d.Name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String tname = vNewNameEditText.getText().toString().trim();

		// isDiff starts as true, so with no current device the name is still checked and onChecked
		// handles the null device.
		boolean isDiff = true;
		DeviceItem curdev = WAApplication.me.deviceItem;
		if (curdev != null) {
			isDiff = !tname.equals(curdev.Name);
		}

		// The unchanged-name test must come before the taken-name test, because the current
		// device's own Name may be in the set.
		if (!isDiff) {
			((LinkDeviceAddActivity) getActivity())
					.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_HOME);
		} else if (aliasUsedNameset.contains(tname)) {
			WAApplication.me.toastMessage(getActivity(), true,
					getString(R.string.devicemanage_devicerename_004));
		} else {
			onChecked(tname);
		}
	}

	@Override
	public void onClickPrev() {
		// Back always returns to the device home page.
		super.onClickPrev();
		((LinkDeviceAddActivity) getActivity())
				.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_HOME);
	}
}
