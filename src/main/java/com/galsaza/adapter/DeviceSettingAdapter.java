/*
 * Builds settings rows from two parallel lists of string and drawable resource ids, matched by
 * index. The title list sets the row count, so the icon list must be at least as long. The version
 * entry shows the application's runtime version string in place of its resource text.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FontManager;

import java.util.List;

public class DeviceSettingAdapter extends BaseAdapter  
{   
    private LayoutInflater mInflater;  
    private Context context;
	/**
	 * Holds string resource ids for each row. The icon list uses the same indices.
	 */
	List<Integer> titleIDList;
	List<Integer> titleIconList;
    public DeviceSettingAdapter(Context context,List<Integer> titles,List<Integer> icons) 
    {   
    	this.context = context;
    	titleIDList = titles;
    	titleIconList = icons;
        mInflater=LayoutInflater.from(context);    
    }
    
    @Override  
    public int getCount() 
    {
    	return titleIDList.size();
    }  
      
    @Override  
    public Object getItem(int arg0) 
    {  
        // Returns null for every row, so click handlers work from the position.
        return null;
    }  
      
    @Override  
    public long getItemId(int arg0) 
    {  
        return arg0;  
    }  
      
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {  
        ViewHolder holder;

        if (convertView == null) 
        {  
            holder = new ViewHolder();    
            convertView = mInflater.inflate(R.layout.item_device_setting, null);  
            holder.title = (TextView)convertView.findViewById(R.id.songListTitle);
            holder.icon = (ImageView)convertView.findViewById(R.id.songListIcon);
            
            convertView.setTag(holder);    
    		// Fonts are changed only when a row is first inflated, and recycled rows keep that
    		// styling.
    		FontManager.changeFonts((ViewGroup)convertView);
        } 
        else 
        {  
            holder = (ViewHolder)convertView.getTag();  
        }  
 
        // Compares the boxed id with R.string.appver. A match shows WAApplication's version text,
        // and every other id is resolved through the context.
        if(titleIDList.get(position).equals(R.string.appver))
        	holder.title.setText(WAApplication.me.getVersion());
        else
        	holder.title.setText(context.getString((titleIDList.get(position)).intValue()));
        holder.icon.setImageResource((titleIconList.get(position)).intValue());
        
        return convertView;
    }
      
    public final class ViewHolder {   
        public TextView title;
        public ImageView icon;
    }   
}
