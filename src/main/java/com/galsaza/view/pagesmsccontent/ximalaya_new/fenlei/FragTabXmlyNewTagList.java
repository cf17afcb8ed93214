/*
 * Shows the tags of one category as a list and opens an album list for the tag the user taps.
 * onCreateView inflates the layout, then initView finds the widgets and attaches the adapter, and
 * bindSlots wires the back, search and item clicks. onResume calls loadData, which shows a
 * progress dialog and requests the tags for the category id in mItem. The callback hides the
 * dialog and passes the result to refreshList, which updates the adapter and the empty label.
 * setTitle and setItem must be called before the fragment is shown, and mItem must be an
 * XmlyNewCategoriesListItem or the casts fail.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dosstingba.R;
import com.solnezo.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.action.downimage.ImageLoader;
import com.galsaza.action.ximalaya_new.IXmlyNewCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ximalaya_new.XmlyNewFenleiTagListAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.List;

public class FragTabXmlyNewTagList extends FragTabBackBase implements IInitView {
	/**
	 * Cast to XmlyNewCategoriesListItem in loadData and the item click handler, so a null or other
	 * subtype fails there.
	 */
	private XmlyNewBaseItem mItem = null;
	private TextView vEmptyLable = null;
	private Button vBack;
	private Button vmore;
	private TextView vTitle;
	private XmlyNewFenleiTagListAdapter adapter = null;
	private Handler uihd = new Handler();
	private Resources mResources = null;
	private ImageLoader mImageLoader = null;
	/**
	 * Read only in initView, so calling setTitle after the view exists leaves the shown title
	 * unchanged.
	 */
	private String mStrTitle = "";

	public void setTitle(String title) {
		mStrTitle = title;
	}

	public void setItem(XmlyNewBaseItem item) {
		this.mItem = item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// cview must be set before initView, because every findViewById call there searches it.
		cview = inflater.inflate(R.layout.frag_xmly_new_fenlei_detail, null);
		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the tag list is fetched again each time the fragment becomes
		// visible.
		loadData();
	}

	@Override
	public void initView() {
		mResources = WAApplication.me.getResources();
		vEmptyLable = (TextView) cview.findViewById(R.id.id_emptylable);
		vBack = (Button) cview.findViewById(R.id.vback);
		vTitle = (TextView) cview.findViewById(R.id.vtitle);
		vmore = (Button) cview.findViewById(R.id.vmore);

		vTitle.setText(mStrTitle);
		vmore.setVisibility(View.VISIBLE);
		vmore.setBackgroundResource(R.drawable.select_icon_menu_search);

		// initPTRBox supplies vptrList. Pulling is disabled in both directions because the tag
		// list is loaded once and not paged.
		initPTRBox(cview);
		((PullableListViewWithControl) vptrList).setCanPullDown(false);
		((PullableListViewWithControl) vptrList).setCanPullUp(false);
		// Stays hidden until a load returns no items or the request fails.
		vEmptyLable.setVisibility(View.GONE);

		mImageLoader = new ImageLoader(getActivity());
		adapter = new XmlyNewFenleiTagListAdapter(getActivity());
		adapter.setImageLoader(mImageLoader);
		vptrList.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTabUtils.popBack(getActivity());
			}
		});
		vmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabXmlyNewSearchMain vfrag = new FragTabXmlyNewSearchMain();
				FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
			}
		});

		vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (adapter != null) {
					// position indexes the adapter list directly, which assumes the list has no
					// header rows.
					XmlyNewTagListItem item = (XmlyNewTagListItem) adapter
							.getList().get(position);
					FragTabXmlyNewAlbumList vfrag = new FragTabXmlyNewAlbumList();
					// The album list gets the category id together with the tapped tag's name, so
					// it can query albums for that pair.
					vfrag.setItemData(
							((XmlyNewCategoriesListItem) mItem).id,
							item.tag_name);
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
				}
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	private void loadData() {
		WAApplication.me.showProgDlg(getActivity(), true,
				getString(R.string.pleasewait));
		XmlyNewHttpRequestAction.getFenleiTagsList(
				((XmlyNewCategoriesListItem) mItem).id, callback);
	}

	IXmlyNewCallback callback = new IXmlyNewCallback() {
		@Override
		public void onSuccess(List<XmlyNewBaseItem> list) {
			WAApplication.me.showProgDlg(getActivity(), false, null);
			refreshList(list);
		}

		@Override
		public void onFailure(Throwable error) {
			// Unlike onSuccess, this changes the label directly instead of posting through uihd.
			WAApplication.me.showProgDlg(getActivity(), false, null);
			vEmptyLable.setVisibility(View.VISIBLE);
		}
	};

	private void refreshList(final List<XmlyNewBaseItem> list) {
		if (uihd != null && adapter != null) {
			// The list and label changes are posted to uihd, the Handler bound to the thread that
			// created this fragment.
			uihd.post(new Runnable() {
				@Override
				public void run() {
					// A null or empty result shows the empty label, but it is still passed to the
					// adapter, which replaces any earlier rows.
					if (null != list && list.size() > 0) {
						vEmptyLable.setVisibility(View.GONE);
					} else {
						vEmptyLable.setVisibility(View.VISIBLE);
					}
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
}
