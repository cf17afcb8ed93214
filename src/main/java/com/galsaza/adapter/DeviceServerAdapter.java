/*
 * Lists discovered media server devices by friendly name in rows that reuse a single title holder.
 * setMediaServers swaps in the list and triggers a refresh.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dosstingba.R;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.meta.Device;

public class DeviceServerAdapter extends BaseAdapter {

    List<Device> mediaServers = new ArrayList<Device>();

    Context context;

    public DeviceServerAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is accepted, because getCount then reports zero rows.
     */
    public void setMediaServers(List<Device> mediaServers) {
        this.mediaServers = mediaServers;
        this.notifyDataSetChanged();
    }

    public List<Device> getMediaServers() {
        return mediaServers;
    }

    @Override
    public int getCount() {
        return mediaServers == null ? 0 : mediaServers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null and 0 for every row, so callers read devices through getMediaServers
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ServerHolderView hv = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_server_view, null);
            hv = new ServerHolderView();
            hv.vtitle = (TextView) convertView.findViewById(R.id.vtitle);
            convertView.setTag(hv);
        }else{
            hv = (ServerHolderView)convertView.getTag();
        }

        Device ds = mediaServers.get(position);
        // Row text is the device's friendly name from its details.
        hv.vtitle.setText(ds.getDetails().getFriendlyName());

        return convertView;
    }

    private class ServerHolderView {
        TextView vtitle;
    }
}
