/*
 * Builds a search bar from a layout: a text field, a clear icon and a search icon. Tapping the
 * search icon, pressing Enter or calling executeSearch each pass the current text to the
 * ISearchListener, and the clear icon empties the field. After each edit the clear icon is shown
 * or hidden. When the parent popup is a DlgSearchHistory, the edit also asks for suggestions
 * through that dialog's handler for non-empty trimmed text, or posts message 2 when the trimmed
 * text is empty. setParentPopup and setSearchListener must be called before input for these paths
 * to do anything.
 */
package com.galsaza.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dosstingba.R;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.JsonProcess;
import com.galsaza.view.dlg.DlgSearchHistory;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchView extends LinearLayout {
	EditText vinputer;
	ImageView vdel, vsearch;
	View cview;
	String search_hint;
	ISearchListener searchListener;
	private PopupWindow parentPopup = null;

	public PopupWindow getParentPopup() {
		return parentPopup;
	}

	public void setParentPopup(PopupWindow parentPopup) {
		this.parentPopup = parentPopup;
	}

	Context context;

	public SearchView(Context context) {
		super(context);
		SetUpView(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		SetUpView(context);
	}

	public void hideSoftKeyboard() {
		// Clears focus from both the container and the field, then hides the keyboard using the
		// field's window token.
		cview.clearFocus();
		vinputer.clearFocus();
		InputMethodManager imm = (InputMethodManager) vinputer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(vinputer.getWindowToken(), 0);
	}

	public void showSoftKeyboard() {
		vinputer.requestFocus();
		InputMethodManager imm = (InputMethodManager) vinputer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it on, and it
		// runs only when the input method is active.
		if (imm.isActive())
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	void SetUpView(Context context) {
		// With a null root, the layout's own layout_* attributes are not applied when it is added
		// to this LinearLayout.
		cview = LayoutInflater.from(context).inflate(R.layout.search_view, null);
		addView(cview);
		FontManager.changeFonts((ViewGroup) cview);
		vinputer = (EditText) cview.findViewById(R.id.vsearch_inputer);
		vdel = (ImageView) cview.findViewById(R.id.vsearch_del);
		vsearch = (ImageView) cview.findViewById(R.id.vsearch);
		vinputer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// The clear icon stays hidden until the field holds text.
		vdel.setVisibility(View.GONE);
		requestFocus();
		bindSlots();
	}

	void bindSlots() {
		vsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchListener != null) {
					searchListener.executeSearch(vinputer.getText().toString());
				}
			}
		});
		vdel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vinputer.setText("");
				vdel.setVisibility(View.GONE);
			}
		});
		vinputer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			CharSequence content;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				content = s;
				// Checks the raw text, while the suggestion branches below use trimmed text. For
				// example, "  " shows the clear icon but takes the empty-query path.
				if (content != null && content.length() > 0) {
					vdel.setVisibility(View.VISIBLE);
				} else {
					vdel.setVisibility(View.GONE);
				}
				String strQuery = s.toString().trim();
				if (strQuery.length() > 0 && parentPopup != null && parentPopup instanceof DlgSearchHistory) {
					Handler handler = ((DlgSearchHistory) parentPopup).handler;
					// Drops any pending message 1 on the dialog's handler before starting a new
					// request, then sends the trimmed text as parameter q.
					handler.removeMessages(1);
					ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("q", strQuery));
					JsonProcess.GetTTDTPrompt(handler, list);
				}
				if (strQuery.length() == 0 && parentPopup != null && parentPopup instanceof DlgSearchHistory) {
					Handler handler = ((DlgSearchHistory) parentPopup).handler;
					// Removing before sending leaves at most one message 2 queued.
					handler.removeMessages(2);
					handler.sendEmptyMessage(2);
				}
			}
		});

		vinputer.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_DOWN fires one search per Enter press, not one each for
				// down and up. Returning false still lets the field handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					hideSoftKeyboard();
					if (searchListener != null) {
						searchListener.executeSearch(vinputer.getText().toString());
					}
				}
				return false;
			}
		});
	}

	public void setInputText(String text) {
		if (vinputer != null) {
			vinputer.setText(text);
			vinputer.requestFocus();
			// Moves the cursor to the end of the new text.
			vinputer.setSelection(vinputer.getText().toString().length());
		}
	}

	public String getInputText() {
		return vinputer.getText().toString();
	}

	public void setSearchListener(ISearchListener searchListener) {
		this.searchListener = searchListener;
	}

	public void setSearchPlaceHolder(String plachHolder) {
		// A null hint leaves the existing one in place.
		if (plachHolder != null) {
			vinputer.setHint(plachHolder);
		}
	}

	public interface ISearchListener {
		public void executeSearch(String s);
	}

	public void executeSearch() {
		// Goes through the search icon's click handler, so it behaves exactly like a tap.
		vsearch.performClick();
	}
}
