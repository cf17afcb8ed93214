/*
 * Shows a full-width favorite-editing popup with a cancel row and three operation rows; row taps
 * go out through OnClickFavoriteEditorListener. All views and handlers are set up in the
 * constructor, and the caller chooses which rows are visible and when to show the popup. An
 * operation row notifies the listener and then closes the popup, and cancel or a touch above the
 * content only closes it. The listener methods take no arguments, so per-item context such as pos
 * and albumPlaying is held on the popup itself.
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
import com.galsaza.model.AlbumInfo;

import java.util.List;

public class DlgFavoriteEditor extends PopupWindow {
    /**
     * Public fields that outside code sets and reads; none of the popup's own methods read or
     * write them.
     */
    public int pos;
    public List<AlbumInfo> albumPlaying;

    Context context;
    OnClickFavoriteEditorListener onClickFavoriteEditorListener;
    View cview;
    LinearLayout operationCancel;
    LinearLayout operationBar1;
    LinearLayout operationBar2;
    LinearLayout operationBar3;
    View operationContent;

    public interface OnClickFavoriteEditorListener {
        void onClickOperationBar1();
        void onClickOperationBar2();
        void onClickOperationBar3();
    }

    public DlgFavoriteEditor(Context context) {
        super(context);
        this.context = context;
        this.cview = LayoutInflater.from(context).inflate(
                R.layout.dlg_favorite_editor, null);
        setContentView(cview);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Dismissing on outside taps depends on focus, outside touch and the non-null transparent
        // background together, and the animation style is applied to both showing and dismissing.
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
                // Dismisses when the touch's y lies above the content's top plus 10 px, both
                // measured against the root view. For example, with the content starting at y 250,
                // a touch at y 255 closes the popup and returns true, while a touch at y 270
                // returns false so the event is left unconsumed.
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
                if (onClickFavoriteEditorListener != null) {
                    // The callback fires before dismiss, so it still sees the popup as showing,
                    // and the popup closes even without a listener.
                    onClickFavoriteEditorListener.onClickOperationBar1();
                }
                dismiss();
            }
        });
        operationBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickFavoriteEditorListener != null) {
                    onClickFavoriteEditorListener.onClickOperationBar2();
                }
                dismiss();
            }
        });
        operationBar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickFavoriteEditorListener != null) {
                    onClickFavoriteEditorListener.onClickOperationBar3();
                }
                dismiss();
            }
        });

    }
    
    /**
     * GONE drops the row from layout entirely, so the height of the WRAP_CONTENT popup shrinks
     * with each hidden row.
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
     * A later call replaces the earlier listener. Passing null turns the operation rows into plain
     * dismiss buttons.
     */
    public void setOnClickFavoriteEditorListener(OnClickFavoriteEditorListener onClickFavoriteEditorListener) {
        this.onClickFavoriteEditorListener = onClickFavoriteEditorListener;
    }
}
