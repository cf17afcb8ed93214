/*
 * Lists preset contents read from the device's key mapping and plays a preset when its row is
 * tapped. Each onResume calls getList, which opens a progress dialog with a 15-second fallback
 * close and asks MusicPushHelper.getKeyMapping for WAApplication.me.deviceItem. On success it
 * fills DeviceContentAdapter on the handler's thread. A tapped row position becomes a 1-based
 * preset number for DeviceSettingAction.startPlayPreset. Prev returns to the device home page.
 */
package com.galsaza.view.pagesmsccontent.easylink.soundbox;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dosstingba.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.DeviceContentAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class FragDevicePresetContents extends FragEasyLinkBackBase implements
		IInitView {
	private View cview = null;
	private ListView vList = null;
	private DeviceContentAdapter adapter;

	Handler uihd = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_link_device_content, null);
		} else if (cview.getParent() != null) {
			((ViewGroup) cview.getParent()).removeView(cview);
		}

		initView();
		bindSlots();
		initUtils();

		bindSlots4StepPrevNext(cview);
		return cview;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();

		getList();
	}

	@Override
	public void initView() {
		vList = (ListView) cview.findViewById(R.id.vlist);

		setPrevTitle(cview, getString(R.string.global_back));

		// Hides Next, leaving Prev as the only step button.
		showNextView(cview, false);

		adapter = new DeviceContentAdapter(getActivity());
	}

	@Override
	public void bindSlots() {
		vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				DeviceItem d = WAApplication.me.deviceItem;
				// Presets are numbered from 1
				int pos = position+1;
				// Row 0 shows keyItems.get(1) because getList drops index 0, so tapping it plays
				// preset 1 and the row index and preset number stay aligned.
				DeviceSettingAction.startPlayPreset(d, pos);
			}
		});
	}

	@Override
	public void initUtils() {

	}

	public void getList() {
		WAApplication.me.showProgDlg(getActivity(), true, getResources()
				.getString(R.string.pleasewait));

		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 15 * 1000);

		MusicPushHelper.getKeyMapping(WAApplication.me.deviceItem,
				new MusicPushHelper.OnGetKeyMappingListener() {
					
					@Override
					public void onSuccess(final List<KeyItem> keyItems) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						// Cancels the pending 15-second close, along with any other runnable still
						// queued on uihd.
						uihd.removeCallbacksAndMessages(null);
						if (uihd != null) {
							uihd.post(new Runnable() {
								@Override
								public void run() {
									if (adapter != null) 
									{
										List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
										// Empty result: four blank rows. More than five, e.g. 8:
										// items 1 to 4. Otherwise, e.g. 3: items 1 and 2, while 5
										// gives items 1 to 4 and 1 gives an empty list. Index 0 is
										// never shown.
										if(keyItems.size() == 0)
										{
											for(int i=0; i<4; i++)
												tmpKeyItems.add(new KeyItem());
										}
										else if(keyItems.size()>5)
										{
											tmpKeyItems = keyItems.subList(1, 5);
										}
										else
										{
											tmpKeyItems = keyItems.subList(1, keyItems.size());
										}
										
										adapter.SetDeviceContentList(tmpKeyItems);
										vList.setAdapter(adapter);
									}
								}
							});
						}
					}

					@Override
					public void onFailed(Throwable e) {
						WAApplication.me.showProgDlg(getActivity(), false, null);
						// On failure the list keeps whatever adapter it already had.
						uihd.removeCallbacksAndMessages(null);
					}
				});

	}

	@Override
	public void onClickPrev() {
		// Like the language page, back opens the device home page with a back-stack entry.
		super.onClickPrev();
		((LinkDeviceAddActivity) getActivity())
				.makeLinkWizardPage(LinkDeviceAddActivity.STEPLINK.LINK_DEVICE_HOME);
	}

}
