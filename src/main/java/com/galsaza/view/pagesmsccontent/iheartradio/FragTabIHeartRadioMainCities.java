/*
 * Lists the cities returned for a search key and opens a city's station page when one is tapped.
 * initView builds the adapter, shows the upper-cased detail title and starts getCities with
 * searchKey, so setDetailTitle, and setSearchKey when a query is needed, must be called before the
 * view is built. Results fill the adapter and end the loading state with the content or the empty
 * view.
 */
package com.galsaza.view.pagesmsccontent.iheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.action.iheartradio.IHeartRadioAction;
import com.galsaza.adapter.iheartradio.IHRMainCitiesAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.CityItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;

public class FragTabIHeartRadioMainCities extends FragTabBackBase
{
	ListView vlist;
	TextView vtitle;
	Button vback;

	IHRMainCitiesAdapter adapter;
	/**
	 * Query passed to getCities; kept apart from detailTitle, which is only shown.
	 */
	private String searchKey;
	/**
	 * Shown upper-cased in the title bar; must be non-null when initView runs.
	 */
	private String detailTitle;
	
	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	public String getDetailTitle() {
		return detailTitle;
	}
	
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getSearchKey() {
		return searchKey;
	}

	@Override
	public boolean hasMoreDialog()
	{
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_iheartradio_main;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void initView() {
		vlist = (ListView) cview.findViewById(R.id.vlist);
		vback = (Button) cview.findViewById(R.id.vback);
		vtitle = (TextView) cview.findViewById(R.id.vtitle);
		adapter = new IHRMainCitiesAdapter(getActivity());
		vlist.setAdapter(adapter);
		vtitle.setText(getDetailTitle().toUpperCase());	
		loadCities();
	}

	@Override
	public void bindSlots() {
		vback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBack(getActivity());
			}
		});
		
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows are ItemInfo wrappers; only those whose extras hold a CityItem open a page,
				// so any other row ignores the tap.
				IHRMainCitiesAdapter.ItemInfo ii = (IHRMainCitiesAdapter.ItemInfo) adapter.getItem(arg2);
				if(ii.extras instanceof CityItem)
				{
					
					CityItem ci = (CityItem)ii.extras;
					FragTabIHeartRadioMainCityDetails vfrag = new FragTabIHeartRadioMainCityDetails();
					// The city name becomes the next page's title, which that page also sends as
					// its fetch key.
					vfrag.setDetailTitle(ci.name);
					FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag,true);
				}
			}
		});
		
	}

	@Override
	public void initUtils() {

	}
	
	private void loadCities()
	{
		// The Object onSuccess overload is empty; only the typed list overload updates the
		// adapter.
		IHeartRadioAction.getCities(getSearchKey(), new IHeartRadioAction.IHRCountryCityResponseListener() {
			
			@Override
			public void onSuccess(Object response) {
				
			}
			
			@Override
			public void onFailure(Throwable error) {
				error.printStackTrace();
				// Loading ends even on failure, and the empty view reflects whatever the adapter
				// already holds before the fail toast appears.
				showContentView(true);
				showEmptyView();
				
				String loadfail = WAApplication.me.getString(R.string.iheart_radio_loadfail);
				WAApplication.me.toastMessage(getActivity(), true, loadfail);
			}
			
			@Override
			public void onSuccess(List<CityItem> cityItems) {
				// The list is set and redrawn before the empty check, so getCount counts the new
				// cities.
				adapter.setCityItems(cityItems);
				adapter.notifyDataSetChanged();	
				showContentView(true);
				showEmptyView();
			}
		});
	}
	
	/**
	 * Zero cities shows the empty view; any other count hides it.
	 */
	private void showEmptyView() {
		if (adapter.getCount() == 0) {
			showEmptyView(cview, true);
		} else {
			showEmptyView(cview, false);
		}
	}

}
