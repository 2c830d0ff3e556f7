package fi.elvelix.a1.system.cop.commands;

public interface ICopIoConfig {
	/* Digital outputs used as digital outputs (true) or open collector (false)*/
	static final int IOCONFIG_OUTPUT1=0x01;
	static final int IOCONFIG_OUTPUT1_DIGITAL=0x01;
	static final int IOCONFIG_OUTPUT1_OPEN_COLLECTOR=0x00;
	static final int IOCONFIG_OUTPUT2=0x02;
	static final int IOCONFIG_OUTPUT2_DIGITAL=0x02;
	static final int IOCONFIG_OUTPUT2_OPEN_COLLECTOR=0x00;
	/* update config & restart IO handling */
	static final int IOCONFIG_UPDATE_CONFIG=0x80;
	static final int IOCONFIG_UPDATE_CONFIG_NO=0x00;
	/** read analog values from Ain1 */
	static final int IOCONFIG_AD1=0x01;
	static final int IOCONFIG_AD1_ACTIVE=0x01;
	static final int IOCONFIG_AD1_INACTIVE=0x00;
	/** Read analog values from Ain2 */
	static final int IOCONFIG_AD2=0x02;
	static final int IOCONFIG_AD2_ACTIVE=0x02;
	static final int IOCONFIG_AD2_INACTIVE=0x00;
	/** Read analog values from Ain3 */
	static final int IOCONFIG_AD3=0x04;
	static final int IOCONFIG_AD3_ACTIVE=0x04;
	static final int IOCONFIG_AD3_INACTIVE=0x00;
	/** Read analog values from Ain4 */
	static final int IOCONFIG_AD4=0x08;
	static final int IOCONFIG_AD4_ACTIVE=0x08;
	static final int IOCONFIG_AD4_INACTIVE=0x00;
	/* virtual status(pin not used) */
	static final int IOCONFIG_PCNT1_STATUS=0x02;
	static final int IOCONFIG_PCNT1_ACTIVE=0x02;
	static final int IOCONFIG_PCNT1_INACTIVE=0x00;
	/* pulse counter status(virtual status)*/
	static final int IOCONFIG_PCNT_STATUS=0x02;
	static final int IOCONFIG_PCNT_ACTIVE=0x02;
	static final int IOCONFIG_PCNT_INACTIVE=0x00;
	/* pulse counter2 status(virtual status) */
	static final int IOCONFIG_PCNT2_STATUS=0x08;
	static final int IOCONFIG_PCNT2_ACTIVE=0x08;
	static final int IOCONFIG_PCNT2_INACTIVE=0x00;

	/* Digital Input interrupt configuration for Dig1 */
	static final int IOCONFIG_DIN1INT=0x03;
	static final int IOCONFIG_DIN1INT_NONE=0x00;
	static final int IOCONFIG_DIN1INT_NEGATIVE=0x01;
	static final int IOCONFIG_DIN1INT_POSITIVE=0x02;
	static final int IOCONFIG_DIN1INT_BOTH=0x03;
	/* Digital Input interrupt configuration for Dig 1 */
	static final int IOCONFIG_DIN_INT_NONE=0x00;
	static final int IOCONFIG_DIN_INT_NEGATIVE=0x01;
	static final int IOCONFIG_DIN_INT_POSITIVE=0x02;
	static final int IOCONFIG_DIN_INT_BOTH=0x03;
	/* Digital Input interrupt configuration for Dig2 */
	static final int IOCONFIG_DIN2INT=0x0C;
	static final int IOCONFIG_DIN2INT_NONE=0x00;
	static final int IOCONFIG_DIN2INT_NEGATIVE=0x04;
	static final int IOCONFIG_DIN2INT_POSITIVE=0x08;
	static final int IOCONFIG_DIN2INT_BOTH=0x0C;
	/* Digital Input interrupt configuration for Dig3 */
	static final int IOCONFIG_DIN3INT=0x30;
	static final int IOCONFIG_DIN3INT_NONE=0x00;
	static final int IOCONFIG_DIN3INT_NEGATIVE=0x10;
	static final int IOCONFIG_DIN3INT_POSITIVE=0x20;
	static final int IOCONFIG_DIN3INT_BOTH=0x30;
	/* Digital Input interrupt configuration for Dig4 */
	static final int IOCONFIG_DIN4INT=0xC0;
	static final int IOCONFIG_DIN4INT_NONE=0x00;
	static final int IOCONFIG_DIN4INT_NEGATIVE=0x40;
	static final int IOCONFIG_DIN4INT_POSITIVE=0x80;
	static final int IOCONFIG_DIN4INT_BOTH=0xC0;
	/* Digital Input interrupt configuration for Dig5 */
	static final int IOCONFIG_DIN5INT=0x300;
	static final int IOCONFIG_DIN5INT_NONE=0x00;
	static final int IOCONFIG_DIN5INT_NEGATIVE=0x100;
	static final int IOCONFIG_DIN5INT_POSITIVE=0x200;
	static final int IOCONFIG_DIN5INT_BOTH=0x300;
	/* Digital Input interrupt configuration for Dig6 */
	static final int IOCONFIG_DIN6INT=0xC00;
	static final int IOCONFIG_DIN6INT_NONE=0x00;
	static final int IOCONFIG_DIN6INT_NEGATIVE=0x400;
	static final int IOCONFIG_DIN6INT_POSITIVE=0x800;
	static final int IOCONFIG_DIN6INT_BOTH=0xC00;
	/* update dinint & restart interrupt handling */
	static final int IOCONFIG_DININT_UPDATE_CONFIG=0x8000;
	static final int IOCONFIG_DININT_UPDATE_CONFIG_NO=0x0000;
	/* IGN reference voltage levels */
	static final int IOCONFIG_AD_DIN_REF_NO_CHANGE=0x00;
	static final int IOCONFIG_AD_DIN_REF_LEVEL_1=0x01;
	static final int IOCONFIG_AD_DIN_REF_LEVEL_2=0x02;
	static final int IOCONFIG_AD_DIN_REF_LEVEL_3=0x03;
	static final int IOCONFIG_AD_DIN_REF_LEVEL_4=0x04;
	/* IGN DIN hysteresis */
	static final int IOCONFIG_DIN_HYSTERESIS_NO_CHANGE=0x00;
	static final int IOCONFIG_DIN_HYSTERESIS_1=0x01;
	static final int IOCONFIG_DIN_HYSTERESIS_2=0x02;
	/* Pulse counter DIN reference levels */
	static final int IOCONFIG_PCNT_DIN_REF_NO_CHANGE=0x00;
	static final int IOCONFIG_PCNT_DIN_REF_LEVEL_1=0x01;
	static final int IOCONFIG_PCNT_DIN_REF_LEVEL_2=0x02;
	static final int IOCONFIG_PCNT_DIN_REF_LEVEL_3=0x03;
	static final int IOCONFIG_PCNT_DIN_REF_LEVEL_4=0x04;

	/* Used to control IGN analog input threshold voltage */
	static final int IOCONFIG_DIN1_IGNITION=0x30;
	static final int IOCONFIG_DIN1_NORMAL=0x20;
}
