/*
 * Shows the "my music" menu as a list that switches between a browse adapter and an edit adapter.
 * Rows come from the phone and USB-disk entries, which appear only in LoadUDiskPhone mode,
 * followed by the user folder names that MusicFolderAction returns. In browse mode a tap opens the
 * phone, USB or folder screen; in the other mode a tap files the held AlbumInfo into the tapped
 * folder. The vmore button toggles edit mode, and vback either navigates back or, while editing,
 * opens a dialog to create a folder. The folderList field is shared between the edit adapter and
 * the add-folder dialog.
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
import com.galsaza.model.ContentItemData;
import com.galsaza.model.MenuMusicItem;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.view.dlg.DlgAliasEditor;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

public class FragTabMusic extends FragTabBackBase implements IInitView {
	View cview;
	ListView vlist;
	Button vmore, vback;
	TextView vtitle;
	/**
	 * Holds the user folder names; folders are added, removed, renamed and listed through it.
	 */
	MusicFolderAction folderAction; // mymusic action
	/**
	 * Built by createEditAdapter and appended to by the add-folder dialog; it stays null until
	 * edit mode is first entered.
	 */
	List<MusicFolderItem> folderList = null;
	final int DefaultFolderSize = 2;
	final boolean State_Enabled = false;
	DlgAliasEditor dlgAlias;
	AlbumInfoAction albumAction;
	/**
	 * True while the edit adapter is shown; vmore reads it and then flips it.
	 */
	boolean stateEdit = false;
	
	/**
	 * The album filed into a folder on tap when enumTabMusic is UnloadUDiskPhone; set through
	 * setAlbumInfo.
	 */
	private AlbumInfo albumInfo;
	
	/**
	 * Read by both adapter builders and the click handlers, so it must be set before onCreateView
	 * to affect the first list.
	 */
	private EnumTabMusic enumTabMusic = EnumTabMusic.LoadUDiskPhone;
	
	public FragTabMusic() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both actions are created here because onCreateView uses them at once through
		// loadNormalList.
		folderAction = new MusicFolderAction();
		albumAction = new AlbumInfoAction();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cview = inflater.inflate(R.layout.frag_menu_mymusic, null);
		// Must run before bindSlots, which attaches listeners to the views found here.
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
		vtitle.setText(getString(R.string.title_mymusic).toUpperCase());
		dlgAlias = new DlgAliasEditor(getActivity());
		// Each new view starts in browse mode with the Edit label and the back icon.
		stateEdit = false;
		vback.setBackgroundResource(0);
		vmore.setText(R.string.my_music_edit);
		vback.setBackgroundResource(R.drawable.select_icon_menu_back);
		loadNormalList();
	}

	@Override
	public void bindSlots() {
		vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the old mode: leaving edit restores the browse list and back icon, while
				// entering edit shows the edit list and turns vback into an add button.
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
				// Flips the mode only after the adapter swap above, so both branches test the
				// previous value.
				stateEdit = !stateEdit ? true : false;
			}
		});
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While editing, vback creates a folder instead of navigating.
				if (stateEdit) {
					// add folder
					dlgAlias.setDlgTitle(getString(R.string.my_music_mkdir));
					dlgAlias.setDlgOldHolder("");
					dlgAlias.setDlgPlaceHolder(getString(R.string.my_music_mkdir_holder));
					dlgAlias.setEditListener(new DlgAliasEditor.IAliasEditorListener() {
						@Override
						public void onConfirm(Dialog dlg, String content) {
							// Empty or duplicate names show a toast and keep the dialog open. A
							// new name is saved, appended to folderList and shown without
							// rebuilding the adapter; the cast holds because this path runs only
							// in edit mode.
							if (content.length() > 0 && !folderAction.hasFolder(content)) {
								folderAction.addFolder(content);
								folderList.add(new MusicFolderItem(content, 0));
								((EditMenuMusicAdapter) vlist.getAdapter()).notifyDataSetChanged();
								dlg.dismiss();
							} else {
								WAApplication.me.toastMessage(getActivity(), true, getString(R.string.my_music_existsdir));
							}
						}
					});
					dlgAlias.show();
				} else {
					// The default mode uses the base class goBack, while the other mode just pops
					// this fragment off the back stack.
					if (enumTabMusic.equals(EnumTabMusic.LoadUDiskPhone)) {
						goBack();
					} else {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}
			}
		});
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				String QueueName = null;
				String DetailTitle = null;
				ListAdapter adapter = vlist.getAdapter();

				// Row positions with the phone and USB rows: for folders ["Rock","Jazz"], the list
				// is Phone 0, USB 1, Rock 2, Jazz 3, so tapping 3 yields QueueName and FolderName
				// "Jazz".
				if (enumTabMusic.equals(EnumTabMusic.LoadUDiskPhone)) {
					if (adapter instanceof MenuMusicAdapter) {
						QueueName = ((MenuMusicAdapter) adapter).getMenuItems().get(pos).title;
						DetailTitle = QueueName;
					} else if (adapter instanceof EditMenuMusicAdapter) {
						QueueName = ((EditMenuMusicAdapter) adapter).getMenuItems().get(pos).songFolder;
						DetailTitle = QueueName;
					} 
					
					// The phone row opens FragTabMusicLocal titled with the phone string.
					if (pos == 0) {
						// phone
						QueueName = IPlayQueueType.ExtLocalQueue;
						DetailTitle = getString(R.string.my_music_phone);

						FragTabMusicLocal musicDisplay = new FragTabMusicLocal();
						if (musicDisplay != null) {
							musicDisplay.setDetailTitle(DetailTitle);
							// The replace runs only while an activity with a vfrag container is
							// attached.
							if(getActivity()!=null&&getActivity().findViewById(R.id.vfrag)!=null)
							FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, musicDisplay, true);
						}
					} else {
						String FolderName = null;
						// The USB row uses a fixed queue name and no folder, while folder rows
						// pass their title as the folder name.
						if (pos == 1) {// udisk
							FolderName = null;
							QueueName = "USBDiskQueue";
						} else if (pos >= 2) {// my fold in Content directory
							FolderName = QueueName;
						}
						// Skips navigation if neither adapter type matched and no name was set.
						if (QueueName != null && DetailTitle != null) {

							FragTabMusicFolderList fragFolder = new FragTabMusicFolderList();
							if (fragFolder != null) {
								fragFolder.setQueueName(QueueName);
								fragFolder.setDetailTitle(DetailTitle);
								fragFolder.setFolderName(FolderName);
								if(getActivity()!=null&&getActivity().findViewById(R.id.vfrag)!=null)
								FragTabUtils.replaceFrag(getActivity(), R.id.vfrag, fragFolder, true);
							}
						}
					}
				} else {
					// In this mode the list has no phone or USB rows, so pos indexes the folders
					// directly.
					if (adapter instanceof MenuMusicAdapter) {
						QueueName = ((MenuMusicAdapter) adapter).getMenuItems().get(pos).title;
					} else if (adapter instanceof EditMenuMusicAdapter) {
						QueueName = ((EditMenuMusicAdapter) adapter).getMenuItems().get(pos).songFolder;
					} 

					System.out.println("TabMusic:" + albumInfo);

					// The album is added only if it is not already in that folder; either way a
					// toast is shown and the fragment is popped.
					if (!albumAction.isCollected(albumInfo, QueueName)) {
						albumAction.addAlbumInfo(albumInfo, QueueName);
						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.my_music_addsong));
						getActivity().getSupportFragmentManager().popBackStack();
					} else {
						WAApplication.me.toastMessage(getActivity(), true, getString(R.string.my_music_existssong));
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}
			}
		});
	}

	@Override
	public void initUtils() {
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("createNormalAdapter , onResume:"+(vlist.getAdapter() instanceof MenuMusicAdapter));
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("createNormalAdapter , onPause:");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		System.out.println("setUserVisibleHint :"+isVisibleToUser);
	} 

	/**
	 * Queries the folders on every call, so the list reflects the stored names each time browse
	 * mode returns.
	 */
	private MenuMusicAdapter createNormalAdapter() {
		List<MenuMusicItem> menuItems = new ArrayList<>();
		List<String> folders = folderAction.queryAllFolders();
		
		System.out.println("createNormalAdapter , folders:"+folders.size());
		
		if (enumTabMusic.equals(EnumTabMusic.LoadUDiskPhone)) {
			menuItems.add(new MenuMusicItem(getString(R.string.my_music_phone), R.drawable.icon_mymusic_phone));
			menuItems.add(new MenuMusicItem(getString(R.string.my_music_udisk), R.drawable.icon_mymusic_usb));
		}
		for (int i = 0; i < folders.size(); i++) {
			menuItems.add(new MenuMusicItem(folders.get(i), R.drawable.icon_mymusic_folder));
		}
		return new MenuMusicAdapter(getActivity(), menuItems);
	}

	/**
	 * Rebuilds folderList from scratch. The phone row shows the audio count from ContentItemData,
	 * the USB row shows 0, and each folder shows its AlbumInfoAction size.
	 */
	private EditMenuMusicAdapter createEditAdapter() {
		folderList = new ArrayList<MusicFolderItem>();
		List<String> folders = folderAction.queryAllFolders();
		if (enumTabMusic.equals(EnumTabMusic.LoadUDiskPhone)) {
			folderList.add(new MusicFolderItem(getString(R.string.my_music_phone), ContentItemData.me().getAudioSize()));
			folderList.add(new MusicFolderItem(getString(R.string.my_music_udisk), 0));
		}
		for (String folder : folders) {
			folderList.add(new MusicFolderItem(folder, albumAction.querySize(folder)));
		}
		final EditMenuMusicAdapter adapter = new EditMenuMusicAdapter(getActivity(), folderList, vlist);
		adapter.setEditMenuAdapterListener(new EditMenuMusicAdapter.IEditMenuAdapterListener() {
			@Override
			public void remove(int pos, List<MusicFolderItem> folderList) {
				// The item is taken before removal so its name can still be deleted from the store
				// after the list refreshes.
				MusicFolderItem folderItem = folderList.get(pos);
				folderList.remove(pos);
				adapter.notifyDataSetChanged();
				folderAction.removeFolder(folderItem.songFolder);
			}

			@Override
			public void edit(int pos, final List<MusicFolderItem> folderList) {
				final MusicFolderItem folderItem = folderList.get(pos);
				// Captured before the dialog opens, because folderItem.songFolder is overwritten
				// on confirm.
				final String oldFolder = folderList.get(pos).songFolder;
				dlgAlias.setDlgTitle(getString(R.string.my_music_updir));
				// An existing name is prefilled; otherwise the create placeholder is shown.
				if (oldFolder.length() > 0) {
					dlgAlias.setDlgOldHolder(oldFolder);
				} else {
					dlgAlias.setDlgPlaceHolder(getString(R.string.my_music_mkdir_holder));
				}
				dlgAlias.setEditListener(new DlgAliasEditor.IAliasEditorListener() {
					@Override
					public void onConfirm(Dialog dlg, String content) {
						// Renames the folder in the folder store and then in the album entries
						// that reference it, then updates the row in place; duplicates and empty
						// names are refused as in the add dialog.
						if (content.length() > 0 && !folderAction.hasFolder(content)) {
							folderAction.updateFolder(oldFolder, content);
							albumAction.updateAlbumInfos(oldFolder, content);
							folderItem.songFolder = content;
							adapter.notifyDataSetChanged();
							dlg.dismiss();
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
	
	private void loadNormalList() {
		vlist.setAdapter(createNormalAdapter());
	}

	private void loadEditList() {
		vlist.setAdapter(createEditAdapter());
	}
	
	/**
	 * Call this before the view is created, since it decides whether the phone and USB rows exist.
	 */
	public void setEnumTabMusic(EnumTabMusic enumTabMusic) {
		this.enumTabMusic = enumTabMusic;
	}

	public void setAlbumInfo(AlbumInfo albumInfo) {
		this.albumInfo = albumInfo;
	}

	/**
	 * Selects whether the phone and USB rows are listed; describe is a text label only.
	 */
	public enum EnumTabMusic {
		UnloadUDiskPhone("unload udisk and phone model"),
		LoadUDiskPhone("load udisk and phone model");
		
		String describe;
		EnumTabMusic(String describe){
			this.describe = describe;
		}
	}
}
