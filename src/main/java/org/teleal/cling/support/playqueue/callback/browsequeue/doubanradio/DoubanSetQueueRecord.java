/*
 * Prepares a SetQueueRecord invocation carrying a channel ID and an action string, both passed
 * through unchanged. Reply handling is left to the subclass.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue SetQueueRecord: applies Action (e.g. collecting) to the Douban channel QueueID.
 */
public abstract class DoubanSetQueueRecord extends ActionCallback {

	public DoubanSetQueueRecord(Service service, String QueueID, String Action) {
		super(new ActionInvocation(service.getAction("SetQueueRecord")));
		getActionInvocation().setInput("QueueID", QueueID);
		// Action is not checked here, so the speaker decides which values it accepts.
		getActionInvocation().setInput("Action", Action);
	}
}
