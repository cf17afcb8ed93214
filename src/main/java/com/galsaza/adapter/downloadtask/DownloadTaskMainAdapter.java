/*
 * Feeds a download screen whose list shows either in-progress tasks or finished albums, chosen by
 * setCurrTabType. Type 2 casts entries to CurrDownloadTaskItemInfo and type 1 to
 * FinishDownloadAlbumItemInfo, so the list given to setCurrList must match the current type. Every
 * row uses one layout that holds both boxes, and getView shows one box and hides the other.
 * In-progress rows show size, percent progress and a status label, and a tap on the label or on
 * the row pauses or resumes the task through MusicPushHelper. Finished-album rows load artwork
 * through the adapter's own ImageLoader and pass row and delete taps to the registered listeners.
 */
package com.galsaza.adapter.downloadtask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.download.BaseDownloadTaskItemInfo;
import com.galsaza.model.download.CurrDownloadTaskItemInfo;
import com.galsaza.model.download.FinishDownloadAlbumItemInfo;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.view.pagesmsccontent.download.FragDownloadMain;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskMainAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Row kind: 2 for in-progress tasks, 1 for finished albums. Any other value leaves both boxes
	 * as inflated and binds no data.
	 */
	private int type = 0;
	List<BaseDownloadTaskItemInfo> mCurrList = new ArrayList<BaseDownloadTaskItemInfo>();
	ImageLoader imageLoader;
	
	public DownloadTaskMainAdapter(Context context, Handler mHandler) {
		this.context = context;
		// The loader belongs to this adapter and is sized to a square of bottom_image_size pixels
		// per side; getImageLoader gives callers access to it.
		imageLoader = new ImageLoader(context);
		final int imgSize = context.getResources().getDimensionPixelSize(R.dimen.bottom_image_size);
		imageLoader.setImageRect(imgSize, imgSize);
	}
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	public void setCurrTabType(int type) {
		this.type = type;
	}
	
	public int getCurrType() {
		return type;
	}
	
	public void setCurrList(List<BaseDownloadTaskItemInfo> list) {
		mCurrList = list;
	}
	
	public List<BaseDownloadTaskItemInfo> getCurrList() {
		return mCurrList;
	}

	@Override
	public int getCount() {
		return mCurrList == null ? 0
				: mCurrList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the list entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;

		/*
		 If convertView is null, inflate the layout. Otherwise, reuse the holder from its tag.
		 */
		if (convertView == null) {
			holder = new HolderView();
			
			// Only the container is cached here, because which child views are used depends on
			// type; they are looked up again on every bind below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_download_main, null);
			holder.vContainer = convertView;
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		/*
		 Show UI for current download task.
		 */
		if (type == 2) {
			// 下载中任务
			// Hide UI for the finished download task. 
			RelativeLayout finishedLayout = (RelativeLayout)convertView.findViewById(R.id.vfinishrelativebox);
			finishedLayout.setVisibility(View.GONE);
			
			// Show UI for the current download task.
			RelativeLayout currentLayout = (RelativeLayout)convertView.findViewById(R.id.vcurrentdownrelativebox);
			currentLayout.setVisibility(View.VISIBLE);
		
			// Get IDs of view items.
			holder.tvtitle = (TextView) convertView.findViewById(R.id.vitem11);
			holder.tvartist = (TextView) convertView.findViewById(R.id.vitem12);
			holder.vsize = (TextView) convertView.findViewById(R.id.vsize1);
			holder.vprogress = (ProgressBar) convertView.findViewById(R.id.vprogress1);
			holder.vdownstate = (TextView) convertView.findViewById(R.id.vdownstate1);
			holder.vline = (ImageView) convertView.findViewById(R.id.vline1);
			holder.vdelicon = (Button) convertView.findViewById(R.id.vicon1);
			
			/*
			 Apply current download task to the UI.
			 */
			final CurrDownloadTaskItemInfo item = (CurrDownloadTaskItemInfo) mCurrList.get(position);
			holder.taskID = item.taskID;
			holder.tvtitle.setText(item.title);
			holder.tvartist.setText(item.artist);
			// Shows downloaded size against total size, each converted by
			// FragDownloadMain.convertByte2M, in the form "<done>M/<total>M".
			holder.vsize.setText( FragDownloadMain.convertByte2M(item.length) + "M/" + FragDownloadMain.convertByte2M(item.content_length)
					+ "M");
			
			// The check avoids dividing by zero while the total length is unknown. For example,
			// length 30 and content_length 120 give 30*100/120 = 25 percent, and integer division
			// drops any remainder.
			if (item.content_length > 0) {
				holder.vprogress.setProgress(item.length * 100 / item.content_length);
			} else {
				holder.vprogress.setProgress(0);
			}
			
			holder.vdownstate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Status 1 pauses the task; 0, 2 and -1 resume it; 3 and any other value do
					// nothing. The same mapping is repeated for taps on the whole row.
					if (item.status == 1) {
						MusicPushHelper.pauseDownloadTask(item.taskID, null);
					} else if (item.status == 0) {
						MusicPushHelper.resumeDownloadTask(item.taskID, null);
					} else if (item.status == 3) {
						// 完成任务，不接受任何操作
					} else if (item.status == -1) {
						MusicPushHelper.resumeDownloadTask(item.taskID, null);
					} else if (item.status == 2) {
						MusicPushHelper.resumeDownloadTask(item.taskID, null);
					}
				}
			});
			
			holder.vdelicon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onBtnClick(item);
					}
				}
			});
			
			holder.vContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (item.status == 1) {
						MusicPushHelper.pauseDownloadTask(item.taskID, null);
					} else if (item.status == 0) {
						MusicPushHelper.resumeDownloadTask(item.taskID, null);
					} else if (item.status == 3) {
						// 完成任务，不接受任何操作
					} else if (item.status == -1) {
						MusicPushHelper.resumeDownloadTask(item.taskID, null);
					} else if (item.status == 2) {
						MusicPushHelper.resumeDownloadTask(item.taskID, null);
					}
				}
			});
			
			Resources resources = WAApplication.me.getResources();
			Drawable drawable = null;
			// Label and icon depend on status: 1 uses the run icon, 0 the ready icon, 3 the
			// checked icon, and both 2 and -1 the pause icon. Each drawable gets bounds of its own
			// minimum size, which setCompoundDrawables needs in order to draw it.
			if (item.status == 1) {
				holder.vdownstate.setText(resources.getString(R.string.sourcemanage_currentdownload_003));
				drawable = resources.getDrawable(R.drawable.select_btn_run);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			} else if (item.status == 0) {
				holder.vdownstate.setText(resources.getString(R.string.sourcemanage_currentdownload_004));
				drawable = resources.getDrawable(R.drawable.select_btn_ready);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			} else if (item.status == 3) {
				holder.vdownstate.setText(resources.getString(R.string.sourcemanage_currentdownload_005));
				drawable = resources.getDrawable(R.drawable.select_btn_checked);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			} else if (item.status == 2) {
				holder.vdownstate.setText(resources.getString(R.string.sourcemanage_currentdownload_007));
				drawable = resources.getDrawable(R.drawable.select_btn_pause);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			} else if (item.status == -1) {
				holder.vdownstate.setText(resources.getString(R.string.sourcemanage_currentdownload_006));
				drawable = resources.getDrawable(R.drawable.select_btn_pause);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				// For status -1, error code 706 replaces the general text with a specific message,
				// while the icon stays the pause drawable.
				if (item.code == 706) {
					holder.vdownstate.setText(resources.getString(R.string.sourcemanage_currentdownload_013_001r));
					drawable = resources.getDrawable(R.drawable.select_btn_pause);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				}
			}
			// A status outside these five leaves drawable null, so the row's label text and icon
			// are not changed.
			if (drawable != null) {
				holder.vdownstate.setCompoundDrawables(drawable, null, null, null);
			}
		} else if (type == 1) {
			// 已完成专辑
			// Show UI for finished download task.
			RelativeLayout finishedLayout = (RelativeLayout)convertView.findViewById(R.id.vfinishrelativebox);
			finishedLayout.setVisibility(View.VISIBLE);
			
			// Hide UI for current download task.
			RelativeLayout currentLayout = (RelativeLayout)convertView.findViewById(R.id.vcurrentdownrelativebox);
			currentLayout.setVisibility(View.GONE);
		
			// Get view item IDs.
			holder.tvtitle = (TextView) convertView.findViewById(R.id.vitem21);
			holder.tvartist = (TextView) convertView.findViewById(R.id.vitem22);
			holder.vdelicon = (Button) convertView.findViewById(R.id.vbtndel);
			holder.vicon = (ImageView) convertView.findViewById(R.id.vicon);
			
			// Apply finished download task to UI.
			final FinishDownloadAlbumItemInfo albumItem = (FinishDownloadAlbumItemInfo)mCurrList.get(position);
			// The title line shows the album name, and the artist line shows a label followed by
			// the album's totalNum.
			holder.tvtitle.setText(albumItem.album);
			
			Resources resources = WAApplication.me.getResources();
			holder.tvartist.setText(resources.getString(R.string.sourcemanage_downloaded_003) + " " + albumItem.totalNum);
		
			/*
			 Load the album image.
			 */
			imageLoader.DisplayImage(albumItem.picURL, holder.vicon, R.drawable.global_images, null);

			/*
			 Notify the item click listener with the album's picture URL and name.
			 */
			holder.vContainer.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (itemClickListener != null) {
						// The callback gets the album's picture URL and name rather than a
						// position.
						itemClickListener.onItemClick(albumItem.picURL, albumItem.album);
					}
				}
			});
			
			/*
			 Notify the delete button listener when this icon button is clicked.
			 */
			holder.vdelicon.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (listener != null) {
						// Here the callback receives the finished-album entry, while in-progress
						// rows pass their CurrDownloadTaskItemInfo. Implementers must therefore
						// check the concrete type.
						listener.onBtnClick(albumItem);
					}
				}
			});
		}
		
		return convertView;
	}
	
	public static class HolderView {
		public View vContainer = null;
		public TextView tvtitle = null;
		public TextView tvartist = null;
		public TextView vsize = null;
		public ProgressBar vprogress = null;
		public TextView vdownstate = null;
		public ImageView vline = null;
		public Button vdelicon = null;
		public TextView tvalbum = null;
		public ImageView vicon = null;
		/**
		 * Records the ID of the task bound to an in-progress row.
		 */
		public String taskID = "";
	}
	
	private IOnItemClickListener itemClickListener = null;
	public void setItemClickLister(IOnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	public interface IOnItemClickListener {
		public void onItemClick(String picURL, String albumName);
	}
	
	private IDelButtonClickListener listener = null;
	public void setIDelButtonClickLister(IDelButtonClickListener listener) {
		this.listener = listener;
	}
	public interface IDelButtonClickListener {
		/**
		 * Called when the delete button of a task is clicked.
		 * @param task the task whose delete button was clicked
		 */
		public void onBtnClick(BaseDownloadTaskItemInfo task);
	}
}
