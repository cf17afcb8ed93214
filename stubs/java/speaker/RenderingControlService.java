/*
 * Exposes the speaker's volume, mute, output channel, slave mask, group info and alarm queue as a
 * jUPnP-annotated RenderingControl service over one shared Speaker. Each action first passes the
 * InstanceID to AVTransportService.checkInstance. Getters read Speaker fields while holding the
 * speaker's lock, and setters call Speaker methods that send their own events. Out-of-range input
 * becomes an ActionException: a volume above 100, a MaskFlag above 1, or a channel that setChannel
 * rejects. Null, empty and "Master" are the only Channel values accepted. setLastChange stores the
 * XML that the evented LastChange variable carries.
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
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * RenderingControl:1: GetVolume/SetVolume and GetMute/SetMute as jUPnP's support callbacks send
 * them, and the app's GetChannel/SetChannel, GetControlDeviceInfo, MultiPlaySlaveMask and the
 * alarm queue (SetAlarmQueue, GetAlarmQueue, DeleteAlarmQueue).
 */
@UpnpService(serviceId = @UpnpServiceId("RenderingControl"), serviceType = @UpnpServiceType(value = "RenderingControl", version = 1))
@UpnpStateVariables({
		@UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_Channel", datatype = "string", sendEvents = false),
		@UpnpStateVariable(name = "Volume", datatype = "ui2", sendEvents = false),
		@UpnpStateVariable(name = "Mute", datatype = "boolean", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_OutputChannel", datatype = "ui2", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_MaskFlag", datatype = "ui4", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_String", datatype = "string", sendEvents = false) })
public class RenderingControlService implements LastChange.Evented {

	@UpnpStateVariable(name = "LastChange", datatype = "string", sendEvents = true)
	private String lastChange = "";

	private final Speaker speaker;
	private final Group group;

	public RenderingControlService(Speaker speaker, Group group) {
		this.speaker = speaker;
		this.group = group;
	}

	@Override
	public void setLastChange(String xml) {
		lastChange = xml;
	}

	@Override
	public String currentState() {
		return speaker.renderingState();
	}

	private static void checkChannel(String channel) throws ActionException {
		if (channel != null && channel.length() > 0 && !channel.equals("Master"))
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "Only the Master channel");
	}

	@UpnpAction(name = "GetVolume", out = @UpnpOutputArgument(name = "CurrentVolume", stateVariable = "Volume"))
	public UnsignedIntegerTwoBytes getVolumeAction(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "Channel", stateVariable = "A_ARG_TYPE_Channel") String channel) throws ActionException {
		AVTransportService.checkInstance(id);
		checkChannel(channel);
		synchronized (speaker) {
			return new UnsignedIntegerTwoBytes(speaker.volume);
		}
	}

	@UpnpAction(name = "SetVolume")
	public void setVolumeAction(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "Channel", stateVariable = "A_ARG_TYPE_Channel") String channel,
			@UpnpInputArgument(name = "DesiredVolume", stateVariable = "Volume") UnsignedIntegerTwoBytes volume)
			throws ActionException {
		AVTransportService.checkInstance(id);
		checkChannel(channel);
		if (volume.getValue() > 100)
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, "Volume 0..100");
		speaker.setVolume(volume.getValue().intValue());
	}

	@UpnpAction(name = "GetMute", out = @UpnpOutputArgument(name = "CurrentMute", stateVariable = "Mute"))
	public boolean getMuteAction(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "Channel", stateVariable = "A_ARG_TYPE_Channel") String channel) throws ActionException {
		AVTransportService.checkInstance(id);
		checkChannel(channel);
		synchronized (speaker) {
			return speaker.mute;
		}
	}

	@UpnpAction(name = "SetMute")
	public void setMuteAction(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "Channel", stateVariable = "A_ARG_TYPE_Channel") String channel,
			@UpnpInputArgument(name = "DesiredMute", stateVariable = "Mute") boolean mute) throws ActionException {
		AVTransportService.checkInstance(id);
		checkChannel(channel);
		speaker.setMute(mute);
	}

	@UpnpAction(name = "GetChannel", out = @UpnpOutputArgument(name = "CurrentChannel", stateVariable = "A_ARG_TYPE_OutputChannel"))
	public UnsignedIntegerTwoBytes getChannelAction(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		AVTransportService.checkInstance(id);
		synchronized (speaker) {
			return new UnsignedIntegerTwoBytes(speaker.channel);
		}
	}

	@UpnpAction(name = "SetChannel")
	public void setChannelAction(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "DesiredChannel", stateVariable = "A_ARG_TYPE_OutputChannel") UnsignedIntegerTwoBytes channel)
			throws ActionException {
		AVTransportService.checkInstance(id);
		try {
			speaker.setChannel(channel.getValue().intValue());
		} catch (IllegalArgumentException e) {
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, e.getMessage());
		}
	}

	/** Outputs of GetControlDeviceInfo. */
	public static final class ControlDeviceInfo {
		String multiType, slaveMask, status, slaveList;

		public String getMultiType() {
			return multiType;
		}

		public String getSlaveMask() {
			return slaveMask;
		}

		public String getStatus() {
			return status;
		}

		public String getSlaveList() {
			return slaveList;
		}
	}

	@UpnpAction(name = "GetControlDeviceInfo", out = {
			@UpnpOutputArgument(name = "MultiType", stateVariable = "A_ARG_TYPE_String", getterName = "getMultiType"),
			@UpnpOutputArgument(name = "SlaveMask", stateVariable = "A_ARG_TYPE_String", getterName = "getSlaveMask"),
			@UpnpOutputArgument(name = "Status", stateVariable = "A_ARG_TYPE_String", getterName = "getStatus"),
			@UpnpOutputArgument(name = "SlaveList", stateVariable = "A_ARG_TYPE_String", getterName = "getSlaveList") })
	public ControlDeviceInfo getControlDeviceInfo(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		AVTransportService.checkInstance(id);
		ControlDeviceInfo info = new ControlDeviceInfo();
		info.slaveList = group.slaveListJson();
		synchronized (speaker) {
			info.multiType = speaker.isMaster() ? "1" : "0";
			info.slaveMask = String.valueOf(speaker.slaveMask);
			info.status = speaker.statusJson();
		}
		return info;
	}

	@UpnpAction(name = "MultiPlaySlaveMask")
	public void multiPlaySlaveMask(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "MaskFlag", stateVariable = "A_ARG_TYPE_MaskFlag") UnsignedIntegerFourBytes flag)
			throws ActionException {
		AVTransportService.checkInstance(id);
		if (flag.getValue() > 1)
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, "MaskFlag 0 or 1");
		speaker.setMask(flag.getValue().intValue());
	}

	@UpnpAction(name = "SetAlarmQueue")
	public void setAlarmQueue(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "AlarmContext", stateVariable = "A_ARG_TYPE_String") String context)
			throws ActionException {
		AVTransportService.checkInstance(id);
		speaker.setAlarm(context);
	}

	@UpnpAction(name = "GetAlarmQueue", out = @UpnpOutputArgument(name = "AlarmContext", stateVariable = "A_ARG_TYPE_String"))
	public String getAlarmQueue(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "AlarmName", stateVariable = "A_ARG_TYPE_String") String alarmName)
			throws ActionException {
		AVTransportService.checkInstance(id);
		return speaker.alarm(Text.nz(alarmName));
	}

	@UpnpAction(name = "DeleteAlarmQueue")
	public void deleteAlarmQueue(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "AlarmName", stateVariable = "A_ARG_TYPE_String") String alarmName)
			throws ActionException {
		AVTransportService.checkInstance(id);
		speaker.deleteAlarm(Text.nz(alarmName));
	}
}
