/*
 * Shows the launch screen: a greeting picked by the hour, a pulsing search button, footer links,
 * and a toast when Wi-Fi is not connected. onCreate binds the views, stores screen metrics on the
 * shared application object and starts the pulse loop in uihd, which reschedules itself until
 * onDestroy clears it. Each onResume calls checkPermission, which asks for storage access once or,
 * when it is held, starts the crash handler and the audio scan. onRequestPermissionsResult does
 * the same work after a grant.
 */
package com.galsaza.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.sytetix.drawermenu.library.MenuDrawer;
import com.galsaza.action.log.CrashHandler;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.floatingwindow.FloatingWindowService;

import org.lanvalia.mediaserver.audio.AudioScanner;

public class Splash2Activity extends Activity {

	TextView tvTime;
	TextView tvHello;
	ImageView vsplash;
	TextView vappver;

	/**
	 * Message codes fed back into uihd; they rise 0 to 5 and fall back to 0, so the fade pulses
	 * instead of jumping.
	 */
	private static int[] AlphaStep = { 0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0 };
	/**
	 * Position in AlphaStep of the next code to send; it wraps to 0 after the last entry.
	 */
	int tmpStep = 0;

	// Pulses the search button background by stepping its alpha
	Handler uihd = new Handler() {
		// Maps msg.what to an alpha, applies it, then schedules the next code 180 ms later. The
		// applied code lags the sent one by a step: onCreate sends 0, this call sends
		// AlphaStep[0]=0, the next sends 1, so alphas run 245, 245, 225 and so on down to 145 and
		// back. One cycle of 11 messages takes about 2 s.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int alpha = 0;
			switch (msg.what) {
			case 0:
				alpha = 245;
				break;
			case 1:
				alpha = 225;
				break;
			case 2:
				alpha = 205;
				break;
			case 3:
				alpha = 185;
				break;
			case 4:
				alpha = 165;
				break;
			case 5:
				alpha = 145;
				break;
			default:
				alpha = 0xff;
				break;
			}
			Drawable alphadDraw = vbtn_SearchBG.getBackground();
			alphadDraw.setAlpha(alpha);
			vbtn_SearchBG.setBackgroundDrawable(alphadDraw);

			this.sendEmptyMessageDelayed(AlphaStep[tmpStep], 180);
			tmpStep++;
			if (tmpStep >= AlphaStep.length) {
				tmpStep = 0;
			}
		}
	};
	private ImageView vbtn_Search = null;
	private ImageView vbtn_SearchBG = null;
	private TextView vtxtMore = null;
	private TextView vtxtCommunity = null;
	private TextView vtxtMall = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);

		FloatingWindowService.showFloatingWindow(false);

		tvTime = (TextView) findViewById(R.id.vmorning);
		tvHello = (TextView) findViewById(R.id.vhello);
		vsplash = (ImageView) findViewById(R.id.vsplash);
		vappver = (TextView) findViewById(R.id.vapp_version);
		vbtn_Search = (ImageView) findViewById(R.id.vsplash_search);
		vbtn_SearchBG = (ImageView) findViewById(R.id.vsplash_search_bg);

		vtxtMore = (TextView) findViewById(R.id.vbtn_more);
		vtxtCommunity = (TextView) findViewById(R.id.vbtn_community);
		vtxtMall = (TextView) findViewById(R.id.vbtn_mall);

		vappver.setText(WAApplication.me.getVersion());
		initTime();
		tvTime.setText(strTime);
		vappver.setVisibility(View.GONE);

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only the Wi-Fi network is checked; any state other than CONNECTED, including connecting,
		// shows the toast.
		NetworkInfo.State wifi = info.getState();
		if (!(wifi == NetworkInfo.State.CONNECTED)) {
			WAApplication.me.toastMessage(this, true,
					getString(R.string.dev_make_wifi_connected));
		}

		// Status bar height and usable width and height come from the drawer library's size
		// helper.
		WAApplication.me.PhoneStatusHeight = MenuDrawer.MenuSizeHelper
				.getStatusHeight(this);
		WAApplication.me.PhoneScreenWidth = MenuDrawer.MenuSizeHelper
				.getMaxMenuWidth(this);
		WAApplication.me.PhoneScreenHeight = MenuDrawer.MenuSizeHelper
				.getMaxMenuHeight(this);

		// INVISIBLE rather than GONE, so the footer keeps its space in the layout.
		findViewById(R.id.vfooterbox).setVisibility(View.INVISIBLE);

		vbtn_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initView();
			}
		});

		vtxtMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickMore();
			}
		});
		vtxtCommunity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickCommunity();
			}
		});
		vtxtMall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickMall();
			}
		});

		uihd.sendEmptyMessage(0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE because it is
		// first in the requested array. A denial does nothing here, and permissionRequested stops
		// onResume from asking again.
		case MY_PERMISSION_REQUEST_CODE:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 具有权限
				CrashHandler crashHandler = CrashHandler.getInstance();
				crashHandler.init(getApplicationContext());

				AudioScanner.scanAudios(getApplicationContext(), null, null);
				WAApplication.me.searchAudioWithImages();
				Log.i("rookie", "kaiqi");
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private final int MY_PERMISSION_REQUEST_CODE = 1;

	// Set once the storage permission has been asked for, so a denial is not asked again on resume.
	private boolean permissionRequested = false;

	/**
	 * Tests READ_EXTERNAL_STORAGE but requests both storage permissions together. Since onResume
	 * calls this every time, the granted branch reruns the crash handler setup and audio scan on
	 * each resume.
	 */
	private void checkPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (!permissionRequested) {
			permissionRequested = true;
			ActivityCompat.requestPermissions(
					this,
					new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE },
					MY_PERMISSION_REQUEST_CODE);
			}
		} else {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(this.getApplicationContext());

			AudioScanner
					.scanAudios(this.getApplicationContext(), null, null);
			WAApplication.me.searchAudioWithImages();
		}
	}

	/**
	 * Starts the music pages, then the device-add screen on top of them with the LinkLoader extra,
	 * and finishes so back does not return here.
	 */
	private void initView() {
		Intent musicPages = new Intent(getApplicationContext(),
				MusicContentPagersActivity.class);
		startActivity(musicPages);

		Intent in = new Intent(Splash2Activity.this, LinkDeviceAddActivity.class);
		in.putExtra("LinkLoader", "home oncreated");
		startActivity(in);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkPermission();
		FloatingWindowService.showFloatingWindow(false);
	}

	@Override
	protected void onPause() {
		FloatingWindowService.showFloatingWindow(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending pulse messages; without this the handler keeps rescheduling itself after
		// the activity is gone.
		uihd.removeCallbacksAndMessages(null);
	}

	private String strTime = "";

	/**
	 * Buckets the hour into six greetings: 4 to 9, 10 to 12, 13, 14 to 18, 19 to 22, and the rest
	 * (23 and 0 to 3). For example, 13:30 gives hour 13 and the third string, while 3:00 falls to
	 * the last.
	 */
	private void initTime() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int hour = t.hour;
		Resources rs = WAApplication.me.getResources();
		if (hour >= 4 && hour <= 9)
			strTime = rs.getString(R.string.launchflow_launchimage_001);
		else if (hour > 9 && hour <= 12)
			strTime = rs.getString(R.string.launchflow_launchimage_002);
		else if (hour > 12 && hour <= 13)
			strTime = rs.getString(R.string.launchflow_launchimage_003);
		else if (hour > 13 && hour <= 18)
			strTime = rs.getString(R.string.launchflow_launchimage_004);
		else if (hour > 18 && hour <= 22)
			strTime = rs.getString(R.string.launchflow_launchimage_005);
		else
			strTime = rs.getString(R.string.launchflow_launchimage_006);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen instead of finishing, so this activity stays in its task;
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * ACTION_VIEW lets the system choose the app that shows the page.
	 */
	private void clickMore() {
		String requestURL = "http://applink.vendor.example/about_app";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestURL));
		startActivity(intent);
	}

	private void clickCommunity() {
	}

	private void clickMall() {
		String requestURL = "http://applink.vendor.example/shop";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestURL));
		startActivity(intent);
	}
}
