/*
 * Looks up a cover image URL by fetching a music search results page for a song title, a singer
 * name, or both, then matching the HTML against up to three regular expressions built from those
 * names. queryImageUrl and main run the same chain: getBaseUrl, then get, then getImageUrl; main
 * uses fixed sample names. The fetch blocks on network I/O, which Android rejects on the main
 * thread.
 */
package com.galsaza.action;

import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 网络图片查询代理 
 *
 */
public class QueryImageProxy {
	
	// 基础查询URL
	static final String baseUrlPattern = "http://music.douban.com/subject_search?search_text=%s+%s";
	/**
	 * Single-term search URL, used when only one of the two names is given.
	 */
	static final String baseUrlPatternWithSongTitle = "http://music.douban.com/subject_search?search_text=%s";
	
	// 图像URL表达式
	static final String coverUrlPattern = "http://img[\\d]+\\.douban\\.com/spic/s[\\d]+\\.jpg";
	
	// 图像表达式（方式一）
	static final String imagePattern = ".*<img\\s*src=\"(" + coverUrlPattern + ")\"\\s*alt=\"%s\\s*(-\\s+%s)?\"\\s*/?>.*";
	
	// 图像表达式（方式二）
	static final String imageSingerPattern = ".*<img\\s*src=\"(" + coverUrlPattern + ")\"\\s*alt=\"%s\\s*(-\\s+(%s)?.*{0,15})?\"\\s*/?>.*";
	
	// 图像表达式（方式三）
	static final String imageTitlePattern = ".*<img\\s*src=\"(" + coverUrlPattern + ")\"\\s*alt=\"(%s)?.*{0,15}\\s*-\\s+%s\"\\s*/?>.*";
	
	public static void queryImageUrl(ImageView vimg, String songTitle, String singerName) {
		long st = System.currentTimeMillis();
		
		// Does nothing when both names are null; with only one name, getBaseUrl falls back to the
		// single-term URL.
		if(songTitle != null || singerName != null) {
			
			String baseUrl = getBaseUrl(songTitle, singerName);
			
			System.err.println("访问路径：" + baseUrl);
			
			// Get...
			String data = get(baseUrl);
			
			System.out.println(data);
			
			// Parse...
			String coverUrl = getImageUrl(data, songTitle, singerName);
			
			// Output...
			System.err.println("歌曲封面：" + coverUrl);
			
			// TODO显示图片
			displayImage(vimg, coverUrl);
			
			long et = System.currentTimeMillis();
			
			System.out.println(1f*(et-st)/1000);
		}
	}
	
	// TODO
	private static void displayImage(ImageView vimg, String imageUrl) {
		if(imageUrl!=null && !imageUrl.startsWith("http://")) {
			
		}
		
	}

	public static void main(String[] args) {
		long st = System.currentTimeMillis();
		
		String songTitle = "爱你一万年";
		String singerName = "刘德华";
		
		if(songTitle != null || singerName != null) {
			
			String baseUrl = getBaseUrl(songTitle, singerName);
			
			System.err.println("访问路径：" + baseUrl);
			
			// Get...
			String data = get(baseUrl);
			
			System.out.println(data);
			
			// Parse...
			String coverUrl = getImageUrl(data, songTitle, singerName);
			
			// Output...
			System.err.println("歌曲封面：" + coverUrl);
			
			long et = System.currentTimeMillis();
			
			System.out.println(1f*(et-st)/1000);
		}
		
	}
	
	/**
	 * Both names give two encoded terms joined by '+'; a null title searches by singer only, and
	 * otherwise by title only. Example: title "Hello", singer null gives search_text=Hello.
	 */
	private static String getBaseUrl(String songTitle, String singerName) {
		String baseUrl = null;
		System.out.println(baseUrl);
		if(songTitle!=null && singerName!=null) {
			baseUrl = String.format(baseUrlPattern, encode(songTitle), encode(singerName));
		}else if(songTitle==null){
			baseUrl = String.format(baseUrlPatternWithSongTitle, encode(singerName));
		}else {
			baseUrl = String.format(baseUrlPatternWithSongTitle, encode(songTitle));
		}
		return baseUrl;
	}
	
	/**
	 * Null passes through as null; URL encoding turns a space into '+' and non-ASCII text into
	 * UTF-8 percent escapes.
	 */
	private static String encode(String s) {
		if(s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		}catch(UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this fallback is not
			// expected to run.
			return s;
		}
	}
	
	/**
	 * Returns the body text only for HTTP 200; any other status, or any exception (whose stack
	 * trace is printed), gives null. Both the connect and read timeouts are seven seconds.
	 */
	private static String get(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL request = new URL(url);
			
			conn = (HttpURLConnection) request.openConnection();
			
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(7000);
			
			conn.connect();
			
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				is = conn.getInputStream();
				
				BufferedInputStream bis = new BufferedInputStream(is);
				
				// No charset is given, so the body is decoded with the platform default charset.
				InputStreamReader reader = new InputStreamReader(bis);
				
				char[] buf = new char[1024];
				
				StringBuffer lineBuf = new StringBuffer();
				
				int len = -1;
				
				// Reads 1024-char chunks until read returns -1 at end of stream.
				while((len=reader.read(buf))>-1) {
					
					lineBuf.append(buf, 0, len);
				}
				
				String s = lineBuf.toString();
				
				conn.disconnect();
				
				return s;
				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(is != null) {
				try {
					is.close();
				}catch(Exception e) {
				}
			}
			if(conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Tries the three patterns in order and keeps the first non-null result; null when data is
	 * null or nothing matches.
	 */
	private static String getImageUrl(String data, String songTitle, String singerName) {
		String imageUrl = null;
		
		// 一般歌手歌曲歌手图片（作为第一种）
		imageUrl = matchImageUrl(data, getImageUrlPattern(imagePattern, songTitle, singerName));
		
		// 通过关键字url查询歌手专辑图片（作为第二种）
		if(imageUrl == null) {
			imageUrl = matchImageUrl(data, getImageUrlPattern(imageSingerPattern, songTitle, singerName));
		}
		
		// 直接查询歌曲专辑图片（作为第三种）
		if(imageUrl == null) {
			imageUrl = matchImageUrl(data, getImageUrlPattern(imageTitlePattern, songTitle, singerName));
		}
		
		return imageUrl;
	}
	
	private static String getImageUrlPattern(String basePattern, String songTitle, String singerName) {
		// The first %s receives the singer and the second the song title, so imagePattern expects
		// alt="singer - title". Pattern.quote makes regex characters in names match literally, and
		// String.valueOf turns a null name into the text "null".
		String p = String.format(basePattern, Pattern.quote(String.valueOf(singerName)), Pattern.quote(String.valueOf(songTitle)));
		
		return p;
	}
	
	private static String matchImageUrl(String data, String pattern) {
		String imageUrl = null;
		System.err.println(pattern);
		if(pattern != null && data != null){
			// DOTALL lets .* cross line breaks, and matches() must consume the whole page, so the
			// outer .* absorb the rest. Because the leading .* is greedy, the last fitting img tag
			// on the page supplies group 1.
			Pattern p = Pattern.compile(pattern, Pattern.MULTILINE | Pattern.DOTALL);
			Matcher m = p.matcher(data);
			if(m.matches()) {
				imageUrl = m.group(1);
			}
		}
		return imageUrl;
	}

}
