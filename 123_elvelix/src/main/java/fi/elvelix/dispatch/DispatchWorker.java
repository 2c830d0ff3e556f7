/*
 * Thread that delivers one Message to every Listener in an EventDispatcher's map, then exits
 * unless running is set. A running worker clears its event, sets its pendingFlags bit in
 * EventDispatcher.flags to announce it is idle, and waits on its lock until assign hands it the
 * next message.
 */
package fi.elvelix.dispatch;

public final class DispatchWorker extends Thread{
	
	private EventDispatcher owner;
	private Object lock;
	private Message event;
	boolean running=false;
	int pendingFlags;

	public final void assign(Message e, EventDispatcher o){
		event = e;
		owner = o;	
		// notifyAll needs the lock's monitor, so callers must hold getLock(), as dispatchAsync
		// does.
		lock.notifyAll();
	}
	
	public final void run(){
		do{
			try{
				if(event!=null){
					EventDispatcher o = owner;
					Message e = event;
					synchronized(o.dispatcher){								
						int n = o.dispatcher.size();
						for(int i=0;i<n;i++){
							try{
								Listener l = (Listener)o.dispatcher.valueAt(i);
								// An exception from one listener is swallowed, so the remaining
								// listeners still receive the event.
								l.onEvent(e);
							}catch(Exception e2){}
						}			
					}
				}
				if(running){
					synchronized(lock){
						event = null;
						EventDispatcher.flags |= pendingFlags;
						lock.wait();
					}
					Thread.sleep(5);	
				}				
			}catch(Exception e){e.printStackTrace();}
		}while(running);
	}
	public final Object setLock(Object o){
		return lock = o;
	}
	public final Object getLock(){
		return lock;
	}
	public DispatchWorker(EventDispatcher outer, Message m, EventDispatcher o){
		event = m;
		owner = o;
	}
}
