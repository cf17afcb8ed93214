/*
 * Single shared notifier for the slide menu. It extends java.util.Observable, tracks the current
 * and previous device uuid and owns the MenuBarConfigure that holds play state. A uuid change
 * refreshes PLM from the device's play medium, broadcasts a placeholder reload and tells
 * observers. Observers get either a List of MenuSlideItem from queryMenuBar or a MessageMenuObject
 * tagged with a MessageMenuType, so they must check the argument type. Each notify calls
 * setChanged first, because Observable delivers nothing otherwise, and delivery runs on the
 * caller's thread.
 */
package com.galsaza.model.menuslide;

import android.content.Intent;
import android.content.res.Resources;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConfigure;
import com.galsaza.model.menubar.MenuBarConstants;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.download.MediaManageNotifyStatus;
import com.galsaza.utils.mcu.loogwood.MCUCommandStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class MenuSlideInstaller extends Observable {

	/**
	 * Lives as long as the singleton; MenuBarConstantsImpl reaches it through me() for the unknown
	 * PLM value.
	 */
	MenuBarConfigure menuBarConfigure = new MenuBarConfigure();
	private String lastUUID;
	private String currentUUID;

	private MenuSlideInstaller() {

	}

	/**
	 * Holder idiom: the JVM creates the instance once, on first use of me(), and class
	 * initialization makes it visible to every thread.
	 */
	private static class MenuSlideCreator {
		public static MenuSlideInstaller installer = new MenuSlideInstaller();
	}

	public static MenuSlideInstaller me() {
		return MenuSlideCreator.installer;
	}

	public MenuBarConfigure getMenuBarConfigure() {
		return menuBarConfigure;
	}

	public String getLastUUID() {
		return lastUUID;
	}

	public String getCurrentUUID() {
		return currentUUID;
	}

	private void setLastUUID(String lastUUID) {
		this.lastUUID = lastUUID;
	}

	public void setCurrentUUID(String currentUUID) {
		boolean DEBUG = false;
		if (DEBUG) {
			return;
		}
		// A null argument on this path leaves currentUUID null, so the next call takes this
		// first-init branch again.
		if (this.currentUUID == null) {

			this.currentUUID = currentUUID;
			lastUUID = currentUUID;

			queryMenuBar();
			refreshPLM();
			reloadPlaceHolder();

			notifyUUIDFirstInit();

		} else {
			lastUUID = this.currentUUID;
			this.currentUUID = currentUUID;

			// Example: A then A takes the same-display path, while A then B takes the change path
			// with lastUUID A. A null argument fails equals and takes the change path, after which
			// the next call runs first init.
			if (lastUUID.equals(this.currentUUID)) {

				notifyUUIDSameDisplay();
				queryMenuBar();
				clearLastMemory();
				loadCurrentQueue();

			} else {

				// PLM is updated from the new device before observers hear of the change, so an
				// observer reading getPLM during notification sees the new value when the device
				// is known.
				refreshPLM();
				reloadPlaceHolder();

				notifyUUIDChanged();
			}

		}

		// Sent on every call, after whichever branch messages ran.
		notifyInternetChanged();

	}

	/**
	 * Builds a fresh list on each call that holds a single item with icon 0 and an empty title.
	 */
	public void queryMenuBar() {
		setChanged();
		List<MenuSlideItem> slides = new ArrayList<MenuSlideItem>();
		slides.add(new MenuSlideItem(0, "", "douban"));
		notifyObservers(slides);
	}

	/**
	 * Does nothing when the uuid has no DeviceItem; otherwise the medium text maps to 1 to 4 or
	 * -1, and setPLM also makes the next timer update be skipped.
	 */
	private void refreshPLM() {

		DeviceItem currentDevItem = WAUpnpDeviceManager.me()
				.getDeviceItemByuuid(currentUUID);
		if (currentDevItem != null) {
			int plm = MenuBarConstantsImpl
					.convertMediaType2PLM(currentDevItem.devInfoExt
							.getDlnaPlayMedium());
			menuBarConfigure.setPLM(plm);
		}

	}

	/**
	 * The broadcast carries only its action string and goes out only when the current uuid
	 * resolves to a device.
	 */
	private void reloadPlaceHolder() {
		DeviceItem currentDevItem = WAUpnpDeviceManager.me()
				.getDeviceItemByuuid(currentUUID);
		if (currentDevItem != null) {
			Intent intent = new Intent("update load place holder");
			WAApplication.me.sendBroadcast(intent);
		}
	}

	private void loadCurrentQueue() {
	}

	private void clearLastMemory() {
	}

	/**
	 * Returns an empty list when resources are null; otherwise five entries, a separator, then
	 * three content-group entries, in that order. It is a new ArrayList, which getSupportMenus
	 * appends to.
	 */
	public List<MenuSlideItem> getDefaultSupportMenus() {
		List<MenuSlideItem> menuItems = new ArrayList<MenuSlideItem>();
		Resources res = WAApplication.me.getResources();

		if (res != null) {
			String sourcemanage_home_001 = res
					.getString(R.string.sourcemanage_home_001);
			String sourcemanage_home_002 = res
					.getString(R.string.sourcemanage_home_002);
			String sourcemanage_home_003 = res
					.getString(R.string.sourcemanage_home_003);
			String sourcemanage_home_004 = res
					.getString(R.string.sourcemanage_home_004);
			String sourcemanage_home_005 = res
					.getString(R.string.sourcemanage_home_005);
			String sourcemanage_home_006 = res
					.getString(R.string.sourcemanage_home_006);
			String sourcemanage_home_007 = res
					.getString(R.string.sourcemanage_home_007);
			String sourcemanage_home_008 = res
					.getString(R.string.sourcemanage_home_008);

			menuItems.add(new MenuSlideItem(
					R.drawable.select_sourcemanage_home_001,
					sourcemanage_home_001, "enjoystories"));
			menuItems.add(new MenuSlideItem(
					R.drawable.select_sourcemanage_home_001,
					res.getString(R.string.title_ximalaya), "XimalayaNew"));
			menuItems.add(new MenuSlideItem(
					R.drawable.select_sourcemanage_home_003,
					sourcemanage_home_003, "phonemusic"));
			menuItems.add(new MenuSlideItem(
					R.drawable.select_sourcemanage_home_004,
					sourcemanage_home_004, "tfcard"));
			menuItems.add(new MenuSlideItem(
					R.drawable.select_sourcemanage_home_005,
					sourcemanage_home_005, "downloaded"));

			// The separator and the three entries after it set a slide group explicitly; the first
			// five keep whatever group the MenuSlideItem constructor assigns.
			MenuSlideItem menuPLMSperator = new MenuSlideItem(
					R.drawable.global_segmentationline, "", "plm_sperator");
			menuPLMSperator
					.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP);
			menuItems.add(menuPLMSperator);

			MenuSlideItem menuItem006 = new MenuSlideItem(
					R.drawable.select_sourcemanage_home_006,
					sourcemanage_home_006, "favourite");
			menuItem006
					.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP);
			menuItems.add(menuItem006);

			MenuSlideItem menuItem007 = new MenuSlideItem(
					R.drawable.select_sourcemanage_home_007,
					sourcemanage_home_007, "mymusic");
			menuItem007
					.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP);
			menuItems.add(menuItem007);

			MenuSlideItem menuItem008 = new MenuSlideItem(
					R.drawable.select_sourcemanage_home_008,
					sourcemanage_home_008, "recentlyplay");
			menuItem008
					.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP);
			menuItems.add(menuItem008);

		}

		return menuItems;
	}

	/**
	 * The defaults come first and source and PLM entries are appended after them, so the defaults
	 * keep the same positions.
	 */
	private List<MenuSlideItem> getSupportMenus() {

		/* put the default menu in it */
		List<MenuSlideItem> menuItems = getDefaultSupportMenus();
		menuItems.addAll(getSupportNewMusicSourcesMenus());

		return menuItems;
	}

	private List<MenuSlideItem> getSupportNewMusicSourcesMenus() {

		List<MenuSlideItem> menuItems = new ArrayList<MenuSlideItem>();
		Resources res = WAApplication.me.getResources();
		// sources and types are parallel arrays of ten rows; the loop runs to types.length, so a
		// type added without a matching sources row throws ArrayIndexOutOfBoundsException.
		int[][] sources = { { R.drawable.select_sourcemanage_home_007, R.string.title_mymusic },
				{ R.drawable.select_sourcemanage_home_009_001r, R.string.title_search }, { R.drawable.select_sourcemanage_home_002, R.string.title_ttpod },
				{ R.drawable.select_sourcemanage_home_011_003r, R.string.title_tune }, { R.drawable.select_sourcemanage_home_013_005r, R.string.title_iheart },
				{ R.drawable.select_sourcemanage_home_013_005r, R.string.title_niheart },
				{ R.drawable.select_sourcemanage_home_014, R.string.title_douban }, { R.drawable.select_sourcemanage_home_010_002r, R.string.title_pandora },
				{ R.drawable.select_sourcemanage_home_012_004r, R.string.title_spotify }, { R.drawable.select_sourcemanage_home_015, R.string.light_ctrl } };
		String[] types = { "music", "search", "TTPod", "TuneIn", "IHeartRadio", "NIHeartRadio", "douban", "pandora", "spotify", "light_ctrl" };
		for (int i = 0; i < types.length; i++)
			menuItems.add(new MenuSlideItem(sources[i][0], res.getString(sources[i][1]), types[i]));

		// The switch modes (PLM_SWITCH_LINEIN 1 to PLM_SWITCH_OPTICAL 4) that the current speaker supports.
		DeviceItem currentDevItem = WAUpnpDeviceManager.me().getDeviceItemByuuid(currentUUID);
		if (currentDevItem != null) {
			// streams is 0 because only PLM bits are tested here; supportPLM needs capability bit
			// 19 and then bit plm of plm_support.
			MenuBar bar = new MenuBar(currentDevItem.devStatus.capability, currentDevItem.devStatus.plm_support, 0);
			String[] plms = { "plm_line-in", "plm_bluetooth", "plm_udisk", "plm_optical" };
			int[] titles = { R.string.sourcemanage_plm_line_in, R.string.sourcemanage_plm_bluetooth, R.string.sourcemanage_plm_udisk,
					R.string.sourcemanage_plm_optical };
			// Tests bits 1 to 4, so bit 0 is never checked; with capability bit 19 set and
			// plm_support 0x0c, only plm 2 and 3 pass and add the bluetooth and udisk entries.
			for (int plm = MenuBarConstants.PLM_SWITCH_LINEIN; plm <= MenuBarConstants.PLM_SWITCH_OPTICAL; plm++) {
				if (MenuBarConstantsImpl.supportPLM(bar, plm)) {
					MenuSlideItem item = new MenuSlideItem(R.drawable.select_icon_menu_choosed_plm, res.getString(titles[plm - 1]), plms[plm - 1]);
					item.setSlideGroup(MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP);
					menuItems.add(item);
				}
			}
		}

		return menuItems;
	}

	/*
	 * post msg of support menu
	 */
	public void notifySupportMenu() {
		// Rebuilds the whole menu list on every call from the current resources and the current
		// device.
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_SUPPORT_MENU);
		msg.setMessage(getSupportMenus());

		notifyObservers(msg);
	}

	/**
	 * First init is reported as a change: observers get TYPE_SUPPORT_MENU, then TYPE_UUID_CHANGED,
	 * and not TYPE_UUID_FIRST_INIT.
	 */
	private void notifyUUIDFirstInit() {

		notifyUUIDChanged();
	}

	private void notifyUUIDChanged() {

		// This gives two deliveries, with the menu message before TYPE_UUID_CHANGED; each needs
		// its own setChanged because notifyObservers clears the flag.
		notifySupportMenu();

		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_UUID_CHANGED);
		notifyObservers(msg);
	}

	private void notifyUUIDSameDisplay() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_UUID_SAME_DISPLAY);
		notifyObservers(msg);
	}

	public void notifyInternetChanged() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_INTERNET_CHANGED);
		notifyObservers(msg);
	}

	public void notifyFragmentHide() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_FRAGMENT_HIDE);
		notifyObservers(msg);
	}

	public void notifyIHeartRadioHide() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_IHEARTRDIO_CHANGED);
		notifyObservers(msg);
	}

	public void notifyMDSChanged() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_MDS_CHANGED);
		notifyObservers(msg);
	}

	public void notifyLoogwoodMCUChanged(MCUCommandStatus status) {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_LOOGWOOD_MCU);
		msg.setMessage(status);
		notifyObservers(msg);
	}

	/**
	 * Like the MCU, play-queue and setting notices, this one puts its argument in the message as
	 * the payload; the other notices carry none.
	 */
	public void notifyMediaManageChanged(MediaManageNotifyStatus status) {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_MEDIA_MANAGER);
		msg.setMessage(status);
		notifyObservers(msg);
	}

	public void notifyPlayQueueChanged(PlayQueueMessage status) {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_PLAYQUEUE_CHANGED);
		msg.setMessage(status);
		notifyObservers(msg);
	}

	public void notifyTFAudioPlayChanged() {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_TF_AUDIOPLAY);
		notifyObservers(msg);
	}

	public void notifyCloseSetting(String uuid) {
		setChanged();
		MessageMenuObject msg = new MessageMenuObject(
				MessageMenuType.TYPE_SETTING);
		msg.setMessage(uuid);
		notifyObservers(msg);
	}

}
