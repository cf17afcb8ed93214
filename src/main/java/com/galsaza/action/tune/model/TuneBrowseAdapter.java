/*
 * Binds a list of TuneRadioItem entries to list rows, reusing row views through a holder stored in
 * each view's tag. Each row shows the item's text; audio items also get a play button that reports
 * the row position and the whole list to OnTuneItemClickListener, and their title is highlighted
 * when it matches the album title on the current device. The icon depends on the mode set with
 * setTuneBroweAdapterType: TYPE_MAIN takes icons from a fixed array by position, any other mode
 * loads the item's image URL through ImageLoader.
 */
package com.galsaza.action.tune.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;

import java.util.List;

public class TuneBrowseAdapter extends BaseAdapter {
  Context context;
  List<TuneRadioItem> radioList;
  ImageLoader imageLoader;
  OnTuneItemClickListener onTuneItemClickListener;
  /**
   * Filled only when TYPE_MAIN is chosen; entry i is the icon for row i.
   */
  int[] mainResID = null;
  TuneBroweAdapterType tuneBroweAdapterType = TuneBroweAdapterType.TYPE_LINKS;

  public enum TuneBroweAdapterType {
    TYPE_MAIN, TYPE_LINKS
  };

  public TuneBrowseAdapter(Context context2) {
    context = context2;
    imageLoader = new com.galsaza.action.downimage.ImageLoader(context);
  }

  public ImageLoader getImageLoader() {
    return imageLoader;
  }

  public List<TuneRadioItem> getRadioList() {
    return radioList;
  }

  /**
   * Keeps the caller's list itself rather than a copy, then redraws the rows.
   */
  public void setRadioList(List<TuneRadioItem> ls) {
    radioList = ls;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return radioList == null ? 0 : radioList.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the position, not the TuneRadioItem; callers read items through getRadioList.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @SuppressWarnings("deprecation")
  @Override
  public View getView(final int pos, View convertView, ViewGroup parent) {
    HolderView holder;
    if (convertView == null) {
      holder = new HolderView();
      convertView = LayoutInflater.from(context).inflate(R.layout.item_tune_browse, null);
      holder.vimg = (ImageView) convertView.findViewById(R.id.bar_cover);
      holder.vtitle = (TextView) convertView.findViewById(R.id.bar_title);
      holder.vmore = (ImageView) convertView.findViewById(R.id.vmore);
      convertView.setTag(holder);
    } else {
      holder = (HolderView) convertView.getTag();
    }

    TuneRadioItem item = radioList.get(pos);
    // 设置标题
    holder.vtitle.setText(item.text);

    // 送播按钮
    if (item.type != null && item.type.equals("audio")) {
      holder.vmore.setImageResource(R.drawable.select_icon_msc_preset);
      holder.vmore.setVisibility(View.VISIBLE);
      // The listener is set again on every bind because a recycled row may come from another
      // position; it captures the current pos.
      holder.vmore.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          if (onTuneItemClickListener != null)
            onTuneItemClickListener.onItemClick(pos, getRadioList());
        }
      });

      // 判断radio title是否ContentInfo相等
      if (WAApplication.me.CurrentDevice != null) {
        DeviceInfoExt devInfo = WAApplication.me.CurrentDevice.devInfoExt;
        // Both titles are trimmed so surrounding spaces do not block a match.
        if (devInfo.getAlbumInfo().getTitle().trim().equals(item.text.trim())) {
          holder.vtitle.setTextColor(context.getResources().getColor(R.color.song_title_fg));
        } else
          holder.vtitle.setTextColor(context.getResources().getColor(R.color.white));

      } else
        holder.vtitle.setTextColor(context.getResources().getColor(R.color.white));
    } else {
      // INVISIBLE rather than GONE keeps the button's space in the row; any listener left from an
      // earlier bind stays attached, but a hidden view takes no taps.
      holder.vmore.setVisibility(View.INVISIBLE);
      holder.vtitle.setTextColor(context.getResources().getColor(R.color.white));
    }

    // 设置图标
    if (tuneBroweAdapterType == TuneBroweAdapterType.TYPE_MAIN) {
      // With seven icons, rows 0 to 6 get their own icon and row 7 onward falls back to
      // global_images.
      if (mainResID != null)
        if (pos < mainResID.length)
          holder.vimg.setImageResource(mainResID[pos]);
        else
          holder.vimg.setImageResource(R.drawable.global_images);
      else
        holder.vimg.setImageResource(R.drawable.global_images);
    } else {
      final ImageView vimg = holder.vimg;
      imageLoader.DisplayImage(item.image, vimg, R.drawable.global_images, null);
    }

    return convertView;
  }

  public void setOnTuneItemClickListener(OnTuneItemClickListener onTuneItemClickListener) {
    this.onTuneItemClickListener = onTuneItemClickListener;
  }

  public void setTuneBroweAdapterType(TuneBroweAdapterType tuneBroweAdapterType) {
    this.tuneBroweAdapterType = tuneBroweAdapterType;
    // Switching back to TYPE_LINKS leaves any earlier array in place, but getView only reads it in
    // TYPE_MAIN.
    if (tuneBroweAdapterType == TuneBroweAdapterType.TYPE_MAIN) {
      mainResID = new int[] { R.drawable.icon_tunein_02, R.drawable.icon_tunein_02_02, R.drawable.icon_tunein_02_03,
          R.drawable.icon_tunein_02_04, R.drawable.icon_tunein_02_05, R.drawable.icon_tunein_02_06,
          R.drawable.icon_tunein_02_07, };
    }
  }

  class HolderView {
    ImageView vimg;
    ImageView vmore;
    TextView vtitle;
  }

  public interface OnTuneItemClickListener {
    public void onItemClick(int position, List<TuneRadioItem> ls);
  }

  private void loadImage(ImageView vimg, Bitmap content) {
    if (content != null) {
      vimg.setImageBitmap(content);
    } else {
      vimg.setImageResource(R.drawable.global_images);
    }
  }
}
