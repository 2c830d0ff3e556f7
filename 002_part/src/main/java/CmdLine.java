/*
 * Parses the command-line arguments as option/value pairs into a map, which the command classes
 * then read through getParam. Each option must be one of the fixed names in the set. For a
 * repeated option the last value wins, and an option that was not given reads back as null.
 */
import java.util.HashMap;
import java.util.HashSet;

//Command line management class
public class CmdLine{
	static final String OPT_CMD = "-cmd";
	static final String OPT_IMEI = "-imei";
	static final String OPT_ALIAS = "-alias";
	static final String OPT_KEYPASS = "-keypass";
	static final String OPT_KEYSTORE = "-keystore";
    static final String OPT_STOREPASSS = "-storepass";
    static final String OPT_FILENAME = "-filename";
    static final String OPT_KEYFILENAME = "-keyfilename";
    static final String OPT_DOMAIN = "-domain";
    static final String OPT_URLPORT = "-urlport";
    static final String OPT_ID = "-id";

    
    /**
     * Holds the accepted option names; any other option is rejected in the constructor.
     */
    HashSet optional = null; 
    HashMap  cmdvalue;
	    
    /**
     * Creates new CmdLine object
     *
     * @param	args string with command line parameters
     *
     * @exception  Exception 
     */
	public CmdLine(String[] args) throws Exception{
		optional = new HashSet();
		optional.add(OPT_CMD);
		optional.add(OPT_IMEI);
		optional.add(OPT_ALIAS);
		optional.add(OPT_KEYPASS);
		optional.add(OPT_KEYSTORE);
		optional.add(OPT_STOREPASSS);
		optional.add(OPT_FILENAME);
		optional.add(OPT_KEYFILENAME);
		optional.add(OPT_DOMAIN);
		optional.add(OPT_URLPORT);
		optional.add(OPT_ID);
                
        cmdvalue = new HashMap();
        
        if(args.length==0)
        	 throw new Exception("Illegal parameter or parameter is missing");
        // A lone -h or -help is reported by throwing an exception, not by a flag.
        if(args.length ==1 && (args[0].equals("-h") || args[0].equals("-help"))){ //just show help mode
        	 throw new Exception("--> ");
        }
        // An odd count means some option lacks its value; four arguments, for example, form two
        // pairs read at i=0 and i=2.
        if(args.length %2 != 0) throw new Exception("Wrong parameter count");

        int i=0;
        while(true)
        {
            // Only the option name is checked, so a value may itself start with '-'.
            if(!args[i].startsWith("-")) throw new Exception("Illegal parameter or parameter is missing"); 
            if(!optional.contains(args[i])) throw new Exception("Illegal parameter or parameter is missing");
            cmdvalue.put(args[i],args[i+1]);
            i = i+2;
            if(args.length>i) continue;
              break;
            }
	}
	    
    /**
     * Select parameter value comming from command line   
     *
     * @param	key name of parameter to get 	     
     *
     * @return String holding parameter value
     */	
	public String getParam(String key){
 		return (String)cmdvalue.get(key);
 	}    	
}
