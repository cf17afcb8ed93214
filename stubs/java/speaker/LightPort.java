package speaker;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The speaker's MCU pass-through (uart_pass_port in getStatusEx), with the light the MCU drives.
 * Each frame is a 20-byte header (flags 0x20189618, body length, checksum, reserved; little-endian)
 * and a body of commands ending in '&': MCU+PAS+light-on, light-off, light-NNN (brightness) and
 * light-get, which is answered with the light's state in the same form.
 */
final class LightPort {

	static final int PORT = 8899;
	static final int FLAGS = 0x20189618;

	private boolean on;
	private int level = 100;

	void listen(InetAddress address) throws IOException {
		final ServerSocket server = new ServerSocket(PORT, 4, address);
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread c = new Thread(() -> serve(s), "mcu " + s.getPort());
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "mcu");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] header = new byte[20];
			while (true) {
				in.readFully(header);
				ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				int length = h.getInt(4);
				if (h.getInt(0) != FLAGS || length < 0 || length > 2028)
					return;
				byte[] body = new byte[length];
				in.readFully(body);
				for (String cmd : new String(body, StandardCharsets.UTF_8).split("&")) {
					String reply = command(cmd.trim());
					if (reply != null)
						out.write(frame(reply));
				}
			}
		} catch (IOException e) {
			// the app closed the connection
		}
	}

	/** One command; the reply to send back, or null. */
	synchronized String command(String cmd) {
		if (!cmd.startsWith("MCU+PAS+light-"))
			return null;
		String arg = cmd.substring("MCU+PAS+light-".length());
		if (arg.equals("on"))
			on = true;
		else if (arg.equals("off"))
			on = false;
		else if (arg.equals("get"))
			return "MCU+PAS+light-" + (on ? "on" : "off") + "&MCU+PAS+light-" + String.format("%03d", level) + "&";
		else if (arg.matches("\\d+"))
			level = Integer.parseInt(arg);
		System.err.println("light: " + (on ? "on" : "off") + ", " + level);
		return null;
	}

	static byte[] frame(String body) {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ByteBuffer f = ByteBuffer.allocate(20 + b.length).order(ByteOrder.LITTLE_ENDIAN);
		f.putInt(FLAGS).putInt(b.length).putInt(0).put(new byte[8]).put(b);
		return f.array();
	}
}
