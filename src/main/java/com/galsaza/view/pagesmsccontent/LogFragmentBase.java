/*
 * Logs each overridden Fragment lifecycle callback at debug level, then passes the call to
 * Fragment unchanged. This gives subclasses a trace of their lifecycle order without extra code.
 * Each message reads "vfag ,<ClassName>,<callback> " and is written before the superclass method
 * runs.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.utils.LogUtil;

public class LogFragmentBase extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getClass() reports the concrete subclass, so each fragment built on this base logs under
		// its own name.
		LogUtil.d("vfag ," + getClass().getSimpleName() + ",onActivityCreated ");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.d("vfag ," + getClass().getSimpleName() + ",onAttach ");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d("vfag ," + getClass().getSimpleName() + ",onCreate ");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("vfag ," + getClass().getSimpleName() + ",onCreateView ");
		// Only adds logging and returns Fragment's default result, so a subclass that shows a view
		// overrides this method.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		LogUtil.d("vfag ," + getClass().getSimpleName() + ",onDestroy ");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		LogUtil.d("vfag ," + getClass().getSimpleName() + ",onPause ");
		super.onPause();
	}

	@Override
	public void onResume() {
		LogUtil.d("vfag ," + getClass().getSimpleName() + ",onResume ");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.d("vfag ," + getClass().getSimpleName() + ",onSaveInstanceState ");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		LogUtil.d("vfag ," + getClass().getSimpleName() + ",onStop ");
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.d("vfag ," + getClass().getSimpleName() + ",onViewCreated ");
		super.onViewCreated(view, savedInstanceState);
	}

}
