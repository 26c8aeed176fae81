/*
 * Checks how DeployUnit edits its class list and builds a concurrency layer. The first test lists,
 * replaces, removes and adds classes and writes the result back. The second feeds scheduling
 * units, built in a separate document, to addConcurrencyLayer and inspects the scheduler, layer
 * and executable that result.
 */
package cern.fesa.model.entity;

import static cern.fesa.model.Samples.*;
import static org.junit.jupiter.api.Assertions.*;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlUtils;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.*;

class DeployUnitTest {
    @TempDir Path dir;

    /**
     * Joins the class names in document order with single spaces.
     */
    private static String classNames(DeployUnit du) throws FesaException {
        String names = "";
        for (DesignClassHeader header : du.getClasses()) {
            names += header.getName() + " ";
        }
        return names.trim();
    }

    @Test
    void classesAreListedAddedRemovedAndReplaced() throws Exception {
        // The second class is literally named class-name; it is the one replaceDefaultClass
        // replaces below.
        FesaDocument doc = file(dir, "Foo_DU/src/Foo_DU.deploy", deploy("Foo", "class-name"));
        DeployUnit du = (DeployUnit) doc.read();
        assertEquals("Foo class-name", classNames(du));
        assertThrows(FesaException.class, () -> du.getClassHeader("Nope"));
        // Executables are the tag names under executable, in document order.
        assertEquals(List.of("rt", "server"), du.getExecutables());

        DesignClass bar = (DesignClass) file(dir, "Bar/src/Bar.design", design("Bar", "")).read();
        bar.setVersion(new Version(2, 1, 0));
        // The header carries Bar's version as set above, 2.1.0, which is what is read back after
        // the write.
        du.replaceDefaultClass((DesignClassHeader) bar.getHeader());
        assertEquals("Bar Foo", classNames(du));
        // The new class comes first, right after the ownership element.
        assertEquals("ownership", du.getClassElements().get(0).getPreviousSibling().getNodeName());
        assertTrue(du.removeClass("Foo"));
        // removeClass reports whether a class of that name was present, so a second call returns
        // false.
        assertFalse(du.removeClass("Foo"));
        doc.write(du);
        DeployUnit reread = (DeployUnit) new FesaDocument(doc).read();
        DesignClassHeader added = reread.getClassHeader("Bar");
        assertEquals("Bar 2.1.0 required", classNames(reread) + " " + added.getVersion() + " " + added.getDevicePresence());
        Element ownership = reread.getSingleElement("/deploy-unit/ownership");
        ownership.getParentNode().removeChild(ownership);
        // Without the ownership element, addClass throws a FesaException.
        assertThrows(FesaException.class, () -> reread.addClass(added));
    }

    @Test
    void addConcurrencyLayerBuildsTheDefaultLayerAndAMixedExecutable() throws Exception {
        FesaDocument doc = file(dir, "Foo_DU/src/Foo_DU.deploy", deploy("Foo", "Other"));
        DeployUnit du = (DeployUnit) doc.read();
        // B is listed twice, and A comes after B.
        du.addConcurrencyLayer(units("<scheduling-unit name='B'/><scheduling-unit name='A' prio-order='1'/><scheduling-unit name='B'/>"));
        // The scheduler element is inserted right after the last class element.
        assertSame(du.getClassElements().get(1), du.getSingleElement("/deploy-unit/scheduler").getPreviousSibling());
        Element layer = du.getConcurrencyLayerByName("Default");
        assertEquals(List.of(layer), du.getConcurrencyLayerElements());
        assertNull(du.getConcurrencyLayerByName("Other"));
        assertEquals("single 10", layer.getAttribute("threading-policy") + " " + layer.getAttribute("prio"));
        // Each unit is referenced once, sorted, and qualified with the class Foo: the duplicate B
        // collapses and A comes first.
        assertEquals(List.of("Foo::A", "Foo::B"),
                du.getNodes("//scheduling-unit/@scheduling-unit-name-ref").stream().map(Node::getNodeValue).toList());
        // The earlier rt and server executables give way to a single mixed one with extension _M.
        assertEquals(List.of("mixed"), du.getExecutables());
        assertEquals("_M", du.getSingleElement("/deploy-unit/executable/mixed").getAttribute("extension"));

        // A fresh read, since the layer added above was never written.
        DeployUnit noPrio = (DeployUnit) doc.read();
        noPrio.addConcurrencyLayer(units("<scheduling-unit name='A'/>"));
        // With no prio-order on any unit, the layer gets no prio attribute.
        assertFalse(noPrio.getConcurrencyLayerByName("Default").hasAttribute("prio"));
    }

    private static List<Element> units(String xml) throws Exception {
        return new DeployUnit(XmlUtils.buildDocument("<deploy-unit>" + xml + "</deploy-unit>")).getElements("/*/*");
    }
}
