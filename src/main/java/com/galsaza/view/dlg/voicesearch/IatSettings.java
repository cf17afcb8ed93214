/*
 * Keeps dictation settings in a named preference file and copies them onto a SpeechRecognizer. The
 * activity points its preference manager at PREFER_NAME, and the static helper reads that same
 * file, so values saved here reach the recognizer the next time the helper runs. The helper clears
 * earlier parameters first, so each call replaces the whole configuration.
 */
package com.galsaza.view.dlg.voicesearch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.iflytek.cloud.SpeechRecognizer;

public class IatSettings extends PreferenceActivity implements
		OnPreferenceChangeListener {

	public static final String PREFER_NAME = "com.iflytek.setting";
	private EditTextPreference mVadbosPreference;
	private EditTextPreference mVadeosPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The title bar is removed before super.onCreate, while window features can still be
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Sends preference reads and writes to the file the static helper reads, instead of the
		// default preferences file.
		getPreferenceManager().setSharedPreferencesName(PREFER_NAME);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Accepts every change as entered.
		return true;
	}

	/**
	 * 参数设置
	 */
	public static void setIatSpeechRecognizerParams(Context context, SpeechRecognizer mIat) {
		String mEngineType = "cloud";
		
		SharedPreferences mSharedPreferences = context.getSharedPreferences(IatSettings.PREFER_NAME,Activity.MODE_PRIVATE);
		
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");
		
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		// Any value other than en_us, including the mandarin default, selects Chinese and is
		// passed on as the accent.
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}

		// 设置语音等待超时时间
		mIat.setParameter("speech_timeout", "15000");

		// 设置采样率
		mIat.setParameter("sample_rate", "16000");

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "3000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));
		
		// 设置标点符号
		mIat.setParameter("asr_ptt", "0");
		
		// 设置音频保存路径
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/iflytek/wavaudio.pcm");
		
		// 设置听写结果是否动态修正
		mIat.setParameter("asr_dwa", mSharedPreferences.getString("iat_dwa_preference",
				"0"));
	}
}
