/*
 * Shows a full-screen popup grid of a device's preset keys and writes a chosen playlist or radio
 * station into one key. showPresetItems fetches the key mapping through the current
 * DlnaServiceProvider, shows the popup and fills the grid via setKeyItems. A click on a blank key
 * goes straight to the caller's listener, while a named key first asks for confirmation in
 * DlgReplacePresetPopup. The static presetAt, presetAll and presetRadioAt paths overwrite the
 * chosen KeyItem and push the list with MusicPushHelper, each wrapping the remote call in a
 * progress dialog that a Handler timer hides if no answer arrives. After a successful push,
 * clearFrontIcon evicts the old key's cached image and refreshSuccessItems swaps the new item into
 * the grid.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.DownPresetIconAsyncTask;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class DlgPresetKey extends PopupWindow {
	GridView vgrid;
	KeyPresetAdapter adapter;
	Context context;
	RelativeLayout relayout = null;
	KeyItem item = null;
	View cview;
	/**
	 * Receives grid clicks after the confirmation step in the constructor; while it is null,
	 * clicks and clears reach no one.
	 */
	KeyPresetAdapter.OnItemKeyClickListener onItemKeyClickListener;
	/**
	 * Bound to the constructing thread's looper; setKeyItems and the showPresetItems callbacks
	 * post onto it, and removeCallbacksAndMessages(null) on it drops every pending task,
	 * progress-dialog timers included.
	 */
	Handler uihd = new Handler();

	/**
	 * Builds a focusable, outside-touchable popup that fills the screen over a transparent
	 * background, with the key grid and a surrounding transparent area inflated from
	 * dlg_preset_key.
	 */
	public DlgPresetKey(final Context context) {
		super(context);
		this.context = context;
		cview = LayoutInflater.from(context).inflate(R.layout.dlg_preset_key,
				null);
		setContentView(cview);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.dlg_favorite_anim_style);

		// 底部区域
		vgrid = (GridView) cview.findViewById(R.id.vgrid);

		// 透明空白区视图
		relayout = (RelativeLayout) cview.findViewById(R.id.vview_layout);
		adapter = new KeyPresetAdapter(context);
		vgrid.setAdapter(adapter);
		adapter.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
			@Override
			public void onItemClick(final int pos, final List<KeyItem> keyItems) {
				KeyItem destKeyItem = keyItems.get(pos);
				String keyItemName = getKeyItemName(context, destKeyItem);
				// hasName decides the path: a blank key is forwarded at once, a named one only
				// after the user confirms replacing it, and cancelling drops the click.
				if(!destKeyItem.hasName()) {
					if(onItemKeyClickListener != null) {
						onItemKeyClickListener.onItemClick(pos, keyItems);
					}
				} else {// 弹出一个已存在的预置项冲掉提示框
					final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(context);
					popup.setTitle(keyItemName);
					popup.setOnClickBtnListener(new DlgReplacePresetPopup.IOnClickBtnListener() {
						@Override
						public void onConfirm(final Dialog dlg) {
							if(onItemKeyClickListener != null) {
								onItemKeyClickListener.onItemClick(pos, keyItems);
							}
							dlg.dismiss();
						}
						@Override
						public void onCancel(final Dialog dlg) {
							dlg.dismiss();
						}
					});
					popup.show();
				}
			}

			@Override
			public void onCliear() {
				if (onItemKeyClickListener != null)
					onItemKeyClickListener.onCliear();
			}
		});

		// Touching the transparent area around the grid dismisses the popup; returning false does
		// not consume the event.
		relayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DlgPresetKey.this.dismiss();
				return false;
			}

		});
		
		cview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});
	}

	public void setDlgTitle(String title){
		TextView vtitle = (TextView) cview.findViewById(R.id.vtitle);
		TextView vtitleDesc = (TextView) cview.findViewById(R.id.vtitle_desc);
		
        // titleStr needs one format placeholder; the title is wrapped in a yellow font tag before
        // formatting, and Html.fromHtml turns that into coloured text.
        String titleStr = cview.getContext().getString(R.string.preset_dlg_title);
        String descStr = cview.getContext().getString(R.string.preset_dlg_title_desc);

        vtitle.setText(Html.fromHtml(String.format(titleStr, "<font color=#FFFF00>" + title + "</font>")));
        vtitleDesc.setText(descStr);        
	}

	public void setKeyItems(final List<KeyItem> keyItems) {
		// The update runs through uihd rather than directly, so it lands after anything already
		// queued there. A one-entry list gives subList(1, 1), an empty list for the adapter.
		uihd.post(new Runnable() {
			@Override
			public void run() {
				List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
				if(keyItems.size() == 0) {
	                for(int i = 0; i < 4; i++) {
	                	tmpKeyItems.add(new KeyItem());
	                }
				} else {
					// subList keeps at most entries 1 to 4, so a six-entry list yields four items
					// and entry 0 is skipped. The result is a view backed by
					// keyItems, so later writes to it reach that list. An empty list becomes four
					// blank keys.
					tmpKeyItems = keyItems.subList(1, Math.min(keyItems.size(), 5));
				}
				adapter.setItems(tmpKeyItems);
			}
		});
	}
	
	/**
	 * 
	 * @param delQueueName	删除预置相对应的标示符
	 * @param pic_Url	删除预置的图片URL
	 */
	public void clearFrontIcon(String delQueueName, String pic_Url){
		// Maps the removed queue name to the display name its icon URL was built from, e.g.
		// "WiimuCustomList_Jazz" becomes "Jazz". Only an exact "RecentlyQueue" matches the first
		// branch here, whereas getKeyItemName accepts it anywhere in the name.
		String tmpQueueName = "";
		if(delQueueName.equals("RecentlyQueue")) {
			tmpQueueName = WAApplication.me.getString(R.string.my_music_recently_played);
		} else if(delQueueName.contains("WiimuCustomList")) {
			tmpQueueName = delQueueName;
			tmpQueueName = tmpQueueName.replace("WiimuCustomList_", "");
		} else if(delQueueName.contains("MyFavouriteQueue")) {
			tmpQueueName = WAApplication.me.getString(R.string.title_favourite);
		} else if(delQueueName.contains("_#~ttpodsearch")) {
			tmpQueueName = delQueueName;
			tmpQueueName = tmpQueueName.replace("_#~ttpodsearch", "");
		} else if(delQueueName.contains("SPOTIFY")) {
			tmpQueueName = WAApplication.me.getString(R.string.title_spotify);
		} else {
			tmpQueueName = delQueueName;
		}
		// 清除前一个预置键图片
		String picUrl = "";
		// Without a stored picture URL, the cache key is rebuilt by URL-encoding the trimmed
		// display name into DownPresetIconAsyncTask.SearchImgBy_ArtistName; if encoding throws,
		// picUrl stays empty and the removal below uses an empty key.
		if (pic_Url == null || pic_Url.trim().length() == 0) {
			try {
				picUrl = String.format(DownPresetIconAsyncTask.SearchImgBy_ArtistName,URLEncoder.encode(tmpQueueName.toString().trim(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else{
			picUrl = pic_Url;
		}
		// Evicting the entry means the previous preset's bitmap is no longer served from
		// gridviewBitmapCaches.
		DownPresetIconAsyncTask.gridviewBitmapCaches.remove(picUrl);
	}

	/**
	 * 刷新成功预置按键项
	 * @param keyItem
	 */
	public void refreshSuccessItems(KeyItem keyItem) {
		// Replaces the first adapter item whose trimmed Name equals the new item's trimmed Name;
		// both names must be non-null. With no match the list is handed back unchanged, which
		// still re-sets the adapter.
		List<KeyItem> items = adapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			KeyItem tmpItem = items.get(i);
			if (tmpItem.Name.trim().equals(keyItem.Name.trim())) {
				items.set(i, keyItem);
				break;
			}
		}
		adapter.setItems(items);
	}

	/**
	 * 刷新失败预置按键项
	 * @param keyItem
	 */
	public void refreshFailedItems(KeyItem keyItem, int pos) {
		// pos must be a valid index in the adapter's current list, otherwise set throws
		// IndexOutOfBoundsException.
		List<KeyItem> items = adapter.getItems();
		items.set(pos, keyItem);
		adapter.setItems(items);
	}
	
	public void setOnItemKeyClickListener(KeyPresetAdapter.OnItemKeyClickListener onItemKeyClickListener) {
		this.onItemKeyClickListener = onItemKeyClickListener;
	}
	
	public static String getKeyItemName(final Context context, final KeyItem keyItem){
		// A null item yields an empty title.
		if(keyItem == null) return "";
		return getKeyItemName(keyItem.Name);
	}
	
	public static String getKeyItemName(final String strName){
		// strName must be non-null. The first marker found wins and only that marker is removed,
		// e.g. "Rock_#~xmly" becomes "Rock"; the three queue markers are replaced by localized
		// titles, and a name with no marker comes back as is.
		String keyItemName = strName;
		if (keyItemName.contains("RecentlyQueue")) 
			keyItemName = WAApplication.me.getString(R.string.my_music_recently_played);
		else if(keyItemName.contains("WiimuCustomList")) {
			keyItemName = keyItemName.replace("WiimuCustomList_", "");
		} else if(keyItemName.contains("MyFavouriteQueue")) {
			keyItemName = WAApplication.me.getString(R.string.title_favourite);
		} else if(keyItemName.contains("_#~ttpodsearch")) {
			keyItemName = keyItemName.replace("_#~ttpodsearch", "");
		} else if(keyItemName.contains("_#~ttdt")) {
			keyItemName = keyItemName.replace("_#~ttdt", "");
		} else if(keyItemName.contains("_#~xmly")) {
			keyItemName = keyItemName.replace("_#~xmly", "");
		} else if(keyItemName.contains("_#~mytfcard")) {
			keyItemName = keyItemName.replace("_#~mytfcard", "");
		} else if(keyItemName.contains("_#~download")) {
			keyItemName = keyItemName.replace("_#~download", "");
		} else if(keyItemName.contains("_#~spotify")) {
			keyItemName = keyItemName.replace("_#~spotify", "");
		}
		
		return keyItemName;
	}
	
	public void showPresetItems(final Context context) {
		// context must be an Activity, since it is cast for the progress dialog. With no current
		// service provider nothing happens.
		final Activity activity = (Activity)context;
		DlnaServiceProvider provider = WAApplication.me.getCurrentServiceProvider();
		if(provider != null) {
			// 开始加载进度提示
			WAApplication.me.showProgDlg((Activity)context, true, activity.getString(R.string.pleasewait));
			// Fallback: if the key-mapping query never answers, the progress dialog is hidden
			// after 10 seconds.
			uihd.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.me.showProgDlg((Activity)context, false, null);
				}
			}, 10000);
		
			provider.makeDlnaGetKeyMapping(new IDlnaQueryListener() {
				@Override
				public void onSuccess(final Map datamap) {
					if(uihd == null)
						return;
					// Clears the 10-second timer and anything else pending on uihd before the
					// popup is scheduled.
					uihd.removeCallbacksAndMessages(null);
					try {
						// The mapping arrives as XML under "QueueContext"; a missing entry or a
						// parse error goes to onFailure, which hides the progress dialog.
						String xml = datamap.get("QueueContext").toString();
						final List<KeyItem> keyItems = KeyMappingQueueConstants.convertFromQueueContext(xml);

						uihd.post(new Runnable() {
							@Override
							public void run() {
								DlgPresetKey dlgPreset = DlgPresetKey.this;
								// 提示窗已在显示时不再重复显示
								if(dlgPreset == null || dlgPreset.isShowing())
									return;
								// cview supplies the window token for showAtLocation; setKeyItems
								// is called after showing and posts its own update, so the grid
								// fills one handler turn later.
								dlgPreset.showAtLocation(cview, Gravity.CENTER, 0, 0);
								dlgPreset.setKeyItems(keyItems);
							}
						});
					} catch (Exception e) {
						onFailure(e);
					}
					// This 1-second hide is posted after both the parse-success and the
					// parse-failure path.
					uihd.postDelayed(new Runnable() {
						@Override
						public void run() {
							WAApplication.me.showProgDlg((Activity)context, false, null);
						}
					}, 1000);
				}

				@Override
				public void onFailure(Throwable e) {
					uihd.removeCallbacksAndMessages(null);
					WAApplication.me.showProgDlg((Activity)context, false, null);
				}
			});
		}
	}
	
	/**
	 * 预置到指定按键
	 * @param activity
	 * @param dlgPreset :this
	 * @param listInfoItem :播放Item对象
	 * @param albumInfoList :在线电台信息列表
	 * @param presetPositionInfo :选择按键的位置信息
	 * @param keyItems :当前配键信息
	 */
	public static void presetAll(final Activity activity, final DlgPresetKey dlgPreset, ListInfoItem listInfoItem, final List<AlbumInfo> albumInfoList, final PresetPositionInfo presetPositionInfo, final List<KeyItem> keyItems) {
		// pos indexes keyItems, the trimmed key list, and must lie within it.
		final int pos = presetPositionInfo.getPosition();
		final String picUrl = presetPositionInfo.getPicUrl();
		final boolean isRadioPreset = presetPositionInfo.isRadioPreset();
		final boolean isClearFrontIcon = presetPositionInfo.isClearFrontIcon();
		final String metaData = presetPositionInfo.metaData;
		
		// 判断喜马拉雅音乐预置是否重复
		for (int i = 0; i < keyItems.size(); i++) {
			if (IPlayQueueTypeImpl.isExtXimalayaMusic(keyItems.get(i).Source)) {
				String tmpKeyName = listInfoItem.Name;
				if (tmpKeyName.equals(keyItems.get(i).Name) && !tmpKeyName.equals(keyItems.get(pos).Name)) {
					WAApplication.me.toastMessage(activity, true,activity.getString(R.string.preset_exists));
					return;
				}
			}
		}

		final ListInfoItem infoItem = listInfoItem;
		// The old name and picture URL are captured before the key is overwritten, because
		// clearFrontIcon needs them to evict the previous icon.
		final String delQueueName = keyItems.get(pos).Name;
		final String strFrontPicUrl = keyItems.get(pos).PicUrl;
		
		// 豆瓣/Pandora电台不设置删除队列名
		final String KeySource = keyItems.get(pos).Source;
		// For these two radio sources the push carries an empty delete-queue name; every other
		// source passes the old key name.
		if (IPlayQueueTypeImpl.isExtDoubanRadio(KeySource)||IPlayQueueTypeImpl.isExtPandoraRadio(KeySource)) {
			infoItem.setDelQueueName("");
		} else {
			infoItem.setDelQueueName(delQueueName);
		}
		// Mutates the KeyItem in place; refreshSuccessItems later finds the grid entry by this new
		// Name.
		keyItems.get(pos).Name = infoItem.Name;
		keyItems.get(pos).Source = infoItem.Source;
		keyItems.get(pos).PicUrl = picUrl;
		keyItems.get(pos).isRadioKey = isRadioPreset;
		if(isRadioPreset) {
			keyItems.get(pos).Metadata = metaData;
		}

		// A fresh Handler on the calling thread carries the 5-second progress timer and the push
		// result.
		final Handler uihd = new Handler();
		// 开始加载进度提示
		presetKeyLoadingPreparing(activity, uihd);

		// The push position is pos + 1, so trimmed index 0 is sent as 1.
		presetMusics(uihd, infoItem, albumInfoList, keyItems, pos+1, new IDlnaQueryListener() {
			@Override
			public void onSuccess(Map datamap) {
				WAApplication.me.showProgDlg(activity, false, null);
				WAApplication.me.toastMessage(activity, true, activity.getString(R.string.preset_ok));
				// The grid is only touched when a dialog was supplied and icon clearing was
				// requested; presetAt passes null here.
				if (isClearFrontIcon && dlgPreset != null) {
					dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
					dlgPreset.refreshSuccessItems(keyItems.get(pos));
				}
			}
			
			@Override
			public void onFailure(Throwable e) {
				WAApplication.me.showProgDlg(activity, false, null);
				WAApplication.me.toastMessage(activity, true, activity.getString(R.string.preset_failed));
			}
		});
	}
	
	/**
	 * 预置提示进度加载条提示
	 * @param activity
	 * @param uihd
	 */
	private static void presetKeyLoadingPreparing(final Context activity, final Handler uihd ) {
		// 开始加载进度提示
		WAApplication.me.showProgDlg((Activity)activity, true, activity.getString(R.string.pleasewait));
		// Hides the progress dialog after 5 seconds unless presetMusics clears the timer first by
		// emptying uihd.
		uihd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.me.showProgDlg((Activity)activity, false, null);
			}
		}, 5000);
	}
	
	/***
	 * 推送预置指令
	 * @param uihd
	 * @param listInfoItem
	 * @param albumInfoList
	 * @param keyItems
	 * @param position
	 * @param listener
	 */
	private static void presetMusics(final Handler uihd, ListInfoItem listInfoItem,
			List<AlbumInfo> albumInfoList, List<KeyItem> keyItems, int position,
			final IDlnaQueryListener listener) {
		
		// Both outcomes drop uihd's pending progress timer and then post to uihd, so listener runs
		// on the handler's thread; a null listener ignores the result.
		MusicPushHelper.presetMusics(listInfoItem, albumInfoList, keyItems, position, new IDlnaQueryListener() {
			@Override
			public void onSuccess(final Map datamap) {
				if(uihd == null)
					return;
				uihd.removeCallbacksAndMessages(null); 
				uihd.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onSuccess(datamap);
					}
				});
			}

			@Override
			public void onFailure(final Throwable e) {
				if(uihd == null)
					return;
				uihd.removeCallbacksAndMessages(null); 
				uihd.post(new Runnable() {
					@Override
					public void run() {
						if(listener != null){
							e.printStackTrace();
							listener.onFailure(e);
						}
					}
				});
			}
		});
	}
	
	/***
	 * 预置
	 * @param activity
	 * @param listInfoItem  播放Item对象
	 */
	public static void presetAt(final Activity activity, final ListInfoItem listInfoItem, final List<AlbumInfo> albumInfoList, final PresetPositionInfo presetPositionInfo) {
		DlnaServiceProvider provider = WAApplication.me.getCurrentServiceProvider();
		if(provider != null) {
			final Handler uihd = new Handler();
			// The popup is created before the query and shown only when the target key already has
			// a name.
			final DlgReplacePresetPopup popup = new DlgReplacePresetPopup(activity);

			// 开始加载进度提示
			WAApplication.me.showProgDlg(activity, true, activity.getString(R.string.pleasewait));
			// 10-second fallback hide; on success it is replaced by a 1-second hide.
			uihd.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.me.showProgDlg(activity, false, null);
				}
			}, 10000);
		
			provider.makeDlnaGetKeyMapping(new IDlnaQueryListener() {
				@Override
				public void onSuccess(final Map datamap) {
					uihd.removeCallbacksAndMessages(null);
					uihd.postDelayed(new Runnable() {
						@Override
						public void run() {
							WAApplication.me.showProgDlg(activity, false, null);
						}
					}, 1000);
					
					try {
						String xml = datamap.get("QueueContext").toString();
						final List<KeyItem> keyItems = getVaildKeyMappingList(KeyMappingQueueConstants.convertFromQueueContext(xml));
						uihd.post(new Runnable() {
							@Override
							public void run() {
								// pos indexes the trimmed list from getVaildKeyMappingList, so
								// with five or more device entries it ranges from 0 to 3.
								int pos = presetPositionInfo.getPosition();
								KeyItem destKeyItem = keyItems.get(pos);
								String strName = getKeyItemName(activity, destKeyItem);
								// A blank key is preset at once; a named key asks first, and
								// cancelling leaves the device as it was. presetAll gets no
								// dialog, so no grid refresh or icon eviction follows.
								if(!destKeyItem.hasName()) {
									presetAll(activity, null, listInfoItem, albumInfoList, presetPositionInfo, keyItems);
								} else {// 弹出一个已存在的预置项冲掉提示框
									popup.setTitle(strName);
									popup.setOnClickBtnListener(new DlgReplacePresetPopup.IOnClickBtnListener() {
										@Override
										public void onConfirm(final Dialog dlg) {
											presetAll(activity, null, listInfoItem, albumInfoList, presetPositionInfo, keyItems);
											dlg.dismiss();
										}
										@Override
										public void onCancel(final Dialog dlg) {
											dlg.dismiss();
										}
									});
									popup.show();
								}
							}
						});
					} catch (Exception e) {
						onFailure(e);
					}
				}

				@Override
				public void onFailure(Throwable e) {
					uihd.removeCallbacksAndMessages(null);
					WAApplication.me.showProgDlg(activity, false, null);
				}
			});
		}
	}
	
	public static void presetRadioAt(final Activity activity, final DlgPresetKey dlgPreset, final ListInfoItem listInfoItem, final AlbumInfo albumInfo, final PresetPositionInfo presetPositionInfo, final List<KeyItem> keyItems) {
		// position indexes keyItems and is also passed unchanged as the push position.
		final int position = presetPositionInfo.position;
		final Handler uihd = new Handler();
		// 开始加载进度提示
		presetKeyLoadingPreparing(activity, uihd);
		
		final KeyItem item = keyItems.get(position);
		final String delQueueName = item.Name;
		final String destSource = listInfoItem.Source;
		final String strFrontPicUrl = item.PicUrl;
		final boolean isClearFrontIcon = presetPositionInfo.clearFrontIcon; 
		
		boolean hasSameKeyItem = false;
		int index = -1;
		// Finds the first key whose Source contains, or is contained in, the new source and whose
		// Name equals albumInfo.title. Any string contains the empty string, so a key with an
		// empty Source passes the source test and is decided by the title alone.
		for (int i = 0; i < keyItems.size(); i++) {
			if(destSource.contains(keyItems.get(i).Source) || keyItems.get(i).Source.contains(destSource)) {
				final String destItemName = albumInfo.title;
				if(destItemName.equals(keyItems.get(i).Name)) {
					hasSameKeyItem = true;
					index = i;
					break;
				}
			}
		}
		
		// Re-presetting a station onto the key that already holds it (index equals position) is
		// allowed; a match on another key is refused.
		if (hasSameKeyItem && index != position) {
			// 重复预置提示
			WAApplication.me.toastMessage(activity, true, activity.getString(R.string.preset_exists));
			uihd.removeCallbacksAndMessages(null);
			WAApplication.me.showProgDlg(activity, false, null);
		} else {
			// The target KeyItem is filled in place, with the URL and title XML-encoded, before
			// the push, so keyItems already holds the new values when presetRadio reads it.
			item.isRadioKey = true;
			item.PicUrl = presetPositionInfo.picUrl;
			item.Source = listInfoItem.Source;
			item.Url = PlayQueueXmlCreator.XMLUtil.Encode(albumInfo.playUri);
			item.Name = XmlUtilPlayQueue.Encode(albumInfo.title);
			item.Metadata = presetPositionInfo.metaData;

			MusicPushHelper.presetRadio(listInfoItem, keyItems, position, new IDlnaQueryListener() {
				@Override
				public void onSuccess(Map datamap) {
					// The toast and the hide happen directly in the callback, while the icon
					// eviction and grid refresh are posted to uihd.
					uihd.removeCallbacksAndMessages(null);
					WAApplication.me.showProgDlg(activity, false, null);
					uihd.post(new Runnable() {
						@Override
						public void run() {
							// 清除前一个图标
							if (isClearFrontIcon && dlgPreset != null) {
								dlgPreset.clearFrontIcon(delQueueName, strFrontPicUrl);
								dlgPreset.refreshSuccessItems(item);
							}
						}
					});
					WAApplication.me.toastMessage(activity, true, activity.getString(R.string.preset_ok));
				}
				@Override
				public void onFailure(Throwable e) {
					uihd.removeCallbacksAndMessages(null);
					WAApplication.me.showProgDlg(activity, false, null);
					WAApplication.me.toastMessage(activity, true, activity.getString(R.string.preset_failed));
				}
			});
		}
	}

	/**
	 * 获取有效的预置键集合
	 * @param list ：设备配键集合
	 */
	private static List<KeyItem> getVaildKeyMappingList(List<KeyItem> list){
		// Used by presetAt so that the chosen position indexes the same up-to-four keys that
		// setKeyItems puts in the grid.
		List<KeyItem> tmpKeyItems = new ArrayList<KeyItem>();
		if(list.size() == 0) {
            for(int i = 0; i < 4; i++) {
            	tmpKeyItems.add(new KeyItem());
            }
		} else {
			// Same trimming as setKeyItems: entry 0 is skipped and at most entries 1 to 4 are kept
			// as a backed view, and none give four blank keys.
			tmpKeyItems = list.subList(1, Math.min(list.size(), 5));
		}
		return tmpKeyItems;
	}

	/**
	 * Preset Position for Model
	 */
	public static class PresetPositionInfo {
		
		/**
		 * position indexes the trimmed key list. The three-argument constructor leaves
		 * isRadioPreset false and metaData empty, and the outer class reads these fields directly
		 * as well as through the getters.
		 */
		private int position = 0;
		private String picUrl = "";
		private boolean isRadioPreset = false;
		private boolean clearFrontIcon = false;
		private String metaData = "";
		
		public PresetPositionInfo(int position, String picUrl, boolean clearFrontIcon) {
			this.position = position;
			this.picUrl = picUrl;
			this.clearFrontIcon = clearFrontIcon;
		}
		
		public PresetPositionInfo(int position, String picUrl, boolean isRadioPreset, boolean clearFrontIcon, String metaData) {
			this.position = position;
			this.picUrl = picUrl;
			this.isRadioPreset = isRadioPreset;
			this.clearFrontIcon = clearFrontIcon;
			this.metaData = metaData;
		}

		public int getPosition() {
			return position;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public boolean isRadioPreset() {
			return isRadioPreset;
		}

		public boolean isClearFrontIcon() {
			return clearFrontIcon;
		}
		
		public String getMetaData() {
			return metaData;
		}
	}
}
