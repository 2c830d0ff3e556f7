/**
 * Parameter 0x0009 holding one byte: 1 for the customer domain, 0 otherwise.
 */
class JsecParamDomainCustomerSwitch extends JsecParam {

	static final int JSEC_PARAM_SWITCH = 0x0009;

	JsecParamDomainCustomerSwitch(boolean isCustomerDomain) {
		param_id = JSEC_PARAM_SWITCH;
		param_data.write(isCustomerDomain ? 1 : 0);
	}

}
