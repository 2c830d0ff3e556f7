package com.sun.jme.toolkit.jsr257;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a tag file: the root element {@code tag} with the attributes {@code uid} (hexadecimal) and
 * {@code locked} (optional), its {@code property} elements (target types such as NDEF_TAG) and its
 * {@code record} elements (attributes {@code format}, {@code name}, {@code id}; the text is the
 * payload, or nested {@code record} elements form the payload's NDEF message).
 *
 * @throws Exception if the file is no such document
 */
public class XmlParser {

    private final Element root;

    public XmlParser(String fileName) throws Exception {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName))
                .getDocumentElement();
        // getAttribute returns "" for a missing attribute, so a tag with no uid is rejected here.
        if (!"tag".equals(root.getTagName()) || root.getAttribute("uid").length() == 0) {
            throw new IllegalArgumentException("Not a tag file: " + fileName);
        }
    }

    String getUid() {
        return root.getAttribute("uid");
    }

    boolean isLocked() {
        // A missing attribute reads as false; only "true", in any case, locks the tag.
        return Boolean.parseBoolean(root.getAttribute("locked"));
    }

    String[] getProperties() {
        List<String> properties = new ArrayList<String>();
        for (Element e : children(root, "property")) {
            // Surrounding whitespace is trimmed, so a name may sit on its own line.
            properties.add(e.getTextContent().trim());
        }
        return properties.toArray(new String[properties.size()]);
    }

    NDEFRecordWrapper[] getRecords() {
        return records(root);
    }

    private static NDEFRecordWrapper[] records(Element parent) {
        List<NDEFRecordWrapper> records = new ArrayList<NDEFRecordWrapper>();
        for (Element e : children(parent, "record")) {
            // A record with nested records gets no text payload. Otherwise its whole text,
            // untrimmed, is the payload.
            NDEFRecordWrapper[] nested = records(e);
            records.add(new NDEFRecordWrapper(e.getAttribute("format"), attribute(e, "name"), attribute(e, "id"),
                    nested.length > 0 ? null : e.getTextContent(), nested.length > 0 ? nested : null));
        }
        return records.toArray(new NDEFRecordWrapper[records.size()]);
    }

    private static String attribute(Element e, String name) {
        // Returns null rather than "" when the attribute is absent, so a missing name or id stays
        // null.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /**
     * Looks only at direct children, so nested records are not taken as records of the outer
     * level.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && name.equals(((Element) n).getTagName())) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
