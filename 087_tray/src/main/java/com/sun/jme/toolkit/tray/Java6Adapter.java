package com.sun.jme.toolkit.tray;

import com.growl.GrowlWrapper;
import com.sun.kvem.util.ToolkitResources;

import java.awt.AWTException;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * A Java 1.6 compatible system tray adapter.
 */
class Java6Adapter implements SystemTrayAdapter {

	private MessageNotifier notifier;
	
	/**
	 * Interface for showing messages to the user.
	 */
	private interface MessageNotifier {
		
		/**
		 * Shows a message to the user.
		 *  
		 * @param caption the caption, or title, for the message.
		 * @param message the message to be shown.
		 */
		void showMessage(String caption, String message);
		
	}

	/**
	 * Default implementation of {@link MessageNotifier}.
	 * <p>
	 * It uses the standard Java6's SystemTray library support.
	 */
	private class DefaultNotifier implements MessageNotifier{

		@Override
		public void showMessage(String caption, String message) {
			icon.displayMessage(caption, message, TrayIcon.MessageType.NONE);
		}
		
	}
	
	/**
	 * Notifier that uses the Growl notification system on Mac OS.
	 * <p>
	 * It uses the {@link GrowlWrapper} class to display a Growl notification.<br>When Growl does not report a ready
	 * state, a {@link GrowlCannotStartException} is thrown.
	 */
	private static class GrowlNotifier implements MessageNotifier{

		private static final String NOTIFICATION = "General notification";

		private GrowlWrapper growl;
		
		public GrowlNotifier() throws GrowlCannotStartException{
			growl = new GrowlWrapper(System.getProperty("device-manager.title"), "device-manager",
					new String[] {NOTIFICATION},
					new String[] {NOTIFICATION});
			
			// Any non-zero state counts as not ready, so the caller falls back to tray balloon
			// messages.
			if(growl.getState() != 0){
				throw new GrowlCannotStartException();
			}
		}
		
		@Override
		public void showMessage(String caption, String message) {
			growl.notify(NOTIFICATION, caption, message);
		}
		
	}
	
	/**
	 * This exception will be thrown whenever Growl is not able to start
	 */
	private static class GrowlCannotStartException extends Exception{
		
	}
	
	
	private static Logger LOGGER = Logger.getLogger(Java6Adapter.class);

	private TrayIcon icon;
	/**
	 * Each section's items are kept sorted by position, which is what makes the headMap count
	 * match their order in the popup.
	 */
	private Map<IconSection, NavigableMap<Integer, IconItem>> itemMap = generateBlankEnumMap();
	private List<IconItem> overFlow = new LinkedList<IconItem>();

	private boolean isSupported = false;

	private Map<IconSection, NavigableMap<Integer, IconItem>> generateBlankEnumMap(){
		Map<IconSection, NavigableMap<Integer, IconItem>> retval =
			new EnumMap<IconSection, NavigableMap<Integer,IconItem>>(IconSection.class);

		IconSection[] sections = IconSection.values();

		for(IconSection section: sections){
			retval.put(section, new TreeMap<Integer, IconItem>());
		}

		return retval;
	}

	private static PopupMenu generateSectionedPopup(){
		PopupMenu retval = new PopupMenu();

		// One separator per boundary between sections, so the popup starts with values().length -
		// 1 separators and no items.
		for(int i = 0; i < IconSection.values().length - 1; i++){
			retval.add("-");
		}

		return retval;
	}

	private PopupMenu popup = generateSectionedPopup();

	private String getIconPath(){
		return "/com/sun/jme/toolkit/tray/icon" + (System.getProperty("os.name").equals("Mac OS X") ? "_mac" : "") + ".png";
	}

	@Override
	public void start() throws AWTException {
		try{
			isSupported = SystemTray.isSupported();

			if(!isSupported){
				LOGGER.warn("Cannot create tray icon!");
				return;
			}

			initializeIcon();

			SystemTray.getSystemTray().add(icon);

			// Growl is tried only on Mac OS X; on other systems, or when Growl is not ready,
			// messages use the tray icon.
			if (System.getProperty("os.name").equals("Mac OS X")){
				try {
					notifier = new GrowlNotifier();
				} catch (GrowlCannotStartException e) {
					notifier = new DefaultNotifier();
				}
			}
			else{
				notifier = new DefaultNotifier();
			}
		} catch (Exception ex){
			LOGGER.error("Error during the tray initialization", ex);
			if(isSupported){
				SystemTray.getSystemTray().remove(icon);
			}
			isSupported = false;
		}
	}

	private void initializeIcon() throws Exception {
		icon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(TrayIconManager.class.getResource(getIconPath())),
				ToolkitResources.format("TRAY.TITLE", System.getProperty("product.shortname")),
				popup);
		// Scales the image to fit the tray's icon slot.
		icon.setImageAutoSize(true);
	}

	@Override
	public void stop() {
		// When the tray is unsupported the icon is never created or added, so there is nothing to
		// remove.
		if(this.isSupported){
			SystemTray.getSystemTray().remove(icon);
		}
	}

	/**
	 * Returns the correct index in the popup menu where to place an item
	 * when inside a particular section, with a particular offset.
	 * <p>
	 * Every section before the given one counts its items plus one separator.
	 *
	 * @param offset the offset in a specific section.
	 * @param section the section.
	 * @return the index to be used in the popup.
	 */
	private int sectionToMenuIndex(int offset, IconSection section){
		// Each section before the target one adds its item count plus one separator. With sections
		// A, B, C and two items in A, offset 1 in B gives 2 + 1 + 1 = 4.
		int index = 0;

		for(IconSection selectedSection : IconSection.values()){

			if(section == selectedSection){
				index += offset;
				break;
			}

			index += (itemMap.get(selectedSection).size() + 1);
		}

		return index;
	}

	@Override
	public void addItem(IconItem item) {
		// Invisible items are left out of both the map and the popup.
		if(item.isVisible()){
			itemMap.get(item.getSection()).put(item.getPosition(), item);

			// The item is already in the map, but headMap excludes its own key, so this counts
			// only the items with a smaller position in the same section.
			int size = itemMap.get(item.getSection()).headMap(item.getPosition()).size();

			popup.insert(item.getMenuItem(), sectionToMenuIndex(size, item.getSection()));
		}
	}

	@Override
	public void showMessage(String caption, String message){
		// Without a tray there is no icon to show the message at, as in stop().
		if(this.isSupported){
			notifier.showMessage(caption, message);
		}
	}

}
