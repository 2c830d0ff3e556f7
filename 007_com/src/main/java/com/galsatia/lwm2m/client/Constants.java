package com.galsatia.lwm2m.client;

/**
 * define the constants used in the project
 * 
 * a name pattern is suggest for different category. prefix
 * <ul>
 * <li> VENDOR_XX define the constants for vendor
 * </ul>
 */
public class Constants {
	
	/**
	 * separator shared by Lwm2mPath.toString and by Lwm2mContext, which prefixes it to the request
	 * URI path, so it must stay the same "/" that Lwm2mPath(String) splits on.
	 */
	public static final String PATH_SEPARATOR = "/";
	
	/**
	 * int marker for "no value"; newSystemContext() without argument uses it as the server id. It
	 * must stay distinct from DEFAULT_CONTEXT_SERVER_ID (-2).
	 */
	public static final int INT_NULL = -1;

	/**
	 * object instance id for bootstrap server.
	 */
	public static final int BOOTSTRAP_SERVER_ID = 65535;
	
	/**
	 * irrelevant object instance id.
	 */
	public static final int IRRELEVANT_OBJECT_INSTANCE_ID = 65535;
	
	/**
	 * function: represent default context server id.
	 */
	public static final int DEFAULT_CONTEXT_SERVER_ID = -2;

	/**
	 * configuration item: vendor information, such as GEMALTO, CUSTOMER, etc.
	 * 
	 * <ul> this is a string.
	 * </ul>
	 */
	public static final String VENDOR = "VENDOR";

	/**
	 * one of the accepted values of the VENDOR configuration item.
	 */
	public static final String VENDOR_GEMALTO = "GEMALTO";
	
	/**
	 * the other accepted value of the VENDOR configuration item.
	 */
	public static final String VENDOR_CUSTOMER = "CUSTOMER";
	
	/**
	 * configuration item: the url value of the bootstrap server.
	 * 
	 * <ul> this is a string.
	 * </ul>
	 */
	public static final String BOOTSTRAP_SERVER_URL = "BOOTSTRAP_SERVER_URL";

	/**
	 * configuration item: secure setting of bootstrap server.
	 */
	public static final String BOOTSTRAP_SERVER_SEC_MODE = "BOOTSTRAP_SERVER_SEC_MODE";

	/**
	 * configuration item: the number of the LwM2M server that the module will
	 * register to.
	 */
	public static final String LWM2M_SERVER_NUM = "LWM2M_SERVER_NUM";

	/***
	 * configuration item: the client holdoff time.
	 */
	public static final String CLIENT_HOLDOFF_TIME = "CLIENT_HOLDOFF_TIME";
	
	/**
	 * configuration item: value for client exchange lifetime.
	 */
	public static final String EXCHANGE_LIFETIME = "EXCHANGE_LIFETIME";

	/***
	 * configuration item: the register holdoff time.
	 */
	public static final String REGISTER_HOLDOFF_TIME = "REGISTER_HOLDOFF_TIME";
	/**
	 * configuration item: client endpoint name, used as client
	 * registration name
	 * 
	 * <ul> this is a string.
	 * </ul>
	 */
	public static final String CLIENT_ENDPOINT_NAME = "CLIENT_ENDPOINT_NAME";
	
	/**
	 * configuration item: client version
	 */
	public static final String CLIENT_VERSION = "CLIENT_VERSION";

	/**
	 * configuration item: the observe minimum period value.
	 */
	public static final String DEFAULT_OBSERVE_MIN_PERIOD = "DEFAULT_OBSERVE_MIN_PERIOD";

	/**
	 * configuration item: whether single objects need to be instantiated by the client.
	 */
	public static final String NEED_INSTANTIATE_SINGLE_OBJECT = "NEED_INSTANTIATE_SINGLE_OBJECT";

	/**
	 * configuration item: whether data from unknown sources is forbidden.
	 */
	public static final String FORBIDDEN_DATA_FROM_UNKNOWN_SRC = "FORBIDDEN_DATA_FROM_UNKNOWN_SRC";
	
	/**
	 * configuration item: default permission setting.
	 */
	public static final String DEFAULT_PERMISSION = "DEFAULT_PERMISSION";
	
	/**
	 * configuration item: include the logger hierarchy level setting.
	 */
	public static final String LOGGER_LEVEL = "LOGGER_LEVEL";

	/***
	 * configuration item: the default media type
	 */
	public static final String DEFAULT_MEDIA_TYPE = "DEFAULT_MEDIA_TYPE";

	/**
	 * configuration item: the maximum retry times.
	 */
	public static final String MAX_RETRY_TIMES = "MAX_RETRY_TIMES";

	/**
	 * configuration item: the interval between a failed registration and retry
	 */
	public static final String REGISTER_RETRY_INTERVAL = "REGISTER_RETRY_INTERVAL";
	
	/**
	 * default location of the configuration file, given as a file URL rather than a plain path.
	 */
	public static final String DEFAULT_CONF_FILE = "file:///a:/LWM2M.conf";
	
	/**
	 * configuration item: the key storage type
	 */
	public static final String KEY_STORAGE_TYPE = "KEY_STORAGE_TYPE";

}
