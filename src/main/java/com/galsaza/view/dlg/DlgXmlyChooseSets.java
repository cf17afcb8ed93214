/*
 * Popup grid of item ranges in blocks of 50, built from a total count. Tapping a cell sends
 * message 205 with the 1-based cell number to the handler passed in, then closes the popup.
 * Without a handler, taps do nothing and the popup stays open. The cells are built once in the
 * constructor, so changes to iTotalCount afterwards do not reach the grid.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dosstingba.R;

import java.util.ArrayList;

public class DlgXmlyChooseSets extends PopupWindow {
	private Context context = null;
	private View cview = null;
	private GridView vlist = null;
	private TextView vCancel = null;
	public int pos;
	protected Handler uihd = new Handler();
	public int iTotalCount = 0;

	private Handler mHandler;

	public DlgXmlyChooseSets(Context context, int iCount, Handler handler) {

		super(context);
		this.context = context;
		this.iTotalCount = iCount;
		this.mHandler = handler;
		cview = LayoutInflater.from(context).inflate(
				R.layout.dlg_xmly_choose_sets, null);

		setContentView(cview);
		initView();
		bindSlots();

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setOutsideTouchable(false);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.dlg_favorite_anim_style);
	}

	private void initView() {
		vlist = (GridView) cview.findViewById(R.id.dlg_xmly_choose_sets_gv);

		ArrayAdapter<String> optionAdapter = createAdapter();
		vlist.setAdapter(optionAdapter);
	}

	private void bindSlots() {
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 205;
					// obj is the 1-based cell index, not a range start; for example, the cell
					// "51~100" sends 2.
					msg.obj = position + 1;
					mHandler.sendMessage(msg);
					dismiss();
				}
			}

		});

	}

	private ArrayAdapter<String> createAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.dlg_xmly_choose_sets_item,
				R.id.dlg_xmly_choose_sets_button, getSetStrings());
		return adapter;
	}

	/**
	 * Splits the total count into ranges of 50, e.g. "1~50", "51~100".
	 */
	private String[] getSetStrings() {
		// A zero or negative total gives a single empty cell.
		if (iTotalCount > 0) {
			ArrayList<String> ret = new ArrayList<String>();

			int iCount = 0;
			int iStep = 1;

			do {
				// Trace for a total of 120: step 1 adds 1~50, step 2 adds 51~100, then step 3 sees
				// 120 <= 150, adds 101~120 and breaks. A last block holding one item shows a
				// single number, so a total of 101 ends with "101".
				if (iTotalCount <= iStep * 50) {
					if (iCount + 1 == iTotalCount)
						ret.add("" + (iCount + 1));
					else
						ret.add("" + (iCount + 1) + "~" + iTotalCount);

					break;
				}

				ret.add("" + (iCount + 1) + "~" + (iCount + 50));
				iCount += 50;
				iStep += 1;
			} while (iCount <= iTotalCount);

			String[] sa = new String[ret.size()];

			return ret.toArray(sa);
		} else
			return new String[] { "" };
	}

}
