package speaker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Multiroom: the other stand-in speakers (--peers) reached over their HTTP API. A speaker told to
 * join a master (ConnectMasterAp, the master's SSID in hex) finds it by asking the peers'
 * getStatusEx, and the two then talk with internal commands of this stand-in, not of the real
 * device: "standin:join:<ip>:<pwdhex>:<udn>" and "standin:leave:<ip>" (slave to master),
 * "standin:slaveinfo:<masterip>", "standin:kicked", "standin:mask:<0|1>" and
 * "standin:channel:<c>" (master to slave). The master's SlaveList is asked from its slaves each
 * time; a slave that no longer answers is dropped. No method here is called with the speaker
 * locked, and none keeps it locked while it waits on a peer.
 */
final class Group {

	private final Speaker speaker;
	private final int httpPort;
	private final Map<String, Integer> peers = new LinkedHashMap<String, Integer>();

	/** peers: "ip" or "ip:port" entries; a port left out is this speaker's own. */
	Group(Speaker speaker, int httpPort, List<String> peerList) {
		this.speaker = speaker;
		this.httpPort = httpPort;
		for (String p : peerList) {
			int colon = p.indexOf(':');
			if (colon < 0)
				peers.put(p, httpPort);
			else
				peers.put(p.substring(0, colon), Integer.parseInt(p.substring(colon + 1)));
		}
		peers.remove(speaker.address);
	}

	/** One httpapi.asp command to a peer; null when it does not answer. */
	String call(String ip, String command) {
		Integer port = peers.get(ip);
		try {
			URL url = new URL("http://" + ip + ":" + (port == null ? httpPort : port) + "/httpapi.asp?command=" + command);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(5000);
			if (c.getResponseCode() != 200)
				return null;
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			return null;
		}
	}

	/** {"slaves":n,"slave_list":[{ip,mask,volume,mute,channel,version,uuid,name,ssid}]} */
	String slaveListJson() {
		Map<String, String> slaves;
		synchronized (speaker) {
			slaves = new LinkedHashMap<String, String>(speaker.slaves);
		}
		List<String> infos = new ArrayList<String>();
		for (Map.Entry<String, String> s : slaves.entrySet()) {
			String info = call(s.getKey(), "standin:slaveinfo:" + speaker.address);
			if (info != null && info.startsWith("{"))
				infos.add(info);
			else
				dropSlave(s.getKey());
		}
		return "{\"slaves\":" + infos.size() + ",\"slave_list\":[" + String.join(",", infos) + "]}";
	}

	private boolean dropSlave(String ip) {
		String udn;
		synchronized (speaker) {
			udn = speaker.slaves.remove(ip);
		}
		if (udn == null)
			return false;
		speaker.slaveEvent("rm", udn);
		return true;
	}

	// ---------------------------------------------------------------- master side

	/** standin:join: a speaker becomes this master's slave (the password of this speaker's AP). */
	String join(String slaveIp, String pwdHex, String slaveUdn) {
		synchronized (speaker) {
			if (!speaker.isMaster())
				return "Failed";
			if (!"0".equals(speaker.securemode) && !speaker.psk.equals(Text.unhex(pwdHex)))
				return "Failed";
			speaker.slaves.put(slaveIp, slaveUdn);
		}
		speaker.slaveEvent("add", slaveUdn);
		return "OK";
	}

	/** standin:leave: a slave left for another master or on its own. */
	String leave(String slaveIp) {
		dropSlave(slaveIp);
		return "OK";
	}

	boolean hasSlave(String ip) {
		synchronized (speaker) {
			return speaker.slaves.containsKey(ip);
		}
	}

	/** multiroom:SlaveKickout */
	String kickout(String slaveIp) {
		if (!dropSlave(slaveIp))
			return "Failed";
		call(slaveIp, "standin:kicked");
		return "OK";
	}

	/** multiroom:SlaveMask and the others that act on one slave: the command goes on to it. */
	String toSlave(String slaveIp, String command) {
		if (!hasSlave(slaveIp))
			return "Failed";
		String reply = call(slaveIp, command);
		return reply == null ? "Failed" : reply;
	}

	/** multiroom:ConnnectAP: the slave is let go and told to join the master in the command. */
	String relayConnect(String slaveIp, String connectCommand) {
		if (!dropSlave(slaveIp))
			return "Failed";
		String reply = call(slaveIp, connectCommand);
		return reply == null ? "Failed" : reply;
	}

	// ---------------------------------------------------------------- slave side

	/** ConnectMasterAp:ssid=<hex>:ch=..:auth=..:encry=..:pwd=<hex>:chext=..; joins in the background. */
	String connectMasterAp(String params) {
		final Map<String, String> p = params(params);
		if (!p.containsKey("ssid"))
			return "Failed";
		Thread t = new Thread("join") {
			@Override
			public void run() {
				joinMaster(Text.unhex(p.get("ssid")), Text.nz(p.get("pwd")));
			}
		};
		t.setDaemon(true);
		t.start();
		return "OK";
	}

	private void joinMaster(String masterSsid, String pwdHex) {
		String target = null;
		for (String ip : peers.keySet()) {
			if (masterSsid.equals(Text.jsonValue(call(ip, "getStatusEx"), "ssid"))) {
				target = ip;
				break;
			}
		}
		if (target == null) {
			System.err.println("ConnectMasterAp: no speaker with SSID " + masterSsid + " among the peers");
			return;
		}
		String oldMaster;
		Map<String, String> ownSlaves;
		synchronized (speaker) {
			oldMaster = speaker.masterIp;
			ownSlaves = new LinkedHashMap<String, String>(speaker.slaves);
		}
		if (target.equals(oldMaster))
			return;
		if (oldMaster != null)
			call(oldMaster, "standin:leave:" + speaker.address);
		for (String ip : ownSlaves.keySet())
			kickout(ip);
		String reply = call(target, "standin:join:" + speaker.address + ":" + pwdHex + ":" + speaker.udn);
		synchronized (speaker) {
			speaker.masterIp = "OK".equals(reply) ? target : null;
		}
		if ("OK".equals(reply))
			speaker.stop();
	}

	/** CleanMasterAp: leaves the master. */
	String cleanMasterAp() {
		String master;
		synchronized (speaker) {
			master = speaker.masterIp;
			speaker.masterIp = null;
		}
		if (master != null)
			call(master, "standin:leave:" + speaker.address);
		return "OK";
	}

	/** standin:kicked: the master let this slave go. */
	String kicked() {
		synchronized (speaker) {
			speaker.masterIp = null;
		}
		return "OK";
	}

	/** standin:slaveinfo: the slave_list entry, to this speaker's master only. */
	String slaveInfo(String askingMaster) {
		synchronized (speaker) {
			if (!askingMaster.equals(speaker.masterIp))
				return "Failed";
			return speaker.slaveInfoJson();
		}
	}

	/** restoreToDefault: out of any group. */
	void leaveAll() {
		cleanMasterAp();
		Map<String, String> own;
		synchronized (speaker) {
			own = new LinkedHashMap<String, String>(speaker.slaves);
		}
		for (String ip : own.keySet())
			kickout(ip);
	}

	// ---------------------------------------------------------------- Wi-Fi

	/** wlanGetApListEx: the router in reach (Setup) and the access points of the other speakers. */
	String apList() {
		List<String> aps = new ArrayList<String>();
		if (Setup.me != null)
			aps.add(Setup.me.apJson());
		for (String ip : peers.keySet()) {
			String status = call(ip, "getStatusEx");
			String ssid = Text.jsonValue(status, "ssid");
			if (ssid == null)
				continue;
			boolean secure = !"0".equals(Text.jsonValue(status, "securemode"));
			String[] b = ip.split("\\.");
			String bssid = String.format("02:00:%02x:%02x:%02x:%02x", Integer.parseInt(b[0]), Integer.parseInt(b[1]),
					Integer.parseInt(b[2]), Integer.parseInt(b[3]));
			aps.add(new Text.Obj().s("ssid", Text.hex(ssid)).s("bssid", bssid)
					.s("channel", Text.nz(Text.jsonValue(status, "WifiChannel"))).s("rssi", "90")
					.s("auth", secure ? "WPA2PSK" : "OPEN").s("encry", secure ? "AES" : "NONE").s("extch", "0")
					.toString());
		}
		return "{\"aplist\":[" + String.join(",", aps) + "]}";
	}

	/** wlanConnectApEx: joins the router or one of those access points as a Wi-Fi client. */
	String connectAp(String params) {
		Map<String, String> p = params(params);
		String ssidHex = Text.nz(p.get("ssid"));
		if (Setup.me != null && Text.hex(Setup.me.routerSsid).equalsIgnoreCase(ssidHex))
			return Setup.me.join(Setup.me.routerSsid, Text.unhex(p.get("pwd"))) ? "OK" : "Failed";
		for (String ip : peers.keySet()) {
			String status = call(ip, "getStatusEx");
			String ssid = Text.jsonValue(status, "ssid");
			if (ssid == null || !Text.hex(ssid).equalsIgnoreCase(ssidHex))
				continue;
			boolean secure = !"0".equals(Text.jsonValue(status, "securemode"));
			boolean ok = !secure || Text.nz(Text.jsonValue(status, "psk")).equals(Text.unhex(p.get("pwd")));
			synchronized (speaker) {
				speaker.essid = ok ? Text.hex(ssid) : "";
			}
			return ok ? "OK" : "Failed";
		}
		synchronized (speaker) {
			speaker.essid = "";
		}
		return "Failed";
	}

	/** key=value fields separated by ':' (ssid=..:ch=..:pwd=..). */
	static Map<String, String> params(String s) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String field : Text.nz(s).split(":")) {
			int eq = field.indexOf('=');
			if (eq > 0)
				map.put(field.substring(0, eq), field.substring(eq + 1));
		}
		return map;
	}
}
