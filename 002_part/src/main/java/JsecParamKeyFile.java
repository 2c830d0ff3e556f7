/**
 * The bytes of the private key file that goes with a client certificate.
 */
class JsecParamKeyFile extends JsecParam
{

    static final int JSEC_PARAM_ID = 0x0005;

    JsecParamKeyFile(byte[] value)
    {
       param_id = JSEC_PARAM_ID;
       // Key file bytes go in unchanged; no text encoding is applied.
       param_data.writeBytes(value);
    }

}
