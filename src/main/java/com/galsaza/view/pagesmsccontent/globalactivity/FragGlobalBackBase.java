/*
 * Base fragment for the global pages. It finds the shared veasy_link_prev and veasy_link_next
 * buttons inside a given root view, sets their text and visibility, and routes their clicks to
 * onClickPrev and onClickNext, which do nothing here unless a subclass overrides them. Every
 * helper expects the root view to contain both buttons.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.dosstingba.R;
import com.galsaza.view.pagesmsccontent.easylink.IPrevOrNextListener;

public class FragGlobalBackBase extends Fragment implements IPrevOrNextListener{
	
	public void setPrevTitle(View cview, String prevTitle)
	{
		Button btn = (Button)cview.findViewById(R.id.veasy_link_prev);
		btn.setText(prevTitle);
	}
	
	public void setNextTitle(View cview, String nextTitle)
	{
		Button btn = (Button)cview.findViewById(R.id.veasy_link_next);
		btn.setText(nextTitle);
	}
	
	public void bindSlots4StepPrevNext(View cview)
	{
		cview.findViewById(R.id.veasy_link_prev).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				onClickPrev();
			}
		});
		
		cview.findViewById(R.id.veasy_link_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				onClickNext();
			}
		});
	}
	
	public void showPrevView(View cview, boolean isVisible)
	{
		View btn = cview.findViewById(R.id.veasy_link_prev);
		showView(btn, isVisible);
	}
	
	public void showNextView(View cview, boolean isVisible)
	{
		View btn = cview.findViewById(R.id.veasy_link_next);
		showView(btn, isVisible);
	}
	
	private void showView(View view, boolean isVisible)
	{
		if (isVisible)
		{
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE rather than INVISIBLE, so a hidden button gives up its layout space.
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClickPrev() {
	}

	@Override
	public void onClickNext() {
	}
}
