package com.galsatia.lwm2m.client;

import com.galsatia.lwm2m.client.exception.Lwm2mClientBuildFailException;

/**
 * builder of the lwm2m client.
 */
public interface ILwm2mClientBuilder {

	/**
	 * parse the object information.
	 * 
	 * @param objectInfo the object information
	 */
	public void parseObject(String objectInfo);

	/**
	 * build the client.
	 * 
	 * @throws Lwm2mClientBuildFailException
	 */
	public ILwm2mClient build() throws Lwm2mClientBuildFailException;

}
