/**
 * A file name without path (or the alias to delete) as ASCII bytes.
 */
class JsecParamFileName extends JsecParam
{

    static final int JSEC_PARAM_ID = 0x0004;

    JsecParamFileName(String value)
    {
       param_id = JSEC_PARAM_ID;
       // getBytes(Charset) replaces characters outside US-ASCII rather than rejecting them.
       param_data.writeBytes(value.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

}
