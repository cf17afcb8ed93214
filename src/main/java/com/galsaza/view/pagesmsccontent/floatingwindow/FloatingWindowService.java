/*
 * Floats a semi-transparent button over other apps in a system alert window and opens a voice
 * dialog when the button is tapped. Callers use showFloatingWindow, which starts this service with
 * a show or hide operation that onStart turns into handler messages. The handler adds or removes
 * the button and records this in isAdded. The static window manager and layout params are set in
 * createFloatView during onCreate, before any message runs, and are shared by the handler, the
 * touch listener and onDestroy. After a drag, a delayed message moves the button to the nearest
 * screen edge.
 */
package com.galsaza.view.pagesmsccontent.floatingwindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.voicesearch.VoiceDialogUnderstander;

public class FloatingWindowService extends Service {

    /**
     * Intent extra key read by onStart; if the extra is missing, onStart treats the request as
     * OPERATION_HIDE.
     */
    public static final String OPERATION = "operation";
    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;
    private Button btn_floatView;

    /**
     * Message codes handled only by mHandler, which keeps all add, remove and move work on one
     * thread.
     */
    private static final int HANDLE_ADD_ICON = 200;
    private static final int HANDLE_REMOVE_ICON = 300;
    private static final int HANDLE_MOVE_MARGIN = 400;

    /**
     * Width and height of the button window in pixels; the edge snap also subtracts it from the
     * right edge.
     */
    private static final int ICON_WIDTH = 120;
    /**
     * True while the button is attached to the window manager; every add and remove checks it
     * first, so the view is never added twice or removed when absent.
     */
    private boolean isAdded = false;
    

    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the service.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_ADD_ICON:
                    if (!isAdded) {
                        wm.addView(btn_floatView, params);
                        isAdded = true;
                    }
                    break;
                case HANDLE_REMOVE_ICON:
                    if (isAdded) {
                        wm.removeView(btn_floatView);
                        isAdded = false;
                    }
                    break;
                case HANDLE_MOVE_MARGIN:
                    if (isAdded) {
                        //隐藏icon在屏幕边缘
                        int rightX = WAApplication.me.PhoneScreenWidth / 2;
                        int leftX = -rightX;
                        // The layout is only updated when x is not already at one of the two
                        // checked positions.
                        if (params.x != leftX && params.x != rightX - ICON_WIDTH) {
                            if (params.x < 0) {
                                params.x = leftX;
                            } else {
                                params.x = rightX;
                            }
                            wm.updateViewLayout(btn_floatView, params);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static, so it reaches the service only through the static showFloatingWindow; it hides the
     * button when the system closes its dialogs for the home key or recent apps.
     */
    public static class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // The reason extra may be absent, so a null reason is ignored.
                if (reason != null) {
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        //home key处理点
                        showFloatingWindow(false);
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        showFloatingWindow(false);
                    } else if (reason.equals(SYSTEM_RECENT_APPS)){
                        showFloatingWindow(false);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();

    }

    /**
     * Static state assigned in createFloatView; every user of it assumes onCreate has already run.
     */
    private static WindowManager wm;
    private static WindowManager.LayoutParams params;

    /**
     * If the service is not running, starting it runs onCreate first, which adds the button before
     * onStart handles the requested operation.
     */
    public static void showFloatingWindow(final boolean flag){
        Intent intent = new Intent(WAApplication.me, FloatingWindowService.class);
        intent.putExtra(OPERATION, flag ? OPERATION_SHOW : OPERATION_HIDE);
        WAApplication.me.startService(intent);
    }




    @Override
    public void onDestroy() {
        // Detaches the button if it is still shown, so the window is not left attached after the
        // service ends.
        if (isAdded) {
            wm.removeView(btn_floatView);
            isAdded = false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(),"移除：",Toast.LENGTH_LONG).show();
            }
        });

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            try {
                int operation = intent.getIntExtra(OPERATION, OPERATION_HIDE);
                switch (operation) {
                    case OPERATION_SHOW:
                        // Drops every pending message first, so a later request always overrides
                        // an earlier queued add, remove or snap.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.removeMessages(HANDLE_ADD_ICON);
                        mHandler.removeMessages(HANDLE_REMOVE_ICON);
                        mHandler.removeMessages(HANDLE_MOVE_MARGIN);

                        mHandler.sendEmptyMessage(HANDLE_ADD_ICON);
                        // Queued after the add message, so the snap runs once isAdded is already
                        // true.
                        mHandler.sendEmptyMessageDelayed(HANDLE_MOVE_MARGIN, 0);

                        break;
                    case OPERATION_HIDE:
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.removeMessages(HANDLE_ADD_ICON);
                        mHandler.removeMessages(HANDLE_MOVE_MARGIN);

                        mHandler.sendEmptyMessage(HANDLE_REMOVE_ICON);
                        // Hiding also closes the voice dialog if it has been created.
                        hideAlertDialog();

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    private void createFloatView() {
        btn_floatView = new Button(getApplicationContext());
        btn_floatView.setId(R.id.vfloat_voice);
        btn_floatView.setBackgroundResource(R.drawable.global_audiosearch_001);
        // Alpha 170 of 255 leaves the button about two thirds opaque.
        btn_floatView.getBackground().setAlpha(170);

        wm = (WindowManager) getApplicationContext().getSystemService("window");
        params = new WindowManager.LayoutParams();
        // The button draws over other apps, takes no key focus, and lets touches outside it reach
        // the windows underneath.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = ICON_WIDTH;
        params.height = ICON_WIDTH;
        params.x = 0;
        params.y = 0;

        // Stores the raw touch point and the window position at ACTION_DOWN; each later event is
        // measured against that stored state.
        btn_floatView.setOnTouchListener(new View.OnTouchListener() {
            int lastX;
            int lastY;
            int paramX;
            int paramY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        float params_upx = event.getRawX();
                        float params_upy = event.getRawY();
                        // Example: down at (300, 500) and up at (310, 512) moves 10 and 12 pixels,
                        // both under 20, so it counts as a tap and opens the dialog.
                        if (Math.abs(params_upx - lastX) < 20 && Math.abs(params_upy - lastY) < 20) {
                            showAlertDialog();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        // Example: with paramX 0 and a down at rawX 300, a move to rawX 450 puts
                        // the window at x 150.
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        wm.updateViewLayout(btn_floatView, params);

                        // Restarts the two-second timer on every move, so the edge snap happens
                        // two seconds after the last movement.
                        mHandler.removeMessages(HANDLE_MOVE_MARGIN);
                        mHandler.sendEmptyMessageDelayed(HANDLE_MOVE_MARGIN, 2000);

                        break;
                }
                // Every event is consumed, so tap detection happens only in this listener.
                return true;
            }
        });
        // Added directly, so the first HANDLE_ADD_ICON message from onStart finds isAdded true and
        // does nothing.
        wm.addView(btn_floatView, params);
        isAdded = true;

    }
    
	/**
	 * Created on the first tap and reused on later taps.
	 */
	VoiceDialogUnderstander voiceDialog;

    private void showAlertDialog() {
		if(voiceDialog == null){
			voiceDialog = new VoiceDialogUnderstander(this);
			// The dialog belongs to a service rather than an activity, so it is shown as a system
			// alert window.
			voiceDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		voiceDialog.show();

    }
    
    private void hideAlertDialog(){
    	if(voiceDialog!=null){
    		voiceDialog.dismiss();
    	}
    }

}
