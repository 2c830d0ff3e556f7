/*
 * Keeps listeners in an IntObjectMap keyed by reference and delivers each dispatched Message to
 * all of them on another thread. Two static reusable workers announce they are idle through bits 1
 * and 2 of the static flags field; dispatchAsync claims an idle one, otherwise it starts a
 * one-shot worker. While suspended, messages are queued in pending and replayed on resume.
 */
package fi.elvelix.dispatch;

import fi.calnovan.collect.IntObjectMap;

import java.util.Vector;

public abstract class EventDispatcher implements Dispatcher{
	private static DispatchWorker[] workers;
	static int flags;
	IntObjectMap dispatcher;
	private Vector pending;
	private volatile boolean suspended;
	private Object lock = new Object();
	
	public EventDispatcher(){
		// each new dispatcher replaces the shared pair of reusable workers
		workers = new DispatchWorker[]{new DispatchWorker(this,null,null),new DispatchWorker(this,null,null)};
		workers[0].pendingFlags=1;
	    workers[0].running=true;
		workers[1].running=true;
		workers[1].pendingFlags=2;
	    workers[0].setLock(new Object());
	    workers[1].setLock(new Object());
		workers[0].start();
		workers[1].start();
		dispatcher = new IntObjectMap(12,1);
	}
	public final void addListener(Object ref, Listener l){
		if(ref==null||l==null)throw new IllegalArgumentException("null listener.");
		synchronized(dispatcher){
			dispatcher.put(ref, l);
		}	
	}

	public final void dispatch(Message m){
		// Checked again under lock because setSuspended(false) clears suspended and drops pending
		// while holding that lock.
		if(suspended){
			synchronized(lock){
				if(suspended){
					pending.addElement(m);
					return;	
				}
			}	
		}
		dispatchAsync(m);
	}
	// hands the message to an idle worker, otherwise to a one-shot thread
	private void dispatchAsync(Message m){
		if(flags != 0){
			synchronized(workers[0].getLock()){
				if((flags&1)==1){
					// Clears bit 1 and keeps bit 2, e.g. flags 3 becomes 2; worker 0 sets bit 1
					// again once it goes idle.
					flags &= 2; 
					workers[0].assign(m,this);
					return;
				}
			}
			synchronized(workers[1].getLock()){
				if((flags&2)==2){
					flags &= 1;
					workers[1].assign(m,this);
					return;	
				}
			}
		}
		new DispatchWorker(this,m,this).start();
	}

	public final void removeListener(Object ref){
		synchronized(dispatcher){
			dispatcher.removeKey(ref);
		}
	}

	public final void flush(){
		synchronized(dispatcher){
			dispatcher.clear();
		}
	}
	
	public void setSuspended(boolean shouldSuspend){
		if(!shouldSuspend){
			try{
				synchronized(lock){
					// Replays queued messages in order, pausing 80 ms after each, while holding
					// lock so concurrent dispatch calls wait.
					for(int i=0;i<pending.size(); i++){
							dispatchAsync((Message)pending.elementAt(i));
							Thread.sleep(80);
					}

					suspended=false;
					pending=null;
					lock.notifyAll();
				}
			}catch(Exception e){}	
		}else pending = new Vector();
		suspended=shouldSuspend;	
	}
}
