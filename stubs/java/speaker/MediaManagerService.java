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
import org.jupnp.model.types.ErrorCode;

/**
 * The MediaManager service (urn:wiimu-com:serviceId:MediaManager): download tasks and the media on
 * the speaker's storage, kept by MediaStore.
 */
@UpnpService(serviceId = @UpnpServiceId(namespace = "wiimu-com", value = "MediaManager"),
		serviceType = @UpnpServiceType(namespace = "schemas-wiimu-com", value = "MediaManager", version = 1))
@UpnpStateVariables({
		@UpnpStateVariable(name = "A_ARG_TYPE_String", datatype = "string", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_Int", datatype = "i4", sendEvents = false) })
public class MediaManagerService implements LastChange.Evented {

	@UpnpStateVariable(name = "LastChange", datatype = "string", sendEvents = true)
	private String lastChange = "";

	private final MediaStore store;

	public MediaManagerService(MediaStore store) {
		this.store = store;
	}

	@Override
	public void setLastChange(String xml) {
		lastChange = xml;
	}

	@Override
	public String currentState() {
		return store.state();
	}

	@UpnpAction(name = "CreateDownloadTask")
	public void createDownloadTask(@UpnpInputArgument(name = "TaskContext", stateVariable = "A_ARG_TYPE_String") String context)
			throws ActionException {
		store.create(context);
	}

	@UpnpAction(name = "BrowseDownloadTask", out = @UpnpOutputArgument(name = "TaskContext", stateVariable = "A_ARG_TYPE_String"))
	public String browseDownloadTask(@UpnpInputArgument(name = "TaskName", stateVariable = "A_ARG_TYPE_String") String name,
			@UpnpInputArgument(name = "PerPage", stateVariable = "A_ARG_TYPE_Int") int perPage,
			@UpnpInputArgument(name = "Page", stateVariable = "A_ARG_TYPE_Int") int page) throws ActionException {
		if (!"UnfinishedTasks".equals(name))
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "TaskName " + name);
		return store.browseTasks(perPage, page);
	}

	@UpnpAction(name = "PauseDownloadTask")
	public void pauseDownloadTask(@UpnpInputArgument(name = "TaskID", stateVariable = "A_ARG_TYPE_String") String id,
			@UpnpInputArgument(name = "TaskContext", stateVariable = "A_ARG_TYPE_String") String context)
			throws ActionException {
		store.pause(Text.nz(id));
	}

	@UpnpAction(name = "ResumeDownloadTask")
	public void resumeDownloadTask(@UpnpInputArgument(name = "TaskID", stateVariable = "A_ARG_TYPE_String") String id,
			@UpnpInputArgument(name = "TaskContext", stateVariable = "A_ARG_TYPE_String") String context)
			throws ActionException {
		store.resume(Text.nz(id));
	}

	/** DeleteFile: nothing of an unfinished download is kept, so 0 and 1 both drop it whole. */
	@UpnpAction(name = "DeleteDownloadTask")
	public void deleteDownloadTask(@UpnpInputArgument(name = "TaskID", stateVariable = "A_ARG_TYPE_String") String id,
			@UpnpInputArgument(name = "DeleteFile", stateVariable = "A_ARG_TYPE_Int") int deleteFile,
			@UpnpInputArgument(name = "TaskContext", stateVariable = "A_ARG_TYPE_String") String context)
			throws ActionException {
		store.delete(Text.nz(id));
	}

	@UpnpAction(name = "BrowseMedia", out = @UpnpOutputArgument(name = "Result", stateVariable = "A_ARG_TYPE_String"))
	public String browseMedia(@UpnpInputArgument(name = "ObjectID", stateVariable = "A_ARG_TYPE_String") String objectId,
			@UpnpInputArgument(name = "BrowseFlag", stateVariable = "A_ARG_TYPE_String") String flag,
			@UpnpInputArgument(name = "MediaType", stateVariable = "A_ARG_TYPE_String") String mediaType,
			@UpnpInputArgument(name = "Filter", stateVariable = "A_ARG_TYPE_String") String filter,
			@UpnpInputArgument(name = "PerPage", stateVariable = "A_ARG_TYPE_Int") int perPage,
			@UpnpInputArgument(name = "Page", stateVariable = "A_ARG_TYPE_Int") int page) throws ActionException {
		return store.browse(Text.nz(objectId), Text.nz(mediaType), filter, perPage, page);
	}

	@UpnpAction(name = "DeleteMedia")
	public void deleteMedia(@UpnpInputArgument(name = "ObjectID", stateVariable = "A_ARG_TYPE_String") String objectId,
			@UpnpInputArgument(name = "MediaType", stateVariable = "A_ARG_TYPE_String") String mediaType,
			@UpnpInputArgument(name = "Filter", stateVariable = "A_ARG_TYPE_String") String filter,
			@UpnpInputArgument(name = "FileID", stateVariable = "A_ARG_TYPE_String") String fileId) throws ActionException {
		store.deleteMedia(Text.nz(objectId), Text.nz(mediaType), filter, fileId);
	}

	@UpnpAction(name = "GetMediaDiskInfo", out = @UpnpOutputArgument(name = "Result", stateVariable = "A_ARG_TYPE_String"))
	public String getMediaDiskInfo() {
		return store.diskInfo();
	}
}
