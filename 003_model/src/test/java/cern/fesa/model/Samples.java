/*
 * Builds minimal XML texts for the three kinds of model document (a class design, a deploy unit
 * and an instantiation unit) and writes them under a test folder. The version helper and the
 * shared information-ending and ownership fragments keep the three texts consistent, and file
 * creates any missing folders before handing the written file to a FesaDocument.
 */
package cern.fesa.model;

import cern.fesa.model.document.FesaDocument;
import java.nio.file.Files;
import java.nio.file.Path;

/** Sample documents, without whitespace between elements. */
public final class Samples {
    private static String v(String p) {
        // Each P becomes the prefix, so v("class") yields class-major-version 1,
        // class-minor-version 0 and class-tiny-version 0, which are read back as version 1.0.0.
        return "<P-major-version>1</P-major-version><P-minor-version>0</P-minor-version><P-tiny-version>0</P-tiny-version>".replace("P", p);
    }

    private static final String INFO_END = "<fesa-version>7.3.0</fesa-version></information>";
    private static final String OWNER = "<ownership><creator login='someone'/></ownership>";

    public static String design(String name, String constants) {
        return "<equipment-model><information><class-name>" + name + "</class-name>" + v("class") + INFO_END + OWNER
                + "<interface><subset-interfaces><subset name='FooLight'/></subset-interfaces></interface>"
                + "<constants>" + constants + "</constants></equipment-model>";
    }

    public static String deploy(String... classNames) {
        StringBuilder xml = new StringBuilder("<deploy-unit><information><deploy-unit-name>Foo_DU</deploy-unit-name>"
                + v("deploy-unit") + INFO_END + OWNER);
        for (String name : classNames) {
            // Every listed class gets version 1.0.0 and device presence "required"; with no names,
            // the deploy unit has no class element at all.
            xml.append("<class><class-name>" + name + "</class-name>" + v("class") + "<device-instance>required</device-instance></class>");
        }
        return xml + "<executable><rt extension='_R'/><server extension='_S'/></executable></deploy-unit>";
    }

    public static final String INSTANCE = "<instantiation-unit><information><deploy-unit-name>Foo_DU</deploy-unit-name>"
            + "<deploy-unit-version>1.0.0</deploy-unit-version><fec-name>fec1</fec-name><server-name>Foo_DU.fec1</server-name>"
            + INFO_END + "<classes><class name='Foo'><device-instance name='dev1' ID='12'/></class></classes></instantiation-unit>";

    public static FesaDocument file(Path dir, String relativePath, String xml) throws Exception {
        Path path = dir.resolve(relativePath);
        Files.createDirectories(path.getParent());
        // writeString returns the path it wrote, so the document is opened on the file just
        // created.
        return new FesaDocument(Files.writeString(path, xml).toFile());
    }
}
