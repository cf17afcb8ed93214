/*
 * Runs music searches against remote JSON endpoints and sends playback commands to the current
 * device over its HTTP API. Each search formats a URL and issues an asynchronous GET through
 * WANetAsyncRequest with a handler that parses the reply and reports to a listener. Song, album
 * and playlist entries are mapped into AlbumInfo objects, or TTSong objects in getRequest. For
 * each song, getUrlListJSON picks one stream entry from the entry's URL list according to the
 * shared preference PlayQueueXmlConstants.mEQuality. The device commands are instance methods;
 * they read WAApplication.me.CurrentDevice and do nothing when no device is set.
 */
package com.galsaza.action;

import com.loopj.android.http.RequestParams;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.TTSong;
import com.galsaza.model.TTSongDetail;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;
import com.galsaza.utils.ByteIntConverter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jupnp.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.model.EQuality;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.PlayQueueXmlConstants;

public class TTMusicSearchAction {
	/**
	 * Placeholders are query, size, page in that order, so getSearchUrl and searchSongOrSinger
	 * pass size before page.
	 */
	public static final String TTMusic_Search_Url = "http://so.ard.iyyin.com/s/song_with_out?q=%s&size=%s&page=%s";
	/**
	 * Placeholders are query, page, size, matching the argument order used in searchSongList.
	 */
	public static final String TTMusic_Search_Songlist = "http://so.ard.iyyin.com/s/playlist?q=%s&page=%s&size=%s";
	public static final String TTMusic_Search_SongContent = "http://ting.hotchanson.com/songs/downwhite?song_id=%s";
	/**
	 * Placeholders are query, page, size, matching the argument order used in searchAlbum.
	 */
	public static final String TTMusic_Search_Album = "http://so.ard.iyyin.com/albums/search?q=%s&page=%s&size=%s";
	public static final String TTMusic_Search_Album_Song = "http://api.dongting.com/song/album/%s";
	/**
	 * Filled by queryBangDetails with id, size and page in that order; id is inserted without URL
	 * encoding.
	 */
	public static final String SEARCH_TTPOD_BANG_DETALIS = "http://www.dongting.com/ajax/v1.ard.tj.itlily.com/ttpod?id=%s&size=%s&page=%s";
	
	public static void searchSongs(String songname, int page, final ITTMusicRequest request) {
		// Only the song name is URL-encoded; the page number is appended as decimal text and the
		// reply is parsed by getRequest.
		String url = "http://api.tumourmt.itlily.com/s?q=" + URLEncoder.encode(songname) + "&page=" + page;
		getRequest(url, request);
	}
	
	public static void searchHot(int page, final ITTMusicRequest request) {
		String url = "http://api.tumourmt.itlily.com/rank/hot?page=" + page;

		getRequest(url, request);
	}
	
	public static void searchNew(int page, final ITTMusicRequest request) {
		String url = "http://api.tumourmt.itlily.com/rank/new?page=" + page;

		getRequest(url, request);
	}
	
	public static void searchAlbum(String qName, int page, int size, final ITTMusicSearchListener request) {
		String strAlbumUrl = TTMusic_Search_Album;
		String strPage = "" + page;
		String strSize = "" + size;
		strAlbumUrl = String.format(strAlbumUrl, URLEncoder.encode(qName), strPage, strSize);
		// The reply's top-level "data" array goes through praseAlbum, so an empty array reaches
		// the listener as a null list rather than an empty one.
		WANetAsyncRequest.get(15, strAlbumUrl, new WAAysncRequestHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					if(request!=null){
						// The cast throws if "data" is missing or is not an array; that lands in
						// the catch below and is reported through onFailure.
						List<AlbumInfo> tmpAlbumList = praseAlbum((JSONArray) obj.get("data"));
						request.onSuccess(tmpAlbumList);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Calls this handler's own onFailure, so parse errors reach the listener's
					// onFailure just like network errors. An exception thrown by the listener's
					// onSuccess is caught here too.
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);

				if(request!=null){
					request.onFailure(error);
				}
			}
			});
	}
	
	/**
	 * The caller supplies the full URL; the songs are read from data.songList in the reply.
	 */
	public static void searchAlbumSongs(String url, final ITTMusicSearchListener request){
		WANetAsyncRequest.get(15, url, new WAAysncRequestHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					// A reply without "data" is reported as onSuccess(null), not as a failure, so
					// listeners must handle a null list.
					if(obj.has("data")){
						JSONObject dataObj = (JSONObject)obj.get("data");
						if(request!=null){
							List<AlbumInfo> songList = praseAlbumSong((JSONArray) dataObj.get("songList"));
							request.onSuccess(songList);
						}
					}else{
						if(request!=null){
							request.onSuccess(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);

				if(request!=null){
					request.onFailure(error);
				}
			}
			});
	}

	public static void searchSongList(String qName, int page, int size, final ITTMusicSearchListener request){
		String searchUrl = TTMusic_Search_Songlist;
		String strPage = "" + page;
		String strSize = "" + size;
		searchUrl = String.format(searchUrl, URLEncoder.encode(qName), strPage, strSize);
		WANetAsyncRequest.get(15, searchUrl, new WAAysncRequestHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					if(request!=null){
						// Playlist entries carry only a title, a cover and a song_list string, so
						// praseSonglist does no stream selection.
						List<AlbumInfo> tmpAlbumList = praseSonglist((JSONArray) obj.get("data"));
						request.onSuccess(tmpAlbumList);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);

				if(request!=null){
					request.onFailure(error);
				}
			}
			});
	}
	/**
	 * The reply uses the snake_case keys read by praseListSongs, such as song_name and url_list.
	 */
	public static void searchListSongs(String url, final ITTMusicSearchListener request) {
		WANetAsyncRequest.get(15, url, new WAAysncRequestHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					if(request!=null){
						List<AlbumInfo> tmpAlbumList = praseListSongs((JSONArray) obj.get("data"));
						request.onSuccess(tmpAlbumList);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);

				if(request!=null){
					request.onFailure(error);
				}
			}
		});
	}
	
	/**
	 * Parses the reply into TTSong objects with every URL variant kept, unlike the AlbumInfo
	 * parsers, which keep only one stream per song. Used by searchSongs, searchHot and searchNew,
	 * and reports through ITTMusicRequest.onSuccess(songs, maxpage).
	 */
	private static void getRequest(String url, final ITTMusicRequest request) {
		WANetAsyncRequest.get(15, url, new WAAysncRequestHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				// The list starts empty and is always delivered. A null body or a JSON error
				// yields an empty or partial list instead of a failure callback.
				List<TTSong> songs = new ArrayList<TTSong>();
				int maxpage = 0;
				if(content!=null){
					try {
						JSONObject jsobj = new JSONObject(content);
						// "data" is read before "pages". If either is missing, the catch is
						// reached; when "data" is the missing key, maxpage stays 0.
						JSONArray jsarr = jsobj.getJSONArray("data");
						maxpage = jsobj.getInt("pages");
						if(jsarr!=null&&jsarr.length()>0){
							for(int i = 0 ;i < jsarr.length(); i++){
								JSONObject o = jsarr.getJSONObject(i);
								TTSong song = new TTSong();
								try{
									song.Pick_Count = o.getInt("pick_count");
								}
								catch(Exception e){
									song.Pick_Count = 0;
								}
								
								
								try{
									song.Singer_Name = o.getString("singer_name");
								}
								catch(Exception e){
									song.Singer_Name = "";
								}
								
								try{
									song.Album_Name = o.getString("album_name");
								}
								catch(Exception e){
									song.Album_Name = "";
								}
								
								try{
									song.Singer_ID = o.getLong("singer_id");
								}
								catch(Exception e){
									song.Singer_ID = 0L;
								}
								
								// Unlike the fields above, _id, name, url_list and each url have
								// no fallback. A missing one throws to the outer catch, which
								// stops the loop and keeps only the songs added so far.
								song.ID = o.getLong("_id");
								
								song.song_name = o.getString("name");
								
								JSONArray u = o.getJSONArray("url_list");
								if(u!=null&&u.length()>0){
									for(int j=0; j<u.length(); j++){
										JSONObject uj = u.getJSONObject(j);
										TTSongDetail d = new TTSongDetail();
										try{
											String duration = uj.getString("duration");
											// A value containing a colon is treated as a clock
											// time: ModelUtil.fromTimeString gives seconds, and
											// scaling by 1000 turns "0:03:25" into 205 seconds and
											// then 205000. Any other value is parsed as a number
											// unchanged, and unparseable text gives 0.
											if (duration.contains(":"))
												d.duration = ModelUtil.fromTimeString(duration)*1000;
											else
												d.duration = Long.parseLong(duration);
										}
										catch(Exception e){
											d.duration = 0;
										}
										
										try{
											d.suffix = uj.getString("suffix");
										}
										catch(Exception e){
											d.suffix = "";
										}
										try{
											d.Bitrate =  uj.getInt("bitrate");
										}
										catch(Exception e){
											d.Bitrate = 0;
										}
										try{
											d.Type_Description = uj.getString("type_description");
										}
										catch(Exception e){
											d.Type_Description = "";
										}
										
										try{
											d.Size =  uj.getLong("size");
										}
										catch(Exception e){
											d.Size = 0;
										}
										
										d.URL = uj.getString("url");
										
										song.URL_List.add(d);
										
									}
								}
								songs.add(song);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached on every successful HTTP reply, including one that failed to parse, so
				// callers cannot tell an empty result from a bad reply.
				if(request!=null)
					request.onSuccess(songs, maxpage);
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if(request!=null){
					request.onFailed(error);
				}
			}});
	
	}
	
	/**
	 * Appends playurl unencoded to the device's setPlayerCmd:playlistdemo command; the device
	 * reply is ignored.
	 */
	public void playTTMusic(String playurl) {
		if (WAApplication.me.CurrentDevice != null) {
			String devIP = WAApplication.me.CurrentDevice.IP;
			String baseurl = "http://" + devIP + "/httpapi.asp?command=setPlayerCmd:playlistdemo:"
					+ playurl;
			WANetAsyncRequest.get(15, baseurl, new WAAysncRequestHandler(){
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}
			});
		}
	}

	/* 发送tt的歌曲列表,一次性发送所有 */
	public void sendTTMusicList(List<TTSong> songs) {
		// Sends the whole list in one POST; nothing is sent when no device is selected or the list
		// is null or empty.
		if (WAApplication.me.CurrentDevice != null) {
			if (songs != null && songs.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (TTSong s : songs) {
					sb.append(s.URL);
					sb.append("\n");
					// Each song adds two lines: its URL, then "title=" followed by the song name's
					// bytes as hex text from ByteIntConverter, ending in ";". getBytes uses the
					// platform default charset.
					sb.append("title=" + ByteIntConverter.bytesToHexString(s.song_name.getBytes()) + ";");
					sb.append("\n");
				}
				String devIP = WAApplication.me.CurrentDevice.IP;

				String url = "http://" + devIP + "/httpapi.asp";

				RequestParams params = new RequestParams();

				// The form has two fields: command=playlist, and syncAndPlay holding the
				// newline-separated text built above.
				params.put("command", "playlist");
				params.put("syncAndPlay", sb.toString());

				WANetAsyncRequest.post(url, params, new WAAysncRequestHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
			}
		}
	}

	/**
	 * 将设备的播放模式设为 loopsingle
	 */
	public void makePlayByLoopSingle() {
		// Sends setPlayerCmd:playerModeCmd:loopsingle as a GET to the selected device and ignores
		// the reply.
		if (WAApplication.me.CurrentDevice != null) {
			String devIP = WAApplication.me.CurrentDevice.IP;
			String modeStr = "loopsingle";
			String url = "http://" + devIP + "/httpapi.asp?command=setPlayerCmd:playerModeCmd:"
					+ modeStr;
			WANetAsyncRequest.get(15, url, new WAAysncRequestHandler(){
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}
			});
		}
	}
	
	/**
	 * 搜索所有的歌曲或者歌手(单页面)
	 * @param queryCondition(搜索条件)
	 * @param page(第几页)
	 * @param size(每页结果)
	 * @param searchRequest(结果返回接口)
	 */
	public static void searchSongOrSinger(String queryCondition,int page, int size,final ITTMusicSearchListener searchRequest)
	{
		// Size goes before page because TTMusic_Search_Url's placeholders are ordered query, size,
		// page.
		String ttMusic_Search_Url =String.format(TTMusic_Search_Url, URLEncoder.encode(queryCondition), ""+size, ""+page);
		System.out.println(ttMusic_Search_Url+"==>searchSongOrSinger");
		WANetAsyncRequest netRequest=new WANetAsyncRequest();
		netRequest.get(15, ttMusic_Search_Url, new WAAysncRequestHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					int pages = 0;
					try{
						// A reply without "pages" still succeeds, with pages reported as 0.
						pages = obj.getInt("pages");
					}
					catch(Exception e){
						
					}
					
					if(searchRequest!=null){
						// Songs with no usable stream are dropped by parseSongs, so the list can
						// be shorter than the page size, or null when "data" is empty.
						List<AlbumInfo> albums = parseSongs((JSONArray) obj.get("data"));
						searchRequest.onSuccess(albums, pages);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if(searchRequest!=null){
					searchRequest.onFailure(error);
				}
			}
			
		});
	
	}
	
	/**
	 * Builds the same URL that searchSongOrSinger requests, with the same size-before-page
	 * argument order.
	 */
	public static String getSearchUrl(String queryCondition,int page, int size){
		return String.format(TTMusic_Search_Url, URLEncoder.encode(queryCondition), ""+size, ""+page);
	}
	
	/**
	 * Maps search hits to AlbumInfo, keeping only songs for which getUrlListJSON finds a stream
	 * with a non-empty "url". Returns null for an empty array. A JSONException in one element
	 * skips only that element.
	 */
	private static List<AlbumInfo> parseSongs(JSONArray arrData){
		List<AlbumInfo> albumInfoList =  null;
		int count = arrData.length();
		// The list is only created when there is at least one element, so an all-skipped array
		// returns an empty list and an empty array returns null.
		if(count>0){
			albumInfoList = new ArrayList();
		}
		for (int i = 0; i < count; i++) {
			try {
				JSONObject obj = arrData.getJSONObject(i);
				JSONArray arr = null;
				try{
					 arr = obj.getJSONArray("url_list");	
				}
				catch(Exception e){
					
				}
				// Songs without a url_list array are skipped before any other field is read.
				if(arr ==null || arr.length()<=0){
					continue;
				}
				
				// Passes the whole song object as well, so its ll_list entry can also be a
				// candidate stream.
				JSONObject destUrlObject = getUrlListJSON(arr,obj);
				
				if(destUrlObject ==null ){
					continue;
				}
				AlbumInfo albumInfo = new AlbumInfo();
				
				try {
					albumInfo.artist = obj.getString("singer_name");
				} catch (Exception e) {
					albumInfo.artist = "";
				}
				albumInfo.creator = albumInfo.artist;
				
				try{
					albumInfo.Singer_ID = obj.getLong("singer_id");
				}
				catch(Exception e){
					albumInfo.Singer_ID = 0;
				}
				
				try{
					albumInfo.song_id = obj.getLong("song_id");
				}
				catch(Exception e){
					albumInfo.song_id = 0;
				}
				
				try {
					albumInfo.album = obj.getString("album_name");
				} catch (Exception e) {
					albumInfo.album = "";
				}
				
				try{
					albumInfo.album_id = obj.getLong("album_id");
				}
				catch(Exception e){
					albumInfo.album_id = 0;
				}
				
				try {
					albumInfo.title = obj.getString("song_name");
				} catch (Exception e) {
					albumInfo.title = "";
				}
				
				try {
					// Read as text and parsed, so both numeric and string JSON values work;
					// anything non-numeric gives 0.
					albumInfo.pick_count = Integer.parseInt(obj.getString("pick_count"));
				} catch (Exception e) {
					albumInfo.pick_count = 0;
				}
				
				// The search reply supplies no cover. The duration is reset here and is set from
				// the chosen stream below.
				albumInfo.albumArtURI = "";
				albumInfo.duration = 0;
				
				
				if( destUrlObject!=null){
					
					try {
						albumInfo.playUri = destUrlObject.getString("url");
					} catch (Exception e) {
						albumInfo.playUri = "";
					}
					
					// An empty or missing URL skips the song, so every returned entry has a
					// playable URI.
					if(albumInfo.playUri.equals("")){
						continue;
					}
					
					try{
						albumInfo.bitrate = destUrlObject.getInt("bitrate");
					}
					catch(Exception e){
						albumInfo.bitrate = 0;
					}
					
					try{
						albumInfo.Format = destUrlObject.getString("format");
					}
					catch(Exception e){
						albumInfo.Format = "";
					}
					
					try {
						albumInfo.Type_Description = destUrlObject.getString("type_description");
					} catch (Exception e) {
						albumInfo.Type_Description = "";
					}
					
					try{
						// Size is kept as a string; "0" stands in when it is absent.
						albumInfo.Size = destUrlObject.getString("size");
					}
					catch(Exception e){
						albumInfo.Size = "0";
					}
					
					try{
						albumInfo.type = destUrlObject.getInt("type");
					}
					catch(Exception e){
						albumInfo.type = 0;
					}
					
					try{
						String duration = destUrlObject.getString("duration");
						if (duration.contains(":"))
							albumInfo.duration = ModelUtil.fromTimeString(duration)*1000;
						else
							albumInfo.duration = Long.parseLong(duration);
					}
					catch(Exception e){
						albumInfo.duration = 0;
					}
					
					
				}
				
				// Tags the entry with its source so play-queue code can tell these items apart
				// from other sources.
				albumInfo.sourceType = IPlayQueueType.ExtTianTianMusic;
				albumInfoList.add(albumInfo);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return albumInfoList;
	}
	
	/**
	 * Maps album search hits to AlbumInfo without stream selection. Every element is kept, and
	 * missing fields become 0 or "". Returns null for a null or empty array.
	 */
	private static List<AlbumInfo> praseAlbum(JSONArray arrData){
		List<AlbumInfo> albums = null;
		if(arrData!=null&&arrData.length()>0){
		
			List<AlbumInfo> albumList = new ArrayList<AlbumInfo>(); 
			
			for(int i=0;i<arrData.length(); i++){
				try{
					JSONObject obj = arrData.getJSONObject(i);
					
					AlbumInfo albumInfo = new AlbumInfo();
					
					try{
						// Albums use "_id" for their id and "name" for the album title, unlike the
						// song parsers.
						albumInfo.album_id = obj.getLong("_id");
					}
					catch(Exception e){
						albumInfo.album_id = 0;
					}
					
					try{
						albumInfo.album = obj.getString("name");
					}
					catch(Exception e){
						albumInfo.album = "";
					}
					
					try {
						albumInfo.artist = obj.getString("singer_name");
					} catch (Exception e) {
						albumInfo.artist = "";
					}
					albumInfo.creator = albumInfo.artist;
					
					try {
						// song_ids is kept as the raw string from the reply; no splitting happens
						// here.
						albumInfo.song_ids = obj.getString("song_ids");
					} catch (Exception e) {
						albumInfo.song_ids = "";
					}
					
					try {
						albumInfo.publish_time = obj.getString("publish_time");
					} catch (Exception e) {
						albumInfo.publish_time = "";
					}
					
					try{
						albumInfo.albumArtURI = obj.getString("pic200");
					}
					catch(Exception e){
						albumInfo.albumArtURI = "";
					}
					
					albumInfo.sourceType = IPlayQueueType.ExtTianTianMusic;
					albumList.add(albumInfo);
						
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			albums = albumList;
		}
		
		return albums;
		
	}
	
	/**
	 * Maps an album's songList, whose keys are camelCase (songId, urlList, bitRate), into
	 * AlbumInfo, keeping one stream per song chosen by getUrlListJSON. Returns null for a null or
	 * empty array.
	 */
	private static List<AlbumInfo> praseAlbumSong(JSONArray arrData){
		List<AlbumInfo> albums = null;
		if(arrData!=null&&arrData.length()>0){
		
			List<AlbumInfo> albumList = new ArrayList<AlbumInfo>(); 
			
			// The try surrounds the whole loop, so a JSONException not caught by a field's own try
			// ends parsing; songs added so far are still returned.
			try {
			for(int i=0;i<arrData.length(); i++){
					JSONObject obj = arrData.getJSONObject(i);
					
					JSONArray jsonArr = null;
					// has() is checked first, so a missing urlList skips the song rather than
					// throwing.
					if(obj.has("urlList"))
							jsonArr = obj.getJSONArray("urlList");
					if(jsonArr ==null || jsonArr.length()<=0){
						continue;
					}
					JSONObject destUrlObject = getUrlListJSON(jsonArr,obj);
					
					if(destUrlObject ==null ){
						continue;
					}
			
					AlbumInfo albumInfo = new AlbumInfo();
					try{
						albumInfo.song_id = obj.getLong("songId");
					}
					catch(Exception e){
						albumInfo.song_id = 0;
					}
					// singerId has no per-field catch; a present but non-numeric value throws to
					// the loop-wide catch.
					if(obj.has("singerId")){
						albumInfo.Singer_ID = obj.getLong("singerId");
					}else{
						albumInfo.Singer_ID = 0;
					}
					try{
						albumInfo.title = obj.getString("name");
					}
					catch(Exception e){
						albumInfo.title = "";
					}
					
					try {
						albumInfo.artist = obj.getString("singerName");
					} catch (Exception e) {
						albumInfo.artist = "";
					}
					albumInfo.creator = albumInfo.artist;
					
					try{
						albumInfo.album = obj.getString("albumName");
					}
					catch(Exception e){
						albumInfo.album = "";
					}
					
					try{
						albumInfo.album_id = obj.getLong("albumId");
					}
					catch(Exception e){
						albumInfo.album_id = 0;
					}
					
			
					
					// jsonArr is always non-null here because of the earlier continue, so this
					// block always runs.
					if(jsonArr!=null){
						try{
							albumInfo.playUri = destUrlObject.getString("url");
						}
						catch(Exception e){
							albumInfo.playUri = "";
						}
						
						if(albumInfo.playUri.equals("")){
							continue;
						}
						
						try{
							// This API spells the key "bitRate"; the other parsers read "bitrate".
							albumInfo.bitrate = destUrlObject.getInt("bitRate");
						}
						catch(Exception e){
							albumInfo.bitrate = 0;
						}
						
						try{
							String duration = destUrlObject.getString("duration");
							if (duration.contains(":"))
								albumInfo.duration = ModelUtil.fromTimeString(duration)*1000;
							else
								albumInfo.duration = Long.parseLong(duration);
						}
						catch(Exception e){
							albumInfo.duration = 0;
						}
					}
				
					
					
					
					albumInfo.sourceType = IPlayQueueType.ExtTianTianMusic;
					albumList.add(albumInfo);
					
					
			}}  catch (JSONException e) {
				e.printStackTrace();
			}
			
			albums = albumList;
		}
		
		return albums;
		
	}

	/**
	 * Maps playlist search hits to AlbumInfo. No stream is chosen and no element is skipped for
	 * lacking one. Returns null for a null or empty array.
	 */
	private static List<AlbumInfo> praseSonglist(JSONArray arrData){
		List<AlbumInfo> albums = null;
		if(arrData!=null&&arrData.length()>0){
		
			List<AlbumInfo> albumList = new ArrayList<AlbumInfo>(); 
			
			for(int i=0;i<arrData.length(); i++){
				try{
					JSONObject obj = arrData.getJSONObject(i);
					
					AlbumInfo albumInfo = new AlbumInfo();
					
					try {
						albumInfo.title = obj.getString("title");
					} catch (Exception e) {
						albumInfo.title = "";
					}
					
					try{
						albumInfo.albumArtURI = obj.getString("pic_url");
					}
					catch(Exception e){
						albumInfo.albumArtURI = "";
					}
					
					
					try {
						// The playlist's song_list value is stored in song_ids unchanged.
						albumInfo.song_ids = obj.getString("song_list");
					} catch (Exception e) {
						albumInfo.song_ids = "";
					}
					
					
					albumInfo.sourceType = IPlayQueueType.ExtTianTianMusic;
					albumList.add(albumInfo);
						
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			albums = albumList;
		}
		
		return albums;
		
	}
	
	/**
	 * Maps a playlist's songs, using snake_case keys, into AlbumInfo. It keeps the same loop-wide
	 * JSONException handling and the single-stream selection as praseAlbumSong, and returns null
	 * for a null or empty array.
	 */
	private static List<AlbumInfo> praseListSongs(JSONArray arrData){
		List<AlbumInfo> albums = null;
		if(arrData!=null&&arrData.length()>0){
		
			List<AlbumInfo> albumList = new ArrayList<AlbumInfo>(); 
			
			try {
			for(int i=0;i<arrData.length(); i++){
					JSONObject obj = arrData.getJSONObject(i);
					
					JSONArray jsonArr = null;
					if(obj.has("url_list"))
							jsonArr = obj.getJSONArray("url_list");
					if(jsonArr ==null || jsonArr.length()<=0){
						continue;
					}
					JSONObject destUrlObject = getUrlListJSON(jsonArr,obj);
					
					if(destUrlObject ==null ){
						continue;
					}
			
					AlbumInfo albumInfo = new AlbumInfo();
					try{
						albumInfo.song_id = obj.getLong("song_id");
					}
					catch(Exception e){
						albumInfo.song_id = 0;
					}
					
					try{
						albumInfo.title = obj.getString("song_name");
					}
					catch(Exception e){
						albumInfo.title = "";
					}
					
					try {
						albumInfo.artist = obj.getString("singer_name");
					} catch (Exception e) {
						albumInfo.artist = "";
					}
					try{
						albumInfo.Singer_ID = obj.getLong("singer_id");
					}
					catch(Exception e){
						albumInfo.Singer_ID = 0;
					}
					albumInfo.creator = albumInfo.artist;
					
					try{
						// The literal text "null" for album_name is normalised to an empty album
						// name.
						albumInfo.album = "null".equals(obj.getString("album_name"))?"":obj.getString("album_name");
					}
					catch(Exception e){
						albumInfo.album = "";
					}
					
					try{
						albumInfo.pick_count =obj.getInt("pick_count");
					}
					catch(Exception e){
						albumInfo.pick_count = 0;
					}
					try{
						albumInfo.album_id = obj.getLong("album_id");
					}
					catch(Exception e){
						albumInfo.album_id = 0;
					}
					
			
					
					if(jsonArr!=null){
						try{
							albumInfo.playUri = destUrlObject.getString("url");
						}
						catch(Exception e){
							albumInfo.playUri = "";
						}
						
						if(albumInfo.playUri.equals("")){
							continue;
						}
						
						try{
							albumInfo.bitrate = destUrlObject.getInt("bitrate");
						}
						catch(Exception e){
							albumInfo.bitrate = 0;
						}
						
						try{
							String duration = destUrlObject.getString("duration");
							if (duration.contains(":"))
								albumInfo.duration = ModelUtil.fromTimeString(duration)*1000;
							else
								albumInfo.duration = Long.parseLong(duration);
						}
						catch(Exception e){
							albumInfo.duration = 0;
						}
					}
				
					
					
					
					albumInfo.sourceType = IPlayQueueType.ExtTianTianMusic;
					albumList.add(albumInfo);
					
					
			}}  catch (JSONException e) {
				e.printStackTrace();
			}
			
			albums = albumList;
		}
		
		return albums;
		
	}
	
	
	/**
	 * Used by the AlbumInfo searches; searchSongOrSinger calls the paged overload and the other
	 * searches call the single-argument one.
	 */
	public interface ITTMusicSearchListener{
		public void onSuccess(List<AlbumInfo> albums);
		/**
		 * pages is 0 when the reply carries no page count.
		 */
		public void onSuccess(List<AlbumInfo> albums, int pages);
		public void onFailure(Throwable error);
	}
	
	/**
	 * Used only by queryBangDetails; rt_size echoes the requested page size.
	 */
	public interface ITTMusicSearchBangadanListener{
		public void onSuccess(List<AlbumInfo> albums,int maxpage,int rt_size);
		public void onFailure(Throwable error);
	}
	
	
	/**
	 * Builds a map from type description to stream entry. The first ll_list (or llList) entry of
	 * src goes in first, then each arr entry, so arr wins on a duplicate description. Returns null
	 * when arr is null or empty, even if src has an ll_list.
	 */
	private static Map<String, JSONObject> covert2UrlListMap(JSONArray arr, JSONObject src)
	{
		if(arr == null || arr.length() == 0){
			return null;
		}
		
		Map<String, JSONObject> urlMap = new HashMap<String, JSONObject>();
		
		/**
		 * 先放入ll_list(或llList)的第一项，再放入url_list中的各项，同名品质以后者为准
		 */
		if(src != null){
			try {
				JSONArray ll_list = null;
				// "ll_list" is checked before "llList", so only one of them is used if both exist.
				if(src.has("ll_list")){
					ll_list =  src.getJSONArray("ll_list");
				}else if(src.has("llList")){
					ll_list =  src.getJSONArray("llList");
				}
				
				if(ll_list != null && ll_list.length() > 0){
					// Only the first ll_list entry is considered; any further entries are ignored.
					JSONObject jo = ll_list.getJSONObject(0);
					String type_description = null;
					if(jo.has("type_description"))
						type_description = jo.getString("type_description");
					// When both key spellings are present, the camelCase value wins because it is
					// read last.
					if(jo.has("typeDescription"))
						type_description = jo.getString("typeDescription");
					if(type_description != null){
						urlMap.put(type_description, jo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Entries without either description key are dropped. A bad entry is skipped on its own
		// and does not stop the loop.
		for(int i = 0; i < arr.length(); i++){
			String type_description = null;
			try {
				JSONObject jo = arr.getJSONObject(i);
				if(jo.has("type_description"))
					type_description = jo.getString("type_description");
				if(jo.has("typeDescription"))
					type_description = jo.getString("typeDescription");
				if(type_description != null)
					urlMap.put(type_description, jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return urlMap;
	}
	
	/**
	 * These four constants are the map keys from covert2UrlListMap, matched exactly against each
	 * entry's type description text.
	 */
	private static final String superQuality = "超高品质";
	private static final String highQuality = "标准品质";
	private static final String fluencyQuality = "压缩品质";
	private static final String nonDestructQuality = "无损品质";
	/**
	 * Returns the stream entry that best matches the preferred quality, falling back along a fixed
	 * order per preference, or null when nothing matches.
	 */
	private static JSONObject getUrlListJSON(JSONArray arr, JSONObject src)
	{
		JSONObject object = null;
		Map<String, JSONObject> urlListMap = covert2UrlListMap(arr, src);
		if(urlListMap != null){
			// The shared preference is read on every call, so changing mEQuality affects the next
			// parse.
			EQuality mLocalQuality = PlayQueueXmlConstants.mEQuality;
			if(mLocalQuality == EQuality.SUPER_DEFINITION){
				if(urlListMap.containsKey(superQuality)){
					object = urlListMap.get(superQuality);
				}else if(urlListMap.containsKey(highQuality)){
					object = urlListMap.get(highQuality);
				}else if(urlListMap.containsKey(fluencyQuality)){
					object = urlListMap.get(fluencyQuality);
				}
			}else if(mLocalQuality == EQuality.HIGH_DEFINITION){
				if(urlListMap.containsKey(highQuality)){
					object = urlListMap.get(highQuality);
				}else if(urlListMap.containsKey(fluencyQuality)){
					object = urlListMap.get(fluencyQuality);
				}else if(urlListMap.containsKey(superQuality)){
					object = urlListMap.get(superQuality);
				}
			}else if(mLocalQuality == EQuality.FLUENCY_DEFINITION){
				if(urlListMap.containsKey(fluencyQuality)){
					object = urlListMap.get(fluencyQuality);
				}else if(urlListMap.containsKey(highQuality)){
					object = urlListMap.get(highQuality);
				}else if(urlListMap.containsKey(superQuality)){
					object = urlListMap.get(superQuality);
				}
			}else if(mLocalQuality == EQuality.NONDESTRUCT_DEFINITION){
				if(urlListMap.containsKey(nonDestructQuality)){
					object = urlListMap.get(nonDestructQuality);
				}else if(urlListMap.containsKey(superQuality)){
					object = urlListMap.get(superQuality);
				}else if(urlListMap.containsKey(highQuality)){
					object = urlListMap.get(highQuality);
				}else if(urlListMap.containsKey(fluencyQuality)){
					object = urlListMap.get(fluencyQuality);
				}
			}
		}
		// Null when the map is null, when no listed key is present, or when the preference is none
		// of the four handled values; callers skip the song in that case.
		return object;
	}
	/**
	 * 查询天天bang的歌单数据
	 * @param bang_id
	 * @param size
	 * @param page
	 * @param searchRequest(回调接口)
	 */
	public static void queryBangDetails(String bang_id,final int size,int page,final ITTMusicSearchBangadanListener searchRequest){
		// Uses the request overload without an explicit timeout argument, unlike the other
		// searches.
		String url = String.format(SEARCH_TTPOD_BANG_DETALIS, bang_id,size,page);
		WANetAsyncRequest.get(url, new WAAysncRequestHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				try {
					JSONObject obj = new JSONObject(content);
					int pages = 0;
					// The requested size is passed back unchanged, because the reply's own size is
					// not read.
					int rt_size = size;
					try{
						// The page count comes from extra.all_page; if it is absent the result
						// still succeeds with 0 pages.
						pages = obj.getJSONObject("extra").getInt("all_page");//以扩展数据里面的page为准
					}
					catch(Exception e){
						
					}
					
					if(searchRequest!=null){
						// Uses the same parser as searchSongOrSinger, so songs without a usable
						// stream are dropped and an empty "data" gives null.
						List<AlbumInfo> albums = parseSongs((JSONArray) obj.get("data"));
						searchRequest.onSuccess(albums, pages,rt_size);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if(searchRequest!=null)
					searchRequest.onFailure(error);
			}
		});
	}
	
}
