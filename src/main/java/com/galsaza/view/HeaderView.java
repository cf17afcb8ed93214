/*
 * Static helpers that show or hide a back button, a title and a more button, looked up by ID in an
 * activity's layout, and that route clicks to a caller's listener; they need no HeaderView
 * instance.
 */
package com.galsaza.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;

public class HeaderView extends View {

    public HeaderView(Context context) {
        super(context);
    }

    public interface IClickMoreViewListener {
        void execute(View view);
    }

    public static void showBackView(Activity activity, boolean isVisible, final IClickMoreViewListener listener) {
        // The layout set on the activity must contain vback; otherwise the lookup yields null and
        // the visibility call throws.
        ImageView btn = (ImageView) activity.findViewById(R.id.vback);
        if (isVisible) {
            btn.setVisibility(VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, so a null listener gives a visible
                    // button that ignores taps.
                    if (listener != null) {
                        listener.execute(v);
                    }
                }
            });
        } else {
            // Hiding the button leaves any earlier click listener attached to it.
            btn.setVisibility(GONE);
        }
    }

    public static void showTitleView(Activity activity, boolean isVisible, String title) {
        TextView titleView = (TextView) activity.findViewById(R.id.vtitle);
        // A null title keeps the text already shown and only changes visibility.
        if (title != null) {
            titleView.setText(title);
        }
        if (isVisible) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public static void showMoreView(Activity activity, boolean isVisible, final IClickMoreViewListener listener) {
        ImageView btn = (ImageView) activity.findViewById(R.id.vmore);
        if (isVisible) {
            btn.setVisibility(VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.execute(v);
                    }
                }
            });
        } else {
            btn.setVisibility(GONE);
        }

    }
}
