/**
 * The PSK's "host:port", "port" or "default" as ASCII bytes.
 */
class JsecParamUrlPort extends JsecParam
{

    static final int JSEC_PARAM_ID = 0x0007;

    JsecParamUrlPort(String value)
    {
       param_id = JSEC_PARAM_ID;
       // The text is not checked here; all three forms are encoded the same way.
       param_data.writeBytes(value.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

}
