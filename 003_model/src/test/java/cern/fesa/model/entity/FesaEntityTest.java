/*
 * Round-trips a design entity's identity, its schema file and its include element through a write
 * and a fresh read.
 */
package cern.fesa.model.entity;

import static cern.fesa.model.Samples.*;
import static org.junit.jupiter.api.Assertions.*;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.version.Version;
import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class FesaEntityTest {
    @TempDir Path dir;

    private static String identity(FesaEntity e) throws Exception {
        return e.getName() + " " + e.getVersion() + " " + e.getFesaVersion() + " " + e.getCreator();
    }

    @Test
    void identitySchemaAndIncludeAreSetAndWrittenBack() throws Exception {
        FesaDocument doc = file(dir, "Foo/src/Foo.design", design("Foo", ""));
        FesaEntity entity = doc.read();
        // The name, class version, framework version and creator come from the sample's
        // information and ownership blocks.
        assertEquals("Foo 1.0.0 7.3.0 someone", identity(entity));
        assertNull(entity.getIncludeNode());
        entity.setName("Bar");
        entity.setVersion(new Version(2, 3, 4));
        entity.setFesaVersion(new Version("DEV"));
        entity.setCreator("other");
        File schema = dir.resolve("xsd/design.xsd").toFile();
        entity.setSchema(schema);
        // The include element is created in the entity's own document before it is set.
        entity.setIncludeNode(entity.getXmlDocument().createElement("include"));
        doc.write(entity);

        FesaEntity reread = new FesaDocument(doc).read();
        assertEquals("Bar 2.3.4 DEV other", identity(reread));
        assertEquals(schema, reread.getSchema());
        // After the write, the include element is the first child of the root.
        assertSame(reread.getIncludeNode(), reread.getXmlDocument().getDocumentElement().getFirstChild());
        reread.setIncludeNode(null);
        // Setting null removes the include element, so the getter returns null again.
        assertNull(reread.getIncludeNode());
    }
}
