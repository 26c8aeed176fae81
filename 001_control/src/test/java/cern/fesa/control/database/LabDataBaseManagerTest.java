/*
 * Checks the lab database manager's exports against the configuration-database client in several
 * release environments, with local stub servers answering the integration and production version
 * checks. Each test writes project files into a temporary workspace through the design, deploy and
 * instance helpers, exports them with a manager from manager(env), then reads back what db(env)
 * holds through held and compares. The stubs start once before all tests and stop after them, and
 * manager uses their ports, so startServers must run before any manager is built.
 */
package cern.fesa.control.database;

import static org.junit.jupiter.api.Assertions.*;

import cern.configdb.fesa.FesaDataManagementService;
import cern.configdb.fesa.client.FesaDataManagementClient;
import cern.configdb.fesa.client.FesaDataManagementClient.DbEnvironment;
import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubs.VersionCheckServer;

class LabDataBaseManagerTest {
    /**
     * There is one static stub per checked environment, shared by every test. manager points the
     * integration URL at INT and the production URL at PRO.
     */
    private static final VersionCheckServer INT = new VersionCheckServer(DbEnvironment.INT_GSI);
    private static final VersionCheckServer PRO = new VersionCheckServer(DbEnvironment.PRO_GSI);
    /**
     * Set by startServers from the ports the stubs return; they stay 0 until the stubs have
     * started.
     */
    private static int intPort;
    private static int proPort;

    /**
     * JUnit gives each test method a new empty folder here, and the tests split it further per
     * environment, so their workspaces never meet.
     */
    @TempDir
    Path w;

    @BeforeAll
    static void startServers() throws Exception {
        intPort = INT.start(0);
        proPort = PRO.start(0);
    }

    @AfterAll
    static void stopServers() {
        INT.stop();
        PRO.stop();
    }

    @Test
    void exportsClassDesignWithEvaluatedConstants() throws Exception {
        // Each environment gets its own workspace under w, so the second pass writes a new Alpha
        // rather than reusing the first one's file.
        for (String env : new String[] { "DEV_GSI", "INT_GSI" }) {
            FesaDocument doc = design(w.resolve(env), "Alpha", "1.0.0", "");
            assertTrue(manager(env).export(doc, "cpu"));
            List<Document> held = held(db(env).getClassDesigns(), "class-name", "Alpha");
            assertEquals(1, held.size(), env);
            // design's constants give BASE = 4 and SIZE = 2*BASE+1 = 2*4+1 = 9. LABEL has type
            // string, so it must carry no evaluated value even though its text "A+B" looks like a
            // sum.
            assertEquals("4", constant(held.get(0), "BASE").getAttribute("evaluated-value"));
            assertEquals("9", constant(held.get(0), "SIZE").getAttribute("evaluated-value"));
            assertFalse(constant(held.get(0), "LABEL").hasAttribute("evaluated-value"));
        }
    }

    @Test
    void exportsDeployUnitAndInstanceWritingBackDeviceIds() throws Exception {
        for (String env : new String[] { "DEV_GSI", "PRO_GSI" }) {
            Path ws = w.resolve(env);
            LabDataBaseManager m = manager(env);
            assertTrue(m.export(deploy(ws, "Beta_DU", "Beta", "7.3.0"), "cpu"));
            assertEquals(1, held(db(env).getDeployments(), "deploy-unit-name", "Beta_DU").size(), env);
            // production takes deploy units only from framework 4.2.0 on, and refuses older ones
            FesaDocument old = deploy(ws, "Old_DU", "Beta", "4.1.0");
            if ("PRO_GSI".equals(env)) {
                assertThrows(FesaException.class, () -> m.export(old, "cpu"));
            } else {
                assertTrue(m.export(old, "cpu"));
            }
            // Expected counts are 0 in production, where the export threw, and 1 in development,
            // which shows that a refused export stores nothing.
            assertEquals("PRO_GSI".equals(env) ? 0 : 1, held(db(env).getDeployments(), "deploy-unit-name", "Old_DU").size());

            // dev1 comes with ID 12 and dev2 with none, to check that a given id is kept and a
            // missing one is filled in.
            FesaDocument inst = instance(ws, "Beta_DU", "1.0.0", "<device-instance name=\"dev1\" ID=\"12\"/><device-instance name=\"dev2\"/>");
            assertTrue(m.export(inst));
            String stored = db(env).extractInstantiationUnit("Beta_DU", "Beta_DU.fec1");
            assertNotNull(stored, env);
            // The local instance file is read again after the export, so the ids asserted below
            // show that the manager writes them back into the project file.
            Document local = parse(Files.readString(inst.toPath()));
            assertEquals("12", device(local, "dev1").getAttribute("ID"));
            String id2 = device(local, "dev2").getAttribute("ID");
            // dev2's new ID must be non-empty and must not reuse 12, and the stored copy must
            // carry the same value as the local file.
            assertFalse(id2.isEmpty() || id2.equals("12"), env + " gave dev2 " + id2);
            assertEquals(id2, device(FesaDataManagementService.parse(stored), "dev2").getAttribute("ID"));
        }
    }

    @Test
    void exportsSubsetDesignsOfClassDeployUnitAndInstance() throws Exception {
        // Declares one subset, GammaLight, in the design's interface section. The same string is
        // reused below with the class name replaced.
        String subset = "<interface><subset-interfaces><subset name=\"GammaLight\"/></subset-interfaces></interface>";
        Path ws = w.resolve("dev");
        design(ws, "Gamma", "1.0.0", subset);
        LabDataBaseManager m = manager("DEV_GSI");
        assertTrue(m.export(new FesaDocument(ws.resolve("Gamma/src/Gamma.design").toFile()), "cpu"));
        assertTrue(m.export(deploy(ws, "Gamma_DU", "Gamma", "7.3.0"), "cpu"));
        assertTrue(m.export(instance(ws, "Gamma_DU", "1.0.0", "<device-instance name=\"d\"/>")));
        // The expected folders are the subset folders of the class project and of the deploy unit,
        // plus one beside the instance file under src/test/fec1. In each, the file's class-name
        // must be the subset's name.
        for (String folder : new String[] { "Gamma/subset", "Gamma_DU/subset", "Gamma_DU/src/test/fec1/subset" }) {
            File file = ws.resolve(folder + "/GammaLight.subset").toFile();
            assertTrue(file.isFile(), folder);
            assertEquals("GammaLight", FesaDataManagementService.text(parse(Files.readString(file.toPath())), "class-name"));
        }
        // The count is three, one GammaLight design for each of the three exports above.
        assertEquals(3, held(db("DEV_GSI").getClassDesigns(), "class-name", "GammaLight").size());
        // the deploy unit's export goes in as its class's subset designs alone, the instance as its
        // subset, its class named after it
        assertTrue(held(db("DEV_GSI").getDeployments(), "deploy-unit-name", "Gamma_DU").isEmpty());
        // The stored unit's first class element must be named GammaLight, and its device d must
        // have been given an id.
        Document unit = parse(db("DEV_GSI").extractInstantiationUnit("Gamma_DU", "Gamma_DU.fec1"));
        assertEquals("GammaLight", ((Element) unit.getElementsByTagName("class").item(0)).getAttribute("name"));
        assertFalse(device(unit, "d").getAttribute("ID").isEmpty());

        // only the deploy unit's last class has a subset, and the instance holds none of its devices
        design(ws, "Chi", "1.0.0", "");
        design(ws, "Psi", "1.0.0", subset.replace("Gamma", "Psi"));
        // Chi_DU lists Chi, then Psi. instance() names its class after the part of Chi_DU before
        // the underscore, Chi, which has no subset, so no subset folder may appear beside the
        // instance.
        deploy(ws, "Chi_DU", "Chi Psi", "7.3.0");
        assertTrue(m.export(instance(ws, "Chi_DU", "1.0.0", "<device-instance name=\"c\"/>")));
        assertFalse(ws.resolve("Chi_DU/src/test/fec1/subset").toFile().exists());

        // in integration each of two subset designs passes the version check under its own name
        Path wi = w.resolve("int");
        // The replace inserts GammaFull after the only "/>" in subset, which gives a design with
        // two subsets. The design is written first so that the deploy unit's class exists in the
        // same workspace.
        design(wi, "Gamma", "1.0.0", subset.replace("/>", "/><subset name=\"GammaFull\"/>"));
        assertTrue(manager("INT_GSI").export(deploy(wi, "Gamma_DU", "Gamma", "7.3.0"), "cpu"));
        for (String name : new String[] { "GammaLight", "GammaFull" }) {
            assertTrue(wi.resolve("Gamma_DU/subset/" + name + ".subset").toFile().isFile(), name);
            assertEquals(1, held(db("INT_GSI").getClassDesigns(), "class-name", name).size(), name);
        }
    }

    @Test
    void refusesDevVersionWrongKindAndVersionAlreadyHeld() throws Exception {
        LabDataBaseManager dev = manager("DEV_GSI");
        // The deploy-unit version "DEV" must be refused, and nothing may be stored under the
        // server name.
        FesaDocument devInstance = instance(w.resolve("dev"), "Delta_DU", "DEV", "<device-instance name=\"d\"/>");
        assertThrows(FesaException.class, () -> dev.export(devInstance));
        assertNull(db("DEV_GSI").extractInstantiationUnit("Delta_DU", "Delta_DU.fec1"));
        FesaDocument design = design(w.resolve("dev"), "Delta", "1.0.0", "");
        // A design passed to the one-argument export, the form the instance exports use, must be
        // refused and not stored.
        assertThrows(FesaException.class, () -> dev.export(design));
        assertTrue(held(db("DEV_GSI").getClassDesigns(), "class-name", "Delta").isEmpty());

        LabDataBaseManager m = manager("INT_GSI");
        Path wi = w.resolve("int");
        assertTrue(m.export(design(wi, "Delta", "1.0.0", ""), "cpu"));
        // The same class and version a second time must be refused. The loop below walks the cause
        // chain to its innermost cause, whose message must say the version is already held.
        FesaException e = assertThrows(FesaException.class, () -> m.export(design(wi, "Delta", "1.0.0", ""), "cpu"));
        Throwable cause = e;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertTrue(cause.getMessage().contains("already in the database"), cause.getMessage());
        // 1.1.0 is accepted after 1.0.0, then 1.0.1 is refused, so the count below is two designs:
        // 1.0.0 and 1.1.0.
        assertTrue(m.export(design(wi, "Delta", "1.1.0", ""), "cpu"));
        assertThrows(FesaException.class, () -> m.export(design(wi, "Delta", "1.0.1", ""), "cpu"));
        assertEquals(2, held(db("INT_GSI").getClassDesigns(), "class-name", "Delta").size());
    }

    @Test
    void exportAllSubsetsFailsBeforeInsertingWhenADocumentCannotBePrepared() throws Exception {
        Path wi = w.resolve("int");
        // readable, but its constant cannot be evaluated
        FesaDocument bad = write(wi.resolve("Zeta/src/Zeta.design"), designXml("Zeta", "1.0.0", "",
                "<constants><constant name=\"N\" type=\"int32_t\" value=\"NOPE+1\"/></constants>"));
        FesaDocument good = design(wi, "Eta", "1.0.0", "");
        // good comes first in the list and is well formed. Finding neither design stored after the
        // failure shows that nothing is inserted until every document has been prepared.
        assertThrows(FesaException.class, () -> manager("INT_GSI").exportAllSubsets(List.of(good, bad), "cpu"));
        assertTrue(held(db("INT_GSI").getClassDesigns(), "class-name", "Eta").isEmpty());
        assertTrue(held(db("INT_GSI").getClassDesigns(), "class-name", "Zeta").isEmpty());
    }

    // ---- helpers

    private static LabDataBaseManager manager(String env) {
        // Each call builds a new manager with a fixed test account. The version-check URLs point
        // at the local stubs, and env picks the release database by name, such as DEV_GSI.
        LabDataBaseManager m = new LabDataBaseManager();
        m.setCredentialProvider(new CredentialProvider() {
            public String getUserName() { return "someone"; }
            public String getEmail() { return "someone@example.org"; }
            public String getPassword() { return "secret"; }
        });
        m.setVersionCheckIntegrationUrl("http://127.0.0.1:" + intPort);
        m.setVersionCheckProductionUrl("http://127.0.0.1:" + proPort);
        m.setReleaseDatabase(env);
        return m;
    }

    private static FesaDataManagementService db(String env) {
        // env must be the name of a DbEnvironment constant; otherwise valueOf throws
        // IllegalArgumentException.
        return FesaDataManagementClient.getInstance(DbEnvironment.valueOf(env)).getDataManagementService();
    }

    /**
     * Parses every stored XML and keeps those whose text under tag equals name, so size() counts
     * the stored copies of one design or deploy unit.
     */
    private static List<Document> held(List<String> xmls, String tag, String name) {
        return xmls.stream().map(FesaDataManagementService::parse)
                .filter(d -> name.equals(FesaDataManagementService.text(d, tag))).collect(Collectors.toList());
    }

    private static Document parse(String xml) {
        return FesaDataManagementService.parse(xml);
    }

    private static Element constant(Document d, String name) {
        return byName(d.getElementsByTagName("constant"), name);
    }

    private static Element device(Document d, String name) {
        return byName(d.getElementsByTagName("device-instance"), name);
    }

    private static Element byName(NodeList nodes, String name) {
        for (int i = 0; i < nodes.getLength(); i++) {
            if (name.equals(((Element) nodes.item(i)).getAttribute("name"))) {
                return (Element) nodes.item(i);
            }
        }
        // Throwing here turns a missing element into an assertion failure that names it, rather
        // than a null pointer later.
        throw new AssertionError("no " + name);
    }

    /**
     * Splits a dotted version into major, minor and tiny elements: info("class", "1.0.0") gives
     * class-major-version 1, class-minor-version 0 and class-tiny-version 0. The version must have
     * at least three parts.
     */
    private static String info(String prefix, String version) {
        String[] v = version.split("\\.");
        return "<" + prefix + "-major-version>" + v[0] + "</" + prefix + "-major-version><" + prefix + "-minor-version>" + v[1]
                + "</" + prefix + "-minor-version><" + prefix + "-tiny-version>" + v[2] + "</" + prefix + "-tiny-version>";
    }

    private static String designXml(String name, String version, String iface, String constants) {
        // The information block holds the name, version, framework 7.3.0 and creator, followed by
        // iface (the subset interfaces, or empty) and then the constants.
        return "<equipment-model><information><class-name>" + name + "</class-name>" + info("class", version)
                + "<fesa-version>7.3.0</fesa-version></information><ownership><creator login=\"someone\"/></ownership>"
                + iface + constants + "</equipment-model>";
    }

    private static FesaDocument design(Path ws, String name, String version, String iface) throws Exception {
        // Writes name/src/name.design with the three constants that
        // exportsClassDesignWithEvaluatedConstants checks.
        return write(ws.resolve(name + "/src/" + name + ".design"), designXml(name, version, iface,
                "<constants><constant name=\"BASE\" type=\"int32_t\" value=\"4\"/><constant name=\"SIZE\" type=\"int32_t\""
                        + " value=\"2*BASE+1\"/><constant name=\"LABEL\" type=\"string\" value=\"A+B\"/></constants>"));
    }

    /** classes: the class names, separated by spaces */
    private static FesaDocument deploy(Path ws, String du, String classes, String fesa) throws Exception {
        StringBuilder xml = new StringBuilder();
        // Adds one class element per space-separated name, each at version 1.0.0 with a required
        // device instance.
        for (String cls : classes.split(" ")) {
            xml.append("<class><class-name>" + cls + "</class-name>" + info("class", "1.0.0")
                    + "<device-instance>required</device-instance></class>");
        }
        // Writes du/src/du.deploy at deploy-unit version 1.0.0 with the given framework version,
        // so old versions such as 4.1.0 can be tried.
        return write(ws.resolve(du + "/src/" + du + ".deploy"), "<deploy-unit><information><deploy-unit-name>" + du
                + "</deploy-unit-name>" + info("deploy-unit", "1.0.0") + "<fesa-version>" + fesa + "</fesa-version></information>"
                + "<ownership><creator login=\"someone\"/></ownership>" + xml
                + "<executable><rt extension=\"_R\"/><server extension=\"_S\"/></executable></deploy-unit>");
    }

    private static FesaDocument instance(Path ws, String du, String version, String devices) throws Exception {
        // cls is du up to its first underscore, for example Beta from Beta_DU, so du must contain
        // an underscore. The server name du.fec1 is the key that extractInstantiationUnit is
        // queried with.
        String cls = du.substring(0, du.indexOf('_'));
        return write(ws.resolve(du + "/src/test/fec1/DeviceData_" + du + ".instance"), "<instantiation-unit><information>"
                + "<deploy-unit-name>" + du + "</deploy-unit-name><deploy-unit-version>" + version + "</deploy-unit-version>"
                + "<fec-name>fec1</fec-name><server-name>" + du + ".fec1</server-name><fesa-version>7.3.0</fesa-version>"
                + "</information><classes><class name=\"" + cls + "\">" + devices + "</class></classes></instantiation-unit>");
    }

    private static FesaDocument write(Path file, String xml) throws Exception {
        // Parent folders are created first because the workspaces start empty. The XML is then
        // written as given and wrapped in a FesaDocument.
        Files.createDirectories(file.getParent());
        Files.writeString(file, xml);
        return new FesaDocument(file.toFile());
    }
}
