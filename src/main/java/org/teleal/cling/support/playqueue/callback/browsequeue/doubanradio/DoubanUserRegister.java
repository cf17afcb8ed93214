/*
 * Prepares a UserRegister invocation with the account name and password as plain string inputs.
 * The subclass supplies success and failure to handle the Result reply.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue UserRegister: registers a Douban account through the speaker; output Result.
 */
public abstract class DoubanUserRegister extends ActionCallback {

	public DoubanUserRegister(Service service, String UserName, String PassWord) {
		super(new ActionInvocation(service.getAction("UserRegister")));
		getActionInvocation().setInput("UserName", UserName);
		getActionInvocation().setInput("PassWord", PassWord);
	}
}
