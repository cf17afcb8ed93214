/*
 * Shows a small loading dialog whose layout has a title text view. Each constructor runs init,
 * which inflates the layout and binds vtitle, and setDlgTitle writes into that view.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TextView;

import com.dosstingba.R;

public class DlgLoadingProgress extends Dialog {

    private String title = "LoadingDialog";
    TextView vtitle;

    public DlgLoadingProgress(Context context) {
        super(context);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // 去掉Dialog的标题
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        init(context);
    }

    /**
     * This constructor skips the no-title request and the transparent background, so the window's
     * look comes from the given theme.
     */
    public DlgLoadingProgress(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Runs the plain constructor, which already calls init, then calls init again and sets the
     * title. The shown view and vtitle are therefore those of the second inflation.
     */
    public DlgLoadingProgress(Context context, String title) {
        this(context);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        this.title = title;
        init(context);
        setDlgTitle(title);
    }

    private void init(Context context) {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dlg_loading_prog, null));
        vtitle = (TextView) findViewById(R.id.vtitle);
    }

    public DlgLoadingProgress setDlgTitle(String title) {
        // A null title leaves the current text in place.
        if (title != null) {
            vtitle.setText(title);
        }
        return this;
    }
}
