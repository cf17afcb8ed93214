/*
 * Lists music folders as rows showing an icon, the folder name and a song count, for choosing
 * where to add songs. setFolderList supplies the folders, and getCount and getView read them
 * directly, so it has to be called before the list asks for rows. Each row's icon comes from the
 * folder's album info through this adapter's own ImageLoader. That loader's cache is cleared when
 * the adapter is finalized.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MusicFolderItem;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class Add2PlaylistAdapter extends BaseImageAdapter {
	private Context context = null;
	ImageLoader mImageLoader = null;
	private List<MusicFolderItem> folderList = null;
	
	public Add2PlaylistAdapter( Context context )
	{
		this.context = context;
		mImageLoader = new ImageLoader( context );
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		// Any error from clearing the cache is swallowed, so super.finalize still runs.
		try {
			if ( mImageLoader != null )
			{
				mImageLoader.clearCache();
			}
		} catch ( Exception ex ) {
			
		};
		
		super.finalize();
	}
	
	public void setFolderList(List<MusicFolderItem> folderList)
	{
		// Does not call notifyDataSetChanged; callers refresh the list themselves after swapping
		// the folders.
		this.folderList = folderList;
	}
	
	public List<MusicFolderItem> getFolderList()
	{
		return folderList;
	}
	
	@Override
	public int getCount() {
		return folderList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HolderView 
	{
		ImageView vicon = null;
		TextView vname = null;
    	TextView vnums = null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hv = null;
		
		if ( convertView == null )
		{
			hv = new HolderView();
			convertView = LayoutInflater.from( context ).inflate( R.layout.item_music_add2playlist, null);
			hv.vicon = (ImageView)convertView.findViewById( R.id.vicon );
			hv.vname = (TextView)convertView.findViewById( R.id.vname );
			hv.vnums = (TextView)convertView.findViewById( R.id.vnums );
			convertView.setTag( hv );
		} else {
			hv = (HolderView)convertView.getTag();
		}
		
		MusicFolderItem item = folderList.get(position);

		hv.vname.setText(item.songFolder);
		// Counts below 2, including 0, use the one-song string. For example, 1 fills the one-song
		// text, while 7 fills the many-songs text with 7.
		if ( item.songNumbers < 2 )
		{
			hv.vnums.setText( String.format(context.getResources().getString( R.string.txt_one_song ), item.songNumbers ) );
		}
		else if ( item.songNumbers >= 2 )
		{
			hv.vnums.setText( String.format(context.getResources().getString( R.string.txt_many_songs ), item.songNumbers ) );
		}

		this.setIconImage(item, hv);
		return convertView;
	}
	
	@Override
	protected int getDefaultIconID(){
		return R.drawable.icon_no_album;
	}

	/**
	 * With no album info, the bundled no-album bitmap is decoded and set right away. Otherwise the
	 * loader fetches the cover, using getDefaultIconID as the fallback. It loads by URI for most
	 * sources, but passes the whole AlbumInfo for source types matched by isExtTianTianMusic.
	 */
	private void setIconImage(MusicFolderItem item, HolderView hv){
		AlbumInfo albInfo = item.getAlbumInfo();
		if(null == albInfo){
			Bitmap bitmap = BitmapFactory.decodeResource(WAApplication.me.getResources(), R.drawable.icon_no_album);
			hv.vicon.setImageBitmap(bitmap);
		} else {
			if(!IPlayQueueTypeImpl.isExtTianTianMusic(albInfo.sourceType)){
				if ( mImageLoader != null )
				{
					mImageLoader.DisplayImage( albInfo.albumArtURI, hv.vicon, getDefaultIconID(), null);
				}
			} else {
				if ( mImageLoader != null )
				{
					mImageLoader.DisplayImage( albInfo, hv.vicon, getDefaultIconID(), null);
				}
			}
		}
	}
}
