/**
 * The bytes of a file (certificate, keystore or PSK entry) as read.
 */
class JsecParamFile extends JsecParam
{

    static final int JSEC_PARAM_ID = 0x0003;

    JsecParamFile(byte[] value)
    {
       param_id = JSEC_PARAM_ID;
       // Written unchanged, so binary content such as a keystore keeps every byte.
       param_data.writeBytes(value);
    }

}
