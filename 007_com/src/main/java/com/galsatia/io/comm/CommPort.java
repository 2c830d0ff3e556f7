package com.galsatia.io.comm;

import java.util.Random;

/**
 * Class which represents a serial communication port. Serial
 * communication ports are characterized by
 * <ul>
 * <li>baudrates supported
 * <li>ownership property
 * </ul>
 * This class provides the port ownership property and maintains
 * the baudrate list.
 */
public class CommPort{

	protected int[] baudrates;

	protected boolean owned=false;
	protected int ownerID=0;


	/**
	 * Constructor.
	 * @param baudrateList List containing all baudrates supported by the port.
	 */
	public CommPort(int[] baudrateList){
		// A null list is rejected here so that subclasses can always read baudrates without a null
		// check.
		if(baudrateList!=null){
			// The caller's array is kept as is, not copied, so later changes to it show through
			// getBaudratesSupported.
			baudrates=baudrateList;
		}
		else{
			throw new IllegalArgumentException("baudrate array is null");
		}
	}


	/**
	 * Try to acquire port ownership. If successful, the port is owned and a
	 * random owner number is returned. Subsequent calls fail as long as the
	 * original owner has not released port ownership.
	 *
	 * @return Returns ownerID number in case of successful port ownership.
	 * In case of failure, zero is returned.
	 *
	 */
	public final synchronized int attemptToAcquireOwnership(){
		Random r=new Random();

		// Only the first caller since the last release gets an ID; any other caller gets 0 and the
		// owner is unchanged.
		if(!owned){
			owned=true;
			// nextInt may itself return 0, which a caller cannot tell apart from failure.
			ownerID=r.nextInt();
		}
		else{
			// keep the current owner's ID so that it can still release the port
			return 0;
		}
		return ownerID;
	}


	/**
	 * Release ownership. The port is no longer considered to be owned.
	 *
	 * @param ownerid Owner ID assigned with ownership.
	 *
	 */
	public final synchronized void releasePort(int ownerid){
		// Releasing needs the exact ID; releasing an unowned port with ID 0 passes this check.
		if(ownerID==ownerid){
			owned=false;
			ownerID=0;
		}
		else{
			throw new IllegalArgumentException("bad ownerID parameter, port not released");
		}
	}

}
