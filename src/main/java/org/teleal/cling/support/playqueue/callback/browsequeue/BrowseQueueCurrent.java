package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

/**
 * PlayQueue BrowseQueue: the named queue as XML in output QueueContext. Without a name it reads
 * the queue now playing ("CurrentQueue").
 */
public abstract class BrowseQueueCurrent extends ActionCallback {

	protected String queueName;

	public BrowseQueueCurrent(Service service) {
		this(service, IPlayQueueType.ExtCurrentQueue);
	}

	public BrowseQueueCurrent(Service service, String QueueName) {
		super(new ActionInvocation(service.getAction("BrowseQueue")));
		queueName = QueueName;
		getActionInvocation().setInput("QueueName", QueueName);
	}

	@Override
	public void success(ActionInvocation invocation) {
		ActionArgumentValue queueContext = invocation.getOutput("QueueContext");
		if (queueContext == null || queueContext.getValue() == null) {
			failure(invocation, null, "BrowseQueue " + queueName + ": no QueueContext");
			return;
		}
		received(queueName, queueContext.getValue());
	}

	/**
	 * QueueContext is the queue's XML; callers use its toString().
	 */
	public abstract void received(String QueueName, Object QueueContext);
}
