/*
 * DeployUnit reads and edits a deploy-unit XML document through absolute XPath queries rooted at
 * the "deploy-unit" element. The information element supplies the header, so the inherited getName
 * and the version accessors fail when that element is missing. The class elements are wrapped as
 * DesignClassHeader objects, which can be listed, found by name, added after the ownership node or
 * removed. addConcurrencyLayer rewrites two sections at once: it builds one "Default" concurrency
 * layer from a set of scheduling-unit elements, and it replaces every executable mode with a
 * single mixed mode.
 */
package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DeployUnitHeader;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.entity.header.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.xml.XmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DeployUnit extends FesaEntity {
    public static final String ROOT_TAG = "deploy-unit";

    public static final String EXECUTABLE_TAG = "executable";

    /**
     * Despite its name, this is the attribute written on an executable mode element;
     * addConcurrencyLayer sets it to "_M" on the mixed element.
     */
    public static final String MODE_ATTR_TAG = "extension";
    public static final String RT_MODE_TAG = "rt";
    public static final String SERVER_MODE_TAG = "server";
    public static final String MIXED_MODE_TAG = "mixed";

    public static final String CLASS_TAG = "class";

    public static final String SCHEDULER_TAG = "scheduler";

    public static final String CONCURRENCY_LAYER_TAG = "concurrency-layer";
    public static final String SCHEDULING_UNIT_TAG = "scheduling-unit";
    public static final String SCHEDULING_UNIT_REF_ATTR = "scheduling-unit-name-ref";
    public static final String CONCURRENCY_LAYER_THREAD_POLICY_ATTR = "threading-policy";

    public static final int DU_NAME_MAX_LENGTH = 32;

    /** Default value for the Concurrency Layers Priority */
    public final static String PRIO_DEFAULT = "10";

    /** Attribute of the concurrency layer representing the concurrency layer priority */
    public final static String PRIO_ATTR = "prio";

    /**
     * The string values are written into the threading-policy attribute; equalsValue compares
     * against the exact literal and returns false for null.
     */
    public static enum ThreadingPolicy implements AttributeValue {
        SINGLE("single"), PER_DEVICE_GROUP("per-device-group");

        private final String threadingPolicy;
        
        private ThreadingPolicy(String threadingPolicy) {
            this.threadingPolicy = threadingPolicy;
        }

        @Override
        public boolean equalsValue(String otherThreadingPolicy) {
            return otherThreadingPolicy == null ? false : threadingPolicy.equals(otherThreadingPolicy);
        }

        @Override
        public String toString() {
            return threadingPolicy;
        }
    }
    
    static final String XPATH_OWNERSHIP = "/" + ROOT_TAG + "/ownership";

    static final String XPATH_INFORMATION = "/" + ROOT_TAG + "/information";

    static final String XPATH_CLASS = "/" + ROOT_TAG + "/" + CLASS_TAG;

    /**
     * The trailing "*" selects the mode children of the executable element, not the executable
     * element itself.
     */
    static final String XPATH_EXECUTABLE = "/" + ROOT_TAG + "/" + EXECUTABLE_TAG + "/" + "*";

    static final String XPATH_CONCURRENCY_LAYER = "/" + ROOT_TAG + "/" + SCHEDULER_TAG + "/" + CONCURRENCY_LAYER_TAG;

    static final String XPATH_SCHEDULING_UNIT = "/" + ROOT_TAG + "/" + SCHEDULER_TAG + "/" + CONCURRENCY_LAYER_TAG + "/" + SCHEDULING_UNIT_TAG;

    static final String XPATH_INCLUDED_SCHEDULING_UNIT = "/" + ROOT_TAG + "/include/class-scheduling-view/scheduling-units/"
                    + SCHEDULING_UNIT_TAG;

    static final String XPATH_INCLUDED_CLIENT_NOTIFICATION = "/" + ROOT_TAG + "/include/class-scheduling-view/prio-management/client-notifications/client-notification";

    static final String XPATH_CLIENT_NOTIFICATION = "/" + ROOT_TAG + "/prio-management/classes/client-notifications/client-notification";
    public static final String DU_PROJECTNAME_SUFFIX = "_DU";
    private static final String DEFAULT_CL_NAME = "Default";
    
    public DeployUnit(Document xmlDocument) throws FesaException {
        super(xmlDocument);
    }

    @Override
    public Header getHeader() throws FesaException {

        // A null result means the information element is absent, and this is reported as an XML
        // error rather than returned as null.
        Element headerRoot = getSingleElement(XPATH_INFORMATION);

        if (headerRoot != null) {
            return new DeployUnitHeader(headerRoot);
        }

        throw new FesaXmlException("Could not extract deploy-unit information", xmlDocument);
    }

    public List<Element> getClassElements() throws FesaException {
        return getElements(XPATH_CLASS);
    }

    /**
     * One header is built per class element, in document order; the list is empty when the deploy
     * unit has no class.
     */
    public List<DesignClassHeader> getClasses() throws FesaException {
        List<Element> classNodes = getElements(XPATH_CLASS);
        List<DesignClassHeader> classes = new ArrayList<DesignClassHeader>(classNodes.size());

        for (Element e : classNodes) {
            classes.add(new DesignClassHeader(e));
        }

        return classes;
    }

    @Override
    public List<DesignClassHeader> getClassDependencies() throws FesaException {
        return getClasses();
    }

    /**
     * The first class whose name matches exactly, with case counted, is returned; when none
     * matches an exception is thrown, never null.
     */
    public DesignClassHeader getClassHeader(String className) throws FesaException {
        List<DesignClassHeader> classes = getClasses();

        for (DesignClassHeader fesaClass : classes) {
            if (fesaClass.getName().equals(className)) {
                return fesaClass;
            }
        }

        throw new FesaException("Class " + className + " not found in deploy-unit " + getName());

    }

    /**
     * The ownership node is the anchor for insertion, so a document without it cannot take a new
     * class and an exception is thrown. Child elements are appended in this order: name, major,
     * minor, tiny version, device-instance.
     */
    public void addClass(DesignClassHeader classHeader) throws FesaException {
        Node ownershipNode = getSingleNode(XPATH_OWNERSHIP);

        if (ownershipNode != null) {
            Element classElement = xmlDocument.createElement(CLASS_TAG);

            Element classNameElement = xmlDocument.createElement("class-name");
            classNameElement.setTextContent(classHeader.getName());

            Element classMajorElement = xmlDocument.createElement("class-major-version");
            classMajorElement.setTextContent(Integer.toString(classHeader.getMajorVersion()));
            Element classMinorElement = xmlDocument.createElement("class-minor-version");
            classMinorElement.setTextContent(Integer.toString(classHeader.getMinorVersion()));
            Element classTinyElement = xmlDocument.createElement("class-tiny-version");
            classTinyElement.setTextContent(Integer.toString(classHeader.getTinyVersion()));

            Element classDeviceElement = xmlDocument.createElement("device-instance");

            DesignClassHeader.DevicePresence devicePresence = classHeader.getDevicePresence();
            // A header without a device presence is written as REQUIRED.
            if (devicePresence == null) {
                devicePresence = DesignClassHeader.DevicePresence.REQUIRED;
            }
            classDeviceElement.setTextContent(devicePresence.toString());

            classElement.appendChild(classNameElement);
            classElement.appendChild(classMajorElement);
            classElement.appendChild(classMinorElement);
            classElement.appendChild(classTinyElement);
            classElement.appendChild(classDeviceElement);

            XmlUtils.insertAfter(classElement, ownershipNode);
        } else {
            throw new FesaException("Could not add class to deploy unit");
        }
    }

    /**
     * Only the first matching class is removed, and it is removed from the document element; this
     * works because XPATH_CLASS only selects direct children of the root. Returns false, leaving
     * the document unchanged, when no name matches.
     */
    public boolean removeClass(String className) throws FesaException {
        List<DesignClassHeader> classes = getClasses();

        for (DesignClassHeader fesaClass : classes) {
            if (fesaClass.getName().equals(className)) {
                xmlDocument.getDocumentElement().removeChild(fesaClass.getHeaderRoot());
                return true;
            }
        }

        return false;
    }

    public boolean removeDefaultClass() throws FesaException {
        // This targets the class whose name text is literally "class-name".
        return removeClass("class-name");
    }

    /**
     * The removal result is ignored, so the new class is added even when no "class-name" entry
     * existed.
     */
    public void replaceDefaultClass(DesignClassHeader classHeader) throws FesaException {
        removeDefaultClass();
        addClass(classHeader);
    }

    public List<String> getExecutables() throws FesaException {
        return getTagNames(XPATH_EXECUTABLE);
    }
    
    public List<Element> getIncludedSchedulingUnitElements() throws FesaException {
        return getElements(XPATH_INCLUDED_SCHEDULING_UNIT);
    }
    
    public List<Element> getIncludedClientNotificationElements() throws FesaException {
        return getElements(XPATH_INCLUDED_CLIENT_NOTIFICATION);
    }
    
    public List<Element> getClientNotificationElements() throws FesaException {
        return getElements(XPATH_CLIENT_NOTIFICATION);
    }
    
    public List<Element> getConcurrencyLayerElements() throws FesaException {
        return getElements(XPATH_CONCURRENCY_LAYER);
    }
    
    /**
     * Returns the first layer whose name attribute matches, or null when none does.
     */
    public Element getConcurrencyLayerByName(String name) throws FesaException {
        for (Element e: getConcurrencyLayerElements()) {
            if (e.getAttribute(NAME_ATTR).equals(name)) {
                return e;  
            }
        }
        
        return null;
    }
    
    /**
     * A TreeSet keeps the scheduling-unit names sorted and drops duplicates, so names B, A, B
     * become A, B and produce two references. The method needs at least one class element, because
     * the last one is read with size minus one. It also needs at least one executable mode
     * element, whose parent is looked up further down.
     */
    public void addConcurrencyLayer(List<Element> schedulingUnitElements) throws FesaException {
        SortedSet<String> schedulingUnits = schedulingUnitElements.stream().map(x -> x.getAttribute(NAME_ATTR))
                .collect(Collectors.toCollection(TreeSet::new));
        
        Node root = getSingleNode(ROOT_TAG);
        
        List<Element> classes = getElements(XPATH_CLASS);
        Element lastClass = classes.get(classes.size() - 1);
        
        Node scheduler = XmlUtils.createChildElement(root, SCHEDULER_TAG);
        // The scheduler section is placed after the last class element.
        XmlUtils.insertAfter(scheduler, lastClass);

        Node concurrencyLayer = XmlUtils.createChildElement(scheduler, CONCURRENCY_LAYER_TAG);
        ((Element) concurrencyLayer).setAttribute(NAME_ATTR, DEFAULT_CL_NAME);
        ((Element) concurrencyLayer).setAttribute(CONCURRENCY_LAYER_THREAD_POLICY_ATTR, ThreadingPolicy.SINGLE.toString());
        
        // The priority attribute is added with the default "10" only when at least one
        // scheduling-unit element carries a prio-order attribute.
        if (schedulingUnitElements.stream().filter(x -> x.hasAttribute("prio-order")).count() > 0) {
            ((Element)concurrencyLayer).setAttribute(PRIO_ATTR, PRIO_DEFAULT);
        }
        
        scheduler.appendChild(concurrencyLayer);
        
        for (String schedulingUnit: schedulingUnits) {
            // Each reference is qualified with the first class's name: for class "Pow" and unit
            // "Acq" this gives "Pow::Acq". The class list is read again from the document on every
            // iteration.
            Node schedulingUnitNode = XmlUtils.createChildElement(concurrencyLayer, SCHEDULING_UNIT_TAG);
            ((Element)schedulingUnitNode).setAttribute(SCHEDULING_UNIT_REF_ATTR, getClasses().get(0).getName() + "::" + schedulingUnit);
            concurrencyLayer.appendChild(schedulingUnitNode);
        } 

        // The parent of the first mode element is the executable element. All of its mode children
        // are removed, so "rt" and "server" entries both disappear, and then a single mixed
        // element is appended.
        Node executable = getSingleNode(XPATH_EXECUTABLE).getParentNode();
        List<Element> executableNodes = getElements(XPATH_EXECUTABLE);
        for (Element executableNode: executableNodes) {
            executable.removeChild(executableNode);
        } 
        
        Node mixed = XmlUtils.createChildElement(executable, MIXED_MODE_TAG);
        ((Element)mixed).setAttribute(MODE_ATTR_TAG, "_M");
        executable.appendChild(mixed);
    }
}
