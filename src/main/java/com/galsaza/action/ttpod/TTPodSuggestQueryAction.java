/*
 * Fetches search suggestions for a query from a remote suggest endpoint and reports them to a
 * listener, but only for the most recent request. querySuggest pushes a SuggestInfo onto a shared
 * static stack before sending an async GET. Each response callback peeks the stack and reports
 * only if the top entry is no older and has the same text, then clears the stack. Replies to
 * superseded queries therefore find a different top entry, or an empty stack, and are dropped. All
 * stack access goes through synchronized static helpers.
 */
package com.galsaza.action.ttpod;

import com.galsaza.net.WAAysncRequestHandler;
import com.galsaza.net.WANetAsyncRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTPodSuggestQueryAction {
	private static final String ttpod_suggest_url="http://so.ard.iyyin.com/suggest.do?q=%s";
	/**
	 * Shared by every call; only the top entry is ever compared, and a reported response clears
	 * all entries.
	 */
	final static Stack<SuggestInfo> mSuggestStack=new Stack<SuggestInfo>();
	public static interface ISuggestQueryListener {
		void onSuccess(Set<String> query);
		void onFailure(Throwable e);
	}
	
	private static class SuggestInfo
	{
		private long startTime = 0;
		private String suggest;
		
		public SuggestInfo(long startTime, String suggest) {
			super();
			this.startTime = startTime;
			this.suggest = suggest;
		}

		public long getStartTime() {
			return startTime;
		}
		
		public String getSuggest() {
			return suggest;
		}
		
	}
   /**
    * The entry is pushed before the request so that a late reply to an earlier query sees the
    * newer entry on top. Example: "a" is sent at t=100 and "ab" at t=120. The reply for "a" finds
    * "ab" on top, whose text differs, and is ignored. The reply for "ab" matches, is reported, and
    * empties the stack.
    */
   public static void querySuggest(String suggest,final ISuggestQueryListener queryListener)
   {
	   final long startTime = System.currentTimeMillis();
	   final SuggestInfo s = new SuggestInfo(startTime, suggest);
	   add(s);
	   String url=String.format(ttpod_suggest_url,encodeQuery(suggest));
	   WANetAsyncRequest.get(url, new WAAysncRequestHandler(){
		@Override
		public void onSuccess(String contents) {
			super.onSuccess(contents);
			// TreeSet sorts the suggestions and drops duplicates.
			Set<String> results = new TreeSet<String>();
			try {
				JSONObject jo = new JSONObject(contents);
				// A response without "data" still reports an empty set.
				if (jo.has("data")) 
				{
					JSONArray jarr = jo.getJSONArray("data");
					for (int i = 0; i < jarr.length(); i++) {
						results.add(jarr.getString(i));
					}
				}
				
			}catch (Exception e) {
				// only the latest query still waiting gets reported
				SuggestInfo suggestInfo = peek();
				// Reports whatever entries were collected before the parse error; clearing first
				// makes the finally block's peek see an empty stack unless another query was
				// pushed meanwhile.
				if(suggestInfo!=null && suggestInfo.startTime>=s.startTime &&  suggestInfo.suggest.equals(s.suggest)){
					clearSuggest();
					if (queryListener != null) {
						queryListener.onSuccess(results);
					}
				}
				return ;
			}finally{
				// Runs on the normal path as well, and this is where a successful parse gets
				// reported.
				SuggestInfo suggestInfo = peek();
				if(suggestInfo!=null && suggestInfo.startTime>=s.startTime && suggestInfo.suggest.equals(s.suggest)){
					clearSuggest();
					if (queryListener != null) {
						queryListener.onSuccess(results);
					}
				}
			}
		  }

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			// A transport failure uses the same freshness check and forwards the error instead of
			// results.
			SuggestInfo suggestInfo = peek();
			if(suggestInfo!=null && suggestInfo.startTime>=s.startTime && suggestInfo.suggest.equals(s.suggest)){
				clearSuggest();
				if (queryListener != null) {
					queryListener.onFailure(error);
				}
			}
		}
		   
	   });
		   
   }

private synchronized static void clearSuggest()
   {
	if(!mSuggestStack.isEmpty())
		mSuggestStack.clear();
   }

/**
 * Returns null on an empty stack, where Stack.peek would throw EmptyStackException.
 */
private synchronized static SuggestInfo peek()
   {
	 return mSuggestStack.isEmpty()?null:mSuggestStack.peek();
   }
	
 private synchronized static void add(SuggestInfo suggestInfo)
   {
	mSuggestStack.push(suggestInfo);
   }

 /**
  * Percent-encodes the query as UTF-8 (spaces become '+') and falls back to the raw text if the
  * charset is unsupported.
  */
 private static String encodeQuery(String query)
   {
	try {
		return URLEncoder.encode(query, "UTF-8");
	} catch (UnsupportedEncodingException e) {
		return query;
	}
   }
}
