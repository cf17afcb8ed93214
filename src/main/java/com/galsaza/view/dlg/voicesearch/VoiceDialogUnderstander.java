/*
 * Hold-to-talk voice search dialog built on the iFlytek SpeechUnderstander. Touches on the two
 * buttons are copied into a VoiceStatusListener thread. That thread polls once a second, starts
 * recognition on a press and stops it on release. SDK callbacks then step the layout through the
 * entry, recording, loading, failure and success states, each change posted to the UI handler. A
 * result that has an artist or a song name leads, two seconds later, to dismissal and a book or
 * music search event, and music searches are saved to history. show() starts a fresh polling
 * thread, and dismiss() stops it and destroys the understander.
 */
package com.galsaza.view.dlg.voicesearch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dosstingba.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.galsaza.action.SearchHistoryAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;

import java.util.Map;

/**
 * 语音搜索对话框
 */
public class VoiceDialogUnderstander extends Dialog {

    private static String TAG = VoiceDialogUnderstander.class.getSimpleName();
    /**
     * Set by the touch handlers and by startVoiceListener; the delayed success task reads it to
     * choose between a book and a music search.
     */
    VoiceSearchType mVoiceSearchType = VoiceSearchType.LISTEN_UNKNOWN;

    TextView vtitle;
    ImageView vvoiceImg;
    Button vcancel;
    Button vconfirm;
    TextView vvoice_results;
    VoiceWaveView mVoiceWaveView;
    /**
     * One Toast created in init and reused; ShowToastTask changes its text and shows it.
     */
    Toast mToast;

    @Override
    public void dismiss() {
        // The layout is reset to the entry state so the next show() starts there; then the polling
        // thread is stopped and the understander destroyed, and show() rebuilds both.
        super.dismiss();
        refreshUIStep1SearchEntry();
        this.freeVoiceListener();
    }


    @Override
    public void show() {
        super.show();
        // freeVoiceListener nulls the understander on dismiss, so a reshown dialog needs a new
        // one; the first show() reuses the one built in init.
        if (understander == null) {
            understander = SpeechUnderstander.createUnderstander(getContext(),
                    mInitListener);
            UnderstanderSettings.setUnderstanderRecognizerParams(getContext(),
                    understander);
        }
        // A Thread can be started only once, so each show() stops any earlier poller and starts a
        // new one.
        if (mVoiceStatusListener != null) {
            mVoiceStatusListener.stopListen();
        }
        mVoiceStatusListener = new VoiceStatusListener();
        mVoiceStatusListener.startListen();
    }

    @SuppressLint("ShowToast")
    public VoiceDialogUnderstander(Context context) {
        super(context);
        // Window features must be requested before setContentView, so this call comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable with no color is transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        this.setContentView(R.layout.voice_dialog);
        // init must run before bindSlots because bindSlots attaches listeners to the buttons that
        // init looks up.
        this.init(context);
        this.initVoiceLayouts(context);
        this.bindSlots();
    }

    /**
     * Bound to the looper of the constructing thread; UI changes requested from the polling thread
     * go through it.
     */
    final Handler uihd = new Handler();

    private void init(Context context) {
        vtitle = (TextView) findViewById(R.id.vtitle);
        vcancel = (Button) findViewById(R.id.vcancel);
        vconfirm = (Button) findViewById(R.id.vok);
        vvoiceImg = (ImageView) findViewById(R.id.vvoice_img);
        vvoice_results = (TextView) findViewById(R.id.vvoice_results);
        mVoiceWaveView = (VoiceWaveView) findViewById(R.id.vvoice_rect);

        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        // 初始化识别对象
        understander = SpeechUnderstander.createUnderstander(context,
                mInitListener);
        // 设置参数
        UnderstanderSettings.setUnderstanderRecognizerParams(getContext(),
                understander);
    }

    /**
     * Four state panels: A for entry and recording, B for loading, C for failure and D for
     * success; each refresh method makes exactly one of them visible.
     */
    LinearLayout vvoice_layerA;
    LinearLayout vvoice_layerB;
    FrameLayout vvoice_layerC;
    LinearLayout vvoice_layerD;

    /**
     * Both sit inside layer A: the wave box shows while recording and the play hint while idle.
     */
    View vvoice_wavebox;
    View vvoice_playhint;
    TextView vvoice_failure_title;

    private void initVoiceLayouts(Context context) {
        vvoice_layerA = (LinearLayout) findViewById(R.id.vvoice_layerA);
        vvoice_layerB = (LinearLayout) findViewById(R.id.vvoice_layerB);
        vvoice_layerC = (FrameLayout) findViewById(R.id.vvoice_layerC);
        vvoice_layerD = (LinearLayout) findViewById(R.id.vvoice_layerD);
        vvoice_wavebox = findViewById(R.id.vvoice_wavebox);
        vvoice_playhint = findViewById(R.id.vvoice_playhint);
        vvoice_failure_title = (TextView) findViewById(R.id.vvoice_failure_title);

        refreshUIStep1SearchEntry();
    }

    // 进入搜索
    private void refreshUIStep1SearchEntry() {
        // Posted rather than run directly because the callers include dismiss() and the polling
        // thread, not only the UI thread.
        uihd.post(new Runnable() {

            @Override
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

    // 录制
    private void refreshUIStep2SearchRecord() {
        uihd.post(new Runnable() {

            @Override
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

    // 加载
    private void refreshUIStep3SearchLoading() {
        uihd.post(new Runnable() {

            @Override
            public void run() {
                vvoice_playhint.setVisibility(View.INVISIBLE);
                vvoice_layerA.setVisibility(View.INVISIBLE);
                vvoice_layerB.setVisibility(View.VISIBLE);
                vvoice_layerC.setVisibility(View.INVISIBLE);
                vvoice_layerD.setVisibility(View.INVISIBLE);
            }
        });
    }

    // 失败
    private void refreshUIStep4SearchFailure(final String msg) {
        uihd.post(new Runnable() {

            @Override
            public void run() {
                vvoice_playhint.setVisibility(View.INVISIBLE);
                vvoice_layerA.setVisibility(View.INVISIBLE);
                vvoice_layerB.setVisibility(View.INVISIBLE);
                vvoice_layerC.setVisibility(View.VISIBLE);
                vvoice_layerD.setVisibility(View.INVISIBLE);

                vvoice_failure_title.setText(msg);

                // After 2000 ms the layout returns to the entry state so the user can try again
                // without reopening the dialog.
                uihd.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshUIStep1SearchEntry();
                    }
                }, 2000l);
            }
        });

    }

    // 成功
    private void refreshUIStep5SearchSuccess() {
        uihd.post(new Runnable() {

            @Override
            public void run() {
                vvoice_playhint.setVisibility(View.INVISIBLE);
                vvoice_layerA.setVisibility(View.INVISIBLE);
                vvoice_layerB.setVisibility(View.INVISIBLE);
                vvoice_layerC.setVisibility(View.INVISIBLE);
                vvoice_layerD.setVisibility(View.VISIBLE);
            }
        });

    }

    // Understander
    SpeechUnderstander understander = null;
    /**
     * Polling thread for the current showing; show() replaces it.
     */
    VoiceStatusListener mVoiceStatusListener;

    /**
     * Cancel starts a book search and confirm starts a music search. An event is forwarded only
     * while the listener's type is LISTEN_UNKNOWN or the button's own type. Once a press has been
     * dispatched, events from the other button are ignored until the polling thread resets the
     * type on release.
     * Returning false leaves normal button handling intact.
     */
    private void bindSlots() {
        vcancel.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (mVoiceStatusListener != null && (mVoiceStatusListener.getVoiceSearchType() == VoiceSearchType.LISTEN_UNKNOWN
                        || mVoiceStatusListener.getVoiceSearchType() == VoiceSearchType.LISTEN_BOOK)) {
                    // The type is also kept on the dialog, because the thread resets its own copy
                    // to LISTEN_UNKNOWN on release, before the result arrives.
                    mVoiceSearchType = VoiceSearchType.LISTEN_BOOK;
                    mVoiceStatusListener.dispatchViewTouchEvent(event, mVoiceSearchType);
                }
                return false;
            }
        });
        vconfirm.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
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
        // A nonzero return means the session did not start; it is wrapped in a SpeechError so that
        // showErrorDialog's code-to-message mapping applies to it too.
        int ret = understander.startUnderstanding(mUnderstanderListener);
        if (ret != 0) {
            showTip("听写失败,错误码：" + ret);
            showErrorDialog(new SpeechError(ret));
        } else {
            showTip("开始录制");

            refreshUIStep2SearchRecord();
        }
    }

    /**
     * Any session in progress is cancelled and stopped first, so a new press does not overlap an
     * earlier recognition.
     */
    private void startVoiceListener(VoiceSearchType voiceSearchType) {
        mVoiceSearchType = voiceSearchType;
        if (understander != null) {
            understander.cancel();
            understander.stopUnderstanding();
        }
        this.startVoiceListener();
    }

    private void freeVoiceListener() {
        if (mVoiceStatusListener != null) {
            mVoiceStatusListener.stopListen();
        }
        // 退出时释放连接
        if (understander != null) {
            understander.cancel();
            understander.stopUnderstanding();
            understander.destroy();
            understander = null;
        }
    }

    public void setVoiceTitle(String voice_title) {
        this.vtitle.setText(voice_title);
    }

    /**
     * 语义理解回调
     */
    private SpeechUnderstanderListener mUnderstanderListener = new SpeechUnderstanderListener() {

        @Override
        public void onBeginOfSpeech() {
            showTip("开始说话");

            refreshUIStep2SearchRecord();
        }

        @Override
        public void onError(SpeechError error) {
            showErrorDialog(error);
        }

        @Override
        public void onEndOfSpeech() {
            showTip("结束说话----------");
            Log.v(TAG, "onEndOfSpeech");

            // The end of speech switches to the loading panel while the SDK delivers onResult or
            // onError.
            refreshUIStep3SearchLoading();
        }

        @Override
        public void onResult(UnderstanderResult results) {
            Log.d(TAG, results.getResultString());
            // The parser's map may lack either the 'artist' or the 'songname' key, so both values
            // are null-checked below.
            Map<String, String> rstMap = parseResult(results);
            String artist = rstMap.get("artist");
            String songName = rstMap.get("songname");

            Log.v(TAG, "搜索结果：" + artist + " , " + songName);
            boolean hasResults = false;
            // A result counts only if at least one field is non-empty; for example, an artist of
            // "" with a null song name leads to the failure panel.
            if (artist != null && artist.length() > 0) {
                hasResults = true;
            }
            if (songName != null && songName.length() > 0) {
                hasResults = true;
            }
            // 不合法返回
            if (hasResults == false) {
                String text = WAApplication.me.getString(R.string.voice_search_failure_hint);
                refreshUIStep4SearchFailure(text);
                return;
            }
            // 合法显示结果
            else {
                if (artist == null) {
                    artist = "";
                }
                if (songName == null) {
                    songName = "";
                } else {
                    // The tab separates the song from the artist in the shown text, so "A" and "B"
                    // become "A\tB"; the tab also stays in the songname passed on, and
                    // saveSearchToHistory trims it off.
                    songName = "\t" + songName;
                }
                String text = artist + songName;

                vvoice_results.setText(text);
                makeVoiceListenSuccess(rstMap, artist, songName);
            }

        }

        @Override
        public void onVolumeChanged(int volume) {
            showTip("当前正在说话，音量大小：" + volume);
            // Volume is scaled against a fixed maximum of 30, so a volume of 15 reveals half the
            // wave bitmap.
            mVoiceWaveView.setVoiceStrength(volume, 30);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 初始化监听器。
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

    private void showTip(String str) {
    }

    /**
     * 解析语音识别结果
     */
    private Map<String, String> parseResult(UnderstanderResult results) {
        return UnderstanderJsonParser.parseUnderstandResult(results.getResultString());
    }


    /**
     * 搜索成功执行的操作
     * <p/>
     * 1 dismiss 界面
     * 2 搜索相关的音乐
     * 3 添加搜索数据到本地
     */
    private void makeVoiceListenSuccess(final Map<String, String> rstMap, final String artist, String songname) {
        // Marking success makes the polling thread ignore further touches during the 2000 ms wait;
        // the flag stays set for this thread, and the next show() starts a new thread with it
        // cleared.
        this.refreshUIStep5SearchSuccess();

        if (mVoiceStatusListener != null) {
            mVoiceStatusListener.setSearchSuccuss(true);

            uihd.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismiss();
                    // Reads the dialog's field rather than the thread's, which has already been
                    // reset by the release; an unknown type does nothing except dismiss.
                    if (mVoiceSearchType == VoiceSearchType.LISTEN_BOOK) {
                        log("------执行搜索歌曲：" + artist + " 听书去： " + songname);
                        AlbumMetadataUpdater.me().notifySearchDossTingbaBooks(rstMap);        //听书搜索
                    } else if (mVoiceSearchType == VoiceSearchType.LISTEN_MUSIC) {
                        log("------执行搜索歌曲：" + artist + "听歌去： " + songname);
                        AlbumMetadataUpdater.me().notifySearchDossTingbaMusics(rstMap);        //搜歌搜索
                        //保存搜歌记录
                        VoiceDialogUnderstander.this.saveSearchToHistory(artist, songname);
                    }

                }
            }, 2000l);
        }

    }

    private void showErrorDialog(SpeechError error) {
        showTip(error.getPlainDescription(true) + " ,e_code: {"
                + error.getErrorCode() + ":" + error.getMessage() + ","
                + error.getLocalizedMessage() + ","
                + error.getErrorDescription() + " ,"
                + error.getHtmlDescription(true) + "}");

        int err_code = error.getErrorCode();

        String text = null;

        // SDK code 20006 maps to the record-permission message and 10114 or 10205 to the network
        // message; any other code falls back to the unknown-error text, and every path shows the
        // failure panel.
        if (err_code == 20006) {
            text = WAApplication.me.getString(R.string.voice_search_error_recordpermission);
        } else if (err_code == 10114
                || err_code == 10205) {
            text = WAApplication.me.getString(R.string.voice_search_error_network);
        } else {
            text = WAApplication.me.getString(R.string.voice_search_error_unknown);
        }

        if (text != null) {
            refreshUIStep4SearchFailure(text);
        }
    }

    /**
     * Reacts to touches by polling once a second rather than per event, and sees only the latest
     * copied event. A press must therefore still be held at the next tick to start recording: a
     * press and release within the same second leave only the release to be seen, so nothing
     * starts.
     */
    private class VoiceStatusListener extends Thread {
        /**
         * Cleared by stopListen so the loop ends.
         */
        private boolean isListening = true;

        private boolean hasVoiceCommand = false;

        private long mVoiceCommandStartTime = 0;
        private long mVoiceCommandMaxTime = 8000;


        private MotionEvent motionEvent = null;
        /**
         * Time of the first event of a press; cleared on release.
         */
        private long mMotionStartTime = 0;
        private boolean isViewTouching = false;

        /**
         * Type of the press in progress; the button handlers compare against it to ignore the
         * other button until a release resets it.
         */
        private VoiceSearchType mVoiceSearchType = VoiceSearchType.LISTEN_UNKNOWN;

        public boolean isSearchSuccuss = false;
        public long mSearchSuccessStartTime = 0;
        public long mSearchSuccessMaxWaittime = 2000;

        public void startListen() {
            this.start();
        }

        public void stopListen() {
            this.isListening = false;
            // The interrupt wakes the sleep, so the loop exits at once through the
            // InterruptedException break instead of at the next tick.
            this.interrupt();
        }

        synchronized public void dispatchViewTouchEvent(MotionEvent event, VoiceSearchType voiceSearchType) {
            if (mVoiceSearchType != voiceSearchType) {
                mVoiceSearchType = voiceSearchType;
            }

            // Copied with obtain because the framework may reuse the original event after onTouch
            // returns.
            motionEvent = MotionEvent.obtain(event);
            //保存motionevent 事件开始时间
            if (mMotionStartTime == 0) {
                mMotionStartTime = System.currentTimeMillis();//保存当前事件触发时间值

            }

        }

        public VoiceSearchType getVoiceSearchType() {
            return mVoiceSearchType;
        }

        public void setHasVoiceCommand(boolean hasVoiceCommand) {
            this.hasVoiceCommand = hasVoiceCommand;
        }

        public void setSearchSuccuss(boolean isSearchSuccuss) {
            this.isSearchSuccuss = isSearchSuccuss;
        }

        @Override
        public void run() {
            super.run();
            while (this.isListening) {

                try {
                    this.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    log("interupt");
                    break;
                }

                // After a success the thread idles until dismiss stops it.
                if (isSearchSuccuss) {
                    continue;
                } else {
                    if (motionEvent == null) {
                        continue;
                    }

                    int eventAction = motionEvent.getAction();

                    log(isViewTouching + " , " + eventAction);

                    // 按下或移动时启动识别
                    if (eventAction == MotionEvent.ACTION_DOWN
                            || eventAction == MotionEvent.ACTION_MOVE) {
                        // isViewTouching makes the repeated DOWN or MOVE ticks of one press start
                        // recognition only once.
                        if (isViewTouching == false) {
                            isViewTouching = true;
                            // Runs on this worker thread; the UI changes inside it are posted
                            // through uihd.
                            startVoiceListener(mVoiceSearchType);
                        }

                    }
                    // 松开或取消时结束识别，waiting for results
                    else if (eventAction == MotionEvent.ACTION_CANCEL
                            || eventAction == MotionEvent.ACTION_UP) {

                        // Clearing the event and the type lets the next press on either button
                        // begin a new session.
                        motionEvent = null;
                        mMotionStartTime = 0;
                        mVoiceSearchType = VoiceSearchType.LISTEN_UNKNOWN;
                        isViewTouching = false;
                        if (understander != null) {
                            // Stopped rather than cancelled, so that recording ends while the
                            // result is still awaited.
                            understander.stopUnderstanding();
                        }

                        log("release to stop record and waiting results");
                    }
                }


            }
        }

    }

    /**
     * Builds the key from the trimmed artist and song: "A " and "\tB" give "A B"; if one side is
     * empty the other is used alone, and if both are empty nothing is saved.
     */
    public void saveSearchToHistory(String artist, String songname) {
        String strAll = null;
        if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(songname)) {
            strAll = artist.trim() + " " + songname.trim();
        } else if (TextUtils.isEmpty(artist) && !TextUtils.isEmpty(songname)) {
            strAll = songname.trim();
        } else if (!TextUtils.isEmpty(artist) && TextUtils.isEmpty(songname)) {
            strAll = artist.trim();
        } else {
            return;
        }
        final SearchHistoryItem item = new SearchHistoryItem();
        item.searchKey = strAll;
        item.searchDate = System.currentTimeMillis();
        item.searchType = "ttpod_search";
        new SearchHistoryAction().addHistoryItem(item);
    }

    private static void log(String msg) {
        Log.v("VoiceDialog", "VoiceDialog---" + msg);
    }



}
