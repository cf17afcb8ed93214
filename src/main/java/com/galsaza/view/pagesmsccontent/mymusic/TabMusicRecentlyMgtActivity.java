/*
 * Shows the albums passed in through the intent as a checkable list and lets the user select all
 * of them, remove the selected ones or send them to a playlist screen. initView wraps each
 * AlbumInfo from the RECENTLY_LIST extra in a RecentlyMgtInfo held in recentlyList, which the
 * adapter renders. Each selection change flips a RecentlyMgtInfo checked flag and then calls
 * refreshUI, which recounts the selection to set the title, the select-all label and the button
 * states. Removal edits historyItems and then rebuilds recentlyList from it, and
 * refreshCurrSelectStatus repaints check icons on rows that onScroll marked visible.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.RecentlyMgtAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.RecentlyMgtInfo;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.utils.MusicUpdateHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TabMusicRecentlyMgtActivity extends Activity implements IInitView, AbsListView.OnScrollListener{	
	private TextView
		tvSelected = null,
		tvTitle = null,
		tvConfirm = null,
		tvLable = null;
	
	private ListView
		lvList = null;	
	
	private Button
	 	btnRemove = null,
		btnDownload = null,
		btnAdded = null;
	
	RecentlyMgtAdapter adapter = null;
	List<RecentlyMgtInfo> recentlyList = null;
	List<AlbumInfo> historyItems = null;
	/**
	 * Whether every item is checked; refreshUI recomputes it from the count, and the select-all
	 * click inverts it before applying it to all items.
	 */
	private boolean bCheckedAll = false;
	/**
	 * Taken from the RECENTLY_KEY extra, defaulting to Recently_Status; only in that mode does
	 * removal also call MusicUpdateHelper.clearSingleHistory.
	 */
	private int mRecently = Recently_Status;
	
	public static final int Recently_Status = 0;
	public static final int Search_Status = 1;
	public static final String RECENTLY_KEY = "recently_key";
	public static final String RECENTLY_LIST = "recently_list";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tabmusic_recentlymgt);	
		// initView must run before bindSlots, because bindSlots registers listeners on the views
		// and on the adapter that initView creates.
		initView();
		bindSlots();
		initUtils();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Repaints check icons and recounts the selection on return, for example after the
		// add-to-playlist click cleared the checked flags of the items it sent.
		refreshCurrSelectStatus();
		refreshUI();
	}
		
	@Override
	public void initView() 
	{
		tvSelected = (TextView)findViewById(R.id.vselect_mgt);	
		tvTitle = (TextView)findViewById(R.id.vselect_title);
		tvConfirm = (TextView)findViewById(R.id.vselect_confirm);
		tvLable = (TextView)findViewById(R.id.vempty_lable);
		lvList = (ListView)findViewById(R.id.vlist);	
		btnRemove = (Button)findViewById(R.id.vbtnremove);
		btnDownload = (Button)findViewById(R.id.vbtndownload);
		btnAdded = (Button)findViewById(R.id.vbtnadded);
		
		String strTitle = tvTitle.getText().toString().trim();
		strTitle = strTitle.toUpperCase();
		tvTitle.setText(strTitle);
		
		recentlyList = new ArrayList<RecentlyMgtInfo>();
		// The unchecked cast trusts the extra to be a list of AlbumInfo, and loadCurrList iterates
		// it, so the extra has to be present.
		historyItems = (List<AlbumInfo>) getIntent().getSerializableExtra(RECENTLY_LIST);
		mRecently = getIntent().getIntExtra(RECENTLY_KEY, Recently_Status);	
		// Nothing is checked yet, so remove and add start disabled until refreshUI counts a
		// selection.
		setButtonClickedEnable(false);
		
		loadCurrList();
		showEmptyLable();
		adapter = new RecentlyMgtAdapter(TabMusicRecentlyMgtActivity.this);
		adapter.setRecentlyList(recentlyList);
		lvList.setAdapter(adapter);
	}

	@Override
	public void bindSlots() 
	{
		tvSelected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				bCheckedAll = !bCheckedAll;	
				SelectAllItems(bCheckedAll);
				refreshCurrSelectStatus();
				refreshUI();
			}
		});
		
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuSlideInstaller.me().getMenuBarConfigure().setFragmentHide(true);
				MenuSlideInstaller.me().notifyFragmentHide();
				finish();
			}
		});
		
		btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{	
				deleteSelectedRecentlyList();
				refreshUI();
			}
		});
		
		btnDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		btnAdded.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{	
				// Each item copied into selectList is unchecked straight away, so when the user
				// returns, onResume shows an empty selection.
				List<RecentlyMgtInfo> selectList = new ArrayList<RecentlyMgtInfo>();
				
				for(RecentlyMgtInfo item : recentlyList){
					if(item.getChecked()){
						selectList.add(item);
						item.setChecked(false);
					}
				}
				
				Intent iAdded = new Intent(TabMusicRecentlyMgtActivity.this, TabAdd2PlayListMgtActivity.class);
				iAdded.putExtra("ADD_TO_PLAYLIST", (Serializable)selectList);
				startActivity(iAdded);
			}
		});
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// Swaps the icon directly on the tapped row view, then flips the flag, so the icon
				// and the flag agree without redrawing the whole list.
				ImageView checkedView = (ImageView) view.findViewById(R.id.item_checkedImg);
				if(recentlyList.get(position).getChecked()){
					checkedView.setImageResource(R.drawable.icon_music_checked);
					recentlyList.get(position).setChecked(false);
				}
				else{
					checkedView.setImageResource(R.drawable.icon_music_checked_pressed);
					recentlyList.get(position).setChecked(true);
				}
				
				refreshUI();
			}
		});
		
		adapter.setCheckBoxClickListener(new RecentlyMgtAdapter.ICheckBoxClickListener() {
			
			@Override
			public void onCheckBoxClicked(int pos, ImageView view) {
				// Same toggle as a row tap, but driven by the adapter callback with the row
				// position and its check image.
				if(recentlyList.get(pos).getChecked()){
					view.setImageResource(R.drawable.icon_music_checked);
					recentlyList.get(pos).setChecked(false);
				}
				else{
					view.setImageResource(R.drawable.icon_music_checked_pressed);
					recentlyList.get(pos).setChecked(true);
				}

				refreshUI();
			}
		});
	}
	
	private void showEmptyLable(){
		// recentlyList is empty when the intent list is empty or after every item has been
		// removed.
		if(recentlyList.size() == 0){
			tvLable.setVisibility(View.VISIBLE);
		}
		else{
			tvLable.setVisibility(View.GONE);
		}
	}
	
	private void SelectAllItems(boolean bSelectAll)
	{
		for(RecentlyMgtInfo item : recentlyList){
			// Sets every item to the requested state; it does not redraw, so callers follow with
			// refreshCurrSelectStatus and refreshUI.
			if(true == bSelectAll)
				item.setChecked(true);
			else
				item.setChecked(false);
		}
	}
	
	private void refreshCurrSelectStatus(){
		
		if(recentlyList != null && recentlyList.size() > 0){
			for(RecentlyMgtInfo item : recentlyList){	
				if(item.getVisibleItem()){
					// Uses the row view that onScroll attached to the item; only items flagged
					// visible are touched.
					ImageView ivCheck = (ImageView)item.getItemView().findViewById(R.id.item_checkedImg);
					if(true == item.getChecked()){
						ivCheck.setImageResource(R.drawable.icon_music_checked_pressed);
					}else{
						ivCheck.setImageResource(R.drawable.icon_music_checked);
					}
				}
			}					
			adapter.notifyDataSetChanged();		
		}
	}

	private void refreshUI() 
	{
		int totalSelected = 0;
		for(RecentlyMgtInfo item : recentlyList){
			totalSelected = item.getChecked()?(totalSelected + 1):totalSelected;
		}
	
		// With 3 of 3 checked, bCheckedAll becomes true and the label offers to deselect; an empty
		// list has 0 checked and so never counts as all selected.
		if(totalSelected >= recentlyList.size() && totalSelected != 0){
			bCheckedAll = true;
			tvSelected.setText(WAApplication.me.getResources().getString(R.string.txt_notall_select));
		}else{
			bCheckedAll = false;
			tvSelected.setText(WAApplication.me.getResources().getString(R.string.txt_all_select));
		}

		// Enables first, then disables again below when nothing is checked, so the buttons end up
		// enabled only for one or more selections.
		setButtonClickedEnable(true);
	
		if(totalSelected == 0){
			tvTitle.setText(WAApplication.me.getResources().getString(R.string.txt_batch_title).toUpperCase());
			setButtonClickedEnable(false);
		}
		else if(totalSelected == 1)
			tvTitle.setText(String.format(WAApplication.me.getResources().getString(R.string.txt_select_one),""+totalSelected));
		else if(totalSelected > 1)
			tvTitle.setText(String.format(WAApplication.me.getResources().getString(R.string.txt_select_mult),""+totalSelected));		
	}
	
	private void loadCurrList(){
		
		if(recentlyList != null){

			// Rebuilds from historyItems, so every item comes back unchecked and the list matches
			// historyItems position for position.
			recentlyList.clear();
			
			for(AlbumInfo albumitem : historyItems){
				RecentlyMgtInfo item = new RecentlyMgtInfo();
				item.setAlbumInfo(albumitem);
				item.setChecked(false);									
				recentlyList.add(item);
			}	
		}	
	}
	
	private void setButtonClickedEnable(boolean bValied){
		if(bValied){
			btnRemove.setEnabled(true);				
			btnAdded.setEnabled(true);				
			btnRemove.getBackground().setAlpha(255);
			btnRemove.setTextColor(getResources().getColorStateList(R.color.color_icon_music_remove));
			btnAdded.getBackground().setAlpha(255);
			btnAdded.setTextColor(getResources().getColorStateList(R.color.color_icon_music_mgt));
		}else {
			btnRemove.setEnabled(false);
			btnAdded.setEnabled(false);
			btnRemove.getBackground().setAlpha(120);
			btnRemove.setTextColor(Color.argb(120, 255, 0, 0));				
			btnAdded.getBackground().setAlpha(120);
			btnAdded.setTextColor(Color.argb(120, 0, 0, 0));
		}
	}
	
	private void deleteSelectedRecentlyList(){
	
		// The loop also stops at the first null entry in recentlyList.
		for(int i = 0; i < recentlyList.size() && recentlyList.get(i) != null; ++i)
		{			

			RecentlyMgtInfo recentlyItem = recentlyList.get(i);
			if(recentlyItem.getChecked())
			{
				for(int j = 0; j < historyItems.size(); ++j)
				{
					AlbumInfo item = historyItems.get(j);
					// Matches by reference, which works because each RecentlyMgtInfo wraps the
					// same AlbumInfo object held in historyItems; only the first match is removed.
					if(recentlyItem.getAlbumInfo() == item){
						historyItems.remove(item);
						break;
					}
				}
			
				if(mRecently == Recently_Status)
					MusicUpdateHelper.clearSingleHistory(recentlyItem.getAlbumInfo());
				
				else if(mRecently == Search_Status){
					
				}
			}
		}
		
		// Rebuilding drops the removed albums and clears the checks on the rest, and refreshUI
		// then turns the count back to zero.
		loadCurrList();
		showEmptyLable();
		adapter.setRecentlyList(recentlyList);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void initUtils() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{	
		// Clears every visibility flag, then marks only the rows on screen; for example, with
		// firstVisibleItem 5 and 3 visible rows, items 5, 6 and 7 get child views 0, 1 and 2.
		for(int i = 0; i < recentlyList.size(); ++i)
		{
			recentlyList.get(i).setVisibleItem(false);
		}
		
		for (int i = 0; i < visibleItemCount; i++) {
			View vi = view.getChildAt(i);
			recentlyList.get(firstVisibleItem + i).setItemView(vi);
			recentlyList.get(firstVisibleItem + i).setVisibleItem(true);
		} 
		
		// Repaints the check icons on the newly attached row views so that they match each item's
		// checked flag.
		refreshCurrSelectStatus();
	}
}
