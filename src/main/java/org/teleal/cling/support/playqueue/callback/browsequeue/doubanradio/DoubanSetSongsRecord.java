/*
 * Prepares a SetSongsRecord invocation that marks one song with an action string. Both inputs go
 * out unchanged, and the subclass handles the reply.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue SetSongsRecord: applies Action ("like_song", "unlike_song") to the Douban song SongID.
 */
public abstract class DoubanSetSongsRecord extends ActionCallback {

	public DoubanSetSongsRecord(Service service, String SongID, String Action) {
		super(new ActionInvocation(service.getAction("SetSongsRecord")));
		getActionInvocation().setInput("SongID", SongID);
		// Action is sent as given, without checking.
		getActionInvocation().setInput("Action", Action);
	}
}
