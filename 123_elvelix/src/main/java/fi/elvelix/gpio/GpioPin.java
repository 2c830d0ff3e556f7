/*
 * Represents one pin as the bits selected by mask within an InputPort or OutputPort and reports it
 * as 0 or 1. The direction passed as index decides which port may be attached: 0 allows only an
 * input port, 1 allows only an output port. Input changes reach the listener either from
 * portValueChanged, on a fresh thread, or from a getValue poll, on the caller's thread; both
 * compare and update state under lock.
 */
package fi.elvelix.gpio;

import com.galsatia.io.InPortListener;
import fi.elvelix.a1.system.utils.IExecuteInt;

public final class GpioPin implements InPortListener, Port, Runnable{
	private OutputPort outputPort;
	private InputPort inputPort;
	private IExecuteInt listener;
	private Object lock;
	private final int index;
	private int state;
	private int mask;
	private String name;
	private int listenerArg;
	
	{
		lock = new Object();
	}
	public GpioPin(int nr, int direct, int portMask){
		if(nr < 0 || nr > 24)
			throw new IllegalArgumentException("Pin nr 0<=n<=24.");
		// Accepts 1 or any positive even mask, so 3 is rejected while 4 and 6 pass.
		if(portMask <= 0 || (portMask != 1 && portMask%2 == 1))
			throw new IllegalArgumentException("invalid portMask");
		mask=portMask;
		index = direct;
		// Names are one-based: nr 0 gives "GPIO1".
		name = new StringBuffer("GPIO").append(nr+1).toString();
	}
	public final void setOutputPort(OutputPort p){
		if(index == 0) throw new IllegalArgumentException("invalid pin direction");
		outputPort = p;
		refreshState();
	}
	public final void setInputPort(InputPort p){
		if(index == 1) throw new IllegalArgumentException("invalid pin direction");
		inputPort = p;
		refreshState();
		inputPort.addListener(this);
	}

	private void refreshState(){
		
		int st = 0x00000000;
		// An attached input port takes precedence over an output port.
		if(inputPort!=null) st = inputPort.getValue();
		else if(outputPort!=null) st = outputPort.getValue();
		state = st&mask;
	}
	public final int getValue(){
		if(inputPort!=null){
			synchronized(lock){
				int s;
				if(((s = inputPort.getValue())&mask)!= state){
					state = s&mask;
					if(listener!=null) listener.execute(listenerArg);	
				}	
			}	
		}
		if(state==0) return 0;
		else return 1;

	}
	public final void setValue(int s){
		if(index==0 ||outputPort==null) return;
		// Any value other than 1 clears the pin; the port is then rewritten with only the masked
		// bits changed, e.g. mask 4 on port value 0b0011 writes 0b0111.
		if(s==1) state = mask;
		else state=0;
		synchronized(outputPort){
			int old = outputPort.getValue() & ~mask;
			outputPort.setValue(old | state);	
		}	
	}
	public final void clearListeners(){
		if(inputPort!=null)inputPort.addListener(this);
		if(listener==null) throw new IllegalArgumentException("Need to use setListener to monitor PIN!");
	}
	public final void getPins(){
		if(inputPort!=null){
			inputPort.removeListener(this);
			inputPort = null;
		}
	}
	public final int release(){
		return index;
	}
	public final void setListener(final IExecuteInt listener, int arg){
		this.listener=listener;
		this.listenerArg = arg;
	}

	public final void portValueChanged(int s){
		synchronized(lock){
			if((s&mask)!=state){
				state = s&mask;
				if(listener!=null)
					new Thread(this).start();
			}	
		}
	}

	public final String getName(){return name;}
	
	public final void run(){
		listener.execute(listenerArg);
	}
}
