/*
 * Drives a three-page pager with left, centre and right fragments at positions 0, 1 and 2, reached
 * through openMenu, showContent and openRTMenu. Resuming enables the app-wide timers and jumps to
 * the right page when no device is set. It also shows the floating window unless that page is
 * current, while pausing and stopping hide it. Key presses go first to the centre fragment, then
 * to volume handling. A second back press within two seconds exits the app.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dosstingba.R;
import com.sytetix.drawermenu.library.MenuDrawer;
import com.galsaza.action.tune.model.TuneConstants;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.app.WLog;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.floatingwindow.FloatingWindowService;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MusicContentPagersActivity extends DeviceLoserFragmentActivity implements IInitView {

	final String TAG_LEFT_MENU = "left menu";
	final String TAG_RIGHT_MENU = "right menu";
	final String TAG_RT_DRAWER = "right drawer";

	final String TAG_SLIDING_UP = "sliding up";

	final String TAG_RIGHT_MENU_SETTING = "right menu setting";

	FragMenuContentCT contentCT = null;

	FragMenuContentLT contentLT = null;

	FragMenuContentRT contentRT = null;

	MenuDrawer menuRTDrawer;

	/**
	 * Shared across instances, this flag suppresses the floating window on the first resume after
	 * launch. It is set back to true in onDestroy and on exit.
	 */
	public static boolean g_FirstLauch = true;

	View cview;

	FragmentManager fm;

	private boolean isOnCreated = false;

	RelativeLayout vfooter;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	Handler uihd = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends for the
		// home key among others. onDestroy unregisters it, so the two calls must stay paired.
		registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		initView();
		WAActivityManager.me().addActivity(MusicContentPagersActivity.this);

		isOnCreated = true;
		Intent intent = getIntent();
		if (intent != null) {
			// With this extra, its text is shown as a toast, and a wait dialog covers the first
			// 1000 ms.
			if (intent.hasExtra("FROM_GBMAIN_MUSIC")) {
				WAApplication.me.toastMessage(this, true, intent.getStringExtra("FROM_GBMAIN_MUSIC"));
				WAApplication.me.showProgDlg(MusicContentPagersActivity.this, true, getString(R.string.pleasewait));
				uihd.postDelayed(new Runnable() {
					@Override
					public void run() {
						WAApplication.me.showProgDlg(MusicContentPagersActivity.this, false,
								getString(R.string.pleasewait));
					}
				}, 1000);
			}
		}
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Each page fragment is created only if missing, so getPageFragment and the navigation
		// methods see the same instances. The tab order LT, CT, RT fixes positions 0, 1 and 2.
		if (contentCT == null) {
			contentCT = new FragMenuContentCT();
		}

		if (contentLT == null) {
			contentLT = new FragMenuContentLT();
		}

		if (contentRT == null) {
			contentRT = new FragMenuContentRT();
		}
		tabs.add(new TabInfo(0, "左页面", contentLT.getClass()));
		tabs.add(new TabInfo(1, "中间页面", contentCT.getClass()));
		tabs.add(new TabInfo(2, "右页面", contentRT.getClass()));
		return 2;
	}

	@Override
	protected Fragment getPageFragment(int position) {
		return position == 0 ? contentLT : position == 1 ? contentCT : contentRT;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("vfrag", getClass().getSimpleName() + " onResume");
		WAApplication.me.enableAllTimer = true;
		DeviceItem deviceItem = WAApplication.me.CurrentDevice;
		if (deviceItem == null) {
			openRTMenu(true);
		}

		// The first resume after launch only clears the flag. Later resumes show the floating
		// window on any page except 2.
		if (g_FirstLauch) {
			g_FirstLauch = false;
		} else {
			if (mPager != null) {
				if (mPager.getCurrentItem() != 2) {
					// 浮层
					FloatingWindowService.showFloatingWindow(true);
				} else {
					// 浮层
					FloatingWindowService.showFloatingWindow(false);
				}

			}
		}
		sendBroadcast(new Intent("album info update "));
		sendBroadcast(new Intent("album cover update "));
		sendBroadcast(new Intent("play status update"));
	}

	@Override
	protected void onPause() {
		// 浮层
		FloatingWindowService.showFloatingWindow(false);
		super.onPause();
		Log.v("dragdrop", getClass().getSimpleName() + " onPause");
		WAApplication.me.showProgDlg(this, false, null);
		releasePlayRotateView();
		// Stops the app-wide timers while the activity is hidden, and onResume starts them again.
		WAApplication.me.enableAllTimer = false;
	}

	@Override
	protected void onStop() {
		// 浮层
		FloatingWindowService.showFloatingWindow(false);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		g_FirstLauch = true;
		unregisterReceiver(mHomeKeyReceiver);
		super.onDestroy();
	}

	private void createPlayRotateView() {
	}

	public static void showFloatingWindow(boolean bShow) {
		FloatingWindowService.showFloatingWindow(bShow);
	}

	private void releasePlayRotateView() {
	}

	@Override
	public void initView() {
		mPager.setBackgroundResource(R.color.content_bg);
	}

	Fragment getMenuContentCT() {
		return contentCT;
	}

	Fragment getMenuContentLT() {
		return contentLT;
	}

	Fragment getMenuContentRT() {
		return contentRT;
	}

	@Override
	public void bindSlots() {

	}

	@Override
	public void initUtils() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean needUpBack = false;
		boolean ok;
		if (!needUpBack) {
			ok = super.onKeyUp(keyCode, event);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				if (TuneConstants.peekURL().equals(TuneConstants.WannaURL)) {
					TuneConstants.popURL();
					TuneConstants.WannaURL = TuneConstants.popURL();
				} else {
					TuneConstants.WannaURL = TuneConstants.popURL();

				}
				TuneConstants.WannaTitle = TuneConstants.getWannaTitle(TuneConstants.WannaURL);

			}
			ok = super.onKeyUp(keyCode, event);
		}
		return ok;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (contentCT != null && contentCT.isAdded()) {
			boolean isCT = contentCT.onKeyDown(keyCode, event);
			if (isCT)
				return true;

		}
		boolean ok = adjustDeviceVolume(keyCode, event);
		if (ok) {

		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				long current = System.currentTimeMillis();
				WLog.d("keyback", " ; distTime:" + (current - keybackMillis));
				// Example: a first back press at 10000 ms stores the time and shows a toast. A
				// second press at 11500 ms is 1500 ms later, within 2000, so destroyAllBack and
				// exitApp run. Because keybackMillis starts at 0, a first press always shows the
				// toast.
				if (current - keybackMillis <= 2000) {
					keybackMillis = 0;
					g_FirstLauch = true;
					WAApplication.me.destroyAllBack();
					WAApplication.me.exitApp();
					ok = true;
				} else {
					keybackMillis = current;
					WAApplication.me.toastMessage(this, true, getString(R.string.app_exit_twice_clicked));
					ok = true;
				}
			}
		}
		return ok;
	}

	/**
	 * Holds the time of the last unanswered back press, or 0 when none is pending.
	 */
	long keybackMillis = 0;

	public boolean isMenuOpen() {
		return false;
	}

	public void openMenu(boolean smoothScroll) {
		navigate(0);
	}

	public void showContent(boolean smoothScroll) {
		navigate(1);
	}

	public void openRTMenu(boolean smoothScroll) {
		navigate(2);
	}

	public void showSlidingUpPanel(boolean show) {
		// contentCT comes from supplyTabs, which must have run before this call.
		contentCT.showSlidingUpPanel(this, show);

	}

	@Override
	protected void notifyDeviceLosed() {
		super.notifyDeviceLosed();
		// Losing the device sends the user to the right page, as onResume does when no device is
		// set.
		openRTMenu(true);
	}

	FloatingWindowService.HomeKeyEventBroadCastReceiver mHomeKeyReceiver = new FloatingWindowService.HomeKeyEventBroadCastReceiver();

	public void withWaiting3sShowing() {
		// Opens the centre panel and shows the wait dialog, which the Timer's thread hides after
		// 1000 ms.
		showSlidingUpPanel(true);
		WAApplication.me.showProgDlg(this, true, getString(R.string.pleasewait));
		Timer dlgtimer = new Timer();
		dlgtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg(MusicContentPagersActivity.this, false, null);
			}
		}, 1000);
	}

	public void setStationPlayStatus() {
		Timer dlgtimer = new Timer();
		// After 8000 ms, on the Timer's thread, the failure toast shows only if the album source
		// type lacks "TuneIn". A null anywhere in the device chain skips the check.
		dlgtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				DeviceItem deviceItem = WAApplication.me.CurrentDevice;
				if (deviceItem != null && deviceItem.devInfoExt != null && deviceItem.devInfoExt.albumInfo != null) {
					if (!deviceItem.devInfoExt.albumInfo.getSourceType().contains("TuneIn")) {
						WAApplication.me.toastMessage(MusicContentPagersActivity.this, true,
								WAApplication.me.getString(R.string.devicemanage_shutdown_failure));
					}
				}

			}
		}, 8000);
	}

	public synchronized void clearFragmentStack() {
		// Synchronized on the activity, so two callers cannot clear the back stack at the same
		// time.
		FragmentManager fm = this.getSupportFragmentManager();
		if (fm == null)
			return;

		// Pops one entry per pass until the back stack count reaches 0. An exception from a pop is
		// printed and clearing stops.
		while (true) {
			try {
				if (fm != null)
					fm.popBackStackImmediate();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (fm != null && fm.getBackStackEntryCount() > 0) {
				continue;
			} else {
				break;
			}
		}

		while (fm != null && fm.getBackStackEntryCount() > 0) {
			try {
				if (fm != null)
					fm.popBackStack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void preloadPinyinCollection() {
		new Thread() {
			@Override
			public void run() {
				// Runs on a background thread and uses the shared map's current size as the start
				// of the next batch. With 600 entries it queries with bounds 600 and 900, then
				// merges the result into the map.
				int from = FragNormalLocalPhoneMusicMain.PinyinCollection.size();
				int batch = 300;
				Map<String, String> pinyinCollection = LocalPinyin.queryAllPinyin(from, from + batch);
				FragNormalLocalPhoneMusicMain.PinyinCollection.putAll(pinyinCollection);
			}
		}.start();
	}

}
