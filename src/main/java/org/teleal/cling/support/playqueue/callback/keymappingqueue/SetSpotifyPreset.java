package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;

/**
 * PlayQueue SetSpotifyPreset: stores what Spotify is playing under preset key KeyIndex;
 * output Result is empty on failure.
 */
public abstract class SetSpotifyPreset extends ActionCallback {

	public SetSpotifyPreset(Service service, int KeyIndex) {
		super(new ActionInvocation(service.getAction("SetSpotifyPreset")));
		getActionInvocation().setInput("KeyIndex", String.valueOf(KeyIndex));
	}
}
