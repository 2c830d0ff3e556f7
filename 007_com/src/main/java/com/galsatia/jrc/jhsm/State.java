/*
 * Moves the machine from its current state to a target: it exits from the current state upward
 * until it meets the target's ancestor line, enters down the daughter links to the target, then
 * follows initial transitions. A self-transition on the current state exits and re-enters it.
 */
package com.galsatia.jrc.jhsm;

public abstract class State extends Path {
	public State(State parent)
	{
	    super(parent);
	}

	//
	// transition(hsm,target)
	//
	public void transition(Hsm hsm, State target)
	{
	    int targetLevel = this.getLevel();

	    State sd = hsm.getCurrentState();
	    State pd = target.pullDownToLevel(sd.level);

	    while (sd != null) {

		if (sd == target && this == target) {
		    sd.exit();
		    sd.enter();
		    pd = target;
		    break;
		}

		if (sd == pd) break;

		sd.exit();

		pd = pd.pullDownToLevel(sd.level - 1);

		sd = sd.getParent();
	    }

	    while(pd != target) {
		pd = pd.daughter;
		pd.enter();
	    }

	    hsm.setCurrentState(target);
	}

	public abstract State fireInit();
	public abstract void enter();
	public abstract State fireEvent(Event event);
	public abstract void exit();
}
