/*
 * Shows a list of music genres fetched through IHeartRadioAction and opens a details page for the
 * genre the user taps. setDetaiTitle must run before the view is built, since initView upper-cases
 * that title. initView then attaches the adapter and starts the load. loadGeners hides the content
 * while the request runs, and either callback shows it again with the empty state matching the
 * adapter's count. bindSlots wires the back button and row taps.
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
import com.galsaza.adapter.iheartradio.IHRMainGenersAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.GenerItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;

public class FragTabIHeartRadioMainGeners extends FragTabBackBase
{

    ListView            vlist;
    Button              vback;
    TextView            vtitle;

    IHRMainGenersAdapter adapter;

    /**
     * Header text for this page, set through setDetaiTitle and upper-cased in initView.
     */
    String              detaiTitle;

    public void setDetaiTitle(String title)
    {
        detaiTitle = title;

    }

    public String getDetaiTitle()
    {
        return detaiTitle;
    }

    /**
     * Reports false to the base class for its more-dialog option, where the countries page keeps
     * the base default.
     */
    @Override
    public boolean hasMoreDialog()
    {
        return false;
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

        adapter = new IHRMainGenersAdapter(getActivity());
        vlist.setAdapter(adapter);
        // A null title throws NullPointerException here, so the caller must set it before the view
        // is created.
        vtitle.setText(getDetaiTitle().toUpperCase());
        loadGeners();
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
                // The row is cast to GenerItem; only its name is passed on, as the details page
                // title, and no search key is set, unlike the countries-to-cities path.
                GenerItem item = (GenerItem) adapter.getItem(position);

                FragTabIHeartRadioGenerDetails vfrag = new FragTabIHeartRadioGenerDetails();
                vfrag.setDetailTitle(item.name);
                FragTabUtils.addFrag(getActivity(), R.id.vfrag, vfrag, true);
            }
        });
    }

    @Override
    public void initUtils()
    {

    }

    private void loadGeners()
    {
        // Content is switched off before the request and back on in both callbacks, so it stays
        // hidden only while the request is pending.
        showContentView(false);
        IHeartRadioAction.getGeners(new IHeartRadioAction.IHRGenreResponseListener()
        {

            // Empty Object overload; data is taken only from the List overload below.
            @Override
            public void onSuccess(Object obj)
            {

            }

            @Override
            public void onFailure(Throwable e)
            {
                // After a failure the page still leaves the loading state, shows the empty view if
                // the adapter has no rows, and toasts the load-failure string.
                e.printStackTrace();
                showContentView(true);
                showEmptyView();
                String msg = WAApplication.me
                        .getString(R.string.iheart_radio_loadfail);
                WAApplication.me.toastMessage(getActivity(), true, msg);
            }

            @Override
            public void onSuccess(List<GenerItem> list)
            {
                // The new list replaces the adapter's items, and the redraw happens before the
                // empty check so that check sees the new count.
                adapter.setGenerItems(list);
                adapter.notifyDataSetChanged();
                showContentView(true);
                showEmptyView();
            }
        });
    }

    private void showEmptyView()
    {
        // The empty view is shown exactly when the adapter has zero rows.
        if (adapter.getCount() == 0)
            showEmptyView(cview, true);
        else
            showEmptyView(cview, false);
    }
}
