/*
 * Keeps understanding settings in a preference file and applies them to a SpeechUnderstander.
 * PREFER_NAME and each key read here match those in IatSettings, so both activities point at, and
 * both helpers read, one shared file. The helper clears earlier parameters, then sets engine,
 * format, language and timing, falling back to longer silence limits than dictation when keys are
 * unset.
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

import com.iflytek.cloud.SpeechUnderstander;

public class UnderstanderSettings extends PreferenceActivity implements
		OnPreferenceChangeListener {

	public static final String PREFER_NAME = "com.iflytek.setting";
	private EditTextPreference mVadbosPreference;
	private EditTextPreference mVadeosPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Without this, preference edits would go to the default file, which the static helper
		// never reads.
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
	public static void setUnderstanderRecognizerParams(Context context, SpeechUnderstander speechUnderstander) {
		String mEngineType = "cloud";
		SharedPreferences mSharedPreferences = context.getSharedPreferences(UnderstanderSettings.PREFER_NAME,Activity.MODE_PRIVATE);
		
		// 清空参数
		speechUnderstander.setParameter("params", null);

		// 设置听写引擎
		speechUnderstander.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		speechUnderstander.setParameter("result_type", "json");
		
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		// The mandarin default and any other value except en_us select Chinese with that value as
		// the accent.
		if (lag.equals("en_us")) {
			// 设置语言
			speechUnderstander.setParameter("language", "en_us");
		} else {
			// 设置语言
			speechUnderstander.setParameter("language", "zh_cn");
			// 设置语言区域
			speechUnderstander.setParameter("accent", lag);
		}

	    // 设置语音等待超时时间，超出该时间未输入语音则会话结束
		speechUnderstander.setParameter("speech_timeout", "30000");

		// 设置采样率
		speechUnderstander.setParameter("sample_rate", "16000");
		
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		speechUnderstander.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "8000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		speechUnderstander.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1500"));
		
		// 设置标点符号
		speechUnderstander.setParameter("asr_ptt", "0");
		
		// 设置音频保存路径
		speechUnderstander.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/iflytek/wavaudio.pcm");
		
		// 设置听写结果是否动态修正
		speechUnderstander.setParameter("asr_dwa", mSharedPreferences.getString("iat_dwa_preference",
				"0"));
	}
}
