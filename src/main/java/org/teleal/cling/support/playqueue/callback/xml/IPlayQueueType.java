/*
 * Names play queues and sources as string constants, which IPlayQueueTypeImpl matches against
 * queue names by suffix, equality or substring. Several suffix constants begin with the marker
 * held in ExtBaseSuffix. The local queue names are built when the interface is initialized, by
 * joining a prefix from PhoneUUIDBuilder with fixed suffixes.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import org.lanvalia.mediaserver.PhoneUUIDBuilder;

public interface IPlayQueueType {

	/**
	 * The shared leading marker of ExtQingTingSuffix, ExtTFCardSuffix, ExtDownloadSuffix and the
	 * other "_#~" suffixes below.
	 */
	String ExtBaseSuffix = "_#~";
	
	//============Special Queue Name
	
	public static final String ExtCurrentQueue = "CurrentQueue";
	public static final String ExtUSBDiskQueue = "USBDiskQueue";
	public static final String ExtRecentlyQueue = "RecentlyQueue";	
	public static final String ExtFavouriteQueue = "MyFavouriteQueue";	

	public static final String ExtTotalQueue = "TotalQueue";
	/**
	 * Holds the same value as ExtFavouriteQueue, so checks written against either constant behave
	 * alike.
	 */
	public static final String ExtMyFavouriteQueue = "MyFavouriteQueue";
	public static final String ExtHistoryQueue = "HistoryDiskQueue";
	public static final String ExtCustomListQueue = "WiimuCustomList";
	
	public static final String ExtRemoteLocalSuffix = "_RemoteLocal";
	
	//iHeartRadio
	public static final String EXTIHeartRadio = "iHeartRadio";

	//Qingting FM
	public static final String EXTQingtingFM = "Qingtingfm";
	public static final String ExtQingTingSuffix = "_#~qingting";

	public static final String ExtTFCardSuffix = "_#~mytfcard";
	
	public static final String ExtDoubanRadio = "Douban";
	public static final String ExtPandoraRadio = "Pandora";
	public static final String ExtTuneRadio = "TuneIn";
	public static final String ExtDownloadSuffix = "_#~download";
	

	
	public static final String ExtTianTianMusicSuffix = "天天动听";
	public static final String ExtTianTianMusicSuffixSearch = "_#~ttpodsearch";
	public static final String ExtTianTianMusicSearchSuffix = "天天动听搜索";
	public static final String ExtTianTianDongTingSuffix = "_#~ttdt";
	
	//spotify
	public static final String ExtSpotifySuffix = "_#~spotify";
	public static final String ExtSpotify = "SPOTIFY";
	
	//ximalaya
	public static final String ExtXimalayaSuffix = "_#~xmly";
	public static final String ExtXimalaya = "Ximalaya";
	
	//UpnpServer
	public static final String ExtUpnpServer = "UPnPServer";
	//============Available Local/Remote Queue Name
	public static final String ExtLocalPreffix = "Android_" + PhoneUUIDBuilder.uuidBuild();
	public static final String ExtLocalQueue = ExtLocalPreffix + ExtRemoteLocalSuffix;
	public static final String ExtTianTianMusic = ExtLocalPreffix+ExtTianTianMusicSuffix;
	public static final String ExtTTPodSearchSuffix = "ttpod_search";
	/**
	 * Joined with no separator, so this name ends with ExtTTPodSearchSuffix and passes the TTPOD
	 * search test in IPlayQueueTypeImpl.
	 */
	public static final String ExtTTPodSearch = ExtLocalPreffix+ExtTTPodSearchSuffix;
	
	
	public static final String EXTQPLAY = "QPLAY";
	public static final String EXTALI_RPC = "ALI-RPC";
	
	public static final String EXTTIDAL = "Tidal";
}
