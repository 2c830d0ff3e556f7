package com.galsatia.jrc;

/**
 * This class represends a result code or intermediate
 * result code depending on the function.
 * <P>
 * It it a combination composed of numeric value and
 * verbose value. The association is taken from the
 * V<number> interface_spec.<BR>
 * If the configuration should be that the V1 option
 * is used and the corresponding result code should be,
 * the verbose value shall be send.
 */
public class JRC_ResultCode
{
    /** OK <verbose>, <numeric> = 0*/
    public static final JRC_FinalResultCode OK                      = new JRC_FinalResultCode(0, "OK");
    
    /** CONNECT <verbose>, <numeric> = 1*/
    public static final JRC_ResultCodeHelper CONNECT                 = new JRC_ResultCodeHelper(1, "CONNECT");

    /** RING <verbose>, <numeric> = 2*/
    public static final JRC_ResultCodeHelper RING                    = new JRC_ResultCodeHelper(2, "RING");
    
    /** NO CARRIER <verbose>, <numeric> = 3*/
    public static final JRC_FinalResultCode NO_CARRIER               = new JRC_FinalResultCode(3, "NO CARRIER");
    
    /** ERROR <verbose>, <numeric> = 4*/
    public static final JRC_FinalResultCode ERROR                    = new JRC_FinalResultCode(4, "ERROR");
    
    /** NO DIALTONE <verbose>, <numeric> = 6*/
    public static final JRC_FinalResultCode NO_DIALTONE              = new JRC_FinalResultCode(6, "NO DIALTONE");
    
    /** BUSY <verbose>, <numeric> = 7*/
    public static final JRC_FinalResultCode BUSY                     = new JRC_FinalResultCode(7, "BUSY");
    
    /** NO ANSWER <verbose>, <numeric> = 8*/
    public static final JRC_FinalResultCode NO_ANSWER                = new JRC_FinalResultCode(8, "NO ANSWER");

    /** CONNECT 2400 <verbose>, <numeric> = 47*/
    public static final JRC_ResultCodeHelper CONNECT_2400            = new JRC_ResultCodeHelper( 47, "CONNECT 2400");

    /** CONNECT 4800 <verbose>, <numeric> = 48*/
    public static final JRC_ResultCodeHelper CONNECT_4800            = new JRC_ResultCodeHelper( 48, "CONNECT 4800");

    /** CONNECT 9600 <verbose>, <numeric> = 49*/
    public static final JRC_ResultCodeHelper CONNECT_9600            = new JRC_ResultCodeHelper( 49, "CONNECT 9600");

    /** CONNECT 14400 <verbose>, <numeric> = 50*/
    public static final JRC_ResultCodeHelper CONNECT_14400           = new JRC_ResultCodeHelper(50, "CONNECT 14400");
    
    /** CONNECT 28800 <verbose>, <numeric> = 51*/
    public static final JRC_ResultCodeHelper CONNECT_28800           = new JRC_ResultCodeHelper(51, "CONNECT 28800");
    
    /** CONNECT 32000 <verbose>, <numeric> = 52*/
    public static final JRC_ResultCodeHelper CONNECT_32000           = new JRC_ResultCodeHelper(52, "CONNECT 32000");

    /** CONNECT 56000 <verbose>, <numeric> = 53*/
    public static final JRC_ResultCodeHelper CONNECT_56000           = new JRC_ResultCodeHelper(53, "CONNECT 56000");
    
    /** CONNECT 64000 <verbose>, <numeric> = 54*/
    public static final JRC_ResultCodeHelper CONNECT_64000           = new JRC_ResultCodeHelper(54, "CONNECT 64000");
    
    /** <verbose>*/
    public static final JRC_ResultCodeHelper ALERTING                = new JRC_ResultCodeHelper( "ALERTING");
    
    /** <verbose>*/
    public static final JRC_ResultCodeHelper DIALING                = new JRC_ResultCodeHelper( "DIALING");
}
