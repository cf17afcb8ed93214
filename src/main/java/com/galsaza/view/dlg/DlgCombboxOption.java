/*
 * A dialog that drops a list of NBaseGenreItem entries from a chosen point near the top of the
 * screen and reports the tapped item. The caller positions it in the constructor, loads items with
 * setCurrList, may mark the last choice with setCurrItem, and sets an IOnItemClickListener.
 * showList hides or shows the list container without closing the dialog. The adapter holds the
 * items both for display and for the click lookup.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dosstingba.R;
import com.galsaza.adapter.iheartradio.ComboxListAdapter;
import com.galsaza.model.iheartradio.NBaseGenreItem;

import java.util.List;

public class DlgCombboxOption extends Dialog
{
	RelativeLayout vRelative_list_layout = null;// commbox list

	private ListView vcombox_list = null;// 列表

	Handler uihd = new Handler();// Handler

	private ComboxListAdapter comboxAdapter = null;// adapter

	public IOnItemClickListener listener = null;

	Context context;

	public DlgCombboxOption(Context context, int posX, int posY)
	{
		super(context);
		this.context = context;

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// With TOP and CENTER_HORIZONTAL gravity, x shifts the window from the horizontal centre
		// and y moves it down from the top. For example, posX 0 and posY 120 place it centred and
		// 120 px down.
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.x = posX;
		lp.y = posY;

		this.getWindow().setAttributes(lp);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Unlike the other dialogs in this package, back presses and outside taps close this one.
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		this.setContentView(createView());

	}

	private View createView()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_commbox_option, null);
		// vcombox_list
		vcombox_list = (ListView)view.findViewById(R.id.vcombox_list);
		vRelative_list_layout = (RelativeLayout)view.findViewById(R.id.vcombox_list_layout);
		comboxAdapter = new ComboxListAdapter(context);
		// list的item点击事件
		vcombox_list.setAdapter(comboxAdapter);
		vcombox_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (listener != null)
				{
					// The item is taken from the adapter's current list at the tapped position.
					// Without a listener, a tap neither reports an item nor closes the dialog.
					listener.onItemClick(comboxAdapter.getCurrList().get(position));
					dismissDlg();
				}
			}
		});

		return view;
	}

	public void showDlg()
	{
		if (!this.isShowing())
		{
			this.show();
		}
	}

	public void dismissDlg()
	{
		if (this.isShowing())
		{
			this.dismiss();
		}
	}

	/**
	 * Combbox控件list
	 * 
	 * @param bVisible
	 * 
	 */
	public void showList(boolean bVisible)
	{
		if (bVisible)
		{
			vRelative_list_layout.setVisibility(View.VISIBLE);

		}
		else
		{
			// GONE takes the list out of the layout instead of leaving an empty gap.
			vRelative_list_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置当前list内容
	 * 
	 * @param genreItems
	 * 
	 */
	public void setCurrList(List<NBaseGenreItem> genreItems)
	{
		comboxAdapter.setCurrList(genreItems);
		// Tells the list its data changed so it redraws with the new items.
		comboxAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置上次选中项
	 * 
	 * @param name
	 * 
	 */
	public void setCurrItem(String name)
	{
		// Only passes the name to the adapter; this method issues no notifyDataSetChanged.
		comboxAdapter.setCurrSelectItemName(name);
	}

	/**
	 * 设置项目点击监听
	 * 
	 * @param listener
	 * 
	 */
	public void setOnItemClickListener(IOnItemClickListener listener)
	{
		this.listener = listener;
	}

	public interface IOnItemClickListener
	{
		public void onItemClick(NBaseGenreItem folderItem);
	}

}
