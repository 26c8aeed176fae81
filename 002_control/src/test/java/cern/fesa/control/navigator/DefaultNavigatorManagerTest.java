/*
 * Tests the navigator manager against a small workspace built on disk: two class designs, a deploy
 * unit listing both, and one instance for front end fec1. prepare is expected to write a zip next
 * to the instance holding a server.properties entry and, for each class, a folder named
 * class.version with its design, any documentation and scheduling-view files, and a copy of the
 * instance. It must refuse when a design or the deploy unit is missing or at another version, and
 * write nothing for a document that is not an instance. launch is checked through the log file the
 * stub navigator writes beside the instance.
 */
package cern.fesa.control.navigator;

import static org.junit.jupiter.api.Assertions.*;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultNavigatorManagerTest {
    @TempDir Path w;

    /**
     * Builds the three version elements of a kind from dotted text; for example ver("class",
     * "1.0.0") gives class-major-version 1, class-minor-version 0 and class-tiny-version 0. The
     * text must have at least three dotted parts.
     */
    private static String ver(String kind, String v) {
        String[] p = v.split("\\.");
        return "<" + kind + "-major-version>" + p[0] + "</" + kind + "-major-version><" + kind + "-minor-version>" + p[1]
                + "</" + kind + "-minor-version><" + kind + "-tiny-version>" + p[2] + "</" + kind + "-tiny-version>";
    }

    private File write(String path, String text) throws Exception {
        Path p = w.resolve(path);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text).toFile();
    }

    /**
     * Places a class design at workspace/Class/src/Class.design, the class project layout; calling
     * it again for the same class overwrites the file, which the version test relies on.
     */
    private File design(String cls, String v) throws Exception {
        return write(cls + "/src/" + cls + ".design", "<equipment-model><information><class-name>" + cls + "</class-name>"
                + ver("class", v) + "<fesa-version>7.3.0</fesa-version></information><ownership><creator login=\"someone\"/></ownership></equipment-model>");
    }

    /** Foo (with both views) and Bar (no views) at 1.0.0 in deploy unit Foo_DU 1.0.0; returns the instance. */
    private FesaDocument workspace() throws Exception {
        design("Foo", "1.0.0");
        design("Bar", "1.0.0");
        write("Foo/src/Foo.xmldoc", "<doc/>");
        write("Foo/src/Foo.scheduling-view", "<view/>");
        StringBuilder du = new StringBuilder("<deploy-unit><information><deploy-unit-name>Foo_DU</deploy-unit-name>"
                + ver("deploy-unit", "1.0.0") + "<fesa-version>7.3.0</fesa-version></information><ownership><creator login=\"someone\"/></ownership>");
        // Both classes are listed at 1.0.0 with required devices, so prepare needs a matching
        // design for each.
        for (String c : List.of("Foo", "Bar")) {
            du.append("<class><class-name>" + c + "</class-name>" + ver("class", "1.0.0") + "<device-instance>required</device-instance></class>");
        }
        write("Foo_DU/src/Foo_DU.deploy", du + "<executable><rt extension=\"_R\"/><server extension=\"_S\"/></executable></deploy-unit>");
        // The instance sits in Foo_DU/src/test/fec1, the folder where the zip is expected; Bar is
        // listed with no devices but still gets its own folder in the zip.
        return new FesaDocument(write("Foo_DU/src/test/fec1/DeviceData_Foo_DU.instance",
                "<instantiation-unit><information><deploy-unit-name>Foo_DU</deploy-unit-name><deploy-unit-version>1.0.0</deploy-unit-version>"
                + "<fec-name>fec1</fec-name><server-name>Foo_DU.fec1</server-name><fesa-version>7.3.0</fesa-version></information>"
                + "<classes><class name=\"Foo\"><device-instance name=\"dev1\" ID=\"12\"/></class><class name=\"Bar\"/></classes></instantiation-unit>"));
    }

    /** Classes come in name order. */
    private static final List<String> ENTRIES = List.of("server.properties", "Bar.1.0.0/Bar.1.0.0.design",
            "Bar.1.0.0/fec1.instance", "Foo.1.0.0/Foo.1.0.0.design", "Foo.1.0.0/Foo.xmldoc",
            "Foo.1.0.0/Foo.scheduling-view", "Foo.1.0.0/fec1.instance");

    @Test
    void prepareWritesZipWithPropertiesThenEachClassFolder() throws Exception {
        FesaDocument instance = workspace();
        // The zip is named after the front end, fec1.zip.
        File zip = new DefaultNavigatorManager().prepare(instance);
        assertEquals(new File(instance.getParentFile(), "fec1.zip"), zip);
        try (ZipFile z = new ZipFile(zip)) {
            List<String> names = new ArrayList<>();
            z.stream().map(ZipEntry::getName).forEach(names::add);
            assertEquals(ENTRIES, names);
            // Entry 3 is Foo's design, which must equal the workspace file byte for byte.
            assertEquals(Files.readString(w.resolve("Foo/src/Foo.design")), new String(z.getInputStream(z.getEntry(ENTRIES.get(3))).readAllBytes()));
            assertEquals("<view/>", new String(z.getInputStream(z.getEntry(ENTRIES.get(5))).readAllBytes()));
            // Each class folder holds a copy of the instance, named after the front end.
            assertEquals(Files.readString(instance.toPath()), new String(z.getInputStream(z.getEntry(ENTRIES.get(6))).readAllBytes()));
        }
    }

    @Test
    void prepareFailsOnMissingOrOtherVersionDesignAndSkipsNonInstances() throws Exception {
        FesaDocument instance = workspace();
        NavigatorManager m = new DefaultNavigatorManager();
        // Rewriting Bar's design at 2.0.0 makes it disagree with the 1.0.0 that the deploy unit
        // names.
        design("Bar", "2.0.0");
        assertThrows(FesaException.class, () -> m.prepare(instance));
        // A missing design fails too, and so does a missing deploy unit below.
        Files.delete(w.resolve("Bar/src/Bar.design"));
        assertThrows(FesaException.class, () -> m.prepare(instance));
        Files.delete(w.resolve("Foo_DU/src/Foo_DU.deploy"));
        assertThrows(FesaException.class, () -> m.prepare(instance));

        // A design is not an instance: prepare returns the name src.zip in the design's folder but
        // writes nothing there.
        FesaDocument designDoc = new FesaDocument(w.resolve("Foo/src/Foo.design").toFile());
        assertEquals(w.resolve("Foo/src/src.zip").toFile(), m.prepare(designDoc));
        assertFalse(Files.exists(w.resolve("Foo/src/src.zip")));
    }

    @Test
    void launchNeedsPrepareThenStartsNavigatorOnZip() throws Exception {
        // the navigator and the FEC folder both lie under paths with a space
        w = w.resolve("my workspace");
        // workspace() now builds under the path with a space, because the @TempDir field was
        // reassigned just above.
        FesaDocument instance = workspace();
        DefaultNavigatorManager m = new DefaultNavigatorManager();
        // Copies the stub navigator from the stubs folder beside the module into a folder whose
        // name also has a space.
        Path navigator = Files.copy(Path.of("..", "stubs", "navigator"), Files.createDirectories(w.resolve("my tools")).resolve("navigator"));
        assertTrue(navigator.toFile().setExecutable(true));
        m.setNavigatorLocation(navigator.toString());
        // Launching before prepare has written the zip fails.
        assertThrows(FesaException.class, () -> m.launch(instance));

        File zip = m.prepare(instance);
        m.launch(instance);
        Path log = instance.getParentFile().toPath().resolve("navigator.log");
        // The navigator runs apart from the test, so the test polls for its log for up to about
        // ten seconds, 100 waits of 100 ms.
        for (int i = 0; i < 100 && !Files.exists(log); i++) {
            Thread.sleep(100);
        }
        // Expected log: the folder to watch, which is the instance's, then the zip to load, then
        // every zip entry in order, with both paths whole despite their spaces.
        List<String> expected = new ArrayList<>(List.of("watchdir " + instance.getParentFile().getAbsolutePath(), "load " + zip.getAbsolutePath()));
        expected.addAll(ENTRIES);
        assertEquals(expected, Files.readAllLines(log));
    }
}
