package com.galsatia.internal;

import java.util.Vector;

import javax.microedition.media.PlayerListener;

/**
 * Delivers a player's events to its PlayerListeners in order, on its own thread.
 * END_OF_MEDIA also runs the player's loop handling; CLOSED ends the thread.
 */
class EvtQ implements Runnable
{
	private final BasicPlayer player;
	private final Vector events = new Vector();

	EvtQ(BasicPlayer player)
	{
		this.player = player;
		// The thread starts in the constructor and runs until a CLOSED event has been delivered.
		new Thread(this).start();
	}

	synchronized void sendEvent(String event, Object eventData)
	{
		events.addElement(new Object[] { event, eventData });
		notify();
	}

	public void run()
	{
		String event;
		do
		{
			Object[] next;
			synchronized (this)
			{
				while (events.isEmpty())
				{
					try
					{
						// An interrupt ends the thread at once; events still queued are never
						// delivered.
						wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				next = (Object[]) events.elementAt(0);
				events.removeElementAt(0);
			}
			event = (String) next[0];
			PlayerListener[] all;
			// Listeners are copied under their lock, so a callback may add or remove listeners and
			// the callbacks run without holding it.
			synchronized (player.listeners)
			{
				all = new PlayerListener[player.listeners.size()];
				player.listeners.copyInto(all);
			}
			for (int i = 0; i < all.length; i++)
			{
				all[i].playerUpdate(player, event, next[1]);
			}
			// Identity comparison: only the PlayerListener constants themselves match, not an
			// equal string built elsewhere.
			if (event == PlayerListener.END_OF_MEDIA)
			{
				player.doLoop();
			}
		}
		while (event != PlayerListener.CLOSED);
	}
}
