/*
 * Answers the PlayQueue actions by handing each one to Speaker, which keeps the queues, the loop
 * mode and the key mapping, or to OnlineAccounts for Douban and Pandora sign-in, registration,
 * channel search and likes. LastChange holds the evented text that setLastChange replaces, and
 * currentState takes it from speaker.queueState. GetQueueOnline has an empty body, so it changes
 * nothing and returns nothing.
 */
package speaker;

import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.binding.annotations.UpnpOutputArgument;
import org.jupnp.binding.annotations.UpnpService;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.binding.annotations.UpnpStateVariables;
import org.jupnp.model.action.ActionException;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

/**
 * The PlayQueue service (urn:schemas-wiimu-com:service:PlayQueue:1): the speaker's stored queues in
 * the app's PlayList XML, the queue playing ("CurrentQueue"), its loop mode, the preset keys
 * (KeyList XML) and the Douban actions, which OnlineAccounts answers.
 */
@UpnpService(serviceId = @UpnpServiceId(namespace = "wiimu-com", value = "PlayQueue"),
		serviceType = @UpnpServiceType(namespace = "schemas-wiimu-com", value = "PlayQueue", version = 1))
@UpnpStateVariables({
		@UpnpStateVariable(name = "A_ARG_TYPE_String", datatype = "string", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_Int", datatype = "i4", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_Index", datatype = "ui4", sendEvents = false) })
public class PlayQueueService implements LastChange.Evented {

	@UpnpStateVariable(name = "LastChange", datatype = "string", sendEvents = true)
	private String lastChange = "";

	private final Speaker speaker;

	public PlayQueueService(Speaker speaker) {
		this.speaker = speaker;
	}

	@Override
	public void setLastChange(String xml) {
		lastChange = xml;
	}

	@Override
	public String currentState() {
		return speaker.queueState();
	}

	@UpnpAction(name = "CreateQueue")
	public void createQueue(@UpnpInputArgument(name = "QueueContext", stateVariable = "A_ARG_TYPE_String") String context)
			throws ActionException {
		speaker.storeQueue(context);
	}

	@UpnpAction(name = "BackUpQueue")
	public void backUpQueue(@UpnpInputArgument(name = "QueueContext", stateVariable = "A_ARG_TYPE_String") String context)
			throws ActionException {
		speaker.storeQueue(context);
		// This runs after storeQueue because signIn reads the account list back from
		// speaker.queues and writes MarkSearch into it. For a ListName other than Douban or
		// Pandora, signIn returns at once, so BackUpQueue then only stores the list.
		OnlineAccounts.signIn(speaker, Text.tag(context, "ListName"));
	}

	@UpnpAction(name = "ReplaceQueue")
	public void replaceQueue(@UpnpInputArgument(name = "QueueContext", stateVariable = "A_ARG_TYPE_String") String context)
			throws ActionException {
		speaker.replaceQueue(context);
	}

	@UpnpAction(name = "AppendTracksInQueue")
	public void appendTracksInQueue(
			@UpnpInputArgument(name = "QueueContext", stateVariable = "A_ARG_TYPE_String") String context)
			throws ActionException {
		speaker.appendTracks(context);
	}

	@UpnpAction(name = "AppendTracksInQueueEx")
	public void appendTracksInQueueEx(
			@UpnpInputArgument(name = "QueueContext", stateVariable = "A_ARG_TYPE_String") String context,
			@UpnpInputArgument(name = "StartIndex", stateVariable = "A_ARG_TYPE_Int") int start,
			@UpnpInputArgument(name = "Direction", stateVariable = "A_ARG_TYPE_Int") int direction) throws ActionException {
		speaker.insertTracks(context, start, direction);
	}

	@UpnpAction(name = "DeleteQueue")
	public void deleteQueue(@UpnpInputArgument(name = "QueueName", stateVariable = "A_ARG_TYPE_String") String name)
			throws ActionException {
		speaker.deleteQueue(Text.nz(name));
	}

	@UpnpAction(name = "RemoveTracksInQueue")
	public void removeTracksInQueue(@UpnpInputArgument(name = "QueueName", stateVariable = "A_ARG_TYPE_String") String name,
			@UpnpInputArgument(name = "StartIndex", stateVariable = "A_ARG_TYPE_Int") int start,
			@UpnpInputArgument(name = "EndIndex", stateVariable = "A_ARG_TYPE_Int") int end) throws ActionException {
		speaker.removeTracks(Text.nz(name), start, end);
	}

	@UpnpAction(name = "PlayQueueWithIndex")
	public void playQueueWithIndex(@UpnpInputArgument(name = "QueueName", stateVariable = "A_ARG_TYPE_String") String name,
			@UpnpInputArgument(name = "Index", stateVariable = "A_ARG_TYPE_Index") UnsignedIntegerFourBytes index)
			throws ActionException {
		speaker.playQueue(Text.nz(name), index.getValue().intValue());
	}

	@UpnpAction(name = "GetQueueIndex", out = @UpnpOutputArgument(name = "CurrentIndex", stateVariable = "A_ARG_TYPE_Index"))
	public UnsignedIntegerFourBytes getQueueIndex(
			@UpnpInputArgument(name = "QueueName", stateVariable = "A_ARG_TYPE_String") String name) throws ActionException {
		return new UnsignedIntegerFourBytes(speaker.queueIndex(Text.nz(name)));
	}

	@UpnpAction(name = "GetQueueLoopMode", out = @UpnpOutputArgument(name = "LoopMode", stateVariable = "A_ARG_TYPE_Int"))
	public int getQueueLoopMode() {
		return speaker.loopMode();
	}

	@UpnpAction(name = "SetQueueLoopMode")
	public void setQueueLoopMode(@UpnpInputArgument(name = "LoopMode", stateVariable = "A_ARG_TYPE_Int") int mode)
			throws ActionException {
		try {
			speaker.setLoopMode(mode);
		} catch (IllegalArgumentException e) {
			throw new ActionException(org.jupnp.model.types.ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, e.getMessage());
		}
	}

	@UpnpAction(name = "BrowseQueue", out = @UpnpOutputArgument(name = "QueueContext", stateVariable = "A_ARG_TYPE_String"))
	public String browseQueue(@UpnpInputArgument(name = "QueueName", stateVariable = "A_ARG_TYPE_String") String name)
			throws ActionException {
		if (Speaker.TOTAL_QUEUE.equals(name))
			System.err.println("BrowseQueue TotalQueue");
		return speaker.browseQueue(Text.nz(name));
	}

	@UpnpAction(name = "GetKeyMapping", out = @UpnpOutputArgument(name = "QueueContext", stateVariable = "A_ARG_TYPE_String"))
	public String getKeyMapping() {
		return speaker.keyMapping();
	}

	@UpnpAction(name = "SetKeyMapping")
	public void setKeyMapping(@UpnpInputArgument(name = "QueueContext", stateVariable = "A_ARG_TYPE_String") String context)
			throws ActionException {
		speaker.setKeyMapping(context);
	}

	@UpnpAction(name = "SetSpotifyPreset", out = @UpnpOutputArgument(name = "Result", stateVariable = "A_ARG_TYPE_String"))
	public String setSpotifyPreset(@UpnpInputArgument(name = "KeyIndex", stateVariable = "A_ARG_TYPE_Int") int key) {
		return speaker.spotifyPreset(key);
	}

	/** Douban search: the channels found, in the TotalQueue format. */
	@UpnpAction(name = "SearchQueueOnline", out = @UpnpOutputArgument(name = "QueueContext", stateVariable = "A_ARG_TYPE_String"))
	public String searchQueueOnline(@UpnpInputArgument(name = "SearchKey", stateVariable = "A_ARG_TYPE_String") String key,
			@UpnpInputArgument(name = "Queuelimit", stateVariable = "A_ARG_TYPE_Int") int limit) {
		return OnlineAccounts.search(speaker, key, limit);
	}

	/** Refreshing the Douban channel lists finds nothing new. */
	@UpnpAction(name = "GetQueueOnline")
	public void getQueueOnline() {
	}

	@UpnpAction(name = "UserRegister", out = @UpnpOutputArgument(name = "Result", stateVariable = "A_ARG_TYPE_String"))
	public String userRegister(@UpnpInputArgument(name = "UserName", stateVariable = "A_ARG_TYPE_String") String user,
			@UpnpInputArgument(name = "PassWord", stateVariable = "A_ARG_TYPE_String") String password) throws ActionException {
		return OnlineAccounts.register(user, password);
	}

	@UpnpAction(name = "SetQueueRecord")
	public void setQueueRecord(@UpnpInputArgument(name = "QueueID", stateVariable = "A_ARG_TYPE_String") String queueId,
			@UpnpInputArgument(name = "Action", stateVariable = "A_ARG_TYPE_String") String action) throws ActionException {
		OnlineAccounts.queueRecord(speaker, queueId, action);
	}

	@UpnpAction(name = "SetSongsRecord")
	public void setSongsRecord(@UpnpInputArgument(name = "SongID", stateVariable = "A_ARG_TYPE_String") String songId,
			@UpnpInputArgument(name = "Action", stateVariable = "A_ARG_TYPE_String") String action) throws ActionException {
		OnlineAccounts.songRecord(speaker, songId, action);
	}
}
