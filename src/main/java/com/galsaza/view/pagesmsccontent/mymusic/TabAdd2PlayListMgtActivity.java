/*
 * Activity that lets the user add the songs passed in the intent to the favourites or to a named
 * folder. It receives RecentlyMgtInfo items under the ADD_TO_PLAYLIST extra and lists the
 * favourite entry first, then every folder, each with its song count and first album. Tapping a
 * row collects every selected song not already there, shows a toast and finishes. The edit button
 * opens a dialog that creates a new, empty folder and appends it to the list.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.adapter.Add2PlaylistAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.model.RecentlyMgtInfo;
import com.galsaza.view.dlg.DlgAliasEditor;

import java.util.ArrayList;
import java.util.List;

public class TabAdd2PlayListMgtActivity extends Activity implements IInitView {
    
    /**
     * Intent extra key under which callers pass the serializable list of selected songs.
     */
    public static final String TabAdd2PlayList = "ADD_TO_PLAYLIST";
    
    private Button vback = null;
    private TextView vtitle = null;
    
    private Button vedit = null;
    
    private ListView vlist = null;
    /**
     * Row model for the adapter. Index 0 is always the favourite entry, and createFolder appends
     * new folders at the end.
     */
    List<MusicFolderItem> folderList = null;
    List<RecentlyMgtInfo> selectList = null;
    
    Add2PlaylistAdapter adapter = null;
    
    MusicFolderAction folderAction;
    DlgAliasEditor dlgAlias;
    AlbumInfoAction albumAction;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // bindSlots attaches listeners to them.
        this.setContentView(R.layout.act_tabmusic_add2playlist);
        initView();
        bindSlots();
        initUtils();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void initView() {
        vback = (Button) findViewById(R.id.vback);
        vtitle = (TextView) findViewById(R.id.vtitle);
        vedit = (Button) findViewById(R.id.vedit);
        vlist = (ListView) findViewById(R.id.vlist);
        // Uppercases whatever title text the layout already holds.
        vtitle.setText(vtitle.getText().toString().trim().toUpperCase());
        folderAction = new MusicFolderAction();
        dlgAlias = new DlgAliasEditor(this);
        albumAction = new AlbumInfoAction();
        
        // Unchecked cast of the caller-supplied extra. CollectMusic iterates this list.
        selectList = (List<RecentlyMgtInfo>) getIntent().getSerializableExtra(TabAdd2PlayList);
        
        vlist.setAdapter(createEditAdapter());
    }
    
    @Override
    public void bindSlots() {
        vback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        vedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFolder();
            }
        });
        
        this.vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Collects into the tapped row's target, then closes the activity whatever the
                // outcome.
                CollectMusic(position);
                finish();
            }
        });
    }
    
    @Override
    public void initUtils() {
        
    }
    
    private Add2PlaylistAdapter createEditAdapter() {
        folderList = new ArrayList<MusicFolderItem>();
        List<String> folders = folderAction.queryAllFolders();
        
        // The favourite row is built from the fixed literal queue name, which is the same one
        // CollectMusic writes to for position 0. Its count comes from querySize and its picture
        // from the first stored album, if any.
        List<AlbumInfo> tmpAlbumList = albumAction.queryAlbumInfo("@Favorite5_@_2_@_0Default");
        MusicFolderItem favoriteFolderItem = new MusicFolderItem(getString(R.string.title_favourite),
                albumAction.querySize("@Favorite5_@_2_@_0Default"));
        if (tmpAlbumList != null && tmpAlbumList.size() > 0) {
            favoriteFolderItem.setAlbumInfo(tmpAlbumList.get(0));
        }
        folderList.add(favoriteFolderItem);
        
        // One row per saved folder, in queryAllFolders order, each with its size and its first
        // album as cover.
        for (String folder : folders) {
            MusicFolderItem item = new MusicFolderItem(folder, albumAction.querySize(folder));
            List<AlbumInfo> tmpList = albumAction.queryAlbumInfo(folder);
            if (tmpList != null && tmpList.size() > 0) {
                item.setAlbumInfo(tmpList.get(0));
            }
            folderList.add(item);
        }
        Add2PlaylistAdapter adapter = new Add2PlaylistAdapter(this);
        adapter.setFolderList(folderList);
        return adapter;
    }
    
    private void createFolder() {
        dlgAlias.setDlgTitle(getString(R.string.my_music_mkdir));
        dlgAlias.setDlgOldHolder("");
        dlgAlias.setDlgPlaceHolder(getString(R.string.my_music_mkdir_holder));
        dlgAlias.setEditListener(new DlgAliasEditor.IAliasEditorListener() {
            @Override
            public void onConfirm(Dialog dlg, String content) {
                // An empty name or an existing folder shows the "exists" toast and leaves the
                // dialog open, so the user can edit the name.
                if (content.length() <= 0 || folderAction.hasFolder(content)) {
                    WAApplication.me.toastMessage(TabAdd2PlayListMgtActivity.this, true,
                            TabAdd2PlayListMgtActivity.this.getString(R.string.my_music_existsdir));
                    return;
                }
                folderAction.addFolder(content);
                // A new folder has no songs yet, so its row is added with a count of 0 and the
                // list is redrawn in place.
                folderList.add(new MusicFolderItem(content, 0));
                ((Add2PlaylistAdapter) (vlist.getAdapter())).notifyDataSetChanged();
                dlg.dismiss();
            }
        });
        dlgAlias.show();
    }
    
    private void CollectMusic(int pos) {
        ListAdapter adapter = vlist.getAdapter();
        String QueueName = "";
        if (adapter instanceof Add2PlaylistAdapter) {
            // The tapped row's folder name becomes the target queue. It is not used for position
            // 0, which always goes to the favourites.
            MusicFolderItem folderItem = ((Add2PlaylistAdapter) adapter).getFolderList().get(pos);
            QueueName = folderItem.songFolder;
        }
        
        // collect into the favourite or the chosen folder
        int favoriteCollectCount = -1;
        boolean hasOneCollected = false;
        for (RecentlyMgtInfo item : selectList) {
            if (item == null) {
                // A null entry ends the method at once. Songs already added stay added, and no
                // toast is shown.
                return;
            }
            
            AlbumInfo albumInfo = item.getAlbumInfo();
            if (albumInfo != null) {
                
                // Matching is by position, since the favourite entry is always position 0.
                if (pos == 0) {
                    favoriteCollectCount = 0;
                    // A song already in the favourites is skipped, and only real additions set
                    // hasOneCollected.
                    boolean isCollected = albumAction.isCollectedToFavorite(albumInfo);
                    if (!isCollected) {
                        albumAction.addAlbumInfo(albumInfo, "@Favorite5_@_2_@_0Default");
                        hasOneCollected = true;
                    }
                } else {
                    favoriteCollectCount = 0;
                    // The same duplicate check applies per folder. The song is added only if it is
                    // not already in QueueName.
                    if (!albumAction.isCollected(albumInfo, QueueName)) {
                        albumAction.addAlbumInfo(albumInfo, QueueName);
                        hasOneCollected = true;
                    }
                }
            }
        }
        
        // The toast appears only if at least one item had album info. For example, three selected
        // songs with one already present add two and show the "added" toast. If all three are
        // present, the "exists" toast appears.
        if (favoriteCollectCount != -1) {
            if (hasOneCollected) {
                WAApplication.me.toastMessage(this, true, this.getString(R.string.my_music_addsong));
            } else {
                WAApplication.me.toastMessage(this, true, this.getString(R.string.my_music_existssong));
            }
        }
    }
    
}
