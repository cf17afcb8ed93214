/*
 * Drives a renderer's AV transport service. It queries media, position, transport and settings
 * info, and issues play, pause, stop, seek, next, previous and set-URI commands. Every method
 * follows one pattern: find the AV transport service on the device, report an Exception named
 * after the method if none is found, and otherwise build a library action callback and submit it
 * with the inherited execute. On success the library's own handling runs first, then the raw
 * output map goes to the listener. On failure the function name, response and message are folded
 * into an IllegalStateException, and setup or submission exceptions are caught and handed to the
 * listener too.
 */
package com.galsaza.service.dlna.avtransport;

import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.jupnp.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ActionCallbackNotResponse;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.GetInfoEx;
import org.jupnp.support.avtransport.callback.GetMediaInfo;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportSettings;
import org.jupnp.support.avtransport.callback.Next;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Previous;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;

public class AVTransportController extends SampleDlnaQueryListener{

	public static void GetInfoEx(Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			// Without an AV transport service nothing is sent, and the listener gets an Exception
			// with the message "getInfoEx Error", which starts with a lowercase g unlike the other
			// methods' messages.
			if (avTranportService == null) {
				onFailure(new Exception("getInfoEx Error"), queryListener);
			} else {
				ActionCallback callback = new GetInfoEx(avTranportService) {
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						// The name passed here becomes the prefix of the failure message, for
						// example "GetInfoEx failure ---->" followed by the response and the
						// default message.
						SampleDlnaQueryListener.onFailure("GetInfoEx", operation, defaultMsg,
								queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						// super.success lets the library callback do its own processing before the
						// listener sees the raw output map.
						super.success(invocation);
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}
				};

				// This resolves to the inherited ActionCallback overload, which is declared to
				// throw Exception; anything it throws lands in the catch below.
				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	public static void GetMediaInfo(Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			if (avTranportService == null) {
				onFailure(new Exception("GetMediaInfo Error"), queryListener);
			} else {
				// The type named here is the imported library callback. The enclosing static
				// method of the same name does not clash because Java keeps type names and method
				// names apart.
				ActionCallback callback = new GetMediaInfo(avTranportService) {
					// Left empty, so the parsed MediaInfo is not used; the library's success calls
					// this, and the listener gets the untyped output map instead.
					@Override
					public void received(ActionInvocation invocation,
							MediaInfo mediaInfo) {

					}

					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						SampleDlnaQueryListener.onFailure("GetMediaInfo", operation, defaultMsg,
								queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						// Calling super.success first lets the library parse the output and invoke
						// the empty received above before the map is forwarded.
						super.success(invocation);
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	public static void GetPositionInfo(Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			if (avTranportService == null) {
				onFailure(new Exception("GetPositionInfo Error"), queryListener);
			} else {
				ActionCallback callback = new GetPositionInfo(
						avTranportService) {
					// As with GetMediaInfo, the typed PositionInfo is discarded and only the
					// output map reaches the listener.
					@Override
					public void received(ActionInvocation invocation,
							PositionInfo positionInfo) {

					}

					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						SampleDlnaQueryListener.onFailure("GetPositionInfo", operation, defaultMsg,
								queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	public static void GetTransportInfo(Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			// The message carries the method name, so a listener shared between calls can tell
			// which lookup failed.
			if (avTranportService == null) {
				onFailure(new Exception("GetTransportInfo Error"),
						queryListener);
			} else {
				ActionCallback callback = new GetTransportInfo(
						avTranportService) {
					// TransportInfo is ignored here too; the transport state arrives in the output
					// map passed on by success.
					@Override
					public void received(ActionInvocation invocation,
							TransportInfo transportInfo) {

					}

					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						SampleDlnaQueryListener.onFailure("GetTransportInfo", operation, defaultMsg,
								queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	public static void GetTransportSettings(Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			if (avTranportService == null) {
				onFailure(new Exception("GetTransportSettings Error"),
						queryListener);
			} else {
				// This callback type comes from a different support package than most of the
				// others, but it is submitted through the same execute overload.
				ActionCallback callback = new GetTransportSettings(
						avTranportService) {
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						SampleDlnaQueryListener.onFailure("GetTransportSettings", operation,
								defaultMsg, queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	/**
	 * Next and Previous take only the device and act on the library callback's default instance ID
	 * of 0.
	 */
	public static void Next(Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			if (avTranportService == null) {
				onFailure(new Exception("Next Error"), queryListener);
			} else {
				ActionCallback callback = new Next(
						avTranportService) {
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						SampleDlnaQueryListener.onFailure("Next", operation, defaultMsg, queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						// Next has no output arguments in the AV transport action, so the map
						// passed on is expected to be empty; onSuccess then serves as the
						// completion signal.
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	public static void Pause(Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			if (avTranportService == null) {
				onFailure(new Exception("Pause Error"), queryListener);
			} else {
				ActionCallback callback = new Pause(
						avTranportService) {
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						SampleDlnaQueryListener.onFailure("Pause", operation, defaultMsg, queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				// Pause shares the same submission path, so a device without an AV transport
				// service never reaches this call.
				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	/**
	 * Play acts on the URI the renderer already holds, so SetAVTransportURI must have set one for
	 * there to be anything to play; the library constructor used here supplies the default speed.
	 */
	public static void Play(Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			if (avTranportService == null) {
				onFailure(new Exception("Play Error"), queryListener);
			} else {
				ActionCallback callback = new Play(avTranportService) {
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						SampleDlnaQueryListener.onFailure("Play", operation, defaultMsg, queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	public static void Previous(Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			if (avTranportService == null) {
				onFailure(new Exception("Previous Error"), queryListener);
			} else {
				ActionCallback callback = new Previous(
						avTranportService) {
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						SampleDlnaQueryListener.onFailure("Previous", operation, defaultMsg, queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	/**
	 * relativeToReltime is the target handed to the library's Seek with its default seek mode,
	 * which is relative time, so a value such as "00:01:30" jumps 90 seconds into the track.
	 */
	public static void Seek(String relativeToReltime, Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			
			if (avTranportService == null) {
				onFailure(new Exception("Seek Error"), queryListener);
			} else {
				ActionCallback callback = new Seek(
						avTranportService, relativeToReltime) {
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						SampleDlnaQueryListener.onFailure("Seek", operation, defaultMsg, queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}

	/**
	 * playUri is the media location the renderer should load, and metaData is its description
	 * string (DIDL-Lite XML in UPnP). Both go to the action unchanged, and a later Play starts the
	 * media.
	 */
	public static void SetAVTransportURI(String playUri, String metaData , Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			if (avTranportService == null) {
				onFailure(new Exception("SetAVTransportURI Error"), queryListener);
			} else {
				ActionCallback callback = new SetAVTransportURI(
						avTranportService, playUri, metaData) {
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						// A renderer rejecting the URI or metadata shows up here, with a message
						// starting "SetAVTransportURI failure ---->", rather than in the catch
						// block.
						SampleDlnaQueryListener.onFailure("SetAVTransportURI", operation, defaultMsg, queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				execute(callback);
			}

		} catch (Exception e) {
			// Only errors raised before or while submitting the action reach this block;
			// renderer-side errors come through failure.
			onFailure(e, queryListener);
		}
	}

	/**
	 * Stop follows the same lookup, callback and forwarding steps as Pause; only the library
	 * action differs.
	 */
	public static void Stop(Device device,
			final IDlnaQueryListener queryListener) {
		try {
			Service avTranportService = DlnaServiceProvider.ServiceScanner
					.findAVTranportService(device);
			if (avTranportService == null) {
				onFailure(new Exception("Stop Error"), queryListener);
			} else {
				ActionCallback callback = new Stop(avTranportService) {
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						SampleDlnaQueryListener.onFailure("Stop", operation, defaultMsg, queryListener);
					}

					@Override
					public void success(ActionInvocation invocation) {
						super.success(invocation);
						// The listener receives the output map once the renderer accepts the stop.
						SampleDlnaQueryListener.onSuccess(invocation.getOutputMap(), queryListener);
					}

				};

				execute(callback);
			}

		} catch (Exception e) {
			onFailure(e, queryListener);
		}
	}
	
}
