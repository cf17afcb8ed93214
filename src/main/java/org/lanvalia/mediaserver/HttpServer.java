/*
 * A small HTTP/1.1 file server for the media tree. The constructor binds the port and starts a
 * daemon listener thread; each accepted socket is handed to its own daemon session thread. A
 * session reads the request line and headers (keeping only Range), checks the method, turns the
 * path into a ContentTree id, and sends either the item's file or a plain status reply. Every
 * reply carries Connection: close, and the socket is closed in all cases when the session ends.
 */
package org.lanvalia.mediaserver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Locale;

import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.Item;

import android.util.Log;

/**
 * Serves the files of the ContentTree items over HTTP: GET and HEAD of /<id>, with byte ranges.
 * Listens on its own thread; every connection is served on a new thread and closed after one
 * response.
 */
public class HttpServer implements Runnable {
	private static final String LOGTAG = "MediaHttpServer";
	private final ServerSocket serverSocket;

	public HttpServer(int port) throws IOException {
		// Binding happens before the thread starts, so a port already in use fails the constructor
		// with an IOException.
		serverSocket = new ServerSocket(port);
		Thread listener = new Thread(this, LOGTAG);
		// A daemon thread, so the listener never keeps the process alive on its own.
		listener.setDaemon(true);
		listener.start();
	}

	@Override
	public void run() {
		// The loop ends only once the socket is closed; an accept failure is logged and the loop
		// tries again.
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread session = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, LOGTAG + "-session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				Log.e(LOGTAG, "accept failed: " + e);
			}
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			// Replies are buffered; sendFile and sendStatus flush before returning.
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			String requestLine = readLine(in);
			// A connection that closes or sends an empty first line gets no reply.
			if (requestLine == null || requestLine.length() == 0) {
				return;
			}
			String range = null;
			String line;
			// Headers are read up to the blank line; only Range is kept, and a repeated Range
			// header replaces the earlier one.
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
					range = line.substring(colon + 1).trim();
				}
			}
			// "GET /12 HTTP/1.1" splits into GET, "/12" and the protocol; only the first two parts
			// are used.
			String[] parts = requestLine.split(" ");
			if (parts.length < 2) {
				sendStatus(out, "400 Bad Request", true);
				return;
			}
			String method = parts[0].toUpperCase(Locale.US);
			boolean head = method.equals("HEAD");
			if (!head && !method.equals("GET")) {
				sendStatus(out, "405 Method Not Allowed", true);
				return;
			}
			String path = parts[1];
			int query = path.indexOf('?');
			if (query >= 0) {
				path = path.substring(0, query);
			}
			String id;
			try {
				// URLDecoder turns %xx escapes into characters and '+' into a space; a malformed
				// escape throws IllegalArgumentException and gets 400.
				id = URLDecoder.decode(path, "UTF-8");
			} catch (IllegalArgumentException e) {
				// HEAD replies carry the same status line but no body.
				sendStatus(out, "400 Bad Request", !head);
				return;
			}
			// All leading slashes are removed, so "/12" and "//12" both map to id "12".
			while (id.startsWith("/")) {
				id = id.substring(1);
			}
			ContentNode node = ContentTree.getNode(id);
			// Only item nodes with a stored path can be served; a container or a missing,
			// unreadable or non-regular file gets 404.
			File file = (node != null && node.isItem() && node.getFullPath() != null) ? new File(node.getFullPath()) : null;
			if (file == null || !file.isFile() || !file.canRead()) {
				sendStatus(out, "404 Not Found", !head);
				return;
			}
			sendFile(out, file, contentType(node.getItem()), range, head);
		} catch (IOException e) {
			// Read or write failures, such as a client that disconnects mid-transfer, end the
			// session quietly at verbose level.
			Log.v(LOGTAG, "session ended: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String contentType(Item item) {
		Res res = item.getFirstResource();
		if (res != null && res.getProtocolInfo() != null) {
			String format = res.getProtocolInfo().getContentFormat();
			// The MIME type is the content-format field of the first resource's protocol info,
			// e.g. audio/mpeg, used only when it contains a slash.
			if (format != null && format.contains("/")) {
				return format;
			}
		}
		return "application/octet-stream";
	}

	private static void sendFile(OutputStream out, File file, String mime, String range, boolean head) throws IOException {
		long length = file.length();
		long start = 0;
		long end = length - 1;
		boolean partial = false;
		// Only byte ranges are understood, and only the first range of a comma-separated list is
		// served.
		if (range != null && range.toLowerCase(Locale.US).startsWith("bytes=")) {
			String spec = range.substring(6).trim();
			int comma = spec.indexOf(',');
			if (comma >= 0) {
				spec = spec.substring(0, comma).trim();
			}
			int dash = spec.indexOf('-');
			try {
				if (dash == 0) {
					long suffix = Long.parseLong(spec.substring(1).trim());
					// A suffix range counts from the end: "bytes=-500" on a 2000-byte file gives
					// start 1500 and end 1999; a suffix longer than the file starts at 0.
					start = Math.max(0, length - suffix);
				} else if (dash > 0) {
					// "bytes=100-" runs to the last byte and "bytes=100-199" gives 100 to 199; an
					// end past the file is clamped to its last byte.
					start = Long.parseLong(spec.substring(0, dash).trim());
					String last = spec.substring(dash + 1).trim();
					if (last.length() > 0) {
						end = Math.min(Long.parseLong(last), length - 1);
					}
				}
				// A spec without a dash leaves partial false, so the whole file is sent with 200.
				partial = dash >= 0;
			} catch (NumberFormatException e) {
				// Unparsable numbers make the Range header count as absent, and the full file is
				// sent.
				partial = false;
				start = 0;
				end = length - 1;
			}
			// A start at or past the end of the file, or after the end, gets 416: "bytes=1000-" on
			// a 1000-byte file is refused.
			if (partial && (start >= length || start > end)) {
				String header = "HTTP/1.1 416 Requested Range Not Satisfiable\r\n"
						+ "Content-Range: bytes */" + length + "\r\n"
						+ "Content-Length: 0\r\n"
						+ "Connection: close\r\n\r\n";
				out.write(header.getBytes("ISO-8859-1"));
				out.flush();
				return;
			}
		}
		// Inclusive range, so 100 to 199 is 100 bytes; an empty file with no Range gives -1 - 0 +
		// 1 = 0 and a 200 reply with no body.
		long count = end - start + 1;
		StringBuilder header = new StringBuilder();
		header.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
		header.append("Content-Type: ").append(mime).append("\r\n");
		header.append("Content-Length: ").append(count).append("\r\n");
		if (partial) {
			header.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
		}
		header.append("Accept-Ranges: bytes\r\n");
		header.append("Connection: close\r\n\r\n");
		out.write(header.toString().getBytes("ISO-8859-1"));
		// A HEAD request gets the same headers, including Content-Length, but no file bytes.
		if (!head && count > 0) {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				raf.seek(start);
				byte[] buffer = new byte[16 * 1024];
				long left = count;
				while (left > 0) {
					// Each read is capped at the bytes still owed, so nothing past the range end
					// is sent; the loop stops early if the file ends first.
					int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (n < 0) {
						break;
					}
					out.write(buffer, 0, n);
					left -= n;
				}
			} finally {
				raf.close();
			}
		}
		out.flush();
	}

	private static void sendStatus(OutputStream out, String status, boolean withBody) throws IOException {
		// The body is the status text itself; callers pass false for HEAD requests.
		byte[] body = withBody ? status.getBytes("ISO-8859-1") : new byte[0];
		String header = "HTTP/1.1 " + status + "\r\n"
				+ "Content-Type: text/plain\r\n"
				+ "Content-Length: " + body.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(header.getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	/**
	 * Reads one header line (up to CRLF or LF); null at end of stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			// Bytes are cast straight to char, so header bytes map as ISO-8859-1 and a bare CR is
			// dropped.
			if (c != '\r') {
				sb.append((char) c);
			}
			// Lines over 8192 characters throw, which ends the session without a reply.
			if (sb.length() > 8192) {
				throw new IOException("header line too long");
			}
		}
		// An empty line returns "" and marks the end of the headers; null is returned only when
		// the stream ended before any character of the line.
		if (c == -1 && sb.length() == 0) {
			return null;
		}
		return sb.toString();
	}
}
