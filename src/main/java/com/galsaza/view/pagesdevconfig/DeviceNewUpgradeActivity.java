/*
 * Runs a firmware upgrade screen for the device held in WAApplication.me.deviceItem, with three
 * rows for download, upgrade and reboot. initView starts FirmwareNewUpdater with onUpdateListener.
 * When that updater calls onUpdateNocmd, the page falls back to FirmwareVersionNewChecker with
 * statusListener. Callbacks from either listener hide the wait dialog and post bar and hint
 * changes through uihd onto the UI thread, or remove the device and show the warning dialog that
 * onResume builds. After a finished upgrade, a 100-second TimeCount races a TimerThread poll, and
 * whichever ends first sets bReboatSuccess; confirming the warning closes this page and
 * DeviceInfoActivity.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.updatefirmware.FirmwareNewUpdater;
import com.galsaza.action.updatefirmware.FirmwareStatus;
import com.galsaza.action.updatefirmware.FirmwareVersionNewChecker;
import com.galsaza.action.updatefirmware.OnFirmwareUpdateListener;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgLoadingProgress;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceNewUpgradeActivity extends Activity implements IInitView {
    
    private Button vback = null;
    private TextView vtitle = null;
    private ImageView vBg = null;
    private ProgressBar vdownProgress = null;
    private ProgressBar vupgradeProgress = null;
    private ProgressBar vreboatProgress = null;
    private TextView vdownHint = null;
    private TextView vupgradeHint = null;
    private TextView vreboatHint = null;
    private TextView vdownPercent = null;
    private TextView vupgradePercent = null;
    private TextView vreboatTime = null;
    String devName="";
    /**
     * UUID of the device being upgraded. TimerThread looks it up to detect the device coming back
     * after its reboot.
     */
    String strUUID="";
    private DlgLoadingProgress dlgLoading = null;
    /**
     * Null until the first onResume and rebuilt on every resume, so showWarnningDialog drops any
     * message raised before the page is first resumed.
     */
    private DlgLinkWarning warndlg = null;
    /**
     * Set once the user confirms the warning. After that, showWarnningDialog shows nothing more,
     * so late callbacks cannot reopen a dialog on a page that is closing.
     */
    boolean bCloseDlg = false;
    /**
     * Volatile because the countdown and TimerThread write it, while the TimerThread loop and the
     * UI-thread runnables read it across threads.
     */
    volatile boolean bReboatSuccess = false;
    /**
     * Step templates from resources, each with one format placeholder that receives a red-coloured
     * status text as HTML.
     */
    String strStep1 ="";
    String strStep2 ="";
    String strStep3 ="";
    String reboatStart ="";
    /**
     * Ceiling for the simulated download percent built by on25, which receives no real progress
     * figure.
     */
    private final static int OLD_DOWNLOAD_PERSENT = 80;//80%;
    private final static int TOTAL_PRESENT = 100;//100%;
    /**
     * 100 s countdown ticking once per second. Its length in seconds equals TOTAL_PRESENT, and
     * updateReboatStatus relies on that to turn remaining seconds straight into bar progress.
     */
    private final static int REBOAT_TIME = 100*1000;
    private final static int ONE_SECONDS = 1*1000;
    /**
     * Bytes of the chunk in progress at the last download callback. The upgrade branch subtracts
     * it from dsize.
     */
    long currDownSize = 0;
    /**
     * Running fake download percent, raised by 2 on each on25 call.
     */
    float old_DownloadPercent = 0;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread
     * even when callbacks arrive from worker threads.
     */
    Handler uihd = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_new_upgrade);
        // initView runs before onResume, so warndlg is still null here; this is why the offline
        // warning inside initView is posted instead of shown directly.
        initView();
        bindSlots();
        initUtils();
        WAActivityManager.me().addActivity(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        // A new dialog is built on each resume and replaces the previous reference, keeping no
        // memory of an earlier message.
        warndlg = new DlgLinkWarning(this);
        warndlg.setDlgTitle("");
        warndlg.setDlgHinter("");
        warndlg.showCancelButton(false);
        warndlg.showConfirmButton(true);
        warndlg.setLinkWarningListener(new DlgLinkWarning.ILinkWarningListener() {
            
            @Override
            public void onConfirm(Dialog dlg) {
                
                dlg.dismiss();
                // Set before the two-second wait, so callbacks arriving during it cannot pop up
                // another warning.
                bCloseDlg = true;
                WAApplication.me.showProgDlg(DeviceNewUpgradeActivity.this, true,
                        getString(R.string.pleasewait));
                // Timer fires once after 2 s on its own thread. closePage moves back to the UI
                // thread, and cancel ends the Timer thread after its single task.
                final Timer dlgtimer = new Timer();
                dlgtimer.schedule(new TimerTask() {
                    
                    @Override
                    public void run() {
                        
                        WAApplication.me.showProgDlg(DeviceNewUpgradeActivity.this, false,
                                null);
                        closePage();
                        dlgtimer.cancel();
                        
                    }
                }, 2 * 1000);
            }
            
            @Override
            public void onCancel(Dialog dlg) {
                
                warndlg.cancel();
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        });
    }
    
    @Override
    public void initView() {
        
        vBg = (ImageView)findViewById(R.id.vbg);
        vback = (Button)findViewById(R.id.vback);
        vtitle = (TextView)findViewById(R.id.vtitle);
        vdownHint = (TextView)findViewById(R.id.vdownload_step);
        vupgradeHint = (TextView)findViewById(R.id.vupgrade_step);
        vreboatHint = (TextView)findViewById(R.id.vreboat_step);
        vdownProgress = (ProgressBar)findViewById(R.id.vprogressbar_download);
        vupgradeProgress = (ProgressBar)findViewById(R.id.vprogressbar_upgrade);
        vreboatProgress = (ProgressBar)findViewById(R.id.vprogressbar_reboat);
        vdownPercent = (TextView)findViewById(R.id.vdownload_percent);
        vupgradePercent = (TextView)findViewById(R.id.vupgrade_percent);
        vreboatTime = (TextView)findViewById(R.id.vreboat_time);
        
        // The back button is hidden, and key handling below also blocks leaving the page while an
        // upgrade runs.
        vtitle.setText(getString(R.string.title_dev_update).toUpperCase());
        vback.setVisibility(View.INVISIBLE);
        strStep1 = getString(R.string.dev_download_step);
        strStep2 = getString(R.string.dev_upgrade_step);
        strStep3 = getString(R.string.dev_reboat_step);
        reboatStart = getString(R.string.dev_reboat_status_start);
        // Built here so that onCompleted and onPercent can start it; those callbacks only arrive
        // after the updater started below is running.
        time = new TimeCount(REBOAT_TIME, ONE_SECONDS);
        String tmpHint = strStep1;
        // Each row begins with its not-started status, wrapped in red font HTML and placed into
        // the row's step template.
        vdownHint.setText(Html.fromHtml(String.format(tmpHint, "<font color=#FF0000>"+getResources().getString(R.string.dev_download_status_unbegin)+"</font>")));
        tmpHint = strStep2;
        vupgradeHint.setText(Html.fromHtml(String.format(tmpHint, "<font color=#FF0000>"+getResources().getString(R.string.dev_upgrade_status_unbegin)+"</font>")));
        tmpHint = strStep3;
        vreboatHint.setText(Html.fromHtml(String.format(tmpHint, "<font color=#FF0000>"+getResources().getString(R.string.dev_reboat_status_unbegin)+"</font>")));
        
        dlgLoading = new DlgLoadingProgress(this);
        // The loading dialog ignores outside touches and back presses.
        dlgLoading.setCanceledOnTouchOutside(false);
        dlgLoading.setCancelable(false);
        DeviceItem d = WAApplication.me.deviceItem;
        if (d != null) {
            strUUID = d.uuid;
            devName = d.Name;
            // Name falls back to ssidName, then to "UNKNOWN" when both are blank or only
            // whitespace.
            if (devName.trim().length() == 0) {
                devName = d.ssidName;
                if (devName.trim().length() == 0) {
                    devName = "UNKNOWN";
                }
            }
            // The wait dialog stays up until a callback calls updateProgress(false).
            updateProgress(true);
            FirmwareNewUpdater.onUpdate(d.IP, onUpdateListener);
        } else {// 设备已下线
            updateProgress(false);
            devName = "";
            final String msg = getString(R.string.dev_offline_hint);
            // Posted so that it runs after onResume has built the warning dialog.
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    showWarnningDialog(msg);
                }
            });
        }
    }
    private void showWarnningDialog(final String strMsg) {
        
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                // The message is dropped if the dialog does not exist yet, is already showing (the
                // first message wins), or the user has already confirmed.
                if (warndlg != null && warndlg.isShowing() == false
                        && bCloseDlg == false) {
                    warndlg.setDlgHinter(strMsg);
                    warndlg.show();
                }
            }
        });
    }
    @Override
    public void bindSlots() {
        
    }
    
    @Override
    public void initUtils() {
        
    }
    
    private void closePage() {
        
        // Called from the Timer thread, so it moves to the UI thread before finishing this page
        // and the DeviceInfoActivity instance.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                WAActivityManager.me().finishActivity(DeviceNewUpgradeActivity.this);
                WAActivityManager.me().finishActivity(DeviceInfoActivity.class);
            }
        });
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        // The HOME key is consumed here so it never reaches the base dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
            return true;
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Returns false without calling the base implementation, so the Activity's default key
        // handling is skipped for every key.
        return false;
    }

    // 显示或隐藏等待对话框
    private void updateProgress(final boolean shown) {
        
        // Wrapped in runOnUiThread so listener threads can call it directly.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {

                if (shown) {
                    WAApplication.me.showProgDlg(DeviceNewUpgradeActivity.this, true,
                            getString(R.string.pleasewait));
                } else
                    WAApplication.me.showProgDlg(DeviceNewUpgradeActivity.this, false,
                            null);
            }
        });
    }
    private void deleteDevice(){
        DeviceItem d = WAApplication.me.deviceItem;
        if (d != null) {
            String devuuid = d.uuid;
            // Removing the entry makes getDeviceItemByuuid return null until the device is found
            // again. This is why callers delete it before starting TimerThread; otherwise the poll
            // would find the old entry at once.
            WAApplication.me.upnpBrowseListener.deviceRemove(devuuid);
            WAUpnpDeviceManager.me().removeDeviceItemByuuid(devuuid);
        }
    }
    private void updateDownloadStatus(final int percent,final String msg){
        uihd.post(new Runnable() {
            
            @Override
            public void run() {
                String tmpHint = strStep1;
                // Keeps the bar from moving back or out of range. For example, with the bar at 40,
                // a percent of 35, 0 or 120 leaves it unchanged, while 55 moves it.
                if(percent>0&&vdownProgress.getProgress()<=percent&&percent<=100){
                    vdownProgress.setProgress(percent);
                    vdownPercent.setText(percent+"%");
                }
                // Once the bar is full, the hint always shows the OK text, whatever message the
                // caller passed.
                if(vdownProgress.getProgress()==100||percent==100){
                    vdownHint.setText(Html.fromHtml(String.format(tmpHint, "<font color=#FF0000>"+getResources().getString(R.string.dev_download_status_ok)+"</font>")));
                }else
                    vdownHint.setText(Html.fromHtml(String.format(tmpHint, "<font color=#FF0000>"+msg+"</font>")));
            }
        });
    }
    private void updateUpgradeStatus(final int percent,final String msg){
        uihd.post(new Runnable() {
            
            @Override
            public void run() {
                String tmpHint = strStep2;
                // The hint is always replaced, but the bar follows the same forward-only, 1 to 100
                // filter as the download row.
                vupgradeHint.setText(Html.fromHtml(String.format(tmpHint, "<font color=#FF0000>"+msg+"</font>")));
                if(percent>0&&vupgradeProgress.getProgress()<=percent&&percent<=100){
                    vupgradeProgress.setProgress(percent);
                    vupgradePercent.setText(percent+"%");
                }
            }
        });
    }
    private void updateReboatStatus(final int time){
        uihd.post(new Runnable() {
            
            @Override
            public void run() {
                // After success or timeout, late ticks are ignored so they cannot overwrite the
                // final state.
                if(!bReboatSuccess){
                    String tmpHint = strStep3;
                    vreboatHint.setText(Html.fromHtml(String.format(tmpHint, "<font color=#FF0000>"+reboatStart+"</font>")));
                    // Remaining seconds map to progress: 60 s left gives 100 - 60 = 40.
                    vreboatProgress.setProgress(TOTAL_PRESENT-time);
                    vreboatTime.setText(time+getString(R.string.txt_msg_second));
                }
            }
        });
    }
    /**
     * Draws a screen-wide, half-height canvas with the background image centred and a wrapped
     * headline over it.
     */
    private Bitmap createBitmap(){
        int w = WAApplication.me.PhoneScreenWidth;
        int h = WAApplication.me.PhoneScreenWidth/2;
        Bitmap tmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.icon_upgrade_bg);
        Bitmap outBmp = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        int fontSize = (int)getResources().getDimension(R.dimen.ts_big);
        paint.setTextSize(fontSize);
        // Offsets centre the image. With a 1080-wide screen (height 540) and a 600×300 image, the
        // image spans 240..840 across and 120..420 down.
        int l = (w - tmpBg.getWidth())/2;
        int t =  (h-tmpBg.getHeight())/2;
        int r = l+tmpBg.getWidth();
        int b = t+tmpBg.getHeight();
        RectF dstR = new RectF(l, t, r, b);
        canvas.drawBitmap(tmpBg, null, dstR, null);
        // Text starts at 34.7% of the image width and 40% of its height.
        int x = (int)(dstR.left+tmpBg.getWidth()*0.347);
        int y = (int)(dstR.top+tmpBg.getHeight()*0.4);
        String str = getString(R.string.dev_update_head_msg);
        int iRet=0;
        Paint.FontMetrics fm = paint.getFontMetrics();          
        int daltW = 0;
        int daltH = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                StringBuffer newStr=new StringBuffer();
                iRet += (int) Math.ceil(widths[j]);
                char ch = str.charAt(j);
                // iRet sums the rounded glyph widths of the current line. When the next glyph
                // would pass 85% of the image width, the line is reset and daltH moves down one
                // line height plus 2 px.
                if(x+iRet>(l+tmpBg.getWidth()*0.85)){
                    canvas.drawText("", x+daltW, y+daltH, paint);
                    iRet = 0;
                    daltW = 0;
                    daltH = (int) (daltH + Math.ceil(fm.descent - fm.top) + 2);
                    newStr.append(ch);
                    canvas.drawText("\n", x+daltW, y+daltH, paint);
                    // Stepping j back makes the loop redraw the same character at the start of the
                    // new line.
                    j--;
                }else {
                    newStr.append(ch);
                    // Each character is drawn alone at the width used before it, then daltW
                    // advances to the new line width.
                    canvas.drawText(newStr.toString(), x+daltW, y+daltH, paint);
                    daltW = iRet;
                }
            }
        }
        return outBmp;
    }
    // 接口回调
    final OnFirmwareUpdateListener onUpdateListener = new OnFirmwareUpdateListener() {
        
        @Override
        public void onUpdateNocmd() {
            
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    
                    // Same name fallback as initView; the device state is then rechecked through
                    // FirmwareVersionNewChecker.
                    DeviceItem d = WAApplication.me.deviceItem;
                    if (d != null) {
                        strUUID = d.uuid;
                        devName = d.Name;
                        if (devName.trim().length() == 0) {
                            devName = d.ssidName;
                            if (devName.trim().length() == 0) {
                                devName = "UNKNOWN";
                            }
                        }
                        FirmwareVersionNewChecker.onUpdate(d.IP, statusListener);
                    } else {// 设备已下线
                        updateProgress(false);
                        devName = "";
                        String msg = getString(R.string.dev_offline_hint);
                        showWarnningDialog(msg);
                    }
                }
            });

        }
        
        @Override
        public void onUpdate(FirmwareStatus status, String progressStatus) {
            
            // Status 0 needs no change; the wait dialog stays up.
            if (status.status == 0) {// 未开始

            } else if (status.status == 1) {// 下载固件中
                updateProgress(false);
                // Worked case: tsize 1000, dsize 400, csize 200, progress 50 gives currDownSize
                // 100, dsize 500 and percent 50.
                currDownSize = (long) ((status.csize * status.progress) * 1.0 / TOTAL_PRESENT);
                String msg = getResources().getString(
                        R.string.dev_download_status_loading);
                int dsize = (int) (status.dsize + (status.csize * status.progress) * 1.0/ TOTAL_PRESENT);
                // If tsize is 0, the double division yields infinity or NaN; the int cast gives a
                // value that updateDownloadStatus rejects or treats as 0.
                int percent = (int) ((dsize * 1.0 / status.tsize) * 100);
                updateDownloadStatus(percent, msg);
            } else if (status.status == 2) {// 下载固件失败
                String msg = getResources().getString(R.string.backup_mode_download_failed);
                updateProgress(false);
                deleteDevice();
                showWarnningDialog(msg);
            } else if (status.status == 3) {// 设备升级中
                // When count equals dcount, the download row is forced to 100% before the upgrade
                // row is updated.
                if (status.count == status.dcount) {// 下载完成
                    String msg = getResources().getString(R.string.dev_download_status_ok);
                    updateDownloadStatus(TOTAL_PRESENT, msg);
                }
                updateProgress(false);
                String msg = getResources().getString(R.string.dev_upgrade_status_start);
                // Clamped at 0 so a chunk counted above dsize cannot lower the figure.
                long ifinishSize = status.dsize - currDownSize;
                if (ifinishSize <= 0) {
                    ifinishSize = 0;
                }
                // Worked case: dsize 500, currDownSize 100, wsize 200, tsize 1000 gives (200 +
                // 400) × 100 / 1000 = 60%.
                int percent = (int) (((status.wsize + ifinishSize) * 100) * 1.0 / status.tsize);
                updateUpgradeStatus(percent,msg);
            } else if (status.status == 4) {// 固件升级完成，待reboot
                // Status 4 only hides the wait dialog; the rows stay as they were.
                updateProgress(false);
            } else if (status.status == 5) {// 升级失败
                updateProgress(false);
                String msg = getResources().getString(R.string.backup_mode_upgrade_failed);
                deleteDevice();
                showWarnningDialog(msg);
            } else if (status.status == 6) {// 设备reboot完成
                updateProgress(false);
                String msg = getResources().getString(R.string.dev_upgrade_status_finish);
                updateUpgradeStatus(TOTAL_PRESENT, msg);
                // The finish message goes through the warning dialog, so confirming it closes the
                // page.
                deleteDevice();
                showWarnningDialog(msg);
            }
        }

        @Override
        public void onTimout() {// 超时
            updateProgress(false);
            String msg = getResources().getString(R.string.backup_mode_upgrade_timeout);
            showWarnningDialog(msg);
        }
        
        @Override
        public void onStartFailed() {// 启动失败
            updateProgress(false);
            String msg = getResources().getString(R.string.backup_mode_upgrade_startfailed);
            showWarnningDialog(msg);
        }
        
        @Override
        public void onStart() {
            String msg = getResources().getString(R.string.backup_mode_upgrade_preparing);
            // Only a toast; the wait dialog from initView stays up.
            WAApplication.me.toastMessage(DeviceNewUpgradeActivity.this, true, msg);
        }
        
        @Override
        public void onCompleted() {
            updateProgress(false);
            String msg = getResources().getString(R.string.dev_upgrade_status_finish);
            updateUpgradeStatus(TOTAL_PRESENT, msg);
            //升级成功后删除设备
            deleteDevice();
            new TimerThread().start();
            // Starts the countdown that TimerThread races.
            time.start();
        }

        @Override
        public void onUpdateFailed(FirmwareStatus status, String progressStatus) {
            updateProgress(false);
            String msg = getResources().getString(R.string.backup_mode_upgrade_failed);
            deleteDevice();
            showWarnningDialog(msg);
        }
        
    };
    // 旧设备接口回调
    final FirmwareVersionNewChecker.OnUpdateStatusListener statusListener = new FirmwareVersionNewChecker.OnUpdateStatusListener() {
        final Activity activity = DeviceNewUpgradeActivity.this;
        
        @Override
        public void onTimeout() {// 超时
            updateProgress(false);
            String msg = getString(R.string.dev_update_msg_timeout);
            showWarnningDialog(msg);
        }
        
        @Override
        public void on40() {
            updateProgress(false);
            String msg = getString(R.string.dev_download_status_ok);
            // Forces the download row to 100%, which also switches its hint to the OK text.
            updateDownloadStatus(TOTAL_PRESENT, msg);
        }

        @Override
        public void on10() {
        }
        
        @Override
        public void on32() {
            updateProgress(false);
            String msg = getString(R.string.dev_download_status_loading);
            // Although a loading message is passed, the full bar makes updateDownloadStatus show
            // the OK text.
            updateDownloadStatus(TOTAL_PRESENT, msg);
        }
        
        @Override
        public void on31() {// finish download, but has different version with
                            // server
            updateProgress(false);
            String msg = getString(R.string.dev_update_msg_31_firmware_error);
            // This error deletes the device entry before warning, like the other download or
            // upgrade failures.
            deleteDevice();
            showWarnningDialog(msg);
        }
        
        @Override
        public void on25() {// 正在下载固件
            updateProgress(false);
            String msg = getString(R.string.dev_download_status_loading);
            // Each call adds 2 points up to 80: the first call shows 2%, the fortieth reaches 80%,
            // and later calls stay at 80.
            old_DownloadPercent += 2;
            if (old_DownloadPercent > OLD_DOWNLOAD_PERSENT) {
                old_DownloadPercent = OLD_DOWNLOAD_PERSENT;
            }
            int tmpPercent =(int) old_DownloadPercent;
            updateDownloadStatus(tmpPercent, msg);
        }
        
        @Override
        public void on22() {// 启动OTA download失败
            updateProgress(false);
            String msg = getString(R.string.dev_update_msg_22_download_fail);
            deleteDevice();
            showWarnningDialog(msg);
        }
        
        @Override
        public void on20() {
            updateProgress(false);
            String msg = getString(R.string.dev_update_msg_20_nover);
            showWarnningDialog(msg);
        }
        
        @Override
        public void onStart() {
            // Delegates to on10, which does nothing, so the wait dialog remains.
            on10();
        }
        
        @Override
        public void onStartFailed() {
            updateProgress(false);
            // Reuses the on22 path: the device is deleted and the download-failure warning shown.
            on22();
        }
        
        @Override
        public void onPercentStart() {// 刚开始执行升级的时候
            updateProgress(false);
            String msg = getString(R.string.dev_upgrade_status_start);
            // Percent 0 updates only the hint, because the bar filter ignores 0.
            updateUpgradeStatus(0,msg);
        }

        @Override
        public void onPercent(int percent) {
            updateProgress(false);
            // 100 follows the same success path as onCompleted: finish text, device deleted first,
            // then the poll and the countdown.
            if (percent == TOTAL_PRESENT) {// 升级finish
                String msg = getString(R.string.dev_upgrade_status_finish);
                updateUpgradeStatus(TOTAL_PRESENT, msg);
                deleteDevice();//升级成功后删除设备
                new TimerThread().start();
                time.start();
            } else if (percent == -100) {
                String msg = getString(R.string.dev_update_msg_22_download_fail);
                deleteDevice();
                showWarnningDialog(msg);
            } else {// 升级中
                String msg = getString(R.string.dev_upgrade_status_start);
                updateUpgradeStatus(percent,msg);
            }
        }
        
        @Override
        public void onPercentFailed() {// 升级失败
            updateProgress(false);
            String msg = getString(R.string.backup_mode_upgrade_failed);
            // Unlike the -100 case, this keeps the device entry.
            showWarnningDialog(msg);
        }
        
        @Override
        public void onAbortUpgrade() {
            updateProgress(false);
            String msg = getString(R.string.dev_update_msg_22_download_fail);
            showWarnningDialog(msg);
        }
        
    };
    TimeCount time;
    /**
     * Runs on the main looper because it is built in initView. Its ticks drive the reboot row, and
     * its end marks a timeout.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        
        @Override
        public void onFinish() {// 计时完毕时触发
            // Setting the flag stops the TimerThread loop and freezes the reboot row. If a success
            // dialog is still open, the timeout message is dropped.
            bReboatSuccess = true;
            String msgHint = getString(R.string.dev_reboat_timeout);
            showWarnningDialog(msgHint);
        }
        
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Remaining seconds are truncated, so 99 950 ms shows 99.
            int dt = (int)(millisUntilFinished/1000);
            updateReboatStatus(dt);
        }
    }
    /**
     * Polls the device manager every 500 ms for strUUID. Only finding the device clears
     * isSearching; the countdown finishing also stops this loop through bReboatSuccess.
     */
    class TimerThread extends Thread {
        boolean isSearching = true;
        
        @Override
        public void run() {
            super.run();
            // Stops when the device is found or when the countdown has already set bReboatSuccess.
            while (isSearching && !bReboatSuccess) {
                DeviceItem dItem = WAUpnpDeviceManager.me().getDeviceItemByuuid(strUUID);
                if (dItem == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else{
                    String msgHint = getString(R.string.dev_update_msg_upgrade_ok);
                    showWarnningDialog(msgHint);
                    // Setting the flag also stops later countdown ticks from redrawing the reboot
                    // row.
                    bReboatSuccess = true;
                    isSearching = false;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }
}
