/*
 * Supplies the Player lifecycle and VolumeControl logic that device-specific subclasses share,
 * leaving the actual media work to abstract doXxx hooks. The public lifecycle methods move a
 * numeric state through the Player values (0 closed, 100 unrealized, 200 realized, 300 prefetched,
 * 400 started), calling earlier steps first when a caller skips ahead. Each new player gets a pID
 * and is registered in a static table that get looks up and close clears. Events go to a lazily
 * created EvtQ, and the stream helpers keep a byte position in location that seeking relies on.
 */
package com.galsatia.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Basic Player - device specific code extends this class
 */
public abstract class BasicPlayer implements Player, VolumeControl
{
	/**
	 * Debug output is printed only when this is above zero, so the default of 0 keeps DBGOUT
	 * silent.
	 */
	private static int DBGLVL = 0;
	private static void DBGOUT(String str) { if (DBGLVL > 0) System.out.println ("BasicPlayer: " + str);}

	/* Data elements  */
	int state = UNREALIZED;
	/**
	 * Plays still remaining in the current looping run; -1 means loop forever. loopCountSet keeps
	 * the configured count so doLoop can restore it.
	 */
	int loopCount;
	int loopCountSet = 1;  /* save player loopCount value for future loops */
	/**
	 * When true, start rewinds to media time 0 before playing; setMediaTime clears it.
	 */
	boolean EOM = false;
	boolean loopAfterEOM = false;
	Vector  listeners    = new Vector(2);
	EvtQ    evtQ         = null;
	/**
	 * Guards the lazy creation of evtQ and the hand-off of each event to it.
	 */
	Object  evtLock      = new Object();  /* for synchronizing evtQ work */
	protected int pID    = 0;

	/* volume control */
	private int level = -1;
	private boolean mute;

	/*  strm data */
	protected InputStream stream;
	/**
	 * Byte offset of the next read from stream; readStrm, skipStrm and seekStrm advance it and
	 * openConnection resets it to 0.
	 */
	long location;

	/* connection data */
	private String locator;

	/* for pID assignment */
	private static int pcount = -1;
	/**
	 * Static registry from Integer pID to player, filled by the constructor and emptied by close
	 * so get can find live players.
	 */
	private static Hashtable mplayers = new Hashtable (4);
	private static Object idLock = new Object();

	public BasicPlayer()
	{
		synchronized (idLock)
		{
			// IDs wrap modulo Short.MAX_VALUE (32767): after 32766 the next ID is 0. A reused ID
			// replaces the older entry in mplayers at the put below.
			pcount = (pcount + 1) % Short.MAX_VALUE;
			pID = pcount;
		}
		mplayers.put(new Integer(pID), this);
	}


	protected void chkClosed(boolean chkUnreal)
	{
		// State 0 is closed; with chkUnreal true, 100 (unrealized) is also rejected.
		if ((state == 0) || (chkUnreal && (state == 100)))
		{
			throw new IllegalStateException ("The Player is " + 
				(state == 0 ? "closed" : "unrealized"));
		}            
	}


	public void setLoopCount(int count)
		throws IllegalArgumentException, IllegalStateException
	{
		DBGOUT ("setLoopCount");
		chkClosed(false);
		// Rejected while started (400).
		if (state == 400)
		{
			throw new IllegalStateException("setLoopCount");
		}
		// Valid counts are -1 or any value of 1 or more; 0 and anything below -1 throw.
		if ((count == 0) || (count < -1))
		{
			throw new IllegalArgumentException("setLoopCount");
		}
		loopCount = loopCountSet = count;
	}

	// Mandatory Player methods.
	public synchronized void realize()
		throws MediaException
	{
		DBGOUT ("realize");
		chkClosed(false);
		// Already realized or beyond, so this is a no-op.
		if (state >= 200)
		{
			return;
		}
		doRealize();
		state = 200;
	}

	protected abstract void doRealize()
		throws MediaException;

	public synchronized void prefetch()
		throws MediaException
	{
		DBGOUT ("prefetch");
		chkClosed(false);
		if (state >= 300)
		{
			return;
		}
		// A caller may prefetch an unrealized player; realize is entered on the same monitor, so
		// the reentrant lock lets it run.
		if (state < 200)
		{
			realize();
		}
		doPrefetch();
		state = 300;
	}

	protected abstract void doPrefetch()
		throws MediaException;

	public synchronized void start()
		throws MediaException
	{
		DBGOUT ("start");
		chkClosed(false);
		if (state >= 400)
		{
			return;
		}
		if (state < 200)
		{
			realize();
		}
		if (state < 300)
		{
			prefetch();
		}
		// Restarting after end of media rewinds to the beginning first.
		if (EOM)
		{
			setMediaTime(0L);
		}

		// If the hook fails, state stays prefetched and no STARTED event is sent.
		if (!doStart())
		{
			throw new MediaException("start");
		}
		state = 400;
		sendEvent(PlayerListener.STARTED, new Long(getMediaTime()));
	}

	protected abstract boolean doStart();

	public synchronized void stop()
	{
		DBGOUT ("stop");
		chkClosed(false);
		// Cleared even when the player is not started, so a pending end-of-media loop does not
		// restart it.
		loopAfterEOM = false;
		if (state < 400)
		{
			return;
		}
		doStop();
		state = 300;
		sendEvent(PlayerListener.STOPPED, new Long(getMediaTime()));
	}

	protected abstract void doStop();

	public synchronized void deallocate()
	{
		DBGOUT ("deallocate");
		chkClosed(false);
		loopAfterEOM = false;
		if (state < 300)
		{
			return;
		}
		// A started player is stopped first, so doDeallocate never runs while playing and
		// listeners still get STOPPED.
		if (state == 400)
		{
			stop();
		}
		doDeallocate();
		state = 200;
	}

	protected abstract void doDeallocate();

	public synchronized void close()
	{
		DBGOUT ("close");
		if (state == 0) return;
		// Runs before state becomes 0, because deallocate's chkClosed would throw on a closed
		// player.
		deallocate();
		doClose();
		state = 0;
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (IOException ioe) {}
		sendEvent(PlayerListener.CLOSED, null);
		// After removal, get(pID) returns null for this player.
		mplayers.remove (new Integer(pID));
	}

	protected abstract void doClose();

	public synchronized long setMediaTime(long m)
		throws MediaException
	{
		DBGOUT("setMediaTime");
		chkClosed(true);
		// Clamps the request to [0, duration]; a duration of -1 means unknown and skips the upper
		// bound. With duration 3000, -5 becomes 0 and 5000 becomes 3000.
		if (m < 0) m = 0;
		long dur = getDuration();
		if (dur != -1 && m > dur) m = dur;
		long result = doSetMediaTime(m);
		// clear the end-of-media flag
		EOM = false;
		return result;
	}

	/** do the implementation specific part of setMediaTime */
	protected abstract long doSetMediaTime(long m)
		throws MediaException;

	public long getMediaTime()
	{
		DBGOUT("getMediaTime");
		chkClosed(false);
		return doGetMediaTime();
	}

	/** do the implementation specific part of getMediaTime */
	protected abstract long doGetMediaTime();

	public int getState()
	{
		return state;
	}

	public long getDuration()
	{
		DBGOUT("getDuration");
		chkClosed(false);
		return doGetDuration();
	}

	protected abstract long doGetDuration();

	public void addPlayerListener(PlayerListener pl)
	{
		DBGOUT("addPlayerListener");
		chkClosed(false);
		if (pl != null)
		{
			listeners.addElement(pl);
		}
	}

	public void removePlayerListener(PlayerListener pl)
	{
		DBGOUT("removePlayerListener");
		chkClosed(false);
		listeners.removeElement(pl);
	}

	public void sendEvent(String event, Object eventData)
	{
		DBGOUT("sendEvent: " + event);
		// END_OF_MEDIA is queued even with no listeners. The comparison is by reference, so only
		// the PlayerListener constant itself, not an equal string, takes this path.
		if (listeners.size() != 0 || event == PlayerListener.END_OF_MEDIA)
		{
			synchronized (evtLock)
			{
				if (evtQ == null)
				{
					// Created on the first queued event and tied to this player.
					evtQ = new EvtQ(this);
				}
				evtQ.sendEvent(event, eventData);
			}
		}
	}

	synchronized void doLoop()
	{
		DBGOUT("doLoop");

		// With loopCountSet 3, the first end of media drops loopCount to 2 and restarts, the
		// second drops it to 1 and restarts, and the third takes the else branch and restores 3
		// for the next start. A count of -1 is never decremented.
		if ((loopCount > 1) || (loopCount == -1))
		{
			try
			{
				if (setMediaTime(0L) == 0L)
				{
					if (loopCount > 1)
					{
						loopCount--;
					}
					start();
				}
				else
				{
					// A rewind that does not land on 0, or a MediaException below, ends looping by
					// forcing the count to 1.
					loopCount = 1;
				}
			}
			catch (MediaException me)
			{
				loopCount = 1;
			}
		}
		else
		{
			if (loopCountSet > 1)
			{
				loopCount = loopCountSet;
			}
		}
		loopAfterEOM = false;
	}

	//  Controllable and VolumeControl methods:
	public Control[] getControls()
	{
		DBGOUT("getControls");
		chkClosed(true);
		// The player itself is the only control it exposes.
		return new Control[]{this};
	}

	public Control getControl(String type)
	{
		DBGOUT("getControl");
		chkClosed(true);
		// A short name gets the standard package prefix, so "VolumeControl" becomes
		// "javax.microedition.media.control.VolumeControl".
		if (type.indexOf('.') < 0)
		{
			type = "javax.microedition.media.control." + type;
		}
		return doGetControl(type);
	}

	protected abstract Control doGetControl(String type);

	public static BasicPlayer get(int pid)
	{
		DBGOUT("get");
		return (BasicPlayer) mplayers.get(new Integer(pid));
	}

	/**
	 * Do the implementation specific level setting
	 *
	 * @param lev  the requested level
	 *
	 * @return int the set level
	 */
	protected abstract int doSetLevel(int lev);

	public void setMute(boolean muteTF)
	{
		DBGOUT("setMute");
		// Muting sends level 0 to the hook but leaves the level field alone, so unmuting can
		// reapply it.
		if (muteTF && !mute)
		{
			doSetLevel(0);
			mute = true;
			sendEvent(PlayerListener.VOLUME_CHANGED, this);
		}
		else if (!muteTF && mute)
		{
			// Unmuting reapplies the saved level and stores whatever the hook reports.
			level = doSetLevel(level);
			mute = false;
			sendEvent(PlayerListener.VOLUME_CHANGED, this);
		}
	}

	public boolean isMuted()
	{
		DBGOUT("isMuted");
		return mute;
	}

	public int setLevel(int lev)
	{
		DBGOUT("setLevel");
		// Clamped to 0..100, so 150 becomes 100. While muted, the request is ignored and the
		// stored level is returned.
		if (lev < 0) lev = 0; else if (lev > 100) lev = 100;
		if (!mute)
		{
			int l2 = doSetLevel(lev);
			// VOLUME_CHANGED is sent only when the level reported by the hook differs from the
			// stored one.
			if (l2 != level)
			{
				level = l2;
				sendEvent(PlayerListener.VOLUME_CHANGED, this);
			}
		}
		return level;
	}

	public int getLevel()
	{
		DBGOUT("geLevel");
		return level;
	}

	// additional methods needed by implementations

	public void setLocator(String loc, boolean open)
		throws IOException, MediaException
	{
		DBGOUT("setLocator");
		locator = loc;
		// With open false only the locator is stored; reopenStrm uses it later to reconnect.
		if (open) openConnection();
	}

	public void setStrm(InputStream s)
	{
		DBGOUT("setStrm");
		stream = s;
	}

	private void openConnection()
		throws IOException, MediaException
	{
		DBGOUT("openConnection");
		try
		{
			// The cast requires an HTTP connection; any other type fails with ClassCastException,
			// which the generic catch wraps as an IOException.
			HttpConnection c = (HttpConnection) Connector.open(locator);
			// Status 400 or higher counts as a failed request.
			if (c.getResponseCode() >= 400)
			{
				c.close();
				throw new IOException("bad url");
			}
			stream = c.openInputStream();
			boolean ok = false;
			String ct = c.getType();
			// Accepted only if the locator ends in ".wav" or the content type equals audio/x-wav
			// ignoring case.
			if ((locator.endsWith(".wav")) || (ct != null &&
					ct.toLowerCase().equals("audio/x-wav")))
			{
				ok = true;
			}
			// The connection is closed while the input stream obtained from it is kept for
			// reading.
			c.close();
			if (!ok)
			{
				stream.close();
				stream = null;
				throw new MediaException ("unsupported media type");
			}
		}
		catch (IOException ioe) {throw ioe;}
		catch (MediaException me) {throw me;}
		catch (Exception e)
		{
			// Failures other than IOException and MediaException, which are rethrown unchanged,
			// become an IOException that keeps their message.
			IOException ioe = new IOException(
				e.getMessage() + " failed to connect");
			throw ioe;
		}
		// Reached only on success, so position 0 matches the newly opened stream.
		location = 0;
	}

	protected int readStrm(byte[] b, int off, int len) throws IOException
	{
		DBGOUT("readStrm");
		int res = stream.read(b, off, len);
		// read returns -1 at end of stream; only positive counts move location.
		if (res > 0) location += res;
		return res;
	}

	protected long seekStrm(long pos) throws IOException, MediaException
	{
		DBGOUT("seekStrm");
		if (stream == null)
		{
			return location;
		}
		long curr = location;
		// Streams only skip forward, so a backward target reopens from 0. With location 500, pos
		// 200 reopens and skips 200; with location 200, pos 500 skips 300. A short skip leaves
		// location at the position actually reached.
		if (pos < curr)
		{
			reopenStrm();
			curr = location = 0;
			long res = stream.skip(pos);
			if (res > 0) location = curr + res;
		}
		else
		{
			long res = stream.skip(pos - curr);
			if (res > 0) location = curr + res;
		}
		return location;
	}

	protected long skipStrm(int amount) throws IOException
	{
		DBGOUT("skipStrm");
		long res = stream.skip(amount);
		if (res > 0)
		{
			location += res;
		}
		// location is updated before the exception, so it still shows how far the skip got.
		if (res < amount)
		{
			throw new IOException ("skipped over eom");
		}
		return res;
	}

	private void reopenStrm() throws IOException, MediaException
	{
		DBGOUT("reopenStrm");
		try
		{
			// reset is tried first; if it fails and there is no locator to reconnect with, its
			// IOException propagates.
			stream.reset();
		}
		catch (IOException ioe)
		{
			if (locator == null) throw ioe;
			try
			{
				// Close errors are ignored because openConnection replaces the stream and resets
				// location to 0.
				stream.close();
				stream = null;
			}
			catch (IOException x) {}
			openConnection();
		}
	}

	protected long getStrmLoc()
	{
		DBGOUT("getStrmLoc");
		return location;
	}
}
