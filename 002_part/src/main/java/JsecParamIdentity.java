/**
 * The PSK identity as ASCII bytes.
 */
class JsecParamIdentity extends JsecParam
{

    static final int JSEC_PARAM_ID = 0x0008;

    JsecParamIdentity(String value)
    {
       param_id = JSEC_PARAM_ID;
       // A null identity throws NullPointerException here, before any bytes are written.
       param_data.writeBytes(value.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

}
