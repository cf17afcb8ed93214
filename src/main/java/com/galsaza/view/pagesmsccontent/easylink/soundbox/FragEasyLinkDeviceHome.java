/*
 * Shows a device settings menu of five entries and, at the bottom, either a start button or a
 * close button. Each menu entry opens a wizard page of LinkDeviceAddActivity chosen by the entry's
 * icon id. onCreate may open the tutorial activity once. onCreateView inflates the layout once and
 * runs initView, bindSlots and initUtils. onResume chooses which button to show from
 * LinkDeviceAddActivity.bDeviceHomeShowStartControl. Both buttons finish the activity, and the
 * start button also notifies MenuSlideInstaller with the device's uuid when a device with a uuid
 * is present.
 */
package com.galsaza.view.pagesmsccontent.easylink.soundbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.SettingSoundBoxAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.db.LocalTurtors;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SettingSoundBoxItemInfo;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.view.TurtorsViewActivity;
import com.galsaza.view.pagesmsccontent.easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.List;

public class FragEasyLinkDeviceHome extends FragEasyLinkBackBase implements
		IInitView {
	private View cview = null;
	private ListView vList = null;
	private TextView vBtnStart = null;
	private Button vBtnClose = null;
	private SettingSoundBoxAdapter adapter = null;
	/**
	 * The same list object is given to the adapter, so the click handler's position index matches
	 * the rows shown on screen.
	 */
	private List<SettingSoundBoxItemInfo> mcurrList = null;

	/**
	 * The speaker's tutorial opens the first time this page is opened from a speaker's settings
	 * (LocalTurtors keeps which pages still need it).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalTurtors turtors = new LocalTurtors(getActivity());
		// The key is this class's simple name. false is written before the tutorial activity
		// starts, so later openings skip it.
		if (getActivity().getIntent().hasExtra(LinkDeviceAddActivity.DEVICE_HOME) && turtors.readTurtors(getClass().getSimpleName())) {
			turtors.writeTurtors(getClass().getSimpleName(), false);
			startActivity(new Intent(getActivity(), TurtorsViewActivity.class));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once; a cached view is detached from its old parent before it is
		// returned again.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_link_device_home, null);
		} else if (cview.getParent() != null) {
			ViewGroup parent = (ViewGroup) cview.getParent();
			parent.removeView(cview);
		}

		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Exactly one of the start and close buttons is visible, chosen each time the page
		// resumes.
		if (LinkDeviceAddActivity.bDeviceHomeShowStartControl) {
			vBtnStart.setVisibility(View.VISIBLE);
			vBtnClose.setVisibility(View.GONE);
		} else {
			vBtnStart.setVisibility(View.GONE);
			vBtnClose.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initView() {
		vList = (ListView) cview.findViewById(R.id.vlist);
		vBtnStart = (TextView) cview.findViewById(R.id.vbtnbegin);
		vBtnClose = (Button) cview.findViewById(R.id.vclose);

		adapter = new SettingSoundBoxAdapter(getActivity());
		// initList must run before setCurrList, because mcurrList is null until initList fills it.
		initList();

		adapter.setCurrList(mcurrList);
		vList.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SettingSoundBoxItemInfo itemInfo = mcurrList.get(position);

				// Entries are dispatched by icon id, not by position. For example, the
				// devicehome_002 icon opens LINK_STEP1. An icon that matches none of these does
				// nothing.
				if (itemInfo.icon_Id == R.drawable.devicemanage_devicehome_001) {
					((LinkDeviceAddActivity) getActivity())
							.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_RENAME);
				} else if (itemInfo.icon_Id == R.drawable.devicemanage_devicehome_002) {
					((LinkDeviceAddActivity) getActivity())
							.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_STEP1);
				} else if (itemInfo.icon_Id == R.drawable.devicemanage_devicehome_003) {
					((LinkDeviceAddActivity) getActivity())
							.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_LANGUAGE);
				} else if (itemInfo.icon_Id == R.drawable.devicemanage_devicehome_004) {
					((LinkDeviceAddActivity) getActivity())
							.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_CONTENTS);
				} else if (itemInfo.icon_Id == R.drawable.devicemanage_devicehome_005) {
					((LinkDeviceAddActivity) getActivity())
							.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_INFO);
				}
			}
		});

		vBtnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceItem devitem = ((LinkDeviceAddActivity) getActivity())
						.getDeviceItem();

				// Without a device or uuid the activity just finishes, with no transition
				// animation and no notification.
				if (devitem == null || devitem.uuid == null) {
					if (getActivity() != null)
						getActivity().finish();
				} else {
					if (getActivity() != null)
						getActivity().finish();
					// Called right after finish(), this sets the animation used when the activity
					// closes.
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					MenuSlideInstaller.me().notifyCloseSetting(devitem.uuid);
				}
			}
		});

		vBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null)
					getActivity().finish();
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public void initUtils() {

	}

	/**
	 * The order here sets the order on screen. Each entry pairs an icon, which is also the click
	 * key, with a label.
	 */
	private void initList() {
		mcurrList = new ArrayList<SettingSoundBoxItemInfo>();
		mcurrList.add(new SettingSoundBoxItemInfo(
				R.drawable.devicemanage_devicehome_001, R.string.devicemanage_devicehome_002));
		mcurrList.add(new SettingSoundBoxItemInfo(
				R.drawable.devicemanage_devicehome_002, R.string.devicemanage_devicehome_003));
		mcurrList.add(new SettingSoundBoxItemInfo(
				R.drawable.devicemanage_devicehome_003, R.string.devicemanage_devicehome_004));
		mcurrList.add(new SettingSoundBoxItemInfo(
				R.drawable.devicemanage_devicehome_004, R.string.devicemanage_devicehome_005));
		mcurrList.add(new SettingSoundBoxItemInfo(
				R.drawable.devicemanage_devicehome_005, R.string.devicemanage_devicehome_006));
	}
}
