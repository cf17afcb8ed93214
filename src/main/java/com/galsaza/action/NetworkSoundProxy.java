/*
 * Stores internet radio entries in tb_net_radio, each tied either to a device name or to the
 * shared name "all" used by the built-in stations. addDefaultNetSoundItem seeds fifteen stations
 * only when the table is empty. addNetSoundItem and updateNetSoundItemBeKept add rows keyed by URL
 * and device name, and updateNetSoundItemBeInValid deletes such a row. Both public query methods
 * go through one private query that either lists kept rows or merges a device's own rows with rows
 * whose URLs it lacks.
 */
package com.galsaza.action;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galsaza.app.WAApplication;
import com.galsaza.model.NetSoundItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NetworkSoundProxy {
	/**
	 * Shared application database handle set in the constructor.
	 */
	SQLiteDatabase db;

	public NetworkSoundProxy(Context mContext) {
		this.db = WAApplication.me.database;
	}

	@Deprecated
	private List<NetSoundItem> queryNetSoundList(boolean isKept, String deviceName) {

		List<NetSoundItem> sList = Collections.synchronizedList(new LinkedList<NetSoundItem>());

		String sql ="";
		String [] conditionArr = new String[]{};

		if (isKept) {
			// The kept query has no device filter and conditionArr stays empty, so kept rows of
			// every device are returned, highest id first.
			sql = "select isKept,isPlaying,soundName,soundUrl ,deviceName from tb_net_radio " + " where  isKept=1  and invalid='false' " + " order by id desc";
		}else {
			// entries of this device, plus shared entries whose URL this device does not have
			sql = " select * from (select * from tb_net_radio as b  "  
			+ " where b.soundUrl not in ( select  soundUrl   from tb_net_radio where deviceName= ?  ) "  
			+ " UNION ALL  "
			+ " select * from tb_net_radio where deviceName= ?"
			+ " ) as unionresult  where unionresult.invalid='false'  order by id asc ";
			// Both placeholders receive the same device name. Example: device A owns url u1, and
			// "all" holds u1 and u2; the first branch yields only the u2 row, the second yields
			// A's u1 row, so each URL appears once.
			conditionArr = new String[]{deviceName,deviceName};
		}

		if(!"".equals(sql)){

			Cursor rst = this.db.rawQuery(sql, conditionArr);
			Log.i("dbwiimu", "dbcount for "+rst.getCount());
			// Positions the cursor on the first row before the loop; the loop then reads and
			// advances getCount() times and does not run at all when there are no rows.
			rst.moveToNext();
			Log.i("dbwiimu", "dbcount for "+rst.getCount());
			for (int i = 0; i<rst.getCount();i++) {   
				NetSoundItem tmp = new NetSoundItem();
				tmp.isKept = rst.getInt(rst.getColumnIndex("isKept"));
				tmp.isPlaying = rst.getInt(rst.getColumnIndex("isPlaying"));
				tmp.soundName = rst.getString(rst.getColumnIndex("soundName"));
				tmp.soundUrl = rst.getString(rst.getColumnIndex("soundUrl"));
				tmp.deviceName = rst.getString(rst.getColumnIndex("deviceName"));
				sList.add(tmp);
				rst.moveToNext();
			}

			rst.close();
		}
		
		Log.i("dbwiimu", "dbcount list.size:"+sList.size());

		return sList;
	}

	public List<NetSoundItem> queryNetSoundListKept(String deviceName) {
		return queryNetSoundList(true,deviceName);
	}

	public List<NetSoundItem> queryNetSoundListAll(String deviceName) {
		return queryNetSoundList(false, deviceName);
	}

	public void addDefaultNetSoundItem() {
		// Names and URLs are paired by index, and the loop indexes url with the index of name, so
		// the two arrays must keep the same length (fifteen each).
		String [] name = {"北京音乐广播","北京新闻广播","北京故事广播","北京城市服务","北京交通广播","北京文艺","北京体育广播","北京外语广播","北京古典音乐",
				"北京通俗音乐","北京教学广播","北京长篇评书","北京戏曲曲艺","北京欢乐时光 ","海峡之声 新闻"};
		String [] url = {"mms://alive.rbc.cn/fm974"
				, "mms://alive.rbc.cn/fm1006"
				, "mms://alive.rbc.cn/am603"
				, "mms://alive.rbc.cn/fm1073"
				, "mms://alive.rbc.cn/fm1039"
				, "mms://alive.rbc.cn/fm876"
				, "mms://alive.rbc.cn/fm1025"
				, "mms://alive.rbc.cn/am774"
				, "mms://alive.rbc.cn/cfm986"
				, "mms://alive.rbc.cn/cfm970"
				, "mms://alive.rbc.cn/cfm994"
				, "mms://alive.rbc.cn/cfm1043"
				, "mms://alive.rbc.cn/cfm1051"
				, "mms://alive.rbc.cn/cfm1065"
				, "mms://media.vos.com.cn/666"};
		// Seeds only when the table has no rows at all, so once any row exists a deleted default
		// is not restored.
		if(!hasRecord()){
			for (int i = 0; i < name.length; i++) {

				String sql = "insert into tb_net_radio(isKept,isPlaying,soundName,soundUrl,invalid,deviceName)values(?,?,?,?,?,?)";
				// Each default is stored as not kept, not playing, valid, and owned by the shared
				// device name "all".
				this.db.execSQL(
						sql,
						new Object[] { Integer.valueOf(0),
								Integer.valueOf(0), name[i],
								url[i], "false",
								"all" });
			}
		}
	}

	/**
	 * True when the table holds at least one row of any device.
	 */
	private boolean hasRecord(){
		boolean hasFlag = false;
		String sql = "select * from tb_net_radio";
		Cursor rst = this.db.rawQuery(sql,new String[0]);
		Log.i("dbwiimu", "dbcount:"+rst.getCount());
		rst.moveToNext();
		if(rst.getCount()>0) hasFlag = true;

		Log.i("dbwiimu", "dbcount？:"+rst.getCount());
		rst.close();
		return hasFlag ;
	}

	/**
	 * Inserts only when no row has this URL and device name; an existing row is left unchanged,
	 * including its name.
	 */
	public void addNetSoundItem(NetSoundItem item) {
		String sql = "select soundUrl from tb_net_radio where soundUrl=? and deviceName=? ";
		Cursor rst = this.db.rawQuery(sql,
				new String[] { item.soundUrl, item.deviceName });
		if (rst.getCount() <= 0) {
			sql = "insert into tb_net_radio(isKept,isPlaying,soundName,soundUrl,invalid,deviceName)values(?,?,?,?,?,?)";
			this.db.execSQL(
					sql,
					new Object[] { item.isKept, item.isPlaying, item.soundName,
							item.soundUrl, "false", item.deviceName });
		}
		rst.close();
	}

	public void updateNetSoundItemBeKept(NetSoundItem item) {
		String sql = "select soundUrl from tb_net_radio where soundUrl=? and deviceName=? ";
		Cursor rst = this.db.rawQuery(sql,
				new String[] { item.soundUrl, item.deviceName });

		// An existing row gets isKept=1; otherwise a new row is inserted with the item's own
		// isKept value, which may be 0.
		if (rst.getCount() > 0) {
			sql = "update   tb_net_radio  set isKept=? where soundUrl=?  and deviceName=?";
			this.db.execSQL(sql,		new Object[] { Integer.valueOf(1), item.soundUrl, item.deviceName });
		} else {
			sql = "insert into tb_net_radio(isKept,isPlaying,soundName,soundUrl,invalid,deviceName)values(?,?,?,?,?,?)";
			this.db.execSQL(
					sql,
					new Object[] { item.isKept, item.isPlaying, item.soundName,
							item.soundUrl, "false", item.deviceName });
		}
		rst.close();
	}

	public void updateNetSoundItemBeInValid(NetSoundItem item) {
		// Deletes the row for this URL and device outright; rows under "all" are affected only
		// when item.deviceName is "all".
		String sql = "delete from   tb_net_radio  where soundUrl=? and deviceName=?";
		this.db.execSQL(sql,
				new Object[] { item.soundUrl, item.deviceName });
	}
}
