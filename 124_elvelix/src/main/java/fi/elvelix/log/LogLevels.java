package fi.elvelix.log;

/**
 * Level marker characters, indexed by log level.
 * 
 */
public interface LogLevels {
  
  /**
   * Index 0 is a blank because levels start at 1.
   */
  static final char[] levelChars = new char[] {' ', 'T', 'D', 'I', 'W', 'E', 'F'};
  
}
