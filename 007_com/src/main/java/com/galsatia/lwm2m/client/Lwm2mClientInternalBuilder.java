package com.galsatia.lwm2m.client;

import com.galsatia.coap.message.CoAPRequest;
import com.galsatia.coap.message.MessageHelper;
import com.galsatia.lwm2m.client.exception.ExecuteFailedException;
import com.galsatia.lwm2m.client.exception.HandlerProcessFailedException;
import com.galsatia.lwm2m.client.exception.InvalidArgumentsException;
import com.galsatia.lwm2m.client.exception.InvalidValueException;
import com.galsatia.lwm2m.client.exception.Lwm2mClientBuildFailException;
import com.galsatia.lwm2m.client.exception.ResourceValueTypeMismatchException;
import com.galsatia.lwm2m.client.exception.StartClientFailedException;
import com.galsatia.lwm2m.client.handler.BaseLwm2mObjectInstanceHandler;
import com.galsatia.lwm2m.client.handler.ILwm2mObjectInstanceExternalHandler;
import com.galsatia.lwm2m.client.handler.ILwm2mResourceExternalHandler;
import com.galsatia.lwm2m.client.object.IArgument;
import com.galsatia.lwm2m.client.object.IResourceValue;
import com.galsatia.lwm2m.client.object.Lwm2mContext;
import com.galsatia.lwm2m.client.object.Lwm2mIntegerHashtable;
import com.galsatia.lwm2m.client.object.ResourceModel;
import com.galsatia.lwm2m.client.util.StringUtils;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import org.eclipse.leshan.client.LeshanClient;
import org.eclipse.leshan.client.LeshanClientBuilder;
import org.eclipse.leshan.client.californium.endpoint.CaliforniumClientEndpointsProvider;
import org.eclipse.leshan.client.object.Security;
import org.eclipse.leshan.client.object.Server;
import org.eclipse.leshan.client.resource.BaseInstanceEnabler;
import org.eclipse.leshan.client.resource.LwM2mInstanceEnabler;
import org.eclipse.leshan.client.resource.LwM2mInstanceEnablerFactory;
import org.eclipse.leshan.client.resource.ObjectsInitializer;
import org.eclipse.leshan.client.servers.LwM2mServer;
import org.eclipse.leshan.core.LwM2mId;
import org.eclipse.leshan.core.model.ObjectLoader;
import org.eclipse.leshan.core.model.ObjectModel;
import org.eclipse.leshan.core.model.StaticModel;
import org.eclipse.leshan.core.node.LwM2mMultipleResource;
import org.eclipse.leshan.core.node.LwM2mObjectInstance;
import org.eclipse.leshan.core.node.LwM2mResource;
import org.eclipse.leshan.core.node.LwM2mResourceInstance;
import org.eclipse.leshan.core.node.LwM2mSingleResource;
import org.eclipse.leshan.core.request.argument.Argument;
import org.eclipse.leshan.core.request.argument.Arguments;
import org.eclipse.leshan.core.response.ExecuteResponse;
import org.eclipse.leshan.core.response.ReadResponse;
import org.eclipse.leshan.core.response.WriteResponse;

/**
 * The LwM2M engine behind {@link Lwm2mClientBuilder}; the protocol is handed on to Leshan's client.
 * <p>
 * Object information, one line per object or resource, fields separated by ';':
 * <ul>
 * <li>object: <code>objectId;name;S|M;object instance handler class</code>
 * <li>resource: <code>objectId/resourceId;name;R|W|RW|E;S|M;type[;resource handler class]</code>,
 * type one of string, integer, float, boolean, opaque, time
 * </ul>
 * Instance 0 of each object is created at build. The client bootstraps from
 * BOOTSTRAP_SERVER_URL and registers as CLIENT_ENDPOINT_NAME (configuration file
 * {@link Constants#DEFAULT_CONF_FILE}, lines KEY=VALUE).
 */
public class Lwm2mClientInternalBuilder implements ILwm2mClientBuilder {

	/**
	 * Request methods for MessageHelper.newRequest in context(): GET for read, POST for execute,
	 * PUT for write.
	 */
	private static final int GET = 1, POST = 2, PUT = 3;
	/** the LwM2M security mode NoSec */
	private static final String NO_SEC = "3";

	/** object models, by object id */
	private final Map models = new HashMap();
	/** instance handler class names, by object id */
	private final Map instanceHandlers = new HashMap();
	/** resource handler class names, by "objectId/resourceId" */
	private final Map resourceHandlers = new HashMap();

	public void parseObject(String objectInfo) {
		String[] lines = StringUtils.split(objectInfo, "\n");
		for (int i = 0; lines != null && i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() == 0) {
				continue;
			}
			String[] f = StringUtils.split(line, ";");
			// One path part means an object line, two mean a resource line.
			String[] path = StringUtils.split(f[0], Constants.PATH_SEPARATOR);
			try {
				Integer objectId = Integer.valueOf(path[0]);
				// A resource line has the operations field before S|M. In
				// "3303/5700;Value;R;S;float", f[3] is "S".
				boolean multiple = "M".equals(f[path.length == 1 ? 2 : 3]);
				if (path.length == 1) {
					ObjectModel old = (ObjectModel) models.get(objectId);
					// A repeated object line keeps the resources declared so far.
					models.put(objectId, new ObjectModel(objectId, f[1], "", ObjectModel.DEFAULT_VERSION, multiple, false,
							old == null ? Collections.EMPTY_LIST : old.resources.values()));
					instanceHandlers.put(objectId, f[3]);
				} else {
					// The object line must come before its resources. Otherwise object is null,
					// and the NullPointerException ends as InvalidValueException.
					ObjectModel object = (ObjectModel) models.get(objectId);
					List resources = new ArrayList(object.resources.values());
					// Empty operations become NONE. The type is upper-cased to the enum name, e.g.
					// "float" to FLOAT.
					resources.add(new org.eclipse.leshan.core.model.ResourceModel(Integer.valueOf(path[1]), f[1],
							org.eclipse.leshan.core.model.ResourceModel.Operations.valueOf(f[2].length() == 0 ? "NONE" : f[2]),
							multiple, false, org.eclipse.leshan.core.model.ResourceModel.Type.valueOf(f[4].toUpperCase()), "", "", ""));
					models.put(objectId, new ObjectModel(objectId, object.name, "", ObjectModel.DEFAULT_VERSION, object.multiple,
							false, resources));
					if (f.length > 5) {
						// Keyed by f[0] as written. The lookup in HandlerEnabler rebuilds the key
						// from the numbers, so a form like "3303/05700" is never found.
						resourceHandlers.put(f[0], f[5]);
					}
				}
			} catch (RuntimeException e) {
				// A missing field, a non-number, an unknown enum name or a resource before its
				// object all end here, naming the line.
				throw new InvalidValueException(StringUtils.append("invalid object information: ").append(line).toString());
			}
		}
	}

	public ILwm2mClient build() throws Lwm2mClientBuildFailException {
		Hashtable conf = readConfiguration();
		String endpoint = (String) conf.get(Constants.CLIENT_ENDPOINT_NAME);
		String bootstrapUrl = (String) conf.get(Constants.BOOTSTRAP_SERVER_URL);
		if (endpoint == null || bootstrapUrl == null) {
			throw new Lwm2mClientBuildFailException("CLIENT_ENDPOINT_NAME and BOOTSTRAP_SERVER_URL must be configured");
		}
		String mode = (String) conf.get(Constants.BOOTSTRAP_SERVER_SEC_MODE);
		if (mode != null && !NO_SEC.equals(mode)) {
			throw new Lwm2mClientBuildFailException("bootstrap security mode " + mode + " not supported");
		}
		List all = new ArrayList(ObjectLoader.loadDefault());
		// Backwards, so removing an element doesn't skip the next one. Default models with a
		// declared id are replaced by the declared ones.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (models.containsKey(((ObjectModel) all.get(i)).id)) {
				all.remove(i);
			}
		}
		all.addAll(models.values());
		ObjectsInitializer initializer = new ObjectsInitializer(new StaticModel(all));
		// The only Security instance points at the bootstrap server. Server instances get only
		// their class here.
		initializer.setInstancesForObject(LwM2mId.SECURITY, Security.noSecBootstrap(bootstrapUrl));
		initializer.setClassForObject(LwM2mId.SERVER, Server.class);
		for (Iterator i = models.values().iterator(); i.hasNext();) {
			ObjectModel model = (ObjectModel) i.next();
			// Used for instances created after build. With no id given, a free id is picked from
			// the ids already used.
			LwM2mInstanceEnablerFactory factory = new LwM2mInstanceEnablerFactory() {
				public LwM2mInstanceEnabler create(ObjectModel model, Integer id, Collection alreadyUsed) {
					Lwm2mIntegerHashtable used = new Lwm2mIntegerHashtable();
					for (Iterator u = alreadyUsed.iterator(); u.hasNext();) {
						Integer key = (Integer) u.next();
						used.put(key.intValue(), key);
					}
					return new HandlerEnabler(model, id != null ? id.intValue()
							: BaseLwm2mObjectInstanceHandler.getObjectInstanceId(used));
				}
			};
			initializer.setFactoryForObject(model.id.intValue(), factory);
			try {
				// Instance 0 is made now, so a missing handler class fails the build, not a later
				// request.
				initializer.setInstancesForObject(model.id.intValue(), factory.create(model, 0, Collections.EMPTY_LIST));
			} catch (RuntimeException e) {
				throw new Lwm2mClientBuildFailException(StringUtils.append("object ").append(model.id).append(": ")
						.append(e.getMessage()).toString());
			}
		}
		final LeshanClient client;
		try {
			LeshanClientBuilder builder = new LeshanClientBuilder(endpoint);
			builder.setObjects(initializer.createAll());
			builder.setEndpointsProviders(new CaliforniumClientEndpointsProvider());
			client = builder.build();
		} catch (RuntimeException e) {
			throw new Lwm2mClientBuildFailException(e.getMessage());
		}
		return new ILwm2mClient() {
			public void start() throws StartClientFailedException {
				try {
					client.start();
				} catch (RuntimeException e) {
					throw new StartClientFailedException(e.getMessage());
				}
			}

			public void stop() {
				// Leshan's stop with deregistration.
				client.stop(true);
			}
		};
	}

	/**
	 * read the KEY=VALUE lines of the configuration file.
	 */
	private static Hashtable readConfiguration() throws Lwm2mClientBuildFailException {
		Hashtable conf = new Hashtable();
		try {
			InputConnection connection = (InputConnection) Connector.open(Constants.DEFAULT_CONF_FILE, Connector.READ);
			try {
				InputStream in = connection.openInputStream();
				String[] lines = StringUtils.split(new String(in.readAllBytes(), "UTF-8"), "\n");
				in.close();
				// Lines starting with '#' are skipped, and so are lines without '=' or with '='
				// first. Key and value are trimmed, which also drops a trailing '\r'. A repeated
				// key keeps its last value.
				for (int i = 0; lines != null && i < lines.length; i++) {
					int eq = lines[i].indexOf('=');
					if (eq > 0 && !lines[i].trim().startsWith("#")) {
						conf.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
					}
				}
			} finally {
				connection.close();
			}
		} catch (IOException e) {
			throw new Lwm2mClientBuildFailException(StringUtils.append("can not read ").append(Constants.DEFAULT_CONF_FILE)
					.append(": ").append(e.getMessage()).toString());
		}
		return conf;
	}

	/**
	 * an object instance served by the library's handlers: the object instance handler, and
	 * a resource handler where the object information names one.
	 */
	private final class HandlerEnabler extends BaseInstanceEnabler {
		private final ILwm2mObjectInstanceExternalHandler handler;
		private final Map resources = new HashMap();

		HandlerEnabler(ObjectModel model, int id) {
			super(id);
			try {
				// Every declared object must name a handler class with a no-arg constructor. A
				// null name makes Class.forName fail, and the failure is wrapped below.
				handler = (ILwm2mObjectInstanceExternalHandler) Class.forName((String) instanceHandlers.get(model.id)).newInstance();
				handler.setId(id);
				for (Iterator i = model.resources.keySet().iterator(); i.hasNext();) {
					Integer resourceId = (Integer) i.next();
					String name = (String) resourceHandlers.get(model.id + Constants.PATH_SEPARATOR + resourceId);
					// Resource handlers are optional; resources without one go to the instance
					// handler.
					if (name != null) {
						ILwm2mResourceExternalHandler resource = (ILwm2mResourceExternalHandler) Class.forName(name).newInstance();
						resource.setModel(new ResourceModel(resourceId.intValue()));
						resources.put(resourceId, resource);
					}
				}
				// Called after all resource handlers exist.
				handler.doInit();
			} catch (Exception e) {
				// At build, this surfaces as Lwm2mClientBuildFailException.
				throw new IllegalStateException("can not create handler: " + e);
			}
		}

		private Lwm2mContext context(LwM2mServer server, int method, int resourceId) {
			CoAPRequest request = MessageHelper.newRequest(method);
			// Path objectId, instance id, resourceId, e.g. 3303/0/5700 with '/' as the separator.
			request.setURIPath(StringUtils.append(String.valueOf(getModel().id)).append(Constants.PATH_SEPARATOR).append(getId())
					.append(Constants.PATH_SEPARATOR).append(resourceId).toString());
			// A system server gets a context without the request.
			if (server.isSystem()) {
				return Lwm2mContext.newSystemContext();
			} else if (server.isLwm2mBootstrapServer()) {
				return Lwm2mContext.newBootstrapContext(request, null, null);
			}
			return Lwm2mContext.newExternalContext(server.getId().intValue(), request, null, null);
		}

		public ReadResponse read(LwM2mServer server, int resourceId) {
			ResourceValue value = new ResourceValue();
			try {
				// A resource handler takes precedence over the instance handler. The same order
				// holds in write and execute.
				ILwm2mResourceExternalHandler resource = (ILwm2mResourceExternalHandler) resources.get(Integer.valueOf(resourceId));
				if (resource != null) {
					resource.read(value);
				} else {
					handler.doRead(context(server, GET, resourceId), resourceId, value);
				}
				// A resource id outside the model throws here, and the catch below turns it into
				// an internal server error.
				org.eclipse.leshan.core.model.ResourceModel.Type type = getModel().resources.get(resourceId).type;
				// A handler that sets no value makes the read answer not found.
				if (value.value == null) {
					return ReadResponse.notFound();
				} else if (value.value instanceof Hashtable) {
					Map instances = new HashMap();
					for (Enumeration e = ((Hashtable) value.value).keys(); e.hasMoreElements();) {
						Object key = e.nextElement();
						instances.put(key, toLeshan(((Hashtable) value.value).get(key), type));
					}
					return ReadResponse.success(LwM2mMultipleResource.newResource(resourceId, instances, type));
				}
				return ReadResponse.success(LwM2mSingleResource.newResource(resourceId, toLeshan(value.value, type), type));
			} catch (HandlerProcessFailedException e) {
				return ReadResponse.internalServerError(e.getMessage());
			} catch (RuntimeException e) {
				return ReadResponse.internalServerError(e.toString());
			}
		}

		public WriteResponse write(LwM2mServer server, boolean replace, int resourceId, LwM2mResource value) {
			// A single resource goes through the same path as a whole instance.
			return write(server, new LwM2mResource[] { value });
		}

		public WriteResponse write(LwM2mServer server, boolean replace, LwM2mObjectInstance value) {
			return write(server, value.getResources().values().toArray(new LwM2mResource[0]));
		}

		private WriteResponse write(LwM2mServer server, LwM2mResource[] values) {
			try {
				// Resources are written in order. A failing handler stops the loop, and
				// doWriteFinished is then not called. Only HandlerProcessFailedException becomes
				// an error response.
				for (int i = 0; i < values.length; i++) {
					int resourceId = values[i].getId();
					ResourceValue value = new ResourceValue();
					if (values[i].isMultiInstances()) {
						Hashtable instances = new Hashtable();
						for (Iterator e = values[i].getInstances().entrySet().iterator(); e.hasNext();) {
							Map.Entry entry = (Map.Entry) e.next();
							instances.put(entry.getKey(), fromLeshan(((LwM2mResourceInstance) entry.getValue()).getValue()));
						}
						value.value = instances;
					} else {
						value.value = fromLeshan(values[i].getValue());
					}
					ILwm2mResourceExternalHandler resource = (ILwm2mResourceExternalHandler) resources.get(Integer.valueOf(resourceId));
					if (resource != null) {
						resource.write(value);
					} else {
						handler.doWrite(context(server, PUT, resourceId), resourceId, value);
					}
				}
				handler.doWriteFinished();
				return WriteResponse.success();
			} catch (HandlerProcessFailedException e) {
				return WriteResponse.internalServerError(e.getMessage());
			}
		}

		public ExecuteResponse execute(LwM2mServer server, int resourceId, Arguments arguments) {
			final List list = new ArrayList();
			for (Iterator i = arguments.getValues().iterator(); i.hasNext();) {
				Argument argument = (Argument) i.next();
				// Each argument becomes "digit" or "digit='value'", e.g. 3='on'.
				list.add(argument.getDigit() + (argument.getValue() == null ? "" : "='" + argument.getValue() + "'"));
			}
			IArgument args = new IArgument() {
				public String[] getArguments() {
					// Each call returns a new array, so a handler can change it without effect on
					// other calls.
					return (String[]) list.toArray(new String[0]);
				}
			};
			try {
				ILwm2mResourceExternalHandler resource = (ILwm2mResourceExternalHandler) resources.get(Integer.valueOf(resourceId));
				if (resource != null) {
					resource.execute(args);
				} else {
					handler.doExecute(context(server, POST, resourceId), resourceId, args);
				}
				return ExecuteResponse.success();
			} catch (InvalidArgumentsException e) {
				// Invalid arguments are the caller's error, so the answer is bad request, not
				// internal server error.
				return ExecuteResponse.badRequest(e.getMessage());
			} catch (HandlerProcessFailedException e) {
				return ExecuteResponse.internalServerError(e.getMessage());
			} catch (ExecuteFailedException e) {
				return ExecuteResponse.internalServerError(e.getMessage());
			}
		}

		public void reset(int resourceId) {
			ILwm2mResourceExternalHandler resource = (ILwm2mResourceExternalHandler) resources.get(Integer.valueOf(resourceId));
			if (resource != null) {
				resource.reset();
			}
		}

		public void onDelete(LwM2mServer server) {
			try {
				// doRelease is skipped if doDelete throws.
				handler.doDelete();
				handler.doRelease();
			} catch (HandlerProcessFailedException e) {
				// the instance is gone all the same
			}
			// Resource handlers are released even when the instance handler failed.
			for (Iterator i = resources.values().iterator(); i.hasNext();) {
				((ILwm2mResourceExternalHandler) i.next()).release();
			}
		}
	}

	/**
	 * a handler's value in the form of a resource type.
	 */
	private static Object toLeshan(Object value, org.eclipse.leshan.core.model.ResourceModel.Type type) {
		if (value instanceof Integer) {
			// Integer is widened first, so the FLOAT and TIME branches only need to handle Long.
			value = Long.valueOf(((Integer) value).longValue());
		}
		if (type == org.eclipse.leshan.core.model.ResourceModel.Type.FLOAT && value instanceof Long) {
			value = Double.valueOf(((Long) value).doubleValue());
		} else if (type == org.eclipse.leshan.core.model.ResourceModel.Type.TIME && value instanceof Long) {
			// Handlers count time in seconds: 60 gives a Date 60000 ms after the epoch. Values of
			// other types pass unchanged.
			value = new Date(((Long) value).longValue() * 1000);
		}
		return value;
	}

	/**
	 * a resource value in the form a handler reads: time in seconds.
	 */
	private static Object fromLeshan(Object value) {
		// Milliseconds are truncated to seconds, so 1999 ms gives 1.
		return value instanceof Date ? (Object) Long.valueOf(((Date) value).getTime() / 1000) : value;
	}

	/**
	 * value container handed to the handlers.
	 */
	private static final class ResourceValue implements IResourceValue {
		Object value;

		public void setValue(boolean value) {
			this.value = Boolean.valueOf(value);
		}

		public void setValue(double value) {
			this.value = Double.valueOf(value);
		}

		public void setValue(Hashtable value) {
			this.value = value;
		}

		public void setValue(int value) {
			this.value = Integer.valueOf(value);
		}

		public void setValue(long value) {
			this.value = Long.valueOf(value);
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setValue(byte[] value) {
			this.value = value;
		}

		private Object get(Class type) throws ResourceValueTypeMismatchException {
			// A null value is no instance of any type and throws the mismatch.
			if (!type.isInstance(value)) {
				throw new ResourceValueTypeMismatchException(StringUtils.append(String.valueOf(value)).append(" is no ")
						.append(type.getName()).toString());
			}
			return value;
		}

		public int getInt() throws ResourceValueTypeMismatchException {
			// Accepts Integer or Long. A Long is cut to its low 32 bits: 4294967297 gives 1.
			return ((Number) get(value instanceof Long ? Long.class : Integer.class)).intValue();
		}

		public boolean getBoolean() throws ResourceValueTypeMismatchException {
			return ((Boolean) get(Boolean.class)).booleanValue();
		}

		public long getLong() throws ResourceValueTypeMismatchException {
			return ((Number) get(value instanceof Integer ? Integer.class : Long.class)).longValue();
		}

		public String getString() throws ResourceValueTypeMismatchException {
			return (String) get(String.class);
		}

		public byte[] getBytes() throws ResourceValueTypeMismatchException {
			return (byte[]) get(byte[].class);
		}

		public double getDouble() throws ResourceValueTypeMismatchException {
			// Only a Double passes; an integer value is not converted.
			return ((Double) get(Double.class)).doubleValue();
		}

		public Hashtable getHashtable() throws ResourceValueTypeMismatchException {
			return (Hashtable) get(Hashtable.class);
		}
	}
}
