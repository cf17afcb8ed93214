/*
 * Shows a full-width popup with a cancel row and three operation rows, and reports row taps
 * through IOnClickDeviceSettingListener. The constructor inflates the layout and wires every click
 * and touch handler; showing the popup is left to the caller. showOperationBar1 to 3 hide or
 * restore single rows. Each operation row calls the listener first and then dismisses the popup,
 * while the cancel row and touches above the content only dismiss.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dosstingba.R;

public class DlgDeviceSetting extends PopupWindow {

    Context context;
    IOnClickDeviceSettingListener onClickListener;
    View cview;
    LinearLayout operationCancel;
    LinearLayout operationBar1;
    LinearLayout operationBar2;
    LinearLayout operationBar3;
    View operationContent;

    public interface IOnClickDeviceSettingListener {
        void onClickOperationBar1();

        void onClickOperationBar2();

        void onClickOperationBar3();
    }

    public DlgDeviceSetting(Context context) {
        super(context);

        this.context = context;
        this.cview = LayoutInflater.from(context).inflate(R.layout.dlg_device_setting, null);
        setContentView(cview);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Being focusable and outside-touchable, with a non-null background, lets outside taps and
        // the back key dismiss the popup. The transparent drawable keeps only the layout's own
        // look.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.dlg_favorite_anim_style);

        operationContent = cview.findViewById(R.id.voperation_content);
        operationCancel = (LinearLayout) cview.findViewById(R.id.voperation_cancel);
        operationBar1 = (LinearLayout) cview.findViewById(R.id.voperation_bar1);
        operationBar2 = (LinearLayout) cview.findViewById(R.id.voperation_bar2);
        operationBar3 = (LinearLayout) cview.findViewById(R.id.voperation_bar3);
        // Touching above the operation content closes the popup
        cview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch's y, in the root view's coordinates, with the content's top
                // plus a 10 px margin. For example, with the content's top at 400, a touch at y
                // 405 dismisses the popup and is consumed, while a touch at y 415 returns false
                // and is not handled here.
                if (event.getY() < operationContent.getTop() + 10) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        operationCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        operationBar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // The listener runs while the popup is still showing. dismiss follows whether
                    // or not a listener is set.
                    onClickListener.onClickOperationBar1();
                }
                dismiss();
            }
        });
        operationBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClickOperationBar2();
                }
                dismiss();
            }
        });
        operationBar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClickOperationBar3();
                }
                dismiss();
            }
        });

    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden row takes no space and the remaining rows close
     * up.
     */
    private void showOperationBar(boolean isVisible, View v) {
        if (isVisible) {
            v.setVisibility(View.VISIBLE);
        } else
            v.setVisibility(View.GONE);
    }

    public void showOperationBar1(boolean isVisible) {
        showOperationBar(isVisible, operationBar1);
    }

    public void showOperationBar2(boolean isVisible) {
        showOperationBar(isVisible, operationBar2);
    }

    public void showOperationBar3(boolean isVisible) {
        showOperationBar(isVisible, operationBar3);
    }

    /**
     * Replaces any earlier listener. With null, operation rows just dismiss the popup.
     */
    public void setOnClickDeviceSettingListener(IOnClickDeviceSettingListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
