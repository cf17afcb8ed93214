/*
 * Shows a cancelable side menu dialog placed at given screen coordinates, listing genre items from
 * a SlideMenuAdapter with a back icon, an account label and a logout action. Callers fill it
 * through setCurrList, setCurrItem and setCurrAccount and receive choices through
 * IOnItemClickListener. Choosing a list row reports the item and closes the menu, while logout
 * only reports and leaves closing to the listener.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.iheartradio.SlideMenuAdapter;
import com.galsaza.model.iheartradio.NBaseGenreItem;

import java.util.List;

public class DlgSlideMenuOption extends Dialog {
	Context context;

	RelativeLayout vRelative_list_layout = null;
	private ListView vcombox_list = null;
	private ImageView viv_Back = null;
	private TextView vtv_logout = null;
	private TextView vtv_email = null;
	Handler uihd = new Handler();
	private SlideMenuAdapter slidemenuAdapter = null;
	public IOnItemClickListener listener = null;

	public DlgSlideMenuOption(Context context, int x, int y) {
		super(context);
		this.context = context;

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner; e.g. x=0, y=120
		// opens the menu flush left, 120 pixels down.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.x = x;
		lp.y = y;
		this.getWindow().setAttributes(lp);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		getWindow().setWindowAnimations(R.anim.dlg_curqueue_push_right_out);

		setContentView(createView());
	}

	private View createView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dlg_slidemenu_option, null);

		viv_Back = (ImageView) view.findViewById(R.id.viv_slidemenu);
		vtv_logout = (TextView) view.findViewById(R.id.vtv_logout);
		vtv_email = (TextView) view.findViewById(R.id.vtv_email);

		vcombox_list = (ListView) view.findViewById(R.id.vcombox_list);
		vRelative_list_layout = (RelativeLayout) view
				.findViewById(R.id.vcombox_list_layout);

		slidemenuAdapter = new SlideMenuAdapter(context);
		vcombox_list.setAdapter(slidemenuAdapter);
		vcombox_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Without a listener a row tap does nothing, not even close the dialog; the item
				// is read from the adapter's current list at the tapped position.
				if(listener != null)
				{
					listener.onItemClick(slidemenuAdapter.getCurrList().get(position));

					dismissDlg();
				}
			}
		});

		viv_Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDlg();
			}
		});

		vtv_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null)
				{
					listener.OnBtnLogoutClick();
				}
			}
		});

		return view;
	}

	/**
	 * showDlg and dismissDlg check isShowing first, so repeated calls do nothing.
	 */
	public void showDlg() {
		if (isShowing() == false) {
			this.show();
		}
	}

	public void dismissDlg() {
		if (isShowing()) {
			this.dismiss();
		}
	}

	/**
	 * GONE also frees the list's space in the layout, unlike INVISIBLE.
	 */
	public void showList(boolean bVisible) {
		if (bVisible)
			vRelative_list_layout.setVisibility(View.VISIBLE);
		else
			vRelative_list_layout.setVisibility(View.GONE);
	}

	/**
	 * A null account keeps the previous text.
	 */
	public void setCurrAccount(String account)
	{
		if(vtv_email != null)
		{
			if(account != null)
				vtv_email.setText(account);
		}
	}

	/**
	 * Replaces the adapter's list and refreshes the rows right away.
	 */
	public void setCurrList(List<NBaseGenreItem> genreItems) {
		slidemenuAdapter.setCurrList(genreItems);
		slidemenuAdapter.notifyDataSetChanged();
	}

	/**
	 * Only passes the name to the adapter; unlike setCurrList, no notifyDataSetChanged is issued
	 * here.
	 */
	public void setCurrItem(String name) {
		slidemenuAdapter.setCurrSelectItemName(name);
	}

	public void setOnItemClickListener(IOnItemClickListener listener) {
		this.listener = listener;
	}

	public interface IOnItemClickListener{
		void onItemClick(NBaseGenreItem item);

		void OnBtnLogoutClick();
	}
}
