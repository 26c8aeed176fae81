/*
 * Exercises FesaDocument, which the tests use like a File. The tests cover reading each kind of
 * document into its entity and writing back, the copies that reads hand out, how the cache reacts
 * to the file's modification time, the project facts derived from the path, and the exceptions for
 * bad or missing files. Each test works under a fresh temporary folder.
 */
package cern.fesa.model.document;

import static cern.fesa.model.Samples.*;
import static org.junit.jupiter.api.Assertions.*;

import cern.fesa.model.entity.*;
import cern.fesa.model.exception.*;
import java.io.File;
import java.nio.file.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class FesaDocumentTest {
    @TempDir Path dir;

    @Test
    void readsEachKindIntoItsEntityWritesBackAndCachesCopies() throws Exception {
        // A design file reads as a DesignClass, and an instance file as an InstantiationClass
        // whose name, version and front-end name come from its information block.
        assertInstanceOf(DesignClass.class, file(dir, "Foo/src/Foo.design", design("Foo", "")).read());
        InstantiationClass inst = assertInstanceOf(InstantiationClass.class, file(dir, "I/src/t/f/I.instance", INSTANCE).read());
        assertEquals("Foo_DU 1.0.0 fec1", inst.getName() + " " + inst.getVersion() + " " + inst.getFecName());
        // The space in the folder name checks that writing keeps such paths intact.
        FesaDocument doc = file(dir, "my workspace/Foo_DU/src/Foo_DU.deploy", deploy("Foo"));
        DeployUnit du = assertInstanceOf(DeployUnit.class, doc.read());
        du.setName("Bar_DU");
        // read hands out a copy, so renaming it without a write leaves the next read at Foo_DU.
        assertEquals("Foo_DU", doc.read().getName());
        doc.write(du);
        // write stores the entity's state at that moment; renaming afterwards reaches neither the
        // file nor the cache.
        du.setName("Later");
        assertEquals("Bar_DU", doc.read().getName());
        // A document built from another one reads the same written content.
        assertEquals("Bar_DU", new FesaDocument(doc).read().getName());

        Files.writeString(doc.toPath(), deploy().replace("Foo_DU", "Baz_DU"));
        // The new content carries a time stamp older than the cached copy, so read still returns
        // the cached Bar_DU until invalidateCache is called.
        doc.setLastModified(1_000_000L); // older than the cache
        assertEquals("Bar_DU", doc.read().getName());
        doc.invalidateCache();
        assertEquals("Baz_DU", doc.read().getName());
        Files.writeString(doc.toPath(), deploy().replace("Foo_DU", "Qux_DU"));
        // A time stamp newer than the cache makes read load the file again without any
        // invalidation.
        doc.setLastModified(System.currentTimeMillis() + 60_000);
        assertEquals("Qux_DU", doc.read().getName());
    }

    @Test
    void projectNameTypePathAndSynchronization() throws Exception {
        FesaDocument design = file(dir, "W/Foo/src/Foo.design", design("Foo", ""));
        File du = dir.resolve("W/Foo_DU").toFile();
        FesaDocument deploy = new FesaDocument(du, "src/Foo_DU.deploy");
        FesaDocument instance = new FesaDocument(new File(du, "src/test/fec1/DeviceData_Foo_DU.instance"));
        assertEquals("design Foo CLASS_PROJECT deploy Foo_DU DEPLOY_UNIT_PROJECT instance",
                design.getExtension() + " " + design.getProjectName() + " " + design.getProjectType() + " " + deploy.getExtension()
                        + " " + deploy.getProjectName() + " " + deploy.getProjectType() + " " + instance.getExtension());
        // The project type is known for designs and deploy units; for an instance it throws.
        assertThrows(RuntimeException.class, instance::getProjectType);
        assertEquals(dir.resolve("W/Foo").toFile(), design.getProjectPath());
        assertEquals(du, deploy.getProjectPath());
        // Both the deploy unit and its instance under src/test/fec1 resolve to the deploy unit
        // folder.
        assertEquals(du, instance.getProjectPath());

        design.setLastModified(10_000_000L);
        // Without a Makefile in the project, the design is not synchronized.
        assertFalse(design.isSynchronized());
        File makefile = Files.createFile(dir.resolve("W/Foo/Makefile")).toFile();
        makefile.setLastModified(10_005_000L);
        // A Makefile 5000 ms newer than the design still counts as not synchronized, while one
        // 6000 ms newer does.
        assertFalse(design.isSynchronized());
        makefile.setLastModified(10_006_000L);
        assertTrue(design.isSynchronized());
    }

    @Test
    void malformedOrUnknownFilesThrowFesaExceptions() throws Exception {
        // Unfinished XML fails as a FesaXmlException; well-formed XML with an unknown root fails
        // as a FesaException.
        assertThrows(FesaXmlException.class, file(dir, "a/src/A.design", "<equipment-model><information>")::read);
        assertThrows(FesaException.class, file(dir, "a/src/B.design", "<something-else/>")::read);
        // A missing file fails on read, not at construction, through each of the four
        // constructors.
        assertThrows(FesaException.class, new FesaDocument(dir.resolve("Missing.design").toFile())::read);
        assertThrows(FesaException.class, new FesaDocument(dir.resolve("Missing.design").toString())::read);
        assertThrows(FesaException.class, new FesaDocument(dir.toFile(), "Missing.design")::read);
        assertThrows(FesaException.class, new FesaDocument(dir.toString(), "Missing.design")::read);
    }
}
