/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): understanding. The words are the
 * system property speech.said; the cloud's language understanding cannot be had, so the result
 * carries the words only, in the SDK's JSON ({"text":words,"rc":4}, rc 4 meaning no semantic
 * found). With nothing said the listener gets the "no speech" error.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechUnderstander {
	private static final int RC_NO_SEMANTIC = 4;

	private final Session mSession;

	private SpeechUnderstander(InitListener listener) {
		mSession = new Session(listener);
	}

	public static SpeechUnderstander createUnderstander(Context context, InitListener listener) {
		return new SpeechUnderstander(listener);
	}

	public boolean setParameter(String key, String value) {
		return mSession.setParameter(key, value);
	}

	public int startUnderstanding(SpeechUnderstanderListener listener) {
		mSession.cancel();
		mSession.listener = listener;
		return mSession.start();
	}

	public void stopUnderstanding() {
		mSession.stop();
	}

	public void cancel() {
		mSession.cancel();
	}

	public boolean destroy() {
		mSession.cancel();
		return true;
	}

	private static class Session extends SpeechSession {
		volatile SpeechUnderstanderListener listener;

		Session(InitListener initListener) {
			super(initListener);
		}

		@Override
		protected void onBeginOfSpeech() {
			listener.onBeginOfSpeech();
		}

		@Override
		protected void onEndOfSpeech() {
			listener.onEndOfSpeech();
		}

		@Override
		protected void onError(SpeechError error) {
			listener.onError(error);
		}

		@Override
		protected void onResult(String said) {
			try {
				JSONObject result = new JSONObject().put("text", said).put("rc", RC_NO_SEMANTIC);
				listener.onResult(new UnderstanderResult(result.toString()));
			} catch (JSONException e) {
				listener.onError(new SpeechError(ERROR_NO_SPEECH));
			}
		}
	}
}
