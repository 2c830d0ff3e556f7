package com.galsatia.jrc;

import com.galsatia.jrc.util.Sorter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  * abstract class providing the base functionality of command table implementations
  * use the contained static methods to access the commands registered for your
  * implementation
  */
public abstract class JRC_CommandTable
{
  // === private =======================================================================

  private static Hashtable m_commands = new Hashtable();
  /**
   * The registry is static, so all command tables share one map keyed by command name; registering
   * a name that is already present replaces its class.
   */
  private static JRC_Log  m_log;

  // === methods =======================================================================

  static
  {
    m_log  = JRC_Log.getLogger("core.cmdtbl");
  }

  protected JRC_CommandTable() { /* only subclasses are instantiated */ }

  // === public ========================================================================

  /**
    * makes the specified AT command available in the implementation
    */

  public void addCommand(String commandName, Class commandClass)
  {
    // Registration goes into the static map, so a command added through any instance shows up for
    // every caller of the static getters.
    m_commands.put(commandName, commandClass);
  }
  
  /**
    * returns the commandNames of all registered commands
    */

  public static String[] getCommandNames()
  {
    // The array is sized from the map before the keys are read, which assumes no registration
    // happens during the copy. The sort makes the order independent of hash order.
    Enumeration            names = m_commands.keys();
    String[]               commandNames = new String[m_commands.size()];
    int                    nameCnt = 0;
    Sorter                 nameSorter;
    
    while(names.hasMoreElements())
    {
      commandNames[nameCnt++] = (String)names.nextElement();
    }
    
    nameSorter = new Sorter();
    nameSorter.sort(commandNames, false);

    return(commandNames);
  }

  /**
    * returns the Classes of all registered commands
    */

  public static Class[] getCommandClasses()
  {
    // The classes come back in hash order with no sorting, so index i here does not match index i
    // of getCommandNames().
    Enumeration commands = m_commands.elements();
    Class[]     commandClasses = new Class[m_commands.size()];
    int         classCnt = 0;
    
    while(commands.hasMoreElements())
    {
      commandClasses[classCnt++] = (Class)commands.nextElement();
    }
    
    return(commandClasses);
  }

  /**
    * loads, i.e. instantiates the command class
    * @param commandClass the command class to be loaded
    * @return the loaded object of the command class
    */

  public static JRC_AtCmd loadCommand(Class commandClass)
  {
    // Returns null when the class is null, cannot be instantiated, or is not a JRC_AtCmd, so
    // callers cannot tell these cases apart. Each call creates a new instance.
    JRC_AtCmd atCommand = null;

    if(commandClass == null)
    {
      return(null);
    }
    
    try
    {
      atCommand = (JRC_AtCmd)commandClass.newInstance();
    }
    catch(InstantiationException e)
    {
      atCommand = null;
    }
    catch(IllegalAccessException e)
    {
      atCommand = null;
    }
    catch(ClassCastException e)
    {
      atCommand = null;
    }
    
    return(atCommand);
  }

  /**
    * returns the command class corresponding to a given commandName
    * @param commandName the name of the required command without any prefix, i.e. "CGMR"
    * @return the command class corresponding to commandName
    */

  public static Class getCommandClassByCommandName(String commandName)
  {
    return((Class)m_commands.get(commandName));
  }

  /**
    * returns the list of the initialization handlers for all registered commands
    */

  public static Vector getInitHandler()
  {
    // Creates a throwaway instance of every registered command to ask it for its init transitions.
    // Commands that fail to load or return null are skipped, and an empty result is returned as
    // null, not as an empty Vector.
    Enumeration    commands = m_commands.elements();
    Vector         handlerList = new Vector();
    JRC_StateTransition[] handler;
    JRC_AtCmd      atCommand;
    
    while(commands.hasMoreElements())
    {
      atCommand = loadCommand((Class)commands.nextElement());
      
      if(atCommand != null)
      {
        handler = atCommand.getInitStt();

        if(handler != null)
        {
          handlerList.addElement(handler);
        }
      }
    }

    if(handlerList.size() == 0)
    {
      handlerList = null;
    }

    return(handlerList);
  }

  /**
    * returns the list of the exit handlers for all registered commands
    */

  public static Vector getExitHandler()
  {
    // Same pattern as getInitHandler for exit transitions: one Vector entry per command array, and
    // null when there are none.
    Enumeration    commands = m_commands.elements();
    Vector         handlerList = new Vector();
    JRC_StateTransition[] handler;
    JRC_AtCmd      atCommand;
    
    while(commands.hasMoreElements())
    {
      atCommand = loadCommand((Class)commands.nextElement());
      
      if(atCommand != null)
      {
        handler = atCommand.getExitStt();

        if(handler != null)
        {
          handlerList.addElement(handler);
        }
      }
    }

    if(handlerList.size() == 0)
    {
      handlerList = null;
    }

    return(handlerList);
  }

  /**
    * returns the list of the idle handlers for all registered commands
    */

  public static Vector getIdleHandler()
  {
    // Same pattern for idle transitions; null when no command supplies one.
    Enumeration    commands = m_commands.elements();
    Vector         handlerList = new Vector();
    JRC_StateTransition[] handler;
    JRC_AtCmd      atCommand;
    
    while(commands.hasMoreElements())
    {
      atCommand = loadCommand((Class)commands.nextElement());
      
      if(atCommand != null)
      {
        handler = atCommand.getIdleStt();

        if(handler != null)
        {
          handlerList.addElement(handler);
        }
      }
    }

    if(handlerList.size() == 0)
    {
      handlerList = null;
    }

    return(handlerList);
  }

  /**
    * returns the list of the nonIdle handlers for all registered commands
    */

  public static Vector getNonIdleHandler()
  {
    // Same pattern for non-idle transitions; null when no command supplies one.
    Enumeration    commands = m_commands.elements();
    Vector         handlerList = new Vector();
    JRC_StateTransition[] handler;
    JRC_AtCmd      atCommand;
    
    while(commands.hasMoreElements())
    {
      atCommand = loadCommand((Class)commands.nextElement());
      
      if(atCommand != null)
      {
        handler = atCommand.getNonIdleStt();

        if(handler != null)
        {
          handlerList.addElement(handler);
        }
      }
    }

    if(handlerList.size() == 0)
    {
      handlerList = null;
    }

    return(handlerList);
  }
}
