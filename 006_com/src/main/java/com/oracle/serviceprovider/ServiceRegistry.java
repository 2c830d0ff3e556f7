/*
 * Holds one process-wide list of Service objects created from configuration and finds them by
 * name. getInstance loads the list on demand by reading "num_of_service" and instantiating the
 * classes named "service.1" to "service.N". getService scans that list for a name match.
 */
package com.oracle.serviceprovider;

import com.sun.midp.main.Configuration;

import java.util.Vector;

/*
 * Service information holder
 */
public class ServiceRegistry {
    private static ServiceRegistry _instance = new ServiceRegistry();
    private Vector serviceTable;
    private ServiceRegistry(){
    	 serviceTable = new Vector();
    }
	
    public static ServiceRegistry getInstance() {
    	// Loading is retried whenever the list is empty, so if nothing is configured or every
    	// class fails, each call reads the configuration again.
    	if(_instance.getServiceNum()==0)
    		_instance.getServiceList();
    	
		return _instance;
    }
    public int getServiceNum() {
    	return serviceTable.size();
    }
	public Service ServiceAt(int idx) {
		return (Service)serviceTable.elementAt(idx);
	}
    private void getServiceList(){
    	Class tempClass;
    	int serviceNum = Configuration.getIntProperty("num_of_service", 0);

    	// Property indexes are 1-based. A class that fails to load or is not a Service is printed
    	// and skipped, so list positions can differ from property numbers.
    	for(int i=1; i<=serviceNum; i++){
    		String className = Configuration.getProperty("service." + Integer.toString(i));
    		try {
    			tempClass = Class.forName(className);
    			serviceTable.addElement((Service)tempClass.newInstance());
			} catch (InstantiationException e) {
				System.out.println("ServiceRegistry: InstantiationException while register ext class, " + e.getMessage());
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				System.out.println("ServiceRegistry: IllegalAccessException while register ext class, " + e.getMessage());
				e.printStackTrace();
			}catch (ClassCastException e) {
				System.out.println("ServiceRegistry: ClassCastException while register ext class, " + e.getMessage());
				e.printStackTrace();
			}catch (ClassNotFoundException e) {
				System.out.println("ServiceRegistry: ClassNotFoundException while register ext class, " + e.getMessage());
				e.printStackTrace();
			}
    	}
    	
    }
    public static Service getService(String serviceName) {
    	int serviceNum;
    	Service tempService;
    	
		serviceNum = getInstance().getServiceNum();
    	for(int i=0; i<serviceNum; i++) {
			tempService = getInstance().ServiceAt(i);
			// Returns the first service whose getName equals the argument, or null when none does.
			if(serviceName.equals(tempService.getName())) {
				return tempService;
			}
		}
    	return null;
    }
}
