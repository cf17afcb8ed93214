/*
 * Compound widget that stacks an image above a text label, both centered horizontally, built in
 * code by either constructor. Callers customize the two parts through the getters.
 */
package com.galsaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;

public class ImageTextView extends RelativeLayout {

    private Context mContext;

    private ImageView mImageView;
    private TextView mTextView;

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageTextView(Context context) {
        super(context);
        init(context);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    private void init(Context context) {
        mContext = context;

        mImageView = new ImageView(context);
        mTextView = new TextView(context);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A fixed ID is set because the label's BELOW rule refers to the image by its ID.
        mImageView.setId(0x8888);
        this.addView(mImageView, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, mImageView.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(mTextView, params);
        // These defaults stay until replaced: the icon drawable, and the runtime class's simple
        // name, so a plain instance shows ImageTextView and a subclass shows its own name.
        mImageView.setImageResource(R.drawable.icon);
        mTextView.setText(getClass().getSimpleName());
    }
}
