/**
 * The SHA1withRSA signature over the command id, count and parameters; always the last parameter.
 */
class JsecParamSignature extends JsecParam
{

    static final int JSEC_PARAM_ID = 0x0006;

    JsecParamSignature(byte[] value)
    {
       param_id = JSEC_PARAM_ID;
       // Signature bytes go in as given; their length equals the RSA key's modulus size.
       param_data.writeBytes(value);
    }

}
