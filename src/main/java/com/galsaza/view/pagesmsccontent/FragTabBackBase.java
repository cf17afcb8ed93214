/*
 * A base fragment for music tabs that adds back navigation, DLNA preset helpers, empty-view
 * helpers and observer registration on top of LoadingFragment, using the inherited uihd handler
 * and cview. Each preset method passes its data to MusicPushHelper with a wrapper listener. On
 * success or failure, that wrapper first removes every pending callback and message on uihd and
 * then posts the caller's listener onto uihd. Because of that removal, a preset result cancels the
 * delayed dialog hide queued by presetKeyLoadingPreparing. The fragment observes
 * MenuSlideInstaller and AlbumMetadataUpdater from onCreate until onDestroy, and its update does
 * nothing unless a subclass overrides it.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragTabBackBase extends LoadingFragment implements Observer {

	protected void bindSlotsForBackView(View vback) {
		vback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * Inside MusicContentPagersActivity, back opens the menu instead of closing the screen; in any
	 * other host activity it finishes the activity. The fragment must be attached.
	 */
	protected void goBack() {
		if (getActivity() instanceof MusicContentPagersActivity) {
			final MusicContentPagersActivity ma = (MusicContentPagersActivity) getActivity();
			ma.openMenu(true);
		} else
			getActivity().finish();
	}

	/**
	 * Does nothing when the fragment is detached or hosted by another activity type.
	 */
	protected void withWaiting3sShowing() {
		FragmentActivity fpa = getActivity();
		if (fpa == null)
			return;

		if (fpa instanceof MusicContentPagersActivity) {
			final MusicContentPagersActivity ma = (MusicContentPagersActivity) fpa;
			ma.withWaiting3sShowing();
		}
	}

	/**
	 * Like withWaiting3sShowing, this is forwarded only when the host is a
	 * MusicContentPagersActivity.
	 */
	protected void setPlayStatus() {
		FragmentActivity fpa = getActivity();
		if (fpa == null)
			return;

		if (fpa instanceof MusicContentPagersActivity) {

			final MusicContentPagersActivity ma = (MusicContentPagersActivity) fpa;
			ma.setStationPlayStatus();
		}
	}

	protected void presetKeyLoadingPreparing() {
		// Shows the progress dialog, then queues a hide after 5000 ms as a fallback. A preset
		// result that arrives earlier removes that queued hide through
		// removeCallbacksAndMessages(null).
		WAApplication.me.showProgDlg(this.getActivity(), true, getString(R.string.pleasewait));
		uihd.postDelayed(new Runnable() {
			public void run() {
				WAApplication.me.showProgDlg(getActivity(), false, null);
			}
		}, 5000);
	}

	protected void presetKeyMapping(ListInfoItem ii, List<KeyItem> keyItems,
			int selPos, IDlnaQueryListener listener) {

		MusicPushHelper.presetRadio(ii, keyItems, selPos,
				new IDlnaQueryListener() {

					@Override
					public void onSuccess(final Map datamap) {
						if (uihd != null) {
							// Passing null removes every callback and message on uihd, not just
							// ones from this call. That includes the pending 5 second hide and any
							// other work queued on the handler.
							uihd.removeCallbacksAndMessages(null);
							uihd.post(new Runnable() {

								@Override
								public void run() {
									if (listener != null)
										listener.onSuccess(datamap);
								}

							});
						}
					}

					@Override
					public void onFailure(final Throwable error) {
						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
							uihd.post(new Runnable() {

								@Override
								public void run() {
									if (listener != null) {
										// The stack trace is printed only when a listener is
										// present to receive the failure.
										error.printStackTrace();
										listener.onFailure(error);
									}
									return;
								}

							});
						}
					}

				});
	}

	protected void presetMusics(ListInfoItem ii, List<KeyItem> keyItems,
			int keySel) {
		// Uses the shared queryMappingListener, so completion hides the progress dialog and shows
		// a toast instead of calling a caller's listener.
		MusicPushHelper.presetMusics(ii, keyItems, keySel, queryMappingListener);
	}

	protected void presetMusics(ListInfoItem ii, List<AlbumInfo> albumInfos,
			List<KeyItem> keyItems, int keySel, final IDlnaQueryListener listener) {
		MusicPushHelper.presetMusics(ii, albumInfos, keyItems, keySel,
				new IDlnaQueryListener() {

					@Override
					public void onSuccess(final Map datamap) {
						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
							uihd.post(new Runnable() {

								@Override
								public void run() {
									if (listener != null)
										listener.onSuccess(datamap);
								}

							});
						}
					}

					@Override
					public void onFailure(final Throwable error) {
						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
							uihd.post(new Runnable() {

								@Override
								public void run() {
									if (listener != null) {
										error.printStackTrace();
										listener.onFailure(error);
									}
									return;
								}

							});
						}
					}

				});
	}

	protected void presetOtherCustomMusice(ListInfoItem ii,
			List<AlbumInfo> albumInfos, List<KeyItem> keyItems, int keySel,
			final DlnaServiceProvider.IPresetQueueListener listener) {
		// This overload reports to an IPresetQueueListener, and its failures go to onFailed
		// without printing a stack trace.
		MusicPushHelper.presetOtherCustomMusics(ii, albumInfos, keyItems,
				keySel, new IDlnaQueryListener() {
					@Override
					public void onSuccess(final Map datamap) {
						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
							uihd.post(new Runnable() {

								@Override
								public void run() {
									if (listener != null)
										listener.onSuccess(datamap);
								}

							});
						}

					}

					@Override
					public void onFailure(final Throwable error) {
						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
							uihd.post(new Runnable() {

								@Override
								public void run() {
									if (listener != null)
										listener.onFailed(error);
								}

							});
						}
					}
				});
	}

	protected void presetTFCardMusics(ListInfoItem ii,
			List<AlbumInfo> albumInfos, List<KeyItem> keyItems, int keySel,
			final DlnaServiceProvider.IPresetQueueListener listener) {
		MusicPushHelper.presetTFCardMusics(ii, albumInfos, keyItems, keySel,
				new IDlnaQueryListener() {
					@Override
					public void onSuccess(final Map datamap) {
						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
							uihd.post(new Runnable() {

								@Override
								public void run() {
									if (listener != null)
										listener.onSuccess(datamap);
								}

							});
						}

					}

					@Override
					public void onFailure(final Throwable error) {
						if (uihd != null) {
							uihd.removeCallbacksAndMessages(null);
							uihd.post(new Runnable() {

								@Override
								public void run() {
									if (listener != null)
										listener.onFailed(error);
								}

							});
						}
					}
				});
	}

	protected  void presetOtherCustomMusics(ListInfoItem ii, List<AlbumInfo> albumInfos, List<KeyItem> keyItems, int keySel, final IDlnaQueryListener listener)
	{
		// Same MusicPushHelper call as presetOtherCustomMusice, but it reports through
		// IDlnaQueryListener.onFailure and prints the stack trace when a listener exists.
		MusicPushHelper.presetOtherCustomMusics(ii, albumInfos, keyItems, keySel,new IDlnaQueryListener() {
				@Override
				public void onSuccess(final Map datamap)
				{
					if (uihd != null) {
						uihd.removeCallbacksAndMessages(null);
						uihd.post(new Runnable() {

							@Override
							public void run() {
								if(listener != null)
									listener.onSuccess(datamap);
							}

						});
					}
					
				}

				@Override
				public void onFailure(final Throwable error) {
					if (uihd != null) {
						uihd.removeCallbacksAndMessages(null);
						uihd.post(new Runnable() {

							@Override
							public void run() {
								if(listener != null)
								{
									error.printStackTrace();
									listener.onFailure(error);
								}
								return;
							}

						});
					}
				}				
			});
	}

	/**
	 * Shared by the three-argument presetMusics: both outcomes clear uihd, hide the progress
	 * dialog, then toast either the preset_ok or the preset_failed string.
	 */
	final IDlnaQueryListener queryMappingListener = new IDlnaQueryListener() {

		@Override
		public void onSuccess(final Map data) {
			if (uihd != null) {
				uihd.removeCallbacksAndMessages(null);
				uihd.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.me
								.showProgDlg(FragTabBackBase.this.getActivity(),
										false, null);
						WAApplication.me.toastMessage(FragTabBackBase.this.getActivity(), true, getString(R.string.preset_ok));

					}
				});
			}

		}

		@Override
		public void onFailure(final Throwable error) {
			if (uihd != null) {
				uihd.removeCallbacksAndMessages(null);
				uihd.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.me
								.showProgDlg(FragTabBackBase.this.getActivity(),
										false, null);
						WAApplication.me.toastMessage(FragTabBackBase.this.getActivity(), true, getString(R.string.preset_failed));
					}
				});
			}
		}

	};

	// ---------------------------------------------------------------

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and removed in onDestroy, so the two singletons stop notifying this
		// fragment once it is destroyed.
		MenuSlideInstaller.me().addObserver(this);
		AlbumMetadataUpdater.me().addObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		MenuSlideInstaller.me().deleteObserver(this);
		AlbumMetadataUpdater.me().deleteObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void bindListViewOnScrollListener(final ListView vlist) {
		AbsListView.OnScrollListener osl = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int ii = vlist.getFirstVisiblePosition();
					int jj = vlist.getLastVisiblePosition();

					// jj is reduced by one when the last visible position exceeds the adapter's
					// count; getAdapter must be non-null when scrolling stops.
					if (jj > vlist.getAdapter().getCount())
						jj--;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};

		// A ListView holds a single OnScrollListener, so this replaces any listener set on vlist
		// before.
		vlist.setOnScrollListener(osl);
	}

	protected void showEmptyView(boolean show) {
		// These short overloads apply to the inherited cview; the View overloads let callers
		// target another container.
		showEmptyView(cview, show);
	}

	protected void setEmptyText(String text) {
		setEmptyText(cview, text);
	}

	protected void setEmptyText(int strResID) {
		setEmptyText(cview, strResID);
	}

	protected void setEmptyText(View cview, String text) {
		// A null container or a layout without the emtpy_textview id makes this a no-op, and a
		// null text keeps the current text.
		if (cview == null)
			return;

		View emptyView = cview.findViewById(R.id.emtpy_textview);
		if (emptyView != null) {
			TextView emptyText = (TextView) emptyView;

			if (text != null)
				emptyText.setText(text);
		}
	}

	protected void setEmptyText(View cview, int strResID) {
		if (cview == null)
			return;

		View emptyView = cview.findViewById(R.id.emtpy_textview);
		if (emptyView != null) {
			TextView emptyText = (TextView) emptyView;
			emptyText.setText(strResID);
		}
	}

	/**
	 * The emtpy_layout view is switched between VISIBLE and GONE, so when hidden it takes no
	 * layout space; a missing id is ignored.
	 */
	protected void showEmptyView(final View vcontainer, boolean show) {
		if (vcontainer == null)
			return;

		View emptyView = vcontainer.findViewById(R.id.emtpy_layout);
		if (emptyView != null) {
			if (show) { // show
				emptyView.setVisibility(View.VISIBLE);
			} else {// not show
				emptyView.setVisibility(View.GONE);
			}
		}
	}
}
