/**
 * The module's IMEI as ASCII bytes; the first parameter of a trusted command.
 */
class JsecParamImei extends JsecParam
{

    static final int JSEC_PARAM_ID = 0x0001;

    JsecParamImei(String value)
    {
       param_id = JSEC_PARAM_ID;
       // An IMEI is decimal digits, so each character becomes exactly one byte.
       param_data.writeBytes(value.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

}
