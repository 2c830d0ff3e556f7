/*
 * Renders the about dialog's main content as an HTML pane: an optional image read from a file,
 * followed by a table with the product name and the message. The setters must run before create(),
 * because panel() reads all three fields once while create builds the component. Changes made
 * after create() have no effect on the pane. Activated links are handed to the Windows URL handler
 * and ignored on other systems.
 */
package com.sun.jme.toolkit.ui.about;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class CenterPanel extends JPanel implements HyperlinkListener {
    
    private String message;   
    private String productName;
    protected String imageFileName;
        
    public void setImageFileName(String imageFileName) {
         this.imageFileName = imageFileName;
    }
    
    public void setProductName(String productName) {
        this.productName = productName;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public void create() {
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(scrollPane());          
    }
    
    private JScrollPane scrollPane() {
        return new JScrollPane(panel());
    }            
    
    private JEditorPane panel() {                
        // 1) import file as Image     
        Image image = Toolkit.getDefaultToolkit().getImage(imageFileName);
        // The tracker lets the method wait for the image to finish loading before reading its
        // width and height, which return -1 while still unknown.
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        String imageFilePath = imageFileName;
        try {
            // If canonicalizing fails, the name as given is used instead.
            imageFilePath = new File(imageFileName).getCanonicalPath();
        } catch (IOException ex) {
            System.err.println("Exception caught in canonicalizing icon filename");
        }        
        imageFilePath = imageFilePath.replaceAll("\\\\", "/");
        // 2) build the html
        StringBuffer html = new StringBuffer("<html><body>");
        
        // The img tag is added only if the file exists, but the image's size is still used below
        // to size the pane.
        if (new File(imageFileName).exists()) {
            html.append("<img src=\"file:///");
            html.append(imageFilePath);   
            html.append("\" align=\"center\" border=\"0\">");                    
        }
        
        // Display the message only if one is provided. 
        boolean doHTMLTableSetup = !(message.trim().equals("")) ||
            !(productName.equals(""));
                       
        // Since there is no text to be displayed, create a
        // nice picture frame     
        boolean blankMessage = false;
        // blankMessage is true only when both the trimmed message and the product name are empty.
        if (!doHTMLTableSetup) {
            blankMessage = true; 
        }
        
        // If a message is provided, display it.                
        if (doHTMLTableSetup) {
            html.append("<table>");
            html.append("<tr>");
            html.append("<td>");
            html.append("</td>");
            html.append("<td>");
            html.append("<FONT SIZE=13pt> ");
            html.append(productName);
            html.append("<br>");
            html.append(message);
            html.append("</FONT>");
            html.append("</td>");
            html.append("</tr>");
            html.append("</table>");                    
        }
        // 3) embed html in compones
        html.append("</body></html>");
        JEditorPane text = new JEditorPane("text/html", html.toString());
        text.setEditable(false);
        text.addHyperlinkListener(this);
        // 4) set background color, border and size of panel
        int heightBorder = 6;
        try {                    
            tracker.waitForID(0);
        } catch (InterruptedException ex) {}
        
        // Example: with a message, an image 600 pixels wide gives a pane of 606 by 200. With no
        // text, an image of 100 by 400 gives a pane of 450 by 406.
        int height = 200;
        if (blankMessage) {
            height = Math.max(300, image.getHeight(null) + heightBorder );
        }                
        text.setBackground(Color.WHITE);
        text.setPreferredSize(new Dimension(Math.max(450, 
                                                     image.getWidth(null) + 6), 
                                            height));
        
        return text;
    }
    
    public void hyperlinkUpdate(HyperlinkEvent event) {
	if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
	    return;
	}
	
	// On any system whose os.name does not start with "windows", a click has no effect.
	if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
	    return; // only on windows
	}
        
        try {
	    // rundll32 passes the URL to the system's default handler. If the process cannot start,
	    // the IOException is ignored and nothing happens.
	    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + 
				      event.getURL());
        } catch (IOException ex) {            
        }        
    }
}
