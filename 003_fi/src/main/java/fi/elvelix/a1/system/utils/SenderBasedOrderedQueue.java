package fi.elvelix.a1.system.utils;

import fi.bluepoint.utils.IComparator;
import fi.bluepoint.utils.OrderedQueue;

/**
 * SenderBasedQueue contains destination-based ordered queue.
 * Order in the queue is decided by the IComparator implementation.
 * Offers whose identity does not match this queue are passed on
 * to the linked queue.
 */
 
public class SenderBasedOrderedQueue extends OrderedQueue {

    private Object m_senderId;
    private SenderBasedOrderedQueue m_link;
    private IOfferFilter m_filter;
    private boolean m_acceptDuplicates = true;

    /**
     * Constructor
     * @param compare default comparator which defines the order of items in queue
     * @param senderId associated sender id.
     * @param link another queue where offer is tried if this does not accept it. May be null.
     * @param filter Offer filter telling which parameter is used to get identity.
     */
    public SenderBasedOrderedQueue( IComparator compare, Object senderId, SenderBasedOrderedQueue link, IOfferFilter filter) {
        super( compare);
        m_senderId = senderId;
        m_link = link;
        m_filter = filter;
    }
    
    public void setAcceptDuplicates( boolean acceptDupli) {
        m_acceptDuplicates = acceptDupli;
    }
    
    public synchronized int find( Object key) {
        return super.find( key);
    }
    
    public synchronized boolean offer( Object point) {
        boolean accepted  = false;
        try {
            // An offer goes into the first queue whose sender id matches, following the links in
            // turn; returns false if no queue matches.
            if (m_filter.identityParameterEquals(m_senderId, point)) {
                accepted = offerSmallestFirst( point);
            } else {
                // try link
                if (m_link != null) {
                    accepted = m_link.offer( point);
                }
            }
        } catch (ClassCastException e) {
            // the comparator or filter got an element type it does not handle
            e.printStackTrace();
        }
        return accepted;
    }

    private synchronized boolean offerSmallestFirst( Object element) {
        
        int size = size();
        if (size == 0) {
            super.addElement( element);
            return true;
        }
        
        // Searches from the tail, so offers that arrive mostly in order are cheap; equal elements
        // are placed after existing ones.
        int pos = Math.max(size()-1, 0);
        // search from the end for the first element not bigger than the new one
        for (int i=pos; i>=0; i--) {            
            try {
                Object curr = elementAt( i);
                // has to be comparable, since we add it to the list
                // so, if this is not the case -> just not accepted.
               
                long comp = m_comparator.compare(curr, element);
                if (comp <= 0) {
                    // With duplicates disabled, an equal element replaces the existing one and
                    // size does not change.
                    if (comp == 0 && !m_acceptDuplicates)
                        setElementAt(element, i);
                    else
                        insertElementAt( element, i+1);
                    return true;
                } 

            } catch (ArrayIndexOutOfBoundsException aioobe) {// limit of vector
                insertElementAt( element, i); // insert to the position of last
                return true;
            } catch (ClassCastException classex) {
                // only Comparable objects can be stored
                return false;
            }
        }
        // if got this far, and found none, then then first in the list stands.
        insertElementAt( element, 0);
        return true;
    }

    /**
     * Adds the element through offer, so it is filtered like any other offer.
     */
    public synchronized void addElement(Object item) {
        // addElement goes through the filter and ordering, so it may store nothing or store the
        // item in a linked queue.
        offer( item);
    }

    public synchronized int findAllQueues( Object key) {
        int ret = super.find( key);
        if (ret < 0 && m_link != null) {
            // The index returned belongs to whichever queue matched, not to this one.
            ret = m_link.findAllQueues(key);
        }
        return ret;
    }

}
