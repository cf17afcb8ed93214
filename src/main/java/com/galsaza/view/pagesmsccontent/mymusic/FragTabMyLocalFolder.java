/*
 * Shows the user's music folders in one list that switches between a browse mode
 * (MenuMusicAdapter) and an edit mode (EditMenuMusicAdapter) when the "more" button is pressed,
 * with stateEdit recording the current mode. In edit mode the back button opens a dialog that
 * creates a folder, and the adapter's callbacks rename or delete folders through MusicFolderAction
 * and AlbumInfoAction. Tapping a folder either files the stored AlbumInfo into it and pops the
 * back stack, or opens FragTabMusicFolderList for that folder. The setters for detailTitle and the
 * pop-back flag must be called before the view is created, because initView and the back handler
 * read them.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.adapter.EditMenuMusicAdapter;
import com.galsaza.adapter.MenuMusicAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MenuMusicItem;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.view.dlg.DlgAliasEditor;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;

public class FragTabMyLocalFolder extends FragTabBackBase implements IInitView {
    Button vback, vmore;
    TextView vtitle;

    ListView vlist;
    View cview;

    /**
     * Filled only by createEditAdapter, so it stays null until edit mode is first entered; the
     * add-folder dialog appends to this same list that the edit adapter displays.
     */
    List<MusicFolderItem> folderList = null;

    String detailTitle = "";

    MusicFolderAction folderAction;
    AlbumInfoAction albumAction;

    DlgAliasEditor dlgAlias;

    /**
     * Initial mode; false means the fragment always opens in browse mode.
     */
    final boolean State_Enabled = false;
    boolean stateEdit = false;

    /**
     * When true, a folder tap saves albumInfo into that folder instead of opening it, whatever the
     * edit state.
     */
    private boolean isSaveingAlbumInfo = false;

    private AlbumInfo albumInfo;

    TextView tvplaylistLabel;

    public FragTabMyLocalFolder() {

    }

    public void setSaveingAlbumInfo(boolean isSaveingAlbumInfo) {
        this.isSaveingAlbumInfo = isSaveingAlbumInfo;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    /**
     * Chooses how the back button leaves in browse mode: FragTabUtils.popBack when true, goBack
     * otherwise.
     */
    boolean bPopBack = true;

    public void setPopBack(boolean bPopBack) {
        this.bPopBack = bPopBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreate runs before onCreateView, and onCreateView reaches
        // loadNormalList, which queries both actions.
        folderAction = new MusicFolderAction();
        albumAction = new AlbumInfoAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cview = inflater.inflate(R.layout.frag_menu_mymusic, null);

        // initView must run first because it looks up the views that bindSlots then attaches
        // listeners to.
        initView();
        bindSlots();
        initUtils();
        System.out.println("createNormalAdapter , onCreateView:");
        return cview;
    }

    @Override
    public void initView() {
        vlist = (ListView) cview.findViewById(R.id.vlist);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);
        vback = (Button) cview.findViewById(R.id.vback);
        vmore = (Button) cview.findViewById(R.id.vmore);
        // Looked up before loadNormalList below, because createNormalAdapter calls
        // showPlayListEmpty, which uses this label.
        tvplaylistLabel = (TextView) cview.findViewById(R.id.tv_playlist_label);

        // A null or empty title falls back to the "all songs" string, and the result is shown in
        // upper case.
        if (detailTitle == null || detailTitle.length() == 0) {
            detailTitle = getString(R.string.my_music_allsongs);
        }
        vtitle.setText(detailTitle.toUpperCase());

        dlgAlias = new DlgAliasEditor(getActivity());

        stateEdit = State_Enabled;

        vback.setBackgroundResource(0);
        vmore.setText(R.string.my_music_edit);

        vback.setBackgroundResource(R.drawable.select_icon_menu_back);

        loadNormalList();
    }

    @Override
    public void bindSlots() {
        bindListViewOnScrollListener(vlist);
        vmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Leaving edit mode rebuilds the browse list from storage, so folders added,
                // renamed or removed in edit mode appear with fresh song counts.
                if (stateEdit) {
                    loadNormalList();

                    vback.setBackgroundResource(0);
                    vmore.setText(R.string.my_music_edit);

                    vback.setBackgroundResource(R.drawable.select_icon_menu_back);
                } else {
                    loadEditList();

                    vback.setBackgroundResource(R.drawable.select_icon_mymusic_edit_add);
                    vmore.setText(R.string.my_music_done);
                }

                // Flipped only after the adapter swap; the back button and item-click handlers
                // read this flag to know which adapter is installed.
                stateEdit = stateEdit ? false : true;
            }
        });

        vback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The cast to EditMenuMusicAdapter in the confirm handler holds because stateEdit
                // is true only while the edit adapter is set on the list.
                if (stateEdit) {
                    // in edit mode the back button becomes "add folder"
                    dlgAlias.setDlgTitle(getString(R.string.my_music_mkdir));
                    dlgAlias.setDlgOldHolder("");
                    dlgAlias.setDlgPlaceHolder(getString(R.string.my_music_mkdir_holder));
                    dlgAlias.setEditListener(new DlgAliasEditor.IAliasEditorListener() {

                        @Override
                        public void onConfirm(Dialog dlg, String content) {
                            // An empty name and a name that already exists both get the same
                            // "directory exists" toast, and the dialog stays open; a new folder is
                            // stored and then shown with a song count of 0.
                            if (content.length() > 0 && !folderAction.hasFolder(content)) {
                                folderAction.addFolder(content);
                                folderList.add(new MusicFolderItem(content, 0));
                                ((EditMenuMusicAdapter) vlist.getAdapter()).notifyDataSetChanged();
                                dlg.dismiss();
                                showPlayListEmpty((folderList.size() > 0 ? false : true));
                            } else {
                                WAApplication.me.toastMessage(getActivity(), true, getString(R.string.my_music_existsdir));
                            }
                        }
                    });

                    dlgAlias.show();
                } else if (bPopBack) {
                    FragTabUtils.popBack(getActivity());
                } else {
                    goBack();
                }
            }
        });

        vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                String QueueName = null;

                // The adapter type tells the mode: browse items give their title, edit items give
                // their songFolder; any other adapter leaves QueueName null.
                ListAdapter adapter = vlist.getAdapter();
                if (adapter instanceof MenuMusicAdapter) {
                    MenuMusicItem item = ((MenuMusicAdapter) adapter).getMenuItems().get(pos);
                    QueueName = item.title;
                } else if (adapter instanceof EditMenuMusicAdapter) {
                    MusicFolderItem item = ((EditMenuMusicAdapter) adapter).getMenuItems().get(pos);
                    QueueName = item.songFolder;
                }

                // In save mode nothing happens if albumInfo is null; otherwise the back stack is
                // popped whether the album was newly added or already in that folder, and only the
                // toast differs.
                if (isSaveingAlbumInfo) {
                    if (albumInfo != null) {
                        if (!albumAction.isCollected(albumInfo, QueueName)) {
                            albumAction.addAlbumInfo(albumInfo, QueueName);
                            WAApplication.me.toastMessage(getActivity(), true, getString(R.string.my_music_addsong));

                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            WAApplication.me.toastMessage(getActivity(), true, getString(R.string.my_music_existssong));
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                } else if (!stateEdit) {

                    // The folder name is used as the queue name, the detail title and the folder
                    // name of the opened list.
                    String DetailTitle = QueueName;
                    String FolderName = QueueName;

                    if (QueueName != null && DetailTitle != null) {

                        FragTabMusicFolderList fragFolder = new FragTabMusicFolderList();
                        if (fragFolder != null) {
                            fragFolder.setQueueName(QueueName);
                            fragFolder.setDetailTitle(DetailTitle);
                            fragFolder.setFolderName(FolderName);
                            // The replacement happens only while the fragment is attached and the
                            // activity has the vfrag container.
                            if (getActivity() != null && getActivity().findViewById(R.id.vfrag) != null) {
                                FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, fragFolder, true);
                            }
                        }
                    }
                }
            }
        });
        return;
    }

    @Override
    public void initUtils() {

    }

    @Override
    public void onResume() {

        super.onResume();
        System.out.println("createNormalAdapter , onResume:" + (vlist.getAdapter() instanceof MenuMusicAdapter));

    }

    @Override
    public void onPause() {

        super.onPause();
        System.out.println("createNormalAdapter , onPause:");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("setUserVisibleHint :" + isVisibleToUser);
    }

    /**
     * Builds one browse item per stored folder, with a fixed icon and the folder's song count from
     * albumAction.querySize, and shows or hides the empty label as a side effect. For example, two
     * folders give two items and hide the label.
     */
    private MenuMusicAdapter createNormalAdapter() {
        List<MenuMusicItem> menuItems = new ArrayList<MenuMusicItem>();
        List<String> folders = folderAction.queryAllFolders();
        System.out.println("createNormalAdapter , folders:" + folders.size());
        for (int i = 0; i < folders.size(); i++) {
            MenuMusicItem item = new MenuMusicItem(folders.get(i), R.drawable.icon_mymusic_define_song);
            item.setSongSize(albumAction.querySize(folders.get(i)));
            menuItems.add(item);
        }
        showPlayListEmpty((menuItems.size() > 0 ? false : true));
        return new MenuMusicAdapter(getActivity(), menuItems);
    }

    /**
     * Replaces folderList with a fresh list on every entry into edit mode, so stale items from an
     * earlier edit session are dropped.
     */
    private EditMenuMusicAdapter createEditAdapter() {
        folderList = new ArrayList<MusicFolderItem>();
        List<String> folders = folderAction.queryAllFolders();
        for (String folder : folders) {
            folderList.add(new MusicFolderItem(folder, albumAction.querySize(folder)));
        }
        final EditMenuMusicAdapter adapter = new EditMenuMusicAdapter(getActivity(), folderList, vlist);
        adapter.setEditMenuAdapterListener(new EditMenuMusicAdapter.IEditMenuAdapterListener() {

            @Override
            public void remove(int pos, List<MusicFolderItem> folderList) {
                // The item is read before it is removed so its name is still available for the
                // storage calls; the folder's album entries are deleted before the folder record
                // itself.
                MusicFolderItem folderItem = folderList.get(pos);

                folderList.remove(pos);
                adapter.notifyDataSetChanged();

                folderAction.removeFloderAlbums(folderItem.songFolder);
                folderAction.removeFolder(folderItem.songFolder);
                showPlayListEmpty((folderList.size() > 0 ? false : true));
            }

            @Override
            public void edit(int pos, final List<MusicFolderItem> folderList) {
                final MusicFolderItem folderItem = folderList.get(pos);

                final String oldFolder = folderList.get(pos).songFolder;
                dlgAlias.setDlgTitle(getString(R.string.my_music_updir));

                // An existing name is shown as the old value to edit; an empty name gets the
                // placeholder hint instead.
                if (oldFolder.length() > 0) {
                    dlgAlias.setDlgOldHolder(oldFolder);
                } else {
                    dlgAlias.setDlgPlaceHolder(getString(R.string.my_music_mkdir_holder));
                }

                dlgAlias.setEditListener(new DlgAliasEditor.IAliasEditorListener() {

                    @Override
                    public void onConfirm(Dialog dlg, String content) {
                        // A rename updates the folder record and every album entry filed under the
                        // old name, then changes the list item in place, so the list order and
                        // position stay the same.
                        if (content.length() > 0 && !folderAction.hasFolder(content)) {
                            folderAction.updateFolder(oldFolder, content);
                            albumAction.updateAlbumInfos(oldFolder, content);

                            folderItem.songFolder = content;
                            adapter.notifyDataSetChanged();

                            dlg.dismiss();
                            showPlayListEmpty((folderList.size() > 0 ? false : true));
                        } else {
                            WAApplication.me.toastMessage(getActivity(), true, getString(R.string.my_music_existsdir));
                        }
                    }
                });

                dlgAlias.show();
            }
        });
        return adapter;
    }

    /**
     * The label is visible only when the list has no folders, and it is hidden otherwise.
     */
    public void showPlayListEmpty(boolean bEmpty) {
        if (bEmpty) {
            tvplaylistLabel.setVisibility(View.VISIBLE);
        } else {
            tvplaylistLabel.setVisibility(View.GONE);
        }
    }

    private void loadNormalList() {
        vlist.setAdapter(createNormalAdapter());
    }

    private void loadEditList() {
        vlist.setAdapter(createEditAdapter());
    }

    /**
     * Read only when a folder is tapped; it must be set together with setSaveingAlbumInfo(true),
     * or a tap in save mode does nothing.
     */
    public void setAlbumInfo(AlbumInfo albumInfo) {
        this.albumInfo = albumInfo;
    }

}
