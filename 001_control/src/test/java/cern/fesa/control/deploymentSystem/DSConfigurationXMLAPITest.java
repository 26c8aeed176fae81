/*
 * Exercises the static deployment-database API against a fixed absolute database path. Each
 * file-based test starts with no database file and lets getOrCreateInfoFile create the empty
 * skeleton. It then edits the parsed Document in memory and writes it back with
 * XmlUtils.writeDocument before calling getDeployUnits or readFECconfiguration. Those readers take
 * no Document, so that write has to come first. The before/after pair keeps any file already at
 * the path and removes the directories the setup had to create. The last test builds its Document
 * from a string and never touches the file.
 */
package cern.fesa.control.deploymentSystem;

import static cern.fesa.control.deploymentSystem.DSConfigurationXMLAPI.*;
import static org.junit.jupiter.api.Assertions.*;

import cern.fesa.control.deploymentSystem.helpers.FEC;
import cern.fesa.control.deploymentSystem.helpers.FECconfigResult;
import cern.fesa.control.deploymentSystem.helpers.FECconfigResult.*;
import cern.fesa.model.xml.XmlUtils;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.xml.xpath.XPathFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** Works on the fixed database file; saves and restores one that was already there. */
class DSConfigurationXMLAPITest {

	/**
	 * The tests assume the API reads and writes this same location, since several of its calls
	 * take no file argument.
	 */
	private static final Path DB = Path.of("/common/usr/fesa/binary-repository/db_structure.xml");
	/**
	 * Holds the ancestors of the database file that did not exist before setup, so that teardown
	 * can remove exactly those.
	 */
	private final Deque<Path> createdDirs = new ArrayDeque<>();
	/**
	 * Holds the bytes of a database file that existed before the test, or null when there was
	 * none.
	 */
	private byte[] saved;

	@BeforeEach
	void clearDbFile() throws IOException {
		// Walks upward until it meets an existing directory. If only /common exists, this pushes
		// binary-repository, then fesa, then usr, which leaves usr at the front of the deque.
		for (Path p = DB.getParent(); p != null && !Files.exists(p); p = p.getParent()) {
			createdDirs.push(p);
		}
		Files.createDirectories(DB.getParent());
		// The old file is removed after it is saved, so that getOrCreateInfoFile must write the
		// bare skeleton that the first test asserts.
		if (Files.exists(DB)) {
			saved = Files.readAllBytes(DB);
			Files.delete(DB);
		}
	}

	@AfterEach
	void restoreDbFile() throws IOException {
		// Whatever a test wrote is dropped before the saved bytes, if any, are put back.
		Files.deleteIfExists(DB);
		if (saved != null) {
			Files.write(DB, saved);
		}
		// The descending order visits the deepest directory first, because Files.delete fails on a
		// directory that still has children.
		for (Iterator<Path> it = createdDirs.descendingIterator(); it.hasNext();) {
			Files.delete(it.next());
		}
	}

	/**
	 * The id 99 is never expected back, because the tests expect insertDeployUnit to number units
	 * itself (0, 1, 2 here).
	 */
	private static DSDeployUnit du(String name, String version, String state, String timestamp) {
		return new DSDeployUnit(name, version, "7.3.0", state, 99, timestamp);
	}

	/**
	 * The expression is evaluated to a string, so count() comes back as "1" rather than a number.
	 */
	private static String xpath(Document d, String expr) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expr, d);
	}

	@Test
	void registersDeployUnitBuildsInEachState() throws Exception {
		File f = getOrCreateInfoFile();
		assertEquals("<root><deploy-units/><FECs/></root>", Files.readString(f.toPath()));
		Document d = getDocument(f);
		String[] states = { STATE_DEVELOPMENT, STATE_PRODUCTION, STATE_INUSE };
		for (int i = 0; i < 3; i++) {
			String name = "DU" + i;
			assertTrue(insertDeployUnit(d, du(name, "1.0.0", states[i], "t1")).isCopyBinary(), states[i]);
			// a known name+version: only development copies the binary again
			assertEquals(i == 0, insertDeployUnit(d, du(name, "1.0.0", states[i], "t2")).isCopyBinary(), states[i]);
			// Ids follow the order of insertion, so DU0, DU1 and DU2 get 0, 1 and 2.
			assertEquals(i, getIDOfDeployUnit(d, name, "1.0.0"));
			assertTrue(deployUnitExists(d, du(name, "1.0.0", states[i], "")));
			// The existence check includes the state. For i = 2, (2 + 1) % 3 picks development,
			// which DU2 does not have.
			assertFalse(deployUnitExists(d, du(name, "1.0.0", states[(i + 1) % 3], "")));
		}
		assertEquals("1.0.0", getVersionOfDeployUnit(d, "DU1", "1"));
		assertEquals("DU2", getNameOfDeployUnit(d, "2"));

		// The document is written before getDeployUnits, which reads the file. Every timestamp
		// reads t2, so the second insert updates even production and inUse units, whose binary it
		// does not copy again.
		XmlUtils.writeDocument(f, d);
		assertEquals(Set.of("DU0 1.0.0 0 development t2", "DU1 1.0.0 1 production t2", "DU2 1.0.0 2 inUse t2"),
				getDeployUnits().stream()
						.map(u -> u.getName() + " " + u.getVersion() + " " + u.getId() + " " + u.getState() + " " + u.getTimestamp())
						.collect(Collectors.toSet()));
	}

	@Test
	void configuresFecWithDeployUnitsAndStartTime() throws Exception {
		File f = getOrCreateInfoFile();
		Document d = getDocument(f);
		insertDeployUnit(d, du("Foo_DU", "1.0.0", STATE_DEVELOPMENT, "t")); // id 0
		// The FEC configuration refers to this unit by id 0, the id the insert above gave it.
		DSDeployUnit foo = new DSDeployUnit("Foo_DU", "1.0.0", "7.3.0", STATE_DEVELOPMENT, 0, "t");
		DSConfigResult r = insertFECconfiguration(d, "fec1", new FECconfigResult(new OsImage("L867"),
				new TimingVersion("4.1"), new FesaVersion("7.3.0"), STATE_DEVELOPMENT, new Misc(true), Set.of(foo)));
		XmlUtils.writeDocument(f, r.getDocument());
		assertTrue(fecExists(d, "fec1"));
		assertFalse(fecExists(d, "fec2"));
		FEC fec = readFECconfiguration("fec1");
		assertEquals(List.of("L867", "4.1", "7.3.0", "development", "true"),
				List.of(fec.getOs(), fec.getTiming(), fec.getFesaVersion(), fec.getState(), fec.getUserComfort()));
		assertEquals(Map.of("0", "Foo_DU"), fec.getDeployUnits());

		insertDeployUnit(d, du("Foo_DU", "1.1.0", STATE_DEVELOPMENT, "t")); // id 1
		insertDeployUnit(d, du("Bar_DU", "1.0.0", STATE_DEVELOPMENT, "t")); // id 2
		assertNotNull(configureDeployUnitOnFEC(d, "fec1", "Foo_DU", "1.1.0")); // moves idref 0 -> 1
		configureDeployUnitOnFEC(d, "fec1", "Foo_DU", "1.0.0"); // older: stays on 1
		configureDeployUnitOnFEC(d, "fec1", "Foo_DU", "9.9.9"); // no such build: stays on 1
		configureDeployUnitOnFEC(d, "fec1", "Bar_DU", "1.0.0"); // added beside Foo_DU
		configureDeployUnitOnFEC(d, "fec2", "Bar_DU", "1.0.0"); // creates the FEC
		XmlUtils.writeDocument(f, d);
		assertEquals(Map.of("1", "Foo_DU", "2", "Bar_DU"), readFECconfiguration("fec1").getDeployUnits());
		assertEquals(Map.of("2", "Bar_DU"), readFECconfiguration("fec2").getDeployUnits());

		// The start time lives in the value attribute of a single starttime element under the
		// FEC's information.
		String start = "/root/FECs/FEC[@hostname='fec1']/information/starttime/@value";
		assertNotNull(configureStartTimeOfFEC(d, "fec1", "10:00"));
		assertEquals("10:00", xpath(d, start));
		assertNotNull(configureStartTimeOfFEC(d, "fec1", "11:00"));
		assertEquals("11:00", xpath(d, start));
		// Setting an unchanged start time returns null, and the count below shows that no second
		// element was added.
		assertNull(configureStartTimeOfFEC(d, "fec1", "11:00"));
		assertEquals("1", xpath(d, "count(/root/FECs/FEC[@hostname='fec1']/information/starttime)"));
	}

	@Test
	void rulesAndErrorPaths() throws Exception {
		// The ids are deliberately out of order: A has 5 and B, the last unit, has 2.
		Document d = XmlUtils.buildDocument("<root><deploy-units><deploy-unit name='A' version='1.0.0' id='5'/>"
				+ "<deploy-unit name='B' version='1.0.0' id='2'/></deploy-units><FECs/></root>");
		// This serialized snapshot shows that an insert with an unknown state leaves the document
		// untouched.
		String before = XmlUtils.nodeToString(d);
		DSConfigResult unknown = insertDeployUnit(d, du("C", "1.0.0", "retired", "t"));
		assertFalse(unknown.isCopyBinary());
		assertEquals(before, XmlUtils.nodeToString(unknown.getDocument()));
		// A null state returns no result at all, unlike the unknown state above, which returns the
		// unchanged document.
		assertNull(insertDeployUnit(d, du("C", "1.0.0", null, "t")));
		assertEquals(-1, getIDOfDeployUnit(d, "C", "1.0.0"));
		assertEquals(-1, getIDOfDeployUnit(d, "A", "2.0.0"));
		// a new unit gets the last unit's id + 1, not the highest id + 1
		insertDeployUnit(d, du("C", "1.0.0", STATE_PRODUCTION, "t"));
		// The last unit is B with id 2, so C gets 2 + 1 = 3 even though A holds 5.
		assertEquals(3, getIDOfDeployUnit(d, "C", "1.0.0"));
		// An empty hostname matches no FEC, so the read returns null.
		assertNull(readFECconfiguration(""));
	}
}
