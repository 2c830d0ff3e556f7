/*
 * Defines the +CME ERROR final result codes as shared constants, each handing the "+CME ERROR: "
 * prefix, its number and its message to the JRC_FinalResultCode superclass. The constructor is
 * private, so new objects arise only from the constant initializers or from the two-argument
 * factory. getCmeError(int) turns a received number back into the matching constant through a
 * switch, while getCmeError(int, String) builds a fresh object that is not one of the constants. A
 * reference comparison against a constant therefore only succeeds for results of the one-argument
 * lookup.
 */
package com.galsatia.jrc;

public final class JRC_CmeError extends JRC_FinalResultCode 
{  
  // === public ========================================================================

  public static final JRC_CmeError CME_PHONE_FAILURE              = new JRC_CmeError(0, "phone failure");
  /**
   * Each constant passes its number and text to the private constructor, and that same number is
   * the case label that getCmeError(int) uses to map back to this object.
   */
  public static final JRC_CmeError CME_NO_CONNECTION_TO_PHONE     = new JRC_CmeError(1, "no connection to phone");
  public static final JRC_CmeError CME_PHONE_ADAPTER_LINK_RESERVED= new JRC_CmeError(2, "phone adapter link reserved");
  public static final JRC_CmeError CME_OPERATION_NOT_ALLOWED      = new JRC_CmeError(3, "operation not allowed");
  public static final JRC_CmeError CME_OPERATION_NOT_SUPPORTED    = new JRC_CmeError(4, "operation not supported");
  public static final JRC_CmeError CME_PH_SIM_PIN_REQUIRED        = new JRC_CmeError(5, "PH-SIM PIN required");
  public static final JRC_CmeError CME_PH_FSIM_PIN_REQUIRED       = new JRC_CmeError(6, "PH-FSIM PIN required");
  public static final JRC_CmeError CME_PH_FSIM_PUK_REQUIRED       = new JRC_CmeError(7, "PH-FSIM PUK required");
  /**
   * Codes 10 to 18 cover the SIM; 11 and 12, and likewise 17 and 18, pair a PIN request with its
   * PUK request.
   */
  public static final JRC_CmeError CME_SIM_NOT_INSERTED           = new JRC_CmeError(10, "SIM not inserted");
  public static final JRC_CmeError CME_SIM_PIN_REQUIRED           = new JRC_CmeError(11, "SIM PIN required");
  public static final JRC_CmeError CME_SIM_PUK_REQUIRED           = new JRC_CmeError(12, "SIM PUK required");
  public static final JRC_CmeError CME_SIM_FAILURE                = new JRC_CmeError(13, "SIM failure");
  public static final JRC_CmeError CME_SIM_BUSY                   = new JRC_CmeError(14, "SIM busy");
  public static final JRC_CmeError CME_SIM_WRONG                  = new JRC_CmeError(15, "SIM wrong");
  public static final JRC_CmeError CME_INCORRECT_PASSWORD         = new JRC_CmeError(16, "incorrect password");
  public static final JRC_CmeError CME_SIM_PIN2_REQUIRED          = new JRC_CmeError(17, "SIM PIN2 required");
  public static final JRC_CmeError CME_SIM_PUK2_REQUIRED          = new JRC_CmeError(18, "SIM PUK2 required");
  /**
   * Codes 20 to 27 report memory problems and strings that are too long or hold invalid
   * characters.
   */
  public static final JRC_CmeError CME_MEMORY_FULL                = new JRC_CmeError(20, "memory full");
  public static final JRC_CmeError CME_INVALID_INDEX              = new JRC_CmeError(21, "invalid index");
  public static final JRC_CmeError CME_NOT_FOUND                  = new JRC_CmeError(22, "not found");
  public static final JRC_CmeError CME_MEMORY_FAILURE             = new JRC_CmeError(23, "memory failure");
  public static final JRC_CmeError CME_TEXT_STRING_TOO_LONG       = new JRC_CmeError(24, "text string too long");
  public static final JRC_CmeError CME_INVALID_CHARS_IN_TEXT_STRING= new JRC_CmeError(25, "invalid characters in text string");
  public static final JRC_CmeError CME_DIAL_STRING_TOO_LONG       = new JRC_CmeError(26, "dial string too long");
  public static final JRC_CmeError CME_INVALID_CHARS_IN_DIAL_STRING= new JRC_CmeError(27, "invalid characters in dial string");
  /**
   * Codes 30 to 32 report problems with network service.
   */
  public static final JRC_CmeError CME_NO_NETWORK_SERVICE         = new JRC_CmeError(30, "no network service");
  public static final JRC_CmeError CME_NETWORK_TIMEOUT            = new JRC_CmeError(31, "network timeout");
  public static final JRC_CmeError CME_EMERGENCY_CALLS_ONLY       = new JRC_CmeError(32, "network not allowed - emergency calls only");
  /**
   * Codes 40 to 47 alternate PIN and PUK requests for each personalization kind, and 48 asks for
   * the master phone code.
   */
  public static final JRC_CmeError CME_NET_PIN_REQUIRED           = new JRC_CmeError(40, "network personalization PIN required");
  public static final JRC_CmeError CME_NET_PUK_REQUIRED           = new JRC_CmeError(41, "network personalization PUK required");
  public static final JRC_CmeError CME_NET_SUBSET_PIN_REQUIRED    = new JRC_CmeError(42, "network subset personalization PIN required");
  public static final JRC_CmeError CME_NET_SUBSET_PUK_REQUIRED    = new JRC_CmeError(43, "network subset personalization PUK required");
  public static final JRC_CmeError CME_SERVICE_PROVIDER_PIN_REQUIRED = new JRC_CmeError(44, "service provider personalization PIN required");
  public static final JRC_CmeError CME_SERVICE_PROVIDER_PUK_REQUIRED = new JRC_CmeError(45, "service provider personalization PUK required");
  public static final JRC_CmeError CME_CORPORATE_PIN_REQUIRED     = new JRC_CmeError(46, "corporate personalization PIN required");
  public static final JRC_CmeError CME_CORPORATE_PUK_REQUIRED     = new JRC_CmeError(47, "corporate personalization PUK required");
  public static final JRC_CmeError CME_MASTER_PHONE_CODE_REQUIRED = new JRC_CmeError(48, "PH-SIM PUK (master phone code) required");
  public static final JRC_CmeError CME_INCORRECT_PARAMETERS       = new JRC_CmeError(50, "Incorrect parameters");
  public static final JRC_CmeError CME_UNKNOWN                    = new JRC_CmeError(100, "unknown");
  /**
   * Above CME_UNKNOWN at 100 the codes are sparse; 103 to 113 concern what the network allows, and
   * 148 to 150 concern GPRS and PDP.
   */
  public static final JRC_CmeError CME_ILLEGAL_MS                 = new JRC_CmeError(103, "illegal MS");
  public static final JRC_CmeError CME_ILLEGAL_ME                 = new JRC_CmeError(106, "illegal ME");
  public static final JRC_CmeError CME_GPRS_SERVICE_NOT_ALLOWED   = new JRC_CmeError(107, "GPRS services not allowed");
  public static final JRC_CmeError CME_PLMN_NOT_ALLOWED           = new JRC_CmeError(111, "PLMN not allowed");
  public static final JRC_CmeError CME_LOCATION_AREA_NOT_ALLOWED  = new JRC_CmeError(112, "location area not allowed");
  public static final JRC_CmeError CME_ROAMING_NOT_ALLOWED_IN_LOCATION_AREA = new JRC_CmeError(113, "roaming not allowed in this location area");
  public static final JRC_CmeError CME_UNSPECIFIED_GPRS_ERROR     = new JRC_CmeError(148, "unspecified GPRS error");
  public static final JRC_CmeError CME_PDP_AUTH_FAILURE           = new JRC_CmeError(149, "PDP authentication failure");
  public static final JRC_CmeError CME_INVALID_MOBILE_CLASS       = new JRC_CmeError(150, "invalid mobile class");
  /**
   * 256 and 650 lie far beyond the rest, yet each still has its own case in getCmeError(int).
   */
  public static final JRC_CmeError CME_OPERATION_TEMPORARY_NOT_ALLOWED = new JRC_CmeError(256, "operation temporary not allowed");
  public static final JRC_CmeError CME_RESOLVE_HOSTNAME_FAILURE   = new JRC_CmeError(650, "resolve host name failure");

  // === private =======================================================================

  private static final String    m_prefix = "+CME ERROR: ";

  // === methods =======================================================================

  private JRC_CmeError(int errorCode, String errorMessage)
  {
    // m_prefix is declared below the constants, but as a static final String set from a literal it
    // is a compile-time constant, so it already holds its text while the constants above are built
    // during class initialization. If it were computed at run time instead, every constant would
    // receive null as its prefix.
    super(m_prefix, errorCode, errorMessage);
  }

  /**
   * Returns a new object on every call, even when the number matches a constant; for example
   * getCmeError(3, "operation not allowed") is a different object from CME_OPERATION_NOT_ALLOWED,
   * so an == test against it fails. Callers can use this for codes that the lookup below does not
   * know.
   */
  public static JRC_CmeError getCmeError(int errorCode, String errorMessage)
  {
    return new JRC_CmeError(errorCode, errorMessage);
  }

  /**
   * Maps a numeric code to its shared constant. The codes have gaps, such as 8, 9, 19, 49, 101 and
   * 257, and any code without a case returns null, so callers must check the result.
   */
  public static JRC_CmeError getCmeError(int errorCode)
  {
    // There is no default branch in the switch, so this initial null is what a number without a
    // case leaves behind.
    JRC_CmeError cmeError = null;

    // Each case picks the constant built with the same number, e.g. 21 gives CME_INVALID_INDEX and
    // 650 gives CME_RESOLVE_HOSTNAME_FAILURE. A new constant also needs a case here, or it cannot
    // be found by its number.
    switch(errorCode)
    {
      case 0:
        cmeError = CME_PHONE_FAILURE;
        break;
      case 1:
        cmeError = CME_NO_CONNECTION_TO_PHONE;
        break;
      case 2:
        cmeError = CME_PHONE_ADAPTER_LINK_RESERVED;
        break;
      case 3:
        cmeError = CME_OPERATION_NOT_ALLOWED;
        break;
      case 4:
        cmeError = CME_OPERATION_NOT_SUPPORTED;
        break;
      case 5:
        cmeError = CME_PH_SIM_PIN_REQUIRED;
        break;
      case 6:
        cmeError = CME_PH_FSIM_PIN_REQUIRED;
        break;
      case 7:
        cmeError = CME_PH_FSIM_PUK_REQUIRED;
        break;
      case 10:
        cmeError = CME_SIM_NOT_INSERTED;
        break;
      case 11:
        cmeError = CME_SIM_PIN_REQUIRED;
        break;
      case 12:
        cmeError = CME_SIM_PUK_REQUIRED;
        break;
      case 13:
        cmeError = CME_SIM_FAILURE;
        break;
      case 14:
        cmeError = CME_SIM_BUSY;
        break;
      case 15:
        cmeError = CME_SIM_WRONG;
        break;
      case 16:
        cmeError = CME_INCORRECT_PASSWORD;
        break;
      case 17:
        cmeError = CME_SIM_PIN2_REQUIRED;
        break;
      case 18:
        cmeError = CME_SIM_PUK2_REQUIRED;
        break;
      case 20:
        cmeError = CME_MEMORY_FULL;
        break;
      case 21:
        cmeError = CME_INVALID_INDEX;
        break;
      case 22:
        cmeError = CME_NOT_FOUND;
        break;
      case 23:
        cmeError = CME_MEMORY_FAILURE;
        break;
      case 24:
        cmeError = CME_TEXT_STRING_TOO_LONG;
        break;
      case 25:
        cmeError = CME_INVALID_CHARS_IN_TEXT_STRING;
        break;
      case 26:
        cmeError = CME_DIAL_STRING_TOO_LONG;
        break;
      case 27:
        cmeError = CME_INVALID_CHARS_IN_DIAL_STRING;
        break;
      case 30:
        cmeError = CME_NO_NETWORK_SERVICE;
        break;
      case 31:
        cmeError = CME_NETWORK_TIMEOUT;
        break;
      case 32:
        cmeError = CME_EMERGENCY_CALLS_ONLY;
        break;
      case 40:
        cmeError = CME_NET_PIN_REQUIRED;
        break;
      case 41:
        cmeError = CME_NET_PUK_REQUIRED;
        break;
      case 42:
        cmeError = CME_NET_SUBSET_PIN_REQUIRED;
        break;
      case 43:
        cmeError = CME_NET_SUBSET_PUK_REQUIRED;
        break;
      case 44:
        cmeError = CME_SERVICE_PROVIDER_PIN_REQUIRED;
        break;
      case 45:
        cmeError = CME_SERVICE_PROVIDER_PUK_REQUIRED;
        break;
      case 46:
        cmeError = CME_CORPORATE_PIN_REQUIRED;
        break;
      case 47:
        cmeError = CME_CORPORATE_PUK_REQUIRED;
        break;
      case 48:
        cmeError = CME_MASTER_PHONE_CODE_REQUIRED;
        break;
      case 50:
        cmeError = CME_INCORRECT_PARAMETERS;
        break;
      case 100:
        cmeError = CME_UNKNOWN;
        break;
      case 103:
        cmeError = CME_ILLEGAL_MS;
        break;
      case 106:
        cmeError = CME_ILLEGAL_ME;
        break;
      case 107:
        cmeError = CME_GPRS_SERVICE_NOT_ALLOWED;
        break;
      case 111:
        cmeError = CME_PLMN_NOT_ALLOWED;
        break;
      case 112:
        cmeError = CME_LOCATION_AREA_NOT_ALLOWED;
        break;
      case 113:
        cmeError = CME_ROAMING_NOT_ALLOWED_IN_LOCATION_AREA;
        break;
      case 148:
        cmeError = CME_UNSPECIFIED_GPRS_ERROR;
        break;
      case 149:
        cmeError = CME_PDP_AUTH_FAILURE;
        break;
      case 150:
        cmeError = CME_INVALID_MOBILE_CLASS;
        break;
      case 256:
        cmeError = CME_OPERATION_TEMPORARY_NOT_ALLOWED;
        break;
      case 650:
        cmeError = CME_RESOLVE_HOSTNAME_FAILURE;
        break;
    }

    // Any non-null result is one of the shared constants above, so callers may compare it with ==
    // against those fields.
    return(cmeError);
  }
}
