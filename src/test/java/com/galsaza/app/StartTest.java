/*
 * Boots the app under Robolectric and checks its first screens. The database and UPnP service must
 * be up, and the splash must greet by time of day. The search button must open the device-add page
 * while the pagers page stays open with its menu and speaker list.
 */
package com.galsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.android.AndroidUpnpService;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneHost.Phone.class)
public class StartTest {

	private final PhoneHost host = new PhoneHost();

	@After
	public void stop() {
		host.shutdown();
	}

	@Test
	public void startsAtSplashAndOpensPagersWithDeviceSearch() throws Exception {
		// The splash greeting is asserted as "Good morning", so the clock is first set to 08:00
		// local time.
		Calendar morning = Calendar.getInstance();
		morning.set(1970, Calendar.JANUARY, 2, 8, 0, 0);
		SystemClock.setCurrentTimeMillis(morning.getTimeInMillis());

		host.boot();
		assertTrue(WAApplication.me.database.isOpen());
		assertNotNull(WAApplication.me.upnpservice.getRegistry());
		// The registry the app holds must be the very object the bound UPnP service returns, not a
		// second one.
		assertSame(((AndroidUpnpService) PhoneHost.Phone.upnp.get().onBind(null)).getRegistry(), WAApplication.me.upnpservice.getRegistry());

		assertTrue(host.top() instanceof Splash2Activity);
		assertEquals(1, host.activities().size());
		assertEquals("Good morning", ((TextView) host.find("vmorning")).getText().toString());

		host.command("click vsplash_search");
		assertTrue(host.top() instanceof LinkDeviceAddActivity);
		assertEquals(View.VISIBLE, host.find("txt_search_hint").getVisibility());

		// The first entry of the activity list is the pagers page, still open while the device-add
		// page is on top.
		Activity pagers = host.activities().get(0);
		assertTrue(pagers instanceof MusicContentPagersActivity);
		assertEquals(2, WAApplication.iCurrentTabIndex);
		ListView menu = (ListView) pagers.findViewById(R.id.vlist);
		assertEquals(19, menu.getCount());
		// getChildAt counts only the rows laid out on screen, so index 2 is the third visible row.
		TextView second = (TextView) menu.getChildAt(2).findViewById(R.id.vtitle);
		assertEquals(pagers.getString(R.string.sourcemanage_home_003), second.getText().toString());
		assertNotNull(pagers.findViewById(R.id.vsong_title));
		// Dismissing the vimg_know overlay makes the speaker list vdslv visible.
		pagers.findViewById(R.id.vimg_know).performClick();
		assertEquals(View.VISIBLE, pagers.findViewById(R.id.vdslv).getVisibility());
	}
}
