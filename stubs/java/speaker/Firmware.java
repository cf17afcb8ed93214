package speaker;

/**
 * The speaker's firmware: the version it runs, a newer one on offer (--new-firmware), and the
 * upgrade that getMvRemoteUpdateStart begins. Its download, its burn and the reboot follow one
 * another as time passes; the speaker then leaves the network and comes back running the new
 * version. Both forms of the upgrade status are computed from that clock: getMvRomDownloadStatus
 * (JSON), and the older getMvRemoteUpdateStatus codes with getMvRomBurnPrecent.
 */
final class Firmware {

	static final long DOWNLOAD_MS = 20000, BURN_MS = 10000, REBOOT_MS = 6000;
	/** How long "complete" is reported before the reboot, so that the app's polls see it. */
	static final long SETTLE_MS = 1500;
	/** Size of the new image, in bytes (one file). */
	static final int SIZE = 8 << 20;

	private String version;
	private String offered;
	private long startedAt;
	/** Run as the reboot begins (the speaker leaves) and as it ends (it is back). */
	Runnable leave, back;

	Firmware(String version) {
		this.version = version;
	}

	synchronized String version() {
		return version;
	}

	/** The newer version on offer, "" when none. */
	synchronized String offered() {
		return offered == null ? "" : offered;
	}

	synchronized void offer(String newVersion) {
		offered = newVersion;
	}

	/** getMvRemoteUpdateStart: begins the upgrade when a newer version is on offer. */
	synchronized void start() {
		if (offered == null || startedAt != 0)
			return;
		startedAt = System.currentTimeMillis();
		Thread t = new Thread(this::upgrade, "upgrade");
		t.setDaemon(true);
		t.start();
	}

	private void upgrade() {
		try {
			Thread.sleep(DOWNLOAD_MS + BURN_MS + SETTLE_MS);
			if (leave != null)
				leave.run();
			Thread.sleep(REBOOT_MS);
		} catch (InterruptedException e) {
			return;
		}
		synchronized (this) {
			version = offered;
			offered = null;
			startedAt = 0;
		}
		if (back != null)
			back.run();
	}

	/** Milliseconds since the upgrade began, -1 when none runs. */
	private long elapsed() {
		return startedAt == 0 ? -1 : System.currentTimeMillis() - startedAt;
	}

	private static int percent(long done, long of) {
		return (int) Math.max(0, Math.min(100, done * 100 / of));
	}

	/** getMvRomDownloadStatus: status 0 none, 1 downloading, 3 burning, 6 complete. */
	synchronized String downloadStatus() {
		long e = elapsed();
		int status = e < 0 ? 0 : e < DOWNLOAD_MS ? 1 : e < DOWNLOAD_MS + BURN_MS ? 3 : 6;
		int progress = status == 1 ? percent(e, DOWNLOAD_MS) : status == 0 ? 0 : 100;
		int burnt = status == 3 ? percent(e - DOWNLOAD_MS, BURN_MS) : status == 6 ? 100 : 0;
		return new Text.Obj().n("status", status).n("count", status == 0 ? 0 : 1).n("dcount", status > 1 ? 1 : 0)
				.n("tsize", status == 0 ? 0 : SIZE).n("dsize", status > 1 ? SIZE : 0).n("csize", status == 0 ? 0 : SIZE)
				.n("progress", progress).n("wsize", (long) SIZE * burnt / 100).s("name", Speaker.HARDWARE + "_" + offered() + ".bin")
				.s("ver", version).s("new_ver", offered()).toString();
	}

	/** getMvRemoteUpdateStatus: 20 nothing newer, 10 on offer, 25 downloading, 32 downloaded (the burn follows). */
	synchronized String remoteStatus() {
		long e = elapsed();
		return offered == null ? "20" : e < 0 ? "10" : e < DOWNLOAD_MS ? "25" : "32";
	}

	/** getMvRomBurnPrecent: how much of the image is burnt. */
	synchronized String burnPercent() {
		long e = elapsed();
		return "{\"progress\":" + (e < DOWNLOAD_MS ? 0 : percent(e - DOWNLOAD_MS, BURN_MS)) + "}";
	}
}
