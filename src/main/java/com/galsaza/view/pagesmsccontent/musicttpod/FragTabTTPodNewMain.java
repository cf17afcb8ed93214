/*
 * Shows a music entrance page that lists rank charts, singers or genre groups, fetched over HTTP
 * and cached per category. A load starts in searchTTPodSection, which shows a progress dialog with
 * a 15 second auto-hide and calls the matching TTMusicHTTPRequestAction search. The listener's
 * onSuccess hides the dialog and posts a refresh that refills the shared adapter only if ClickFlag
 * still names that category. Switching radio buttons reuses a non-empty cached list and fetches
 * otherwise. Tapping a row opens a detail fragment through FragTabUtils and clears the adapter's
 * image cache.
 */
package com.galsaza.view.pagesmsccontent.musicttpod;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.ttpod.TTMusicHTTPRequestAction;
import com.galsaza.adapter.TTPodNewMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.TTPod.TTBang.TTSongBang;
import com.galsaza.model.TTPod.TTClassify.TTSongClassify;
import com.galsaza.model.TTPod.TTClassify.TTSongClassifyItem;
import com.galsaza.model.TTPod.TTSinger.TTSongSinger;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.ttBang.FragTabTTPodBangDetails;
import com.galsaza.view.pagesmsccontent.musicttpod.ttClassify.FragTabTTPodClassifyDetails;
import com.galsaza.view.pagesmsccontent.musicttpod.ttSinger.FragTabTTPodSingerList;
import com.galsaza.view.pagesmsccontent.musicttpodsearch.FragTabTTPodSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragTabTTPodNewMain extends FragTabBackBase implements IInitView{

	private RadioGroup radiogroup = null;
	private RadioButton vRadioRank;
	private RadioButton vRadioArtist;
	private RadioButton vRadioGenre;
	
	Button vBtnBack = null;
	TextView vLabelEmpty = null;
	ListView vlist = null;
	/**
	 * Static, so the current category is shared by every instance of this fragment. It decides
	 * which request searchTTPodSection sends, which list an item click reads, and whether a posted
	 * refresh is applied.
	 */
	public static int ClickFlag = 0;
	public static final int FLAG_RANK = 1;
	public static final int FLAG_SINGER = 2;
	public static final int FLAG_CLASSIFY = 3;
	TTPodNewMainAdapter adapter = null;
	private ImageView vimgSearch = null;
	Handler uihd = new Handler();
	/**
	 * Hides the progress dialog 15 seconds after a request starts if no callback has done so
	 * first; getActivity is checked because the fragment may be detached by then.
	 */
	private final Runnable dlgTimeout = new Runnable() {
		@Override
		public void run() {
			if(getActivity() != null){
				WAApplication.me.showProgDlg(getActivity(),false,null);
			}
		}
	};
	/**
	 * Last successful results per category, reused when the user switches back to a tab so no new
	 * request is sent; classifyList holds the grouped form built by getGroupItems.
	 */
	private List<TTSongBang> rankList = new ArrayList<TTSongBang>();
	private List<TTSongSinger> singerList = new ArrayList<TTSongSinger>();
	private List<TTSongClassify> classifyList = new ArrayList<TTSongClassify>();
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_tab_ttpod_entrance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		showContentView(true);
		
		//默认加载 genre列表数据
		ClickFlag = FLAG_CLASSIFY;
		searchTTPodSection();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		adapter.getImageLoader().clearCache();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops a pending dialog timeout so it cannot run after the fragment is gone.
		uihd.removeCallbacks(dlgTimeout);
	}

	@Override
	public void initView() {
		vimgSearch = (ImageView) cview.findViewById(R.id.vsearch);
		radiogroup = (RadioGroup)cview.findViewById(R.id.radioGroup);
		vRadioRank = (RadioButton)cview.findViewById(R.id.vrank);
		vRadioArtist = (RadioButton)cview.findViewById(R.id.vartist);
		vRadioGenre = (RadioButton)cview.findViewById(R.id.vgenre);
		
		// The category radio group starts hidden, and the title view is made visible.
		radiogroup.setVisibility(View.INVISIBLE);
		cview.findViewById(R.id.vtitle).setVisibility(View.VISIBLE);
		
		vBtnBack = (Button)cview.findViewById(R.id.vback);
		vLabelEmpty = (TextView)cview.findViewById(R.id.vlabelempty);
		vlist = (ListView)cview.findViewById(R.id.vlist);
		vimgSearch.setVisibility(View.VISIBLE);
		
		adapter = new TTPodNewMainAdapter(getActivity());
		vlist.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		vBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		vimgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTabTTPodSearch vfrag = new FragTabTTPodSearch();
				if(vfrag!=null){
					vfrag.setTTOPJump(true);
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
				}
			}
		});
		
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Each branch returns early when its category is already current; otherwise it
				// updates ClickFlag and shows the cached list if that list is non-empty. An empty
				// cache falls through to the network fetch at the end.
				if(checkedId == vRadioRank.getId()){
					
					if(ClickFlag == FLAG_RANK){
						return;
					}
					ClickFlag = FLAG_RANK;
					if(rankList!=null && rankList.size() > 0){
						vlist.setVisibility(View.VISIBLE);
						vLabelEmpty.setVisibility(View.GONE);
					
						// The list is detached from the adapter while the adapter's type and items
						// change, then reattached, so its rows are rebuilt for the new category.
						vlist.setAdapter(null);
						adapter.clear();
						adapter.setCurrentClickType(ClickFlag);
						adapter.setBangListItems(rankList);
						vlist.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						return;
					}
				}else if(checkedId == vRadioArtist.getId()){
					
					if(ClickFlag == FLAG_SINGER){
						return;
					}
					ClickFlag = FLAG_SINGER;
					if(singerList!=null && singerList.size() > 0){
						vlist.setVisibility(View.VISIBLE);
						vLabelEmpty.setVisibility(View.GONE);
					
						vlist.setAdapter(null);
						adapter.clear();
						adapter.setCurrentClickType(ClickFlag);
						adapter.setSingerListItems(singerList);
						vlist.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						return;
					}
				}else if(checkedId == vRadioGenre.getId()){
					
					if(ClickFlag == FLAG_CLASSIFY){
						return;
					}
					ClickFlag = FLAG_CLASSIFY;
					if(classifyList!=null && classifyList.size() > 0){
						vlist.setVisibility(View.VISIBLE);
						vLabelEmpty.setVisibility(View.GONE);
					
						vlist.setAdapter(null);
						adapter.clear();
						adapter.setCurrentClickType(ClickFlag);
						adapter.setClassifyListItems(classifyList);
						vlist.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						return;
					}
				}
				// Reached when the chosen category has no cached data, or when the checked id
				// matches none of the three buttons; a fresh request is then sent for the current
				// ClickFlag.
				searchTTPodSection();
			}
		});
		
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(ClickFlag == FLAG_RANK){
					List<TTSongBang> songBangs = adapter.getBangListItems();
					if(songBangs != null){
						// position indexes straight into the adapter's current list, which matches
						// the rows shown because the last refresh or tab switch set both together.
						TTSongBang bangItem = songBangs.get(position);
						searchTTPodDetail(bangItem);
					}
				}else if(ClickFlag == FLAG_SINGER){
					List<TTSongSinger> songSingers = adapter.getSingerListItems();
					if(songSingers != null){
						TTSongSinger singerItem = songSingers.get(position);
						searchTTPodSingerList(singerItem);
					}
				}else if(ClickFlag == FLAG_CLASSIFY){
					//GenreList 点击事件由 IGroupItemAdapterOnClickListener 来实现
				}
			}
		});
		
		adapter.setGroupItemAdapterOnClickListener(new TTPodNewMainAdapter.IGroupItemAdapterOnClickListener() {
			
			@Override
			public void onClick(int GroupIndex, int songPos, List<TTSongClassify> groupChls) {
				// Genre rows are grouped, so the adapter reports a group index and a position
				// inside that group; for example (1, 2) opens the third item of the second group
				// built by getGroupItems.
				TTSongClassifyItem item = groupChls.get(GroupIndex).classifyItems.get(songPos);
				searchTTPodClassifyDetail(item);
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}
	
	private void searchTTPodSection(){
		// With no server provider, no request is made and only the empty label is shown.
		if(WAApplication.me.GetCurrentServerProvider()==null){
			vLabelEmpty.setVisibility(View.VISIBLE);
		}else{
			vLabelEmpty.setVisibility(View.GONE);
			WAApplication.me.showProgDlg(getActivity(),true,getString(R.string.pleasewait));
			// Any earlier timeout is removed before a new one is posted, so two quick loads don't
			// hide the dialog early on the first load's timer.
			uihd.removeCallbacks(dlgTimeout);
			uihd.postDelayed(dlgTimeout, 15000);
			if(ClickFlag == FLAG_RANK){
				TTMusicHTTPRequestAction.searchBangList("",0,0,requestrankListener);
			}else if(ClickFlag == FLAG_SINGER){
				TTMusicHTTPRequestAction.searchSingerMain("", 0, 0, requestSingerListener);
			}else if(ClickFlag == FLAG_CLASSIFY){
				TTMusicHTTPRequestAction.searchClassifyMain(requestClassifyListener);
			}
		}
	}
	
	final TTMusicHTTPRequestAction.ITTMusicSearchBangListListener requestrankListener  = new TTMusicHTTPRequestAction.ITTMusicSearchBangListListener() {
		
		@Override
		public void onSuccess(final List<TTSongBang> bangList) {
			
			WAApplication.me.showProgDlg(getActivity(),false,null);
			
			if(uihd!=null){
				// Removing all callbacks also cancels the dialog timeout and any refresh still
				// queued from an earlier response.
				uihd.removeCallbacksAndMessages(null);
			}

			// A null or empty result shows the empty label instead of the list, and the rank cache
			// is left unchanged.
			if(bangList == null || bangList.size()==0){
				vLabelEmpty.setVisibility(View.VISIBLE);
				vlist.setVisibility(View.GONE);
			}else{
				vLabelEmpty.setVisibility(View.GONE);
				vlist.setVisibility(View.VISIBLE);
				doRankUIRefresh(bangList);
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			WAApplication.me.showProgDlg(getActivity(),false,null);
			
			vLabelEmpty.setVisibility(View.VISIBLE);
			vlist.setVisibility(View.GONE);
			showOnFailure();
		}
	};
	
	final TTMusicHTTPRequestAction.ITTMusicSearchSingerItemsListener requestSingerListener = new TTMusicHTTPRequestAction.ITTMusicSearchSingerItemsListener() {
		
		@Override
		public void onSuccess(final List<TTSongSinger> singers) {
			
			WAApplication.me.showProgDlg(getActivity(),false,null);
			
			if(uihd!=null){
				uihd.removeCallbacksAndMessages(null);
			}

			if(singers == null || singers.size()==0){
				vLabelEmpty.setVisibility(View.VISIBLE);
				vlist.setVisibility(View.GONE);
			}else{
				vLabelEmpty.setVisibility(View.GONE);
				vlist.setVisibility(View.VISIBLE);
				doSingerUIRefresh(singers);
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			WAApplication.me.showProgDlg(getActivity(),false,null);
			
			vLabelEmpty.setVisibility(View.VISIBLE);
			vlist.setVisibility(View.GONE);
			showOnFailure();
		}
	};
	
	final TTMusicHTTPRequestAction.ITTMusicSearchClassifyMainListener requestClassifyListener = new TTMusicHTTPRequestAction.ITTMusicSearchClassifyMainListener() {
		
		@Override
		public void onSuccess(final TTSongClassify item) {
			
			WAApplication.me.showProgDlg(getActivity(),false,null);
			
			if(uihd!=null){
				uihd.removeCallbacksAndMessages(null);
			}

			// Genre data counts as empty when the response or its classifyItems list is null or
			// has no entries.
			if(item == null || item.classifyItems == null || item.classifyItems.size()==0){
				vLabelEmpty.setVisibility(View.VISIBLE);
				vlist.setVisibility(View.GONE);
			}else{
				vLabelEmpty.setVisibility(View.GONE);
				vlist.setVisibility(View.VISIBLE);
				doClassifyUIRefresh(item);
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			WAApplication.me.showProgDlg(getActivity(),false,null);
			
			vLabelEmpty.setVisibility(View.VISIBLE);
			vlist.setVisibility(View.GONE);
			showOnFailure();
		}
	};
	
	 
	/**
	 * The refresh is queued on the Handler rather than applied at once, and a newer post replaces
	 * any pending one. The ClickFlag check drops results that arrive after the user has switched
	 * to another category.
	 */
	private void doRankUIRefresh(final List<TTSongBang> bangList){
		if(uihd!=null){
			uihd.removeCallbacksAndMessages(null);
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					if(ClickFlag == FLAG_RANK){
						if(rankList != null){
							rankList.clear();
							// The cache gets its own copy of the items, while the adapter receives
							// the response list itself.
							rankList.addAll(bangList);
						}
						vlist.setAdapter(null);
						adapter.clear();
						adapter.setCurrentClickType(ClickFlag);
						adapter.setBangListItems(bangList);
						vlist.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	private void doSingerUIRefresh(final List<TTSongSinger> singers){
		if(uihd!=null){
			uihd.removeCallbacksAndMessages(null);
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					if(ClickFlag == FLAG_SINGER){
						if(singerList != null){
							singerList.clear();
							singerList.addAll(singers);
						}
						vlist.setAdapter(null);
						adapter.clear();
						adapter.setCurrentClickType(ClickFlag);
						adapter.setSingerListItems(singers);
						vlist.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	private void doClassifyUIRefresh(final TTSongClassify item){
		if(uihd!=null){
			uihd.removeCallbacksAndMessages(null);
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					if(ClickFlag == FLAG_CLASSIFY){
						vlist.setAdapter(null);
						adapter.clear();
						adapter.setCurrentClickType(ClickFlag);
						// getGroupItems both builds the grouped list and stores it in
						// classifyList, so the genre cache is filled only when this refresh runs.
						adapter.setClassifyListItems(getGroupItems(item));
						vlist.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	//由于API没有直接返回List<group_item>, 所以此处需要自己构造  List<group_item>
	private List<TTSongClassify> getGroupItems(TTSongClassify item){
		// Groups the flat item list by parentname, keeping the first-seen order of groups and of
		// items. For example, items with parent names A, B, A become two groups: A holding the
		// first and third items, and B holding the second.
		List<TTSongClassify> groupList = new ArrayList<TTSongClassify>();
		if(item != null){
			for(int i = 0; i < item.classifyItems.size(); i ++){
				
				TTSongClassifyItem itemInfo = item.classifyItems.get(i);
				int j = 0;
				// If no existing group shares this parentname, the loop ends with j equal to the
				// group count and a new group is started; a break leaves j below the count.
				for(j = 0; j < groupList.size(); j ++){
					// Each group created below starts with one item, whose parentname serves as
					// that group's key.
					if(groupList.get(j).classifyItems.size()>0){
						if(itemInfo.parentname.equals(groupList.get(j).classifyItems.get(0).parentname)){
							groupList.get(j).classifyItems.add(itemInfo);
							break;
						}
					}
				}
				if(j >= groupList.size()){
					TTSongClassify groupInfo = new TTSongClassify();
					groupInfo.classifyItems.add(itemInfo);
					groupList.add(groupInfo);
				}
			}
			//更新全局变量
			if(classifyList != null){
				classifyList.clear();
				classifyList.addAll(groupList);
			}
		}
		return groupList;
	}
	
	private void searchTTPodDetail(TTSongBang bangItem){
		String strTitle = bangItem.title;
		// Keeps the part before the first " - " as the page title, so "Hot Songs - Weekly" becomes
		// "Hot Songs"; a title with no separator is used whole.
		String[] tmpArray = strTitle.split(" - ");
		if(tmpArray != null && tmpArray.length > 0){
			strTitle = tmpArray[0]; 
		}
		FragTabTTPodBangDetails vfrag = new FragTabTTPodBangDetails();
		vfrag.setSearchID(bangItem.id);
		vfrag.setHeadImgeURL(bangItem.pic_url);
		vfrag.setmTittle(strTitle);
		FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
		// The adapter's image cache is cleared whenever another page covers this one, here and in
		// onPause.
		adapter.getImageLoader().clearCache();
	}
	
	private void searchTTPodSingerList(TTSongSinger singerItem){
		FragTabTTPodSingerList vfrag = new FragTabTTPodSingerList();
		vfrag.setmDetails(singerItem);
		FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
		adapter.getImageLoader().clearCache();
	}
	
	private void searchTTPodClassifyDetail(TTSongClassifyItem item){
		FragTabTTPodClassifyDetails vfrag = new FragTabTTPodClassifyDetails();
		vfrag.setDetails(item);
		FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
		adapter.getImageLoader().clearCache();
	}
	
	private void showOnFailure(){
		if(uihd!=null){
			uihd.post(new Runnable() {
				
				@Override
				public void run() {
					
					//要求走到这一步的时候，不显示任何列表数据
					vlist.setAdapter(null);
					// The adapter is emptied and reattached rather than left detached, so the list
					// shows no rows until the next successful load.
					adapter.clear();
					vlist.setAdapter(adapter);
				}
			});
		}
	}
}
