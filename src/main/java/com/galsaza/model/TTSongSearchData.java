/*
 * Process-wide store of the latest TT song search results, reached through me(). Every method is
 * synchronized on the instance. addItems replaces the whole list and getItems returns a copy.
 * getItemsByType builds new TTSong objects that carry the URL and duration of one quality.
 */
package com.galsaza.model;

import java.util.ArrayList;
import java.util.List;

public class TTSongSearchData {
	List<TTSong> searchResults = new ArrayList<TTSong>(); 
	
	private static TTSongSearchData me = new TTSongSearchData();
	private TTSongSearchData()
	{
		
	}
	
	public static TTSongSearchData me()
	{
		return me;
	}
	
	public synchronized void clear()
	{
		searchResults.clear();
	}
	
	public synchronized void addItem(TTSong song)
	{
		
	}
	
	/**
	 * Replaces rather than appends: after addItems(a) then addItems(b), only b's songs remain.
	 */
	public synchronized void addItems(List<TTSong> songs)
	{
		searchResults.clear();
		searchResults.addAll(songs);
	}
	
	public synchronized List<TTSong> getItems()
	{
		// Returning a copy lets callers iterate or change the result without holding the lock.
		return new ArrayList<TTSong>(searchResults);
	}
	
	/**
	 * For each result, walks URL_List until a detail's label matches the requested type, copies
	 * that URL and duration into a fresh TTSong, and stops. Songs with no matching detail are left
	 * out, so the result can be shorter than getItems().
	 */
	public synchronized List<TTSong> getItemsByType(int type)
	{
		List<TTSong> songs = new ArrayList<TTSong>();
		for(int i = 0; i < searchResults.size(); i ++)
		{
			TTSong s = searchResults.get(i);
			
			// Only album name, song name, pick count and singer name are copied; ids and URL_List
			// keep their defaults.
			TTSong t = new TTSong();
			t.Album_Name 	= s.Album_Name;
			t.song_name 	= s.song_name;
			t.Pick_Count 	= s.Pick_Count;
			t.Singer_Name 	= s.Singer_Name;
			
			List<TTSongDetail> d = s.URL_List;
			for(TTSongDetail detail : d)
			{
				String type_description = detail.Type_Description;
				if(type_description.equals("标准品质"))
				{
					if (type != ISongType.ST0_Standard)
					{
						continue;
					}
					t.URL 			= detail.URL;
					t.duration 		= detail.duration;
					
					songs.add(t);
				}
				else if(type_description.equals("高品质"))
				{
					if (type != ISongType.ST1_High)
					{
						continue;
					}
					t.URL 			= detail.URL;
					t.duration 		= detail.duration;
					
					songs.add(t);
				}
				else
				{
					continue;
				}
				// Reached only right after an add, so each song appears at most once.
				break;
			}
		}
		return songs;
	}
	
	/**
	 * Quality codes for getItemsByType; any other value matches no label and yields an empty list.
	 */
	public interface ISongType
	{
		public static final int ST0_Standard 	= 0;
		public static final int ST1_High 		= 1;
	}
}
