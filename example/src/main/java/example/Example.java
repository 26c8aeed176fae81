/*
 * Runs the model and control APIs end to end on a temporary copy of a sample workspace. It reads a
 * deploy unit and prints its classes, then exports a design, the deploy unit and an instance
 * through a LabDataBaseManager wired to a local version-check server and the INT_GSI environment.
 * It then reads back what the data management service holds. A second export of the same design is
 * expected to be refused, and the version-check server is stopped even when an export fails.
 * Finally, the navigator manager packs the instance into a zip whose entries are listed.
 */
package example;

import cern.configdb.fesa.FesaDataManagementService;
import cern.configdb.fesa.client.FesaDataManagementClient;
import cern.configdb.fesa.client.FesaDataManagementClient.DbEnvironment;
import cern.fesa.control.database.LabDataBaseManager;
import cern.fesa.control.navigator.DefaultNavigatorManager;
import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubs.VersionCheckServer;

/**
 * The README's example: on a copy of the sample workspace, reads a deploy unit, exports its class,
 * itself and its instance to the integration database (the configuration database stand-in and
 * its version-check service, from stubs/), and prepares the navigator's zip for the instance.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The first argument, or else "example", names the folder that holds the workspace; every
        // later path points into the copy.
        File workspace = copy(new File(args.length > 0 ? args[0] : "example", "workspace").toPath());
        FesaDocument design = new FesaDocument(new File(workspace, "Foo/src/Foo.design"));
        FesaDocument deployUnitDocument = new FesaDocument(new File(workspace, "Foo_DU/src/Foo_DU.deploy"));
        FesaDocument instance = new FesaDocument(new File(workspace, "Foo_DU/src/test/fec1/DeviceData_Foo_DU.instance"));

        DeployUnit deployUnit = (DeployUnit) deployUnitDocument.read();
        System.out.println("Deploy unit " + deployUnit.getName() + " " + deployUnit.getVersion() + ", framework "
                + deployUnit.getFesaVersion() + ", executables " + deployUnit.getExecutables());
        for (DesignClassHeader classHeader : deployUnit.getClasses()) {
            System.out.println("  class " + classHeader.getName() + " " + classHeader.getVersion());
        }

        // The server is created for the same environment as the client queried below.
        VersionCheckServer versionCheck = new VersionCheckServer(DbEnvironment.INT_GSI);
        LabDataBaseManager database = new LabDataBaseManager();
        // The exports take the user name, email and password from this provider.
        database.setCredentialProvider(new CredentialProvider() {
            public String getUserName() {
                return "someone";
            }

            public String getEmail() {
                return "someone@lab.example";
            }

            public String getPassword() {
                return "";
            }
        });
        // start(0) returns the port the server listens on, which becomes the manager's
        // version-check URL.
        database.setVersionCheckIntegrationUrl("http://127.0.0.1:" + versionCheck.start(0));
        database.setReleaseDatabase("INT_GSI");
        try {
            // The design and the deploy unit are exported with the argument cpu1; the instance
            // export takes none.
            database.export(design, "cpu1");
            database.export(deployUnitDocument, "cpu1");
            database.export(instance);
            FesaDataManagementService service = FesaDataManagementClient.getInstance(DbEnvironment.INT_GSI)
                    .getDataManagementService();
            System.out.println("Integration database: " + service.getClassDesigns().size() + " class design(s), "
                    + service.getDeployments().size() + " deployment(s)");
            // The first stored design is parsed again to print each constant's value beside its
            // evaluated-value attribute.
            NodeList constants = XmlUtils.buildDocument(service.getClassDesigns().get(0)).getElementsByTagName("constant");
            for (int i = 0; i < constants.getLength(); i++) {
                Element constant = (Element) constants.item(i);
                System.out.println("  constant " + constant.getAttribute("name") + " = " + constant.getAttribute("value")
                        + ", evaluated-value \"" + constant.getAttribute("evaluated-value") + "\"");
            }
            // Device names and IDs come from the local instance file, not from the database.
            for (Element device : ((InstantiationClass) instance.read()).getAllDeviceElements()) {
                System.out.println("  device " + device.getAttribute("name") + " has ID " + device.getAttribute("ID"));
            }
            try {
                database.export(design, "cpu1");
            } catch (FesaException e) {
                Throwable cause = e;
                // The refusal may arrive wrapped, so the innermost cause holds the message to
                // print.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                System.out.println("Second export of the same class version refused: " + cause.getMessage());
            }
        } finally {
            // Runs even when an export throws, so the server does not outlive the run.
            versionCheck.stop();
        }

        // The zip is prepared from the instance after the database part, and its path is printed
        // relative to the workspace copy.
        File zip = new DefaultNavigatorManager().prepare(instance);
        System.out.println("Navigator zip " + workspace.toPath().relativize(zip.toPath()) + ":");
        try (ZipFile entries = new ZipFile(zip)) {
            entries.stream().forEach(entry -> System.out.println("  " + entry.getName()));
        }
    }

    /**
     * Copies the sample workspace to a new temporary folder, so that the run leaves it as it is.
     */
    private static File copy(Path source) throws IOException {
        // Each run gets a new folder of its own.
        Path target = Files.createTempDirectory("example-workspace");
        try (Stream<Path> paths = Files.walk(source)) {
            // Files.walk lists paths in pre-order, so each directory is created before its
            // contents. The cast lets a plain loop run over the stream, so Files.copy may throw
            // IOException. The first path is the source itself, and REPLACE_EXISTING lets it
            // replace the still-empty target folder.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, target.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return target.toFile();
    }
}
