/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud): dictation. The words are the
 * system property speech.said; the result is one final piece in the SDK's dictation JSON
 * ({"sn":1,"ls":true,"ws":[{"cw":[{"w":words}]}]}). With nothing said the listener gets the
 * "no speech" error.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * createRecognizer here ignores its Context, and startListening always returns 0 (success),
 * whereas the SDK's startListening can return a nonzero error code when listening cannot start.
 */
public class SpeechRecognizer {
	private final Session mSession;

	private SpeechRecognizer(InitListener listener) {
		mSession = new Session(listener);
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		return new SpeechRecognizer(listener);
	}

	public boolean setParameter(String key, String value) {
		return mSession.setParameter(key, value);
	}

	public int startListening(RecognizerListener listener) {
		mSession.cancel();
		mSession.listener = listener;
		return mSession.start();
	}

	public void stopListening() {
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
		volatile RecognizerListener listener;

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
				JSONObject word = new JSONObject().put("sc", 0).put("w", said);
				JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
				JSONObject result = new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
						.put("ws", new JSONArray().put(ws));
				listener.onResult(new RecognizerResult(result.toString()), true);
			} catch (JSONException e) {
				listener.onError(new SpeechError(ERROR_NO_SPEECH));
			}
		}
	}
}
