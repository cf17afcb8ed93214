/*
 * Stand-in for the online services that the app and the speakers reach (servers that can't be had):
 * one JVM serving every host of the hosts file on its own loopback address, port 80. A host's
 * answers come from its class in this package (named after "#" on its line of the hosts file, a
 * subclass of Host) and its catalogue files in CATALOGUE/<host>/; every host also serves the covers
 * and the audio that its catalogue points at:
 *   GET /standin/cover/NAME.png        a small PNG of one colour (taken from NAME)
 *   GET /standin/audio/NAME.wav[?s=N]  N seconds (30 unless given) of a tone (taken from NAME), WAV
 * Each request is logged on standard output: method, URL (and form body), status, length.
 *
 * java -cp CLASSPATH online.OnlineStandIn HOSTS CATALOGUE     (e.g. stubs/hosts stubs/online)
 *
 * Prints READY once every host listens, and runs until killed. Run it only inside a private network
 * namespace (it takes addresses and port 80 of the loopback device).
 */
package online;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OnlineStandIn {

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: online.OnlineStandIn HOSTS CATALOGUE");
			System.exit(2);
		}
		Map<String, HttpServer> servers = new HashMap<String, HttpServer>();
		for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
			String[] part = line.split("#", 2);
			String[] words = part[0].trim().split("\\s+");
			if (words.length < 2 || words[1].equals("localhost"))
				continue;
			String type = part.length > 1 ? part[1].trim() : "";
			Host host = type.isEmpty() ? new Host() : (Host) Class.forName(type).getDeclaredConstructor().newInstance();
			host.name = words[1];
			host.dir = new File(args[1], words[1]);
			HttpServer server = servers.get(words[0]);
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(words[0]), 80), 0);
				server.setExecutor(Executors.newCachedThreadPool());
				servers.put(words[0], server);
			}
			server.createContext("/", exchange -> serve(host, exchange));
		}
		for (HttpServer server : servers.values())
			server.start();
		System.out.println("READY");
		System.out.flush();
		Thread.currentThread().join();
	}

	private static void serve(Host host, HttpExchange exchange) throws IOException {
		Host.Call call = new Host.Call();
		call.method = exchange.getRequestMethod();
		call.path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		call.params = params(query);
		if (call.method.equals("POST") && !body.startsWith("{"))
			call.params.putAll(params(body));
		call.body = body;
		Host.Reply reply;
		try {
			if (call.path.startsWith("/standin/cover/"))
				reply = new Host.Reply(200, "image/png", cover(call.path));
			else if (call.path.startsWith("/standin/audio/"))
				reply = new Host.Reply(200, "audio/x-wav", audio(call.path, call.number("s", 30)));
			else
				reply = host.answer(call);
			if (reply == null)
				reply = Host.text(404, "not found");
		} catch (Exception e) {
			e.printStackTrace(System.out);
			reply = Host.text(500, String.valueOf(e));
		}
		log(call.method + " http://" + host.name + exchange.getRequestURI()
				+ (body.isEmpty() ? "" : " [" + body + "]") + " -> " + reply.status + " " + reply.body.length);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		if (call.method.equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
			exchange.sendResponseHeaders(reply.status, -1);
		} else {
			exchange.sendResponseHeaders(reply.status, reply.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		}
		exchange.close();
	}

	private static synchronized void log(String line) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
		System.out.flush();
	}

	/** A query or form, decoded (UTF-8, "+" is a space). */
	static Map<String, String> params(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.isEmpty())
					continue;
				map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static int tone(String path) {
		return path.substring(path.lastIndexOf('/') + 1).hashCode();
	}

	private static byte[] cover(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((tone(path) & 0xff) / 256f, 0.6f, 0.85f);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] audio(String path, int seconds) throws IOException {
		return wav(300 + (tone(path) & 0x1ff), seconds);
	}

	/** A tone of hz for the given seconds: 16-bit mono PCM at 8 kHz, as a WAV file (the phone's songs are these too). */
	public static byte[] wav(int hz, int seconds) throws IOException {
		int rate = 8000, n = rate * seconds;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(44 + n * 2);
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + n * 2));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(rate));
		out.writeInt(Integer.reverseBytes(rate * 2));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(n * 2));
		for (int s = 0; s < n; s++)
			out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * hz * s / rate))));
		return bytes.toByteArray();
	}
}
