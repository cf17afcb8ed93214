package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.view.animation.AnimatorProxy;
import com.dosstingba.R;
import com.views.view.dslv.DragLineView;
import com.views.view.dslv.DragSortController;
import com.views.view.dslv.DragSortListView;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.adapter.DeviceViewNormalModeAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.app.WLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.playstatus.PlayingStatusController;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.dlg.DlgAddDevicePopUp;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.model.meta.Device;

@SuppressLint("NewApi")
public class FragMenuContentRT extends FragTabBackBase {

	/**
	 * Broadcast actions the receiver listens for, registered in onResume; the public ones let
	 * other code tell this list that a master or slave appeared or went away.
	 */
	public static final String Action_Device_Added = "device added";
	public static final String Action_Device_Removed = "device removed";
	public static final String Action_Slave_Added = "slave_add";
	public static final String Action_Slave_Removed = "slave_rm";
	/**
	 * Registered in onResume but ignored by the receiver's empty branch.
	 */
	private static final String Action_Device__Update_Status = "update device status";
	/**
	 * Intent extra key that holds the device UUID; the receiver reads it to find which visible row
	 * to refresh for the " update drag  all" action.
	 */
	public static final String UpdateDeviceUUID = "DeviceUUID";

	TextView vtitle;
	Button vback;
	Button vmore;
	Button vadd;
	TextView vpause;
	private ImageView vImgKnown = null;
	private RelativeLayout vfirst_start_layout = null;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the fragment; every list and label update in this class goes through it.
	 */
	Handler uihd = new Handler();
	DeviceViewNormalModeAdapter normalModeAdapter;

	/**
	 * Index in dragItems where the current drag began, set in startDrag; a drop target equal to it
	 * means the row was released where it started.
	 */
	int fromPosition = -1;
	/**
	 * The dragged entry, taken from dragItems in startDrag and set back to null in
	 * onDestroyFloatView, so the drag handlers do nothing once the float view is gone.
	 */
	DeviceItem fromItem;
	/**
	 * Snapshot of the adapter's list, cloned item by item at drag start; the from/to positions the
	 * list reports index into this array, and the check methods edit it to preview a pending
	 * change.
	 */
	DeviceItem[] dragItems = null;
	HashMap<String, DeviceItem> devicesMap = new HashMap<String, DeviceItem>();
	DlgAddDevicePopUp dlgAddDevice = null;

	/**
	 * Keeps registerReceiver and unregisterReceiver paired, so resuming twice cannot register the
	 * receiver twice and pausing cannot unregister a receiver that was never registered.
	 */
	boolean isRegisted = false;

	/**
	 * Resolved once in onCreate; updateDragView and lineViewAt pick their behaviour by comparing
	 * the current hint with these strings using equals, so the three resources must have different
	 * text.
	 */
	String msgReleaseToCancel;
	String msgReleaseToSyncPlay;
	String msgReleaseToAsyncPlay;

	/**
	 * 拖动结束后仍有操作在处理时为true,这样释放时不做Reload
	 */
	private boolean needHandleDragOver = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("vfrag", getClass().getSimpleName() + ",onCreate");

		msgReleaseToCancel = getString(R.string.drag_msg_release_to_cancel);
		msgReleaseToSyncPlay = getString(R.string.drag_msg_release_to_sync_play);
		msgReleaseToAsyncPlay = getString(R.string.drag_msg_release_to_async_play);

		PlayingStatusController.me().addObserver(this);
	}

	@Override
	public boolean hasMoreDialog() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_content_right;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The label starts from the menu bar's own state, because observer messages only report
		// later changes.
		WLog.v("vfrag", getClass().getSimpleName() + ",onActivityCreated");

		showContentView(true);
		updatePauseAllText(MenuSlideInstaller.me().getMenuBarConfigure().hasOnePlaying());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("vfrag", getClass().getSimpleName() + ",onResume");
		if (!isRegisted) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Action_Device__Update_Status);
			filter.addAction(Action_Slave_Added);
			filter.addAction(Action_Slave_Removed);
			filter.addAction(Action_Device_Added);
			filter.addAction(Action_Device_Removed);
			filter.addAction(" update drag  all");

			this.getActivity().registerReceiver(deviceUpdatedCast, filter);
			isRegisted = true;
		}

		reloadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		WLog.v("vfrag", getClass().getSimpleName() + ",onPause");
		if (isRegisted) {
			this.getActivity().unregisterReceiver(deviceUpdatedCast);
			isRegisted = false;
		}
	}

	@Override
	public void onDestroy() {
		AppFirstTimeSessions.saveAppRunFirstStatus(false);
		PlayingStatusController.me().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void initView() {
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		vback = (Button) cview.findViewById(R.id.vback);
		vmore = (Button) cview.findViewById(R.id.vmore);
		vadd = (Button) cview.findViewById(R.id.vadd);
		vpause = (TextView) cview.findViewById(R.id.vpauseall);
		vImgKnown = (ImageView) cview.findViewById(R.id.vimg_know);
		vfirst_start_layout = (RelativeLayout) cview.findViewById(R.id.vfirst_start_layout);

		vpause.setVisibility(View.VISIBLE);
		vtitle.setText(getString(R.string.title_device_chooser).toUpperCase());
		vmore.setVisibility(View.VISIBLE);
		initDslv();

		normalModeAdapter = new DeviceViewNormalModeAdapter(getActivity(), this);

		mDslv.setAdapter(normalModeAdapter);

		setButtonStatus();
	}

	/**
	 * In the first-run state the header buttons are disabled, the list is replaced by the intro
	 * layout and pager swiping is turned off through the static RUDY_ViewPagerCompat flag;
	 * otherwise everything is reversed. Tapping vImgKnown clears the flag and calls this again.
	 */
	private void setButtonStatus() {

		if (AppFirstTimeSessions.getAppRunFirstStatus()) {
			vpause.setEnabled(false);
			vadd.setEnabled(false);
			vback.setEnabled(false);
			vmore.setEnabled(false);
			vImgKnown.setEnabled(true);
			RUDY_ViewPagerCompat.bScrollLeftRight = false;

			mDslv.setVisibility(View.GONE);
			vfirst_start_layout.setVisibility(View.VISIBLE);
		} else {
			vback.setEnabled(true);
			vmore.setEnabled(true);
			vadd.setEnabled(true);
			vpause.setEnabled(true);
			vImgKnown.setEnabled(false);
			RUDY_ViewPagerCompat.bScrollLeftRight = true;

			mDslv.setVisibility(View.VISIBLE);
			vfirst_start_layout.setVisibility(View.GONE);
		}

	}

	public void performHeaderBack() {
		if (vback != null) {
			vback.performClick();
		}
	}

	/**
	 * Posts to uihd so observer callbacks on any thread can call it. A true argument shows the
	 * txt_play_all string and false shows txt_pause_all.
	 */
	private void updatePauseAllText(final boolean isPlayingAll) {
		// 处理ui
		if (uihd != null) {
			uihd.post(new Runnable() {
				@Override
				public void run() {
					if (isPlayingAll) {
						vpause.setText(R.string.txt_play_all);
					} else {
						vpause.setText(R.string.txt_pause_all);
					}
				}
			});
		}
	}

	@Override
	public void bindSlots() {

		// Leaving the intro overlay saves the first-run flag as false before re-applying button
		// states, so the normal layout stays after a restart.
		vImgKnown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppFirstTimeSessions.saveAppRunFirstStatus(false);
				setButtonStatus();
			}
		});

		// Without a current device the button only shows a toast. Otherwise it opens the playing
		// view with its sliding panel if the device is playing or paused, and the menu if not. The
		// cast assumes the host activity is MusicContentPagersActivity.
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DeviceItem currentDevice = WAApplication.me.CurrentDevice;
				if (currentDevice == null) {
					String msg = getString(R.string.choose_device_for_playing);
					WAApplication.me.toastMessage(getActivity(), true, msg);
				} else {
					MusicContentPagersActivity context = (MusicContentPagersActivity) getActivity();
					if (currentDevice.devInfoExt.isStatusPlayingOrPaused()) {
						// 当前设备音乐播放中或已暂停
						context.showContent(true);
						context.showSlidingUpPanel(true);
					} else {
						context.openMenu(true);
					}

				}
			}
		});

		// Acts as a manual refresh: a toast, then a posted reload of the sorted list.
		vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WAApplication.me.toastMessage(getActivity(), true, getString(R.string.pleasewait));
				FragMenuContentRT.this.reloadData();
			}
		});

		// Does nothing unless a current device exists. In AP mode it opens LinkDeviceAddActivity
		// directly; otherwise it shows a popup, created once and reused, whose two choices both
		// open that activity and dismiss the popup.
		vadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DeviceItem devitem = WAApplication.me.CurrentDevice;
				if (devitem != null) {
					if (WAApplication.me.isWifiConnectAP) {
						Intent in = new Intent(getActivity(), LinkDeviceAddActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
						getActivity().overridePendingTransition(R.anim.push_left_in, 0);
					} else {
						if (dlgAddDevice == null) {
							dlgAddDevice = new DlgAddDevicePopUp(getActivity());
						}

						if (!dlgAddDevice.isShowing()) {
							// The callback is set again each time the popup is shown, so it
							// captures the current fragment state.
							dlgAddDevice.setOnClickItemCallback(new DlgAddDevicePopUp.IOnClickItemCallback() {

								@Override
								public void doClickRounter() {
									// Unlike the add-device choice, this path passes the
									// connect-network step as the CONNECT_ROUTER extra, resets
									// bConnectNetworkBack, and fills WAApplication.me.deviceItem
									// from CurrentDevice when it is empty.
									Intent in = new Intent(getActivity(), LinkDeviceAddActivity.class);
									in.putExtra("CONNECT_ROUTER", LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
									LinkDeviceAddActivity.bConnectNetworkBack = false;
									if (WAApplication.me.deviceItem == null) {
										WAApplication.me.deviceItem = WAApplication.me.CurrentDevice;
									}
									in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(in);
									getActivity().overridePendingTransition(R.anim.push_left_in, 0);
									dlgAddDevice.dismissDlg();
								}

								@Override
								public void doClickAddDevice() {
									Intent in = new Intent(getActivity(), LinkDeviceAddActivity.class);
									in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(in);
									getActivity().overridePendingTransition(R.anim.push_left_in, 0);
									dlgAddDevice.dismissDlg();
								}
							});
							dlgAddDevice.showDlg();
						}
					}
				}
			}
		});

		// 播放所有 / 暂停所有
		vpause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The direction is decided once, before the loop: if any device is playing every
				// device is paused, otherwise every device is played. In AP mode only masters get
				// the command; otherwise all known devices do.
				boolean isState_playingall = MenuSlideInstaller.me().getMenuBarConfigure().hasOnePlaying();
				DeviceItem[] masters;
				if (WAApplication.me.isWifiConnectAP) {
					masters = WAUpnpDeviceManager.me().getUpnpDeviceMasterList().toArray(new DeviceItem[0]);
				} else {
					masters = WAUpnpDeviceManager.me().getAllDevices().toArray(new DeviceItem[0]);
				}

				if (masters != null) {
					for (DeviceItem d : masters) {
						if (d != null) {
							String uuid = d.uuid;
							// Devices without a DLNA helper are skipped. Each one that has a
							// helper gets its status set locally straight away, so the list can
							// show the new state before the device reports it.
							DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
							if (provider != null) {
								if (isState_playingall) {
									provider.makeDlnaPause();
									d.devInfoExt.setDlnaPlayStatusByLocal("PAUSED_PLAYBACK");
								} else {
									provider.makeDlnaPlay();
									d.devInfoExt.setDlnaPlayStatusByLocal("PLAYING");
								}
							}
						}
					}
				}

				// Passes the state from before the command, so the label shows the action that
				// reverses it; the menu bar then records the opposite state.
				updatePauseAllText(isState_playingall);
				MenuSlideInstaller.me().getMenuBarConfigure().setPlayingOrPauseAllByLocal(!isState_playingall);
			}
		});

		// Fires while the row moves, so action is false and only the hint text and line change.
		mDslv.setDragListener(new DragSortListView.DragListener() {

			@Override
			public void drag(int from, int to) {
				WLog.e("DLSV", "setDragListener(" + from + "," + to + ")");
				if (WAApplication.me.isWifiConnectAP) {
					handlDragItemWithNochange(from, to, false);
				} else {
					handleDragItemWithNoneAP(from, to, false);
				}

			}
		});

		// Fires on release with action true, so the same decision logic now sends the device
		// commands.
		mDslv.setDropListener(new DragSortListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				WLog.e("DLSV", "drop(" + from + "," + to + ")");
				if (WAApplication.me.isWifiConnectAP) {
					handlDragItemWithNochange(from, to, true);
				} else {
					handleDragItemWithNoneAP(from, to, true);
				}

				WLog.v("CheckDrag", "-------step:setDropListener");
			}
		});

	}

	@Override
	public void initUtils() {

	}

	/**
	 * Line drawn between the float view and the target master while a drag points at a join.
	 */
	private DragLineView mLineView;
	private DragSortListView mDslv;
	private DragSortController mController;
	/**
	 * These drag and sort settings are read when initDslv builds the controller in
	 * buildController.
	 */
	public int dragStartMode = 2;
	public boolean removeEnabled = false;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	/**
	 * Set while a getSlaveList request from a polling timer is pending, so a timer tick does not
	 * start another request until the callback clears it.
	 */
	boolean isCheckingSlave = false;

	/**
	 * Add and remove broadcasts reload the list only when no drag result is pending; otherwise the
	 * list would be rebuilt from the device managers before the polling check confirms or rejects
	 * the change.
	 */
	BroadcastReceiver deviceUpdatedCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent in) {
			String action = in.getAction();
			if (action != null) {
				String devUUID = in.getStringExtra(UpdateDeviceUUID);
				if (action.equals(Action_Slave_Added) || action.equals(Action_Device_Added)) {
					if (!needHandleDragOver) {
						FragMenuContentRT.this.reloadData();
					}
				} else if (action.equals(Action_Slave_Removed) || action.equals(Action_Device_Removed)) {
					if (!needHandleDragOver) {
						FragMenuContentRT.this.reloadData();
					}
				} else if (action.equals(Action_Device__Update_Status)) {

				} else {
					// Refreshes only the visible row whose holder tag matches the UUID extra. The
					// device is looked up first among UPnP devices, then among slaves; rows that
					// are off screen are left for the next reload.
					if (action.equals(" update drag  all")) {
						int fv = mDslv.getFirstVisiblePosition();
						int fe = mDslv.getLastVisiblePosition();
						for (int i = fv; i <= fe; i++) {
							try {
								// Converts a list position to a child index; for example, with
								// first visible position 5, position 7 is child 2.
								ViewGroup v = (ViewGroup) mDslv.getChildAt(i - fv);
								if (v != null) {
									View vc = v.getChildAt(0);
									if (vc != null) {
										Object k = vc.getTag();
										if (k instanceof DeviceViewNormalModeAdapter.DragHolderView) {
											DeviceViewNormalModeAdapter.DragHolderView dhv = (DeviceViewNormalModeAdapter.DragHolderView) k;
											if (dhv != null) {
												if (dhv.TagDevUUID.equals(devUUID)) {
													DeviceItem devitem = WAUpnpDeviceManager.me().getDeviceItemByuuid(devUUID);
													if (devitem == null) {
														devitem = WASlaveListDeviceManager.me().getDeviceItemByuuid(devUUID);
													}
													if (devitem != null) {
														normalModeAdapter.updateHoverViewInfos(dhv, devitem, i);
													}
												}
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	};

	/**
	 * 
	 * @param from
	 *            拖动开始的位置
	 * @param to
	 *            拖动到的位置
	 * @param action
	 *            true执行动作，false只刷新提示ui
	 */
	private synchronized void handlDragItemWithNochange(int from, int to, boolean action) {
		// Decides the AP-mode result of dropping fromItem on the row at `to`. Dropping in place,
		// on a member of the same group or on the device's own master gives the cancel hint. A
		// slave dropped on another group's master or slave, or a master dropped on another master
		// or another group's slave, gives the sync hint naming that master. Any device dropped on
		// an "end release" row gives the async hint. With action true the matching join or leave
		// is started and needHandleDragOver is set. Any exception, such as `to` being outside
		// dragItems, is swallowed and nothing changes.
		try {
			if (fromItem != null) {
				// Stays empty if pendSlave matches none of the three values, so the hint row shows
				// no text and lineViewAt leaves the line as it is.
				String msg = "";
				String msgMasterName = "";
				String msgMasterUUID = "";

				String ssidName = fromItem.ssidName;
				String fromRouter = fromItem.Router;
				String fromUUID = fromItem.uuid;

				DeviceItem lastItem = dragItems[to];
				String lastUUID = lastItem.uuid;
				String ssidName1 = lastItem.ssidName;
				String lastRouter = lastItem.Router;

				{
					if (to == fromPosition) {
						msg = msgReleaseToCancel;
						needHandleDragOver = false;
					} else {
						if (fromItem.pendSlave.equals("slave")) {// drag slave
							if (lastItem.pendSlave.equals("slave")) {
								if (lastRouter.equals(fromRouter)) {
									msg = msgReleaseToCancel;
									needHandleDragOver = false;
								} else {
									// A slave's target is the master of the slave it was dropped
									// on; if that master is not among the UPnP devices the drop
									// can only cancel.
									DeviceItem lastItemMaster = WAUpnpDeviceManager.me().getDeviceItemByuuid(lastRouter);
									if (lastItemMaster == null) {
										msg = msgReleaseToCancel;
										needHandleDragOver = false;
									} else {
										msg = msgReleaseToSyncPlay;
										msgMasterName = lastItemMaster.Name;
										msgMasterUUID = lastItemMaster.uuid;
									}

									if (action == true && lastItemMaster != null) {
										needHandleDragOver = true;
										// The three-argument variant is used because a dragged
										// slave must leave its current master before it joins the
										// target.
										DeviceItem fromItemMaster = WAUpnpDeviceManager.me().getDeviceItemByuuid(fromRouter);
										doStartWPSServer(fromItem, fromItemMaster, lastItemMaster);
									}
								}
							} else if (lastItem.pendSlave.equals("master")) {
								if (lastUUID.equals(fromRouter)) {
									msg = msgReleaseToCancel;
									needHandleDragOver = false;
								} else {
									msg = msgReleaseToSyncPlay;
									msgMasterName = lastItem.Name;
									msgMasterUUID = lastItem.uuid;
									if (action == true) {
										needHandleDragOver = true;
										DeviceItem fromItemMaster = WAUpnpDeviceManager.me().getDeviceItemByuuid(fromRouter);
										doStartWPSServer(fromItem, fromItemMaster, lastItem);
									}
								}
							} else if (lastItem.pendSlave.equals("end release")) {
								msg = msgReleaseToAsyncPlay;
								if (action == true) {
									// Leaving is started only when the slave's current master is
									// known, because the exit command is addressed through the
									// master's IP.
									DeviceItem fromItemMaster = WAUpnpDeviceManager.me().getDeviceItemByuuid(fromRouter);
									if (fromItemMaster != null) {
										needHandleDragOver = true;
										doExitGroup(false, fromItem, fromItemMaster);
									}
								}
							}
						} else if (fromItem.pendSlave.equals("master")) {// drag master
							if (lastItem.pendSlave.equals("slave")) {
								if (lastRouter.equals(fromUUID)) {
									msg = msgReleaseToCancel;
									needHandleDragOver = false;
								} else {
									DeviceItem lastItemMaster = WAUpnpDeviceManager.me().getDeviceItemByuuid(lastRouter);
									if (lastItemMaster == null) {
										msg = msgReleaseToCancel;
										needHandleDragOver = false;
									} else {
										msg = msgReleaseToSyncPlay;
										msgMasterName = lastItemMaster.Name;
										msgMasterUUID = lastItemMaster.uuid;
									}
									if (action == true) {
										// 执行动作
										if (lastItemMaster != null) {
											needHandleDragOver = true;
											// A master joins through the two-argument variant,
											// because it has no current master to leave.
											doStartWPSServer(fromItem, lastItemMaster);
										}
									}
								}
							} else if (lastItem.pendSlave.equals("master")) {
								if (lastUUID.equals(fromUUID)) {
									msg = msgReleaseToCancel;
									needHandleDragOver = false;
								} else {
									msg = msgReleaseToSyncPlay;
									msgMasterName = lastItem.Name;
									msgMasterUUID = lastItem.uuid;
									if (action == true) {
										needHandleDragOver = true;
										doStartWPSServer(fromItem, lastItem);
									}
								}
							} else if (lastItem.pendSlave.equals("end release")) {
								msg = msgReleaseToAsyncPlay;
								if (action == true) {
									needHandleDragOver = true;
									// Passing true makes doExitGroup release every slave of the
									// dragged master instead of moving the master itself.
									doExitGroup(true, fromItem, null);
								}
							}
						}

					}
				}

				// 提示动作
				if (!action) {
					updateDragView(msg, msgMasterName);
					lineViewAt(to, msg, msgMasterName, msgMasterUUID);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the sync message with the master name through String.format. The hint goes into the
	 * dragged row's vmenu_setting text view, and the row's second child is hidden so the text
	 * shows. Errors are printed and otherwise ignored.
	 */
	private void updateDragView(String msg, String masterName) {
		try {
			if (msg.equals(msgReleaseToSyncPlay)) {
				msg = String.format(msg, masterName);
			}
			if (fromItem != null) {
				ViewGroup selView = findViewByUUID(fromItem.uuid);
				if (selView != null) {
					View child0 = selView.getChildAt(0);
					View child1 = selView.getChildAt(1);
					child1.setVisibility(View.INVISIBLE);
					TextView btn = (TextView) child0.findViewById(R.id.vmenu_setting);
					btn.setText(msg);
					btn.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only while the list has a float view. The async and cancel hints collapse the line to
	 * (0, 0). For the sync hint the line spans from a quarter row above the target's window Y to
	 * the float view's middle. Example: target at y 300 with height 80 gives startY 280; float at
	 * y 100 with height 60 gives endY 130; the swap then makes the line run from 130 to 280.
	 */
	private void lineViewAt(int toPosition, String msg, String toMasterName, String toMasterUUID) {
		try {
			View fview = mDslv.getFloatView();
			if (fview != null) {
				if (msg.equals(msgReleaseToAsyncPlay)) {
					mLineView.setPointYs(0, 0);
					Log.v("toPosition", "##1 toPosition" + toPosition);
				} else if (msg.equals(msgReleaseToCancel)) {
					mLineView.setPointYs(0, 0);
					Log.v("toPosition", "##2 toPosition" + toPosition);
				} else {
					Log.v("toPosition", "##3 toPosition" + toPosition + "," + toMasterName + "," + toMasterUUID);
					if (msg.equals(msgReleaseToSyncPlay)) {
						View toView = findViewByUUID(toMasterUUID);
						int[] location = new int[2];
						Point f = mDslv.getFloatLoc();
						float startY = 0;
						float endY = f.y;
						// When the target row is off screen, startY stays 0, so the line runs from
						// the top edge.
						if (toView == null) {
							endY += mDslv.getFloatViewHeight() / 2;
						} else {
							toView.getLocationInWindow(location);
							startY = location[1];
							startY -= toView.getMeasuredHeight() / 4;
							endY += mDslv.getFloatViewHeight() / 2;

							if (startY > endY) {
								float tmp = startY;
								startY = endY;
								endY = tmp;
							}
						}
						mLineView.setPointYs(startY, endY);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 退出组
	 * 
	 * @param fromMaster
	 *            true主机做marster动作，false从机做slave动作
	 * @param fromItem
	 *            被拖动的设备
	 * @param masterItem
	 *            是主机
	 */
	private void doExitGroup(boolean fromMaster, DeviceItem fromItem, DeviceItem masterItem) {
		// 主机没有从机时直接刷新
		if (fromMaster) {
			// A master with no slaves has nothing to release, so the list is just reloaded and the
			// pending flag cleared without sending any command.
			List<DeviceItem> slavelist = WASlaveListDeviceManager.me().findSlaveDeviceByRouter(fromItem.uuid);
			if (slavelist.size() == 0) {
				needHandleDragOver = false;
				reloadData();
				return;
			}
		}

		// 数据层更改
		List<DeviceItem> slavelist = new ArrayList<DeviceItem>();
		// The leaving devices are every slave of the dragged master, or only the dragged slave if
		// its master is known.
		if (fromMaster) {
			slavelist.addAll(WASlaveListDeviceManager.me().findSlaveDeviceByRouter(fromItem.uuid));
		} else if (masterItem != null) {
			slavelist.addAll(Arrays.asList(fromItem));
		}
		// The preview edits clones so dragItems stays as it was. Each leaving device is shown as
		// its own master with a unique fake Router built from the time and its position, so
		// sorting places it in a group of its own; for example, position 3 gets Router
		// "<millis>pos3" and RouterAlias "RouterAlias3".
		List<DeviceItem> tmplist = new ArrayList<DeviceItem>();
		for (int pos = 0; pos < dragItems.length; pos++) {
			tmplist.add(dragItems[pos].cloneVal());
		}
		for (int i = 0; i < slavelist.size(); i++) {
			for (int pos = 0; pos < tmplist.size(); pos++) {
				DeviceItem d = tmplist.get(pos);
				if (d.uuid.equals(slavelist.get(i).uuid)) {
					d.pendSlave = "master";
					d.Router = System.currentTimeMillis() + "pos" + pos;
					d.RouterAlias = "RouterAlias" + pos;
				}
			}
		}

		List<DeviceItem> sorted = normalModeAdapter.sortDevices(tmplist);
		normalModeAdapter.setDeviceItems(sorted);
		normalModeAdapter.notifyDataSetChanged();

		// Cleared for the whole time the group change runs; the success and timeout paths of the
		// checks set it back to true.
		WAApplication.me.enableAllTimer = false;

		// 控制层更改
		if (fromMaster) {

			// Each slave gets an exit command addressed by master IP and slave IP, then its DLNA
			// helper and UPnP entry are dropped and the browse listener is told it was removed, so
			// it can be rediscovered as a standalone device that doCheckingGroup waits for.
			slavelist = WASlaveListDeviceManager.me().findSlaveDeviceByRouter(fromItem.uuid);
			for (DeviceItem s : slavelist) {
				SlaveDeviceAction.exitGroup(fromItem.IP, s.IP, null);

				// 更新deviceUUID
				DlnaServiceProviderPool.me().removeDlnaHelper(s.uuid);
				WAUpnpDeviceManager.me().removeDeviceItemByuuid(s.uuid);

				WAApplication.me.upnpBrowseListener.deviceRemove(s.uuid);
			}
			doCheckingGroup(slavelist);
		} else if (masterItem != null) {

			// A single slave leaves through its master's IP; only that slave is removed from
			// browsing and waited for.
			SlaveDeviceAction.exitGroup(masterItem.IP, fromItem.IP, null);

			WAApplication.me.upnpBrowseListener.deviceRemove(fromItem.uuid);
			doCheckingGroup(Arrays.asList(fromItem));
		}
	}

	/**
	 * 取得目标设备密码后让被拖动的设备加入其组
	 * 
	 * @param fromItem
	 * @param toItem
	 */
	private void doStartWPSServer(final DeviceItem fromItem, final DeviceItem toItem) {

		// Fetches the target's password and secure mode first. On success the password is stored
		// in toItem.devStatus.psk before ApcliConfigAction.connect runs, and doCheckingSlave then
		// polls for the result. On failure every flag set for the drag is reset and the list is
		// reloaded.
		SlaveDeviceAction.getDevicePwdAndSecuremode(toItem, new SlaveDeviceAction.ISlavePwdRequest() {

			@Override
			public void onSucess(String pwd, String secureMode) {
				// 接着进行从机设置
				String checkTitle = getString(R.string.pleasewait);
				WAApplication.me.showProgDlg(getActivity(), true, checkTitle);

				toItem.devStatus.psk = pwd;
				ApcliConfigAction.connect(fromItem, toItem);
				doCheckingSlave(fromItem, toItem);
			}

			@Override
			public void onFailure(Throwable arg0) {
				isCheckingSlave = false;
				reloadData();
				WAApplication.me.showProgDlg(getActivity(), false, null);
				WAApplication.me.toastMessage(getActivity(), true, getString(R.string.drag_msg_play_sync_fail_timeout));
				needHandleDragOver = false;
				WAApplication.me.enableAllTimer = true;
			}
		});

	}

	/**
	 * 取得目标主机密码后让从机从原主机加入目标主机的组
	 * 
	 * @param fromItem
	 * @param fromItemMaster
	 * @param toItemMaster
	 */
	private void doStartWPSServer(final DeviceItem fromItem, final DeviceItem fromItemMaster, final DeviceItem toItemMaster) {
		// Same sequence as the two-argument form, but the connect call also receives the slave's
		// current master so the slave can be moved away from it.
		SlaveDeviceAction.getDevicePwdAndSecuremode(toItemMaster, new SlaveDeviceAction.ISlavePwdRequest() {

			@Override
			public void onSucess(String pwd, String secureMode) {
				// 接着进行从机设置
				String checkTitle = getString(R.string.pleasewait);
				WAApplication.me.showProgDlg(getActivity(), true, checkTitle);

				toItemMaster.devStatus.psk = pwd;
				ApcliConfigAction.connect(fromItem, fromItemMaster, toItemMaster);
				doCheckingSlave(fromItem, toItemMaster);
			}

			@Override
			public void onFailure(Throwable arg0) {
				isCheckingSlave = false;
				reloadData();
				WAApplication.me.showProgDlg(getActivity(), false, null);
				WAApplication.me.toastMessage(getActivity(), true, getString(R.string.drag_msg_play_sync_fail_timeout));
				needHandleDragOver = false;
				WAApplication.me.enableAllTimer = true;
			}
		});

	}

	/**
	 * 检查新增的从机是否ok
	 * 
	 * @param fromItem
	 *            其实是前台看到的slave
	 * @param toItemMaster
	 *            其实是前台看到的master
	 */
	private void doCheckingSlave(final DeviceItem fromItem, final DeviceItem toItemMaster) {
		// Previews the join by marking the dragged entry in dragItems as a slave of the target,
		// then polls the target's slave list. The first check runs at 3 s and later ones every 5
		// s; each tick posts to uihd so the state is touched on that thread. Checks fall at 3, 8,
		// 13 … 33 s, and the tick at 38 s is the first with 35 s or more elapsed, so it times out.
		String checkTitle = getString(R.string.pleasewait);
		WAApplication.me.showProgDlg(getActivity(), true, checkTitle);

		WAApplication.me.enableAllTimer = false;
		// 处理数据
		Log.v("toPosition", fromItem.Router + " ====" + toItemMaster.uuid);
		for (int i = 0; i < dragItems.length; i++) {
			if (dragItems[i].uuid.equals(fromItem.uuid)) {
				dragItems[i].pendSlave = "slave";
				dragItems[i].Router = toItemMaster.uuid;
				dragItems[i].RouterAlias = toItemMaster.Name;
				break;
			}
		}

		// 处理ui
		List<DeviceItem> sorted = normalModeAdapter.sortDevices(Arrays.asList(dragItems));
		normalModeAdapter.setDeviceItems(sorted);
		normalModeAdapter.notifyDataSetChanged();

		// 检测
		final Timer checkTimer = new Timer();
		final long startCheckMillis = System.currentTimeMillis();
		checkTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						boolean isTimeOut = false;
						long endCheckMillis = System.currentTimeMillis();
						if ((endCheckMillis - startCheckMillis) >= 35 * 1000) {
							isTimeOut = true;
						}

						WLog.d("wlanConnectAp", " isChecking ... isTimeout ? " + isTimeOut);

						if (isTimeOut) {
							// 取消这个定时
							checkTimer.cancel();
							isCheckingSlave = false;

							FragMenuContentRT.this.reloadData();
							WAApplication.me.showProgDlg(getActivity(), false, null);
							WAApplication.me.toastMessage(getActivity(), true, getString(R.string.drag_msg_play_sync_fail_timeout));
							needHandleDragOver = false;
							WAApplication.me.enableAllTimer = true;
						} else {
							// Skips the tick while a previous request is still pending, so slow
							// replies never overlap.
							if (!isCheckingSlave) {
								isCheckingSlave = true;

								SlaveDeviceAction.getSlaveList(toItemMaster, new SlaveDeviceAction.ISlaveDevicesRequest() {

									@Override
									public void onFailure(Throwable arg0) {
										WAApplication.me.toastMessage(getActivity(), true, "has Slave Item onFailure\n");
										isCheckingSlave = false;
									}

									@Override
									public void onSuccess(List<DeviceItem> devs) {
										DeviceItem slaver = null;
										boolean hasSlaveItem = false;
										for (int i = 0; i < devs.size(); i++) {
											DeviceItem devitem = devs.get(i);
											if (devitem.uuid.equals(fromItem.uuid)) {
												hasSlaveItem = true;
												slaver = devitem;
												break;
											}
										}

										// When the target lists the dragged device, the device is
										// stored as a slave, given the master's volume, and
										// removed from the browse list so it no longer shows as a
										// standalone device; the list is then reloaded.
										if (hasSlaveItem) {
											// 已经找到从机,取消timer
											checkTimer.cancel();
											WLog.d("slaveConfig", " isChecking ...add to  upnplist , " + slaver.ssidName + ",uuid==>" + slaver.uuid);
											// 把从机放到列表中
											WASlaveListDeviceManager.me().addDeviceItemByuuid(slaver.uuid, slaver);
											slaver.devInfoExt.setDlnaCurrentVolume(toItemMaster.devInfoExt.getDlnaCurrentVolume());
											WAApplication.me.upnpBrowseListener.updateDlna(slaver);
											WAApplication.me.upnpBrowseListener.deviceRemove(slaver.uuid);

											// 做音量统一
											unifySlaveVolume(toItemMaster, slaver);

											FragMenuContentRT.this.reloadData();
											WAApplication.me.showProgDlg(getActivity(), false, null);
											WAApplication.me.toastMessage(getActivity(), true, getString(R.string.drag_msg_play_sync_success));
											needHandleDragOver = false;
											WAApplication.me.enableAllTimer = true;
										}
										// Cleared whether or not the device was found, so the next
										// tick can ask again.
										isCheckingSlave = false;
									}
								});
							}
						}
					}
				});
			}
		}, 3 * 1000, 5 * 1000);
	}

	/**
	 * @param deviceItems
	 *            退出组的设备，等待其重新上线
	 */
	private void doCheckingGroup(final List<DeviceItem> deviceItems) {
		// 处理组的刷新UI
		String checkTitle = getString(R.string.pleasewait);
		WAApplication.me.showProgDlg(getActivity(), true, checkTitle);
		final long check_start_time = System.currentTimeMillis();

		final Timer quickUpnpTimer = new Timer();
		quickUpnpTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				long check_end_time = System.currentTimeMillis();

				boolean isItemOnline = false;
				if ((check_end_time - check_start_time) < 40 * 1000) {
					for (DeviceItem d : deviceItems) {
						DeviceItem upnpItem = WAUpnpDeviceManager.me().getDeviceItemByuuid(d.uuid);
						if (upnpItem != null) {
							isItemOnline = true;
							break;
						}
					}

					if (isItemOnline) {
						quickUpnpTimer.cancel();

						// UI刷新,log
						FragMenuContentRT.this.reloadData();
						WAApplication.me.showProgDlg(getActivity(), false, null);
						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.drag_msg_play_async_success));
						needHandleDragOver = false;

						// 结束
						WAApplication.me.enableAllTimer = true;
					}

					// 循环搜索
					WAApplication.me.upnptempl.executeUpnpSearch();
					long check_end_time_over = System.currentTimeMillis();
					System.out.println("实际耗时(ms) " + (check_end_time_over - check_end_time));
				} else {
					// UI刷新,log
					quickUpnpTimer.cancel();
					FragMenuContentRT.this.reloadData();
					WAApplication.me.showProgDlg(getActivity(), false, null);
					WAApplication.me.toastMessage(getActivity(), true, getString(R.string.drag_msg_play_async_fail_timeout));
					needHandleDragOver = false;

					// 结束
					WAApplication.me.enableAllTimer = true;
				}
			}
		}, 3 * 1000, 2 * 1000);
	}

	/**
	 * Sends the master's current DLNA volume to the new slave, so both play at the same level
	 * after joining.
	 */
	private void unifySlaveVolume(DeviceItem toMaster, DeviceItem slaveItem) {
		int masterVolume = toMaster.devInfoExt.getDlnaCurrentVolume();

		SlaveDeviceAction.setSlaveVolume(toMaster, slaveItem, masterVolume);
	}

	/**
	 * Non-AP mode handles only dragged slaves and changes their mask state instead of moving them
	 * between masters. A masked slave dropped on a master, or on an unmasked slave, gets the sync
	 * hint and is unmasked on drop. An unmasked slave dropped on an "end release" row gets the
	 * async hint and is masked on drop. Every other case keeps the cancel hint. The pending flag
	 * is cleared first and set again only when a command starts.
	 */
	private void handleDragItemWithNoneAP(int from, int to, boolean action) {
		needHandleDragOver = false;
		try {
			if (fromItem != null) {
				if (fromItem.pendSlave.equals("slave")) {
					String fromRouter = fromItem.Router;
					DeviceItem lastItem = dragItems[to];
					// If the slave's Router has no UPnP master, reading its Name throws and the
					// catch at the end leaves the hint unchanged.
					DeviceItem fromMaster = WAUpnpDeviceManager.me().getDeviceItemByuuid(fromRouter);// 看到的master
					String msgMasterName = fromMaster.Name;
					String msgMasterUUID = fromMaster.uuid;
					String msg = msgReleaseToCancel;

					if (fromItem.pendMask.equals("mask")) {
						if (lastItem.pendSlave.equals("master")) {
							msg = msgReleaseToSyncPlay;
							// action
							if (action == true) {
								needHandleDragOver = true;
								makeUnmask(fromItem, fromMaster);
							}
						} else if (lastItem.pendSlave.equals("slave")) {
							if (lastItem.pendMask.equals("unmask")) {
								msg = msgReleaseToSyncPlay;

								// action
								if (action == true) {
									needHandleDragOver = true;
									makeUnmask(fromItem, fromMaster);
								}
							}
						}
					} else if (fromItem.pendMask.equals("unmask")) {
						Log.v("dragdrop", "from unmask --->" + lastItem.pendSlave);
						if (lastItem.pendSlave.equals("end release")) {
							msg = msgReleaseToAsyncPlay;
							// action
							if (action == true) {
								needHandleDragOver = true;
								makeMask(fromItem, fromMaster);
							}
						}
					}

					// 提示动作
					if (!action) {
						// The hint and the line both use the slave's current master, because mask
						// changes never move the slave to another group.
						updateDragView(msg, fromMaster.Name);

						// 控制UI显示
						lineViewAt(to, msg, msgMasterName, msgMasterUUID);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the mask command through the master's IP, then polls until the master reports the
	 * slave as masked.
	 */
	private void makeMask(DeviceItem fromItem, DeviceItem currentMaster) {
		// 调用遮蔽命令
		String masterIP = currentMaster.IP;
		String slaveIP = fromItem.IP;
		SlaveDeviceAction.mask(masterIP, slaveIP, null);

		// 等待确认
		checkSlaveMask(fromItem, currentMaster, true);
	}

	/**
	 * Sends the unmask command, then polls until the master reports the slave as unmasked.
	 */
	private void makeUnmask(DeviceItem fromItem, DeviceItem currentMaster) {
		// 调用解遮蔽命令
		String masterIP = currentMaster.IP;
		String slaveIP = fromItem.IP;
		SlaveDeviceAction.unmask(masterIP, slaveIP, null);

		// 等待确认
		checkSlaveMask(fromItem, currentMaster, false);
	}

	/**
	 * Previews the result by flipping the entry's pendMask in dragItems, for example "mask"
	 * becomes "unmask", then polls the master's slave list. The first tick runs at 1 s and later
	 * ones every 3 s, at 1, 4, 7, 10 and 13 s; the tick at 16 s is past 15 s and times out with
	 * the async or sync failure toast, chosen by isHandleMask.
	 */
	private void checkSlaveMask(final DeviceItem fromItem, final DeviceItem toItemMaster, final boolean isHandleMask) {
		String checkTitle = getString(R.string.pleasewait);
		WAApplication.me.showProgDlg(getActivity(), true, checkTitle);

		WAApplication.me.enableAllTimer = false;
		// 处理数据
		for (int i = 0; i < dragItems.length; i++) {
			if (dragItems[i].uuid.equals(fromItem.uuid)) {
				dragItems[i].pendSlave = "slave";
				dragItems[i].pendMask = fromItem.pendMask.equals("mask") ? "unmask" : "mask";
				break;
			}
		}

		// 处理ui
		List<DeviceItem> sorted = normalModeAdapter.sortDevices(Arrays.asList(dragItems));
		normalModeAdapter.setDeviceItems(sorted);
		normalModeAdapter.notifyDataSetChanged();

		// 下面是检测从机是否存在

		final Timer checkTimer = new Timer();
		final long startCheckMillis = System.currentTimeMillis();

		checkTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				uihd.post(new Runnable() {
					@Override
					public void run() {
						boolean isTimeOut = false;
						long endCheckMillis = System.currentTimeMillis();
						if ((endCheckMillis - startCheckMillis) >= 15 * 1000) {
							isTimeOut = true;
						}

						Log.d("wlanConnectAp", " isChecking ... isTimeout ? " + isTimeOut);

						if (isTimeOut) {
							// 取消这个定时
							checkTimer.cancel();
							isCheckingSlave = false;

							FragMenuContentRT.this.reloadData();
							WAApplication.me.showProgDlg(getActivity(), false, null);
							if (isHandleMask) {
								WAApplication.me.toastMessage(getActivity(), true, getString(R.string.drag_msg_play_async_fail_timeout));
							} else {
								WAApplication.me.toastMessage(getActivity(), true, getString(R.string.drag_msg_play_sync_fail_timeout));
							}
							needHandleDragOver = false;
							WAApplication.me.enableAllTimer = true;
						} else {
							if (!isCheckingSlave) {
								isCheckingSlave = true;
								SlaveDeviceAction.getSlaveList(toItemMaster, new SlaveDeviceAction.ISlaveDevicesRequest() {

									@Override
									public void onFailure(Throwable arg0) {
										isCheckingSlave = false;
									}

									@Override
									public void onSuccess(List<DeviceItem> devs) {
										DeviceItem slaveItem = null;
										boolean hasSlaveItem = false;
										for (int i = 0; i < devs.size(); i++) {
											DeviceItem devitem = devs.get(i);
											// Success needs both the matching UUID and the
											// expected mask state, so an entry that still shows
											// the old state keeps the polling going.
											if (isHandleMask) {
												if (devitem.uuid.equals(fromItem.uuid) && devitem.pendMask.equals("mask")) {
													hasSlaveItem = true;
													slaveItem = devitem;
													break;
												}
											} else {
												if (devitem.uuid.equals(fromItem.uuid) && devitem.pendMask.equals("unmask")) {
													hasSlaveItem = true;
													slaveItem = devitem;
													break;
												}
											}
										}

										// Stores the confirmed slave and copies its mask state
										// onto the UPnP entry. CurrentDevice is cleared so the
										// reload's selectDeviceDefault chooses the first device in
										// the new order.
										if (hasSlaveItem) {
											slaveItem.Router = toItemMaster.uuid;
											slaveItem.RouterAlias = toItemMaster.Name;

											// 已经找到从机,取消timer
											checkTimer.cancel();
											// 把从机放到列表中
											WASlaveListDeviceManager.me().addDeviceItemByuuid(slaveItem.uuid, slaveItem);
											DeviceItem upnpDevice = WAUpnpDeviceManager.me().getDeviceItemByuuid(slaveItem.uuid);
											if (upnpDevice != null) {
												upnpDevice.pendMask = slaveItem.pendMask;
											}
											WAApplication.me.CurrentDevice = null;
											FragMenuContentRT.this.reloadData();
											WAApplication.me.showProgDlg(getActivity(), false, null);
											if (isHandleMask) {
												WAApplication.me.toastMessage(getActivity(), true, getString(R.string.drag_msg_play_async_success));
											} else {
												WAApplication.me.toastMessage(getActivity(), true, getString(R.string.drag_msg_play_sync_success));
											}
											needHandleDragOver = false;
											WAApplication.me.enableAllTimer = true;
										}
										isCheckingSlave = false;

									}
								});
							}
						}
					}
				});
			}
		}, 1 * 1000, 3 * 1000);
	}

	/**
	 * Posts the work to uihd, so receivers, timer threads and callbacks can all call it. The
	 * adapter re-sorts from the device managers rather than from dragItems, which throws away any
	 * drag preview, and a default device is then selected.
	 */
	public synchronized void reloadData() {
		if (uihd != null) {
			uihd.post(new Runnable() {
				@Override
				public void run() {
					List<DeviceItem> sortedList = normalModeAdapter.sortDevices();
					normalModeAdapter.setDeviceItems(sortedList);
					normalModeAdapter.notifyDataSetChanged();

					selectDeviceDefault();
				}
			});
		}
	}

	// Device select point
	public void selectDeviceDefault() {
		// for first time run app
		if (!WAUpnpDeviceManager.me().hasDevices()) {
			MenuSlideInstaller.me().setCurrentUUID(null);
			new Thread() {
				public void run() {

					int size;
					int iCount = 0;
					while (iCount <= 3) {
						iCount++;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						List<DeviceItem> devices = WAUpnpDeviceManager.me().getUpnpDeviceMasterList();
						size = devices.size();
						if (size > 0) {
							return;
						}
					}

					// go to config guide page when device not found
					Intent in = new Intent(getActivity(), LinkDeviceAddActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.putExtra("LinkLoader", "home oncreated");
					FragMenuContentRT.this.startActivity(in);
				}
			}.start();
		} else {
			DeviceItem currentDevice = WAApplication.me.CurrentDevice;
			if (currentDevice == null) {
				// 选择默认Device
				if (WAUpnpDeviceManager.me().hasDevices()) {
					List<DeviceItem> deviceItems = normalModeAdapter.getDeviceItems();
					if (deviceItems != null && deviceItems.size() > 0) {
						DeviceItem deviceItem = deviceItems.get(0);
						DeviceItem item = WAUpnpDeviceManager.me().getDeviceItemByuuid(deviceItem.uuid);
						if (item != null && item.uuid != null) {
							Device mdrDev = DlnaPlayerData.me().getMediaRenderByuuid(item.uuid);
							if (mdrDev != null) {
								DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(item.uuid);
								if (provider != null) {
									WAApplication.me.SetCurrentServerProvider(provider);
									WAApplication.me.CurrentDevice = item;
									WAApplication.me.selectedUUID = item.uuid;

									MenuSlideInstaller.me().setCurrentUUID(item.uuid);

									new Thread(new Runnable() {
										@Override
										public void run() {
											MusicContentPagersActivity context = (MusicContentPagersActivity) getActivity();
											context.sendBroadcast(new Intent("all status   update"));
											context.sendBroadcast(new Intent("album info update "));
											context.sendBroadcast(new Intent("album cover update "));
											context.sendBroadcast(new Intent("alias   update"));
											context.sendBroadcast(new Intent("play status update"));
										}
									}).start();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Selects the device with the given UUID, reached from update() for TYPE_SETTING messages.
	 * Nothing changes unless that device has a DLNA helper. It then opens the playing view or the
	 * menu with the same rule as the back button and broadcasts refresh intents.
	 */
	public void selectNormalDeviceByBegin(String uuid) {
		// 处理ui
		DeviceItem item = WAUpnpDeviceManager.me().getDeviceItemByuuid(uuid);
		if (item != null && item.uuid != null) {
			DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(item.uuid);
			if (provider != null) {
				WAApplication.me.SetCurrentServerProvider(provider);
				WAApplication.me.CurrentDevice = item;
				WAApplication.me.selectedUUID = item.uuid;
				final DeviceItem currentDevice = WAApplication.me.CurrentDevice;

				MenuSlideInstaller.me().setCurrentUUID(item.uuid);

				final MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
				if (activity != null) {
					if (currentDevice.devInfoExt.isStatusPlayingOrPaused()) {
						activity.showContent(true);
						activity.showSlidingUpPanel(true);
					} else {
						activity.openMenu(true);
					}

					new Thread(new Runnable() {
						@Override
						public void run() {
							activity.sendBroadcast(new Intent("all status   update"));
							activity.sendBroadcast(new Intent("play status update"));
							activity.sendBroadcast(new Intent("album info update "));
							activity.sendBroadcast(new Intent("album cover update "));
							uihd.postDelayed(new Runnable() {
								@Override
								public void run() {
								}
							}, 50);
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Subclasses DragSortController to snapshot the list and block drags in startDrag, to build
	 * the float view from a bitmap copy of the row, and to clear the drag state when the float
	 * view is destroyed.
	 */
	public DragSortController buildController(final DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv) {
			/*
			 * 1)mFloatBGColor 悬浮框背景颜色
			 * 2)mFloatTextBGColor 悬浮框content背景颜色
			 */
			private int mFloatBGColor = 0x00000000;
			// ARGB colours: the frame background is fully transparent and the text background is a
			// partly transparent black.
			private int mFloatTextBGColor = 0xaa000000;// 半透明的黑色

			public void setTextBackgroundColor(int color) {
				mFloatTextBGColor = color;
			}

			public void setBackgroundColor(int color) {
				mFloatBGColor = color;
			}

			/*
			 * 1)mFrame 悬浮框（ImageView和TextView父vg）
			 * 2)mTextView悬浮框的文字提示
			 * 3)mImageView悬浮框显示的条目图片
			 * 4)mImageViewShadow悬浮框的阴影图片
			 */
			private FrameLayout mFrame;
			private TextView mTextView;
			private ImageView mImageView;
			private ImageView mImageViewShadow;
			private Bitmap mFloatBitmap;

			@Override
			public View onCreateFloatView(int position) {
				// treat the child view as possibly null
				View v = dslv.getChildAt(position + dslv.getHeaderViewsCount() - dslv.getFirstVisiblePosition());

				if (v == null) {
					return null;
				}

				v.setPressed(false);

				// Create a copy of the drawing cache so that it does not get
				// recycled
				// by the framework when the list tries to clean up memory
				v.setDrawingCacheEnabled(true);
				// Copies the drawing cache so the float image stays valid after the cache is
				// turned off and the row is recycled.
				mFloatBitmap = Bitmap.createBitmap(v.getDrawingCache());
				v.setDrawingCacheEnabled(false);

				boolean needShadow = false;

				if (needShadow) {

					if (mFrame == null) {
						mFrame = new FrameLayout(dslv.getContext());
						mTextView = new TextView(dslv.getContext());
						mTextView.setTextSize(20);
						mTextView.setPadding(10, 0, 20, 0);

						mImageView = new ImageView(dslv.getContext());
						mFrame.addView(mImageView);
						mFrame.addView(mTextView);
					}

					mImageView.setPadding(0, 0, 0, 0);
					mImageView.setImageBitmap(mFloatBitmap);
					mImageView.setLayoutParams(new FrameLayout.LayoutParams(v.getWidth(), v.getHeight()));

					mTextView.setLayoutParams(new FrameLayout.LayoutParams(v.getWidth(), v.getHeight()));

					String msg = msgReleaseToCancel;
					mTextView.setText(msg);
					mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					mTextView.setTextColor(Color.WHITE);
					mTextView.setBackgroundColor(mFloatTextBGColor);

					mFrame.setBackgroundColor(mFloatBGColor);
					mFrame.setPadding(0, 0, 0, 0);
					mFrame.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));

					AnimatorProxy.wrap(mFrame).setAlpha(0.3f);// 半透明
					return mFrame;
				} else {
					// The frame holding a shadow image and the row image is created once and
					// reused. The row image is centred on a white background, and the image view
					// itself, not the frame, is returned as the float view.
					if (mFrame == null) {
						mFrame = new FrameLayout(dslv.getContext());
						mImageView = new ImageView(getActivity());
						mImageViewShadow = new ImageView(getActivity());
						mFrame.addView(mImageViewShadow);
						mFrame.addView(mImageView);
					}

					mImageView.setPadding(0, 0, 0, 0);
					mImageView.setImageBitmap(mFloatBitmap);
					FrameLayout.LayoutParams lpi = new FrameLayout.LayoutParams(v.getWidth(), v.getHeight());
					lpi.gravity = Gravity.CENTER;
					mImageView.setLayoutParams(lpi);
					mImageView.setBackgroundColor(0xffFFFFFF);

					mImageViewShadow.setLayoutParams(lpi);

					mFrame.setBackgroundColor(mFloatBGColor);
					mFrame.setPadding(0, 0, 0, 0);
					mFrame.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
					return mImageView;
				}
			}

			// 拖动事件
			@Override
			public void onDragFloatView(View floatView, Point location, Point touch) {
			}

			// 释放事件
			@Override
			public void onDestroyFloatView(View floatView) {
				// Frees the bitmap, clears fromItem and the line, and reloads only when no command
				// is pending; otherwise the success or timeout path of a check reloads the list
				// and turns the timers back on.
				if (floatView instanceof FrameLayout) {
					FrameLayout fram = (FrameLayout) floatView;
					fram.setBackgroundDrawable(null);
				}

				mFloatBitmap.recycle();
				mFloatBitmap = null;

				fromItem = null;

				mLineView.clearPoints();

				if (!needHandleDragOver) {
					WAApplication.me.enableAllTimer = true;
					FragMenuContentRT.this.reloadData();
				}
			}

			@Override
			public boolean startDrag(int position, int deltaX, int deltaY) {
				boolean ret = true;

				// 复制当前列表到dragItems
				DeviceItem[] devices = normalModeAdapter.getDeviceItems().toArray(new DeviceItem[0]);
				dragItems = new DeviceItem[devices.length];
				for (int i = 0; i < devices.length; i++) {
					dragItems[i] = devices[i].cloneVal();
				}

				// 记录被拖动的item
				fromItem = dragItems[position];

				List<DeviceItem> deviceItems = normalModeAdapter.getDeviceItems();
				int uuidCount = 0;
				for (DeviceItem d : deviceItems) {
					if (!d.uuid.equals("end release first uuid")) {
						if (!d.uuid.equals("end release remain uuid")) {
							uuidCount++;
							if (uuidCount >= 2) {
								break;
							} else {
								continue;
							}
						} else {
							continue;
						}
					} else {
						continue;
					}
				}
				if (uuidCount == 1) {// only one item is not special
					mDslv.cancelDrag();
				} else if (fromItem != null && fromItem.devStatus.isBuildBackup()) {
					mDslv.cancelDrag();
					Log.v("CheckDrag", "-------step: startDrag and cancel right now");
					normalModeAdapter.isBuildBackupmodeClickUpdate(fromItem);
				} else {
					// Only a drag that really starts sets the pending flag and stops the app
					// timers; onDestroyFloatView undoes this when no command was started.
					fromPosition = position;
					needHandleDragOver = true;
					WAApplication.me.enableAllTimer = false;
					ret = super.startDrag(position, deltaX, deltaY);
				}
				return ret;
			}
		};

		// Handle IDs and modes have to be set before the controller is attached in initDslv; the
		// remove and sort settings come from the public fields.
		controller.setFlingHandleId(R.id.drag_handle_none);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		controller.setBackgroundColor(0xff000000);

		controller.setOnMenuSlideListener(new DragSortController.OnMenuSlideListener() {
			@Override
			public void onSingleTapUp(int pos) {
				// A single tap on a row clicks its vsong_album view, if it has one, using the list
				// position converted to a child index.
				View view = mDslv.getChildAt(pos - mDslv.getFirstVisiblePosition());
				if (view != null) {
					View albumView = view.findViewById(R.id.vsong_album);
					if (albumView != null) {
						albumView.performClick();
					}
				}
			}

			@Override
			public void onFlingUp(int pos) {
				// A fling up opens the playing view only for rows without vsong_album and only
				// while a device is selected.
				View view = mDslv.getChildAt(pos - mDslv.getFirstVisiblePosition());
				if (view != null) {
					View albumView = view.findViewById(R.id.vsong_album);
					if (albumView == null) {
						DeviceItem currentDevice = WAApplication.me.CurrentDevice;
						if (currentDevice != null) {
							MusicContentPagersActivity context = (MusicContentPagersActivity) getActivity();
							context.showContent(true);
						}
					}
				}
			}
		});
		return controller;
	}

	/**
	 * Scans the visible rows from bottom to top and returns the first child group whose
	 * DragHolderView tag carries the UUID, or null. Rows that fail the casts or have no tag are
	 * skipped through the catch.
	 */
	private ViewGroup findViewByUUID(String deviceUUID) {
		int vf = mDslv.getFirstVisiblePosition();
		int ve = mDslv.getLastVisiblePosition();
		ViewGroup vg = null;
		for (int i = ve; i >= vf; i--) {
			try {
				ViewGroup view = (ViewGroup) mDslv.getChildAt(i - vf);
				if (view != null) {
					ViewGroup child0 = (ViewGroup) view.getChildAt(0);
					if (child0 != null) {
						DeviceViewNormalModeAdapter.DragHolderView dhv = (DeviceViewNormalModeAdapter.DragHolderView) child0.getTag();
						if (dhv.TagDevUUID.equals(deviceUUID)) {
							vg = child0;
							break;
						}
					}
				}
			} catch (Exception e) {

			}
		}
		return vg;
	}

	private void initDslv() {
		// The controller acts both as the list's float view manager and as its touch listener, so
		// drags start from its onTouch handling.
		mLineView = (DragLineView) cview.findViewById(R.id.vdslv_lines);
		mDslv = (DragSortListView) cview.findViewById(R.id.vdslv);
		mController = buildController(mDslv);
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		mDslv.setSwitchItemNow(false);
		mDslv.setPadding(10, 10, 10, 10);
	}

	// 监听播放和暂停状态
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (data != null && data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			MessageMenuType msgType = msg.getType();
			if (msgType.equals(MessageMenuType.TYPE_PLAYING_ALL)) {
				updatePauseAllText(true);
			} else if (msgType.equals(MessageMenuType.TYPE_PAUSE_ALL)) {
				updatePauseAllText(false);
			} else if (msgType == MessageMenuType.TYPE_SETTING) {
				if (uihd != null) {
					final String uuid = (String) msg.getMessage();

					uihd.post(new Runnable() {
						public void run() {
							selectNormalDeviceByBegin(uuid);
						}
					});
				}
			}
		}
	}
}
