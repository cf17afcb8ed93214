package speaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jupnp.model.Command;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ServiceManager;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.state.StateVariableValue;

/**
 * The evented LastChange value of one service: an Event document with one element per changed
 * variable, {@code <Name val="..."/>} (optionally with channel="Master" or action="..." before
 * val), in the shape DlnaServiceProvider's subscription handlers split and match.
 */
final class LastChange {

	static final String NS_AVT = "urn:schemas-upnp-org:metadata-1-0/AVT/";
	static final String NS_RCS = "urn:schemas-upnp-org:metadata-1-0/RCS/";
	static final String NS_PQ = "urn:schemas-wiimu-com:metadata-1-0/PlayQueue/";
	static final String NS_MM = "urn:schemas-wiimu-com:metadata-1-0/MediaManager/";

	private final StringBuilder body = new StringBuilder();

	LastChange add(String name, Object val) {
		body.append('<').append(name).append(" val=\"").append(Text.attr(String.valueOf(val))).append("\"/>");
		return this;
	}

	LastChange addAttr(String name, String attrName, String attrVal, Object val) {
		body.append('<').append(name).append(' ').append(attrName).append("=\"").append(Text.attr(attrVal))
				.append("\" val=\"").append(Text.attr(String.valueOf(val))).append("\"/>");
		return this;
	}

	boolean isEmpty() {
		return body.length() == 0;
	}

	String toXml(String ns) {
		return "<Event xmlns=\"" + ns + "\"><InstanceID val=\"0\">" + body + "</InstanceID></Event>";
	}

	/** A service implementation whose LastChange field the manager below sets and events. */
	interface Evented {
		void setLastChange(String xml);

		/** LastChange with every variable, for the first event of a new subscription. */
		String currentState();
	}

	/**
	 * Holds the given service instance and sends LastChange events. Events go out on one thread in
	 * the order they were raised, so no caller ever waits on a service lock while holding the
	 * speaker's state.
	 */
	static final class Manager<T extends Evented> extends DefaultServiceManager<T> {

		private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "lastchange");
				t.setDaemon(true);
				return t;
			}
		});

		private final T impl;

		Manager(LocalService<T> service, T impl) {
			super(service, null);
			this.impl = impl;
		}

		@Override
		protected T createServiceInstance() {
			return impl;
		}

		@Override
		protected int getLockTimeoutMillis() {
			return 15000;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected Collection<StateVariableValue> readInitialEventedStateVariableValues() throws Exception {
			Collection<StateVariableValue> values = new ArrayList<StateVariableValue>();
			values.add(new StateVariableValue(getService().getStateVariable("LastChange"), impl.currentState()));
			return values;
		}

		void send(final String xml) {
			SENDER.execute(new Runnable() {
				@Override
				public void run() {
					try {
						execute(new Command<T>() {
							@Override
							public void execute(ServiceManager<T> manager) throws Exception {
								impl.setLastChange(xml);
								getPropertyChangeSupport().firePropertyChange("LastChange", null, xml);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
