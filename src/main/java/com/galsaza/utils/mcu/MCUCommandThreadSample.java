/*
 * Keeps a TCP link to one device's MCU and exchanges text commands framed by a 20-byte header. run
 * connects through initCommandReader, then loops on the Selector and passes each ready key to
 * dispatchKeyChannel. doReadChannel takes one frame, strips the header and feeds the UTF-8 body to
 * notifyCommandReadChanged, which parses "MCU+PAS+..." strings into the shared mcuStatus and
 * forwards it when uuid matches the current device. Outgoing commands go through
 * sendCommand(String) and addCommand to MCUDispatchThreadPool, whose threads frame and write them
 * on the current socketChannel. I/O errors call reinitCommandReader, which reconnects and retries
 * every 2 s until destroyCommandReader stops the thread.
 */
package com.galsaza.utils.mcu;

import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.easylink.UnsignedUtils;
import com.galsaza.utils.mcu.loogwood.MCUCommandIDEnum;
import com.galsaza.utils.mcu.loogwood.MCUCommandStatus;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class MCUCommandThreadSample extends Thread {

    private LinkedList<String> cmdQueue = new LinkedList<String>();
    private Object queueLock = new Object();
    private Selector selector;
    private SocketChannel socketChannel;
    private boolean isRunning = true;

    private final int MAX_QUEUE_SIZE = 5;
    private String host;
    private int port;
    /**
     * One instance is updated in place by notifyCommandReadChanged and handed out by getMcuStatus
     * and to MenuSlideInstaller, so holders see later updates in the same object.
     */
    MCUCommandStatus mcuStatus = new MCUCommandStatus();
    private String uuid;

    private static Object enableLock = new Object();
    private boolean enableSendCommand = false;

    private int cmdQueueSize = 0;

    static final boolean DEBUG = true;
    
    public MCUCommandStatus getMcuStatus() {
		return mcuStatus;
	}

	/**
	 * Only stores the address; nothing connects until the thread is started and run calls
	 * initCommandReader.
	 */
	public MCUCommandThreadSample(String uuid, String host, int port) {
        this.isRunning = true;
        this.uuid = uuid;
        this.host = host;
        this.port = port;
    }

    /**
     * Clearing isRunning ends run's loop. Setting selector to null makes any later or pending
     * reinitCommandReader return instead of reconnecting. Closing the selector also wakes a
     * blocked select.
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
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        System.out.println("<<<sock write destory:" + uuid + " , " + host + " , " + port);
    }

    private void reinitCommandReader(String from) {
        // A null selector means the reader was destroyed or never set up, so no reconnect happens;
        // this check also ends the retry recursion below.
        if (selector == null || isRunning == false) {
            logv("reinitCommandReader: null:" + from);
            return;
        }
        logv("reinitCommandReader:writable ......" + from + System.currentTimeMillis());
        try {
            // Closing the old selector before opening a new one cancels the previous channel's
            // registration.
            if (selector.isOpen()) {
                selector.close();
            }

            selector = Selector.open();
            socketChannel = SocketChannel.open();
            InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(host), port);
            socketChannel.socket().setSoTimeout(20000);
            // connect blocks here because a new channel starts in blocking mode; it is switched to
            // non-blocking only afterwards, which register requires.
            boolean isConnected = socketChannel.connect(addr);
            if (isConnected) {
                socketChannel.configureBlocking(false);
                socketChannel.socket().setReuseAddress(true);
            }
            // Only read interest is registered on the new selector.
            socketChannel.register(selector, SelectionKey.OP_READ);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Thread.sleep is static, so this pauses whichever thread called
                // reinitCommandReader: the selector thread or a pool thread from sendCommand. Each
                // failed attempt then recurses, retrying every 2 s until a connect succeeds or
                // destroy clears the selector.
                this.sleep(2000l);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            reinitCommandReader("from:reinitCommandReader");
        }

    }

    /**
     * Opens a selector first because reinitCommandReader returns at once when selector is null;
     * reinit then closes it and opens its own. A helper thread then waits 5 s and sends
     * "MCU+PAS+LWD+DAF+000&" through the pool.
     */
    private void initCommandReader() throws IOException {
        selector = Selector.open();
        reinitCommandReader("from:initCommandReader");

        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendCommandTesting();
            }
        }.start();

    }

    @Override
    public void run() {
        super.run();
        try {
            initCommandReader();
        } catch (IOException e) {
            e.printStackTrace();
            // If setup fails, the thread ends without entering the loop.
            return;
        }
        while (isRunning) {
            try {
                // Blocks until a registered key is ready or the selector is woken; a count of 0
                // goes back to waiting.
                int count = selector.select();
                if (count == 0) {
                    continue;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    // Each key must be removed from the selected set; otherwise the next select
                    // would report it again.
                    it.remove();
                    dispatchKeyChannel(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception while reading or writing triggers a reconnect. The writable branch sends
     * queued command strings in FIFO order while holding queueLock.
     */
    private void dispatchKeyChannel(SelectionKey key) {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        try {
            if (key.isReadable()) {
                doReadChannel(socketChannel);
            }
            if (key.isWritable()) {
                synchronized (queueLock) {
                    if (cmdQueueSize > 0) {
                        while (cmdQueue.size() > 0) {
                            String cmd_id = removeCommand();
                            if (cmd_id != null) {
                                logv("command:writable:out_prepared===========" + cmd_id + " ," + cmdQueue.size());
                                sendCommand(socketChannel, cmd_id);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reinitCommandReader("from:dispatchKeyChannel");
        }
    }

    /**
     * One read of up to 2048 bytes is treated as one whole frame: three ints at offsets 0, 4 and 8
     * (flags, body length, checksum), then the body from byte 20. A return of -1 leaves everything
     * unchanged.
     */
    private void doReadChannel(SocketChannel socketChannel) {
        try {
            byte[] array = new byte[2048];
            for (byte b : array) {
                b = (byte) 0x00;
            }
            ByteBuffer buffer = ByteBuffer.wrap(array);
            int readLen = socketChannel.read(buffer);
            if (readLen != -1) {
                logv("readable===========");
                int header = ByteIntConverter.convertByteArray2Int(array, 0);
                int bodyLength = ByteIntConverter.convertByteArray2Int(array, 4);
                int checksum = ByteIntConverter.convertByteArray2Int(array, 8);

                // The body must fit after the 20-byte header, so 0..2028 is accepted; a length of
                // 2029 or below 0 is logged and the frame dropped.
                if (bodyLength < 0 || bodyLength > array.length - UART_SOCKET_BUFFER_HEADER_SIZE) {
                    logv("readable:invalid length:" + bodyLength);
                    return;
                }

                byte[] surplus = new byte[bodyLength];
                for (int i = 0; i < bodyLength; i++) {
                    surplus[i] = array[UART_SOCKET_BUFFER_HEADER_SIZE + i];
                }
                notifyCommandReadChanged(new String(surplus, "utf-8"));
            }
        } catch (IOException e) {
            reinitCommandReader("from:doreadChannel");
        }
    }

    /**
     * Flag word written as the first int of every outgoing frame.
     */
    private static final int UART_HEADER_FLAGS = 0x20189618;

    /**
     * Twelve bytes of ints plus eight zero bytes, so every body starts at offset 20.
     */
    private static final int UART_SOCKET_BUFFER_HEADER_SIZE = 20;

    /**
     * The length is the byte count in the platform default charset, the same encoding used to copy
     * the body, so the two agree; the checksum is sent as 0.
     */
    private void sendCommand(SocketChannel socketChannel, String command) {
        int cmd_len = command.getBytes().length;
        sendCommand(socketChannel, command, UART_HEADER_FLAGS, cmd_len, 0);
    }

    /**
     * Adds the first len bytes of the default-charset encoding; each byte is widened with its
     * sign, so bytes from 0x80 up subtract. "ab" with len 2 gives 97 + 98 = 195, and a len above
     * the byte count throws.
     */
    static int getCheckSum(String command_buffer, int len) {
        long check_sum = UnsignedUtils.getUnsignedInt(0);
        int i;
        byte[] chars = command_buffer.getBytes();
        for (i = 0; i < len; i++) {
            check_sum += UnsignedUtils.getUnsignedInt(chars[i]);
        }
        return (int) UnsignedUtils.getUnsignedLong((int) check_sum);
    }

    /**
     * Builds the frame in a 2048-byte buffer: three header ints, zero padding at 12 to 19, then
     * the body from 20, so a command over 2028 bytes does not fit. For "MCU+PAS+LWD+DAF+000&" (20
     * bytes), uLen is 20 and send_len is 40.
     */
    private void sendCommand(SocketChannel socketChannel, String command, int header, int cmd_len, int checksum) {
        byte[] sendBuffer = new byte[2048];
        int uHeader = (int) UnsignedUtils.getUnsignedInt(header), uLen = (int) UnsignedUtils.getUnsignedInt(cmd_len),
                uChecksum = (int) UnsignedUtils.getUnsignedInt(checksum);
        ByteIntConverter.convertInt2ByteArray(sendBuffer, 0, uHeader);
        ByteIntConverter.convertInt2ByteArray(sendBuffer, 4, uLen);
        ByteIntConverter.convertInt2ByteArray(sendBuffer, 8, uChecksum);
        for (int i = 12; i < UART_SOCKET_BUFFER_HEADER_SIZE; i++) {
            sendBuffer[i] = 0x00;
        }
        int send_len = UART_SOCKET_BUFFER_HEADER_SIZE;
        byte[] commandBytes = command.getBytes();
        for (int i = 0; i < commandBytes.length; i++) {
            sendBuffer[i + UART_SOCKET_BUFFER_HEADER_SIZE] = commandBytes[i];
        }
        send_len += commandBytes.length;

        // Every frame byte is also printed, one per line, to standard output.
        char[] chars = new char[send_len];
        for (int i = 0; i < send_len; i++) {
            chars[i] = (char) sendBuffer[i];
        }
        for (int i = 0; i < chars.length; i++) {
            System.out.println(chars[i]);
        }

        ByteBuffer buffer = ByteBuffer.wrap(sendBuffer, 0, send_len);
        try {
            // The write happens only on a connected channel; otherwise the frame is dropped but
            // still logged as ok below. On IOException the link is rebuilt and the command is not
            // resent.
            if (socketChannel.isConnected()) {
                int write_Len = socketChannel.write(buffer);
                logv("command:writable :out:写入：" + write_Len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            reinitCommandReader("from:sendCommand");
        }

        logv("command:writable:ok:" + (new String(sendBuffer, 0, send_len)));
        buffer.clear();
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the selector and channel when the object is collected.
        destroyCommandReader();
        super.finalize();
    }

    /**
     * Both setters change the flag under the static enableLock and return its new value.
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
     * Entry point for all command helpers; it returns immediately, and the write happens later on
     * a pool thread.
     */
    public void sendCommand(String cmd_id) {
        addCommand(cmd_id);
    }

    public void sendCommandTesting() {
        sendCommandLWDDAF("000");
    }

    public void sendCommandLWDKey(String key) {
        // Commands follow "MCU+PAS+LWD+<tag>+<value>&", e.g. sendCommandLWDKey("5") sends
        // "MCU+PAS+LWD+KEY+5&".
        String cmd = "MCU+PAS+LWD+KEY+" + key + "&";
        sendCommand(cmd);

    }

    public void sendCommandLWDMST(String key) {
        String cmd = "MCU+PAS+LWD+MST+" + key + "&";
        sendCommand(cmd);
    }

    public void sendCommandLWDTIM(String key) {
        String cmd = "MCU+PAS+LWD+TIM+" + key + "&";
        sendCommand(cmd);
    }

    public void sendCommandLWDDAF(String key) {
        String cmd = "MCU+PAS+LWD+DAF+" + key + "&";

        sendCommand(cmd);
    }

    private void notifyCommandReadChanged(String command) {
        logv("notifyCommandReadChanged:" + command);

        // Only messages that start with MCU+PAS and have at least five '+'-separated parts are
        // handled; all others are ignored.
        if (command == null || !command.startsWith("MCU+PAS")) {
            return;
        }
        String[] cmdKV = command.split("\\+");
        if (cmdKV == null || cmdKV.length < 5) {
            return;
        }

        try {
            String cmdKey = cmdKV[3].toLowerCase();
            // "MCU+PAS+LWD+MST+1&" splits into MCU, PAS, LWD, MST and 1&, giving key "mst", value
            // "1" with the trailing & dropped, and cmdID "MCU+PAS+LWD+MST". An empty fifth part
            // makes substring throw, which the catch below absorbs.
            String cmdVal = cmdKV[4].substring(0, cmdKV[4].length() - 1);
            String cmdID = command.substring(0, command.lastIndexOf("+"));
            MCUCommandIDEnum cmdIDEnum = MCUCommandIDEnum.CMD_UNKNOWN;

            if (cmdKey.equals("key")) {
                mcuStatus.key = cmdVal;
                cmdIDEnum = MCUCommandIDEnum.CMD_KEY;
            } else if (cmdKey.equals("mst")) {
                mcuStatus.mst = cmdVal;
                cmdIDEnum = MCUCommandIDEnum.CMD_MST;
            } else if (cmdKey.equals("tim")) {
                // A "tim" request with value "get" (any case) is answered with local time as
                // HH:mm, e.g. "MCU+PAS+LWD+TIM+14:05&". Both tim and daf leave the enum unknown,
                // so they change no status and notify nobody.
                if (cmdVal.equalsIgnoreCase("get")) {
                    // reply with the current time
                    Date dt = new Date();

                    DateFormat df = new SimpleDateFormat("HH:mm");
                    String dateDesc = df.format(dt); // 24小时制：HH（24小时制） ,hh（12小时制）
                    sendCommandLWDTIM(dateDesc);
                }
            } else if (cmdKey.equals("daf")) {

            } else if (cmdKey.equals("ltg")) {
                mcuStatus.ltg = cmdVal;
                cmdIDEnum = MCUCommandIDEnum.CMD_LTG;
            } else if (cmdKey.equals("ch1")) {
                mcuStatus.ch1 = cmdVal;
                cmdIDEnum = MCUCommandIDEnum.CMD_CH1;
            } else if (cmdKey.equals("ch2")) {
                mcuStatus.ch2 = cmdVal;
                cmdIDEnum = MCUCommandIDEnum.CMD_CH2;
            } else if (cmdKey.equals("ch3")) {
                mcuStatus.ch3 = cmdVal;
                cmdIDEnum = MCUCommandIDEnum.CMD_CH3;
            } else if (cmdKey.equals("rgb")) {
                mcuStatus.rgb = cmdVal;
                cmdIDEnum = MCUCommandIDEnum.CMD_RGB;
            }

            // Only recognised keys notify, and cmdID records which field changed most recently.
            if (cmdIDEnum != MCUCommandIDEnum.CMD_UNKNOWN) {
                mcuStatus.cmdID = cmdIDEnum;

                notifyCommandReadChanged(cmdID, mcuStatus);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards to MenuSlideInstaller only when this thread's uuid equals the current device's
     * uuid; a thread for any other device stays silent.
     */
    private void notifyCommandReadChanged(String cmd_id, MCUCommandStatus mcuStatus) {
        if (uuid != null && WAApplication.me.CurrentDevice != null) {
            String curuuid = WAApplication.me.CurrentDevice.uuid;
            if (uuid.equals(curuuid)) {
                MenuSlideInstaller.me().notifyLoogwoodMCUChanged(mcuStatus);
            }
        }
    }

    /**
     * Submits a write to MCUDispatchThreadPool instead of storing the command. socketChannel is
     * read when the task runs, so a reconnect in between sends on the new channel, and a null
     * channel drops the command. Holding queueLock covers only the submission.
     */
    private void addCommand(final String command) {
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

    /**
     * Throws if cmdQueue is empty; the caller checks the size first while holding queueLock.
     */
    private String removeCommand() {
        synchronized (queueLock) {
            logv("command:remove:ok");
            String cmd_id = cmdQueue.remove();
            cmdQueueSize--;
            return cmd_id;
        }
    }

    /**
     * Logs under the tag "mcucommand", and only while DEBUG is true.
     */
    static void logv(String msg) {
        if (DEBUG) {
            Log.v("mcucommand", msg);
        }
    }
}
