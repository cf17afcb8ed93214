package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue SearchQueueOnline: Douban channels matching SearchKey, at most Queuelimit, in output
 * QueueContext (the total queue format).
 */
public abstract class DoubanSearchQueueOnline extends ActionCallback {

	private String searchKey;

	public DoubanSearchQueueOnline(Service service, String SearchKey, int Queuelimit) {
		super(new ActionInvocation(service.getAction("SearchQueueOnline")));
		searchKey = SearchKey;
		getActionInvocation().setInput("SearchKey", SearchKey);
		getActionInvocation().setInput("Queuelimit", String.valueOf(Queuelimit));
	}

	@Override
	public void success(ActionInvocation invocation) {
		ActionArgumentValue queueContext = invocation.getOutput("QueueContext");
		if (queueContext == null || queueContext.getValue() == null) {
			failure(invocation, null, "SearchQueueOnline: no QueueContext");
			return;
		}
		received(searchKey, queueContext.getValue());
	}

	/**
	 * QueueName is the search key; QueueContext's toString() is the result XML.
	 */
	public abstract void received(String QueueName, Object QueueContext);
}
