/*
 * Shows a list of countries fetched through IHeartRadioAction and opens a cities page for the one
 * the user taps. The title must be set through setDetaiTitle before the view is built. initView
 * then attaches the adapter, shows the upper-cased title and starts the load. The load's callbacks
 * fill the adapter and switch between the list and the empty state, while bindSlots handles the
 * back button and row taps.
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
import com.galsaza.adapter.iheartradio.IHRMainCountriesAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.CountryItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;

public class FragTabIHeartRadioMainCountries extends FragTabBackBase
{

    /**
     * These views are looked up from cview in initView, so they stay null until the base class has
     * inflated the layout and called it.
     */
    ListView            vlist;
    Button              vback;
    TextView            vtitle;

    IHRMainCountriesAdapter adapter;

    /**
     * Header text for this page; it holds whatever setDetaiTitle received and is upper-cased in
     * initView.
     */
    String              detaiTitle;

    /**
     * Must be called before the fragment's view is created, because initView calls toUpperCase on
     * this value and a null title would throw NullPointerException.
     */
    public void setDetaiTitle(String title)
    {
        detaiTitle = title;

    }

    public String getDetaiTitle()
    {
        return detaiTitle;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.frag_iheartradio_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView()
    {
        vlist = (ListView) cview.findViewById(R.id.vlist);
        vback = (Button) cview.findViewById(R.id.vback);
        vtitle = (TextView) cview.findViewById(R.id.vtitle);

        // The adapter starts with no items; the list is filled only when the countries request
        // succeeds.
        adapter = new IHRMainCountriesAdapter(getActivity());
        vlist.setAdapter(adapter);
        vtitle.setText(getDetaiTitle().toUpperCase());
        loadCountries();

    }

    @Override
    public void bindSlots()
    {
        vback.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                FragTabUtils.popBack(getActivity());
            }
        });

        vlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The row at position is cast to CountryItem. Its name becomes the next page's
                // title and its abbreviation the key the cities page searches by, so a row named
                // Canada with abbreviation CA opens a page titled Canada that searches with CA.
                CountryItem item = (CountryItem) adapter.getItem(position);

                FragTabIHeartRadioMainCities vfrag = new FragTabIHeartRadioMainCities();
                vfrag.setDetailTitle(item.name);
                vfrag.setSearchKey(item.abbreviation);
                // The cities fragment is placed into the hosting activity's R.id.vfrag container.
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
            }
        });
    }

    @Override
    public void initUtils()
    {

    }

    void loadCountries()
    {
        // Only the List overload of the success callback stores data; the Object overload is
        // empty, so anything delivered through it leaves the adapter unchanged.
        IHeartRadioAction.getCountries(new IHeartRadioAction.IHRCountryResponseListener()
        {

            @Override
            public void onSuccess(Object obj)
            {

            }

            @Override
            public void onFailure(Throwable e)
            {
                // On failure the content is still shown, so the user sees the empty state or the
                // previous rows, plus a toast with the load-failure string.
                e.printStackTrace();
                showContentView(true);
                showEmptyView();
                String msg = WAApplication.me
                        .getString(R.string.iheart_radio_loadfail);
                WAApplication.me.toastMessage(getActivity(), true, msg);
            }

            @Override
            public void onSucess(List<CountryItem> list)
            {
                // notifyDataSetChanged makes the ListView redraw with the new items; showEmptyView
                // runs after it so the count it checks is the new one.
                adapter.setCountryItems(list);
                adapter.notifyDataSetChanged();

                showContentView(true);
                showEmptyView();
            }
        });
    }

    private void showEmptyView()
    {
        // The empty view is shown exactly when the adapter has zero rows and hidden otherwise, so
        // an empty result list also shows it.
        if (adapter.getCount() == 0)
            showEmptyView(cview, true);
        else
            showEmptyView(cview, false);
    }

}
