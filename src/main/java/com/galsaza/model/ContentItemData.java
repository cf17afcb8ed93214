/*
 * Process-wide singleton, reached through me(), that stores search results keyed by an id or URL,
 * plus a separate map of cover URLs. Every read and write of searchAudios goes through the
 * ReentrantLock, audioSize uses the object monitor instead, and searchCovers is a public map read
 * without any lock. Read methods return new lists or arrays, but the AlbumInfo objects inside them
 * are shared with the map. getItemsWithIP and queryImgUrlByIP replace the "##" placeholder in the
 * stored links with a caller-supplied IP.
 */
package com.galsaza.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

public class ContentItemData {

	/**
	 * Assigned only by the deprecated addItems and read by no method here.
	 */
	private List<AlbumInfo> searchResults = new ArrayList<AlbumInfo>();
	private static ContentItemData me=new  ContentItemData();
	private ContentItemData() {
	}
	/**
	 * Guards searchAudios for clear, addItem, removeItem, getAllAlbumInfoID, getItems and
	 * getItemsWithIP.
	 */
	ReentrantLock mutex = new ReentrantLock();
	public Map<String,String> searchCovers = new HashMap<>();
	public Map<String,AlbumInfo> searchAudios = new HashMap<>();
	
	public static ContentItemData me(){
		return me;
	}
	
	private int audioSize = 0;
	
	public synchronized void setAudioSize(int size){
		this.audioSize = size;
	}
	
	public synchronized int getAudioSize() {
		return audioSize;
	}
	
	public void clear() {
		mutex.lock();
		try {
			searchAudios.clear();
		} finally {
			mutex.unlock();
		}
	}

	@Deprecated
	private void addItems(List<AlbumInfo> contentItems){
		mutex.lock();
		try {
			searchResults = contentItems;
			
		} finally {
			mutex.unlock();
		}
	}
	
	/**
	 * A second put with the same key replaces the earlier AlbumInfo.
	 */
	public void addItem(String id_url,AlbumInfo albumInfo){
		mutex.lock();
		try {
			searchAudios.put(id_url, albumInfo);
		} finally {
			mutex.unlock();
		}
	}
	
	
	/**
	 * Returns a snapshot array, so later adds or removes do not change it.
	 */
	public String[] getAllAlbumInfoID(){
		mutex.lock();
		try {
			return searchAudios.keySet().toArray(new String[0]);
		} finally {
			mutex.unlock();
		}
	}
	
	public void removeItem(String id_album_info){
		mutex.lock();
		try {
			searchAudios.remove(id_album_info);
		} finally {
			mutex.unlock();
		}
	}
	
	public List<AlbumInfo> getItems() {
		mutex.lock();
		try {
			List<AlbumInfo> list=new ArrayList<AlbumInfo>();
			list.addAll(searchAudios.values());
			return list;
		} finally {
			mutex.unlock();
		}
	}
	
	/**
	 * Keeps the first entry for each distinct album in input order; e.g. albums X, Y, X give the
	 * first X and Y. The scan is quadratic, and a null album would throw.
	 */
	public List<AlbumInfo> getSpecialList(List<AlbumInfo> list){
		List<AlbumInfo> mSpecialList = new ArrayList<AlbumInfo>();
		for(int i=0; i<list.size(); i++){
			int j = 0;
			for(; j<mSpecialList.size(); j++){
				if(mSpecialList.get(j).album.equals(list.get(i).album)){
					break;
				}
			}
			if(j>=mSpecialList.size()){
				mSpecialList.add(list.get(i));
			}
		}
		return mSpecialList;
	}
	
	/**
	 * Keeps the first entry per artist and increments songCount on that shared object for every
	 * match, including the first; e.g. artists A, B, A add 2 to A's count and 1 to B's. Counts
	 * build on the existing songCount values.
	 */
	public List<AlbumInfo> getSingerList(List<AlbumInfo> list){
		List<AlbumInfo> mSingerList = new ArrayList<AlbumInfo>();
		for(int i=0; i<list.size(); i++){
			int j = 0;
			for(; j<mSingerList.size(); j++){
				if(mSingerList.get(j).artist.equals(list.get(i).artist)){
					mSingerList.get(j).songCount++;
					break;
				}
			}
			if(j>=mSingerList.size()){
				mSingerList.add(list.get(i));
				mSingerList.get(j).songCount++;
			}
		}
		return mSingerList;
	}

	/**
	 * Builds fresh AlbumInfo objects holding only album, art, artist, creator, title, playUri,
	 * duration and a fixed sourceType, so other fields fall back to their defaults.
	 */
	public List<AlbumInfo> getItemsWithIP(String ip) {
		mutex.lock();
		try {
			List<AlbumInfo> list = new ArrayList<>();
			list.addAll(searchAudios.values());
			List<AlbumInfo> tmp = new ArrayList<>();
			for (AlbumInfo it : list) {
				AlbumInfo item = new AlbumInfo();
				item.album = it.album;
				item.albumArtURI = it.albumArtURI;
				item.artist = it.artist;
				item.creator = it.creator;
				item.title = it.title;
				item.playUri = it.playUri;
				// "##" in the stored link stands for the host IP
				item.playUri = item.playUri.replace("##", ip);
				item.sourceType = IPlayQueueType.ExtLocalQueue;
				item.duration = it.duration;
				tmp.add(item);
			}

			return tmp;
		} finally {
			mutex.unlock();
		}
	}
	
	/**
	 * Copies searchCovers with "##" replaced by the IP; this runs without the mutex, and a null
	 * value would throw.
	 */
	public Map<String,String> queryImgUrlByIP(String ip) {
		
		Map<String,String> res = new HashMap<>();
		String[] keys = searchCovers.keySet().toArray(new String[0]);
		for (String key : keys) {
			res.put(key, searchCovers.get(key).replace("##", ip));
		}
		return res;
	}
}
