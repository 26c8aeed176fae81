/*
 * Checks that the mock database manager gives fixed answers without touching a database: true for
 * both single exports, false for exporting all subsets, an empty definition list and a null
 * extraction; the other calls need only return without throwing.
 */
package cern.fesa.control.database;

import static org.junit.jupiter.api.Assertions.*;

import cern.fesa.model.document.FesaDocument;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.Test;

class DataBaseManagerMockTest {

    @Test
    void answersWithoutDatabaseWork() throws Exception {
        DataBaseManager db = new DataBaseManagerMock();
        FesaDocument doc = new FesaDocument("Foo.design");
        assertTrue(db.export(doc));
        assertTrue(db.export(doc, "fec1"));
        assertFalse(db.exportAllSubsets(List.of(doc), "fec1"));
        assertEquals(List.of(), db.getInstantiationDefinitions("Foo_DU"));
        assertNull(db.extractInstantiation(null, new File(".")));
        db.setReleaseDatabase("pro");
        db.promoteInstance("fec1", "pro", true, true, true);
        db.removeInstantiationUnit("fec1");
    }
}
