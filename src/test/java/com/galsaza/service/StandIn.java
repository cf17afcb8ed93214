package com.galsaza.service;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.widget.ListView;

import com.dosstingba.R;
import com.galsaza.adapter.MenuSlideAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceId;
import org.jupnp.model.types.UDAServiceId;

import host.PhoneHost;

/**
 * A stand-in speaker in its own JVM (stubs/java/speaker), and waiting for the app to see it. Each
 * test's speakers take addresses no other test takes (the address gives the UUID, and the app's
 * singletons outlive a test); 127.0.0.50-69 are the online stand-in's (stubs/hosts).
 */
class StandIn {
	final String address;
	final String uuid;
	private final Process process;

	StandIn(String address, String name, String ssid, String... more) throws Exception {
		this.address = address;
		this.uuid = "uuid:5eaced00-0000-4000-8000-0000000000" + address.substring(address.lastIndexOf('.') + 1);
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "-cp", cp,
				"speaker.StandInSpeaker", "--address", address, "--name", name, "--ssid", ssid, "--uuid", uuid));
		command.addAll(Arrays.asList(more));
		process = new ProcessBuilder(command).redirectError(new File("target/standin-" + address + ".log")).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		if (!"READY".equals(out.readLine()))
			fail("stand-in speaker " + address + " did not start");
	}

	void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	/** Asks the speaker directly, over the app's control point, as any UPnP client could. */
	Map<String, String> ask(String serviceId, String action, Object... inputs) {
		Device device = DlnaPlayerData.me().getMediaRenderByuuid(uuid);
		Service service = device.findService(serviceId.startsWith("urn:") ? ServiceId.valueOf(serviceId) : new UDAServiceId(serviceId));
		ActionInvocation inv = new ActionInvocation(service.getAction(action));
		for (int i = 0; i < inputs.length; i += 2)
			inv.setInput((String) inputs[i], inputs[i + 1]);
		new ActionCallback.Default(inv, WAApplication.me.upnpservice.getControlPoint()).run();
		if (inv.getFailure() != null)
			throw new AssertionError(action + ": " + inv.getFailure().getMessage());
		Map<String, String> out = new HashMap<String, String>();
		for (ActionArgumentValue v : inv.getOutput())
			out.put(v.getArgument().getName(), v.toString());
		return out;
	}

	/** The user picks this speaker in the device list (as FragMenuContentRT does once it is seen). */
	DlnaServiceProvider select(PhoneHost host) throws InterruptedException {
		await(host, "discovery of " + address, () -> WAUpnpDeviceManager.me().getDeviceItemByuuid(uuid) != null
				&& DlnaServiceProviderPool.me().getDlnaHelper(uuid) != null);
		DeviceItem item = WAUpnpDeviceManager.me().getDeviceItemByuuid(uuid);
		DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(uuid);
		WAApplication.me.SetCurrentServerProvider(provider);
		WAApplication.me.CurrentDevice = item;
		WAApplication.me.selectedUUID = uuid;
		return provider;
	}

	/** The app on its speaker page with this speaker chosen (the tip closed), then its left menu. */
	void menu(PhoneHost host) throws Exception {
		host.boot();
		host.command("click vsplash_search");
		await(host, "the speaker page", () -> WAUpnpDeviceManager.me().getDeviceItemByuuid(uuid) != null
				&& host.top() instanceof MusicContentPagersActivity);
		if (host.top().findViewById(R.id.vimg_know).isShown())
			host.command("click vimg_know");
		select(host);
		MenuSlideInstaller.me().setCurrentUUID(uuid);
		host.command("click vback");
	}

	/** menu(), then the menu's entry of the given type. */
	void open(PhoneHost host, String type) throws Exception {
		menu(host);
		int row = 0;
		for (MenuSlideItem item : ((MenuSlideAdapter) ((ListView) host.find("vlist")).getAdapter()).getMenuItems())
			if (item.type.equals(type))
				break;
			else
				row++;
		host.command("item vlist " + row);
	}

	/** Waits for the text to be shown and clicks it. */
	static void tap(PhoneHost host, String text) throws Exception {
		await(host, text, () -> host.screen().contains('"' + text + '"'));
		host.command("clicktext " + text);
	}

	/** Forgets the speakers that the app's singletons hold; they outlive a test. */
	static void forget() {
		WAUpnpDeviceManager.me().clear();
		WASlaveListDeviceManager.me().clear();
		DlnaServiceProviderPool.me().clearPool();
		DlnaPlayerData.me().clearMediaRenderers();
	}

	static void await(PhoneHost host, String what, BooleanSupplier done) throws InterruptedException {
		for (int t = 0; !done.getAsBoolean(); t += 100) {
			if (t > 30000)
				fail("timed out waiting for " + what);
			host.waitFor(100);
		}
	}
}
