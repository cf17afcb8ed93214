package com.galsaza.utils.mcu;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * At most one reader per (uuid, ip, port). Each reader's loop holds a thread of its own; one
 * thread runs the send and read tasks, in the order they come.
 */
public class MCUDispatchThreadPool {
	
	private static Map<String, MCUDispatchThread>commandReaders=
			Collections.synchronizedMap(new HashMap<String, MCUDispatchThread>(3));
	private static ExecutorService readerThreads=
			Executors.newCachedThreadPool();
	private static ExecutorService executorServices=
			Executors.newSingleThreadExecutor();
	
	public static ExecutorService getExecutorService() {
		return executorServices;
	}
	
	public static synchronized MCUDispatchThread getCommandReaderThread(
			Class<? extends MCUDispatchThread> dispatchThreadClazz, 
			String uuid, 
			String ip, 
			int port) {

		String key = generateReaderKey(uuid, ip, port);
		
		// Null when uuid or ip is null or port is not positive.
		if (key == null) {
			return null;
		}
		
		MCUDispatchThread commandReader = null;
		if (commandReaders.containsKey(key)) {
			commandReader = commandReaders.get(key);
		} else {
			commandReader = 
					MCUDispatchThreadFactory.getFactory().newThread(
							dispatchThreadClazz, uuid, ip, port);
			
			if (commandReader != null) {
				commandReaders.put(key, commandReader);
				// Started through the executor, not Thread.start, so run executes on a pool
				// thread.
				readerThreads.execute(commandReader);
			}
		}
		
		return commandReader;
	}
	
	public static void removeCommandReader(String uuid, String ip, int port) {
		String key = generateReaderKey(uuid, ip, port);			
		removeCommandReader(key);
	}
	
	private static synchronized void removeCommandReader(String readerKey) {
		if (readerKey != null) {
			MCUDispatchThread commandReader = commandReaders.remove(readerKey);
			if (commandReader != null) {
				commandReader.destroyCommandReader();
			}
		}
	}
	
	private static String generateReaderKey(String uuid, String ip, int port) {
		String key = null;	
		if (uuid != null && ip != null && port > 0) {
			// The key holds the uuid length, uuid, ip and port, so different triples give different keys.
			key = uuid.length() + ":" + uuid + ":" + ip + ":" + port;
		}
		return key;
	}

	public static synchronized void clear() {
		// The keys are copied first because removing entries while iterating the live keySet would
		// throw ConcurrentModificationException.
		for (String  key : commandReaders.keySet().toArray(new String[0])) {
			removeCommandReader(key);
		}
	}
}
