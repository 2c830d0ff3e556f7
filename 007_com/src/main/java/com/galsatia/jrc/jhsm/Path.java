package com.galsatia.jrc.jhsm;

/**
 * Holds a state's parent link and depth: the top state has level 0 and each child is one deeper
 * than its parent.
 */
class Path
{
	State root;
	protected State parent;
	State daughter;
	int level;

	protected Path(State parent) {
		this.parent = parent;

		daughter = null;

		if (this.parent == null) {
			level = 0;
			// root is null here and copied from the parent below, so as shown it stays null for
			// every state.
			root = null;
		} else {
			level = parent.level + 1;
			root = parent.root;
		}
	}
	
	
	protected State getParent() {
		return parent;
	}
	
	/**
	 * walks up to the ancestor at the given level, linking each parent to its daughter on the way
	 * @param level
	 * @return the ancestor at that level, or null if the top is reached first
	 */
	State pullDownToLevel(int level) {
		State p = (State)this;

		while (p.level > level) {
			State g;

			g = p.getParent();

			if (g == null) return null;

			// Leaves a daughter chain from the ancestor down to this state, which transition
			// follows to enter states top down.
			g.daughter = p;
			p = g;
		}

		return p;
	}
	
	State getRoot() {
		return root;
	}
	
	int getLevel() {
		return level;
	}
}
