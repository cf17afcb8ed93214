/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which records the microphone and
 * sends the sound to iFlytek's cloud. Neither can be had here: what "the user said" comes from
 * the system property speech.said. This class is the part shared by the recognizer and the
 * understander: one listening session at a time, its timing, and its callbacks on the main thread.
 */
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechSession {
	static final String SAID_PROPERTY = "speech.said";
	/** The SDK's "no speech heard" error. */
	static final int ERROR_NO_SPEECH = 10118;

	// How long the user takes to say the words, and how long the cloud takes to answer.
	private static final long SPEAKING_MS = 1000;
	private static final long ANSWER_MS = 300;
	private static final long DEFAULT_VAD_BOS = 4000;
	private static final long DEFAULT_VAD_EOS = 1000;
	private static final long DEFAULT_SPEECH_TIMEOUT = 60000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mParams = new HashMap<String, String>();
	private int mSession = 0;
	private boolean mListening = false;
	private String mSaid;

	SpeechSession(final InitListener listener) {
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
	}

	protected abstract void onBeginOfSpeech();

	protected abstract void onEndOfSpeech();

	protected abstract void onError(SpeechError error);

	/** Delivers the result for what was said (never empty). */
	protected abstract void onResult(String said);

	/**
	 * "params" with null clears all parameters, as in the SDK.
	 */
	synchronized boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null)
			mParams.clear();
		else
			mParams.put(key, value);
		return true;
	}

	private long getLongParameter(String key, long def) {
		try {
			String v = mParams.get(key);
			return v == null ? def : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Starts listening; returns 0 (success). Speech ends on its own after the words and vad_eos of
	 * silence (or vad_bos of silence when nothing is said), at the latest after speech_timeout,
	 * or earlier by stop().
	 */
	synchronized int start() {
		final int session = ++mSession;
		mListening = true;
		String said = System.getProperty(SAID_PROPERTY);
		mSaid = said == null ? "" : said.trim();
		post(session, 0, new Runnable() {
			@Override
			public void run() {
				onBeginOfSpeech();
			}
		});
		long end = mSaid.length() > 0 ? SPEAKING_MS + getLongParameter("vad_eos", DEFAULT_VAD_EOS)
				: getLongParameter("vad_bos", DEFAULT_VAD_BOS);
		end = Math.min(end, getLongParameter("speech_timeout", DEFAULT_SPEECH_TIMEOUT));
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				endOfSpeech(session);
			}
		}, end);
		return 0;
	}

	/**
	 * Stops recording now; the result for what was said so far still comes.
	 */
	synchronized void stop() {
		if (!mListening)
			return;
		final int session = mSession;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				endOfSpeech(session);
			}
		});
	}

	/**
	 * Drops the session: no more callbacks come for it.
	 */
	synchronized void cancel() {
		mSession++;
		mListening = false;
	}

	private void endOfSpeech(int session) {
		final String said;
		synchronized (this) {
			if (session != mSession || !mListening)
				return;
			mListening = false;
			said = mSaid;
		}
		onEndOfSpeech();
		post(session, ANSWER_MS, new Runnable() {
			@Override
			public void run() {
				if (said.length() == 0)
					onError(new SpeechError(ERROR_NO_SPEECH));
				else
					onResult(said);
			}
		});
	}

	/**
	 * Runs r on the main thread after delay, unless the session has been dropped or replaced.
	 */
	private void post(final int session, long delay, final Runnable r) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (SpeechSession.this) {
					if (session != mSession)
						return;
				}
				r.run();
			}
		}, delay);
	}
}
