/*
 * Builds request URLs for a music service's chart, singer, album and channel listings, sends each
 * as an asynchronous GET, and turns the JSON reply into model objects passed to a caller-supplied
 * listener. Each public search method fills a constant URL template and passes an anonymous
 * handler to WANetAsyncRequest.get. That handler's onSuccess parses the text, reads the "data"
 * array and hands it to one of the private parse methods. An exception raised while parsing, or
 * while calling the listener, is sent to the handler's own onFailure, so network errors and bad
 * replies reach the listener the same way. The parse methods read each field in its own try or
 * behind a has() check, so an absent field falls back to 0 or an empty string. The class holds no
 * state, and every call builds its own handler.
 */
package com.galsaza.action.ttpod;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.TTPod.TTBang.TTSongBang;
import com.galsaza.model.TTPod.TTBang.TTSongList;
import com.galsaza.model.TTPod.TTClassify.TTSongClassify;
import com.galsaza.model.TTPod.TTClassify.TTSongClassifyItem;
import com.galsaza.model.TTPod.TTSinger.TTSongSinger;
import com.galsaza.model.TTPod.TTSinger.TTSongSingerItem;
import com.galsaza.model.TTSong;
import com.galsaza.model.TTSongDetail;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members: listener contracts, URL templates, request methods and JSON parsers.
 * With no instance fields, concurrent calls share nothing but the constants.
 */
public class TTMusicHTTPRequestAction {

	/**
	 * Callback for every request that yields songs. total and page carry the reply's "totalCount"
	 * and "pageCount", each 0 when absent. songs is null rather than empty when the reply's data
	 * array has no elements.
	 */
	public interface ITTMusicSearchSongItemsListener
	{
		public abstract void onSuccess(List<TTSong>songs, int total , int page);
		public abstract void onFailure(Throwable error);
	}
	
	/**
	 * Receives the parsed singer-category entries. The list is null when the data array is empty,
	 * and onFailure gets parse errors as well as network errors.
	 */
	public interface ITTMusicSearchSingerItemsListener
	{
		public void onSuccess(List<TTSongSinger>singers);
		public void onFailure(Throwable error);
	}
	
	
	/**
	 * Receives one singer's albums. A null list stands for an empty data array.
	 */
	public interface ITTMusicSearchSingerAlbumItemsListener
	{
		public void onSuccess(List<AlbumInfo>albums);
		public void onFailure(Throwable error);
	}
	
	
	/**
	 * Receives a single TTSongClassify whose classifyItems hold the channel entries, or null when
	 * the data array is empty.
	 */
	public interface ITTMusicSearchClassifyMainListener
	{
		public void onSuccess(TTSongClassify classify);
		public void onFailure(Throwable error);
	}
	
	/**
	 * Receives the singers of one singer list. The list is null when the reply's data array is
	 * empty.
	 */
	public interface ITTMusicSearchSingerListListener
	{
		public void onSuccess(List<TTSongSingerItem>singers);
		public void onFailure(Throwable error);
	}
	
	/**
	 * Receives the chart entries, each with its nested song titles. The list is null when the data
	 * array is empty.
	 */
	public interface ITTMusicSearchBangListListener
	{
		public void onSuccess(List<TTSongBang>bangs);
		public void onFailure(Throwable error);
	}
	
	
    
	/**
	 * Fixed URL with no format placeholders; searchBangList sends it as is.
	 */
	public static final String SEARCH_TTPOD_BangList_URL = "http://v1.ard.tj.itlily.com/ttpod?a=getnewttpod&id=281";
	
	/**
	 * One %s placeholder, filled with the chart id. The page is fixed at 1 inside the template.
	 */
	public static final String SEARCH_TTPOD_BangSongList_URL = "http://api.dongting.com/channel/ranklist/%s/songs?page=1";
	
	public static final String SEARCH_TTPOD_SingerMain_URL = "http://v1.ard.tj.itlily.com/ttpod?a=getnewttpod&id=46";	// 歌手
	
	/**
	 * Two placeholders, filled in order with the list id and the page size. The page stays at 1.
	 */
	public static final String SEARCH_TTPOD_SingerList_URL = "http://v1.ard.tj.itlily.com/ttpod?a=getnewttpod&id=%s&size=%s&page=1"; 
	
	/**
	 * Three placeholders in the order singer id, page, size, which is the order searchSingerSongs
	 * passes them.
	 */
	public static final String SEARCH_TTPOD_SingerSongs_URL = "http://api.dongting.com/song/singer/%s/songs?page=%s&size=%s"; 
	
	/**
	 * One placeholder for the singer id. Page and size are written into the template rather than
	 * passed in.
	 */
	public static final String SEARCH_TTPOD_SingerAlbum = "http://api.dongting.com/song/singer/%s/albums?page=1&size=50";
	
	/**
	 * Fixed URL with no placeholders, used by searchClassifyMain.
	 */
	public static final String SEARCH_TTPOD_ClassifyMain_URL = "http://fm.api.ttpod.com/channellist?image_type=240_200";
	
	/**
	 * Placeholders run id, size, page, unlike the singer-songs template, so String.format must
	 * receive size before page.
	 */
	public static final String SEARCH_TTPOD_ClassifySongs_URL = "http://api.dongting.com/channel/channel/%s/songs?size=%s&page=%s";
	
	/**
	 * Fetches the chart list and passes each parsed entry, with its nested song titles, to the
	 * listener.
	 */
	public static void searchBangList(String query, int page, int size, final ITTMusicSearchBangListListener searchRequest)
	{
		String search_Url = SEARCH_TTPOD_BangList_URL;
        WANetAsyncRequest.get(search_Url, new WAAysncRequestHandler() {
			
            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(String arg0) {
                // Calls the base handler before parsing, so its handling of the reply happens even
                // when parsing later fails.
                super.onSuccess(arg0);
                
                try
                {
                	// Throws JSONException when the reply is not a JSON object; the catch below
                	// turns that into a failure callback.
                	JSONObject obj =  new JSONObject(arg0);
                	
                	// With a null listener the request still runs but the result is dropped. get
                	// throws JSONException when "data" is absent, and the cast throws
                	// ClassCastException when it is not an array; both land in the catch.
                	if(searchRequest != null)
                		searchRequest.onSuccess(parseBangListArray((JSONArray)obj.get("data")));
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	// Calls this handler's own onFailure, so the base handler also sees the error.
                	// If the listener's onSuccess itself threw, the listener now gets onFailure
                	// after an interrupted onSuccess.
                	onFailure(e);
                }
            }
            
            @Override
            public void onFailure(Throwable arg0) {
                // Runs for network failures and for parse errors sent here from onSuccess, then
                // forwards them to the listener.
                super.onFailure(arg0);
                if(searchRequest != null)
                	searchRequest.onFailure(arg0);
            }
        });
	}
	
	public static void searchBangSongList(long id, int page, int size, final ITTMusicSearchSongItemsListener searchRequest)
	{
		// Concatenation turns the long into decimal text for the %s placeholder; id 42 becomes
		// "42".
		String strID = "" + id;	
		
		String search_Url = String.format(SEARCH_TTPOD_BangSongList_URL, strID);
		
  
        WANetAsyncRequest.get(search_Url, new WAAysncRequestHandler() {
			
            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                
                try
                {
                	JSONObject obj =  new JSONObject(arg0);
                	
                	if(searchRequest != null)
                	{
                		int totalCount = 0;
                		int pageCount = 0;
                		// Each count is read in its own try, so a missing or non-numeric value
                		// leaves 0 without failing the whole reply.
                		try{totalCount = obj.getInt("totalCount");}catch(Exception e){};
                		try{pageCount = obj.getInt("pageCount");}catch(Exception e){};
                		// The listener's page argument receives pageCount from the reply, not the
                		// page that was requested.
                		searchRequest.onSuccess(parseSongListArray((JSONArray)obj.get("data")), totalCount, pageCount);
                	}
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	onFailure(e);
                }
            }
            
            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                if(searchRequest != null)
                	searchRequest.onFailure(arg0);
            }
        });
	}
	
	public static void searchSingerSongs(long singer_Id, int page, int size, final ITTMusicSearchSongItemsListener searchRequest)
	{
		String strID = "" + singer_Id;
		String strPage = "" + page;
		String strSize = "" + size;
		
		// With singer_Id 7, page 2 and size 20, the placeholders become 7, 2 and 20, matching the
		// template's singer, page, size order.
		String search_Url = String.format(SEARCH_TTPOD_SingerSongs_URL, strID, strPage, strSize);
		
		try {
			// URLDecoder turns percent escapes into characters and plus signs into spaces. If
			// UTF-8 were unsupported, the exception is only logged and the formatted URL is sent
			// undecoded.
			search_Url = java.net.URLDecoder.decode(search_Url,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        WANetAsyncRequest.get(search_Url, new WAAysncRequestHandler() {
			
            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                
                try
                {
                	JSONObject obj =  new JSONObject(arg0);
                	
                	if(searchRequest != null)
                	{
                		int totalCount = 0;
                		int pageCount = 0;
                		
                		// As in searchBangSongList, a missing or non-numeric count falls back to 0
                		// on its own.
                		try{totalCount = obj.getInt("totalCount");}catch(Exception e){};
                		try{pageCount = obj.getInt("pageCount");}catch(Exception e){};
                		
                		searchRequest.onSuccess(parseSongListArray((JSONArray)obj.get("data")), totalCount, pageCount);
                	}
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	onFailure(e);
                }
            }
            
            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                if(searchRequest != null)
                	searchRequest.onFailure(arg0);
            }
        });
	}
	
	
	public static void searchClassifySongs(String singerName, long id, int page, int size, final ITTMusicSearchSongItemsListener searchRequest)
	{
		
		
		String strID = "" + id;
		String strPage = "" + page;
		String strSize = "" + size;
		
		// Arguments go id, size, page because the template has size before page. For id 12, page 3
		// and size 30, the path ends "channel/12/songs?size=30&page=3".
		String search_Url = String.format(SEARCH_TTPOD_ClassifySongs_URL, strID, strSize, strPage);
		try {
			// Same decoding step as in searchSingerSongs; a failure is only logged.
			search_Url = java.net.URLDecoder.decode(search_Url,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        WANetAsyncRequest.get(search_Url, new WAAysncRequestHandler() {
			
            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                
                try
                {
                	JSONObject obj =  new JSONObject(arg0);
                	
                	if(searchRequest != null)
                	{
                		int totalCount = 0;
                		int pageCount = 0;
                		try{totalCount = obj.getInt("totalCount");}catch(Exception e){};
                		try{pageCount = obj.getInt("pageCount");}catch(Exception e){};
                		// The song list is null for an empty data array, while the counts still
                		// come through.
                		searchRequest.onSuccess(parseSongListArray((JSONArray)obj.get("data")), totalCount, pageCount);
                	}
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	onFailure(e);
                }
            }
            
            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                if(searchRequest != null)
                	searchRequest.onFailure(arg0);
            }
        });
	}
	
	/**
	 * Fetches the singer category list from a fixed URL and passes the parsed entries to the
	 * listener.
	 */
	public static void searchSingerMain(String query, int page, int size, final ITTMusicSearchSingerItemsListener searchRequest)
	{
		String search_Url = SEARCH_TTPOD_SingerMain_URL;
        WANetAsyncRequest.get(search_Url, new WAAysncRequestHandler() {
			
            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                
                try
                {
                	JSONObject obj =  new JSONObject(arg0);
                	
                	if(searchRequest != null)
                		searchRequest.onSuccess(parseSingerMainArray((JSONArray)obj.get("data")));
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	onFailure(e);
                }
            }
            
            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                if(searchRequest != null)
                	searchRequest.onFailure(arg0);
            }
        });
	}

	/**
	 * Fetches one singer list by id with the given page size; the template keeps the page at 1.
	 */
	public static void searchSingerList(long id, int page, long size, final ITTMusicSearchSingerListListener searchRequest)
	{
		String strID = "" + id;
		String strSize = "" + size;
		
		// For id 3 and size 100 the query becomes "id=3&size=100&page=1".
		String search_Url = String.format(SEARCH_TTPOD_SingerList_URL, strID, strSize);
        WANetAsyncRequest.get(search_Url, new WAAysncRequestHandler() {
  
            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                
                try
                {
                	JSONObject obj =  new JSONObject(arg0);
                	
                	if(searchRequest != null)
                		searchRequest.onSuccess(parseSingerListArray((JSONArray)obj.get("data")));
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	onFailure(e);
                }
            }
            
            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                if(searchRequest != null)
                	searchRequest.onFailure(arg0);
            }
        });
	}
	
	/**
	 * Fetches a singer's albums; the singer id is the only variable part of the URL.
	 */
	public static void searchSingerAlbum(long singerID, final ITTMusicSearchSingerAlbumItemsListener searchRequest)
	{
		String strID = "" + singerID;	
		String search_Url = String.format(SEARCH_TTPOD_SingerAlbum, strID);
        WANetAsyncRequest.get(search_Url, new WAAysncRequestHandler() {

            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                
                try
                {
                	JSONObject obj =  new JSONObject(arg0);
                	
                	if(searchRequest != null)
                		searchRequest.onSuccess(parseSingerAlbumArray((JSONArray)obj.get("data")));
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	onFailure(e);
                }
            }
            
            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                
                if(searchRequest != null)
                	searchRequest.onFailure(arg0);
            }
        });
	}
	
	//		电台分类, main
	public static void searchClassifyMain(final ITTMusicSearchClassifyMainListener requestListener)
	{
		// Fetches the channel category list from a fixed URL. The listener receives one
		// TTSongClassify rather than a list.
		String search_Url = SEARCH_TTPOD_ClassifyMain_URL;
        WANetAsyncRequest.get(search_Url, new WAAysncRequestHandler() {
  
            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                
                try
                {
                	JSONObject obj =  new JSONObject(arg0);
                	
                	if(requestListener != null)
                		requestListener.onSuccess(parseClassifyMainArray((JSONArray)obj.get("data")));
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                	onFailure(e);
                }
            }
            
            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
                if(requestListener != null)
                	requestListener.onFailure(arg0);
            }
        });
	}
	
	
	
	/**
	 * Turns the chart array into TTSongBang objects, each carrying its nested song titles. Returns
	 * null, not an empty list, when the array has no elements.
	 */
	private static List<TTSongBang> parseBangListArray(JSONArray arrData)
	{
		List<TTSongBang> bangList = null;
		int count = arrData.length();
		
		if(count > 0)
			bangList = new ArrayList<TTSongBang>();
		
		for(int i = 0;i < count;i++)
		{
	            try {
	            	JSONObject job = arrData.getJSONObject(i);
	            	
	            	TTSongBang bangItem = new TTSongBang();
	            	// Each scalar field is read in its own try, so one missing or mistyped value
	            	// leaves 0 or "" while the rest still load.
	            	try{bangItem.id = job.getLong("id");}catch(Exception e){bangItem.id = 0;}
	            	try{bangItem.type = job.getInt("type");}catch(Exception e){bangItem.type = 0;}
	            	try{bangItem.style = job.getInt("style");}catch(Exception e){bangItem.style = 0;}
	            	try{bangItem.title = job.getString("title");}catch(Exception e){bangItem.title = "";}
	            	try{bangItem.pic_url = job.getString("pic_url");}catch(Exception e){bangItem.pic_url = "";}
	            	try{bangItem.big_pic_url = job.getString("big_pic_url");}catch(Exception e){bangItem.big_pic_url = "";}
	            	try{bangItem.details = job.getString("details");}catch(Exception e){bangItem.details = "";}
	            	try{bangItem.time = job.getString("time");}catch(Exception e){bangItem.time = "";}
	            	try{bangItem.count = job.getInt("count");}catch(Exception e){bangItem.count = 0;}
	            	
	            	
	            	// "songlist"
	            	JSONArray songlist = job.getJSONArray("songlist");
	            	// The getJSONArray call above throws when "songlist" is missing or not an
	            	// array. That jumps to the outer catch and drops the whole chart entry, while
	            	// an empty array just adds no songs.
	            	if(songlist != null && songlist.length() > 0)
	            	{
	            		for(int j = 0;j < songlist.length();j++)
	            		{            			
	            			// A song element that is not an object also throws to the outer catch,
	            			// dropping the whole chart entry rather than just that song.
	            			JSONObject uj = songlist.getJSONObject(j);
	            			TTSongList item = new TTSongList();
	            			try{
		            			item.singerName = uj.getString("singerName");
	            			}catch(Exception e){
	            				item.singerName = "";
	            			}
	            			
	            			try{
	            				item.songName = uj.getString("songName");
	            			}catch(Exception e){
	            				item.songName = "";
	            			}
	            			// Songs are appended in reply order, each with its name and singer, or
	            			// "" where either is missing.
	            			bangItem.Song_List.add(item);
	            		}
	            	}

	            	// bangList is non-null here because the loop only runs when count > 0, which
	            	// created it.
	            	bangList.add(bangItem);
	            	
	            } catch (JSONException e) {
	                // A failed element is logged and skipped, so the returned list can be shorter
	                // than the array.
	                e.printStackTrace();
	            }		
		}
		
		return bangList;
	}
	
	
	/**
	 * Turns the song array into TTSong objects, each with at most one TTSongDetail. Returns null
	 * when the array is empty.
	 */
	private static List<TTSong> parseSongListArray(JSONArray arrData)
	{
		List<TTSong> songList = null;
		int count = arrData.length();
		
		if(count > 0)
			songList = new ArrayList<TTSong>();
		
		for(int i = 0;i < count;i++)
		{
            try {
            	JSONObject job = arrData.getJSONObject(i);
            	
            	TTSong ttSong = new TTSong();
            	

            	
            	// Reply keys such as "songId" and "singerName" map to differently named fields.
            	// Each field defaults to 0 or "" when absent or mistyped.
            	try{ttSong.song_id = job.getLong("songId");}catch(Exception e){ttSong.song_id = 0;}
            	try{ttSong.song_name = job.getString("name");}catch(Exception e){ttSong.song_name = "";}
            	try{ttSong.Singer_Name = job.getString("singerName");}catch(Exception e){ttSong.Singer_Name = "";}
            	try{ttSong.Singer_ID = job.getLong("singerId");}catch(Exception e){ttSong.Singer_ID = 0;}
            	try{ttSong.Album_Name = job.getString("albumName");}catch(Exception e){ttSong.Album_Name = "";}
            	// Album_Name cannot be null here because the catch assigned "". A literal "NULL"
            	// in any letter case, such as "null", is also treated as no album.
            	if(ttSong.Album_Name.toUpperCase().equals("NULL"))
            		ttSong.Album_Name = "";
            	try{ttSong.Album_ID = job.getLong("albumId");}catch(Exception e){ttSong.Album_ID = 0;}
            	try{ttSong.Pick_Count = job.getInt("pick_count");}catch(Exception e){ttSong.Pick_Count = 0;}

            	
            	// A missing "urlList" throws JSONException to the outer catch and drops the song.
            	// An empty array keeps the song with no URL entry.
            	JSONArray urlArray = job.getJSONArray("urlList");            	
            	if(urlArray != null && urlArray.length() > 0)
            	{
	            	// Only the last urlList entry is read and earlier entries are ignored, so
	            	// URL_List gains at most one item.
	            	JSONObject uj = urlArray.getJSONObject(urlArray.length() - 1);
	            	TTSongDetail urlItem = new TTSongDetail();
            			
            		try
            		{ 
            			String duration = uj.getString("duration");
            			
            			// A duration with a colon is parsed as a clock time into seconds, then
            			// multiplied by 1000, so "00:03:25" becomes 205 seconds and then 205000.
            			// Text without a colon is parsed as a plain number and stored unscaled.
            			if(duration.contains(":"))
            			{
	            			long dur = org.jupnp.model.ModelUtil.fromTimeString(duration) * 1000;
	            			urlItem.duration = dur;
            			}
            			else
            			{
            				long dur = Long.parseLong(duration);
            				urlItem.duration = dur;
            			}
            		}catch(Exception e){
            			// Any duration that fails to parse, such as an empty string, leaves 0.
            			urlItem.duration = 0;}
            		
            		try{urlItem.suffix = uj.getString("suffix");}catch(Exception e){urlItem.suffix = "";}
            		try{urlItem.Bitrate = uj.getInt("bitRate");}catch(Exception e){urlItem.Bitrate = 0;}
            		try{urlItem.Type_Description = uj.getString("typeDescription");}catch(Exception e){urlItem.Type_Description = "";}
            		try{urlItem.URL = uj.getString("url");}catch(Exception e){urlItem.URL = "";}
            		try{urlItem.Size = uj.getLong("size");}catch(Exception e){urlItem.Size = 0;}
            		try{urlItem.type = uj.getInt("type");}catch(Exception e){urlItem.type = 0;}
            			
            		ttSong.URL_List.add(urlItem);
            	}
            	// songList is non-null here since count > 0 created it.
            	songList.add(ttSong);
            	

            } catch (JSONException e) {
                // A song whose element or urlList fails is logged and skipped.
                e.printStackTrace();
            }		
		}
		
		return songList;
	}
	
	/**
	 * Builds TTSongSinger entries with the same fields as chart entries but no nested song list.
	 * Returns null for an empty array.
	 */
	private static List<TTSongSinger> parseSingerMainArray(JSONArray arrData)
	{
		List<TTSongSinger> ttpodSingerList = null;
		int count = arrData.length();
		
		if(count > 0)
			ttpodSingerList = new ArrayList<TTSongSinger>();
		
		for(int i = 0;i < count;i++)
		{
            try {
            	JSONObject job = arrData.getJSONObject(i);
            	
            	
            	TTSongSinger singerItem = new TTSongSinger();
            	// Each field falls back to 0 or "" on its own, so a partial entry is still added.
            	try{singerItem.id = job.getLong("id");}catch(Exception e){singerItem.id = 0;}
            	try{singerItem.type = job.getInt("type");}catch(Exception e){singerItem.type = 0;}
            	try{singerItem.style = job.getInt("style");}catch(Exception e){singerItem.style = 0;}
            	try{singerItem.title = job.getString("title");}catch(Exception e){singerItem.title = "";}
            	try{singerItem.pic_url = job.getString("pic_url");}catch(Exception e){singerItem.pic_url = "";}
            	try{singerItem.big_pic_url = job.getString("big_pic_url");}catch(Exception e){singerItem.big_pic_url = "";}
            	try{singerItem.details = job.getString("details");}catch(Exception e){singerItem.details = "";}
            	try{singerItem.time = job.getString("time");}catch(Exception e){singerItem.time = "";}
            	try{singerItem.count = job.getInt("count");}catch(Exception e){singerItem.count = 0;}
            	
            	// ttpodSingerList exists here because the loop only runs when count > 0.
            	ttpodSingerList.add(singerItem);
            	
            } catch (JSONException e) {
                e.printStackTrace();
            }		
		}
		
		return ttpodSingerList;
	}
	
	/**
	 * Builds TTSongSingerItem objects from "singer_id", "singer_name" and "pic_url". Returns null
	 * for an empty array.
	 */
	private static List<TTSongSingerItem> parseSingerListArray(JSONArray arrData)
	{
		List<TTSongSingerItem> singerList = null;
		int count = arrData.length();
		
		if(count > 0)
			singerList = new ArrayList<TTSongSingerItem>();
		
		for(int i = 0;i < count;i++)
		{
            try {
            	JSONObject job = arrData.getJSONObject(i);
            	
            	if(job != null)
            	{
	            	TTSongSingerItem item = new TTSongSingerItem();	            	
	            	// Each field falls back independently, so an element that parses as an object
	            	// is always added.
	            	try{item.singer_id = job.getLong("singer_id");}catch(Exception e){item.singer_id = 0;}
	            	try{item.singer_name = job.getString("singer_name");}catch(Exception e){item.singer_name = "";}
	            	try{item.pic_url = job.getString("pic_url");}catch(Exception e){item.pic_url = "";}
	            	singerList.add(item);
            	}
            	
            } catch (JSONException e) {
                e.printStackTrace();
            }		
		}
		
		return singerList;
	}
	
	/**
	 * Builds AlbumInfo objects using has() checks instead of per-field tries. A missing key gives
	 * "" or 0, but a present value of the wrong type, such as a non-numeric "singerId", throws to
	 * the outer catch and drops that album.
	 */
	private static List<AlbumInfo> parseSingerAlbumArray(JSONArray arrData)
	{
		List<AlbumInfo> albumList = null;
		int count = arrData.length();
		
		if(count > 0)
			albumList = new ArrayList<AlbumInfo>();
		
		for(int i = 0;i < count;i++)
		{
            try {
            	JSONObject obj = arrData.getJSONObject(i);
            	
            	if(obj != null)
            	{
            		AlbumInfo item = new AlbumInfo();
            		
            		if(obj.has("name"))
            			item.album = obj.getString("name");
            		else
            			item.album = "";
            		
            		if(obj.has("singerName"))
            			item.artist = obj.getString("singerName");
            		else
            			item.artist = "";
            		
            		// creator is set to the same singer name; no other key feeds it.
            		item.creator = item.artist;            		
            		
            		if(obj.has("publishDate"))
            			item.publish_time = obj.getString("publishDate");
            		else
            			item.publish_time = "";
            		
            		if(obj.has("picUrl"))
            			item.albumArtURI = obj.getString("picUrl");
            		else
            			item.albumArtURI = "";
            		
            		if(obj.has("singerId"))
                		item.Singer_ID = obj.getLong("singerId");
            		else
            			item.Singer_ID = 0;
            		
            		if(obj.has("albumId"))
                		item.album_id = obj.getLong("albumId");
            		else
            			item.album_id = 0;

                	albumList.add(item);
            	}            	
            } catch (JSONException e) {
                // Albums that fail are logged and skipped, and the rest are still returned.
                e.printStackTrace();
            }		
		}
		
		return albumList;
	}
	
	/**
	 * Wraps all channel entries into one TTSongClassify. Returns null only when the array is
	 * empty; otherwise it returns the object even if every element failed.
	 */
	private static TTSongClassify parseClassifyMainArray(JSONArray arrData)
	{
		TTSongClassify classifyItem = null;
		int count = arrData.length();
		
		if(count > 0)
			classifyItem = new TTSongClassify();
		
		for(int i = 0;i < count;i++)
		{
            try {
            	JSONObject job = arrData.getJSONObject(i);
            	
            	if(job != null)
            	{
	            	TTSongClassifyItem item = new TTSongClassifyItem();
	            	try{item.songlist_id = job.getLong("songlist_id");}catch(Exception e){item.songlist_id = 0;}
	            	try{item.songlist_name = job.getString("songlist_name");}catch(Exception e){item.songlist_name = "";}
	            	try{item.details = job.getString("details");}catch(Exception e){item.details = "";}
	            	try{item.parentname = job.getString("parentname");}catch(Exception e){item.parentname = "";}
	            	try{item.desc = job.getString("desc");}catch(Exception e){item.desc = "";}
	            	try{item.quantity = job.getLong("quantity");}catch(Exception e){item.quantity = 0;}
	            	try{item.large_pic_url = job.getString("large_pic_url");}catch(Exception e){item.large_pic_url = "";}
	            	try{item.small_pic_url = job.getString("small_pic_url");}catch(Exception e){item.small_pic_url = "";}
	            	try{item.pic_url_240_200 = job.getString("pic_url_240_200");}catch(Exception e){item.pic_url_240_200 = "";}
	            	
	            	// classifyItem is non-null here because it was created when count > 0.
	            	classifyItem.classifyItems.add(item);
            	}
            } catch (JSONException e) {
                // A failed element is logged and left out of classifyItems.
                e.printStackTrace();
            }		
		}
		
		return classifyItem;
	}

	/**
	 * Formats a length in milliseconds as "mm:ss", dropping partial seconds. 205000 gives 205
	 * seconds, "03:25". Minutes are not capped at 59, so 3725000 gives "62:05".
	 */
	private static String getSongTotalTime(long timetotal)
	{
		// Integer division drops the fraction, so 1999 ms counts as 1 second.
		long toltime = timetotal / 1000;
		
		long toltsecs = toltime;
		long tolmin = toltsecs / 60;
		long tolsec = toltsecs % 60;
		
		return String.format("%02d:%02d", tolmin, tolsec);
	}
}
