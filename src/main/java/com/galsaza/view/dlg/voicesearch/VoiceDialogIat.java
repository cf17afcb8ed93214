/*
 * Runs a press-and-hold voice search dialog on the iFlytek SpeechRecognizer, moving its view
 * layers through entry, recording, loading, failure and success states. Touching either button
 * hands the press to a VoiceStatusListener thread, which polls once a second and starts
 * recognition while the press lasts. Recognizer callbacks accumulate partial results, and on the
 * last one either show a failure hint or report the joined text to the registered
 * IVoiceDialogClickListener. All view changes are posted to one Handler. show() starts a fresh
 * polling thread and dismiss() stops it and destroys the recognizer.
 */
package com.galsaza.view.dlg.voicesearch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dosstingba.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.DlgLinkWarning;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog whose views and recognizer are all set up in the constructor, so a created instance is
 * ready for show() at once.
 */
public class VoiceDialogIat extends Dialog {
    private static String TAG = VoiceDialogIat.class.getSimpleName();
    ImageView vvoiceImg;
    TextView vvoice_results;
    Button vcancel;
    Button vconfirm;
    TextView vtitle;
    VoiceWaveView mVoiceWaveView;//语音反馈效果
    View vvoice_wavebox;
    View vvoice_playhint;
    LinearLayout vvoice_layerA;
    LinearLayout vvoice_layerB;
    FrameLayout vvoice_layerC;
    TextView vvoice_failure_title;
    LinearLayout vvoice_layerD;
    /**
     * Search type held by the dialog; the polling thread keeps its own separate field of the same
     * name, and the touch listeners check that one.
     */
    VoiceSearchType mVoiceSearchType = VoiceSearchType.LISTEN_UNKNOWN;
    VoiceStatusListener mVoiceStatusListener;

    /**
     * 响应按钮点击事件
     */
    IVoiceDialogClickListener mVoiceDialogClickListener;
    /**
     * Created with the dialog, so it posts to the looper of the constructing thread; this lets the
     * polling thread and recognizer callbacks change views through it.
     */
    final Handler uihd = new Handler();
    // 语音听写对象
    private SpeechRecognizer mIat;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private Toast mToast;

    /**
     * Only logs, and shows a toast when the init code is non-zero; recognition is not blocked here
     * on failure.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };
    /**
     * Drives the UI states from recognizer progress: begin goes to recording, end goes to loading,
     * and the last result or an error goes to success or failure.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume) {
            showTip("当前正在说话，音量大小：" + volume);
            // Feeds each volume reading straight into the wave view so the recording animation
            // tracks the speaker.
            mVoiceWaveView.setVoiceStrength(volume, 30);
        }

        @Override
        public void onBeginOfSpeech() {
            showTip("开始说话");
            refreshUIStep2SearchRecord();
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话----------");
            Log.v(TAG, "onEndOfSpeech");
            refreshUIStep3SearchLoading();
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            // Returns the text of every piece received so far, not just this piece, so the length
            // check below sees the whole utterance.
            String resultText = printResult(results);
            Log.v(TAG, "搜索结果：" + resultText);
            if (isLast) {
                // An empty joined text counts as nothing heard: the failure layer shows the hint
                // and returns to the entry layer after two seconds.
                if (resultText.length() == 0) {
                    String text = WAApplication.me.getString(R.string.voice_search_failure_hint);
                    refreshUIStep4SearchFailure(text);
                } else {
                    makeVoiceListenSuccess(resultText);
                    // Runs only on a successful last result, and passes whatever text the results
                    // view holds.
                    if (mVoiceDialogClickListener != null)
                        mVoiceDialogClickListener.onConfirm(vvoice_results.getText().toString(), vconfirm, VoiceDialogIat.this);
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onError(SpeechError error) {
            showErrorDialog(error);
        }
    };

    /**
     * Order matters: the content view must be set before the init methods look up views, and
     * bindSlots needs the buttons that init found.
     */
    public VoiceDialogIat(Context context) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable built with no color is transparent, so only the layout's own background
        // shows.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setContentView(R.layout.voice_dialog);
        init(context);
        initVoiceLayouts(context);
        bindSlots();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the window closes and stops both the polling thread and the recognizer; the
        // recognizer is destroyed here and not created again by this class.
        freeVoiceListener();
    }

    @Override
    public void show() {
        super.show();
        // A Java Thread can be started only once, so each show() stops any earlier poller and
        // starts a new instance.
        if (mVoiceStatusListener != null) {
            mVoiceStatusListener.stopListen();
        }
        mVoiceStatusListener = new VoiceStatusListener();
        mVoiceStatusListener.startListen();
    }

    private void init(Context context) {
        vtitle = (TextView) findViewById(R.id.vtitle);
        vcancel = (Button) findViewById(R.id.vcancel);
        vconfirm = (Button) findViewById(R.id.vok);
        vvoiceImg = (ImageView) findViewById(R.id.vvoice_img);
        vvoice_results = (TextView) findViewById(R.id.vvoice_results);
        mVoiceWaveView = (VoiceWaveView) findViewById(R.id.vvoice_rect);
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        // Creation reports its outcome through mInitListener; parameters are applied to the new
        // recognizer at once.
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        IatSettings.setIatSpeechRecognizerParams(getContext(), mIat);
    }

    private void initVoiceLayouts(Context context) {
        vvoice_layerA = (LinearLayout) findViewById(R.id.vvoice_layerA);
        vvoice_layerB = (LinearLayout) findViewById(R.id.vvoice_layerB);
        vvoice_layerC = (FrameLayout) findViewById(R.id.vvoice_layerC);
        vvoice_layerD = (LinearLayout) findViewById(R.id.vvoice_layerD);
        vvoice_wavebox = findViewById(R.id.vvoice_wavebox);
        vvoice_playhint = findViewById(R.id.vvoice_playhint);
        vvoice_failure_title = (TextView) findViewById(R.id.vvoice_failure_title);
        // Each dialog starts in the entry state: layer A with the play hint and no wave box.
        refreshUIStep1SearchEntry();
    }

    private void refreshUIStep1SearchEntry() {
        uihd.post(new Runnable() {
            public void run() {
                vvoice_layerA.setVisibility(View.VISIBLE);
                vvoice_layerB.setVisibility(View.INVISIBLE);
                vvoice_layerC.setVisibility(View.INVISIBLE);
                vvoice_layerD.setVisibility(View.INVISIBLE);
                vvoice_wavebox.setVisibility(View.INVISIBLE);
                vvoice_playhint.setVisibility(View.VISIBLE);
            }
        });
    }

    private void refreshUIStep2SearchRecord() {
        uihd.post(new Runnable() {
            public void run() {
                vvoice_layerA.setVisibility(View.VISIBLE);
                vvoice_playhint.setVisibility(View.INVISIBLE);
                vvoice_wavebox.setVisibility(View.VISIBLE);
                vvoice_layerB.setVisibility(View.INVISIBLE);
                vvoice_layerC.setVisibility(View.INVISIBLE);
                vvoice_layerD.setVisibility(View.INVISIBLE);
            }
        });
    }


    private void refreshUIStep3SearchLoading() {
        uihd.post(new Runnable() {
            public void run() {
                vvoice_playhint.setVisibility(View.INVISIBLE);
                vvoice_layerA.setVisibility(View.INVISIBLE);
                vvoice_layerB.setVisibility(View.VISIBLE);
                vvoice_layerC.setVisibility(View.INVISIBLE);
                vvoice_layerD.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows layer C with the message, then posts a second task two seconds later that puts the
     * entry layer back, so a new press can be made.
     */
    private void refreshUIStep4SearchFailure(final String msg) {
        uihd.post(new Runnable() {
            public void run() {
                vvoice_playhint.setVisibility(View.INVISIBLE);
                vvoice_layerA.setVisibility(View.INVISIBLE);
                vvoice_layerB.setVisibility(View.INVISIBLE);
                vvoice_layerC.setVisibility(View.VISIBLE);
                vvoice_layerD.setVisibility(View.INVISIBLE);
                vvoice_failure_title.setText(msg);

                uihd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshUIStep1SearchEntry();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Layer D is the only visible layer; dismissal after success is timed in
     * makeVoiceListenSuccess, not here.
     */
    private void refreshUIStep5SearchSuccess() {
        uihd.post(new Runnable() {
            public void run() {
                vvoice_playhint.setVisibility(View.INVISIBLE);
                vvoice_layerA.setVisibility(View.INVISIBLE);
                vvoice_layerB.setVisibility(View.INVISIBLE);
                vvoice_layerC.setVisibility(View.INVISIBLE);
                vvoice_layerD.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Each button forwards its touches only while the poller's type is unknown or matches its own,
     * so a press on one button is not taken over by the other until release resets the type.
     */
    private void bindSlots() {
        //查找书籍
        vcancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVoiceStatusListener != null && (mVoiceStatusListener.getVoiceSearchType() == VoiceSearchType.LISTEN_UNKNOWN
                        || mVoiceStatusListener.getVoiceSearchType() == VoiceSearchType.LISTEN_BOOK)) {
                    mVoiceSearchType = VoiceSearchType.LISTEN_BOOK;
                    mVoiceStatusListener.dispatchViewTouchEvent(event, mVoiceSearchType);
                }
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // touch handling.
                return false;
            }
        });
        //查找歌曲
        vconfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVoiceStatusListener != null && (mVoiceStatusListener.getVoiceSearchType() == VoiceSearchType.LISTEN_UNKNOWN
                        || mVoiceStatusListener.getVoiceSearchType() == VoiceSearchType.LISTEN_MUSIC)) {
                    mVoiceSearchType = VoiceSearchType.LISTEN_MUSIC;
                    mVoiceStatusListener.dispatchViewTouchEvent(event, mVoiceSearchType);
                }
                return false;
            }
        });
    }

    private void startVoiceListener() {
        // A non-zero return means listening did not start and is routed through the same error
        // handling as recognizer errors.
        int ret = mIat.startListening(recognizerListener);
        if (ret != 0) {
            showTip("听写失败,错误码：" + ret);
            showErrorDialog(new SpeechError(ret));
        } else {
            showTip("开始录制");
            refreshUIStep2SearchRecord();
        }
    }

    /**
     * Called from the polling thread at each new press; any running session is cancelled and
     * stopped, and earlier results are cleared before a new one starts.
     */
    private void startVoiceListener(VoiceSearchType voiceSearchType) {
        mVoiceSearchType = voiceSearchType;

        if (null != mIat) {
            mIat.cancel();
            mIat.stopListening();
        }
        mIatResults.clear();
        startVoiceListener();
    }

    /**
     * Assumes mIat exists, which holds because the constructor always creates it.
     */
    private void freeVoiceListener() {
        if (mVoiceStatusListener != null) {
            mVoiceStatusListener.stopListen();
        }
        mIat.cancel();
        mIat.stopListening();
        mIat.destroy();
    }

    public void setVoiceTitle(String voice_title) {
        vtitle.setText(voice_title);
    }


    public void setVoiceDialogClickListener(IVoiceDialogClickListener mVoiceDialogClickListener) {
        this.mVoiceDialogClickListener = mVoiceDialogClickListener;
    }


    /**
     * Parses this piece's text, stores it under its sn, and rebuilds the full string. For example,
     * pieces with sn 1 "ab" and sn 2 "cd" give "abcd"; if sn 2 arrives again as "ce", the result
     * becomes "abce".
     */
    private String printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If the JSON cannot be parsed, sn stays null and the piece is stored under a null
            // key, which a LinkedHashMap allows.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        vvoice_results.setText(resultBuffer.toString());

        return resultBuffer.toString();
    }

    /**
     * One Toast object is reused, so each new tip replaces the text of the one on screen.
     */
    private void showTip(final String str) {
        uihd.post(new Runnable() {
            @Override
            public void run() {
                mToast.setText(str);
                mToast.show();
            }
        });
    }

    /**
     * Marks the poller as finished so it ignores further touches, then dismisses after two seconds
     * so the success layer stays visible.
     */
    private void makeVoiceListenSuccess(final String voice_text) {
        refreshUIStep5SearchSuccess();

        if (mVoiceStatusListener != null) {
            mVoiceStatusListener.setSearchSuccuss(true);

            uihd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    log("------执行搜索歌曲：" + voice_text);
                    // Both branches are empty, so after the delay only the dismissal and the log
                    // take effect.
                    if (mVoiceSearchType == VoiceSearchType.LISTEN_BOOK) {

                    } else if (mVoiceSearchType == VoiceSearchType.LISTEN_MUSIC) {

                    }
                }
            }, 2000);
        }
    }

    /**
     * Always toasts the full error detail, then picks a user message from the error code.
     */
    private void showErrorDialog(SpeechError error) {
        showTip(error.getPlainDescription(true) + " ,e_code: {"
                + error.getErrorCode() + ":" + error.getMessage()
                + "," + error.getLocalizedMessage() + ","
                + error.getErrorDescription()
                + " ,"
                + error.getHtmlDescription(true) + "}");
        String text = null;
        int err_code = error.getErrorCode();
        // These two codes map to the network error string and end in the failure layer.
        if (err_code == 10114 || err_code == 10205) {
            text = WAApplication.me.getString(R.string.voice_search_error_network);
        } else if (err_code == 20006) {
            //Android Manifest not add RECORD_AUDIO
            String dlgHinter = WAApplication.me.getString(R.string.voice_search_error_recordpermission);
            final DlgLinkWarning warningDialog = new DlgLinkWarning(getContext());
            // Only a confirm button is shown, and confirming just closes the warning.
            warningDialog.showCancelButton(false);
            warningDialog.showConfirmButton(true);
            warningDialog.setDlgHinter(dlgHinter);
            warningDialog.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dlg) {
                    dlg.dismiss();
                }

                @Override
                public void onCancel(Dialog dlg) {
                }
            });
            warningDialog.show();
            // For this case text stays null, so the failure layer is skipped and the dialog goes
            // straight back to entry.
            refreshUIStep1SearchEntry();
        } else {
            text = WAApplication.me.getString(R.string.voice_search_error_unknown);
        }
        if (text != null)
            refreshUIStep4SearchFailure(text);
    }

    /****************************************************************************************************************/

    private class VoiceStatusListener extends Thread {
        /**
         * Cleared by stopListen; the loop checks it once per poll and exits when it is false.
         */
        private boolean isListening = true;
        private boolean hasVoiceCommand = false;//AI是否正在执行命令
        private long mVoiceCommandStartTime = 0;//AI执行命令起始时间
        private long mVoiceCommandMaxTime = 8 * 1000;//AI执行命令最大时间
        private MotionEvent motionEvent = null;
        private long mMotionStartTime = 0;//表明AI监听录笔手势,移动和抬起手势的使用起始时间
        private boolean isViewTouching = false;
        private VoiceSearchType mVoiceSearchType = VoiceSearchType.LISTEN_UNKNOWN;

        public VoiceStatusListener() {
            super();
        }

        /**
         * Must be called only once per instance, because Thread.start throws on a second call.
         */
        public void startListen() {
            start();
        }

        /**
         * The interrupt ends a sleep at once, and run() returns from its catch without waiting for
         * the flag check.
         */
        public void stopListen() {
            isListening = false;
            // 使用interrupt()唤醒线程处于睡眠状态时
            interrupt();
        }

        /**
         * Stores only the latest event, so the poller sees the last action before its next
         * wake-up, not every action in between.
         */
        public synchronized void dispatchViewTouchEvent(MotionEvent event, VoiceSearchType voiceSearchType) {
            if (mVoiceSearchType != voiceSearchType) {
                mVoiceSearchType = voiceSearchType;
            }
            motionEvent = event;
            // The start time is taken only at the first event of a press and is cleared again on
            // release.
            if (mMotionStartTime == 0) {
                mMotionStartTime = System.currentTimeMillis();
            }

        }

        public void setSearchSuccuss(boolean searchSuccuss) {
            isSearchSuccuss = searchSuccuss;
        }

        public VoiceSearchType getVoiceSearchType() {
            return mVoiceSearchType;
        }

        /**
         * Once true, the poll loop skips all touch handling for the rest of this thread's life.
         */
        public boolean isSearchSuccuss = false;

        @Override
        public void run() {
            super.run();
            while (isListening) {
                try {
                    // One-second granularity: a press and release that both happen between polls
                    // is seen only as its ACTION_UP, and no recording starts.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    log("interupt");
                    return;
                }
                if (isSearchSuccuss) {
                    continue;
                }
                if (motionEvent != null) {
                    int eventAction = motionEvent.getAction();
                    log(isViewTouching + " , " + eventAction);

                    if (eventAction == MotionEvent.ACTION_DOWN || eventAction == MotionEvent.ACTION_MOVE) {
                        // isViewTouching ensures one recognition session per press even though
                        // DOWN and MOVE stay visible across many polls.
                        if (!isViewTouching) {
                            isViewTouching = true;
                            // Runs on this background thread, which is why the UI changes it
                            // triggers go through uihd.
                            startVoiceListener(mVoiceSearchType);
                        }
                    } else if (eventAction == MotionEvent.ACTION_CANCEL || eventAction == MotionEvent.ACTION_UP) {
                        // Release only resets press state; it does not stop the recognizer, which
                        // then goes on to its end-of-speech and result callbacks.
                        motionEvent = null;
                        mMotionStartTime = 0;
                        // Resetting to LISTEN_UNKNOWN lets either button touch listener dispatch the
                        // next press, since each forwards events only while the type is unknown or its own.
                        mVoiceSearchType = VoiceSearchType.LISTEN_UNKNOWN;
                        isViewTouching = false;
                        log("release to stop record and waiting results");
                    }
                }

            }
        }
    }


    /**
     * Builds, wires and shows the dialog in one call and returns the dialog already on screen.
     */
    public static VoiceDialogIat createDialog(Activity activity, final IVoiceDialogClickListener clickListener) {

        final VoiceDialogIat voiceDialog = new VoiceDialogIat(activity);
        // The wrapper dismisses the dialog before forwarding, and hands the caller this dialog
        // instead of the one passed in.
        voiceDialog.setVoiceDialogClickListener(new IVoiceDialogClickListener() {

            @Override
            public void onConfirm(String voiceText, View v, Dialog dialog) {
                // On success this dismissal comes right away, before the two-second delayed
                // dismissal from makeVoiceListenSuccess.
                voiceDialog.dismiss();
                if (clickListener != null) {
                    clickListener.onConfirm(voiceText, v, voiceDialog);
                }
            }

            @Override
            public void onCancel(View v, Dialog dialog) {
                voiceDialog.dismiss();
                if (clickListener != null) {
                    clickListener.onCancel(v, voiceDialog);
                }
            }
        });
        // Showing here starts the polling thread, so the buttons react to touches as soon as the
        // method returns.
        voiceDialog.show();
        return voiceDialog;
    }

    private static void log(String string) {
        Log.v("VoiceDialog", "VoiceDialog---" + string);
    }

}
