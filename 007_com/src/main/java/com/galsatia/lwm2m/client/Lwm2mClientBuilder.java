package com.galsatia.lwm2m.client;

import com.galsatia.lwm2m.client.exception.Lwm2mClientBuildFailException;
import com.galsatia.lwm2m.client.util.StringUtils;

/**
 * builder of the lwm2m client, delegating to the internal builder class
 * loaded by name.
 */
public class Lwm2mClientBuilder implements ILwm2mClientBuilder {

	/**
	 * the class is looked up by name at runtime, so renaming or moving it breaks construction with
	 * an InstantiationException instead of a compile error.
	 */
	private static final String INTERNAL_BUILDER_CLASSNAME = "com.galsatia.lwm2m.client.Lwm2mClientInternalBuilder";

	private ILwm2mClientBuilder builder;

	public Lwm2mClientBuilder() throws InstantiationException {
		try {
			// newInstance needs an accessible no-arg constructor, and the loaded class must
			// implement ILwm2mClientBuilder or the cast fails.
			builder = (ILwm2mClientBuilder) Class.forName(
					INTERNAL_BUILDER_CLASSNAME).newInstance();
		} catch (ClassNotFoundException e) {
			throw new InstantiationException(StringUtils.append(
					"can not find builder class ").append(
					INTERNAL_BUILDER_CLASSNAME).toString());
		} catch (IllegalAccessException e) {
			throw new InstantiationException(e.getMessage());
		} catch (InstantiationException e) {
			// rethrown unchanged so every construction failure reaches callers as
			// InstantiationException.
			throw e;
		}

	}

	/**
	 * parse the object information.
	 * 
	 * @param objectInfo the object information
	 */
	public void parseObject(String objectInfo) {
		builder.parseObject(objectInfo);
	}

	/**
	 * build the client.
	 * 
	 * @throws Lwm2mClientBuildFailException
	 */
	public ILwm2mClient build() throws Lwm2mClientBuildFailException {
		return builder.build();
	}

}
