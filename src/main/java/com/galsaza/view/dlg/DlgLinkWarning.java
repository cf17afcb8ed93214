/*
 * Shows a two-button confirmation dialog with a title and a message line, and reports the user's
 * choice to ILinkWarningListener. The constructor inflates and binds the views only when given a
 * non-null context; the setters and fluent methods then write straight into those views. Neither
 * button dismisses the dialog. Each one passes the dialog to the listener, which decides whether
 * to close it.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.utils.FontManager;

public class DlgLinkWarning extends Dialog {

    TextView vtitle, valias, vcancel, vconfirm;
    View cview;
    public ILinkWarningListener linkWarningListener;

    public interface ILinkWarningListener {
        void onConfirm(Dialog dlg);

        void onCancel(Dialog dlg);
    }

    public DlgLinkWarning(Context context) {
        super(context);
        Window win = getWindow();
        win.requestFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable() starts at color 0, which is fully transparent, so only the inflated
        // layout's own background shows.
        win.setBackgroundDrawable(new ColorDrawable());
        // With cancel disabled, the back key and outside taps do nothing, which leaves the two
        // buttons as the user's way out.
        setCancelable(false);
        // The views are bound only here, so every setter below needs the dialog to have been built
        // with a non-null context.
        if (context != null) {
            cview = LayoutInflater.from(context).inflate(R.layout.dlg_link_ok, null);
            setContentView(cview);
            FontManager.changeFonts((ViewGroup) cview);
            vtitle = (TextView) cview.findViewById(R.id.vtitle);
            valias = (TextView) cview.findViewById(R.id.valias);
            vcancel = (TextView) cview.findViewById(R.id.vcancel);
            vconfirm = (TextView) cview.findViewById(R.id.vconfirm);

            vcancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (linkWarningListener != null)
                        linkWarningListener.onCancel(DlgLinkWarning.this);
                }
            });

            vconfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (linkWarningListener != null)
                        linkWarningListener.onConfirm(DlgLinkWarning.this);
                }
            });
        }

    }

    /**
     * Sets both labels at once. setCancelText and setConfirmText below each set one label and
     * return the dialog for chaining.
     */
    public void setBtnText(String strCancel, String strConfirm) {
        vcancel.setText(strCancel);
        vconfirm.setText(strConfirm);
    }

    public void setDlgTitle(String title) {
        vtitle.setText(title);
    }

    /**
     * The text goes into the valias view as its shown text, not as an input hint.
     */
    public void setDlgHinter(String placeHolder) {
        valias.setText(placeHolder);
    }

    public void setLinkWarningListener(ILinkWarningListener editListener) {
        this.linkWarningListener = editListener;
    }

    public DlgLinkWarning setCancelText(String cancelText) {
        this.vcancel.setText(cancelText);
        return this;
    }

    public DlgLinkWarning setConfirmText(String confirmText) {
        this.vconfirm.setText(confirmText);
        return this;
    }

    /**
     * GONE removes the button from the layout. With only confirm shown, the dialog works as a
     * one-button notice.
     */
    public DlgLinkWarning showConfirmButton(boolean shown) {
        if (shown) {
            vconfirm.setVisibility(View.VISIBLE);
        } else {
            vconfirm.setVisibility(View.GONE);
        }
        return this;
    }

    public DlgLinkWarning showCancelButton(boolean shown) {
        if (shown) {
            vcancel.setVisibility(View.VISIBLE);
        } else {
            vcancel.setVisibility(View.GONE);
        }
        return this;
    }
}
