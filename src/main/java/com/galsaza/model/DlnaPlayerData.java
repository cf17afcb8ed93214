/*
 * A process-wide singleton that holds the discovered DLNA media renderers and media servers in two
 * ArrayAdapters, plus current playback values such as tick time, total time, mode and volume.
 * resetDlnaPlayerData creates both adapters and must run first, because every other adapter method
 * would otherwise meet a null adapter. All adapter access happens under the shared ReentrantLock,
 * and the add and remove methods are also synchronized on the instance. Adding or removing a
 * server also notifies MenuSlideInstaller.
 */
package com.galsaza.model;

import android.app.Application;
import android.widget.ArrayAdapter;

import com.galsaza.model.menuslide.MenuSlideInstaller;

import java.util.concurrent.locks.ReentrantLock;

import org.jupnp.model.meta.Device;

/**
 *
 * 多Dlna设备状态数据
 *
 */
public class DlnaPlayerData {

    private static DlnaPlayerData me = new DlnaPlayerData();

    public int CurrentPlayingIndex = -1;

    public long DlnaTickTime;
    public long DlnaTotalTime;
    public int DlnaPlayMode = 0;
    public String CurrentMediaServerName;
    public String CurrentUpdateMediaServerName;
    public Device CurrentMediaRender;
    private ArrayAdapter<Device> MediaRenderAdapter;
    private ArrayAdapter<Device> MediaServerAdapter;

    public int CurrentVolume = 1;

    /**
     * Guards the adapter fields; every method that touches an adapter takes this lock and releases
     * it in finally.
     */
    ReentrantLock mutex = new ReentrantLock();

    private DlnaPlayerData()
    {

    }

    public static DlnaPlayerData me()
    {
        return me;
    }

    /**
     * Replaces both adapters with new empty ones, so adapters obtained from earlier
     * getMediaServers or getMediaRenderers calls no longer receive updates.
     */
    public void resetDlnaPlayerData(Application app)
    {
        mutex.lock();
        try
        {
            MediaRenderAdapter = new ArrayAdapter<Device>(app, android.R.layout.simple_list_item_1);
            MediaServerAdapter = new ArrayAdapter<Device>(app, android.R.layout.simple_list_item_1);
            CurrentMediaRender = null;
            CurrentMediaServerName = null;
        }
        finally
        {
            mutex.unlock();
        }
    }

    public synchronized void addMediaRenderer(Device dev)
    {
        mutex.lock();
        try
        {
            // getPosition matches by equals. A device already listed is removed and reinserted at
            // its old index, so the stored instance is replaced while the list order is kept: [A,
            // B, C] plus a new B gives [A, new B, C].
            int position = MediaRenderAdapter.getPosition(dev);
            if(position >= 0){
                MediaRenderAdapter.remove(dev);
                MediaRenderAdapter.insert(dev, position);
            }else{
                MediaRenderAdapter.add(dev);
            }
            MediaRenderAdapter.notifyDataSetChanged();
        }
        finally
        {
            mutex.unlock();
        }
    }

    public synchronized void addMediaServer(Device dev)
    {
        mutex.lock();
        try
        {
            int position = MediaServerAdapter.getPosition(dev);
            if (position >= 0) {
                MediaServerAdapter.remove(dev);
                MediaServerAdapter.insert(dev, position);
            } else {
                MediaServerAdapter.add(dev);
            }
            // This notice is sent even when the device was already present.
            MenuSlideInstaller.me().notifyMDSChanged();
            MediaServerAdapter.notifyDataSetChanged();
        }
        finally
        {
            mutex.unlock();
        }
    }

    public synchronized void removeMediaServer(Device dev)
    {
        mutex.lock();
        try
        {
            int position = MediaServerAdapter.getPosition(dev);
            if (position >= 0) {
                MediaServerAdapter.remove(dev);
            }
            // This notice is sent even when the device was not in the list.
            MenuSlideInstaller.me().notifyMDSChanged();
            MediaServerAdapter.notifyDataSetChanged();
        }
        finally
        {
            mutex.unlock();
        }
    }

    public int getMediaServerCount()
    {
        mutex.lock();
        try
        {
            return MediaServerAdapter.getCount();
        }
        finally
        {
            mutex.unlock();
        }

    }

    /**
     * Returns the live adapter, not a copy; the lock covers only reading the reference, so the
     * caller's later use of the adapter happens outside it.
     */
    public ArrayAdapter<Device> getMediaServers()
    {
        mutex.lock();
        try
        {
            return MediaServerAdapter;
        }
        finally
        {
            mutex.unlock();
        }

    }

    public ArrayAdapter<Device> getMediaRenderers()
    {
        mutex.lock();
        try
        {
            return MediaRenderAdapter;
        }
        finally
        {
            mutex.unlock();
        }
    }

    /**
     * Empties the list without the explicit notifyDataSetChanged or MenuSlideInstaller call that
     * the add and remove methods make.
     */
    public void clearMediaServers() {

        mutex.lock();
        try {
            MediaServerAdapter.clear();
        } finally {
            mutex.unlock();
        }
    }

    public void clearMediaRenderers() {
        mutex.lock();
        try {
            MediaRenderAdapter.clear();
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Scans the renderers in order, comparing each UDN's string form with uuid, and returns the
     * first match or null. The argument must equal that string form exactly.
     */
    public Device getMediaRenderByuuid(String uuid)
    {
        Device tgt = null;
        mutex.lock();
        try
        {
            for (int i=0;i<MediaRenderAdapter.getCount();i++)
            {
                Device d = MediaRenderAdapter.getItem(i);
                String udn = d.getIdentity().getUdn().toString();
                if(udn!=null)
                {
                    if(udn.equals(uuid))
                    {
                        tgt = d;
                        break;
                    }
                }
            }
        }
        finally
        {
            mutex.unlock();
        }
        return tgt;
    }

    /**
     * Runs the same search, then removes the match; returns the removed device, or null if none
     * matched.
     */
    public Device removeMediaRenderByuuid(String uuid)
    {
        Device tgt = null;
        mutex.lock();
        try
        {
            for (int i=0;i<MediaRenderAdapter.getCount();i++)
            {
                Device d = MediaRenderAdapter.getItem(i);
                String udn = d.getIdentity().getUdn().toString();
                if(udn!=null)
                {
                    if(udn.equals(uuid))
                    {
                        tgt = d;
                        break;
                    }
                }
            }
            if(tgt != null)
                MediaRenderAdapter.remove(tgt);
        }
        finally
        {
            mutex.unlock();
        }
        return tgt;
    }

    /**
     * Formats seconds as mm:ss. Hours are computed but not printed: 3725 gives 1 hour, cmin
     * (3725-3600)/60 = 2 and csec 125-120 = 5, so the result is "02:05". Zero is raised to 1,
     * giving "00:01".
     */
    public String getTimeTick(long timetick)
    {
        String timestr = "00:00";

        long mCurrTime = timetick;
        if(mCurrTime == 0)
        {
            mCurrTime = 1;
        }

        // 小时
        long chour = mCurrTime/3600;

        // 分钟
        long cmin = (mCurrTime - 3600 * chour) / 60;

        // 秒钟
        long csec = mCurrTime - 3600 * chour - 60 * cmin;

        timestr = String.format("%02d:%02d", cmin, csec);

        return timestr;
    }

    /**
     * Prints the total minutes without wrapping them into hours: 3725 gives "62:05". Zero is
     * raised to 1, giving "00:01".
     */
    public String getTimeTotal(long timetotal)
    {
        String timestr = "00:00";

        long toltime = timetotal;
        if(toltime == 0)
        {
            toltime = 1;
        }

        //分钟
        long toltsecs = toltime;
        long tolmin = toltsecs / 60;

        //秒钟
        long tolsec = toltsecs % 60;

        timestr = String.format("%02d:%02d", tolmin, tolsec);

        return timestr;
    }
}
