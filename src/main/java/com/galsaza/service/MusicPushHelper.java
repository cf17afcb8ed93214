/*
 * Static helpers that send play-queue, key-preset and download or media requests to a DLNA service
 * provider, usually the one returned by WAApplication.me.GetCurrentServerProvider(). Most methods
 * check for a provider first; without one they either do nothing or report a failure to the
 * listener they were given. Playback methods build queue XML with PlayQueueXmlCreator, pass it to
 * the provider, and then record the starting track's URI on the current device's devInfoExt.
 * Asynchronous results come back through listener callbacks, and download or media responses are
 * parsed from ActionInvocation outputs with ParserDowloadXml2ItemInfo. Two static fields are
 * shared: ST, set when a segmented play starts, and queryLastDate, set on each current-queue
 * query.
 */
package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItem;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.WifiIPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.jupnp.model.action.ActionInvocation;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.mediamanager.ParserDowloadXml2ItemInfo;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.xml.sax.SAXException;

public class MusicPushHelper {
    
    /**
     * Milliseconds timestamp that playQueueWithSegment sets just before it builds a queue, and
     * only when a provider exists.
     */
    public static long ST = 0;

    
    /**
     * Plays the named queue from a zero-based playIndex. The provider receives playIndex + 1, so
     * playIndex 0 is sent as 1. Without a provider the call is ignored.
     */
    public static void playQueue(String QueueName, int playIndex) {
        if (WAApplication.me.GetCurrentServerProvider() != null)
            WAApplication.me.GetCurrentServerProvider().makeDlnaPlayQueueWithIndex(QueueName, playIndex + 1);
    }
    
    // 查询当前播放队列
    public static void queryCurrentQueue(DlnaServiceProvider.IQueryCurrentQueue query) {
        // Without a provider, the query callback is never invoked.
        if (WAApplication.me.GetCurrentServerProvider() != null)
            WAApplication.me.GetCurrentServerProvider().makeDlnaBrowseCurrentQueue(query);
    }
    
    /**
     * The provider gets a null listener, so the caller learns nothing about success or failure.
     */
    public static void backupQueue(String QueueContext) {
        if (WAApplication.me.GetCurrentServerProvider() != null)
            WAApplication.me.GetCurrentServerProvider().makeDlnaBackUpQueue(QueueContext, null);
    }

    // Builds a queue of at most 100 tracks starting at playIndex and plays it in two segments
    public static void playQueueWithSegment(SourceItemBase baseItem, List<AlbumInfo> playingList, int playIndex) {
        // Without a provider, nothing happens, not even the ST update. An empty or null list, or a
        // playIndex at or past the end, also does nothing.
        if (WAApplication.me.GetCurrentServerProvider() != null) {
            ST = System.currentTimeMillis();
            if (playingList != null && playingList.size() > 0) {
                if (playIndex < playingList.size()) {
                    List<AlbumInfo> albumList;
                    List<AlbumInfo> albumListFirst = new ArrayList<AlbumInfo>();
                    List<AlbumInfo> albumListAppend = new ArrayList<AlbumInfo>();

                    // curIP is looked up only for the external local queue. For any other source
                    // it stays null, and getLocalAlbumInfo then returns each item unchanged
                    // without using it.
                    String curIP = null;
                    if (baseItem.Source.equals(IPlayQueueTypeImpl.ExtLocalQueue))
                        curIP = WifiIPUtil.makeIPV4IP(WAApplication.me);

                    // For lists of 100 or fewer, the list is rotated so the chosen track comes
                    // first. For example, size 5 with playIndex 2 gives tracks [2,3,4,0,1]. Every
                    // track is kept.
                    if (playingList.size() <= 100) {
                        List<AlbumInfo> tmpAlbumList = new ArrayList<AlbumInfo>();
                        List<AlbumInfo> tmpFirstAlbumList = new ArrayList<AlbumInfo>();
                        for (int i = 0; i < playingList.size(); i++) {
                            if (i >= playIndex) {
                                tmpFirstAlbumList.add(getLocalAlbumInfo(baseItem.Source, curIP, playingList.get(i)));
                            } else {
                                tmpAlbumList.add(getLocalAlbumInfo(baseItem.Source, curIP, playingList.get(i)));
                            }
                        }

                        albumList = new ArrayList<AlbumInfo>();
                        albumList.addAll(tmpFirstAlbumList);
                        albumList.addAll(tmpAlbumList);
                    } else {
                        // For longer lists, tracks are taken from playIndex onward, and if fewer
                        // than 100 remain, the gap is filled from the start of the list. Size 150
                        // with playIndex 20 gives tracks 20..119. Size 150 with playIndex 120
                        // gives 30 tracks (120..149) followed by 70 (0..69), so exactly 100.
                        List<AlbumInfo> tmpPlayingList = playingList.subList(playIndex, playingList.size());
                        albumList = new ArrayList<AlbumInfo>();
                        if (tmpPlayingList.size() >= 100) {
                            for (AlbumInfo item : tmpPlayingList.subList(0, 100)) {
                                albumList.add(getLocalAlbumInfo(baseItem.Source, curIP, item));
                            }
                        } else if (tmpPlayingList.size() < 100) {
                            // 100 - tmpPlayingList.size() is always below the list size here,
                            // because the list has more than 100 items. The subList bound
                            // therefore stays valid.
                            List<AlbumInfo> tmpPlayingListPrev = playingList.subList(0, 100 - tmpPlayingList.size());
                            for (AlbumInfo item : tmpPlayingList) {
                                albumList.add(getLocalAlbumInfo(baseItem.Source, curIP, item));
                            }
                            for (AlbumInfo item : tmpPlayingListPrev) {
                                albumList.add(getLocalAlbumInfo(baseItem.Source, curIP, item));
                            }
                        }
                    }

                    // After rotation the chosen track is at position 0 of albumList. The track URI
                    // recorded below is read from that position.
                    playIndex = 0;

                    // The first segment always holds two entries. A single track is put in twice
                    // and the appended segment stays empty. Otherwise entries 0 and 1 form the
                    // first segment and the rest, up to 98, are appended. For [2,3,4,0,1] that
                    // gives first [2,3] and appended [4,0,1].
                    if (albumList.size() == 1) {
                        albumListFirst.add(albumList.get(0));
                        albumListFirst.add(albumList.get(0));
                    } else {
                        albumListFirst.add(albumList.get(0));
                        albumListFirst.add(albumList.get(1));
                        for (int i = 2; i < albumList.size(); i++) {
                            albumListAppend.add(albumList.get(i));
                        }
                    }

                    DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
                    if (provider != null) {

                        String queueContext;
                        String queueContextAppended;

                        // Tidal and iHeartRadio sources use their own XML builders. Every other
                        // source, including the local queue, uses the generic one. Both segments
                        // are built with the same builder.
                        if (baseItem.Source.equals("Tidal")) {
                            queueContext = PlayQueueXmlCreator.createXml4CreateTidalQueue(baseItem, albumListFirst);
                            queueContextAppended = PlayQueueXmlCreator.createXml4CreateTidalQueue(baseItem,
                                    albumListAppend);
                        } else if (baseItem.Source.equals("iHeartRadio")) {
                            queueContext = PlayQueueXmlCreator.createXml4CreateIHeartRadioQueue(baseItem, albumListFirst);
                            queueContextAppended = PlayQueueXmlCreator.createXml4CreateIHeartRadioQueue(baseItem,
                                    albumListAppend);
                        } else {
                            queueContext = PlayQueueXmlCreator.createXml4CreateQueue(baseItem, albumListFirst);
                            queueContextAppended = PlayQueueXmlCreator.createXml4CreateQueue(baseItem, albumListAppend);
                        }

                        // The index sent here is 1, the same value playQueue sends for playIndex
                        // 0. The device is therefore pointed at the first entry of the rotated
                        // queue.
                        provider.makeDlnaPlaySegement(queueContext, queueContextAppended, baseItem.Name, 1);
                        
                        // curdev.devInfoExt is used without a null check. Only a null
                        // CurrentDevice skips recording the track URI.
                        DeviceItem curdev = WAApplication.me.CurrentDevice;
                        if (curdev != null) {
                            DeviceInfoExt devInfoExt = curdev.devInfoExt;
                            devInfoExt.setDlnaTrackURI(albumList.get(playIndex).playUri);
                        }
                    }
                }
            }
        }
    }

    // For the local queue, rewrite the URIs to the current IP
    public static AlbumInfo getLocalAlbumInfo(String sourceName, String curIP, AlbumInfo albumInfo) {
        // For the external local queue, a new AlbumInfo is filled from the given one through
        // parse, and its playUri and albumArtURI are rewritten with curIP. Only the new object's
        // fields are reassigned. For any other source, the same object that was passed in is
        // returned.
        AlbumInfo info;
        if (sourceName.equals(IPlayQueueTypeImpl.ExtLocalQueue)) {
            info = new AlbumInfo();
            info.parse(albumInfo);
            info.playUri = MusicUpdateHelper.getLocalIPUrl(curIP, info.playUri);
            info.albumArtURI = MusicUpdateHelper.getLocalIPUrl(curIP, info.albumArtURI);
        } else {
            info = albumInfo;
        }

        return info;
    }

    /**
     * Builds the queue from ContentItems, skips container items, and rotates the list so items
     * from playIndex onward come first. For example, [A, B(container), C, D] with playIndex 1
     * gives [C, D, A]. At least one non-container item is needed, because get(0) is read below.
     * playIndex must be between 0 and the list size, or subList throws.
     */
    public static void playQueueMDSWithSegment(SourceItemBase baseItem, List<ContentItem> playingList, int playIndex) {

        List<ContentItem> before = playingList.subList(0, playIndex);
        List<ContentItem> after = playingList.subList(playIndex, playingList.size());
        List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
        for (ContentItem item : after) {
            if (!item.isContainer()) {
                albumInfos.add(AlbumInfo.convertFromItem(item.getItem()));
            }
        }

        for (ContentItem item : before) {
            if (!item.isContainer()) {
                albumInfos.add(AlbumInfo.convertFromItem(item.getItem()));
            }
        }
        List<AlbumInfo> albumListFirst;
        List<AlbumInfo> albumListAppend;

        // With a single track, add the first track again so the first segment holds two
        if (albumInfos.size() == 1) {
            // albumListFirst is a subList view, so adding to it also inserts into albumInfos. Both
            // then hold the track twice.
            albumListFirst = albumInfos.subList(0, 1);
            albumListFirst.add(albumListFirst.get(0));
            albumListAppend = new ArrayList<AlbumInfo>();
        } else if (albumInfos.size() == 2) {
            albumListFirst = albumInfos.subList(0, 2);
            albumListAppend = new ArrayList<AlbumInfo>();
        } else {
            albumListFirst = albumInfos.subList(0, 2);
            // The first segment takes 2 items and the appended segment at most 98 (indexes 2..99),
            // so no more than 100 tracks are sent. Items past index 99 are dropped.
            if (albumInfos.size() > 100) {
                albumListAppend = albumInfos.subList(2, 100);
            } else {
                albumListAppend = albumInfos.subList(2, albumInfos.size());
            }
        }

        DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
        if (provider != null) {
            // Unlike playQueueWithSegment, this path always uses the generic XML builder, whatever
            // baseItem.Source is.
            String queueContext = PlayQueueXmlCreator.createXml4CreateQueue(baseItem, albumListFirst);
            String queueContextAppended = PlayQueueXmlCreator.createXml4CreateQueue(baseItem, albumListAppend);
            provider.makeDlnaPlaySegement(queueContext, queueContextAppended, baseItem.Name, 1);

            DeviceItem curdev = WAApplication.me.CurrentDevice;
            if (curdev != null) {
                DeviceInfoExt devInfoExt = curdev.devInfoExt;
                // albumInfos.get(0) is the first non-container item at or after playIndex. If that
                // range has none, it is the first non-container item before playIndex.
                devInfoExt.setDlnaTrackURI(albumInfos.get(0).playUri);
            }
        }
    }

    /*
     * 清除key预设
     */
    public static void presetClearKey() {

        // Sends a key-mapping set with both arguments null. There is no listener, so the outcome
        // is not reported.
        if (WAApplication.me.GetCurrentServerProvider() != null)
            WAApplication.me.GetCurrentServerProvider().makeDlnaSetKeyMapping(null, null);
    }

    /*
     * 预设电台到key
     */
    public static void presetRadio(ListInfoItem infoItem, List<KeyItem> keyItems, int index,
            IDlnaQueryListener listener) {

        // Forwards the radio preset for key index to the provider. Without a provider the listener
        // is never called, and the same holds for the other preset methods below.
        DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();

        if (provider != null) {

            provider.makeDlnaPresetQueueWithRadios(infoItem, keyItems, index, listener);
        }
    }

    /*
     * 预设音乐到key
     */
    public static void presetMusics(ListInfoItem infoItem, List<KeyItem> keyItems, int index,
            IDlnaQueryListener listener) {

        DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();

        if (provider != null) {
            // This overload passes no track list, unlike the overload below, which forwards an
            // explicit list of AlbumInfo.
            provider.makeDlnaPresetQueueWithMusics(infoItem, keyItems, index, listener);
        }
    }

    // 预设歌曲列表到key
    public static void presetMusics(ListInfoItem infoItem, List<AlbumInfo> list, List<KeyItem> keyItems, int index,
            IDlnaQueryListener listener) {

        DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();

        if (provider != null) {
            // Same request as the overload above, but with the caller's track list sent as the
            // preset contents.
            provider.makeDlnaPresetQueueWithMusics(infoItem, list, keyItems, index, listener);
        }
    }

    /*
     * 预设TFCard歌曲到key
     */
    public static void presetTFCardMusics(ListInfoItem infoItem, List<AlbumInfo> list, List<KeyItem> keyItems,
            int index, IDlnaQueryListener listener) {

        DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
        if (provider != null) {
            // Uses the provider's separate TF-card preset call with the given track list.
            provider.makeDlnaPresetQueueWithTFCardMusics(infoItem, list, keyItems, index, listener);
        }
    }

    /*
     * 预设其他自定义歌曲到key
     */
    public static void presetOtherCustomMusics(ListInfoItem infoItem, List<AlbumInfo> albumList,
            List<KeyItem> keyItems, int index, IDlnaQueryListener listener) {

        DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();

        if (provider != null) {
            // Forwards an arbitrary album list as a custom preset through the provider's
            // custom-preset call.
            provider.makeDlnaOtherCustomPresetQueueWithMusics(infoItem, albumList, keyItems, index, listener);
        }
    }

    /*
     * 预设Spotify item
     */
    public static void setSpotifyPreset(List<KeyItem> list, int currentKeyIndex, IDlnaQueryListener listener) {
        // Unlike the other preset methods, a missing provider is reported through
        // listener.onFailure. The listener must therefore be non-null.
        DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
        if (provider == null) {
            listener.onFailure(new Throwable("Set Spotify Preset Failed."));
        } else
            provider.makeSetSpotifyPreset(list, currentKeyIndex, listener);
    }

    /*
     * 获取当前设备的Key预设
     */
    public static void getKeyMapping(final OnGetKeyMappingListener listener) {

        // A missing provider is reported only when a listener exists. The request itself goes to
        // the current device's provider.
        if (WAApplication.me.GetCurrentServerProvider() == null) {
            if (listener != null) {
                listener.onFailed(new Exception(" has no dlna provider"));
            }
        } else {
            WAApplication.me.GetCurrentServerProvider().makeDlnaGetKeyMapping(new IDlnaQueryListener() {

                @Override
                public void onSuccess(Map datamap) {
                    if (listener != null) {
                        try {

                            // The response map must hold a "QueueContext" entry. If it is absent,
                            // the null value's toString throws, and the catch below turns that
                            // into onFailed, as it does for a conversion error.
                            listener.onSuccess(KeyMappingQueueConstants.convertFromQueueContext(datamap.get(
                                    "QueueContext").toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Calls this anonymous listener's own onFailure, which forwards the
                            // error to the caller's listener.onFailed.
                            onFailure(e);
                        }

                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            });
        }
    }

    /*
     * 根据指定的设备获取该设备的Key预设
     */
    public static void getKeyMapping(DeviceItem operation, final OnGetKeyMappingListener listener) {

        // Unlike the overload above, the provider is looked up in DlnaServiceProviderPool by the
        // device's uuid. Key mappings can therefore be read from a device other than the current
        // one.
        if (operation == null && listener != null) {
            listener.onFailed(new IllegalArgumentException("Device operation is  null"));
        } else {
            final DlnaServiceProvider provider = DlnaServiceProviderPool.me().getDlnaHelper(operation.uuid);
            if (provider == null) {
                // This branch calls the listener without a null check, unlike the callbacks below.
                listener.onFailed(new IllegalArgumentException("Device operation dlnaSerivceProvider is  null"));
            } else {
                provider.makeDlnaGetKeyMapping(new IDlnaQueryListener() {

                    @Override
                    public void onSuccess(Map datamap) {
                        if (listener != null) {
                            try {

                                // Same parsing as the current-device overload: a missing
                                // "QueueContext" or a conversion error ends in listener.onFailed.
                                listener.onSuccess(KeyMappingQueueConstants.convertFromQueueContext(datamap.get(
                                        "QueueContext").toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                onFailure(e);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (listener != null) {
                            listener.onFailed(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * The callback interface for key mapping
     */
    public interface OnGetKeyMappingListener {
        /**
         * Receives the key presets decoded from the device's queue context.
         */
        public void onSuccess(List<KeyItem> list);

        /**
         * Receives either a lookup failure or the exception thrown while decoding the response.
         */
        public void onFailed(Throwable t);
    }
    
    /**
     * Starts at class-load time and is overwritten with the current time on every call to
     * queryCurrentQueueAndReplaceLocalQueue.
     */
    public static Date queryLastDate = new Date(System.currentTimeMillis());
    // Query current queue list and replace old queue info on server end.
    public static void queryCurrentQueueAndReplaceLocalQueue(final boolean isRadio, final DlnaServiceProvider.IQueryCurrentQueue query) {
        long l = new Date(System.currentTimeMillis()).getTime() - queryLastDate.getTime();

        // queryLastDate is updated before the provider check, so a call that fails for lack of a
        // provider still counts as the last query.
        queryLastDate = new Date(System.currentTimeMillis());
        final DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
        if (provider == null)
            query.onFailure(new Exception("queryCurrentQueueAndReplaceLocalQueue Failed."));
        else {
            provider.makeDlnaBrowseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {

                @Override
                public void onSuccess(SourceCurrentQueueItem currentQueueItem) {
                    
                    // The caller is told about the queue before any local-queue replacement
                    // starts. It therefore sees the queue as the device reported it, not as
                    // rewritten.
                    if (query != null) {
                        query.onSuccess(currentQueueItem);
                    }

                    if (currentQueueItem.tracksList.size() > 0) {
                        String currentQueueName = currentQueueItem.Name;
                        List<AlbumInfo> playingList = new ArrayList<AlbumInfo>();

                        for (int i = 0; i < currentQueueItem.tracksList.size(); i++) {
                            AlbumInfo item = currentQueueItem.tracksList.get(i);
                            // Each track returned by the device is tagged with the queue name as
                            // its sourceType, changing the AlbumInfo objects inside
                            // currentQueueItem.tracksList.
                            item.sourceType = currentQueueName;
                            playingList.add(item);
                        }

                        // Replacement happens only for an external local queue, and only while
                        // WAApplication.me.needReplaceCurrentQueue is set. Other queues are
                        // reported and left alone.
                        if (IPlayQueueTypeImpl.isExtLocalQueue(currentQueueName)) {
                            if (WAApplication.me.needReplaceCurrentQueue) {
                                playingList = MusicUpdateHelper.replaceAllLocal(playingList);

                                String queueName = currentQueueName;
                                String sourceName = queueName;

                                // The queue is rebuilt under its own name, with Source equal to
                                // that name, an empty SearchUrl and the caller's isRadio flag.
                                SourceItemBase baseItem = new SourceItemBase();
                                baseItem.Name = queueName;
                                baseItem.Source = sourceName;
                                baseItem.SearchUrl = "";
                                baseItem.isRadio = isRadio;

                                String queueContext = PlayQueueXmlCreator.createXml4CreateQueue(baseItem, playingList);
                                if (provider == null) {
                                    query.onFailure(new Exception("queryCurrentQueueAndReplaceLocalQueue provider is null."));
                                } else {
                                    provider.makeDlnaReplaceQueue(queueContext, new IDlnaQueryListener() {

                                        @Override
                                        public void onSuccess(Map datamap) {
                                            // The flag is cleared only after the device accepts
                                            // the replacement. After a failure it stays set, so
                                            // the next query tries the replacement again.
                                            WAApplication.me.needReplaceCurrentQueue = false;
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    if (query != null)
                        query.onFailure(e);
                }
            });
        }
    }

    /*
     * Append a track to the current queue relative to the current queue index
     */
    public static void appendTracksInQueueEx(final AlbumInfo albumInfo, final boolean isRadio,final int direction, final IDlnaQueryListener listener) {
        // Without a provider, nothing is sent and the listener is not called.
        final DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
        if (provider != null) {
            provider.makeDlnaGetQueueIndex(new IDlnaQueryListener() {
                @Override
                public void onSuccess(Map datamap) {
                    // The current index is read from the "CurrentIndex" output. Integer.parseInt
                    // throws if that value is not a whole number, for example "2" works but "2.0"
                    // does not.
                    String strIndex = datamap.get("CurrentIndex").toString();
                    int tmpIndex = Integer.parseInt(strIndex);

                    // The track is wrapped as an append to "CurrentQueue" with empty extra fields.
                    // It is placed relative to tmpIndex in the given direction, and the final
                    // result goes to the caller's listener.
                    provider.makeDlnaAppendTracksInQueueEx(
                            PlayQueueXmlCreator.createXml4AppendTracksInQueueEx("CurrentQueue", "", "", isRadio ,albumInfo),
                            tmpIndex, direction, listener);
                    
                }

                @Override
                public void onFailure(Throwable e) {
                    // The provider's original error is replaced by a generic "GetQueueIndex
                    // Failed." exception.
                    listener.onFailure(new Exception("GetQueueIndex Failed."));
                }
            });
        }
    }
    
    // 删除播放队列歌曲
  	public static void removeTracksInQueue(int startIndex,int endIndex,final IDlnaQueryListener listener) {
  		// Passes startIndex and endIndex through unchanged and relays both results to listener.
  		// Without a provider the listener is never called.
  		final DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
  		if (provider != null) {
  			provider.makeDlnaRemoveTracksInQueue(startIndex,endIndex, new IDlnaQueryListener() {
  				@Override
  				public void onSuccess(Map datamap) {
  					listener.onSuccess(datamap);
  				}
  				@Override
  				public void onFailure(Throwable e) {
  					listener.onFailure(e);
  				}
  			});
  		}
  	}

    /**
     * Unlike the other segmented plays, the whole list is sent in one queue without rotation or a
     * size cap. The device index is playIndex + 1, and playIndex must be a valid index
     * into playingList.
     */
    public static void playQueueWithTFCardSegment(String queueName,String sourceName,String searchUrl,List<AlbumInfo> playingList,int playIndex){
    	// WAApplication.me.CurrentDevice is dereferenced without a null check after the queue is
    	// sent.
    	if (WAApplication.me.GetCurrentServerProvider() != null) {

            DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
            if (provider != null) {

                String queueContext  = PlayQueueXmlCreator.createXml4CreateTFCardQueue(queueName,sourceName,searchUrl,playingList);
                provider.makeDlnaPlayTFCardSegement(queueContext, queueName, playIndex+1);
               DeviceInfoExt devInfoExt = WAApplication.me.CurrentDevice.devInfoExt;
               devInfoExt.setDlnaTrackURI(playingList.get(playIndex).playUri);
            }
        }
    }
  	
    /**
     * Wraps makeDlnaBrowseCurrentQueue so that any provider error reaches the caller as a generic
     * "Browse Current Queue Failed." exception.
     */
    public static void browseCurrentQueue(final DlnaServiceProvider.IQueryCurrentQueue currentQueueListener)
	{
		DlnaServiceProvider provider = WAApplication.me.GetCurrentServerProvider();
		// A missing provider calls onFailure with null, so the listener must accept a null
		// Throwable.
		if(provider == null)
			currentQueueListener.onFailure(null);
		else
		{
			provider.makeDlnaBrowseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {

				@Override
				public void onSuccess(SourceCurrentQueueItem currentQueueItem) {
					currentQueueListener.onSuccess(currentQueueItem);
				}

				@Override
				public void onFailure(Throwable e) {
					currentQueueListener.onFailure(new Exception("Browse Current Queue Failed."));
				}
			});
		}
	}
    
    /**
     * A missing provider is reported as an IllegalAccessException when a listener exists.
     * Otherwise the album list and listener go to the provider unchanged.
     */
    public static void createDownloadTask(List<AlbumInfo> albumList, IDlnaQueryListener listener){
		if (WAApplication.me.GetCurrentServerProvider() == null) {
			if (listener != null) {
				listener.onFailure(new IllegalAccessException("dlna provider is null"));
			}
		} else {
			WAApplication.me.GetCurrentServerProvider().makeCreateDownloadTask(albumList, listener);
		}
	}
    
    /**
     * onSuccess gets text: the delete methods pass fixed success messages, and getMediaDiskInfo
     * passes its parsed disk-info result.
     */
    public interface IDownloadToastMessageListener{
    	public void onSuccess(String message);
    	public void onFailed(Throwable e);
    }
    
    /**
     * The task ID, delete-file flag and task context are passed through unchanged. The provider's
     * ActionInvocation is turned into the fixed message "Delete Download Task Success.".
     */
    public static void deleteDownloadTask(String taskID_in,int deleteFile_in, String taskContext_in, final IDownloadToastMessageListener listener){
		if (WAApplication.me.GetCurrentServerProvider() == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("deletedownload task provider is null"));
			}
		} else {
			WAApplication.me.GetCurrentServerProvider().makeDeleteDownloadTask(taskID_in, deleteFile_in, taskContext_in,new DlnaServiceProvider.IDownloadTaskListener(){

				@Override
				public void onSuccess(ActionInvocation invocation) {
					listener.onSuccess("Delete Download Task Success.");
				}

				@Override
				public void onFailed(Throwable t) {
					listener.onFailed(t);
				}});
		}
    }
    
    /**
     * Deletes a media entry through makeDeleteMedia. On success the listener gets "Delete Success"
     * instead of the invocation.
     */
    public static void deleteDeleteMedia(String objectID_in, String mediaType_in, String filter_in, String fileID_in, final IDownloadToastMessageListener listener){
		if (WAApplication.me.GetCurrentServerProvider() == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("service provider is null"));
			}
		} else {
			WAApplication.me.GetCurrentServerProvider().makeDeleteMedia(objectID_in, mediaType_in, filter_in, fileID_in, new DlnaServiceProvider.IDownloadTaskListener(){

				@Override
				public void onSuccess(ActionInvocation invocation) {
					listener.onSuccess("Delete Success");
				}

				@Override
				public void onFailed(Throwable t) {
					listener.onFailed(t);
				}});
		}
    }
    
    /**
     * Fire-and-forget: no listener is involved, and a missing provider makes the call do nothing.
     */
    public static void pauseDownloadTask( String taskID_in, String taskContext_in){
    	if (WAApplication.me.GetCurrentServerProvider() != null) {
    		WAApplication.me.GetCurrentServerProvider().makePauseDownloadTask(taskID_in, taskContext_in);
    	}
    }
    
    /**
     * Same pattern as pauseDownloadTask; nothing reports whether the resume took effect.
     */
    public static void resumeDownloadTask( String taskID_in, String taskContext_in){
    	if (WAApplication.me.GetCurrentServerProvider() != null) {
    		WAApplication.me.GetCurrentServerProvider().makeResumeDownloadTask(taskID_in, taskContext_in);
    	}
    }
    
    /**
     * Results arrive as a parsed list together with a total page count. browseDownloadTask always
     * reports 0 pages, and browseMedia reports the page count it finds in the response.
     */
    public interface IOnDownloadTaskListener {

		void onSuccess(List<BaseDownloadTaskItemInfo> datalist, int totalPage);

		void onFailed(Throwable t);
	}
    
    /**
     * Requests one page of download tasks and parses the "TaskContext" output into download task
     * items.
     */
    public static void browseDownloadTask(String taskName_in, int perPage_in, int page_in, final IOnDownloadTaskListener listener){
		if (WAApplication.me.GetCurrentServerProvider() == null) {
			if (listener != null) {
				listener.onFailed(new Throwable("service provider is null"));
			}
		} else {
			WAApplication.me.GetCurrentServerProvider()
			.makeBrowseDownloadTask(taskName_in, perPage_in, page_in, new DlnaServiceProvider.IDownloadTaskListener() {
				@Override
				public void onSuccess(ActionInvocation invocation) {
					// The page count is always reported as 0 here. A parse failure is
					// reported to the listener through onFailed.
					String contextResult = invocation.getOutput("TaskContext").toString();
					// This empty list is replaced by the parse result. It is never passed on if
					// parsing throws.
					List<BaseDownloadTaskItemInfo> list = new ArrayList();
					try {
						list = ParserDowloadXml2ItemInfo
								.parsedownloadtask(contextResult);
						listener.onSuccess(list,0);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						listener.onFailed(e);
					} catch (SAXException e) {
						e.printStackTrace();
						listener.onFailed(e);
					} catch (IOException e) {
						e.printStackTrace();
						listener.onFailed(e);
					}
				}

				@Override
				public void onFailed(Throwable t) {
					listener.onFailed(t);
				}
			});
		}
	}
    
    /**
     * Requests one page of media for the given object and media type, then parses the "Result"
     * output according to mediaType_in.
     */
    public static void browseMedia(String objectID_in, String browseFlag_in, final String mediaType_in, String filter_in, int perPage_in, int page_in, final IOnDownloadTaskListener listener) {
		if (WAApplication.me.GetCurrentServerProvider() == null) {
			if (listener != null) {
				listener.onFailed(new Exception(" has no dlna provider"));
			}
		} else {
			WAApplication.me.GetCurrentServerProvider().makeBrowseMedia(objectID_in, browseFlag_in, mediaType_in, filter_in, perPage_in, page_in, new DlnaServiceProvider.IDownloadTaskListener() {
				@Override
				public void onSuccess(ActionInvocation invocation) {
					// A response without "Result" reports success with a null list and 0 pages, so
					// callers must handle a null list.
					if (!invocation.getOutputMap().containsKey("Result")) {
						listener.onSuccess(null,0);
					} else {
						String contextResult = invocation.getOutput("Result")
								.toString();
						int total_Page = 0;
						// DOTALL lets the capture span line breaks, and the greedy group runs to
						// the last closing tag. For "<TotalPages>3</TotalPages>" the page count
						// becomes 3. Without a match it stays 0.
						Pattern pattern = Pattern.compile("<TotalPages>(.*)</TotalPages>", Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
						Matcher matcher = pattern.matcher(contextResult);
						if (matcher.find()) {
							total_Page = Integer.parseInt(matcher.group(1));
						}
						List<BaseDownloadTaskItemInfo> list = new ArrayList();
						try {
							// Only the mediaType values listed here are parsed. Any other value
							// still reports success with an empty list and the parsed page count.
							// A parse exception is reported through onFailed.
							if(mediaType_in.equals("TotalAlbum")){
								list = ParserDowloadXml2ItemInfo
										.parseFinishAlbum(contextResult);
							}else if(mediaType_in.equals("Album") || mediaType_in.equals("AlbumInverted")){
								list = ParserDowloadXml2ItemInfo
										.parsefinishedtask(contextResult);
							}else if(mediaType_in.equals("TotalMusic")){
								list = ParserDowloadXml2ItemInfo
										.parsefinishedtask(contextResult);
							}else if(mediaType_in.equals("TotalArtist")){
								list = ParserDowloadXml2ItemInfo
										.parseFinishArtist(contextResult);
							}else if(mediaType_in.equals("Artist")){
								list = ParserDowloadXml2ItemInfo
										.parsefinishedtask(contextResult);
							}
							listener.onSuccess(list,total_Page);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							listener.onFailed(e);
						} catch (SAXException e) {
							e.printStackTrace();
							listener.onFailed(e);
						} catch (IOException e) {
							e.printStackTrace();
							listener.onFailed(e);
						}
					}
				}

				@Override
				public void onFailed(Throwable t) {
					listener.onFailed(t);
				}
			});
		}
	}
    
    /**
     * A missing provider calls onFailed(null) without checking the listener, so a non-null
     * listener is required.
     */
    public static void getMediaDiskInfo(final IDownloadToastMessageListener listener){
        if (WAApplication.me.GetCurrentServerProvider() == null) {
            listener.onFailed(null);
        } else {
            WAApplication.me.GetCurrentServerProvider()
                    .makeGetMediaDiskInfo(new DlnaServiceProvider.IDownloadTaskListener() {
                        @Override
                        public void onSuccess(ActionInvocation invocation) {
                            // Both a missing provider and a missing Result call onFailed with
                            // null, so callers must accept a null Throwable. If parsing throws,
                            // onFailed receives the exception.
                            if (!invocation.getOutputMap().containsKey("Result")) {
                                listener.onFailed(null);
                            } else {
                                String contextResult = invocation.getOutput("Result")
                                        .toString();
                                try {
									// The parsed disk info is handed to onSuccess as its message
									// string.
									listener.onSuccess(ParserDowloadXml2ItemInfo
											.parseMediaDiskInfo(contextResult));
								} catch (ParserConfigurationException e) {
									e.printStackTrace();
									listener.onFailed(e);
								} catch (SAXException e) {
									e.printStackTrace();
									listener.onFailed(e);
								} catch (IOException e) {
									e.printStackTrace();
									listener.onFailed(e);
								}
                            }
                        }

                        @Override
                        public void onFailed(Throwable t) {
                            // Provider-side failures are passed through unchanged, unlike the null
                            // reported when "Result" is missing.
                            listener.onFailed(t);
                        }
                    });
        }
    }
}
