/*
 * Shows a centered, borderless confirmation dialog whose message asks about replacing a preset and
 * whose two buttons report back to a caller-supplied listener. The content view is built once in
 * the constructor, so setTitle and setAutoText can be called any time after construction. Neither
 * button dismisses the dialog; the listener receives the dialog and must close it itself.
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
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.utils.FontManager;

public class DlgReplacePresetPopup extends Dialog {

    String strTitle = "";
    IOnClickBtnListener onClickListener;
    Button vcancel, vconfirm;
    TextView vtitle;
    private Context context;

    public DlgReplacePresetPopup(Context context) {
        super(context);
        this.context = context;
        // Window features must be requested before content is added, so the title bar is removed
        // ahead of setContentView; the transparent background lets the layout's own shape show,
        // and with both cancel flags off the dialog can only be closed through the listener.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(createContentView());
    }

    /**
     * Inserts the given name into the R.string.txt_replace_preset format; taking a String makes
     * Java pick this overload over Dialog's CharSequence setTitle.
     */
    public void setTitle(String strTitle) {
        this.strTitle = strTitle;
        vtitle.setText(String.format(this.context.getResources().getString(R.string.txt_replace_preset),strTitle));
    }

    /**
     * Shows the text exactly as given, without the format string.
     */
    public void setAutoText(String text) {
        this.strTitle = strTitle;
        vtitle.setText(text);
    }

    private View createContentView() {
        View cview = LayoutInflater.from(context).inflate(R.layout.dlg_replace_preset_popup, null);
        FontManager.changeFonts((ViewGroup) cview);
        vtitle = (TextView) cview.findViewById(R.id.lan_group_label);
        vcancel = (Button) cview.findViewById(R.id.lan_cancel);
        vconfirm = (Button) cview.findViewById(R.id.lan_confirm);

        vconfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onConfirm(DlgReplacePresetPopup.this);
                }
            }
        });

        vcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onCancel(DlgReplacePresetPopup.this);
                }
            }
        });

        return cview;
    }

    public void setOnClickBtnListener(IOnClickBtnListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface IOnClickBtnListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
