package com.oracle.lmeditor.util;

import com.oracle.lmeditor.category.SelectableCategory;
import com.sun.kvem.util.ToolkitResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/*
 * A LandmarkStore holds the name and file of a landmark store and the
 * categories defined in it.
 */ 
 
public class LandmarkStore {

	private static Logger debug = Logger.getLogger(LandmarkStore.class);

	// Critical attributes
	private static final String DEFAULT_STORE_NAME = ToolkitResources.getString("LOCATION_EXT.DEFAULT_LANDMARK_STORE_NAME");
	private String name;
	private String filename;

	// Categories in this store.  The first member is always the
	// "all categories" category.
	private List categories = new ArrayList();

	/***********************************************************************/
	
	public LandmarkStore(String name, String[] categoryNames) {
		// The raw argument is kept as the file name, so a null name makes this the default store
		// even though the display name falls back to the localized default.
		this.filename = name;
		setName(name);

		// Construct the categories for this store.  The first
		// category is always the fake "all" category.
		categories.add(new SelectableCategory(null, false));		
		debug.debug("Creating Landmark store " + getName());
		debug.debug("with categories:");
		for (int i=0; i < categoryNames.length; i++) {
			categories.add(new SelectableCategory(categoryNames[i], false));		
			debug.debug("+++ " + categoryNames[i]);
		}
	}

	/***********************************************************************/

	private void setName(String name) {
		this.name = (name == null) ? DEFAULT_STORE_NAME : name;
	}

	/***********************************************************************/

	public String getName() {
		return name;
	}

	/***********************************************************************/

	public String getFilename() {
		return filename;
	}

	/***********************************************************************/

	public boolean isDefault() {
		// Only a null file name marks the default store.
		return (filename == null);
	}

	/***********************************************************************/

	public void setFilename(String filename) {
		this.filename = filename;
		// Passing null here also turns the store into the default store.
		setName(filename); // Name keeps in sync with filename
	}

	/***********************************************************************/

	/**
	 * Change name and filename, which must always be the same.
	 */
	public void rename(String s) {
		setFilename(s);
		setName(s);
	}

	/***********************************************************************/

	public List getCategories() {
		// This returns the live list, so callers' changes alter this store directly.
		return categories;
	}
	
	/***********************************************************************/

	/**
	 * Return all categories which are viewed, including the fake "all"
	 * category.
	 */
	public List getViewedCategories() {
		// The fake "all" category is included whenever it is viewed, and list order is preserved.
		List rc = new ArrayList();
		SelectableCategory cat = null;

		for (Iterator it = categories.iterator(); it.hasNext(); ) {
			cat = (SelectableCategory)it.next();
			if (cat.isViewed()) {
				rc.add(cat); 
			}
		}

		return rc;
	}

	/***********************************************************************/

	/**
	 * Returns the category names, with an empty string for the fake category.
	 */
	public static String[] toArray(List lst) {
		// The result has the list's length and order, with "" standing in for the fake category.
		String[] rc = new String[lst.size()];
		int i = 0;
		for (Iterator it = lst.iterator(); it.hasNext(); ) {			
			SelectableCategory thecat = (SelectableCategory)it.next();
			rc[i++] = 
				(thecat.isFake()) ? "" : thecat.getName();
		}		
		return rc;
	}
	
	/***********************************************************************/

	public void addCategory(SelectableCategory c) {
		debug.debug("Adding category: " + c.getName());
		// New categories are appended, so the fake category stays first.
		categories.add(c);
	}

	/***********************************************************************/

	public void removeCategory(SelectableCategory c) {
		debug.debug("Removing category: " + c.getName());
		// Only the first element equal to c is removed.
		categories.remove(c);
	}

	/***********************************************************************/

	public String toString() {
		return this.name;
	}

	/***********************************************************************/
	
}
