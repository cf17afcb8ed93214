/*
 * Stores a name and SSID for each device in tb_alias_device, keyed by device uuid, using the
 * application-wide database read when the object is built. Callers can test for a uuid with
 * hasDevice and then choose updateDevice or addDevice; addDevice does no check of its own.
 * queryAll rebuilds DeviceItems with only name, uuid and SSID filled in.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class DeviceAliasAction {
	SQLiteDatabase db = WAApplication.me.database;

	public boolean hasDevice(String devuuid) {

		boolean has = false;
		String sql = "select id from tb_alias_device where devuuid=?";

		Cursor c = db.rawQuery(sql, new String[] { devuuid });
		if (c.getCount() != 0) {
			has = true;
		}
		c.close();

		return has;
	}

	/**
	 * Matches on the devuuid argument, not devitem.uuid, so a row can be updated with another
	 * item's name and SSID.
	 */
	public void updateDevice(String devuuid, DeviceItem devitem) {
		String sql = "update tb_alias_device set devssid=?,devname=? where devuuid=?";
		db.execSQL(sql, new Object[] { devitem.ssidName, devitem.Name, devuuid });
	}

	public void addDevice(DeviceItem devitem) {
		String sql = "insert into tb_alias_device(devuuid,devname,devssid)values(?,?,?)";
		db.execSQL(sql, new Object[] { devitem.uuid, devitem.Name, devitem.ssidName });
	}

	/**
	 * No placeholders, so the selection args are null; an empty table gives an empty list.
	 */
	public List<DeviceItem> queryAll() {
		String sql = "select devuuid,devssid,devname from tb_alias_device";
		List<DeviceItem> deviceList = new ArrayList<DeviceItem>();
		Cursor cs = db.rawQuery(sql, null);

		while (cs.moveToNext()) {
			DeviceItem devItem = new DeviceItem();
			devItem.Name = cs.getString(cs.getColumnIndex("devname"));
			devItem.uuid = cs.getString(cs.getColumnIndex("devuuid"));
			devItem.ssidName = cs.getString(cs.getColumnIndex("devssid"));
			deviceList.add(devItem);
		}

		cs.close();
		return deviceList;
	}

	public void removeDevice(String devuuid) {
		String sql = "delete from tb_alias_device where devuuid=? ";
		db.execSQL(sql, new String[] { devuuid });
	}

}
