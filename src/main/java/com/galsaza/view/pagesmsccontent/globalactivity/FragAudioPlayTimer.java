/*
 * Lets the user pick a sleep-timer length for the current device and shows a live countdown of the
 * time left. When the activity is created, searchShutDownTime asks the device's HTTP API for the
 * remaining seconds. A list click calls setShutDownTime, which sends the new value; on success it
 * starts a TimeCount whose ticks post formatted text to the header through updateTimerView. The
 * header (countdown) and footer (cancel entry) are shown only while a timer is known to run, and
 * both requests share countdownTime, which onDestroy cancels.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dosstingba.R;
import com.galsaza.adapter.TimerOnOffAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class FragAudioPlayTimer extends FragGlobalBackBase implements IInitView{
	private static final int ONE_SECOND = 1000;
	private View cview = null;
	private ListView vListView = null;
	private TextView vCancel;
	private List<String> mCurrList = new ArrayList<String>();
	private TimerOnOffAdapter adapter = null;
	private LinearLayout rootHLayout = null;
	private LinearLayout layout_Header= null;
	private LinearLayout rootTLayout = null;
	private LinearLayout layout_Tail= null;
	private TextView vTimer = null;
	/**
	 * Seconds left as reported in the device's getShutdown reply.
	 */
	private int mRemainingSeconds = 0;
	private TimeCount countdownTime = null;
	private Handler uihd = new Handler();	
	/**
	 * Last chosen row as an mCurrList index, -1 when none; clicking the same index again does
	 * nothing.
	 */
	private int currIndex =-1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if ( cview == null ) cview = inflater.inflate(R.layout.frag_timer_onoff, null);
		else{
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) parent.removeView( cview );
		} 
		
		initView();
		
		bindSlots();
		
		initUtils();
		
		bindSlots4StepPrevNext(cview);
		
		return cview;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Queried here, after initView, because the reply changes the header, footer and timer
		// views it builds.
		searchShutDownTime();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops further ticks from posting text after the fragment is destroyed.
		if (countdownTime != null) {
			countdownTime.cancel();
			countdownTime = null;
		}
	}

	@Override
	public void initView() {
		// cview and the list survive view recreation; returning early keeps the six entries,
		// header and footer from being added a second time.
		if (vListView != null)
			return;
		
		Resources res = WAApplication.me.getResources();
		
		mCurrList.add(res.getString(R.string.audioplay_timer_003));
		mCurrList.add(res.getString(R.string.audioplay_timer_004));
		mCurrList.add(res.getString(R.string.audioplay_timer_005));
		mCurrList.add(res.getString(R.string.audioplay_timer_006));
		mCurrList.add(res.getString(R.string.audioplay_timer_007));
		mCurrList.add(res.getString(R.string.audioplay_timer_008));

		vListView = (ListView) cview.findViewById(R.id.vlist);

		rootHLayout = new LinearLayout(getActivity());
		rootHLayout.setOrientation(LinearLayout.VERTICAL);
		rootHLayout.setClickable(false);

		layout_Header = new LinearLayout(getActivity());
		layout_Header.setOrientation(LinearLayout.VERTICAL);
		layout_Header.setClickable(false);
		
		vTimer = new TextView(getActivity());
		vTimer.setText("");
		vTimer.setPadding(15, 15, 15, 15);
		vTimer.setGravity(Gravity.CENTER);
		vTimer.setTextColor(Color.WHITE);
		vTimer.setBackgroundColor(Color.TRANSPARENT);
		vTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.me.getResources().getDimensionPixelSize(R.dimen.ts_22sp));
		vTimer.setClickable(false);
		layout_Header.addView(vTimer);
		rootHLayout.addView(layout_Header);
		
		adapter = new TimerOnOffAdapter(getActivity());
		adapter.setCurrList(mCurrList);
		
		// The header takes list position 0, which shifts every entry's position by one in the
		// click handler.
		vListView.addHeaderView(rootHLayout);
		// Only the inner layout is hidden, so the header row stays in the list but shows nothing
		// until a timer runs.
		layout_Header.setVisibility(View.GONE);
		
		rootTLayout = new LinearLayout(getActivity());
		rootTLayout.setOrientation(LinearLayout.VERTICAL);
		rootTLayout.setClickable(false);

		layout_Tail = new LinearLayout(getActivity());
		layout_Tail.setOrientation(LinearLayout.VERTICAL);
		layout_Tail.setClickable(false);
		
		vCancel = new TextView(getActivity());
		vCancel.setText(res.getString(R.string.audioplay_timer_002));
		vCancel.setPadding(15, 15, 15, 15);
		vCancel.setGravity(Gravity.CENTER);
		vCancel.setTextColor(Color.WHITE);
		vCancel.setBackgroundColor(Color.TRANSPARENT);
		vCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.me.getResources().getDimensionPixelSize(R.dimen.ts_22sp));
		vCancel.setClickable(false);
		layout_Tail.addView(vCancel);
		rootTLayout.addView(layout_Tail);
		
		// The footer follows the six entries at position 7 and serves as the cancel-timer row.
		vListView.addFooterView(rootTLayout);
		layout_Tail.setVisibility(View.GONE);
		
		vListView.setAdapter(adapter);
		
		setPrevTitle(cview, getString(R.string.global_back));
		showNextView(cview, false);
	}

	@Override
	public void bindSlots() {
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(view == layout_Header || view ==rootHLayout)
					return;
				
				// Position 3 maps to mCurrList index 2; the footer at position 7 gives index 6,
				// one past the list.
				int index = position-1;
				if(currIndex == index)
					return;
				
				currIndex = index;
				
				vTimer.setText("");
				
				if( view == layout_Tail || view == rootTLayout ){
					// Footer click: -1 minutes is sent as -60 seconds, and on success the header
					// and footer are hidden.
					setShutDownTime(-1);
					adapter.setSelectedIndex(-1);
					adapter.notifyDataSetChanged();
				}else{
					adapter.setSelectedIndex(index);
					adapter.notifyDataSetChanged();
					String time = mCurrList.get(index);
					// An entry whose text is 30 is sent as 30 minutes, that is 1800 seconds.
					int minTime = Integer.parseInt(time);
					setShutDownTime(minTime);
				}
			}
		});
	}

	@Override
	public void initUtils() {
		
	}
	
	/**
	 * Sends the timer length in seconds to the current device behind a progress dialog. On success
	 * the header and footer are updated and the countdown restarts; on failure the selection is
	 * cleared and currIndex reset, so the same row can be tried again.
	 */
	private void setShutDownTime(final int minTime){
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
		
		final int second = minTime * 60;
		
		// Precondition: a current device must be set, as its IP is read without a check.
		DeviceItem d = WAApplication.me.CurrentDevice;
		String IP = d.IP;		
		String url = String.format("http://%s/httpapi.asp?command=setShutdown:%s", IP, second + "");
        WAAysncRequestHandler handler = new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String content) {

            	WAApplication.me.showProgDlg(getActivity(), false, null);
            	WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.audioplay_timer_010));
            	if(minTime == -1){
            		layout_Header.setVisibility(View.GONE);
            		layout_Tail.setVisibility(View.GONE);
            	}else{
            		layout_Header.setVisibility(View.VISIBLE);
            		layout_Tail.setVisibility(View.VISIBLE);

            		// An earlier countdown is cancelled before the new one is built, so only one
            		// TimeCount writes to vTimer.
            		if (countdownTime != null) {
            			countdownTime.cancel();
            			countdownTime = null;
            		}
            		
            		if (countdownTime == null) {
            			// 1800 seconds gives 1,800,000 ms, with one tick per second.
            			countdownTime = new TimeCount(second*1000, ONE_SECOND);
            		}
            		countdownTime.start();
            	}
            }

            @Override
            public void onFailure(Throwable error) {
            	
            	WAApplication.me.showProgDlg(getActivity(), false, null);
            	WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.audioplay_timer_011));
            	currIndex = -1;
            	adapter.setSelectedIndex(-1);
            	adapter.notifyDataSetChanged();
            }
        };
        WANetAsyncRequest.get(url, handler);
	}
	
	/**
	 * Reads the seconds left on the device's shutdown timer; if there are any, it shows the header
	 * and footer and counts down from that value. Failure only closes the progress dialog.
	 */
	private void searchShutDownTime(){		
		WAApplication.me.showProgDlg(getActivity(), true, getString(R.string.pleasewait));
		
		DeviceItem d = WAApplication.me.CurrentDevice;
		String IP = d.IP;		
		String url = String.format("http://%s/httpapi.asp?command=getShutdown", IP);
        WAAysncRequestHandler handler = new WAAysncRequestHandler() {
            @Override
            public void onSuccess(String content) {
            	
            	WAApplication.me.showProgDlg(getActivity(), false, null);
            	
            	// A null, blank or "0" reply means no timer is running.
            	if(content == null || content.trim().length()<=0 || content.trim().equals("0")){
            		layout_Header.setVisibility(View.GONE);
            		layout_Tail.setVisibility(View.GONE);
            		vTimer.setText("");
            	}else{
            		layout_Header.setVisibility(View.VISIBLE);
            		layout_Tail.setVisibility(View.VISIBLE);
            		
            		// The trimmed reply is taken as whole seconds; "90" starts a 90,000 ms
            		// countdown.
            		mRemainingSeconds = Integer.parseInt(content.trim());
            		
            		countdownTime = new TimeCount(mRemainingSeconds*1000, ONE_SECOND);
            		countdownTime.start();
            	}
            }

            @Override
            public void onFailure(Throwable error) {
            	WAApplication.me.showProgDlg(getActivity(), false, null);
            }
        };
        WANetAsyncRequest.get(url, handler);
	}
	
	/**
	 * The text is formatted on the calling thread and only setText is posted to uihd.
	 */
	private void updateTimerView(int secondTime){
		  if (uihd != null)
			  {
				final String strTime = toTimeString(secondTime);
				uihd.post( new Runnable()
				{
					public void run() 
					{
						vTimer.setText(strTime);
					}
				});
			  }
		
	}
	
	/**
	 * Splits seconds into hh:mm:ss with zero padding: 3725 gives 01:02:05 and 125 gives 00:02:05;
	 * hours above 99 print in full.
	 */
	private String toTimeString(long seconds)
	{
		long second = seconds % 60;
		seconds /= 60;
		long minute = seconds % 60;
		seconds /= 60;
		long hour = seconds;
		if (hour > 0)
		{
			return ((hour<10?"0":"") + hour) + ":"
					+ ((minute<10?"0":"") + minute) + ":"
					+ ((second<10?"0":"") + second);
		}
		else
		{
			return "00:"
					+ ((minute<10?"0":"") + minute) + ":"
					+ ((second<10?"0":"") + second);
		}
	}
	
	/**
	 * Schedules a one-time alarm through the current DLNA service provider; 0 minutes sends it
	 * disabled, and without a provider nothing is sent.
	 */
	private void setAlarmOnTime(int minutesFromNow)
	{
        long timeMillis = minutesFromNow*60*1000;
        final String sendTime = AlarmInfo.getUTCTimeFromNow(timeMillis);
		
		DlnaServiceProvider provider = WAApplication.me.getCurrentServiceProvider();		
		if (provider!= null)
		{
			AlarmInfo AlarmContext = new AlarmInfo();
			AlarmContext.setName("定时关闭_queue_clock");
			if(minutesFromNow == 0)
				AlarmContext.setEnable(AlarmInfo.AlarmEnable.Disable);
			else
				AlarmContext.setEnable(AlarmInfo.AlarmEnable.Enable);
			
			AlarmContext.setTrigger(AlarmInfo.AlarmTrigger.Once);
			AlarmContext.setUTCTime(sendTime);
			
			provider.makeDlnaSetAlarmQueue(AlarmContext, new IDlnaQueryListener() {

				@Override
				public void onSuccess(Map datamap) {
					WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.audioplay_timer_010));
				}

				@Override
				public void onFailure(Throwable e) {
					WAApplication.me.toastMessage(getActivity(), true, WAApplication.me.getResources().getString(R.string.audioplay_timer_011));
				}
			});
		}
	}
	
	/**
	 * CountDownTimer that drives the header text once per interval.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			String strFailed = "";
			strFailed =getString(R.string.dev_reboat_timeout);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59,999 ms shows as 00:00:59.
			int second = (int)(millisUntilFinished / 1000);
			updateTimerView(second);
		}
	}
	
	@Override
	public void onClickPrev() {
		super.onClickPrev();
		// Prev closes the whole host activity through WAActivityManager and plays a left-slide
		// transition.
		WAActivityManager.me().finishActivity(FragGlobalActivity.class);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
