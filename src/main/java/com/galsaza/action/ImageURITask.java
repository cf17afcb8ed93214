/*
 * Finds a cover image URL for an album off the UI thread by querying a remote music search API.
 * doInBackground looks up a song ID from the cleaned title and artist, then reads that song's
 * picture fields. When no song or picture is found, it falls back to the artist's picture. All
 * HTTP goes through get, which yields null on any error or non-200 reply, and the result, possibly
 * null, reaches the callback from onPostExecute.
 */
package com.galsaza.action;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.galsaza.model.AlbumInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageURITask extends AsyncTask<Void, Void, String> {
	/*
	 * 根据专辑名称获取songid
		解析json格式
	（后续通过该songid可以获取图片地址）
	http://tingapi.ting.baidu.com/v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=%s"

	根据获取到的歌曲id，来获取歌曲地址
	解析json格式
	response.pic(小图标地址)
	response.pic_big（大图标地址）
	response.pic_premium(高清图地址)
	http://tingapi.ting.baidu.com/v1/restserver/ting?from=webapp_music&method=baidu.ting.song.play&songid=%s"
	 */

	static final String baseSongidURL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=webapp_music&method=baidu.ting.search.catalogSug&format=json&callback=&query=%s&_=%s";
	/**
	 * The search URL takes the URL-encoded query and the current time in milliseconds; the play
	 * URL takes the song ID; the artist URL takes the artist ID and the time.
	 */
	static final String baseImgURL    = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=webapp_music&method=baidu.ting.song.play&songid=%s";
	static final String baseSingerURL = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=webapp_music&method=baidu.ting.artist.getInfo&format=json&callback=&tinguid=%s&_=%s";
	
	ImageView imgeview = null;
	AlbumInfo item = null;

	public ImageURITask(AlbumInfo item) {
		this.item = item;
	}

	private static String get(String strPath) {
		String resp = null;
		HttpURLConnection conn = null;
		try {
			URL request = new URL(strPath);
			conn = (HttpURLConnection) request.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			 // Connect and read are each limited to 17 seconds, so one stalled request can hold
			 // this background thread about that long.
			 conn.setConnectTimeout(17000); // 设置连接主机超时（单位：毫秒）
			 conn.setReadTimeout(17000); // 设置从主机读取数据超时（单位：毫秒）
			conn.connect();
			// Any status other than 200 leaves resp null, which every caller treats as no data.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buf = new byte[1024];
				int len;
				ByteArrayOutputStream lineBuf = new ByteArrayOutputStream();
				while ((len = bis.read(buf)) > -1) {
					lineBuf.write(buf, 0, len);
				}
				bis.close();
				// Bytes are decoded with the platform default charset.
				resp = lineBuf.toString();

				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		return resp;
	}
	
	// 去掉括号及其中的内容
	private static String makeNoneCurve(String msg){
		if (msg == null) return "";
		// The patterns are greedy, so everything from the first opening bracket to the last
		// matching closing one goes: 'A (x) B (y)' becomes 'A ', and 'Song (Live) [Remix]' becomes
		// 'Song  '.
		return msg.replaceAll("\\(.*\\)", "").replaceAll("<.*>", "").replaceAll("\\[.*\\]", "");
	}
	
	private static String getSongID(AlbumInfo item){
		String strSongId = null; 
		String strBaseSongIdUrl = null;
		String tagTitle = makeNoneCurve(item.title);
		
		// 只有title信息的时候才ok, 编码格式为utf-8
		if(0 != tagTitle.trim().length()){
			try {
				strBaseSongIdUrl = String.format(baseSongidURL, URLEncoder.encode(tagTitle, "utf-8"), "" + System.currentTimeMillis());
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			if(strBaseSongIdUrl != null){
				String data = get(strBaseSongIdUrl);
				if (data != null) {
					try{
						JSONObject jsobj = new JSONObject(data);
						if(jsobj.has("song")){
							JSONArray jsonArr = new JSONObject(data).getJSONArray("song");
							// Matching is a case-insensitive substring test on cleaned names; with
							// no artist, tagArtist is empty and the first result matches.
							String tagArtist = makeNoneCurve(item.artist).toUpperCase();
							String strArtistName = null;
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject obj = (JSONObject) jsonArr.get(i);
								strArtistName = makeNoneCurve(obj.getString("artistname")).toUpperCase();
								if (strArtistName.contains(tagArtist)) {
									strSongId = obj.getString("songid");
									break;
								}
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
		}
		
		return strSongId;
	}
	
	private static String getImageURL(AlbumInfo item, String strSongid){
		String strPicPath = null;
		// 当没有找到歌曲ID时，使用歌手图片替代
		if(strSongid == null)
			strPicPath = getSingerPicURL(item);
		else{
			// If this request fails, null is returned without trying the artist picture; a parse
			// error or missing picture fields do fall back.
			String data = get(String.format(baseImgURL, strSongid));
			if (data != null) {
				try{
					JSONObject obj = new JSONObject(data).getJSONObject("songinfo");
					// Prefers pic_premium, then avatar_big, both read under songinfo.
					if(obj.has("pic_premium")) strPicPath = obj.getString("pic_premium");
					else if(obj.has("avatar_big")) strPicPath = obj.getString("avatar_big");
				}catch(JSONException e){
					e.printStackTrace();
				}
				strPicPath = strPicPath == null ? getSingerPicURL(item):strPicPath;
			}
		}
		return strPicPath;
	}
	
	private static String getSingerPicURL(AlbumInfo item){
		String strSingerPicUrl = null;
		String strSingerID = null;
		String strBaseSongIdUrl = null;
		String tagArtist = makeNoneCurve(item.artist);
		
		// 只有artist信息的时候才ok, 编码格式为utf-8
		if(0 != tagArtist.trim().length()){
			try {
				strBaseSongIdUrl = String.format(baseSongidURL, URLEncoder.encode(tagArtist.toUpperCase(), "utf-8"), "" + System.currentTimeMillis());
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if(strBaseSongIdUrl != null){
				String data = get(strBaseSongIdUrl);
				if (data != null) {
					try{
						JSONObject jsobj = new JSONObject(data);
						// A reply without an artist list ends the lookup with null.
						if(!jsobj.has("artist")) return strSingerPicUrl;
						
						JSONArray jsonArr = new JSONObject(data).getJSONArray("artist");
						String strArtistName = null;
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject obj = (JSONObject) jsonArr.get(i);
							strArtistName = makeNoneCurve(obj.getString("artistname"));
							// Unlike the song lookup, this compare is case-sensitive on the
							// cleaned names.
							if (strArtistName.contains(tagArtist)) {
								strSingerID = obj.getString("artistid");
								break;
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
					// 获取歌手图片
					data = get(String.format(baseSingerURL, strSingerID, "" + System.currentTimeMillis()));
					if (data != null) {
						try{
							JSONObject obj = new JSONObject(data);
							// Here the picture fields are read from the top level of the reply,
							// again preferring pic_premium.
							if(obj.has("pic_premium")) strSingerPicUrl = obj.getString("pic_premium");
							else if(obj.has("avatar_big")) strSingerPicUrl = obj.getString("avatar_big");
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return strSingerPicUrl;
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * The song search runs first; getImageURL switches to the artist picture when the ID is null.
	 */
	@Override
	protected String doInBackground(Void... params) {
		// 先根据ablum内容进行检索
		return getImageURL(item, getSongID(item));
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		
		// Runs on the UI thread; without a callback the result is dropped.
		if(callback != null) callback.onLoadedImageURI(result);
	}
	
	public interface IImageUrlCallback{
		public void onLoadedImageURI(String imageURI);
	}
	
	/**
	 * Read in onPostExecute, so it must be set before the task finishes or the result is lost.
	 */
	IImageUrlCallback callback = null;
	public void setCallback(IImageUrlCallback callback){
		this.callback = callback;
	}
}
