/*
 * Tests the Python generator by running a small Python script that records its arguments and
 * working directory in a file named after a parameter, so each test can read back exactly how the
 * generator called it. The tests cover the four generate overloads, the choice of Python
 * interpreter from the shared configuration, the XPath condition that decides whether the script
 * runs, the matching of written files against the output-name pattern, and failures. The
 * configuration is one instance for the whole program, so its custom interpreter setting is
 * cleared after each test.
 */
package cern.fesa.control.generation;

import static org.junit.jupiter.api.Assertions.*;

import cern.fesa.control.configuration.ConfigurationManager;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.service.ServiceLocator;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class PythonGeneratorTest {
    // Writes "<args>\n<cwd>" into <out>/<value of -p name>.txt; exits 3 when given "fail".
    private static final String SCRIPT = "import os, sys\n"
            + "a = [x for x in sys.argv[1:] if x != '--overwrite']\n"
            + "if 'fail' in a: sys.exit(3)\n"
            + "n = a[a.index('-p') + 1].split('=')[1] if '-p' in a else 'all'\n"
            + "open(os.path.join(a[1], n + '.txt'), 'w').write(' '.join(sys.argv[1:]) + '\\n' + os.getcwd())\n";
    /**
     * ServiceLocator hands out one instance per class to the whole program, so a setting made here
     * stays in place for later tests until resetPython clears it.
     */
    private static final ConfigurationManager CONFIG = (ConfigurationManager) ServiceLocator.getService(ConfigurationManager.class);

    @TempDir Path dir;

    /**
     * The script lives in a scripts subfolder, and that folder is the working directory the
     * recorded output is expected to show.
     */
    private File script() throws Exception {
        Path s = Files.createDirectories(dir.resolve("scripts")).resolve("gen.py");
        return Files.writeString(s, SCRIPT).toFile();
    }

    private File folder(String name) throws Exception {
        return Files.createDirectories(dir.resolve(name)).toFile();
    }

    /**
     * Parses XML text into a DOM document, which is the node a generator condition is evaluated
     * against.
     */
    private static Node doc(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new java.io.StringReader(xml)));
    }

    private static String read(File f) throws Exception {
        return Files.readString(f.toPath());
    }

    @AfterEach
    void resetPython() {
        CONFIG.setCustomPythonExecutable(null);
    }

    @Test
    void generateRunsScriptWithAllArgumentsInAllFourForms() throws Exception {
        File script = script(), design = new File(dir.toFile(), "Foo.design"), out = folder("out");
        Generator g = new PythonGenerator(script, "${name}\\.txt", List.of("server", "rt"), true, "/root/a",
                List.of("name", "other"), "ctx");
        Node doc = doc("<root><a/></root>");
        // Expected argument prefix: --overwrite from the true flag, the design and output paths,
        // the two fixed arguments, then each listed parameter as -p name=value in list order; each
        // case appends its own value of name.
        String head = "--overwrite " + design.getAbsolutePath() + " " + out.getAbsolutePath() + " server rt -p name=";
        // toRealPath resolves any links in the temporary path, because the script prints the
        // resolved working directory.
        String cwd = "\n" + script.getParentFile().toPath().toRealPath();

        // For this call the pattern ${name}\.txt becomes A\.txt, which matches the file the script
        // writes, so exactly that file is returned.
        assertEquals(List.of(new File(out, "A.txt")), g.generate(design, out, Map.of("name", "A", "other", "1")));
        assertEquals(head + "A -p other=1 --context ctx" + cwd, read(new File(out, "A.txt")));
        assertEquals(List.of(new File(out, "B.txt")), g.generate(design, out, Map.of("name", "B", "other", "2"), doc));
        assertEquals(head + "B -p other=2 --context ctx" + cwd, read(new File(out, "B.txt")));
        // Extra list arguments are each passed as -a value, after the parameters and before
        // --context.
        assertEquals(List.of(new File(out, "C.txt")), g.generate(design, out, Map.of("name", "C", "other", "3"), List.of("x", "y")));
        assertEquals(head + "C -p other=3 -a x -a y --context ctx" + cwd, read(new File(out, "C.txt")));
        assertEquals(List.of(new File(out, "D.txt")), g.generate(design, out, Map.of("name", "D", "other", "4"), doc, List.of("z")));
        assertEquals(head + "D -p other=4 -a z --context ctx" + cwd, read(new File(out, "D.txt")));
    }

    @Test
    void customPythonIsUsedOnlyWhenItExistsAndCanRun() throws Exception {
        File script = script(), design = new File(dir.toFile(), "Foo.design"), out = folder("out");
        File marker = new File(dir.toFile(), "used");
        // A shell wrapper that leaves a marker file and then hands its arguments to python3, so
        // the marker shows whether this interpreter was chosen.
        File custom = Files.writeString(dir.resolve("mypython"),
                "#!/bin/sh\necho yes > '" + marker + "'\nexec python3 \"$@\"\n").toFile();
        assertTrue(custom.setExecutable(true));
        // With no parameters listed the script gets no -p argument and writes all.txt, which the
        // pattern all\.txt matches.
        Generator g = new PythonGenerator(script, "all\\.txt", List.of(), false, null, List.of(), null);

        // A path that does not exist is ignored: the script still runs and its output is found,
        // but no marker appears.
        CONFIG.setCustomPythonExecutable(dir.resolve("missing").toString());
        assertEquals(List.of(new File(out, "all.txt")), g.generate(design, out, Map.of()));
        assertFalse(marker.exists());

        CONFIG.setCustomPythonExecutable(custom.getPath());
        assertEquals(List.of(new File(out, "all.txt")), g.generate(design, out, Map.of()));
        assertTrue(marker.exists());
    }

    @Test
    void conditionOutputNameAndFailureRules() throws Exception {
        File script = script(), design = new File(dir.toFile(), "Foo.design");
        // A null output pattern, and the condition /root/yes, which selects nothing in the first
        // document below.
        Generator g = new PythonGenerator(script, null, List.of(), false, "/root/yes", List.of("name"), null);

        // condition selecting nothing: the script does not run
        File skipped = folder("skipped");
        // The condition finds no node, so nothing is written to the folder and no file is
        // reported.
        assertEquals(List.of(), g.generate(design, skipped, Map.of("name", "A"), doc("<root><no/></root>")));
        assertEquals(0, skipped.list().length);

        // no document: runs; an absent parameter is passed as "null"; no output name reports nothing
        File ran = folder("ran");
        // With a null node no condition is evaluated; the arguments end in -p name=null, so the
        // script writes null.txt.
        assertEquals(List.of(), g.generate(design, ran, new HashMap<>(), (Node) null));
        assertTrue(new File(ran, "null.txt").exists());

        // output name must match the whole file name
        Generator whole = new PythonGenerator(script, "${name}", List.of(), false, null, List.of("name"), null);
        // The pattern becomes B, which does not match the whole name B.txt, so the file that was
        // written is not reported.
        assertEquals(List.of(), whole.generate(design, ran, Map.of("name", "B")));
        assertTrue(new File(ran, "B.txt").exists());

        // a condition that is not a node set, and a failing script, give FesaException
        Generator count = new PythonGenerator(script, null, List.of(), false, "count(/root)", List.of(), null);
        // count(/root) evaluates to a number rather than a node set.
        assertThrows(FesaException.class, () -> count.generate(design, ran, Map.of(), doc("<root/>")));
        Generator failing = new PythonGenerator(script, "x", List.of("fail"), false, null, List.of(), null);
        // The fixed argument fail makes the script exit with code 3.
        assertThrows(FesaException.class, () -> failing.generate(design, ran, Map.of()));
    }
}
