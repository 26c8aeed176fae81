/*
 * Feeds groups of constants to ConstantsView through a design written to disk, and compares every
 * evaluated value, errors included.
 */
package cern.fesa.model.xml;

import static cern.fesa.model.Samples.*;
import static org.junit.jupiter.api.Assertions.*;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.exception.FesaException;
import java.nio.file.Path;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class ConstantsViewTest {
    @TempDir Path dir;

    /** "NAME=value" constants of one design, to their evaluated values or "error". */
    private Map<String, String> evaluate(String... constants) throws Exception {
        String xml = "";
        for (String c : constants) {
            // Each entry is split at '=' into name and value; every constant is typed int32_t,
            // which evaluation does not look at.
            xml += "<constant name='" + c.split("=")[0] + "' type='int32_t' value='" + c.split("=")[1] + "'/>";
        }
        // Each call rewrites the same design file, so separate calls share no constants.
        FesaDocument doc = file(dir, "Foo/src/Foo.design", design("Foo", xml));
        ConstantsView view = new ConstantsView((DesignClass) doc.read(), doc.getProjectPath());
        Map<String, String> values = new HashMap<>();
        for (Element constant : view.getDesignConstants()) {
            String value;
            try {
                value = view.getEvaluatedValue(constant);
            } catch (FesaException e) {
                value = "error";
            }
            values.put(constant.getAttribute("name"), value);
        }
        return values;
    }

    @Test
    void evaluatesArithmeticOverOtherConstantsAndRejectsUnknownOrCyclicNames() throws Exception {
        // SIZE uses BASE before BASE is declared and gets 2*4+1 = 9; QUARTER is (9-2)/4 = 1 and
        // HEX is 16-4 = 12. The unknown name and both cycles give error.
        assertEquals(Map.of("SIZE", "9", "BASE", "4", "QUARTER", "1", "NEG", "-1", "RATIO", "4.5", "HEX", "12",
                "UNKNOWN", "error", "SELF", "error", "LOOP_A", "error", "LOOP_B", "error"),
                evaluate("SIZE=2*BASE+1", "BASE=4", "QUARTER=(SIZE - 2) / BASE", "NEG=-SIZE / 2 % 3", "RATIO=SIZE / 2.0",
                        "HEX=0x10 - BASE", "UNKNOWN=BASE + MISSING", "SELF=SELF + 1", "LOOP_A=LOOP_B", "LOOP_B=LOOP_A * 2"));
        // A sign right after e or E belongs to the exponent, and the result is a double.
        assertEquals(Map.of("TINY", "0.0015", "BIG", "1500.0"), evaluate("TINY=1.5e-3", "BIG=1.5E+3"));
    }
}
