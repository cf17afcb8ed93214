/*
 * Keeps music folder names in the "folder_name_shared" preferences file, each stored with its name
 * as both key and value. Lookups rely on DefaultFolder, which is returned when a key is missing,
 * so a folder named exactly that string would read as absent.
 */
package com.galsaza.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LocalMyMusicFolders {
	
	Context context;
	SharedPreferences folderShare;
	
	final String DefaultFolder = "^@Default_@%_Folder^";
	
	final String FolderNameShared = "folder_name_shared";
	
	public LocalMyMusicFolders(Context context) {
		this.context = context;
		folderShare = context.getSharedPreferences(FolderNameShared, Context.MODE_PRIVATE);
	}
	
	/**
	 * 创建文件夹
	 * @param folderName
	 */
	public void createFolder(String folderName) {
		Editor editor = folderShare.edit();
		editor.putString(folderName, folderName);
		editor.commit();
	}
	
	/**
	 * 判断是否有该文件夹
	 * @param folderName
	 * @return
	 */
	public boolean hasFolder(String folderName) {
		String hasFolder = queryFolder(folderName);
		// An existing folder returns its own name, which differs from the sentinel; a missing one
		// returns the sentinel itself.
		return !hasFolder.equals(DefaultFolder);
	}
	
	/**
	 * 查询文件夹
	 * @param folderName
	 * @return
	 */
	public String  queryFolder(String folderName) {
		return folderShare.getString(folderName, DefaultFolder);
	}
	
	/**
	 * 删除文件夹
	 * @param folderName
	 */
	public void removeFolder(String folderName) {
		Editor editor = folderShare.edit();
		editor.remove(folderName);
		editor.commit();
	}
	
	/**
	 * 更新文件夹名字，其实创建一个新的即可
	 * @param folderName
	 */
	public void updateFolder(String folderName) {
		// Removing and re-creating the same key leaves the same entry, so the result equals
		// createFolder; renaming takes removeFolder on the old name and createFolder on the new
		// one.
		removeFolder(folderName);
		createFolder(folderName);
	}
	
	/**
	 * 查询所有文件夹
	 * @return
	 */
	public List<String> queryAll() {
		Map<String, ?> allFolders = folderShare.getAll();
		Collection<?> value = allFolders.values();
		// Every value written here is a string, so the copy into String[] holds. The returned list
		// is fixed-size and follows the map's iteration order.
		String[] allFolder = value.toArray(new String[]{});
		return Arrays.asList(allFolder);
	}

}
