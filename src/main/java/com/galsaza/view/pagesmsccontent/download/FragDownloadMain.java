/*
 * Shows two tabs of download data fetched through MusicPushHelper: finished albums, loaded 50 per
 * page by pulling the list from its end, and unfinished download tasks, refreshed once a second by
 * a background thread while that tab is selected. Both tabs share one DownloadTaskMainAdapter.
 * Each refresh sets the adapter's tab type and list and then notifies it, and getAdapter unwraps
 * it from the footer wrapper. Remote callbacks hand their results to the uihd handler, so lists
 * and views are changed there. Media-manager notifications arriving through update keep the
 * finished album list and the free-space text in step with songs and albums added or deleted.
 */
package com.galsaza.view.pagesmsccontent.download;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dosstingba.R;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pulltorefresh.library.view.PullToRefreshBase.Mode;
import com.pulltorefresh.library.view.PullToRefreshBase.OnRefreshListener;
import com.galsaza.adapter.downloadtask.DownloadTaskMainAdapter;
import com.galsaza.adapter.downloadtask.DownloadTaskMainAdapter.IDelButtonClickListener;
import com.galsaza.adapter.downloadtask.DownloadTaskMainAdapter.IOnItemClickListener;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.model.download.CurrDownloadTaskItemInfo;
import com.galsaza.model.download.FinishDownloadAlbumItemInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.download.MediaManageIDEnum;
import com.galsaza.utils.download.MediaManageNotifyStatus;
import com.galsaza.view.dlg.DlgReplacePresetPopup;
import com.galsaza.view.dlg.DlgReplacePresetPopup.IOnClickBtnListener;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragDownloadMain extends FragTabFavoriteBase implements IInitView, Observer {
	private Button vBtnBack = null;
	private TextView vOnekey = null;
	private TextView vTitle = null;
	private TextView vFreeText = null;
	private PTRListView vListView = null;
	/**
	 * Holds the unfinished tasks from the last fetch. Each successful fetch clears and refills it
	 * in place rather than appending, and the adapter is handed this same list object.
	 */
	private List<BaseDownloadTaskItemInfo> mCurrDownList = new ArrayList<BaseDownloadTaskItemInfo>();
	/**
	 * Gathers finished albums across pages, one entry per album name. It grows through paging and
	 * add notifications and shrinks through deletes, so switching back to the finished tab can
	 * reuse it without a new request.
	 */
	private List<BaseDownloadTaskItemInfo> mFinishAlbumList = new ArrayList<BaseDownloadTaskItemInfo>();
	
	private RadioGroup vradioGroupOne = null;
	private RadioButton vradioBtnOne = null;
	private RadioButton vradioBtnTwo = null;
	/**
	 * Selected tab, either FLAG_FINISH or FLAG_DOWN. Because it is static, every instance shares
	 * it, and DownloadTaskThread reads it off the UI thread; that is why posted runnables check it
	 * again before acting.
	 */
	public static int ClickFlag = 1;
	public static final int FLAG_FINISH = 1;
	public static final int FLAG_DOWN = 2;
	
	/**
	 * Polling thread for the unfinished tab. A Thread cannot be started twice, so every stop also
	 * sets this field to null, and the next use creates a fresh thread.
	 */
	private DownloadTaskThread downloadTask = null;
	
	/**
	 * Finished albums are requested Per_Page at a time. Total_Page comes from the last
	 * finished-album response and stays 0 until one arrives; curr_Page is the last page requested
	 * and starts at 1.
	 */
	private static final int Per_Page = 50;
	private int Total_Page = 0;
	private int curr_Page = 1;
	/**
	 * Created along with the fragment, so it posts to the looper of the thread that constructs it.
	 * Every callback funnels its list and view changes through it.
	 */
	private Handler uihd = new Handler();
	/**
	 * Footer row that acts as a clear-all control for unfinished tasks. It is shown only on that
	 * tab, and only while the tab has entries.
	 */
	private TextView vClear = null;
	private View vempty_loading_TFbox;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			ClickFlag = savedInstanceState.getInt("ClickFlag");
		
		// Whatever was restored above, every create starts on the finished tab.
		ClickFlag = FLAG_FINISH;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the selected tab across state saves.
		outState.putInt("ClickFlag", ClickFlag);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_download_main;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The footer was added in initView, so the list wraps this adapter in a
		// HeaderViewListAdapter; getAdapter relies on that wrapping to reach it.
		vListView.setAdapter(createAdapter());
		vListView.setEmptyView(vempty_loading_TFbox);
		vempty_loading_TFbox.setVisibility(View.VISIBLE);
		showContentView(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-reads the disk info. That read then restarts polling or the
		// finished-album fetch, which matters because onPause stopped the polling thread.
		searchTFCardInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the poller: stopTask ends its loop, and interrupt cuts its one-second sleep short,
		// so it exits instead of posting another refresh.
		if(downloadTask != null){
			downloadTask.stopTask();
			downloadTask.interrupt();
			downloadTask = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(downloadTask != null){
			downloadTask.stopTask();
			downloadTask.interrupt();
			downloadTask = null;
		}
		
		// Releases the image cache held by the adapter and empties both lists, so no data outlives
		// the view.
		DownloadTaskMainAdapter adapter = this.getAdapter();
		if(adapter != null)
			adapter.getImageLoader().clearCache();
		
		if(mFinishAlbumList != null)
			mFinishAlbumList.clear();
		if(mCurrDownList != null)
			mCurrDownList.clear();
	}
	
	@Override
	public void initView() {
		// Looks up the views from cview and prepares the list: white loading text, the title and
		// empty text, and a footer that stays hidden until the unfinished tab has entries.
		vBtnBack = (Button)cview.findViewById(R.id.vback);
		vOnekey = (TextView)cview.findViewById(R.id.vonekey);
		vFreeText = (TextView)cview.findViewById(R.id.vfree);
		vTitle = (TextView)cview.findViewById(R.id.vtitle);
		vListView = (PTRListView)cview.findViewById(R.id.vlist);
		vradioGroupOne = (RadioGroup)cview.findViewById(R.id.vradiogroup_one);
		vradioBtnOne = (RadioButton)cview.findViewById(R.id.vradiobtn_one);
		vradioBtnTwo = (RadioButton)cview.findViewById(R.id.vradiobtn_two);
		
		// Pulling from the end requests the next page of finished albums. The mode becomes
		// DISABLED once the last page is reached, and also on the unfinished tab.
		vListView.setMode(Mode.PULL_FROM_END);
		vListView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
		vTitle.setText(WAApplication.me.getResources().getString(R.string.sourcemanage_home_005));
		
		vempty_loading_TFbox = cview.findViewById(R.id.vempty_loading_TFbox);
		setEmptyText(cview, WAApplication.me.getResources().getString(R.string.txt_empty));
		
		vClear = new TextView(this.getActivity());
		vClear.setText(R.string.sourcemanage_downloaded_004);
		vClear.setPadding(15, 15, 15, 15);
		vClear.setGravity(Gravity.CENTER);
		vClear.setTextColor(Color.GRAY);
		vClear.setBackgroundColor(Color.TRANSPARENT);
		vClear.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.me.getResources().getDimensionPixelSize(R.dimen.ts_bigger));
		// Adding a footer makes the list wrap its adapter. The item click listener also compares
		// the clicked row against this footer to trigger clear-all.
		vListView.getRefreshableView().addFooterView(vClear);
		vClear.setVisibility(View.GONE);
	}

	@Override
	public void bindSlots() {
		vBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		
		vOnekey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ClickFlag == FLAG_DOWN){
				}else if(ClickFlag == FLAG_FINISH){
				}
			}
		});
		
		// Tab switches decide which cached list the shared adapter shows, whether polling runs,
		// and whether pulling is allowed.
		vradioGroupOne.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching to the finished tab stops polling first, so no unfinished-task refresh
				// lands after the list has switched to albums.
				if(checkedId == vradioBtnOne.getId()){
					vClear.setVisibility(View.GONE);
					if(downloadTask != null){
						downloadTask.stopTask();
						downloadTask.interrupt();
						downloadTask = null;
					}
					if(vListView.isRefreshing())
						vListView.onRefreshComplete();
					
					// Pulling stays on only while curr_Page differs from Total_Page. For example,
					// curr_Page 2 with Total_Page 3 keeps PULL_FROM_END, while 3 with 3 disables
					// it.
					if(Total_Page != curr_Page)
						vListView.setMode(Mode.PULL_FROM_END);
					else
						vListView.setMode(Mode.DISABLED);
					
					ClickFlag = FLAG_FINISH;
					// Cached albums are shown without a new request; only an empty cache triggers
					// a fetch of the current page.
					if(mFinishAlbumList != null && mFinishAlbumList.size() > 0){
						refreshAdapter(ClickFlag, mFinishAlbumList);
					}else{
						searchFinishedTask();
					}
				}else if(checkedId == vradioBtnTwo.getId()){
					if(vListView.isRefreshing())
						vListView.onRefreshComplete();
					// Unfinished tasks are not paged, so pull-to-refresh is turned off on that
					// tab.
					vListView.setMode(Mode.DISABLED);
					
					ClickFlag = FLAG_DOWN;
					// Creates a thread only when none is held, and starts it only when it is not
					// already running, because calling start on a running thread throws.
					if(downloadTask == null)
						downloadTask = new DownloadTaskThread();
					if(!downloadTask.isAlive())
						downloadTask.start();
					
					if(mCurrDownList != null && mCurrDownList.size() > 0){
						refreshAdapter(ClickFlag, mCurrDownList);
						vClear.setVisibility(View.VISIBLE);
					}else{
						searchUnfinishedDownloadTask();
					}
				}
				// Sets the one-key control's icon and text for the new tab; the method then hides
				// the control whichever tab is selected.
				setOneKeyStates();
			}
		});
		vListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(ClickFlag == FLAG_FINISH){
					// Example: after page 1 arrives with Total_Page 3, a pull raises curr_Page to
					// 2 and requests that page, which finishListener then merges. When no pages
					// remain, the spinner is closed and pulling is disabled.
					if((curr_Page < Total_Page) && (Total_Page != 0)){
						curr_Page++;
						searchFinishedTask();
					}else{
						vListView.onRefreshComplete();
						vListView.setMode(Mode.DISABLED);
					}
				}else if(ClickFlag == FLAG_DOWN){
					vListView.onRefreshComplete();
				}else{
					vListView.onRefreshComplete();
				}
		    }
		});
		
		vListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// Only the footer row reacts here; ordinary rows are handled by the adapter's own
				// click listener, set in createAdapter.
				if(arg1 == vClear){
					if(WAApplication.me.GetCurrentServerProvider() != null){
						WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), true, FragDownloadMain.this.getString(R.string.pleasewait));
						// Asks the device to delete every unfinished task at once. On success, the
						// posted runnable empties the local list and hands the adapter null for
						// the unfinished tab.
						MusicPushHelper.deleteDownloadTask("UnfinishedTasks", 0,null,new MusicPushHelper.IDownloadToastMessageListener(){
							@Override
							public void onSuccess(String msg) {
								if(uihd != null){
								    uihd.post(new Runnable() {
								    	@Override
								    	public void run(){								    			
								    		vClear.setVisibility(View.GONE);
								    		
								    		DownloadTaskMainAdapter adapter = getAdapter();
									    	if(adapter != null){
									    		if(mCurrDownList != null)
									    			mCurrDownList.clear();
									    		adapter.setCurrTabType(FLAG_DOWN);
									    		adapter.setCurrList(null);
									    		adapter.notifyDataSetChanged();
									    	}
								    	}
								    });
							        WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
							        WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currendownload_delete_success));
								}
							}
		
								@Override
								public void onFailed(Throwable e) {
									WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
									WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currendownload_delete_failed));
								}
							});
					}
				}
			}
		});
	}

	@Override
	public void initUtils() {}

	/**
	 * Picks the drawable and label for the selected tab. setBounds is needed because
	 * setCompoundDrawables draws a drawable using only the bounds already set on it.
	 */
	private void setOneKeyStates(){
		Resources resources = WAApplication.me.getResources();
		Drawable checkedImg = null;
		if(ClickFlag == FLAG_DOWN){
			checkedImg = resources.getDrawable(R.drawable.select_btn_checked);
			checkedImg.setBounds(0, 0, checkedImg.getMinimumWidth(), checkedImg.getMinimumHeight());
			vOnekey.setCompoundDrawables(checkedImg, null, null, null);
			vOnekey.setText(resources.getString(R.string.sourcemanage_currentdownload_002));
		}else if(ClickFlag == FLAG_FINISH){
			checkedImg = resources.getDrawable(R.drawable.select_btn_loadedlist_delete);
			checkedImg.setBounds(0, 0, checkedImg.getMinimumWidth(), checkedImg.getMinimumHeight());
			vOnekey.setCompoundDrawables(checkedImg, null, null, null);
			vOnekey.setText(resources.getString(R.string.sourcemanage_downloaded_002));
		}
		vOnekey.setVisibility(View.GONE);
	}
	
	/**
	 * Asks for the media disk status and splits the reply on colons. A blank or zero first field
	 * shows the empty view with a toast. A positive first field shows the free space, then resumes
	 * the selected tab by polling unfinished tasks or fetching finished albums.
	 */
	private void searchTFCardInfo(){
		MusicPushHelper.getMediaDiskInfo(new MusicPushHelper.IDownloadToastMessageListener(){
				@Override
				public void onSuccess(final String msg) {
					if(uihd != null)
						uihd.post(new Runnable() {
							@Override
							public void run() {
								String[] result = msg.split(":");
								if(result[0] != null && result[0].trim().length() > 0){
									if(Integer.parseInt(result[0]) == 0){
										WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
										showEmptyView(true);
									}else if(Integer.parseInt(result[0]) > 0){
										// The second field is read as a byte count; for example,
										// 1572864 is shown as 1.5 through convertByte2M.
										vFreeText.setText(String.format(WAApplication.me.getResources().getString(R.string.sourcemanage_downloaded_005_001r), convertByte2M(Long.parseLong(result[1]))));
										if(ClickFlag == FLAG_DOWN){
											if(downloadTask == null)
												downloadTask = new DownloadTaskThread();
											if(!downloadTask.isAlive())
												downloadTask.start();
										}else{
											ClickFlag = FLAG_FINISH;
											searchFinishedTask();
											setOneKeyStates();
										}
									}
								}else{
									WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
									showEmptyView(true);
								}
							}
						});
				}

				@Override
				public void onFailed(Throwable e) {
					uihd.post(new Runnable() {
						@Override
						public void run() {
							showEmptyView(true);
							WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_audioplay_tfcard));
						}
					});
				}
        });
	}
	
	/**
	 * One-off fetch of unfinished tasks, used when that tab opens with an empty cache; later
	 * updates come from executeUnfinishTask through the polling thread.
	 */
	private void searchUnfinishedDownloadTask(){
		
		if(WAApplication.me.GetCurrentServerProvider() == null){
			showEmptyView(true);
		}else{
			showEmptyView(false);
			WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), true, FragDownloadMain.this.getString(R.string.pleasewait));
			MusicPushHelper.browseDownloadTask("UnfinishedTasks", 0, 0, new MusicPushHelper.IOnDownloadTaskListener(){
					@Override
					public void onSuccess(final List<BaseDownloadTaskItemInfo> list, int totalPage) {
						WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
						if(uihd != null){
							// Drops every runnable still queued on uihd, including pending polls
							// and older refreshes, so this result is the next one applied.
							uihd.removeCallbacksAndMessages(null);
							uihd.post(new Runnable() {
								@Override
								public void run() {
									doCurrDownRefresh(list);
								}
							});
						}
					}

					@Override
					public void onFailed(Throwable e) {
                        WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
						uihd.post(new Runnable(){
							@Override
							public void run() {
								DownloadTaskMainAdapter adapter = getAdapter();
								if(adapter == null){
								   showEmptyView(true);
								}else{
								   showEmptyView(false);
								}
									
								// On failure the adapter is handed the list it already had; only
								// the footer's visibility is recomputed from that list.
								if(mCurrDownList != null && mCurrDownList.size() != 0)
								    vClear.setVisibility(View.VISIBLE);
								else
									vClear.setVisibility(View.GONE);
									
								adapter.setCurrTabType(FLAG_DOWN);
								adapter.setCurrList(mCurrDownList);
								adapter.notifyDataSetChanged();
								  
								showEmptyLoadingTFbox();
							 }
						 });
							WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currentdownload_failed));
					}
				});
        }
	}
	/**
	 * Background poller. Every second, while running and while the unfinished tab is selected, it
	 * posts executeUnfinishTask to uihd. The tab is checked again inside the runnable because the
	 * user may switch tabs between the post and its run.
	 */
	class DownloadTaskThread extends Thread{
		/**
		 * Volatile, so the loop sees stopTask called from the UI thread without any locking.
		 */
		volatile boolean bRunning = true;
		public void stopTask(){
			bRunning = false;
		}
		public void run() {
			super.run();
			while(bRunning){
				if(ClickFlag == FLAG_DOWN){
					FragDownloadMain.this.uihd.post(new Runnable() {
						@Override
						public void run() {
							if(ClickFlag == FLAG_DOWN)
								executeUnfinishTask();
						}
					});
				}
				// An interrupt sent while stopping lands here and is swallowed; the loop then
				// reads bRunning as false and ends.
				try{ Thread.sleep(1000);} catch(Exception e){}
			}
		}
	}

	/**
	 * Sends the same request as searchUnfinishedDownloadTask and replaces the cached unfinished
	 * list with the reply.
	 */
	private void executeUnfinishTask(){
		MusicPushHelper.browseDownloadTask("UnfinishedTasks", 0, 0, new MusicPushHelper.IOnDownloadTaskListener(){
				@Override
				public void onSuccess(final List<BaseDownloadTaskItemInfo> list, int totalPage) {
					// If the user left the tab while the request was in flight, the reply is
					// discarded and the finished albums are shown again instead.
					if(ClickFlag == FLAG_FINISH){
						refreshAdapter(ClickFlag, mFinishAlbumList);
					}else{
						uihd.post(new Runnable(){
							@Override
							public void run() {
								DownloadTaskMainAdapter adapter = getAdapter();
								if(list == null || list.size() == 0){
									if(adapter != null)
									    showEmptyView(true);
								}else{
									showEmptyView(false);
								}
								
								// Cleared and refilled in place, so the adapter keeps holding the
								// same list object.
								if(mCurrDownList != null)
									mCurrDownList.clear();
								mCurrDownList.addAll(list);
								if(mCurrDownList != null && mCurrDownList.size() != 0)
								    vClear.setVisibility(View.VISIBLE);
								else
									vClear.setVisibility(View.GONE);
								
								adapter.setCurrTabType(FLAG_DOWN);
								adapter.setCurrList(mCurrDownList);
								adapter.notifyDataSetChanged();
							 }
						 });
					}
			    }

				@Override
				public void onFailed(Throwable e) {
					uihd.post(new Runnable(){
						@Override
						public void run() {
							DownloadTaskMainAdapter adapter = getAdapter();
							if(mCurrDownList != null){
								mCurrDownList.clear();
								vClear.setVisibility(View.GONE);
							}
							adapter.setCurrTabType(FLAG_DOWN);
							adapter.setCurrList(mCurrDownList);
							adapter.notifyDataSetChanged();
						}
					});
				}
		});
	}
	
	/**
	 * Shared callback for every finished-album page request. It records the page count and cancels
	 * queued runnables. Then, on uihd, it settles the pull state and merges the page through
	 * doFinishedRefresh, but only if the finished tab is still selected.
	 */
	MusicPushHelper.IOnDownloadTaskListener finishListener = new MusicPushHelper.IOnDownloadTaskListener(){
		@Override
		public void onSuccess(final List<BaseDownloadTaskItemInfo> list, int totalPage) {
			Total_Page = totalPage;
			if(uihd != null){
				uihd.removeCallbacksAndMessages(null);
			}
			uihd.post(new Runnable(){
				@Override
				public void run() {
					if(vListView.isRefreshing())
						vListView.onRefreshComplete();
					// Example: Total_Page 2 with curr_Page 2 disables pulling, while curr_Page 1
					// keeps it enabled for the next page.
					if(curr_Page >= Total_Page)
						vListView.setMode(Mode.DISABLED);
					else
						vListView.setMode(Mode.PULL_FROM_END);
					if(ClickFlag == FLAG_FINISH){
						doFinishedRefresh(list);
					}
				}
			 });
			WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
		}

		@Override
		public void onFailed(Throwable e) {
			if(vListView.isRefreshing()){
			    vListView.onRefreshComplete();
			}
            WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
            WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currentdownload_failed));
			
			if(uihd != null){
				uihd.post(new Runnable(){
					@Override
					public void run() {
						DownloadTaskMainAdapter adapter = getAdapter();
						if(adapter != null){
							adapter.setCurrTabType(FLAG_FINISH);
							// Failure leaves the albums already gathered on screen under the
							// finished tab type.
							adapter.setCurrList(mFinishAlbumList);
							adapter.notifyDataSetChanged();
						}
						if(vListView.isRefreshing())
							vListView.onRefreshComplete();
					}
				 });
            }
		}
	};
	
	/**
	 * Requests page curr_Page of downloaded albums, Per_Page at a time. Without a current server
	 * provider it only shows the empty view and sends no request.
	 */
	private void searchFinishedTask(){
		if(WAApplication.me.GetCurrentServerProvider() == null){
			showEmptyView(true);
		}else{
			showEmptyView(false);
			WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
			MusicPushHelper.browseMedia("DOWNLOAD","BrowseMedia", "TotalAlbum","", Per_Page, curr_Page, finishListener);
        }
	}
	/**
	 * Posts a switch of the shared adapter to type and list. The empty view shows when the list is
	 * null or empty, or when no adapter exists yet.
	 */
	private void refreshAdapter(final int type,final List<BaseDownloadTaskItemInfo> list){
		if(uihd != null){
			uihd.post(new Runnable() {
				@Override
				public void run() {
					DownloadTaskMainAdapter adapter = getAdapter();
					if(adapter == null){
						showEmptyView(true);
					}else{
						if(list != null && list.size() > 0)
						    showEmptyView(false);
						else
						    showEmptyView(true);
						adapter.setCurrTabType(type);
						adapter.setCurrList(list);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Replaces the cached unfinished tasks with list and shows them. The footer appears only while
	 * entries exist.
	 */
	private void doCurrDownRefresh(final List<BaseDownloadTaskItemInfo> list){
		WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
		if(uihd != null){
			 uihd.post(new Runnable() {
				 @Override
				 public void run() {
					 DownloadTaskMainAdapter adapter = getAdapter();
					 
					 if(mCurrDownList != null)
						 mCurrDownList.clear();
					 
					 mCurrDownList.addAll(list);
					 if(mCurrDownList != null && mCurrDownList.size() != 0)
						 vClear.setVisibility(View.VISIBLE);
					 else
						 vClear.setVisibility(View.GONE);
					 adapter.setCurrTabType(FLAG_DOWN);
					 adapter.setCurrList(mCurrDownList);
					 adapter.notifyDataSetChanged();
					 
					 // Runs after the adapter has the new list, because it reads the adapter's
					 // count.
					 showEmptyLoadingTFbox();
				 }
			});
		}
	}
	
	/**
	 * The count comes from the unwrapped adapter, so the footer row is not counted.
	 */
	private void showEmptyLoadingTFbox(){
		ListAdapter adapter = getAdapter();
		if(adapter == null || adapter.getCount() == 0)
			vempty_loading_TFbox.setVisibility(View.VISIBLE);
		else
			vempty_loading_TFbox.setVisibility(View.GONE);
	}
	
	private void doFinishedRefresh(final List<BaseDownloadTaskItemInfo> list){
		// append only albums that are not already in the list
		List<BaseDownloadTaskItemInfo> tmpList = new ArrayList<BaseDownloadTaskItemInfo>();
		// oldList aliases mFinishAlbumList, so the check compares only against albums gathered
		// before this page. The casts require every entry to be a FinishDownloadAlbumItemInfo.
		final List<BaseDownloadTaskItemInfo> oldList = mFinishAlbumList;
		if(list != null && list.size() > 0){
			for(int i = 0; i < list.size(); i++){
				FinishDownloadAlbumItemInfo addItem = (FinishDownloadAlbumItemInfo)list.get(i);
				boolean bSame = false;
				for(int j = oldList.size()-1; j >= 0; j--){
					FinishDownloadAlbumItemInfo item = (FinishDownloadAlbumItemInfo)oldList.get(j);
					// Albums are matched by name with equals. The scan runs backwards from the
					// newest entry and stops at the first match.
					if(item.album.equals(addItem.album)){
						bSame = true;
						break;
					}
				}
				if(!bSame)
					tmpList.add(addItem);
			}
		}
		
		// Mutates the list on the calling thread; the posted runnable only hands the list to the
		// adapter.
		mFinishAlbumList.addAll(tmpList);
		
		if(uihd != null){
			uihd.post(new Runnable(){
				@Override
				public void run() {
					List<BaseDownloadTaskItemInfo> oldList = mFinishAlbumList;
					DownloadTaskMainAdapter adapter = getAdapter();
					if(adapter == null)
						showEmptyView(true);
					adapter.setCurrTabType(FLAG_FINISH);
					adapter.setCurrList(oldList);
					adapter.notifyDataSetChanged();
					// The empty view follows the merged list, so an empty first page shows it, but
					// an empty later page leaves the existing albums visible.
					if(oldList.size() == 0)
						showEmptyView(true);
					WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
				}
			});
		}
	}
	
	/**
	 * Builds the shared adapter. Delete buttons follow the current tab: unfinished tasks are
	 * deleted by task ID and finished albums by album name, each after a confirmation dialog.
	 * Tapping a finished album opens FragFinishedDownloadDetails for it.
	 */
	private DownloadTaskMainAdapter createAdapter(){
		DownloadTaskMainAdapter adapter = new DownloadTaskMainAdapter(this.getActivity(), uihd);
		adapter.setIDelButtonClickLister(new IDelButtonClickListener(){
			@Override
			public void onBtnClick(BaseDownloadTaskItemInfo item) {
				if(ClickFlag == FLAG_DOWN){
					deleteCurrentItemDownTask(item);
				}else if(ClickFlag == FLAG_FINISH){
					deleteAlbumItem(item);
				}
			}
		});
		adapter.setItemClickLister(new IOnItemClickListener(){
			@Override
			public void onItemClick(String picURL, String title) {
				FragFinishedDownloadDetails vfrag = new FragFinishedDownloadDetails();
				vfrag.setAlbumDetailInfo(picURL, title);
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			}});
		return adapter;
	}
	
	/**
	 * Once a footer exists, ListView returns a HeaderViewListAdapter wrapper, so the real adapter
	 * is unwrapped from it. The result is null while the list view has not been looked up.
	 */
	private DownloadTaskMainAdapter getAdapter(){
		DownloadTaskMainAdapter adapter = null;
		if(vListView == null)
			adapter = null;
		else if(vListView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter){
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter)vListView.getRefreshableView().getAdapter();
			adapter = (DownloadTaskMainAdapter)listAdapter.getWrappedAdapter();
		}else
			adapter = (DownloadTaskMainAdapter)vListView.getRefreshableView().getAdapter();
		return adapter;
	}
	
	/**
	 * Confirms, then asks the device to delete one unfinished task by its taskID. The local list
	 * is not edited here; the next poll picks up the change.
	 */
	private void deleteCurrentItemDownTask(BaseDownloadTaskItemInfo item){
		final CurrDownloadTaskItemInfo itemInfo = (CurrDownloadTaskItemInfo)item;
		DlgReplacePresetPopup popup = new DlgReplacePresetPopup(this.getActivity());
		popup.setAutoText(WAApplication.me.getResources().getString(R.string.global_delete_msg));
		popup.setOnClickBtnListener(new IOnClickBtnListener(){
			@Override
			public void onCancel(Dialog dlg) {
				dlg.dismiss();
			}
			@Override
			public void onConfirm(Dialog dlg) {
				dlg.dismiss();
				WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
				MusicPushHelper.deleteDownloadTask(itemInfo.taskID,1, null, new MusicPushHelper.IDownloadToastMessageListener(){
					@Override
					public void onSuccess(String msg) {
						WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
						WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currendownload_delete_success));
					}
					@Override
					public void onFailed(Throwable e) {
						WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false, null);
						WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currendownload_delete_failed));
					}
				});
			}
		});
		popup.show();
	}
	
	private void deleteAlbumItem(BaseDownloadTaskItemInfo item){
		final FinishDownloadAlbumItemInfo itemInfo = (FinishDownloadAlbumItemInfo)item;
		DlgReplacePresetPopup popup = new DlgReplacePresetPopup(this.getActivity());
		popup.setAutoText(WAApplication.me.getResources().getString(R.string.global_delete_msg));
		popup.setOnClickBtnListener(new IOnClickBtnListener(){
			@Override
			public void onConfirm(Dialog dlg) {
				dlg.dismiss();
				WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.pleasewait));
				// Deletes the whole album from the download store. On success, the local entry is
				// dropped and the adapter is refreshed on uihd.
				MusicPushHelper.deleteDeleteMedia("DOWNLOAD", "Album", itemInfo.album, "-1", new MusicPushHelper.IDownloadToastMessageListener(){
					@Override
					public void onSuccess(String msg) {
						WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
						WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currendownload_delete_success));
						if(uihd != null){
							uihd.post(new Runnable(){
								@Override
								public void run() {
									if(mFinishAlbumList != null && mFinishAlbumList.size() > 0){
									  
									   for(int i = 0; i < mFinishAlbumList.size(); i++){
										   FinishDownloadAlbumItemInfo item = (FinishDownloadAlbumItemInfo)mFinishAlbumList.get(i);
										   if(item.album == itemInfo.album){
											   mFinishAlbumList.remove(item);
											   break;
										   }
									   }
									   DownloadTaskMainAdapter adapter = getAdapter();
									   if(adapter != null){
										   adapter.setCurrTabType(FLAG_FINISH);
										   adapter.setCurrList(mFinishAlbumList);
										   adapter.notifyDataSetChanged();
									   }
									}
								}
							 });
						}
					}
					@Override
					public void onFailed(Throwable e) {
						WAApplication.me.showProgDlg(FragDownloadMain.this.getActivity(), false,null);
						WAApplication.me.toastMessage(FragDownloadMain.this.getActivity(), true, WAApplication.me.getResources().getString(R.string.global_currendownload_delete_failed));
					}
				});
			}
			@Override
			public void onCancel(Dialog dlg) {
				dlg.dismiss();
			}
		});
		popup.show();
	}
	
	
	/**
	 * Handles a song-deleted notification. It updates the free space, then decrements the matching
	 * album's count and removes the album when the count reaches zero; for example, totalNum 1
	 * becomes 0 and the entry goes. The adapter is refreshed only if an album matched and the
	 * finished tab is shown.
	 */
	private void refreshItemAlbumNum(final MediaManageNotifyStatus status){
		vFreeText.setText(String.format(WAApplication.me.getResources().getString(R.string.sourcemanage_downloaded_005_001r), convertByte2M(status.freeSpace)));
		if(mFinishAlbumList != null || mFinishAlbumList.size() > 0){
			boolean bRemove = false;
			for(int i = 0; i < mFinishAlbumList.size(); i++){
				FinishDownloadAlbumItemInfo item = (FinishDownloadAlbumItemInfo)mFinishAlbumList.get(i);
				if(item.album.equals(status.album)){
					item.totalNum--;
					
					// drop the album once its last song is gone
					if(item.totalNum <= 0)
					    mFinishAlbumList.remove(item);
					bRemove = true;
					break;
				}
			}

			if(bRemove){
				if(ClickFlag == FLAG_FINISH){
					DownloadTaskMainAdapter adapter = getAdapter();
					if(adapter != null){
						adapter.setCurrTabType(FLAG_FINISH);
						adapter.setCurrList(mFinishAlbumList);
						adapter.notifyDataSetChanged();
					}
				}
			}

		}
	}
	
	/**
	 * Handles an album-deleted notification by removing the first entry whose album name equals
	 * the reported one, then refreshing the finished tab if it is shown.
	 */
	private void refreshItemAlbumDel(final MediaManageNotifyStatus status){
		vFreeText.setText(String.format(WAApplication.me.getResources().getString(R.string.sourcemanage_downloaded_005_001r), convertByte2M(status.freeSpace)));
		if(mFinishAlbumList != null || mFinishAlbumList.size() > 0){
			boolean bRemove = false;
			for(int i = 0; i < mFinishAlbumList.size(); i++){
				FinishDownloadAlbumItemInfo item = (FinishDownloadAlbumItemInfo)mFinishAlbumList.get(i);
				if(item.album.equals(status.album)){
					mFinishAlbumList.remove(item);
					bRemove = true;
					break;
				}
			}
			if(bRemove){
				if(ClickFlag == FLAG_FINISH){
					DownloadTaskMainAdapter adapter = getAdapter();
					if(adapter != null){
						adapter.setCurrTabType(FLAG_FINISH);
						adapter.setCurrList(mFinishAlbumList);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	
	/**
	 * Handles an added-media notification. An album already listed gains one in its count;
	 * otherwise a new entry is appended with the reported name and picture URL, its count raised
	 * once from the constructor's value. The finished tab is refreshed in both cases.
	 */
	private void refreshItemAlbumAdd(final MediaManageNotifyStatus status){
		vFreeText.setText(String.format(WAApplication.me.getResources().getString(R.string.sourcemanage_downloaded_005_001r), convertByte2M(status.freeSpace)));
		final List<BaseDownloadTaskItemInfo> oldList = mFinishAlbumList;
		boolean bSame = false;
		for(int j = oldList.size()-1; j >= 0; j--){
			FinishDownloadAlbumItemInfo item = (FinishDownloadAlbumItemInfo)oldList.get(j);
			if(item.album.equals(status.album)){
				bSame = true;
				item.totalNum++;
				break;
			}
		}
		
		if(!bSame){
			BaseDownloadTaskItemInfo addItem = new FinishDownloadAlbumItemInfo();
			((FinishDownloadAlbumItemInfo)addItem).album = status.album;
			((FinishDownloadAlbumItemInfo)addItem).totalNum++;
			((FinishDownloadAlbumItemInfo)addItem).picURL = status.albumURL;
			mFinishAlbumList.add(addItem);
		}

		if(ClickFlag == FLAG_FINISH){
			DownloadTaskMainAdapter adapter = getAdapter();
			if(adapter != null){
				adapter.setCurrTabType(FLAG_FINISH);
				adapter.setCurrList(mFinishAlbumList);
				adapter.notifyDataSetChanged();
            }
		}
	}
	
	/**
	 * Formats a byte count as megabytes with one decimal place; float division keeps the fraction.
	 * For example, 1572864 / 1048576 = 1.5 gives "1.5", and the 0 before the point makes 524288
	 * give "0.5".
	 */
	public static String convertByte2M(long bytes){
		float BYTES_PER_MB = 1024*1024;
	    DecimalFormat fnum  =   new DecimalFormat("##0.0");
        return fnum.format(bytes/BYTES_PER_MB);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_MEDIA_MANAGER) {
				if(msg.getMessage() instanceof MediaManageNotifyStatus){
					final MediaManageNotifyStatus status = (MediaManageNotifyStatus)msg.getMessage();
					uihd.post(new Runnable() {
						@Override
						public void run() {
						 	if (status.mmEnum == MediaManageIDEnum.TYPE_SONG_DEL) {
							 	refreshItemAlbumNum(status);
						    } else if (status.mmEnum == MediaManageIDEnum.TYPE_ALBUM_DEL) {
							    refreshItemAlbumDel(status);
						    } else if (status.mmEnum == MediaManageIDEnum.TYPE_ADD) {
							    refreshItemAlbumAdd(status);
						    }
						}
					 });
				}
			}
		}
	}
}
