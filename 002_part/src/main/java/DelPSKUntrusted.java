/**
 * Unsigned variant of DelPSK, sent with id 0x4100.
 */
public class DelPSKUntrusted extends DelPSK{
	static final int CmdId = 0x00004100; 
        
        public DelPSKUntrusted(){cmd_id=CmdId;}
        
	protected Boolean isTrusted() {return false;}
}
