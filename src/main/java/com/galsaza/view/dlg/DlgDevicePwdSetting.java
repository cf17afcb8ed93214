/*
 * Shows a modal dialog for choosing between an open device network and a WPA-PSK password, and
 * passes the choice to an OnPwdSubmitListener. The constructor builds and wires the view once.
 * SetCurrPwdStatus then preselects a radio button, and the radio group's change listener shows or
 * hides the password box to match. Confirm and cancel only call the listener and pass it this
 * dialog, so closing the dialog is up to the listener; with no listener set, both buttons do
 * nothing.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FontManager;

public class DlgDevicePwdSetting extends Dialog {
    private String strCurrStatus = "";
    private Context context;
    TextView vtitle;

    RadioGroup vpwd_group;
    RadioButton vpwd_group_open;
    RadioButton vpwd_group_wpapsk;
    LinearLayout vpwd_group_pwdbox;
    EditText vpwd_inputer;

    Button vconfirm;
    Button vcancel;
    OnPwdSubmitListener onPwdSubmitListener;

    public DlgDevicePwdSetting(Context context) {
        super(context);
        this.context = context;
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // The no-title feature must be requested before setContentView below, because the window
        // rejects feature requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        // The back key and outside touches are both disabled, so the dialog closes only when code
        // run by the listener dismisses it.
        setCancelable(false);
        setContentView(createContentView());
    }

    /**
     * Checks the open option when the upper-cased status contains the status-off resource string,
     * and WPA-PSK otherwise. The buttons sit in vpwd_group, so setChecked also fires the group's
     * change listener, which hides or shows the password box as a side effect. The buttons are
     * bound in the constructor, so this works on a freshly built dialog before show().
     */
    public void SetCurrPwdStatus(String strStatus) {
        strCurrStatus = strStatus;
        if (strCurrStatus.toUpperCase().contains(
                WAApplication.me.getResources().getString(
                        R.string.dev_password_status_off))) {
            vpwd_group_open.setChecked(true);
            vpwd_group_wpapsk.setChecked(false);
        } else {
            vpwd_group_open.setChecked(false);
            vpwd_group_wpapsk.setChecked(true);
        }
    }

    private View createContentView() {
        View cview = LayoutInflater.from(context).inflate(
                R.layout.dlg_device_password_setting, null);
        // Applies the app's fonts to the whole inflated tree before the child views are looked up.
        FontManager.changeFonts((ViewGroup) cview);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vcancel = (Button) cview.findViewById(R.id.upnp_cancel);
        vconfirm = (Button) cview.findViewById(R.id.upnp_confirm);
        vpwd_group = (RadioGroup) cview.findViewById(R.id.pwd_group);
        vpwd_group_open = (RadioButton) cview.findViewById(R.id.pwd_group_open);
        vpwd_group_wpapsk = (RadioButton) cview
                .findViewById(R.id.pwd_group_wpapsk);
        vpwd_group_pwdbox = (LinearLayout) cview
                .findViewById(R.id.pwd_group_pwdbox);
        vpwd_inputer = (EditText) cview.findViewById(R.id.pwd_inputer);
        vconfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onPwdSubmitListener != null) {
                    // If neither button is checked, confirm makes no call. With WPA-PSK checked,
                    // the raw text of the input field is passed, even when it is empty.
                    if (vpwd_group_open.isChecked()) {
                        onPwdSubmitListener.onSubmitOpen(DlgDevicePwdSetting.this);
                    } else if (vpwd_group_wpapsk.isChecked()) {
                        onPwdSubmitListener.onSubmitWPAPSK(DlgDevicePwdSetting.this,
                                vpwd_inputer.getText().toString());
                    }
                }
            }
        });
        vcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onPwdSubmitListener != null) {
                    onPwdSubmitListener.onCancel(DlgDevicePwdSetting.this);
                }
            }
        });
        vpwd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, such as -1 when the group's selection is cleared, leaves the box's
                // visibility as it was.
                if (checkedId == R.id.pwd_group_open) {
                    vpwd_group_pwdbox.setVisibility(View.GONE);
                } else if (checkedId == R.id.pwd_group_wpapsk) {
                    vpwd_group_pwdbox.setVisibility(View.VISIBLE);
                }
            }
        });
        return cview;
    }

    public void setOnPwdSubmitListener(OnPwdSubmitListener onPwdSubmitListener) {
        this.onPwdSubmitListener = onPwdSubmitListener;
    }

    public interface OnPwdSubmitListener {
        void onSubmitOpen(Dialog dlg);

        void onSubmitWPAPSK(Dialog dlg, String pwd);

        void onCancel(Dialog dlg);
    }

}
