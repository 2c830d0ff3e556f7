package com.galsatia.lwm2m.client.object;

import com.galsatia.coap.CoAPClient;
import com.galsatia.coap.message.CoAPRequest;
import com.galsatia.coap.message.CoAPResponse;
import com.galsatia.lwm2m.client.Constants;
import com.galsatia.lwm2m.client.exception.InvalidValueException;
import com.galsatia.lwm2m.client.util.StringUtils;

/**
 * indicate a context information for lwm2m functions: either a system
 * context, a bootstrap server context or an external server context.
 */
public class Lwm2mContext {

	/**
	 * role: system context.
	 */
	private static final int EXTERNAL_SYSTEM_CONTEXT = 0;
	
	/**
	 * role: bootstrap server context.
	 */
	private static final int EXTERNAL_BOOTSTRAP_CONTEXT = 1;
	
	/**
	 * role: external server context.
	 */
	private static final int EXTERNAL_WITHOUT_BOOTSTRAP_CONTEXT = 2;
	
	/**define the function this context use for:
	 * <ul>
	 * <li> 0: {@link #EXTERNAL_SYSTEM_CONTEXT}
	 * <li> 1: {@link #EXTERNAL_BOOTSTRAP_CONTEXT}
	 * <li> 2: {@link #EXTERNAL_WITHOUT_BOOTSTRAP_CONTEXT}
	 * </ul>
	 * 
	 */
	private final int role;
	
	/**
	 * the server id of the target.
	 */
	private final int serverId;
	
	/**
	 * the path of current data context, taken from the URI path of the request.
	 */
	private Lwm2mPath path = null;
	
	/**
	 * all three are null for system contexts. Bootstrap and external contexts hold whatever the
	 * caller passed, which may also be null.
	 */
	private final CoAPRequest coapRequest;
	private final CoAPResponse coapResponse;
	private final CoAPClient coAPClient;
	
	/**
	 * private constructor, contexts are created through the static factory methods.
	 */
	private Lwm2mContext(int role, int serverId, CoAPRequest coapRequest,
			CoAPResponse coapResponse, CoAPClient coAPClient) {
		super();
		this.role = role;
		this.serverId = serverId;

		this.coapRequest = coapRequest;

		this.coapResponse = coapResponse;
		this.coAPClient = coAPClient;

		// path stays null when there is no request or when the URI path is not numeric, because
		// the InvalidValueException is swallowed. Callers of getPath must handle null.
		try {
			if (this.coapRequest != null) { // this context is for normal
				// operation
				String uriPath = this.coapRequest.getURIPath();
				// Lwm2mPath(String) takes the object id from the second split part, so a leading
				// separator is prefixed. Example: "3/0/1" becomes "/3/0/1", which is object 3,
				// instance 0, resource 1.
				this.path = new Lwm2mPath(StringUtils.append(
						Constants.PATH_SEPARATOR).append(uriPath).toString());
			}
		} catch (InvalidValueException e) {
			// unlikely
		}
	}

	/**
	 * role is fixed at construction, so exactly one of these three predicates is true.
	 */
	public boolean isSystem() {
		return role == EXTERNAL_SYSTEM_CONTEXT;
	}

	public boolean isBootstrapServer() {
		return role == EXTERNAL_BOOTSTRAP_CONTEXT;
	}

	public boolean isExternalServer() {
		return role == EXTERNAL_WITHOUT_BOOTSTRAP_CONTEXT;
	}

	/**
	 * a server id of INT_NULL (-1) marks that no target server is set.
	 */
	public static final Lwm2mContext newSystemContext() {
		return new Lwm2mContext(EXTERNAL_SYSTEM_CONTEXT, Constants.INT_NULL,
				null, null, null);
	}

	public static final Lwm2mContext newSystemContext(int server) {
		return new Lwm2mContext(EXTERNAL_SYSTEM_CONTEXT, server,
				null, null, null);
	}

	public static final Lwm2mContext newBootstrapContext(
			CoAPRequest coapRequest, CoAPResponse coapResponse,
			CoAPClient coapClient) {
		// a bootstrap context always uses BOOTSTRAP_SERVER_ID (65535) as its server id, whatever
		// the request holds.
		return new Lwm2mContext(EXTERNAL_BOOTSTRAP_CONTEXT,
				Constants.BOOTSTRAP_SERVER_ID, coapRequest, coapResponse,
				coapClient);
	}

	public static final Lwm2mContext newExternalContext(int serverId,
			CoAPRequest coapRequest, CoAPResponse coapResposne,
			CoAPClient coapClient) {
		return new Lwm2mContext(EXTERNAL_WITHOUT_BOOTSTRAP_CONTEXT, serverId,
				coapRequest, coapResposne, coapClient);
	}

	// *******************************************************/
	//
	// getters
	//
	// *******************************************************/

	/**
	 * get the serverId value.
	 * 
	 * @return the server id value.
	 */
	public int getServerId() {
		return this.serverId;
	}

	public CoAPRequest getCoapRequest() {
		return coapRequest;
	}

	public CoAPResponse getCoapResponse() {
		return coapResponse;
	}

	public CoAPClient getCoAPClient() {
		return coAPClient;
	}

	/**
	 * get the path for this context.
	 * 
	 * @return the path.
	 */
	public Lwm2mPath getPath() {
		return path;
	}
}
