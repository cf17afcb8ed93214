/*
 * Serves the UPnP AVTransport:1 actions through jUPnP annotations and passes each one on to the
 * given Speaker. Each action first calls checkInstance, which accepts only InstanceID 0 and
 * otherwise fails with error 718. The query actions fill small result holders whose getters jUPnP
 * reads by getterName, and some outputs are fixed values: status "OK", speed "1",
 * "NOT_IMPLEMENTED", and "0" for both battery outputs. The holders read several Speaker values
 * inside synchronized(speaker), so one reply reflects a single moment of the speaker's state.
 * Group is read only for the GetInfoEx slave list. The evented LastChange variable changes only
 * through setLastChange, and currentState returns speaker.transportState().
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

/**
 * AVTransport:1: the stock actions that jUPnP's support callbacks send (Play, Pause, Stop, Next,
 * Previous, Seek, SetAVTransportURI, GetTransportInfo, GetPositionInfo, GetMediaInfo) plus the
 * app's GetTransportSettings and GetInfoEx (everything the status poll reads in one reply).
 */
@UpnpService(serviceId = @UpnpServiceId("AVTransport"), serviceType = @UpnpServiceType(value = "AVTransport", version = 1))
@UpnpStateVariables({
		@UpnpStateVariable(name = "A_ARG_TYPE_InstanceID", datatype = "ui4", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_SeekMode", datatype = "string", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_SeekTarget", datatype = "string", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_String", datatype = "string", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_Int", datatype = "i4", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_Count", datatype = "ui4", sendEvents = false),
		@UpnpStateVariable(name = "A_ARG_TYPE_Counter", datatype = "i4", sendEvents = false) })
public class AVTransportService implements LastChange.Evented {

	@UpnpStateVariable(name = "LastChange", datatype = "string", sendEvents = true)
	private String lastChange = "";

	private final Speaker speaker;
	private final Group group;

	public AVTransportService(Speaker speaker, Group group) {
		this.speaker = speaker;
		this.group = group;
	}

	@Override
	public void setLastChange(String xml) {
		lastChange = xml;
	}

	@Override
	public String currentState() {
		return speaker.transportState();
	}

	static void checkInstance(UnsignedIntegerFourBytes id) throws ActionException {
		if (id == null || id.getValue() != 0)
			throw new ActionException(718, "Invalid InstanceID");
	}

	@UpnpAction(name = "Play")
	public void play(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "Speed", stateVariable = "A_ARG_TYPE_String") String speed) throws ActionException {
		checkInstance(id);
		if (speed != null && !speed.equals("1"))
			throw new ActionException(717, "Play speed not supported");
		speaker.play();
	}

	@UpnpAction(name = "Pause")
	public void pause(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		checkInstance(id);
		speaker.pause();
	}

	@UpnpAction(name = "Stop")
	public void stop(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		checkInstance(id);
		speaker.stop();
	}

	@UpnpAction(name = "Next")
	public void next(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		checkInstance(id);
		speaker.next();
	}

	@UpnpAction(name = "Previous")
	public void previous(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		checkInstance(id);
		speaker.previous();
	}

	@UpnpAction(name = "Seek")
	public void seek(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "Unit", stateVariable = "A_ARG_TYPE_SeekMode") String unit,
			@UpnpInputArgument(name = "Target", stateVariable = "A_ARG_TYPE_SeekTarget") String target) throws ActionException {
		checkInstance(id);
		speaker.seek(unit, target);
	}

	@UpnpAction(name = "SetAVTransportURI")
	public void setAVTransportURI(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id,
			@UpnpInputArgument(name = "CurrentURI", stateVariable = "A_ARG_TYPE_String") String uri,
			@UpnpInputArgument(name = "CurrentURIMetaData", stateVariable = "A_ARG_TYPE_String") String metadata)
			throws ActionException {
		checkInstance(id);
		if (uri != null && uri.length() > 0 && !uri.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*"))
			throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "CurrentURI is no URI");
		speaker.setAVTransportURI(uri, Text.nz(metadata));
	}

	/** Outputs of GetTransportInfo. */
	public static final class TransportInfo {
		private final String state;

		TransportInfo(String state) {
			this.state = state;
		}

		public String getState() {
			return state;
		}

		public String getStatus() {
			return "OK";
		}

		public String getSpeed() {
			return "1";
		}
	}

	@UpnpAction(name = "GetTransportInfo", out = {
			@UpnpOutputArgument(name = "CurrentTransportState", stateVariable = "A_ARG_TYPE_String", getterName = "getState"),
			@UpnpOutputArgument(name = "CurrentTransportStatus", stateVariable = "A_ARG_TYPE_String", getterName = "getStatus"),
			@UpnpOutputArgument(name = "CurrentSpeed", stateVariable = "A_ARG_TYPE_String", getterName = "getSpeed") })
	public TransportInfo getTransportInfo(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		checkInstance(id);
		return new TransportInfo(speaker.state());
	}

	/** Outputs of GetPositionInfo. */
	public static final class PositionInfo {
		UnsignedIntegerFourBytes track;
		String duration, metadata, uri, relTime;

		public UnsignedIntegerFourBytes getTrack() {
			return track;
		}

		public String getDuration() {
			return duration;
		}

		public String getMetadata() {
			return metadata;
		}

		public String getUri() {
			return uri;
		}

		public String getRelTime() {
			return relTime;
		}

		public Integer getCount() {
			return Integer.MAX_VALUE;
		}
	}

	@UpnpAction(name = "GetPositionInfo", out = {
			@UpnpOutputArgument(name = "Track", stateVariable = "A_ARG_TYPE_Count", getterName = "getTrack"),
			@UpnpOutputArgument(name = "TrackDuration", stateVariable = "A_ARG_TYPE_String", getterName = "getDuration"),
			@UpnpOutputArgument(name = "TrackMetaData", stateVariable = "A_ARG_TYPE_String", getterName = "getMetadata"),
			@UpnpOutputArgument(name = "TrackURI", stateVariable = "A_ARG_TYPE_String", getterName = "getUri"),
			@UpnpOutputArgument(name = "RelTime", stateVariable = "A_ARG_TYPE_String", getterName = "getRelTime"),
			@UpnpOutputArgument(name = "AbsTime", stateVariable = "A_ARG_TYPE_String", getterName = "getRelTime"),
			@UpnpOutputArgument(name = "RelCount", stateVariable = "A_ARG_TYPE_Counter", getterName = "getCount"),
			@UpnpOutputArgument(name = "AbsCount", stateVariable = "A_ARG_TYPE_Counter", getterName = "getCount") })
	public PositionInfo getPositionInfo(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		checkInstance(id);
		PositionInfo p = new PositionInfo();
		synchronized (speaker) {
			p.track = new UnsignedIntegerFourBytes(speaker.trackIndex());
			p.duration = Text.time(speaker.trackDurationMs());
			p.metadata = speaker.trackMetadata();
			p.uri = speaker.trackUri();
			p.relTime = speaker.relTime();
		}
		return p;
	}

	/** Outputs of GetMediaInfo (with the app's TrackSource). */
	public static final class MediaInfo {
		UnsignedIntegerFourBytes tracks;
		String duration, uri, metadata, medium, source;

		public UnsignedIntegerFourBytes getTracks() {
			return tracks;
		}

		public String getDuration() {
			return duration;
		}

		public String getUri() {
			return uri;
		}

		public String getMetadata() {
			return metadata;
		}

		public String getNone() {
			return "";
		}

		public String getMedium() {
			return medium;
		}

		public String getNotImplemented() {
			return "NOT_IMPLEMENTED";
		}

		public String getSource() {
			return source;
		}
	}

	@UpnpAction(name = "GetMediaInfo", out = {
			@UpnpOutputArgument(name = "NrTracks", stateVariable = "A_ARG_TYPE_Count", getterName = "getTracks"),
			@UpnpOutputArgument(name = "MediaDuration", stateVariable = "A_ARG_TYPE_String", getterName = "getDuration"),
			@UpnpOutputArgument(name = "CurrentURI", stateVariable = "A_ARG_TYPE_String", getterName = "getUri"),
			@UpnpOutputArgument(name = "CurrentURIMetaData", stateVariable = "A_ARG_TYPE_String", getterName = "getMetadata"),
			@UpnpOutputArgument(name = "NextURI", stateVariable = "A_ARG_TYPE_String", getterName = "getNone"),
			@UpnpOutputArgument(name = "NextURIMetaData", stateVariable = "A_ARG_TYPE_String", getterName = "getNone"),
			@UpnpOutputArgument(name = "PlayMedium", stateVariable = "A_ARG_TYPE_String", getterName = "getMedium"),
			@UpnpOutputArgument(name = "RecordMedium", stateVariable = "A_ARG_TYPE_String", getterName = "getNotImplemented"),
			@UpnpOutputArgument(name = "WriteStatus", stateVariable = "A_ARG_TYPE_String", getterName = "getNotImplemented"),
			@UpnpOutputArgument(name = "TrackSource", stateVariable = "A_ARG_TYPE_String", getterName = "getSource") })
	public MediaInfo getMediaInfo(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		checkInstance(id);
		MediaInfo m = new MediaInfo();
		synchronized (speaker) {
			m.tracks = new UnsignedIntegerFourBytes(speaker.numberOfTracks());
			m.duration = speaker.mediaDuration();
			m.uri = speaker.trackUri();
			m.metadata = speaker.trackMetadata();
			m.medium = speaker.medium();
			m.source = speaker.trackSource();
		}
		return m;
	}

	/** Outputs of GetTransportSettings. */
	public static final class TransportSettings {
		private final String playMode;

		TransportSettings(String playMode) {
			this.playMode = playMode;
		}

		public String getPlayMode() {
			return playMode;
		}

		public String getRecQualityMode() {
			return "NOT_IMPLEMENTED";
		}
	}

	@UpnpAction(name = "GetTransportSettings", out = {
			@UpnpOutputArgument(name = "PlayMode", stateVariable = "A_ARG_TYPE_String", getterName = "getPlayMode"),
			@UpnpOutputArgument(name = "RecQualityMode", stateVariable = "A_ARG_TYPE_String", getterName = "getRecQualityMode") })
	public TransportSettings getTransportSettings(
			@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		checkInstance(id);
		return new TransportSettings(speaker.playMode());
	}

	/** Outputs of GetInfoEx: what DlnaServiceProvider.makeDlnaGetInfoEx reads. */
	public static final class InfoEx {
		String state, duration, metadata, uri, relTime, loopMode, volume, channel, slaveList, source, medium, verUpdate;

		public String getState() {
			return state;
		}

		public String getDuration() {
			return duration;
		}

		public String getMetadata() {
			return metadata;
		}

		public String getUri() {
			return uri;
		}

		public String getRelTime() {
			return relTime;
		}

		public String getLoopMode() {
			return loopMode;
		}

		public String getVolume() {
			return volume;
		}

		public String getChannel() {
			return channel;
		}

		public String getSlaveList() {
			return slaveList;
		}

		public String getSource() {
			return source;
		}

		public String getMedium() {
			return medium;
		}

		public String getInternetAccess() {
			return "1";
		}

		public String getVerUpdate() {
			return verUpdate;
		}

		/** No battery: mains powered. */
		public String getZero() {
			return "0";
		}
	}

	@UpnpAction(name = "GetInfoEx", out = {
			@UpnpOutputArgument(name = "CurrentTransportState", stateVariable = "A_ARG_TYPE_String", getterName = "getState"),
			@UpnpOutputArgument(name = "TrackDuration", stateVariable = "A_ARG_TYPE_String", getterName = "getDuration"),
			@UpnpOutputArgument(name = "TrackMetaData", stateVariable = "A_ARG_TYPE_String", getterName = "getMetadata"),
			@UpnpOutputArgument(name = "TrackURI", stateVariable = "A_ARG_TYPE_String", getterName = "getUri"),
			@UpnpOutputArgument(name = "RelTime", stateVariable = "A_ARG_TYPE_String", getterName = "getRelTime"),
			@UpnpOutputArgument(name = "LoopMode", stateVariable = "A_ARG_TYPE_String", getterName = "getLoopMode"),
			@UpnpOutputArgument(name = "CurrentVolume", stateVariable = "A_ARG_TYPE_String", getterName = "getVolume"),
			@UpnpOutputArgument(name = "CurrentChannel", stateVariable = "A_ARG_TYPE_String", getterName = "getChannel"),
			@UpnpOutputArgument(name = "SlaveList", stateVariable = "A_ARG_TYPE_String", getterName = "getSlaveList"),
			@UpnpOutputArgument(name = "TrackSource", stateVariable = "A_ARG_TYPE_String", getterName = "getSource"),
			@UpnpOutputArgument(name = "PlayMedium", stateVariable = "A_ARG_TYPE_String", getterName = "getMedium"),
			@UpnpOutputArgument(name = "InternetAccess", stateVariable = "A_ARG_TYPE_String", getterName = "getInternetAccess"),
			@UpnpOutputArgument(name = "VerUpdateFlag", stateVariable = "A_ARG_TYPE_String", getterName = "getVerUpdate"),
			@UpnpOutputArgument(name = "BatteryFlag", stateVariable = "A_ARG_TYPE_String", getterName = "getZero"),
			@UpnpOutputArgument(name = "BatteryPercent", stateVariable = "A_ARG_TYPE_String", getterName = "getZero") })
	public InfoEx getInfoEx(@UpnpInputArgument(name = "InstanceID", stateVariable = "A_ARG_TYPE_InstanceID") UnsignedIntegerFourBytes id)
			throws ActionException {
		checkInstance(id);
		InfoEx i = new InfoEx();
		i.slaveList = group.slaveListJson();
		synchronized (speaker) {
			i.state = speaker.state();
			i.duration = Text.time(speaker.trackDurationMs());
			i.metadata = speaker.trackMetadata();
			i.uri = speaker.trackUri();
			i.relTime = speaker.relTime();
			i.loopMode = String.valueOf(speaker.loopMode());
			i.volume = String.valueOf(speaker.volume);
			i.channel = String.valueOf(speaker.channel);
			i.source = speaker.trackSource();
			i.medium = speaker.medium();
		}
		i.verUpdate = speaker.firmware.offered().isEmpty() ? "0" : "1";
		return i;
	}
}
