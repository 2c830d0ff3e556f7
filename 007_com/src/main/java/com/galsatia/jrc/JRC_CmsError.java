/*
 * Defines the +CMS ERROR final result codes as eight shared constants numbered 300 to 500, each
 * handing the "+CMS ERROR: " prefix, its number and its message to JRC_FinalResultCode. The
 * constructor is public and the class is not final, so callers may create further codes. No method
 * here maps a number back to a constant.
 */
package com.galsatia.jrc;

public class JRC_CmsError extends JRC_FinalResultCode
{
  // === public ========================================================================

  public static final JRC_CmsError CMS_ME_FAILURE                 = new JRC_CmsError(300, "ME failure");
  public static final JRC_CmsError CMS_SMS_ME_RESERVED            = new JRC_CmsError(301, "SMS service of ME reserved");
  public static final JRC_CmsError CMS_OP_NOT_ALLOWED             = new JRC_CmsError(302, "operation not allowed");
  public static final JRC_CmsError CMS_OP_NOT_SUPPORTED           = new JRC_CmsError(303, "operation not supported");
  public static final JRC_CmsError CMS_INVALID_PDU_MODE_PARM      = new JRC_CmsError(304, "invalid PDU mode parameter");
  public static final JRC_CmsError CMS_INVALID_TEXT_MODE_PARM     = new JRC_CmsError(305, "invalid text mode parameter");
  public static final JRC_CmsError CMS_SIM_NOT_INSERTED           = new JRC_CmsError(310, "SIM not inserted");
  public static final JRC_CmsError CMS_UNKNOWN                    = new JRC_CmsError(500, "unknown error");

  // === private =======================================================================

  private static final String    m_prefix = "+CMS ERROR: ";
  
  // === methods =======================================================================

  public JRC_CmsError(int errorCode, String errorMessage)
  {
    // m_prefix is a compile-time constant, so it already holds its text when the static constants
    // above call this constructor during class initialization.
    super(m_prefix, errorCode, errorMessage);
  }
}
