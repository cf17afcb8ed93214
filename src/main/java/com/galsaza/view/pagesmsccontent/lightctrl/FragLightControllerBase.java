/*
 * Base fragment for light-control pages that inflates a subclass-supplied layout once and reuses
 * it on later view creations. Each onCreateView runs initView, bindSlots and initUtils in that
 * order. The fragment observes MenuSlideInstaller for its whole lifetime, but its update handler
 * does nothing.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.app.IInitView;
import com.galsaza.model.menuslide.MenuSlideInstaller;

import java.util.Observable;
import java.util.Observer;

public class FragLightControllerBase extends Fragment implements IInitView , Observer
{
    /**
     * Inflated root kept across onCreateView calls; subclasses find their child views through it.
     */
    protected View  cview;
    
    /**
     * Subclasses override this to give the layout to inflate; the base value 0 names no layout.
     */
    public int getFragLayId() {
        return 0;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the shared installer does not keep notifying a
        // destroyed fragment.
        MenuSlideInstaller.me().addObserver(this);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        MenuSlideInstaller.me().deleteObserver(this);
    }
    
    @Override
    public void update(Observable observable, Object data)
    {
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // The inflated view is reused; detach it from its old parent first
        if (cview == null)
            cview = inflater.inflate(getFragLayId(), null);
        else if (cview.getParent() != null)
            ((ViewGroup) cview.getParent()).removeView(cview);
        
        // These run on every call, even when cview is reused, so views are found before listeners
        // are bound and listeners are bound again each time.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void initView() {
        
    }

    @Override
    public void bindSlots() {
        
    }

    @Override
    public void initUtils() {
        
    }

}
