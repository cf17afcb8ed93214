/*
 * Keeps one TCP connection to a host and port and runs a selector loop on its own thread: run
 * connects through initCommandReader, calls onStartMCUListener, then blocks in select and hands
 * each ready key to dispatchKeyChannel. Each read is taken as a frame with a 20-byte header; the
 * int at offset 4 gives the body length, and the body is decoded as UTF-8 and passed to
 * dispatchMCUReadBuffer, which subclasses override. The public sendCommand and sendCommandBytes do
 * not write on the caller's thread; they post a task to the pool's shared executor, which writes
 * to whatever socketChannel is current when the task runs. Failures in connecting, reading or
 * writing hand this reader to MCUDispatchThreadPool.removeCommandReader, which drops it from the
 * map and calls destroyCommandReader to stop the loop.
 */
package com.galsaza.utils.mcu;

import android.util.Log;

import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.easylink.UnsignedUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class MCUDispatchThread extends Thread implements IMcu {

	/**
	 * When true, logv writes to Log.v, and the framed sender also prints each outgoing byte as a
	 * char to stdout.
	 */
	static final boolean DEBUG = true;

	private final int MAX_QUEUE_SIZE = 5;

	/**
	 * run reads this on each pass, and destroyCommandReader sets it to null from another thread,
	 * so run sees the null and leaves its loop.
	 */
	private volatile Selector selector;

	private SocketChannel socketChannel;

	private String uuid;
	private String host;
	private int port;

	/**
	 * Guards cmdQueue and cmdQueueSize, and is held while send tasks are posted to the executor.
	 */
	private Object queueLock = new Object();

	/**
	 * Static, so enable and disable calls on every instance serialize on this one lock.
	 */
	private static Object enableLock = new Object();

	private LinkedList<String> cmdQueue = new LinkedList<String>();

	private volatile boolean isRunning = true;

	/**
	 * Header bytes before the body, in both directions: the header word at 0, the length at 4, the
	 * checksum at 8, and zeros from 12 to 19.
	 */
	private static final int UART_SOCKET_BUFFER_HEADER_SIZE = 20;
	private static final int UART_HEADER_FLAGS = 538482200;

	/**
	 * Size of the read buffer and of each outgoing frame, so a framed body holds at most 2048 - 20
	 * = 2028 bytes.
	 */
	final int MAX_BUFFER_LENGTH = 2048;
	final int MAX_BYTES_COUNT = 120;
	private boolean enableSendCommand = false;

	private int cmdQueueSize = 0;

	public MCUDispatchThread(final String uuid, final String host, final int port) {
		this.isRunning = true;
		this.uuid = uuid;
		this.host = host;
		this.port = port;
	}

	/**
	 * Closing the selector also wakes a run thread that is blocked in select. The pool calls this
	 * after taking the reader out of its map, and finalize calls it too.
	 */
	public void destroyCommandReader() {
		isRunning = false;
		try {
			if (selector != null) {
				selector.close();
				selector = null;
			}
			if (socketChannel != null) {
				socketChannel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (DEBUG) {
			System.out.println("<<<sock write destory:" + uuid + " , " + host + " , " + port);
		}
	}

	/**
	 * The pool removes and destroys the reader stored under this reader's uuid, host and port; the
	 * from tag is not used.
	 */
	private synchronized void removeCommandReader(String from) {
		MCUDispatchThreadPool.removeCommandReader(uuid, host, port);
	}

	/**
	 * Does nothing once destroyCommandReader has run, because selector is then null or isRunning
	 * is false. Otherwise it replaces the selector and channel with a fresh blocking connect that
	 * has SO_TIMEOUT set to 20000 ms, and registers the channel for reads. On any failure it waits
	 * 2 s and then asks the pool to remove this reader, which ends run's loop.
	 */
	private void reinitCommandReader(String from) {

		if (selector != null && isRunning) {

			logv("removeCommandReader:writable ......" + from + System.currentTimeMillis());

			try {

				if (selector.isOpen()) {
					selector.close();
				}

				selector = Selector.open();
				socketChannel = SocketChannel.open();
				InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(host), port);
				// In blocking mode, connect returns only after the connection succeeds or throws,
				// so true is the normal result.
				socketChannel.configureBlocking(true);
				socketChannel.socket().setSoTimeout(20000);
				boolean isConnected = socketChannel.connect(addr);

				if (isConnected) {
					// Selector registration needs non-blocking mode; register throws
					// IllegalBlockingModeException otherwise, and the catch below handles that.
					socketChannel.configureBlocking(false);
					socketChannel.socket().setReuseAddress(true);
				}

				socketChannel.register(selector, SelectionKey.OP_READ);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				removeCommandReader("from:removeCommandReader");
			}

		} else {
			logv("removeCommandReader: null:" + from);
		}
	}

	/**
	 * The selector is opened first because reinitCommandReader skips all of its work while
	 * selector is null.
	 */
	private void initCommandReader() throws IOException {
		selector = Selector.open();
		reinitCommandReader("from:initCommandReader");
	}

	@Override
	public void run() {
		super.run();

		try {
			initCommandReader();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// Subclass hook, called once after the first connection attempt and before the first
		// select.
		onStartMCUListener();

		while (isRunning) {
			// Local copy, because destroyCommandReader can null the field at any moment; a null
			// here ends the loop.
			Selector selector = this.selector;
			if (selector == null) {
				break;
			}

			try {
				if (selector.isOpen()) {
					// 选择注册过的io操作的事件
					int count = selector.select();
					if (count == 0) {
						continue;
					}
				} else {
					// The pool then destroys this reader and clears isRunning. The key loop below
					// still runs once on the closed selector, and its exception is caught.
					MCUDispatchThreadPool.removeCommandReader(uuid, host, port);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				Iterator<SelectionKey> ite = selector.selectedKeys().iterator();
				while (ite.hasNext()) {
					SelectionKey key = ite.next();

					// Each key is removed before it is handled; otherwise the next select would
					// report it again.
					ite.remove();

					dispatchKeyChannel(key);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 处理键的方法
	private void dispatchKeyChannel(SelectionKey key) {
		// A readable key gets one read. A writable key drains cmdQueue under queueLock and sends
		// each entry as a framed command. Any exception removes this reader through the pool.
		SocketChannel socketChannel = (SocketChannel) key.channel();
		try {
			// 如果是可读状态，则读取发送过来的数据
			if (key.isReadable()) {
				doReadChannel(socketChannel);
			}
			if (key.isWritable()) {
				synchronized (queueLock) {
					if (cmdQueueSize > 0) {
						while (cmdQueue.size() > 0) {
							String COMMAND;
							String cmd = removeCommand();
							if (null == cmd) {
								continue;
							}

							logv("command:writable:out_prepared===========" + cmd + " ," + cmdQueue.size());
							COMMAND = cmd;
							sendCommand(socketChannel, COMMAND);
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			removeCommandReader("from:dispatchKeyChannel");
		}

	}

	/**
	 * Shared read buffer. doReadChannel is synchronized, so the selector thread and a read task
	 * from executeMCUCommandRead never fill it at the same time.
	 */
	byte array[] = new byte[MAX_BUFFER_LENGTH];

	/**
	 * One read of up to 2048 bytes is treated as one whole frame. A return of -1 (peer closed) or
	 * an IOException removes the reader, and 0 does nothing. Example: if bytes 4 to 7 give 5, the
	 * body is the UTF-8 string of bytes 20 to 24.
	 */
	private synchronized void doReadChannel(SocketChannel socketChannel) {
		// “读取”服务器端的数据
		try {
			Arrays.fill(array, (byte) 0);
			ByteBuffer buffer = ByteBuffer.wrap(array);
			int readLen = socketChannel.read(buffer);
			if (readLen == -1) {
				removeCommandReader("from:doreadChannel");
			} else if (readLen > 0) {
				int uLen = ByteIntConverter.convertByteArray2Int(array, 4);
				// A negative length, or one above 2048 - 20 = 2028, would run past the array, so
				// the frame is logged and dropped.
				if (uLen < 0 || uLen > array.length - UART_SOCKET_BUFFER_HEADER_SIZE) {
					logv("command:read:invalid length:" + uLen);
					return;
				}
				notifyCommandReadChanged(new String(array, UART_SOCKET_BUFFER_HEADER_SIZE, uLen, "utf-8"));
			}
		} catch (IOException e) {
			removeCommandReader("from:doreadChannel");
		}
	}

	/**
	 * The frame carries the fixed header word, the body's byte length in the platform default
	 * charset, and a checksum field of 0.
	 */
	private void sendCommand(SocketChannel socketChannel, String command) {
		int cmd_len = command.getBytes().length;
		sendCommand(socketChannel, command, UART_HEADER_FLAGS, cmd_len, 0);
	}

	private void sendCommandBytes(SocketChannel socketChannel, String command) {
		if (command != null && command.length() != 0) {
			ByteBuffer buffer = ByteBuffer.wrap(command.getBytes());
			try {
				if (socketChannel.isConnected()) {
					int write_Len = socketChannel.write(buffer);
					logv("command:writable :out:" + "写入：" + write_Len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				removeCommandReader("from:sendCommand");
			}
			logv("command:writable:ok:" + command);
			buffer.clear();
		}

	}

	/**
	 * Adds UnsignedUtils.getUnsignedInt of each of the first len encoded bytes and keeps the low
	 * 32 bits; len must not exceed the encoded length, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static int getCheckSum(String command_buffer, int len) {
		long check_sum = UnsignedUtils.getUnsignedInt(0);
		byte[] chars = command_buffer.getBytes();
		for (int i = 0; i < len; i++) {
			check_sum += UnsignedUtils.getUnsignedInt(chars[i]);
		}
		return (int) UnsignedUtils.getUnsignedLong((int) check_sum);
	}

	/**
	 * command buffer format:
	 * <p>
	 * <p>
	 * 1. header (unsigned int):0x20189618
	 * 2. length (unsigned int)
	 * 3. checksum (unsigned int)
	 * 4. reserve (up to byte 20)
	 * 5. body buffer: command string
	 *
	 * @param socketChannel
	 * @param command
	 * @param header
	 * @param cmd_len
	 * @param checksum
	 */
	private void sendCommand(SocketChannel socketChannel, String command, int header, int cmd_len, int checksum) {
		// Each call fills a fresh buffer, so concurrent sends never share frame bytes.
		byte[] sendBuffer = new byte[MAX_BUFFER_LENGTH];
		header = (int) UnsignedUtils.getUnsignedInt(header);
		cmd_len = (int) UnsignedUtils.getUnsignedInt(cmd_len);
		checksum = (int) UnsignedUtils.getUnsignedInt(checksum);
		ByteIntConverter.convertInt2ByteArray(sendBuffer, 0, header);
		ByteIntConverter.convertInt2ByteArray(sendBuffer, 4, cmd_len);
		ByteIntConverter.convertInt2ByteArray(sendBuffer, 8, checksum);
		//保留字段置0,12的位置保留字段，从20开始，才是真正的buffer段
		for (int i = 12; i < UART_SOCKET_BUFFER_HEADER_SIZE; i++) {
			sendBuffer[i] = (byte) 0;
		}
		int send_len = UART_SOCKET_BUFFER_HEADER_SIZE;
		byte[] commandBytes = command.getBytes();
		// The body starts at offset 20; a body longer than 2028 bytes throws
		// ArrayIndexOutOfBoundsException here, and the exception reaches the caller.
		for (int i = 0; i < commandBytes.length; i++) {
			sendBuffer[i + send_len] = commandBytes[i];
		}
		send_len += commandBytes.length;
		char chars[] = new char[send_len];
		for (int i = 0; i < send_len; i++) {
			chars[i] = (char) sendBuffer[i];
		}
		if (DEBUG) {
			for (int i = 0; i < chars.length; i++) {
				System.out.println(chars[i]);
			}
		}
		ByteBuffer buffer = ByteBuffer.wrap(sendBuffer, 0, send_len);
		try {
			if (socketChannel.isConnected()) {
				int write_Len = 0;
				// Loops because a write on a non-blocking channel may send only part of the
				// buffer.
				while (buffer.hasRemaining()) {
					write_Len += socketChannel.write(buffer);
				}
				logv("command:writable :out:" + "写入：" + write_Len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			removeCommandReader("from:sendCommand");
		}
		logv("command:writable:ok:" + new String(sendBuffer, 0, send_len));
		buffer.clear();
	}

	@Override
	protected void finalize() throws Throwable {
		destroyCommandReader();
		super.finalize();
	}

	/**
	 * Returns the flag it just set; isSendCommandEnabled reads the flag under the instance
	 * monitor, not under enableLock.
	 */
	private boolean enableSendCommand() {
		synchronized (enableLock) {
			enableSendCommand = true;
			return enableSendCommand;
		}
	}

	private boolean disableSendCommand() {
		synchronized (enableLock) {
			enableSendCommand = false;
			return enableSendCommand;
		}
	}

	private synchronized boolean isSendCommandEnabled() {
		return enableSendCommand;
	}

	/**
	 * send the command asynchronously on the shared executor
	 *
	 * @param cmd_id
	 */
	public void sendCommand(String cmd_id) {
		// Returns at once. The pool's single executor thread writes the frame later, in submission
		// order.
		addCommand(cmd_id);
	}

	/**
	 * send the raw command bytes asynchronously on the shared executor
	 *
	 * @param cmd_id
	 */
	public void sendCommandBytes(String cmd_id) {
		addCommandBytes(cmd_id);
	}

	/**
	 * 当通过socket从服务器读取到数据时通知dispatch调用
	 *
	 * @param command
	 */
	private void notifyCommandReadChanged(final String command) {
		dispatchMCUReadBuffer(command);
	}

	/**
	 * 在线程池中异步发送command
	 *
	 * @param command
	 */
	private void addCommand(final String command) {
		// cmdQueue is not changed here; the task reads socketChannel when it runs and skips the
		// send if it is still null.
		synchronized (queueLock) {
			logv("command:add:ok::" + cmdQueue.size());
			MCUDispatchThreadPool.getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					if (socketChannel != null) {
						sendCommand(socketChannel, command);
					}
				}
			});
		}
	}

	private void addCommandBytes(final String command) {
		synchronized (queueLock) {
			logv("command:add:ok::" + cmdQueue.size());

			MCUDispatchThreadPool.getExecutorService().execute(new Runnable() {

				@Override
				public void run() {
					if (socketChannel != null) {
						sendCommandBytes(socketChannel, command);
					}
				}
			});

		}

	}

	/**
	 * Returns true whenever both the channel and the selector exist, even when no key was
	 * registered to cancel.
	 */
	public boolean cancelReadRegisted() {
		boolean ret = false;
		if (socketChannel != null && selector != null) {
			SelectionKey key = socketChannel.keyFor(selector);
			if (key != null) {
				key.cancel();
			}
			ret = true;
		}
		return ret;
	}

	// reads from the channel again
	public void executeMCUCommandRead() {
		// socketChannel must be non-null here, or a NullPointerException is thrown before any read
		// task is queued. The read itself runs later, once, on the shared executor.
		try {
			socketChannel.socket().setTcpNoDelay(true);
			socketChannel.socket().setSoTimeout(3000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		MCUDispatchThreadPool.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				if (socketChannel != null) {
					doReadChannel(socketChannel);
				}
			}
		});
	}

	private String removeCommand() {
		synchronized (queueLock) {
			logv("command:remove:ok");
			// Throws NoSuchElementException on an empty queue; dispatchKeyChannel checks
			// cmdQueue.size() first.
			String cmd = cmdQueue.remove();

			cmdQueueSize--;
			return cmd;
		}
	}

	static void logv(String msg) {
		if (DEBUG) {
			Log.v("mcucommand", msg);
		}
	}

	//interface method
	//取MCU传过来的BUFFER
	@Override
	public void dispatchMCUReadBuffer(String cmdBuffer) {

	}

	//start MCU监听
	@Override
	public void onStartMCUListener() {

	}

}
