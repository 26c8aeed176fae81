// Stand-in for outside code or a server that can't be had here (see README.md, "Stand-ins").
package cern.configdb.fesa;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for one environment of the configuration database, which can't be had here. It keeps
 * what it is given in memory: class designs and deployments in the order they came, and
 * instantiation units by deploy unit and server name, after giving each device without an ID a
 * new one.
 */
public class FesaDataManagementService {

    private final List<String> classDesigns = new ArrayList<>();
    private final List<String> deployments = new ArrayList<>();
    private final Map<String, String> instantiationUnits = new LinkedHashMap<>();
    private long lastDeviceId;

    public synchronized void insertClassDesign(String xml, String user, String cpu) {
        parse(xml);
        classDesigns.add(xml);
    }

    public synchronized void insertDeployment(String xml, String user, String cpu) {
        parse(xml);
        deployments.add(xml);
    }

    public synchronized void insertInstantiationUnit(String xml, String user, String mode) {
        Document unit = parse(xml);
        NodeList devices = unit.getElementsByTagName("device-instance");
        for (int i = 0; i < devices.getLength(); i++) {
            Element device = (Element) devices.item(i);
            if (device.hasAttribute("ID")) {
                lastDeviceId = Math.max(lastDeviceId, Long.parseLong(device.getAttribute("ID")));
            }
        }
        for (int i = 0; i < devices.getLength(); i++) {
            Element device = (Element) devices.item(i);
            if (!device.hasAttribute("ID")) {
                device.setAttribute("ID", Long.toString(++lastDeviceId));
            }
        }
        instantiationUnits.put(key(text(unit, "deploy-unit-name"), text(unit, "server-name")), serialize(unit));
    }

    /**
     * The stored unit, or null when there is none.
     */
    public synchronized String extractInstantiationUnit(String deployUnitName, String serverName) {
        return instantiationUnits.get(key(deployUnitName, serverName));
    }

    /**
     * The class designs this environment holds, oldest first (read by the version-check service
     * stand-in).
     */
    public synchronized List<String> getClassDesigns() {
        return new ArrayList<>(classDesigns);
    }

    /**
     * The deployments this environment holds, oldest first.
     */
    public synchronized List<String> getDeployments() {
        return new ArrayList<>(deployments);
    }

    private static String key(String deployUnitName, String serverName) {
        return deployUnitName + "/" + serverName;
    }

    /**
     * The text of the first element of that tag, or "".
     */
    public static String text(Document document, String tagName) {
        NodeList nodes = document.getElementsByTagName(tagName);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /**
     * Parses the xml; a document that isn't well-formed is refused with IllegalArgumentException.
     */
    public static Document parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a well-formed document: " + e.getMessage(), e);
        }
    }

    private static String serialize(Document document) {
        try {
            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
