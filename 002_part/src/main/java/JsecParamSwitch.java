/**
 * Parameter 0x0002 holding one byte: 1 for on, 0 for off.
 */
class JsecParamSwitch extends JsecParam
{

    static final int JSEC_PARAM_SWITCH = 0x0002;

    JsecParamSwitch(boolean bParamSwitch)
    {
       param_id = JSEC_PARAM_SWITCH;
       param_data.write(bParamSwitch?1:0);
    }

}
