/*
 * Top iHeartRadio page: a list from IHRMainAdapter whose genre and country entries each push a
 * detail page into the R.id.vfrag container. onCreateView inflates the layout only once and reuses
 * it on later calls, then runs initView, bindSlots and initUtils in that order, since bindSlots
 * uses the button and adapter that initView sets. The back button opens the activity menu instead
 * of popping a fragment.
 */
package com.galsaza.view.pagesmsccontent.iheartradio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.iheartradio.IHRMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

public class FragTabIHeartRadioMain extends Fragment implements IInitView
{
	/**
	 * Inflated once and kept for the fragment's lifetime so the same view is returned each time
	 * the view is re-created.
	 */
	View cview;
	ListView vlist;
	TextView vtitle;
	Button vback;

	IHRMainAdapter adapter;
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if(cview==null)
		{
			cview = inflater.inflate(R.layout.frag_iheartradio_main, null);
		}
		else
		{
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned again.
			ViewGroup vp = (ViewGroup)cview.getParent();
			if(vp!=null)
				vp.removeView(cview);
		}
		this.initView();
		this.bindSlots();
		this.initUtils();
		return cview;
	}

	/* (non-Javadoc)
	 * @see com.galsaza.app.IInitView#initView()
	 */
	@Override
	public void initView()
	{
		vlist = (ListView) cview.findViewById(R.id.vlist);
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		if(getActivity()!=null) {
			adapter = new IHRMainAdapter(getActivity());
			vlist.setAdapter(adapter);
		}
		// The title comes from the title_iheart string, upper-cased.
		vtitle.setText(getActivity().getString(R.string.title_iheart).toUpperCase());
	}

	/* (non-Javadoc)
	 * @see com.galsaza.app.IInitView#bindSlots()
	 */
	@Override
	public void bindSlots() {
		vback.setOnClickListener(new View.OnClickListener() {
			// This is the top-level page, so back opens the menu of the host, which must be a
			// MusicContentPagersActivity.
			@Override
			public void onClick(View arg0)
			{
				((MusicContentPagersActivity)getActivity()).openMenu(true);
			}
		});
		adapter.setOnIHRItemClickListener(new IHRMainAdapter.IHRMainItemClickListener() {
			@Override
			public void onItemClickGener(int posItem, String name) {
				// The tapped genre name becomes the next page's title before that page is added
				// over this one.
				FragTabIHeartRadioMainGeners vfrag = new FragTabIHeartRadioMainGeners();

				if (vfrag != null) {
					vfrag.setDetaiTitle(name);
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag,true);
				}
				
			}
			
			@Override
			public void onItemClickCountry(int posItem, String name) {
				// Same flow as the genre branch, but opens the countries page for the tapped name.
				FragTabIHeartRadioMainCountries vfrag = new FragTabIHeartRadioMainCountries();

				if (vfrag != null) {
					vfrag.setDetaiTitle(name);
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag,true);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.galsaza.app.IInitView#initUtils()
	 */
	@Override
	public void initUtils() {

	}

}
