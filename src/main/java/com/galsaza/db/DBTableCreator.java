/*
 * Holds the SQL text for the app's eight tables: a create statement per table at the top level and
 * a matching drop statement in DBTableDelete. DBHelper runs every create in onCreate, and runs all
 * drops and then all creates in onUpgrade. A new table therefore needs a string in both classes
 * and a line in both DBHelper methods.
 */
package com.galsaza.db;

public class DBTableCreator {
	public static String TB_Alias_Device = "create table if not exists tb_alias_device(id int  auto_increment primary key, devname text, devuuid  text, devssid  text );";
	public static String TB_Net_Radio = "create table if not exists tb_net_radio(id int auto_increment primary key,isKept int,isPlaying int ,soundName text,soundUrl text,invalid text,deviceName text )";
	public static String TB_Music_Collection = "create table if not exists tb_music_collection(id int  auto_increment primay key,playuri text);";
	public static String TB_Music_Folder = "create table if not exists tb_music_folder(id int auto_increment primary key ,folder_name text )";
	/**
	 * Shares its columns with tb_last_played except the last one: song_id here versus
	 * first_played_time there.
	 */
	public static String TB_Album_Info = "create table if not exists tb_album_info(id int auto_increment primary key,playuri text,title  text,album  text,creator text,artist text,albumarturi text,duration long ,folder_name text ,source_type  text ,song_id long)";
	public static String TB_Last_Played = "create table if not exists tb_last_played(id int auto_increment primary key,playuri text,title  text,album  text,creator text,artist text,albumarturi text,duration long ,folder_name text ,source_type  text ,first_played_time long)";
	public static String TB_Search_History = "create table if not exists tb_search_history(id int auto_increment primary key,search_key text,search_date long,search_type text)";
	public static String TB_Pinyin = "create table if not exists tb_pinyin(id int auto_increment primary key,hanzi text,pinyin text)";
	
	
	/**
	 * Each drop uses "if exists", so onUpgrade succeeds even when a table was never created.
	 */
	public static class DBTableDelete{
		public static final String TB_Alias_Device = "drop table  if exists tb_alias_device";
		public static final String TB_Net_Radio = "drop table if exists  tb_net_radio";
		public static final String TB_Music_Collection = "drop table  if exists tb_music_collection";
		public static final String TB_Music_Folder = "drop table  if exists tb_music_folder";
		public static final String TB_Album_Info = "drop table  if exists tb_album_info";
		public static final String TB_Last_Played = "drop table if exists tb_last_played";
		public static final String TB_Search_History = "drop table if exists tb_search_history";
		public static final String TB_Pinyin = "drop table if exists tb_pinyin";
		
	}
}
