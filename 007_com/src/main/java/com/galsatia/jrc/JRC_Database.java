package com.galsatia.jrc;

import com.galsatia.jat.JRC_NativeFeatures;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.IllegalModeException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * JRC parameter data (variable) storage operations and data persistency management
 * <P>
 * Parameter values are kept in a hash table (key = pdb parameter tag). Parameters which
 * are stored non-volatile are additionally written into xml configuration files below
 * the JRC directory; these files are read again on application start and their values
 * are put into the database of newly created contexts.
 * @see JRC_Database#getValueAsInteger(JRC_Context, String)
 * @see JRC_Database#getValueAsString(JRC_Context, String)
 */
public class JRC_Database
{
   // --- implementation specific definitions ---
   private Hashtable m_database = new Hashtable();  // Hash map: [key]=[value object]
   private JRC_Log m_log = JRC_Log.getLogger("core.db");

   /**
    * Persistence configuration data (on application start/software reset)
    * Hash map: [configKey]=[array of configValues]
    * =NULL when it could not be built on onAppStart()
    */
   private static Hashtable m_fileList_OnAppStart = null;
   /**
    * Persistence configuration data (on ATZ)
    * Vector of file paths
    */
   private static Vector m_fileList_OnATZ = null;

   /**
    * Eagerly created, so getInstance() never returns null; onContextCreation() puts single-value
    * parameters into this global instance.
    */
   private static JRC_Database m_singleton = new JRC_Database();
   
   /**
    * Appended to every path passed to Connector.open() in this class, so each directory, file and
    * stream is opened with this suffix.
    */
   private static final String SKIPPING_PERMISSION_STRING = "-!skipPermission";     

   public static final String m_xmlFileExt="."+"xml";
   // parameter/data storage keys (prefixes)
   public static final String m_pdpParamTagPrefix="pdb.";
   /**
    * Length of "pdb." is 4; the name pattern checks search for the persistence tag from index 5
    * onwards, past the prefix and at least one more character.
    */
   public static final int m_pdpParamTagPrefixLen=m_pdpParamTagPrefix.length();
   // persistency options key sub-suffixes
   public static final String m_parmCfgFileAppStartTag = "~pwr";
   /**
    * Tags are appended to the pdb tag in the order ~atz then ~pwr, so a parameter with both flags
    * yields "pdb.<name>~atz~pwr".
    */
   public static final String m_parmCfgFileOnAtzTag = "~atz";
   // data file version
   private final static int xmlDataOnFileVersion = 1;
   // temp. storage filled while parsing a configuration file
   private xmlDataOnFile readXmlDataOnFile = null;
   
   /**
    * Callback run by visitAllDirsAndFiles() for each regular file; returning false makes the
    * traversal stop and report failure.
    */
   private interface fileActionIf
   {
     boolean fileAction(String cfgFileDirPath, FileConnection currFile);  
   }
   /**
    * Collects the values of every file named "pdb.*~pwr*.xml" into m_fileList_OnAppStart, keyed by
    * the pdb tag read from the file content, not by the file name.
    */
   class onAppStartFileAction implements fileActionIf
   {
     public boolean fileAction(String cfgFileDirPath, FileConnection currFile)
     {
       if (cfgFileDirPath==null || currFile==null)
       {  // (rather) hard sw fault
          new JRC_DevAssert().fail();
          return false;
       }
       String fileName=currFile.getName(); // object or null resp. SecurityException
       if (fileName==null )
       {  // (rather) hard sw fault
          new JRC_DevAssert().fail();
          return false;
       }
       // A file that does not match the pattern is skipped with true, so unrelated files never
       // stop the traversal.
       if (!fileName.startsWith(m_pdpParamTagPrefix) ||
           !fileName.endsWith(m_xmlFileExt) ||
           fileName.indexOf(m_parmCfgFileAppStartTag,JRC_Database.m_pdpParamTagPrefixLen+1)==-1
          )
       {  // this file does not satisfy the file name pattern
          // nothing to do
          return true;
       }
       // take this file into account
       if (m_fileList_OnAppStart==null)
       {  // (rather) hard sw fault
          new JRC_DevAssert().fail();
          return false;
       }
       // reads this file and:
       // - if exception/error is raised - currFile is safely ignored
       // - otherwise pdpParamTag attribute and values array are stored into "m_fileList_OnAppStart"
       xmlDataOnFile fileData=JRC_Database.this.readConfigFile(currFile);
       // check result and adapt list as needed
       if ( fileData!=null && fileData.m_status && 
            fileData.m_pdbParamTag!=null &&
            fileData.m_valArr!=null && fileData.m_valArr.length>0
          )
       {
	     // A later file with the same pdb tag replaces the earlier entry; which one wins depends
	     // on the listing order.
	     JRC_Database.m_fileList_OnAppStart.put(fileData.m_pdbParamTag, fileData.m_valArr);
       }
       return true;
     }
   
   }
   
   /**
    * Only records the paths of "pdb.*~atz*.xml" files in m_fileList_OnATZ; their content is not
    * read here.
    */
   class onAtzFileAction implements fileActionIf
   {
     public boolean fileAction(String cfgFileDirPath, FileConnection currFile)
     {
       if (cfgFileDirPath==null || currFile==null)
       {  // (rather) hard sw fault
          new JRC_DevAssert().fail();
          return false;
       }
       String fileName=currFile.getName(); // object or null resp. SecurityException

       if (fileName==null )
       {  // (rather) hard sw fault
          new JRC_DevAssert().fail();
          return false;
       }
       if (!fileName.startsWith(m_pdpParamTagPrefix) ||
           !fileName.endsWith(m_xmlFileExt) ||
           fileName.indexOf(m_parmCfgFileOnAtzTag,JRC_Database.m_pdpParamTagPrefixLen+1)==-1
          )
       {  // this file does not satisfy the file name pattern
          // nothing to do
          return true;
       }
       // m_fileList_OnATZ is only allocated by onAtzCommand(); without it the path is lost, but
       // true is still returned so the traversal goes on.
       if (m_fileList_OnATZ!=null)
       {
          m_fileList_OnATZ.addElement(cfgFileDirPath);        
       }
       else
       {  // (rather) hard sw fault
          new JRC_DevAssert().fail();
       }
       
       return true;
     }
   
   }

   /**
    * Get singleton reference
    * @return the global database
    */
   public static JRC_Database getInstance()
   {
     return m_singleton;
   }

   /**
    * Return Database object of given context
    */
   public static JRC_Database getInstance(JRC_Context ctx)
   {
     return ctx.getDatabase();
   }

   /**
    * Store integer (numeric) value to parameter data element
    * @param ctx - current JRC context
    * @param param - (non-display/non-text) parameter
    * @param valueToStore - value to be stored
    * @param multiInstance - this parameter may have multiple instances?
    */
   public boolean setValueAsInteger(JRC_Context ctx, JRC_ParameterNumeric param, int valueToStore, boolean multiInstance)
   {
     // Boxes the value and delegates, so both overloads follow the same storage order.
     return setValueAsInteger(ctx, param, new Integer(valueToStore), multiInstance);
   }

   /**
    * Store integer (numeric) value to parameter data element
    * @param ctx - current JRC context
    * @param param - (non-display/non-text) parameter
    * @param valueToStore - value to be stored (not being NULL)
    * @param multiInstance - this parameter may have multiple instances?
    */
   public boolean setValueAsInteger(JRC_Context ctx, JRC_ParameterNumeric param, Integer valueToStore, boolean multiInstance)
   {
	 JRC_IoDevice ost=null;
	 boolean valStored=false;
	 if (ctx==null || param==null || valueToStore==null)
	 {
		// (rather) hard sw fault
		new JRC_DevAssert().fail();
		return false;
	 }
   String pdpParamTag=param.getPdbParamTag();
   if ( pdpParamTag==null )
	 {
       new JRC_DevAssert().fail();
	   return false;
	 }
   // A null context was rejected above, so ost comes from a valid context here.
   ost=ctx.getIoDevice();
   // store parameter value (if needed to get it persisted in NV data or text file)
   if (!JRC_Factory.getInstance().setDataAsInteger(ost, pdpParamTag, valueToStore))
   { // device storage is not applicable for this parameter
     if (param.storedNonVolatile())
     {
   	   if (param.getParamAtcCategory()!=null)
   	   {
   	     // For a persistent parameter the RAM copy is updated only after the file write succeeds,
   	     // so RAM never holds a value that failed to persist.
   	     valStored=storeParameterValuePersistent(ctx, param, valueToStore, 
   	    		                                true, multiInstance);
   	   }
   	   else
   	   {
   	     // (rather) hard sw fault: non-volatile storage required but category missing
   	     new JRC_DevAssert().fail(); 
   	   }
     }
     else
     {  // only into RAM required
   	   // A volatile parameter is always stored in RAM only and never written to a file.
   	   valStored = true;
     }     	   
     if (valStored)
     {
  	   // store value also into RAM
       storeValueNonPersistent(pdpParamTag, valueToStore);
     }
   }
   else
   { // storing done by the device, so nothing to do here
     // When the device has stored the value the hash table is not touched, so a later read returns
     // the device value first anyway.
     valStored = true;
   }     
   //
   return valStored;
   }
   
   /**
    * Store string (alphanumeric, free) character sequence to data element associated with
    * some parameter.
    * @param ctx - current JRC context
    * @param param - (non-display/non-text) parameter
    * @param valueToStore - value string to be stored (not being NULL)
    * @param multiInstance - this parameter may have multiple instances?    
    */
   public boolean setValueAsString(JRC_Context ctx, JRC_ParameterString param, String valueToStore, boolean multiInstance)
   {
   JRC_IoDevice ost=null;
   boolean valStored=false;
   if (ctx==null || param==null || valueToStore==null)
   {
      // (rather) hard sw fault
      new JRC_DevAssert().fail();
 	  return false;
   }
   String pdpParamTag=param.getPdbParamTag();
   if ( pdpParamTag==null )
   {
	  new JRC_DevAssert().fail();
      return false;
   }
   // Same order as setValueAsInteger(): device first, then file (when non-volatile), then RAM.
   ost=ctx.getIoDevice();
   // store parameter value (if needed to get it persisted in NV data or text file)
   if (!JRC_Factory.getInstance().setDataAsString(ost, pdpParamTag, valueToStore))
   { // device storage is not applicable for this parameter
     if (param.storedNonVolatile())
     {
    	if (param.getParamAtcCategory()!=null)
    	{
    	  valStored=storeParameterValuePersistent(ctx, param, valueToStore, false, multiInstance);
    	}
    	else
    	{   // (rather) hard sw fault: non-volatile storage required but category missing
    	    new JRC_DevAssert().fail(); 
    	}
     }
     else
     {  // only into RAM required
    	valStored = true;
     }     	   
     if (valStored)
     {
   	   // store value also into RAM
       storeValueNonPersistent(pdpParamTag, valueToStore);
     }
  }
  else
  { // storing done by the device, so nothing to do here
    valStored = true;
  }              
  return valStored;
  }  
  
  /**
   * Get value of a given parameter as integer 
   * @param ctx
   * @param pdpaParamTag - use dedicated constant for parameter! (can be =NULL)
   * @return the value or NULL if not found or not an integer
   */
  public Integer getValueAsInteger(JRC_Context ctx, String pdpaParamTag)
  {
    JRC_IoDevice ost=null;
	if (ctx!=null)
	{
		ost=ctx.getIoDevice();
	}
	
	// A null context gives a null device; the factory is still asked first, and a value it returns
	// overrides the hash table.
	Integer numValue = JRC_Factory.getInstance().getDataAsInteger(ost, pdpaParamTag);
	if (numValue!=null)
	{
		return numValue;
	}
	// Hashtable.containsKey() throws NullPointerException for a null key, even though the comment
	// above says the tag may be null.
	if (m_database.containsKey(pdpaParamTag)) /* not NULL */
	{
		try {
			// A value stored as a String under this key makes the cast fail; that case is reported
			// as not found (null).
			numValue=(Integer)m_database.get(pdpaParamTag);
			return numValue;
		} catch (ClassCastException e) {
		}
	}
	return null;
  }
  
  /**
   * Get value of a given parameter as string 
   * @param ctx
   * @param pdpaParamTag - use dedicated constant for parameter! (can be =NULL)
   * @return the value or NULL if not found or not a string
   */
  public String getValueAsString(JRC_Context ctx, String pdpaParamTag)
  {
    JRC_IoDevice ost=null;
	if (ctx!=null)
	{
		ost=ctx.getIoDevice();
	}
	
	// Same lookup order as getValueAsInteger(): device value first, then the RAM hash table.
	String strValue = JRC_Factory.getInstance().getDataAsString(ost, pdpaParamTag);
	if (strValue!=null)
	{
		return strValue;
	}
	
	if (m_database.containsKey(pdpaParamTag)) /* not NULL */
	{
		try {
			// A value stored as an Integer under this key makes the cast fail; that case is
			// reported as not found (null).
			strValue=(String)m_database.get(pdpaParamTag);
			return strValue;
		} catch (ClassCastException e) {
		}
	}
	
	return null;
  }

  //----  local aux. methods -----
  
  /**
   * Store object with given key into hash table 
   * @param key - the key string to be used for the object to be associated with (!=NULL)
   * @param obj - object containing the values for given key (!=NULL)
   */
  private void storeValueNonPersistent(String key, Object obj)
  {
	// Enforces one value type per key: switching a key between Integer and String throws
	// JRC_Exception instead of silently changing its type.
	if (m_database.containsKey(key))
	{
	  // compare if classes match
      if ( !m_database.get(key).getClass().equals(obj.getClass()) )  // different objects
      {
       throw new JRC_Exception("value in database differs in type");
      }
	}
    m_database.put(key, obj);
  }
  
  //---- methods for accessing/maintaining parameter persistence ----
  
  /**
   * Read and decode content of all (xml) configuration data files to be restored on application start.
   * Called on application start-up.
   * @return false if the configuration directories could not be visited
   */
  public synchronized boolean onAppStart()
  {
    // allocate list to save parameter data from files
    m_fileList_OnAppStart=new Hashtable();
    // visit recursively the all configuration files (under JRC main directory)
    String cfgFileDirPath=getConfigFilePath(null, null);
    // Each call allocates a new list, so a second onAppStart() discards what the previous run
    // collected.
    boolean act = visitAllDirsAndFiles(cfgFileDirPath, new onAppStartFileAction());
    if (!act)
    {
  	  // hard sw fault (JRC dirs could not be opened or created)
  	  new JRC_DevAssert().fail(); 
  	  // invalidate m_fileList_OnAppStart, so subsequent onContextCreation() will not have an effect
  	  m_fileList_OnAppStart=null;
    }
    // On failure the list is set back to null, so every later onContextCreation() asserts and
    // returns false.
    return act;
  }
  
  /**
   * Put appropriate saved data from configuration data files (xml files) 
   * to a new JRC context.
   * Called on new AT command processor context creation.
   * <p>That includes:
   * - single value parameters are stored into the global Database instance
   * - for multi instance parameters the value of this context's unique index
   *   is stored into the new context Database instance 
   * @param newContext - context to be used as target of parameter value copy
   */
  public synchronized boolean onContextCreation(JRC_Context newContext)
  {
    if (newContext==null)
    {
      // hard sw fault: contextCreation() misuse 
      new JRC_DevAssert().fail(); 
      return false;
    }
    // onAppStart() has to run first and succeed; until then no saved values can be applied.
    if ( m_fileList_OnAppStart == null) 
    {
        // hard sw fault: Database cannot provide list of saved parameter data (powerup/pwr) 
        new JRC_DevAssert().fail();
        return false;
    }
    
    String paramTag;
    // collect list entries which shall be used for current context from list "m_fileList_OnAppStart"
    Enumeration entries = m_fileList_OnAppStart.keys();
    while (entries.hasMoreElements()) 
	{
       paramTag=null;
       try {
		// The keys are the pdb tags read from the files, so each restored value goes into the
		// database under the tag from the file content.
		paramTag= (String)entries.nextElement();
       } catch (ClassCastException e) {
         // hard sw fault: table contains invalid structured object (=not String)
         new JRC_DevAssert().fail();
       }
       if (paramTag==null)
       {
           // hard sw fault: table contains invalid structured object (=null)
           new JRC_DevAssert().fail();
           continue;
       }
       Object[] valArr=null;
       try
       {
    	 valArr=(Object[])m_fileList_OnAppStart.get(paramTag);
       }
       catch (ClassCastException e)
       {
         // hard sw fault: table contains invalid structured object (=not Object array)
         new JRC_DevAssert().fail();
       }
       if (valArr==null || valArr.length<1)
       {
           // hard sw fault: table contains invalid structured object (=null or empty array)
           new JRC_DevAssert().fail();
           continue;
       }
       JRC_Database targetDb; // target database to put data into
       Object currVal=null; // current value to be store in database
       // handle differently for single value vs. multiple instances
       if (valArr.length==1)
       {  // unique data object case
    	  targetDb = JRC_Database.getInstance();
          currVal=valArr[0];	  
       }
       else
       {
    	  targetDb = JRC_Database.getInstance(newContext);
          int currIndex=newContext.getUniqueIndex();
          // Allowed context indices are 0..38; the same limit of 39 is used when writing files and
          // is the smallest array size made when parsing.
          if (currIndex<0 || currIndex>=39)
          {
    	   	     new JRC_DevAssert().fail();
    	   	     continue;
          }
    	  // Parsed multi-instance arrays have at least 39 slots, so this is false only for arrays
    	  // built some other way.
    	  if (currIndex<valArr.length)
          {  // no ordering/completeness of array elements assumed
    	     currVal=valArr[currIndex];
          }
    	  else
    	  {  // no element stored for this entry so far
             currVal=null;
    	  }
       }
       // A null slot means no value was saved for this context, so the target database is left
       // unchanged.
       if (currVal!=null)
       {
    	 if (targetDb!=null)
    	 {
           // A file value whose type differs from one already in the target database throws
           // JRC_Exception out of this loop.
           targetDb.storeValueNonPersistent(paramTag, currVal);
    	 }
    	 else
    	 {
    	   new JRC_DevAssert().fail(); 
    	 }
       }
	}
	// Returns true even when single entries were skipped because of asserts.
	return true;
  }
  
  /**
   * Collect the configuration data files carrying the '~atz' tag
   * @param newContext - context where ATZ command was received and processed
   * @param transmitFinalResult - if and how the processing result shall be transmitted
   */
  public synchronized boolean onAtzCommand(JRC_Context newContext, int transmitFinalResult)
  {
    // allocate list to collect the matching file paths
    m_fileList_OnATZ=new Vector(2,5);
    // visit recursively the all configuration files (under JRC main directory)
    String cfgFileDirPath=getConfigFilePath(null, null);
    // The result reports only whether the directory walk succeeded; the collected paths stay in
    // m_fileList_OnATZ.
    boolean result = visitAllDirsAndFiles(cfgFileDirPath, new onAtzFileAction());
    // return status for that list compilation
    return result;
  }
  
  /**
   * Handling of AT&W; currently nothing to do
   * @param newContext
   * @param transmitFinalResult
   * @return always true
   */
  public synchronized boolean onAtAndWCommand(JRC_Context newContext, int transmitFinalResult)
  {
    return true;
  }
    
  /**
   * Visit all files and directories in the given directory (specified by path)
   * and perform some action for any regular file found. Any subdirectories are visited recursively 
   * @param cfgFilePath - top level directory for visiting
   * @param fileAction - object implementing the required file action 
   * @return true if no abnormal condition: i.e. files and dirs not accessible or null fileAction
   */
  public boolean visitAllDirsAndFiles(String cfgFilePath, fileActionIf fileAction)
  {
    // check arguments
    if (cfgFilePath == null || fileAction == null)
    {
        // hard sw fault: visitAllFiles() misuse in general has happened
        new JRC_DevAssert().fail();
        return false;
    }
    try {
        // Opened read-only; the path has to name an existing directory, otherwise the whole visit
        // fails.
        FileConnection fileConn = (FileConnection) Connector.open(cfgFilePath+SKIPPING_PERMISSION_STRING, Connector.READ);
        if (fileConn == null || !fileConn.exists() || !fileConn.isDirectory())
        { // got invalid entry when trying to open dir
        	new JRC_DevAssert().fail();
            return false;
        }
        // FileConnection.list() returns names relative to this directory, with a trailing '/' for
        // subdirectories; the joined path below depends on that.
        Enumeration currDir = fileConn.list();
        // get and process all elements in the directory: files or subdirectories
        boolean result = true;
        while (currDir.hasMoreElements()) {
            // convert file name or directory name to FileConnection object
            String currParamDir = (String) currDir.nextElement();
            if (currParamDir==null)
            {  // hard sw fault: SDK error or LL/HW fault
               new JRC_DevAssert().fail();
               continue;
            }
            // cfgFilePath must end with '/', as getConfigFilePath() returns; otherwise the names
            // would run together.
            String cfgFilePathAndName = cfgFilePath+currParamDir;
            // Every entry gets its own connection; for regular files it is closed after the file
            // action.
            FileConnection currFileConn = (FileConnection) Connector.open(cfgFilePathAndName+SKIPPING_PERMISSION_STRING, Connector.READ);
            if (currFileConn == null)
            {  // hard sw fault (JRC dirs could not be opened or created)
               new JRC_DevAssert().fail();
               continue;
            }
            if ( !currFileConn.exists() )
            {
              // hard sw fault: SDK bug or LL/HW fault
        	  new JRC_DevAssert().fail();
        	  continue;
            }
            try
            {
       	      // handle differently when regular file has been visited vs. directory found
       	      if (currFileConn.isDirectory())
       	      {
   			     // close the FileConnection before the directory is opened again in the recursion
   			     currFileConn.close();
   	             // The recursive result replaces the loop result, so a failure in a subdirectory
   	             // stops this level too.
   	             result = visitAllDirsAndFiles(cfgFilePathAndName, fileAction);
       	      }
       	      else
       		  {
                  // conduct required processing
                  result = fileAction.fileAction(cfgFilePathAndName, currFileConn);
                  if (currFileConn.isOpen())
                  {
                    currFileConn.close();
                  }
       		  }
            }
            catch (IOException e)
            {
              // An I/O error on a single entry ends the walk, just like a fileAction returning
              // false.
              result = false;
            }
            if (result==false) 
            {
            	// Stops at the first failing entry; later files in this directory and its parents
            	// are not visited.
            	break; // do not continue if the fileAction failed
            }
        }
        // An empty directory gives true.
        return result;     
	}
    catch (NoSuchElementException e) {
    	new JRC_DevAssert().fail(); // fault in SDK code
    }
    catch (IllegalArgumentException e) {
    	new JRC_DevAssert().fail(); // fault in SDK code or LL?
	}
    catch (IOException e) {
		// (rather) hard sw fault: JRC dirs could not be opened or created
    	new JRC_DevAssert().fail();
    }
    catch (SecurityException e) 
    {
		// (rather) hard sw fault: JRC dirs could not be opened or created
      new JRC_DevAssert().fail();
    }
    // Reached only after one of the exceptions above; the connection of the top-level directory is
    // not closed on any path.
    return false;
  }
  

  /**
   * Which root is used depends on the kind of native file system; all persistence files lie below
   * this root.
   */
  private String getSysPathDefined() 
  {
    // compose a path
    if (JRC_NativeFeatures.isFileSystemFS())
    {
      return "file:///a:/cwmjava";
    }
    return "file:///a:/.galsatia.internal";
  }

  /**
   * Returns a path ending in '/', or null on I/O error. Missing parent directories are created one
   * level at a time, top down, because mkdir() creates only a single level.
   */
  private synchronized String getConfigFilePath( String pdbParamTagAtcCategory_1, String fileName )
  {
    String sysPathDefined=getSysPathDefined();
    // All configuration files live below "<root>/jrc/cmds", with one subdirectory per parameter
    // category.
    String jrcCfgCmdsPath=sysPathDefined+"/"+"jrc"+"/"+"cmds";
    StringBuffer cfgFilePathStrBuf=new StringBuffer(200);
    
    JRC_Assert myAssert = new JRC_Assert();
    
    cfgFilePathStrBuf.append(jrcCfgCmdsPath);
    // append directory tags of cfgFile's path
    if (pdbParamTagAtcCategory_1!=null)
    {
      cfgFilePathStrBuf.append("/");
      cfgFilePathStrBuf.append(pdbParamTagAtcCategory_1);
      // add also fileName
      if (fileName!=null)
      {
   	    cfgFilePathStrBuf.append("/");
   	    cfgFilePathStrBuf.append(fileName);        	  
      }        	
    }        	
    // this stringBuf contains cfgFilePath: check that whole path exists, and if not: create JRC's dir and cfg dir
    String cfgFilePath=cfgFilePathStrBuf.toString();
    FileConnection myDirConn;
    try{
       // Quick path: if the full target already exists, nothing is created.
       myDirConn=(FileConnection)Connector.open(cfgFilePath+SKIPPING_PERMISSION_STRING);
       if (myDirConn.exists())
       {
  	     myDirConn.close();
  	     // The trailing '/' lets callers append file names straight away.
  	     return cfgFilePath+"/";
       }
	   // 1. upper level: get connection to system path and create if not exists
       myDirConn = (FileConnection)Connector.open(sysPathDefined+SKIPPING_PERMISSION_STRING);
       myAssert.assertTrue(myDirConn!=null);
       if (!myDirConn.exists())
       {
         myDirConn.mkdir();
       }
       myDirConn.close();
       // 2. upper level: get connection to jrc and create if not exists
       myDirConn = (FileConnection)Connector.open(sysPathDefined+"/"+"jrc"+SKIPPING_PERMISSION_STRING);
       myAssert.assertTrue(myDirConn!=null);
       if (!myDirConn.exists())
       {
         myDirConn.mkdir();
       }
       myDirConn.close();
       // 3. upper level: get connection to cmds and create if not exists
       myDirConn = (FileConnection)Connector.open(jrcCfgCmdsPath+SKIPPING_PERMISSION_STRING);
       myAssert.assertTrue(myDirConn!=null);
       if (!myDirConn.exists())
       {
         myDirConn.mkdir();
       }
       myDirConn.close();
       // category directory
       if (pdbParamTagAtcCategory_1!=null)
       {
         myDirConn = (FileConnection)Connector.open(jrcCfgCmdsPath+"/"+pdbParamTagAtcCategory_1+SKIPPING_PERMISSION_STRING);
         myAssert.assertTrue(myDirConn!=null);
         if (!myDirConn.exists())
         {
            myDirConn.mkdir();
         }         
         myDirConn.close();
         // file name level
         if (fileName!=null)
         {
           // When fileName is given, it too is created as a directory, not as a file.
           myDirConn = (FileConnection)Connector.open(cfgFilePath+SKIPPING_PERMISSION_STRING);
           myAssert.assertTrue(myDirConn!=null);
           if (!myDirConn.exists())
           {
              myDirConn.mkdir();
           }         
           myDirConn.close();        	  
         }
       }
      // Also returned when a mkdir() left a level missing; exists() is not checked again after
      // creating it.
      return cfgFilePath+"/";
    }
    catch(IOException e){
      new JRC_DevAssert().fail();
    }        
    return null;
  }

  private synchronized InputStream openConfigInputStream( String cfgFilePath )
  {
    JRC_Assert myAssert = new JRC_Assert();
    if (cfgFilePath==null)
    {
       // hard sw fault: openConfigInputStream() misuse 
       new JRC_DevAssert().fail();
       return null;
    }
    try
    {
      FileConnection fconn = (FileConnection)Connector.open(cfgFilePath+SKIPPING_PERMISSION_STRING, Connector.READ);
      if (fconn!=null)
      {
    	// The FileConnection is not kept; the caller only gets the stream and has to close it.
    	return fconn.openInputStream();
      }
    }
    catch (IOException e)
    {
      // data file not accessible due to number of causes: not exists, broken/truncated are the most probable reasons
      // so nothing else to do at this stage
    	return null;
    }
    catch (IllegalArgumentException e) 
    {
      // (rather) hard sw fault: invalid mode passed to Connector.open()
      new JRC_DevAssert().fail(); 
    }
    catch (SecurityException e)
    {
      // (rather) hard sw fault: not enabled MIDlet permissions
      new JRC_DevAssert().fail(); 
    }
    // Also reached when Connector.open() returned null.
    return null;
  }
  
  private synchronized DataOutputStream openConfigDataOutputStream( String cfgFilePath )
  {
    JRC_Assert myAssert = new JRC_Assert();
    if (cfgFilePath==null)
    {
       // hard sw fault: openConfigDataOutputStream() misuse 
       new JRC_DevAssert().fail();
       return null;
    }
    try
    {
      // A file that exists is truncated to length 0 before writing, so each write replaces the
      // whole file instead of appending.
      FileConnection fconn = (FileConnection)Connector.open(cfgFilePath+SKIPPING_PERMISSION_STRING, Connector.READ_WRITE);
      myAssert.assertTrue(fconn!=null);
      if (fconn.exists())
      {
        fconn.truncate(0L);
      }
      else
      {
        fconn.create();
      }
      OutputStream outStr=fconn.openOutputStream();
      myAssert.assertTrue(outStr!=null);
      // writeLine() writes single bytes through this stream, so the file is plain ASCII.
      DataOutputStream dataOutStr=new DataOutputStream(outStr);
      myAssert.assertTrue(dataOutStr!=null);
      // The caller owns the stream and has to close it; the FileConnection itself is not closed
      // here.
      return dataOutStr;	
    }
    catch (IOException e)
    {
      // data file not accessible, nothing else to do at this stage
    	return null;
    }
  }

  /**
   * Store data(value) into a (xml) file for given parameter
   * @param parameter
   * @param value
   * @return true if the value is stored (or was already stored)
   */
  private synchronized boolean storeParameterValuePersistent(JRC_Context ctx, JRC_Parameter parameter, Object value, boolean numeric, boolean multiInstance)
  {
    // Builds the file name from the pdb tag plus persistence tags, merges the new value into the
    // values already in the file, and rewrites the file only when something changed.
    if ( ctx==null || parameter==null || value==null )
    {
    	// hard sw fault: misuse (of storeParameterValuePersistent())
    	new JRC_DevAssert().fail();
    	return false;
    }
    JRC_AtCmd accessingAtCmd=ctx.getCurrentAtCmd();
    if ( accessingAtCmd==null || accessingAtCmd.getName()==null )
    {
    	// hard sw fault: misuse (atCmdName is required for persistence configuration file management)
     	new JRC_DevAssert().fail();
    	return false;    	
    }

    try
    {
    	String pdpParamTag=parameter.getPdbParamTag();
    	// A tag shorter than 6 characters is rejected; with the 4-character "pdb." prefix this
    	// leaves at least 2 name characters.
    	if (pdpParamTag==null || pdpParamTag.length()<6)
    	{
     	  // hard sw fault: invalid parameter content or misuse (of storeParameterValuePersistent())
     	  new JRC_DevAssert().fail();
    	  return false; 			
    	}
        // cfgFileName preparation:
    	// a) check if cfgFile needs by-AT&W or/and non-volatile "extensions"
        if (parameter.storedByAtAndW())
        {
    	  // The tags in the name let the onAppStart()/onAtzCommand() file filters pick up the file
    	  // without parsing it.
    	  pdpParamTag += m_parmCfgFileOnAtzTag;
    	}
        if (parameter.storedNonVolatile())
        {
    	  pdpParamTag += m_parmCfgFileAppStartTag;
        }
        // b) normalize file name (special and non Latin-1 characters)
        String cfgFileName=normalizeFileName(pdpParamTag);
        if (cfgFileName==null) // conversion has failed
        {
   	     // hard sw fault: invalid parameter content or misuse (of storeParameterValuePersistent())
     	  new JRC_DevAssert().fail();
     	  return false;
        }
        String atCmdName=parameter.getParamAtcCategory(); // get category of this AT command
        if (atCmdName==null)
        {
         	  // hard sw fault: invalid parameter content or misuse (of storeParameterValuePersistent())
         	  new JRC_DevAssert().fail();
        	  return false;    	
        }
        // c) compose config file path of cfgFile within config file storage dir
        // (all required parent dirs are created)
        String cfgFilePath=getConfigFilePath(atCmdName, null);
        if(cfgFilePath==null)
        {
         	  // hard sw fault: invalid parameter content or misuse (of storeParameterValuePersistent())
         	  new JRC_DevAssert().fail();
        	  return false;    	
        }
        String cfgFilePathName=cfgFilePath+cfgFileName+m_xmlFileExt;
        // read the current content of the file (NULL if not existing or not valid)
        xmlDataOnFile fileData = readConfigFile(cfgFilePathName);
     
        // compare numeric/string value and decide if a value(element) needs to be changed
        // a) if no value for particular ctx index set yet or if value differs -> write
        // b) otherwise keep existing value and set return status to true
        Object[] myValArray=null;
        if (fileData==null)
        {  // no config file found at all
           if (!multiInstance)
           {
        	  myValArray=new Object[1]; // array index 0 will be put
        	  myValArray[0]=value;
           }        	  
           else
           {
        	  // get current context unique index
        	  int currIndex=ctx.getUniqueIndex();
        	  // Context indices have to be 0..38; the same range is checked in
        	  // onContextCreation().
        	  if (currIndex<0 || currIndex>=39)
        	  {
        	     new JRC_DevAssert().fail();
        	     return false;
        	  }
        	  // Sized only up to this index, e.g. index 3 gives length 4 with slots 0..2 null.
        	  // writeConfigFile() rejects multi-instance arrays of length 1, so index 0 fails
        	  // there.
        	  myValArray=new Object[1+currIndex]; // array index 0..curIdx will be put
        	  myValArray[currIndex]=value;
           }
        } 
        else if (fileData.m_valArr!=null)
        {  // config file with parameter value(s) was found
           if (!multiInstance)
           {
        	  new JRC_DevAssert().assertTrue(fileData.m_valArr.length==1);
        	  // A stored single-instance array of another length is left as it is and reported as
        	  // stored; nothing is written.
        	  if ((fileData.m_valArr.length!=1) || equalContent(fileData.m_valArr[0], value, false))
        	  {
               // keep existing value and set return status to true   
        	   return true;
        	  }
        	  // The array from the parse is reused and changed in place; it is local to this call.
        	  myValArray=fileData.m_valArr; // take over referenced array
        	  myValArray[0]=value; // replace with new value
           }
           else
           {
        	  new JRC_DevAssert().assertTrue(fileData.m_valArr.length>1);
        	  // get current context unique index
        	  int currIndex=ctx.getUniqueIndex();
        	  if (currIndex<0 || currIndex>=39)
        	  {
        	     new JRC_DevAssert().fail();
        	     return false;
        	  }
        	  // An index at or beyond the stored array length counts as already stored, so no
        	  // write takes place and the value is kept in RAM only.
        	  if ((currIndex>=fileData.m_valArr.length) || equalContent(fileData.m_valArr[currIndex], value, false))
        	  {
                 // keep existing value and set return status to true   
        	   return true;
        	  }
        	  myValArray=fileData.m_valArr; // take over referenced array
        	  myValArray[currIndex]=value; // replace/add this value
           }
        }
        // Happens when the file parsed but had no value array; then nothing is written and false
        // is returned.
        if (myValArray==null)
        {
          return false;
        }
        
        // store myValArray into xml/config file->cfgFilePathName
        return writeConfigFile(ctx, cfgFilePathName, parameter, myValArray, numeric, multiInstance);
    }
    catch (IOException e)
    {
     	  // hard sw fault: file access failure not expected for given parameter content
     	  new JRC_DevAssert().fail();
     	  return false;
    }
  }


  /**
   * Parse the given configuration file
   * @param currFile - opened file
   * @return a) NULL if file not readable or content does not satisfy the configuration data format
   *         b) otherwise xmlData object with keyword/arrayOfObjects
   */
  private synchronized xmlDataOnFile readConfigFile(FileConnection currFile) 
  {
    if (currFile==null)
    {
       // hard sw fault: readConfigFile() misuse 
       new JRC_DevAssert().fail();
       return null;
    }
    InputStream xml_is;
    try {
      // The connection has to be open in a readable mode, otherwise IllegalModeException is
      // thrown.
      xml_is = currFile.openInputStream();
    } catch (IOException e) {
    	// data file not accessible, nothing else to do at this stage
    	return null;
    }
    catch (IllegalModeException e) 
    {
      // (rather) hard sw fault: file not opened for reading
      new JRC_DevAssert().fail(); 
      return null;
    }
    catch (SecurityException e)
    {
      // (rather) hard sw fault: not enabled MIDlet permissions
      new JRC_DevAssert().fail(); 
      return null;
    }
    // The stream overload closes the stream; the FileConnection stays with the caller.
    return readConfigFile(xml_is);
  }
  
 /**
  * Parse the configuration file with given path
  * @param cfgFilePath - completely determined file path
  * @return a) NULL if file not existing or content does not satisfy the configuration data format
  *         b) otherwise xmlData object with keyword/arrayOfObjects
  */
  private synchronized xmlDataOnFile readConfigFile(String cfgFilePath)
  {
    InputStream xml_is=null;
    if (cfgFilePath==null)
    {
      new JRC_DevAssert().fail();
      return null;
    }
    xml_is=openConfigInputStream(cfgFilePath);
    if (xml_is==null)
    {
      return null;
    }
    return readConfigFile(xml_is);
  }

  /**
   * Parse configuration data from the given stream; the stream is closed afterwards
   * @param xml_is - input stream to be parsed
   * @return a) NULL if stream is NULL or content does not satisfy the configuration data format
   *         b) otherwise xmlData object with keyword/arrayOfObjects
   */
  private synchronized xmlDataOnFile readConfigFile(InputStream xml_is) 
  {
    if (xml_is==null)
    {
        return null;
   	}
    // Clears leftovers of an earlier parse so the content handler starts from a new object.
    if ( readXmlDataOnFile!=null )
    {
    	readXmlDataOnFile=null;
    }
    String contPath=null;
    try {
      // A new reader and handler are made for every file; the handler writes into
      // readXmlDataOnFile, which is why this method is synchronized.
      XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
      reader.setContentHandler(new contentHandler());
      reader.setErrorHandler(new errorHandler());
      InputSource isrc = new InputSource(xml_is);
      // The files are written as ASCII only, which is a subset of UTF-8, so this encoding matches
      // what writeConfigFile() produces.
      isrc.setEncoding("UTF-8");
      // Has to be set before parse(); startDocument() rejects a null or already completed object.
      readXmlDataOnFile=new xmlDataOnFile(xmlDataOnFileVersion);
      reader.parse(isrc);
      // final check of the parsed data
      if (readXmlDataOnFile!=null && readXmlDataOnFile.m_status) // OK status
      {
    	// m_status is set only when </JRC_PARAM> has passed the consistency check.
    	contPath=null;
      }
      else
      {
    	contPath="readConfigFile(so): parsed invalid data";
      }
    }
    catch(IOException e)
    {
      contPath="readConfigFile(so): "+e.toString();
    }
    catch(ParserConfigurationException e)
    {
      contPath="readConfigFile(so): "+e.toString();
    }
    catch(SAXException e)
    {
      contPath="readConfigFile(so): "+e.toString();
    }
    finally
    {
      try {
		if (xml_is!=null)
		{
		  xml_is.close();
		}
	  } catch (IOException e) {
		// A close error is only recorded when the parse itself succeeded, so it does not hide an
		// earlier error message.
		if (contPath==null)
		{
		    contPath="readConfigFile(so): close()"+e.toString();
		}
	  }
      // Returning inside finally drops any exception that was not caught above, such as a
      // RuntimeException from the parser.
      if (contPath!=null)
      {
          readXmlDataOnFile=null;
          return null;
      }
    }
    // The field is cleared before returning so the next parse cannot see this result.
    xmlDataOnFile myXmlDataOnFile=readXmlDataOnFile;
    readXmlDataOnFile=null;
    return myXmlDataOnFile;
  }


  /**
   * Write parameter storage (xml) file (array of parameter values is contained) 
   * @param ctx - current JRC context
   * @param cfgFilePathName - path of the file to be written
   * @param parameter - parameter the values belong to
   * @param crntValueArray - values to be stored (NULL elements are skipped)
   * @param numeric - values are Integer objects (else String)
   * @param multiInstance - parameter has multiple instances
   * @return true if the file was written
   * @throws IOException
   */
  private synchronized boolean writeConfigFile(JRC_Context ctx, String cfgFilePathName, JRC_Parameter parameter, Object[] crntValueArray, boolean numeric, boolean multiInstance) throws IOException
  {
    if ( ctx==null || cfgFilePathName==null || parameter==null || crntValueArray==null) 
    {
      // hard sw fault: writeConfigFile() misuse 
      new JRC_DevAssert().fail();
      return false;
    }
    int crntSize = crntValueArray.length;
    int i;
    DataOutputStream dataOutStr;
    try {
      dataOutStr = openConfigDataOutputStream(cfgFilePathName);
      if (dataOutStr==null)
      {
	    // hard sw fault: file access failure not expected for given parameter content
      	new JRC_DevAssert().fail();
      	return false;
      }
      // Both branches write the same XML declaration and an empty line.
      if(!numeric)
      {
    	  writeLine(dataOutStr,true,"<?xml version=\"1.0\"?>");
    	  writeLine(dataOutStr,true,""); 
      }
      else
      {
    	writeLine(dataOutStr,true,"<?xml version=\"1.0\"?>");
    	writeLine(dataOutStr,true,"");
      }
      String lineToWrite="<JRC_PARAM ver=\""+xmlDataOnFileVersion+"\">";
      writeLine(dataOutStr,true,lineToWrite);
      JRC_AtCmd accessingAtCmd=ctx.getCurrentAtCmd();
      String atCmdName=null;
      // The file is already truncated at this point; returning here leaves it partly written with
      // the stream open.
      if ( accessingAtCmd==null || ( (atCmdName=accessingAtCmd.getName())==null ) )
      {
     	  // hard sw fault: misuse (atCmdName is required for persistence configuration file management)
     	  new JRC_DevAssert().fail();
     	  return false;    	
      }
      //  <atCmd val="xxxx"/>
      writeLine(dataOutStr,true, "  <atCmd val=\""+atCmdName+"\"/>");
      String paramPdbTag=parameter.getPdbParamTag();
      if ( paramPdbTag==null )
      {
       	  // hard sw fault: pdbParamTag is required for persistence configuration file management
      	  new JRC_DevAssert().fail();
     	  return false;
      }
	  //  <pdbParamTag val="xxxx"/>
      writeLine(dataOutStr,true, "  <pdbParamTag val=\""+paramPdbTag+"\"/>");
      if (numeric)
      {
	      writeLine(dataOutStr,true, "  <dataType val=\"num\"/>");
      }
      else
      {
	      writeLine(dataOutStr,true, "  <dataType val=\"string\"/>");
      }
      if (!multiInstance)
      {
         // Single-instance files always record inst=0, which the parser maps back to a 1-element
         // array.
         if (crntSize != 1)
         {
            // hard sw fault: invalid argument (in combination)
            new JRC_DevAssert().fail();
            return false;
         }
         else
         {
            writeLine(dataOutStr,true, "  <inst val=\"0\"/>");
         }
      }
      else
      {
         if (crntSize <= 1)          
         {
            // hard sw fault: invalid argument (in combination)
            new JRC_DevAssert().fail();
            return false;
         }
         else
         {
      	    // inst carries the array length, e.g. 4; when parsed it is raised to at least 39 and
      	    // capped at 100.
      	    writeLine(dataOutStr,true, "  <inst val=\""+crntSize+"\"/>");
         }
      }
   	  // These flags are written for information only; the reader sets m_dataRead_* but the loaders
   	  // pick files by name.
   	  if(parameter.storedByAtAndW())
   	  {	   
   	     writeLine(dataOutStr,true, "  <dataRead on=\"atz\"/>");
   	  }
   	  if(parameter.storedNonVolatile())
   	  {	   
   		 writeLine(dataOutStr,true, "  <dataRead on=\"pwr\"/>");
   	  }
      String myVer=JRC.getInstance().getMidletVersion();
      if (myVer==null)
      {
  	    // hard sw fault: MIDlet version required in the file
    	new JRC_DevAssert().fail();
        return false;        	  
      }
      //  <midlet ver="x.y.z"/>
      writeLine(dataOutStr,true, "  <midlet ver=\""+myVer+"\"/>");
   	  if (!multiInstance)
   	  { //write single value
        writeDataElement(dataOutStr, 0, crntValueArray[0], numeric);
   	  }
   	  else
   	  {    		  
         // non-existing elements in storage array are stored as NULL -> skip output of these
         for (i=0;i<crntSize;i++)
	   	 {
          // Null slots mean no value for that context and are left out; after parsing they come
          // back as null.
          if (crntValueArray[i]!=null)
          { //write value i
            writeDataElement(dataOutStr, i, crntValueArray[i], numeric);
     	  }
        }
   	  }
   	  writeLine(dataOutStr,true, "</JRC_PARAM>");
      // The DataOutputStream is closed only on success; on the early returns and exceptions above
      // it stays open.
      dataOutStr.close();
      return true;
    }
    catch (IOException e)
    {
	    // hard sw fault: file access failure not expected for given parameter content
     	new JRC_DevAssert().fail();
  	}
    return false;
  }
  
  /**
   * Writes one byte per char; a char below space or above 127 becomes '_', so anything not ASCII
   * has to be encoded before it gets here.
   */
  private void writeLine(DataOutputStream dataOutStr, boolean wCrLf, String lineToWrite) throws IOException 
  {
	if(dataOutStr==null || lineToWrite==null )
	{
	   new JRC_DevAssert().fail();
	   throw new IOException();	
	}
	int len=lineToWrite.length();
	char ch;
	for(int i=0; i<len; i++)
	{
	   ch=lineToWrite.charAt(i);
	   // 127 (DEL) itself is still written, since only values above 127 are replaced.
	   if ( ch<' ' || ch>127 )
	   {
		  // only printable ASCII characters are written, others are replaced
		  new JRC_DevAssert().fail();
		  ch='_';
	   }
		  	
	   dataOutStr.write((int)ch);
	}
	if( wCrLf ) 
	{
	  dataOutStr.write(13); // CR
	  dataOutStr.write(10); // LF
	}
  }
  
  /**
   * Writes <data ctx="i"> with one <val> child; the ctx value is the array index the parser fills.
   */
  private void writeDataElement(DataOutputStream dataOutStr, int i, Object currElemVal, boolean numeric) throws IOException 
  {
    try{
	  if(dataOutStr==null || currElemVal==null )
	  {
	     new JRC_DevAssert().fail();
	     throw new IOException();
	  }
	  //  <data ctx="5">
	  writeLine(dataOutStr,true, "  <data ctx=\""+i+"\">");
	  if (numeric)
      {
	   	Integer x=(Integer)currElemVal;
	   	if (x==null)
	   	{
	   	  throw new NullPointerException();
	   	}
		// Integer.toString() gives a signed decimal, which Integer.parseInt() reads back on load.
		writeLine(dataOutStr,true,"    <val dec=\""+x.toString()+"\"/>");
      }
     else {
        String x=(String)currElemVal;
   	   	if (x==null)
  	   	{
  	   	  throw new NullPointerException();
  	   	}
        // String values are written as hex so that any UTF-16 char passes the ASCII-only
        // writeLine() unchanged.
        writeLine(dataOutStr,false,"    <val ucs2=\"");
        writeStringAsUCS2Text(dataOutStr, false, x);
        writeLine(dataOutStr, true, "\"/>");
      }
	  writeLine(dataOutStr,true, "  </data>");
    }
    catch (ClassCastException e) // would mean: wrong object type in Hash table detected
    {
	  new JRC_DevAssert().fail();
      // A wrongly typed element becomes an IOException, which writeConfigFile() turns into false.
      throw new IOException();
    }  
  }


  /**
   * Write each character as 4 hex digits
   */
  private void writeStringAsUCS2Text(DataOutputStream dataOutStr, boolean  wCrLf, String str) throws IOException
  {
	String currCode=null;
	int currCodeLen=0;
	int diff=0;
	int strLen= str.length();
	for(int i=0; i<strLen; i++)
	{
	  //write code for given character as string
	  currCode=Integer.toHexString((int)(str.charAt(i)));
	  currCodeLen=currCode.length();
	  // Integer.toHexString() gives 1..4 digits for a char, so diff is 0..3 leading zeros.
	  diff=4-currCodeLen;
	  for(int j=0; j<diff; j++)
	  {
		 dataOutStr.write((int)'0');
	  }
	  for(int k=0; k<currCodeLen; k++)
	  {
		 dataOutStr.write((int)currCode.charAt(k));
	  }
	}
	if( wCrLf ) 
	{
	  dataOutStr.write(13); // CR
	  dataOutStr.write(10); // LF
	}
  }

  
  /**
   * Decode a string written as 4 hex digits per character
   * @return decoded string resp. NULL on invalid input
   */
  private String convertStringFromUCS2Text(String codes)
  {
    // Reverse of writeStringAsUCS2Text(): every 4 hex digits give one char, e.g. "00410042" gives
    // "AB".
    if (codes==null)
    {  // hard sw fault: convertStringFromUCS2Text() misuse 
       new JRC_DevAssert().fail();
       return null;	
    }
    int myLen=codes.length();
	String currStr, result=null;
	// A length that is not a multiple of 4 cannot come from the writer and is rejected; an empty
	// string gives an empty result.
	if(myLen % 4!=0)
	{
       return null; // file data error
	}  	
    StringBuffer rBuf=new StringBuffer((myLen / 4)+1);
    int myDec=0;
    char c;
    for(int i=0; i+4<=myLen; i+=4)
	{
	  try
	  {
	    currStr=codes.substring(i,i+4);
	  }
	  catch(StringIndexOutOfBoundsException e)
	  {
	    // hard sw fault: SDK error
	     new JRC_DevAssert().fail();
	     return null;
	  }
	  myDec=0;
	  try
	  {
	    // parseInt() also takes a sign, so e.g. "-001" passes and is cut to a char below.
	    myDec=Integer.parseInt(currStr,16);
	  }
	  catch(NumberFormatException e)
	  {
        // invalid hex digits in file data
		return null;
	  }
	  c=(char)myDec;
	  rBuf.append(c);
	} // end 4 char of  code processing
	
    result=rBuf.toString();
	return result;
  }


  /**
   * Normalize file name before it becomes path component.
   * Characters other than 0-9, A-Z, a-z, '%', '-', '.', '_' and '~' are written as '#' followed by
   * 2 hex digits.
   * @param fileName - original file name (not being NULL - fault if it is caught)
   * @return normalized file name resp. NULL if illegal argument or a non Latin-1 character was detected
   */
  private String normalizeFileName(String fileName)
  {
    // Returns null for any char above 0xFF, so such names cannot be stored.
    if (fileName==null)
    {
       new JRC_DevAssert().fail();
       return null;         
    }
    int fnLen=fileName.length();
    char currFnChar;
    int currFnCharDec;
    String currFnCharStr;
    int currFnCCharStrLen;
    StringBuffer rBuf=new StringBuffer(fnLen+10);
    for (int i=0;i<fnLen; i++)
    {
      currFnChar=fileName.charAt(i);
      currFnCharDec=(int)currFnChar;

      // Latin-1 check: the high byte of the char has to be zero.
      if (currFnCharDec >> 8 !=0)
      {
         // non Latin-1 UCS character detected
    	 return null;  
      }
      if ( !( ('0' <= currFnChar && currFnChar <= '9') || 
    		  ('A' <= currFnChar && currFnChar <= 'Z') ||
    		  ('a' <= currFnChar && currFnChar <= 'z') ||
    		  currFnChar=='%' || currFnChar=='-' || currFnChar=='.' || currFnChar=='_'  || currFnChar=='~'
            )  
          ) 	
         {
    	 //write code for unsafe character as string
    	  rBuf.append('#');
    	  // Escaped chars are at most 0xFF, so this gives 1..2 hex digits, padded to 2: ' ' gives
    	  // "#20".
    	  currFnCharStr=Integer.toHexString(currFnCharDec);
    	  currFnCCharStrLen=currFnCharStr.length();
    	  // '#' itself is escaped too, as "#23", so an escaped name can be told apart from a plain
    	  // one.
    	  for(int j=0; j<2-currFnCCharStrLen; j++)
    	  {// write leading zero when needed
    		 rBuf.append('0');
    	  }
    	  for (int j=0; j<currFnCCharStrLen; j++)
    	  {// write hex digits of current character
    		 rBuf.append(currFnCharStr.charAt(j));
    	  }
         }
      else  rBuf.append(currFnChar);
    } // next original char
    return rBuf.toString(); 
  }

  /**
   * Compare two Integer or two String objects
   * @param justApproximate - strings are compared ignoring case
   * @return true if both are not NULL, of same type and have equal content
   */
  public static boolean equalContent(Object xObj, Object yObj, boolean justApproximate)
  {
	// Null never equals anything, not even another null; the parser relies on this to reject
	// missing attribute names.
	if ( (xObj==null) || (yObj==null)  )
    {
      return false;
    }
    try {
      // If xObj is an Integer but yObj is not, the second cast throws, and the String casts below
      // then fail, giving false.
      int xx = ((Integer)xObj).intValue();
      int yy = ((Integer)yObj).intValue();
      if ( xx==yy )
      {
        return true; // values equal
      }
      else
      {
       return false; // values differ
      }
    } catch (ClassCastException e) { // no Integer objects, try Strings
      try {
        String xStr = (String)xObj;
        String yStr = (String)yObj;
        // justApproximate only affects strings; integers are always compared exactly.
        if (justApproximate)
        {
          if ( xStr.equalsIgnoreCase(yStr) )
          {
            return true; // strings equal ignoring case
          }
          else
          {
           return false; // strings differ
          }
        }
        else
        { // exactly identical required:
          if (!xStr.equals(yStr))
          {
            return false; // strings differ
          }
         return true; // strings are identical
        }
      } 
      catch (ClassCastException e2) 
      { // neither two Integers nor two Strings
        return false;
      }
    }      
  }

  
  /* ----------------------------------------------------------------------------------------
  ------------------------------------- Sub classes --------------------------------------------------
  ---------------------------------------------------------------------------------------- */

  private class xmlDataOnFile
  {
    /**
     * Becomes true only in endElement(JRC_PARAM) once version, atCmd, pdbParamTag and a value
     * array are present.
     */
    boolean m_status;      // indicates completion of whole parsing process -- all mandatory parts of the content exist
    public String m_rootElement; // name of the root element
    public int 	  m_fmtVersion; // format version read from file
    public String m_atCmd; // <atCmd val="..."/>
    public String m_pdbParamTag; // <pdbParamTag val="..."/>
    public String m_dataType;        // = string OR num
    /**
     * Integer.MIN_VALUE marks "not yet seen", so a second <inst> element is rejected.
     */
    public int 	  m_inst;                   // the number of instances: Integer.MIN_VALUE -> not set
    public boolean m_dataRead_pwr;  // flag for pwr data
    public boolean m_dataRead_atz;  // flag for atz data
    public String m_midletVersion;
    public Object[]   m_valArr; // values
    /**
     * 0 = before the root, 1 = inside <JRC_PARAM>, 2 = inside <data>; startElement() checks what
     * is allowed at each level.
     */
    public int    		m_elementLevel;          // current element nesting level
    public String       m_insideElement;         // XML data file element/tag Name in which we are within parsing process
    /**
     * Set from <data ctx>; reset to Integer.MIN_VALUE at </data> so a stray <val> cannot write
     * into the array.
     */
    public int          m_dataElemCtxNum;        // in case of inside=="data", then current context 0/1..;
    public int 	        m_exp_xmlFmtVersion;        
    
    public xmlDataOnFile(int expectedVersion)
    {
      m_exp_xmlFmtVersion =expectedVersion;
      m_status      =false;
      m_rootElement = null;
      m_fmtVersion  = Integer.MIN_VALUE;
      m_pdbParamTag = null;
      m_atCmd       = null;
      m_valArr      = null;
      m_dataType    = null;
      m_inst        = Integer.MIN_VALUE;
      m_dataRead_pwr     = false;
      m_dataRead_atz     = false;
      m_midletVersion    = null;
      m_elementLevel     = 0;
      m_insideElement    = null;
      m_dataElemCtxNum   = Integer.MIN_VALUE;
    }
  }

  /**
   * Warnings and recoverable errors are only formatted and dropped; only a fatal error stops the
   * parse.
   */
  private class errorHandler implements ErrorHandler
  {
   public void warning(SAXParseException e) throws SAXException
   {
    PrintOut("warning( )", e);
   }
   public void error(SAXParseException e) throws SAXException
   {
    PrintOut("error( )", e);
   }
   public void fatalError(SAXParseException e) throws SAXException
   {
    PrintOut("fatalError( )", e);
    throw new SAXException("Fatal Error encountered");
   }
   private void PrintOut(String pattern, SAXParseException e)
   {
    // The text is built but not output anywhere.
    String buffy =  "[line/colum]="+e.getLineNumber()+"/"
                   + e.getColumnNumber()
                   + ",message="+e.toString()
                   + ",getPublicId=" + e.getPublicId()
                   + ",getSystemId=" + e.getSystemId();
   }
  }

  /**
   * Strict SAX handler: any element, attribute or order the writer does not produce ends the parse
   * with SAXException, and the file is then ignored.
   */
  private class contentHandler implements ContentHandler
  {
   public void startDocument() throws SAXException
   {
	 // Requires a new, unfinished storage object, which readConfigFile(InputStream) has to set
	 // before parse().
	 if ( !(readXmlDataOnFile!=null && !readXmlDataOnFile.m_status) )
	 {
	   // an empty current storage object is required
       throw new SAXException("startDocument( ) invalid data");
	 }
   }
   public void endDocument() throws SAXException
   {
   }
   public void startElement(String namespaceURI, String simpleName,
                            String qName, Attributes attr)
   throws SAXException
   {
    if (qName==null)
    {
      throw new SAXException("startElement() missing qName");
    }
    // Because of '||' this only throws when readXmlDataOnFile is null, and evaluating m_status
    // then throws NullPointerException instead of SAXException.
    if ( !(readXmlDataOnFile!=null || readXmlDataOnFile.m_status) )
    {
       throw new SAXException("startElement() temp. storage");
    }
    int subAttLen;
    switch (readXmlDataOnFile.m_elementLevel)
    {
      default:
       throw new SAXException("unexpected elementLevel="+readXmlDataOnFile.m_elementLevel);

      case 1: // processing code for elements inside the root element
       {
        if (readXmlDataOnFile.m_insideElement==null ||
           !readXmlDataOnFile.m_insideElement.equals(readXmlDataOnFile.m_rootElement))
        {
         throw new SAXException("missing root level element");
        }      
        // Each child of the root may appear only once (except dataRead and data) and has to carry
        // exactly the one named attribute.
        if(qName.equals("atCmd"))
        {
          if (attr!=null)
          {
            subAttLen=attr.getLength();
            if (subAttLen!=1 || !JRC_Database.equalContent(attr.getQName(0),"val",false)
               || readXmlDataOnFile.m_atCmd!=null
               )
            { // unsupported (sub-)att. detected or attribute not available
               throw new SAXException("<atCmd> w/o att. val");                 
            }
            else
            {
        	   readXmlDataOnFile.m_atCmd=attr.getValue(0);
               if (readXmlDataOnFile.m_atCmd==null || readXmlDataOnFile.m_atCmd.length()<1 )
               {
                 throw new SAXException("<atCmd> inv. value of att. val");  
               }
            }
          }
          else
          {
        	 throw new SAXException("<atCmd> w/o att. val");          
          }
         }  // end atCmd
    	  
        else if(qName.equals("pdbParamTag"))
         {
           if (attr!=null)
           {
             subAttLen=attr.getLength();
             if (subAttLen!=1 || !JRC_Database.equalContent(attr.getQName(0),"val",false)
                || readXmlDataOnFile.m_pdbParamTag!=null
                 )
             { // unsupported (sub-)att. detected or attribute not available
             throw new SAXException("pdbParamTag w/o att. val");                 
             }
             else
             {
              readXmlDataOnFile.m_pdbParamTag=attr.getValue(0);         	  
             }
           }
           else
           {
         	 throw new SAXException("pdbParamTag w/o att. val");          
           }       	  
         } // end pdbParamTag
        else if(qName.equals("dataType"))
         {
           if (attr!=null)
           {
             subAttLen=attr.getLength();
             if (subAttLen!=1 || !JRC_Database.equalContent(attr.getQName(0),"val",false)
                || readXmlDataOnFile.m_dataType!=null
                 )
             { // unsupported (sub-)att. detected or attribute not available
             throw new SAXException("dataType w/o att. val");                 
             }
             else
             {
              readXmlDataOnFile.m_dataType=attr.getValue(0);         	  
             }
           }
           else
           {
         	 throw new SAXException("dataType w/o att. val");          
           }       	  
         } // end dataType
        else if(qName.equals("inst"))
         {
           if (attr!=null)
           {
             subAttLen=attr.getLength();
             if (subAttLen!=1 || !JRC_Database.equalContent(attr.getQName(0),"val",false)
                || readXmlDataOnFile.m_inst!=Integer.MIN_VALUE
                 )
             { // unsupported (sub-)att. detected or attribute not available
             throw new SAXException("inst w/o att. val");                 
             }
             else
             {
        	      int num=Integer.MIN_VALUE;
        	      String instValue=attr.getValue(0);
        	      if (instValue!=null )
        	      {
                    try {
                      num=Integer.parseInt(instValue);  
                    } catch (NumberFormatException e) {
                	  
                    }
        	      }
          	      // inst=0 means one value shared by all contexts; a missing or unparsable value
          	      // stays Integer.MIN_VALUE and is treated as negative.
          	      if (num==0)
          	      {  // single instance
                	    readXmlDataOnFile.m_inst=num;
                   	    readXmlDataOnFile.m_valArr=new Object[1];
          	      }
               	  else if (num<0)
            	  {
                    	throw new SAXException("<inst>: inv. val="+num);
            	  }
            	  else 
            	  { // multiple instances: array size is kept within 39..100
            		// Multi-instance arrays are clamped to 39..100 slots, e.g. inst=4 gives 39 and
            		// inst=500 gives 100; values with ctx beyond the clamped length are dropped.
            		if (num<39)
            		{ 
            		  num=39;
            		}
            		else if (num>100)
            		{
            		  num=100;	
            		}
                    readXmlDataOnFile.m_inst=num;
                    readXmlDataOnFile.m_valArr=new Object[num];
                  }
          	     for (int x = 0; x < readXmlDataOnFile.m_valArr.length; x++)
          	     {
          	      readXmlDataOnFile.m_valArr[x] = null; // "null" marks "not set"
        	     }
              }
           }
           else
           {
              throw new SAXException("inst w/o att. val");          
           }       	  
         } // end instances (also used as data array limit)

        // <dataRead on="pwr"/> resp. <dataRead on="atz"/>
        else if(qName.equals("dataRead"))
         {
           if (attr!=null)
           {
             subAttLen=attr.getLength();
             if (subAttLen!=1 || !JRC_Database.equalContent(attr.getQName(0),"on",false)
                 )
             { 
               // unsupported (sub-)att. detected or attribute not available
              throw new SAXException("dataRead w/o att. on");                 
             }
             else
             {
        	  String readOn=attr.getValue(0);
        	  if (readOn==null)
        	  {
        		throw new SAXException("dataRead att. on w/o value");        		  
        	  }
        	  if (readOn.equals("pwr"))
        	  {
          	    readXmlDataOnFile.m_dataRead_pwr=true;
        	  }
        	  else if (readOn.equals("atz"))
        	  {
          	    readXmlDataOnFile.m_dataRead_atz=true;
        	  }
        	  else
        	  {
        		throw new SAXException("dataRead att. on inv. value");
        	  }
             }
           }
           else
           {
              throw new SAXException("dataRead w/o att. on");          
           }       	  
         } // end dataRead
        else if(qName.equals("midlet"))
         {
           if (attr!=null)
           {
             subAttLen=attr.getLength();
             if (subAttLen!=1 || !JRC_Database.equalContent(attr.getQName(0),"ver",false)
                || readXmlDataOnFile.m_midletVersion!=null
                 )
             { // unsupported (sub-)att. detected or attribute not available
             throw new SAXException("midlet w/o att. ver");                 
             }
             else
             {
              readXmlDataOnFile.m_midletVersion=attr.getValue(0);         	  
             }
           }
           else
           {
         	 throw new SAXException("midlet w/o att. ver");          
           }       	  
         } // end midlet
         else if(qName.equals("data"))
         { // <data ctx="0">
           // <inst> has to come before any <data>, because the value array is only allocated
           // there.
           if (attr!=null)
           {
             subAttLen=attr.getLength();
             if (subAttLen!=1 || !JRC_Database.equalContent(attr.getQName(0),"ctx",false)
               || readXmlDataOnFile.m_valArr==null)
             { // unsupported (sub-)att. detected or attribute not available
             throw new SAXException("data w/o att. ctx");                 
             }
             else
             {
        	   int num=Integer.MIN_VALUE;
          	   String ctxValue=attr.getValue(0);
          	   if (ctxValue!=null )
          	   {
                      try {
                   	  num=Integer.parseInt(ctxValue);  
                      } catch (NumberFormatException e) {
                      }
          	   }
          	   // an out of range ctx is kept; its value is ignored on <val>
         	   readXmlDataOnFile.m_dataElemCtxNum=num;
               // Moves to level 2 so that only a <val> child is accepted next.
               readXmlDataOnFile.m_elementLevel=2;
               readXmlDataOnFile.m_insideElement=qName;
             }
           }
           else
           {
             throw new SAXException("data w/o att. ctx");          
           }  
         } // end data
    	  
      } break; // end elementLevel==1

      case 2: // processing code for <val> inside <data>
      {
        if (readXmlDataOnFile.m_insideElement==null ||
            !readXmlDataOnFile.m_insideElement.equals("data") ||
            readXmlDataOnFile.m_valArr==null)
        {
          throw new SAXException("element level 2 but not in <data>");
        }
        if (!qName.equals("val") || attr==null || attr.getLength()!=1)
        {
          throw new SAXException("unexpected L2 element="+qName);
        }
        String valAttName=attr.getQName(0);
        if (valAttName==null)
        {
          throw new SAXException("unexpected L2 <data>val.att="+valAttName);
        }
        Object currVal;
        if (valAttName.equals("dec"))
        {
          // The attribute name has to match dataType: dec only for "num", ucs2 only for "string",
          // so <dataType> has to come before <data>.
          if (readXmlDataOnFile.m_dataType==null || !readXmlDataOnFile.m_dataType.equals("num"))
          {
            throw new SAXException("parsed invalid data type (dec)");
          }
          try {
            int decValue=Integer.parseInt(attr.getValue(0));
            currVal=new Integer(decValue);
          } catch (NumberFormatException e) {
            throw new SAXException("number parsing error");
          }
        }
        else
        {
          if (!valAttName.equals("ucs2"))
          {
            throw new SAXException("unexpected XML data.val.att="+valAttName);
          }
          if (readXmlDataOnFile.m_dataType==null || !readXmlDataOnFile.m_dataType.equals("string"))
          {
            throw new SAXException("parsed invalid data type (ucs2)");
          }
          currVal=convertStringFromUCS2Text(attr.getValue(0));
          if (currVal==null)
          {
            throw new SAXException("string parsing error");
          }
        }
        int ctxNum=readXmlDataOnFile.m_dataElemCtxNum;
        // A ctx out of range, or left at MIN_VALUE by a bad ctx attribute, silently drops this
        // value.
        if (ctxNum>=0 && ctxNum<readXmlDataOnFile.m_valArr.length)
        {
          readXmlDataOnFile.m_valArr[ctxNum]=currVal;
        }
      } break; // end elementLevel==2
      
      case 0: // processing code for the root element <JRC_PARAM ver="1">
      { 
       if(qName.equals("JRC_PARAM"))
    	{
          if (attr!=null)
          {
        	  subAttLen=attr.getLength();
        	  int currVer=Integer.MIN_VALUE;
        	  // A second <JRC_PARAM> is rejected by the m_fmtVersion check before the root check
        	  // further down.
        	  if (subAttLen!=1 ||
        	        !JRC_Database.equalContent(attr.getQName(0), 
        	 		              "ver", false) ||
        	 		              readXmlDataOnFile.m_fmtVersion!=Integer.MIN_VALUE
         		  ) 
              { // unsupported (sub-)att. detected or attribute not available
                 throw new SAXException("<JRC_PARAM> w/o att. ver");                 
              }
        	  else
        	  {
 
                 try {
                	 currVer=Integer.parseInt(attr.getValue(0));
        	     } catch (NumberFormatException e) {
        	     }

        	     // Only the version is checked to be at least 1; it is not compared with
        	     // m_exp_xmlFmtVersion.
        	     if (currVer<1)
        	     {
                   throw new SAXException("<JRC_PARAM> inv. value of att. ver");  
        	     }
 
        	     readXmlDataOnFile.m_fmtVersion=currVer;
                 if (readXmlDataOnFile.m_rootElement==null)
                 {
                	readXmlDataOnFile.m_rootElement=qName;
                	readXmlDataOnFile.m_elementLevel=1;
                	readXmlDataOnFile.m_insideElement=qName;  
                 }
                 else
                 {
                  throw new SAXException("unexpected 2nd root level element="+qName);
                 }
               }
    	  }
          else
          {
            throw new SAXException("<JRC_PARAM> w/o att. ver");   
          }
    	}
       else
       {  // unexpected root element
    	 throw new SAXException("unexpected root level element="+qName);
       }

      } break;
     } // endswitch(readXmlDataOnFile.m_elementLevel)  
   }

   public void endElement(String nameSpaceURI, String simpleName, String qName)
   throws SAXException
   {
    if (qName==null)
    {
      throw new SAXException("endElement( ) missing qName");
    }
    
    if (readXmlDataOnFile==null)
    {
      throw new SAXException("endElement( ) missing input data");
    }
    switch (readXmlDataOnFile.m_elementLevel)
    {
      default:
       throw new SAXException("unexpected nesting err: level="+readXmlDataOnFile.m_elementLevel);
       
      case 2: // processing code for </val>
      {
        if ( qName.equals("val"))
        {
          if (readXmlDataOnFile.m_insideElement==null || 
              !readXmlDataOnFile.m_insideElement.equals("data"))
          {
            throw new SAXException("unexpected nesting err: inside");
          }
          // back on element level 1, </data> follows
          readXmlDataOnFile.m_elementLevel=1;
          readXmlDataOnFile.m_insideElement=readXmlDataOnFile.m_rootElement;
        } // end </val>
        else 
        {
         throw new SAXException("unexpected L2 nesting err: element");
        }
      }  break; // end elementLevel==2
      
      case 0:
      case 1:
       {        
      	// Required fields are checked here rather than at startElement, so the children of the
      	// root may come in any order.
      	if ( qName.equals("JRC_PARAM") )
      	{
        	 if (readXmlDataOnFile.m_fmtVersion < 1 ||
        		 readXmlDataOnFile.m_atCmd==null ||
        		 readXmlDataOnFile.m_pdbParamTag==null ||
        		 readXmlDataOnFile.m_valArr==null
         	   )
        	 {
        	   throw new SAXException("inconsistent xml file data");
        	 }
        	 else
        	 {
               readXmlDataOnFile.m_status=true;
               readXmlDataOnFile.m_elementLevel=0;
               readXmlDataOnFile.m_insideElement=null;
        	 }
      	}
      	else
      	{	
      	 if ( qName.equals("data"))
      	 {
            // A <val> after </data> is still rejected at level 1, and this reset also keeps an old
            // ctx from being reused.
            readXmlDataOnFile.m_dataElemCtxNum=Integer.MIN_VALUE; // close this element distinctly
      	 }
      	}
	  } break; // end elementLevel== 0 or 1
    } // endswitch(readXmlDataOnFile.m_elementLevel)  
   }
   /**
    * All content sits in attributes, so character data and whitespace between elements are
    * ignored.
    */
   public void characters(char[] buffer, int start, int length)
   throws SAXException
   {
   }
   public void ignorableWhitespace(char[] bufe, int start, int length)
   throws SAXException 
   {
   }
   public void processingInstruction(String target, String data)
   throws SAXException {
    // Processing instructions and namespace prefixes are not part of the file format and make the
    // file invalid.
    throw new SAXException("processingInstruction( ): XML syntax");
   }
   public void setDocumentLocator(Locator l) { }
   public void startPrefixMapping(String prefix, String uri)
   throws SAXException { 
    throw new SAXException("startPrefixMapping( ): XML syntax");
   }
   public void endPrefixMapping(String prefix)
   throws SAXException { 
    throw new SAXException("endPrefixMapping( ): XML syntax");
   }
   public void skippedEntity(String name)
   throws SAXException { }
  } // contentHandler
    
} // class
