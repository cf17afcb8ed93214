/*
 * Drives a device firmware upgrade over HTTP. onUpdate sends the start command to the device at
 * the given IP; on success a background thread polls the status command every 5 seconds and maps
 * each reply code to a listener callback. Reply 32 hands off to a second thread that polls the
 * burn progress as JSON. That thread stops when progress reaches 100, reads 0 twice in a row,
 * fails repeatedly or times out. Both polling tasks read the static isAborted flag, which
 * abortUpgrade sets, and each keeps its own in-flight flag so it never has more than one request
 * outstanding.
 */
package com.galsaza.action;

import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

import org.json.JSONObject;

public class FirmwareVersionChecker {
	static final boolean DEBUG = true;
	final static String TAG = "VERSION_CHECKER";

	/**
	 * Each %s is filled with the device IP; the three commands start the upgrade, poll its status
	 * code and poll the burn progress.
	 */
	final static String UrlUpdateStart = "http://%s/httpapi.asp?command=getMvRemoteUpdateStart";
	final static String UrlUpdateStatus = "http://%s/httpapi.asp?command=getMvRemoteUpdateStatus";
	final static String UrlUpdatePercent = "http://%s/httpapi.asp?command=getMvRomBurnPrecent";
	
	/**
	 * Shared by every polling task in the process and volatile so worker threads see a set made
	 * from another thread; onUpdate clears it at the start of each upgrade.
	 */
	private static volatile boolean isAborted = false;
	///////////////////////////////////////////////////////////////////////////////
	// 升级过程相关逻辑
	///////////////////////////////////////////////////////////////////////////////
	public static void abortUpgrade(){
		// Requests already in flight are not cancelled; each polling loop sees the flag after its
		// current 5-second sleep and then reports onAbortUpgrade.
		isAborted = true;
	}
	/*
	null : 服务器正在处理升级数据
	0 : 继续向服务器发送升级检测
	10 : 正在获取升级数据
	20 : 升级数据处理完毕，开始传输数据
	22 : 升级数据传输完毕，验证超时，设备重启
	25 : 数据传输50%，正在做校验
	31 : 固件检测失败，中止升级
	32 : 固件检测成功，开始升级, 并开启查询百分比的接口
	 */
	private static void onUpdateStart(String IP, WAAysncRequestHandler responseHandler){
		String url = String.format(UrlUpdateStart, IP);
		WANetAsyncRequest.get(url, responseHandler);
	}
	
	private static void onUpdateStatusChecking(String IP, WAAysncRequestHandler responseHandler){
		String url = String.format(UrlUpdateStatus, IP);
		WANetAsyncRequest.get(url, responseHandler);
	}
	
	private static void onUpdatePercentChecking(String IP, WAAysncRequestHandler responseHandler){
		String url = String.format(UrlUpdatePercent, IP);
		WANetAsyncRequest.get(url, responseHandler);
	}
	
	public interface OnUpdateStatusListener{
		void on10();// 正在获取升级数据
		void on20();// 升级数据处理完毕，开始传输数据
		void on25();// 数据传输50%，正在做校验
		void on40();
		
		void onTimeout();// 升级过程超时
		void onStartFailed();// 无法提交升级数据
		
		void on22();// 升级数据传输完毕，验证超时，设备重启
		void on31();// 固件检测失败，中止升级
		void on32();// 固件检测成功，开始升级, 并开启查询百分比的接口
		void onStart();// 进入升级过程
		void onPercentStart();// 进入开始查询百分比过程
		
		void onPercentFailed();// 查询百分比过程失败
		void onPercent(int percent);//百分比(100:升级完成(失败或成功))
		void onAbortUpgrade();//中止升级
	}
	
	/**
	 * Implements the listener itself, so each reply code is routed through its own on* method,
	 * which forwards to statusListener when it is not null and, for codes 20, 22, 31 and 32, also
	 * stops the loop.
	 */
	static class CheckingUpdateStatusTask implements Runnable, OnUpdateStatusListener{
		/**
		 * 15 minutes in milliseconds, measured from the start of run to the last time ET was
		 * updated.
		 */
		private int MAX_DURATION = 900*1000; // 15分钟
		private long ST = 0, ET = 0;
		/**
		 * Set to 1 while a status request is out and back to 0 when its reply or failure arrives,
		 * so a device slower than 5 seconds does not get stacked requests.
		 */
		private volatile int isChecking = 0;
		private String IP;
		private OnUpdateStatusListener statusListener;//检测过程监听器
		private volatile boolean isRunning = true;
		
		public CheckingUpdateStatusTask(String iP, OnUpdateStatusListener statusListener) {
			super();
			isChecking = 0;
			isRunning = true;
			IP = iP;
			this.statusListener = statusListener;
		}

		private boolean isTimeout(){
			// ET moves only when a reply arrives or a poll is skipped; for example ET - ST =
			// 900000 already counts as a timeout.
			return ET-ST >= MAX_DURATION;
		}
		
		private void refreshET(){
			ET = System.currentTimeMillis();
			if(isTimeout()) isRunning = false;
		}
		
		@Override
		public void run() {
			ST = System.currentTimeMillis();
			// Ends on timeout, on a terminal code that cleared isRunning, or on abort.
			while(!isTimeout() && isRunning && !isAborted){
				try {
					Thread.sleep(1000*5);// 休息5秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A request is still pending, so none is sent; updating ET here keeps the timeout
				// advancing while the device stays silent.
				if(isChecking == 1) {
					ET = System.currentTimeMillis();
					continue;
				}
				isChecking = 1;
				onUpdateStatusChecking(IP, listener);
			}
			// Abort is reported ahead of timeout; a loop ended by a terminal status code reports
			// nothing more here.
			if(isAborted){
				this.onAbortUpgrade();
			}else if(isTimeout()){
				this.onTimeout();
			}
		}
		
		final WAAysncRequestHandler listener = new WAAysncRequestHandler(){

			@Override
			public void onSuccess(String content) {
				// ET is refreshed first, so a reply arriving after the 15-minute limit is dropped
				// instead of dispatched.
				refreshET();
				if(!isAborted){
					if(!isTimeout()){// 重新设置超时时间
						// Only exact bodies are acted on; anything else, including a code with
						// surrounding whitespace, is ignored and polling continues.
						if(content.equals("10")){
							CheckingUpdateStatusTask.this.on10();
						}else if(content.equals("20")){
							CheckingUpdateStatusTask.this.on20();
						}else if(content.equals("25")){
							CheckingUpdateStatusTask.this.on25();
						}else if(content.equals("40")){
							CheckingUpdateStatusTask.this.on40();
						}else if(content.equals("22")){
							CheckingUpdateStatusTask.this.on22();
						}else if(content.equals("31")){
							CheckingUpdateStatusTask.this.on31();
						}else if(content.equals("32")){
							CheckingUpdateStatusTask.this.on32();
						}
					}
					isChecking = 0;
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				// 时间到达之前，一直执行该任务
				isChecking = 0;
				refreshET();
			}
			
		};

		@Override
		public void on10() {
			if(statusListener != null) statusListener.on10();
		}

		@Override
		public void on20() {
			// Codes 20, 22, 31 and 32 end the status loop; 10, 25 and 40 leave it polling.
			isRunning = false;
			if(statusListener != null) statusListener.on20();
		}

		@Override
		public void on25() {
			if(statusListener != null) statusListener.on25();
		}

		@Override
		public void on40() {
			if(statusListener != null) statusListener.on40();
		}

		@Override
		public void on22() {
			isRunning = false;
			if(statusListener != null) statusListener.on22();
		}

		@Override
		public void on31() {
			isRunning = false;
			if(statusListener != null) statusListener.on31();
		}

		@Override
		public void on32() {
			isRunning = false;// 强制退出检测升级状态的循环
			// Without a listener the progress phase is never started.
			if(statusListener != null){
				statusListener.on32();
				// 启动另外一个线程专门用于检测升级百分比
				new Thread(new CheckingUpdatePercentTask(IP, statusListener)).start();
			}
		}

		@Override
		public void onTimeout() {
			isRunning = false;
			if(statusListener != null) statusListener.onTimeout();
		}

		@Override
		public void onStart() {
			if(statusListener != null) statusListener.onStart();
		}

		@Override
		public void onStartFailed() {
			if(statusListener != null) statusListener.onStartFailed();
		}

		@Override
		public void onPercentStart() {
			if(statusListener != null) statusListener.onPercentStart();
		}

		@Override
		public void onPercent(int percent) {
			if(statusListener != null) statusListener.onPercent(percent);
		}

		@Override
		public void onPercentFailed() {
			if(statusListener != null) statusListener.onPercentFailed();
		}

		@Override
		public void onAbortUpgrade() {
			isRunning = false;
			if(statusListener != null) statusListener.onAbortUpgrade();
		}
	}
	
	/**
	 * Second phase: polls the burn progress every 5 seconds for up to 5 minutes, counting
	 * consecutive failed or unparsable replies.
	 */
	private static class CheckingUpdatePercentTask implements Runnable{
		private volatile int isCheckingPercent = 0;// 设置防抖锁
		private String IP;
		private OnUpdateStatusListener statusListener;//检测过程监听器
		private volatile boolean isRunning = true;
		
		public CheckingUpdatePercentTask(String iP, OnUpdateStatusListener statusListener) {
			super();
			isRunning = true;
			isCheckingPercent = 0;
			IP = iP;
			this.statusListener = statusListener;
		}

		private long ST = 0, ET = 0;
		private long MAX_PERCENT_DURATION = 300*1000;// 5分钟内完成升级检测，否则失败
		private int lastProgress = -1, curProgress = -1;
		private int percentTimeoutCount = 0;
		/**
		 * refreshPercentTimeout fails the phase only when the count is already above this, so
		 * failures one to four raise it to 4 and the fifth in a row stops polling.
		 */
		private int MAX_PERCENT_TIMEOUT_COUNT = 3;
		
		private boolean isTimeout(){
			// Unlike the status task, each check samples the clock, so this limit is plain wall
			// time since ST.
			ET = System.currentTimeMillis();
			return ET-ST > MAX_PERCENT_DURATION;
		}
		
		@Override
		public void run() {
			// An abort set before this thread ran ends the phase without any request.
			if(isAborted){
				if(statusListener != null) statusListener.onAbortUpgrade();
			}else{
				if(statusListener != null) statusListener.onPercentStart();
				ST = System.currentTimeMillis();
				while(!isTimeout() && isRunning && !isAborted){
					try {
						Thread.sleep(1000*5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 每5秒执行一次
					if(isCheckingPercent != 1){
						isCheckingPercent = 1;
						onUpdatePercentChecking(IP, percentListener);
					}
				}
				if(isAborted){
					if(statusListener != null) statusListener.onAbortUpgrade();
				}else if(isTimeout()){
					isRunning = false;
					if(statusListener != null) statusListener.onPercentFailed();
				}
			}
		}

		final WAAysncRequestHandler percentListener = new WAAysncRequestHandler(){

			@Override
			public void onSuccess(String content) {
				isCheckingPercent = 0;
				if(isAborted) return;
				try {
					JSONObject jsobj = new JSONObject(content);
					// Any parsable JSON resets the failure count, even one without a progress
					// field, which is then ignored.
					percentTimeoutCount = 0;
					if(jsobj.has("progress")){
						int progress = jsobj.getInt("progress");
						lastProgress = curProgress;
						curProgress = progress;
						// Completion is reported as onPercent(100) when either this or the
						// previous reading is 100; readings 40 then 100 finish on the second
						// reply, and 0 then 0 finish via the next branch.
						if(lastProgress == 100 || curProgress == 100){
							isRunning = false;
							if(statusListener != null) statusListener.onPercent(100);
						}else if(curProgress == 0 && lastProgress == 0){// 当前和上次都是为0的时候，算升级完成
							isRunning = false;
							if(statusListener != null) statusListener.onPercent(100);
						}else{
							// Other readings are passed on unchanged, including a first 0 or a 0
							// after a non-zero value.
							if(statusListener != null) statusListener.onPercent(progress);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					refreshPercentTimeout();// 解析失败算一次失败
				}
			}

			@Override
			public void onFailure(Throwable error) {
				isCheckingPercent = 0;
				refreshPercentTimeout();
				error.printStackTrace();
			}
			
		};
		
		private void refreshPercentTimeout(){
			// With the count at 4 the next failure reports onPercentFailed and stops the loop; at
			// 3 it only becomes 4.
			if(percentTimeoutCount > MAX_PERCENT_TIMEOUT_COUNT){
				isRunning = false;
				if(statusListener != null) statusListener.onPercentFailed();
			}else{
				++percentTimeoutCount;
			}
		}
	}
	
	public static void onUpdate(final String IP, final OnUpdateStatusListener statusListener){
		// Cleared before starting so an earlier abort does not end this run.
		isAborted = false;
		if(statusListener != null) statusListener.onStart();
		onUpdateStart(IP, new WAAysncRequestHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The reply body is not examined; any successful start response begins status
				// polling on a new thread.
				new Thread(new CheckingUpdateStatusTask(IP, statusListener)).start();
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// No polling thread is started when the start command fails.
				if(statusListener != null) statusListener.onStartFailed();
			}
		});
	}
}
