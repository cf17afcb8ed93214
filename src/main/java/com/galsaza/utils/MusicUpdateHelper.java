/*
 * Keeps music lists current. It sorts AlbumInfo lists by title, album or artist, and rewrites
 * local-source URLs to the device's current IPv4 address and media server port. Play-history add,
 * query and clear calls are passed to a new LastPlayedAction each time. The sorts copy the list
 * into an array and return a list over that array, leaving the input list's order unchanged.
 */
package com.galsaza.utils;

import com.galsaza.action.LastPlayedAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;
import org.lanvalia.mediaserver.MediaServer;

/**
 * 此类为音乐的更新管理工具类
 *
 */
public class MusicUpdateHelper {

	
	
	/**
	 * 按标题给音乐列表排序（从小到大）
	 * @param newAlbumInfos
	 * @return
	 */
	public static  List<AlbumInfo> sortAlbumInfosByTitle(List<AlbumInfo> newAlbumInfos) {
		List<AlbumInfo> ta = new ArrayList<AlbumInfo>();
		if(newAlbumInfos == null)return ta;
		// For each i, any later element with a smaller title is swapped in, so ai[i] ends as the
		// minimum of the rest. For example, [c, a, b] becomes [a, c, b] at i=0 and then [a, b, c].
		// compareTo is case-sensitive, so 'Z' sorts before 'a', and a null title throws.
		AlbumInfo[] ai = newAlbumInfos.toArray(new AlbumInfo[0]);
		for (int i = 0; i< ai.length; i++) {
			for (int j = i; j <= ai.length - 1; j++) {
				if (ai[i].title.compareTo(ai[j].title) > 0) {
					AlbumInfo t = ai[i];
					ai[i] = ai[j];
					ai[j] = t;
				}
			}
		}

		// Arrays.asList is backed by the array, so the result can't grow or shrink; add or remove
		// throws UnsupportedOperationException.
		List<AlbumInfo> list_new = Arrays.asList(ai);
		
		return list_new;
	}
	
	
	/**
	 * 按专辑给音乐列表排序（从小到大）
	 * @param newAlbumInfos
	 * @return
	 */
	public static  List<AlbumInfo> sortAlbumInfosByAlbum(List<AlbumInfo> newAlbumInfos) {
		List<AlbumInfo> ta = new ArrayList<AlbumInfo>();
		if(newAlbumInfos == null)return ta;

		// Same ordering as the title sort, keyed on album; a null album throws
		// NullPointerException.
		AlbumInfo[] ai = newAlbumInfos.toArray(new AlbumInfo[0]);
		for (int i = 0; i< ai.length; i++) {
			for (int j = i; j <= ai.length - 1; j++) {
				if (ai[i].album.compareTo(ai[j].album) > 0) {
					AlbumInfo t = ai[i];
					ai[i] = ai[j];
					ai[j] = t;
				}
			}
		}

		List<AlbumInfo> list_new = Arrays.asList(ai);
		
		return list_new;
	}
	
	
	/**
	 * 按歌手给音乐列表排序（从小到大）
	 * @param newAlbumInfos
	 * @return
	 */
	public static  List<AlbumInfo> sortAlbumInfosByArtist(List<AlbumInfo> newAlbumInfos) {
		List<AlbumInfo> ta = new ArrayList<AlbumInfo>();
		if(newAlbumInfos == null)return ta;

		// Same ordering as the title sort, keyed on artist; a null artist throws
		// NullPointerException.
		AlbumInfo[] ai = newAlbumInfos.toArray(new AlbumInfo[0]);
		for (int i = 0; i< ai.length; i++) {
			for (int j = i; j <= ai.length - 1; j++) {
				if (ai[i].artist.compareTo(ai[j].artist) > 0) {
					AlbumInfo t = ai[i];
					ai[i] = ai[j];
					ai[j] = t;
				}
			}
		}

		List<AlbumInfo> list_new = Arrays.asList(ai);
		
		return list_new;
	}
	
	
	
	/**
	 * 给集合进行排序(从小到大)
	 * @param objlist
	 * @param comparator
	 * <br><i>调用此方法时注意转型</i>
	 * @return 排序后的列表
	 * @throws IllegalArgumentException 如果集合为null则抛出异常
	 */
	
	public static List<Object> sortObjectList(List<Object> objlist,Comparator<Object> comparator ){

		// Unlike the sort methods above, a null list throws here instead of giving back an empty
		// list.
		if(objlist == null){
			throw new IllegalArgumentException("object list is null");
		}
		Object[] objArr = objlist.toArray();
		// Arrays.sort on objects is stable, so equal elements keep their input order. A null
		// comparator uses natural ordering, which needs Comparable elements.
		Arrays.sort(objArr, comparator);
		return Arrays.asList(objArr);
	}
	
	
	
	/**
	 * 此方法意在替换掉本地音乐的信息，目前此方法已经过时。
	 * @param newAlbumInfos 较新的音乐列表
	 * @param oldAlbumInfos 当前音乐列表
	 * @return 新的音乐列表
	 */
	@Deprecated
	private static  List<AlbumInfo> replaceAllLocal(List<AlbumInfo> newAlbumInfos,List<AlbumInfo> oldAlbumInfos){
		// For each old entry whose sourceType contains both the local prefix and "_RemoteLocal",
		// the art and play URIs are copied from the first new entry with the same title and
		// artist. Old entries are changed in place.
		for(AlbumInfo o : oldAlbumInfos){
			for (AlbumInfo n : newAlbumInfos) {
				if(o.title.equals(n.title) && o.artist.equals(n.artist) && o.sourceType.contains(IPlayQueueTypeImpl.ExtLocalPreffix)&& o.sourceType.contains("_RemoteLocal")){
					o.albumArtURI = n.albumArtURI;
					o.playUri = n.playUri;
					break;
				}
			}
		}
		return oldAlbumInfos;
	}
	
	
	/**
	 * 根据当前ip替换本地音乐的信息
	 * @param oldAlbumInfos 当前音乐列表
	 * @return 新的音乐列表
	 */
	public static List<AlbumInfo> replaceAllLocal(List<AlbumInfo> oldAlbumInfos){
		//如果没有旧的音乐列表，就跳过替换
		if(oldAlbumInfos ==null || oldAlbumInfos.size() <= 0){
			// Null or empty input is returned unchanged.
			return oldAlbumInfos;
		}
		// 在访问的时候ip可能会更改，需要图片播放地址同步更新
		String IP = WifiIPUtil.makeIPV4IP(WAApplication.me);	
		// Entries are modified in place and the same list is returned, so every holder of this
		// list sees the new URLs.
		for(AlbumInfo o : oldAlbumInfos){
			
			// Only entries that isExtLocalQueue accepts are rewritten; all others keep their URLs.
			if(IPlayQueueTypeImpl.isExtLocalQueue(o.sourceType)){
				o.albumArtURI = getLocalIPUrl(IP, o.albumArtURI);
				o.playUri = getLocalIPUrl(IP, o.playUri);
			}
		}
		return oldAlbumInfos;
	}

	public static String getLocalIPUrl(String IP, String url) {
		if (url != null && url.startsWith("http://")) {	
			// Every dotted IPv4 host with a port, and the "##" host that MusicPageController writes,
			// becomes IP:MediaServer.port. http URLs without an explicit port, and non-http URLs,
			// stay as they are.
			String tmpurl = url.replace("##", IP).replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d+",IP + ":" + MediaServer.port );
			url = tmpurl;
		}
		return url;
	}
	
	/**
	 * 添加到播放历史
	 * @param albumInfo 音乐信息
	 */
	public static void addPlayerHistory(AlbumInfo albumInfo){
		// A new LastPlayedAction is created for each history call; this class keeps no instance.
		LastPlayedAction historyAction = new LastPlayedAction();
		historyAction.addAlbumInfoPlayed(albumInfo);
	}
	
	/**
	 * 
	 * @return 返回播放历史列表
	 */
	public static List<AlbumInfo> queryPlayerHistroy(){
		LastPlayedAction historyAction = new LastPlayedAction();
		return historyAction.queryAlbumInfos();
	}
	
	
	/**
	 * 清除播放历史
	 */
	public static void clearPlayedHistory(){
		LastPlayedAction historyAction = new LastPlayedAction();
		historyAction.clearPlayedHistory();
	}
	/**
	 * 从播放历史列表中清除一个音乐
	 */
	public static void clearSingleHistory(AlbumInfo albumInfo){
		LastPlayedAction historyAction = new LastPlayedAction();
		historyAction.removeAlbumInfoPlayed(albumInfo);
	}
	
}
