/*
 * Lists music folders with a name, a song count, and delete and edit buttons. Button clicks pass
 * the row position and the whole item list to an optional IEditMenuAdapterListener, which carries
 * out the change. The count uses the singular string for one song or fewer and the plural string
 * otherwise. For example, 1 gives the singular text and 3 the plural. ItemClickListener holds a
 * separate inline-edit mode: it switches the title's editability and writes typed text back into
 * the item.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.model.MusicFolderItem;

import java.util.List;

public class EditMenuMusicAdapter extends BaseAdapter {

    IEditMenuAdapterListener editMenuAdapterListener;

    List<MusicFolderItem> menuItems;

    Context context;

    ListView vlist;

    /**
     * Keeps the caller's list and ListView by reference, so changes made by the listener appear
     * here after a refresh.
     */
    public EditMenuMusicAdapter(Context context, List<MusicFolderItem> menuItems, ListView listview) {
        this.context = context;
        this.menuItems = menuItems;
        this.vlist = listview;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {

        MenuHolderView hv = null;
        if (v == null) {
            hv = new MenuHolderView();
            v = LayoutInflater.from(context).inflate(R.layout.item_menu_edit_music, null);

            hv.vdel = (ImageView) v.findViewById(R.id.vdel);
            hv.vtitle = (TextView) v.findViewById(R.id.vtitle);
            hv.vSongs = (TextView) v.findViewById(R.id.vsongs);
            hv.vedit = (ImageView) v.findViewById(R.id.vedit);

            v.setTag(hv);
        } else {
            hv = (MenuHolderView) v.getTag();
        }

        MusicFolderItem item = menuItems.get(pos);
        hv.vtitle.setText(item.songFolder);
        // Zero and one both use the singular format string, and the count fills its placeholder.
        if (item.songNumbers <= 1)
            hv.vSongs.setText(String.format(context.getString(R.string.my_music_account_shou), item.songNumbers));
        else
            hv.vSongs.setText(String.format(context.getString(R.string.my_music_account_shous), item.songNumbers));

        int vdelIconID = R.drawable.select_icon_mymusic_del;

        hv.vedit.setVisibility(View.VISIBLE);
        hv.vdel.setImageResource(vdelIconID);

        // Click listeners are set again on every bind, so a recycled row's buttons report the
        // position it now shows.
        hv.vdel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks are ignored until setEditMenuAdapterListener has supplied a listener.
                if (editMenuAdapterListener != null) {
                    editMenuAdapterListener.remove(pos, menuItems);
                }
            }
        });

        hv.vedit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editMenuAdapterListener != null) {
                    editMenuAdapterListener.edit(pos, menuItems);
                }

            }
        });


        return v;
    }

    class MenuHolderView {
        public ImageView vdel;
        public TextView vtitle;
        public TextView vSongs;
        public ImageView vedit;
    }

    private class ItemClickListener implements View.OnClickListener {

        int pos;

        ImageView v;

        MenuHolderView hv;

        /**
         * Starts true, so the first edit click makes the title editable and the next one locks it
         * again.
         */
        boolean enableEdit = true;

        private ItemClickListener(final int position, ImageView v, MenuHolderView hv) {
            this.pos = position;
            this.v = v;
            this.hv = hv;
            enableEdit = true;
            // Each time the title text changes, the new text is copied into the folder name at the
            // stored position.
            hv.vtitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    menuItems.get(pos).songFolder = s.toString();
                    Log.w("postitle", "afterTextChanged : " + pos + " ," + menuItems.get(pos).songFolder);
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.vdel)
                remove();
            else if (v.getId() == R.id.vedit)
                update();
        }

        private void remove() {

        }

        private void update() {
            if (enableEdit) {
                hv.vtitle.setEnabled(true);
                hv.vtitle.setFocusable(true);
                hv.vtitle.setFocusableInTouchMode(true);
		        // Requesting focus after enabling lets the user type into the title at once.
		        hv.vtitle.requestFocus();
                v.setImageResource(R.drawable.icon_alias_editor);

            } else {
                hv.vtitle.setEnabled(false);
                hv.vtitle.setFocusable(false);
                hv.vtitle.setFocusableInTouchMode(false);
                v.setImageResource(R.drawable.ic_launcher);
            }

            // Flipped after each click so that edit clicks take turns between unlocking and
            // locking the title.
            enableEdit = !enableEdit;

        }
    }

    /**
     * Both overrides keep the base behaviour and add a log line for each refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.e("notify", "adapter notify changed ");

    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        Log.e("notify", "adapter notify Invalidated ");
    }

    public void setEditMenuAdapterListener(
            IEditMenuAdapterListener editMenuAdapterListener) {
        this.editMenuAdapterListener = editMenuAdapterListener;
    }

    public List<MusicFolderItem> getMenuItems() {
        return menuItems;
    }

    /**
     * The implementer receives the row position and the full list, and must update the list itself
     * and refresh the adapter.
     */
    public interface IEditMenuAdapterListener {
        public void remove(int position, List<MusicFolderItem> menuItems);

        public void edit(int position, List<MusicFolderItem> menuItems);
    }

}
