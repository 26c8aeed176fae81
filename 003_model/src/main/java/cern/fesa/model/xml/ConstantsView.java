/*
 * Evaluates the integer and real constants of a class design. The constructor collects the
 * constant elements once and indexes them by name. Each value is parsed by a recursive-descent
 * Parser whose name lookups call back into evaluate, so a constant is computed on first use,
 * cached by name in the view and reused by every later reference. A set of names under evaluation,
 * new for each public call, catches cycles. Sums, products and unary forms give the usual
 * precedence, and apply keeps long arithmetic until a double operand appears.
 */
package cern.fesa.model.xml;

import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The constants of a class design, {@code <constants><constant name="N" type="int32_t"
 * value="2*M+1"/></constants>} under its root, with their values evaluated: a value may name other
 * constants of the design and combine them with + - * / %, parentheses and unary minus
 * (integer division truncates; a real operand makes the result real). Whole numbers are decimal,
 * or hexadecimal after 0x; a leading zero does not make one octal.
 */
public class ConstantsView {
    /**
     * An absolute path from the document root, so only constant elements directly under the root's
     * constants element are taken.
     */
    static final String XPATH_CONSTANT = "/" + DesignClass.ROOT_TAG + "/constants/constant";
    private static final String TYPE_ATTR = "type";

    private final List<Element> constants;
    /**
     * Keyed by the name attribute. With duplicate names a reference resolves to the later element,
     * while the cache below keeps whichever value of that name was evaluated first.
     */
    private final Map<String, Element> constantsByName = new HashMap<>();
    /**
     * Filled only on success, so a constant that fails is parsed again, and fails again, on each
     * request.
     */
    private final Map<String, Number> evaluated = new HashMap<>();

    /**
     * @param projectPath the project the design belongs to
     */
    public ConstantsView(DesignClass designClass, File projectPath) throws FesaException {
        constants = designClass.getElements(XPATH_CONSTANT);
        for (Element constant : constants) {
            constantsByName.put(constant.getAttribute(FesaEntity.NAME_ATTR), constant);
        }
    }

    public List<Element> getDesignConstants() {
        return constants;
    }

    public String getType(Element constant) {
        return constant.getAttribute(TYPE_ATTR);
    }

    public String getEvaluatedValue(Element constant) throws FesaException {
        // A fresh in-progress set for each call means names left in the set by an earlier failed
        // evaluation cannot be reported as a cycle. Long results print plainly and doubles through
        // Double.toString, giving for example 9 and 4.5.
        return evaluate(constant, new HashSet<>()).toString();
    }

    private Number evaluate(Element constant, Set<String> inProgress) throws FesaException {
        String name = constant.getAttribute(FesaEntity.NAME_ATTR);
        Number value = evaluated.get(name);
        if (value == null) {
            // add returns false when the name is still in progress, which means the value leads
            // back to it: directly, as in SELF=SELF+1, or through others, as in LOOP_A=LOOP_B with
            // LOOP_B=LOOP_A*2.
            if (!inProgress.add(name)) {
                throw new FesaException("Constant " + name + " refers to itself");
            }
            value = new Parser(constant.getAttribute(FesaEntity.VALUE_ATTR), inProgress).parse();
            inProgress.remove(name);
            evaluated.put(name, value);
        }
        return value;
    }

    /** Recursive descent over one constant's value. */
    private class Parser {
        private final String text;
        private final Set<String> inProgress;
        /**
         * Index of the next unread character; every rule reads from it and advances it.
         */
        private int pos;

        Parser(String text, Set<String> inProgress) {
            this.text = text;
            this.inProgress = inProgress;
        }

        Number parse() throws FesaException {
            // Checking for the end after the top-level sum rejects trailing text: for "2 3" the
            // sum stops after 2, the blank is skipped, and the error reports position 2.
            Number value = sum();
            skipSpaces();
            if (pos < text.length()) {
                throw error();
            }
            return value;
        }

        private Number sum() throws FesaException {
            Number value = product();
            while (true) {
                // peek skips blanks first, so spaces around operators are allowed; at the end of
                // the text it returns NUL, which matches no operator.
                char op = peek();
                if (op != '+' && op != '-') {
                    return value;
                }
                pos++;
                // Applying each operator as soon as its right operand arrives makes the operators
                // left-associative: 8-3-2 is (8-3)-2 = 3.
                value = apply(op, value, product());
            }
        }

        private Number product() throws FesaException {
            Number value = unary();
            while (true) {
                char op = peek();
                if (op != '*' && op != '/' && op != '%') {
                    return value;
                }
                pos++;
                // NEG=-SIZE / 2 % 3 with SIZE 9 gives (-9/2)%3 = -4%3 = -1, because Java long
                // division truncates toward zero.
                value = apply(op, value, unary());
            }
        }

        private Number unary() throws FesaException {
            char c = peek();
            if (c == '-' || c == '+') {
                pos++;
                Number value = unary();
                // Negation is computed as 0 - value, so it keeps the operand's kind: -(9) is long
                // -9 and -(2.0) is double -2.0. Because unary sits below the binary rules, it
                // binds tighter than * and /.
                return c == '+' ? value : apply('-', 0L, value);
            }
            if (c == '(') {
                pos++;
                Number value = sum();
                // A missing ')' fails, including at the end of the text, where peek gives NUL.
                if (peek() != ')') {
                    throw error();
                }
                pos++;
                return value;
            }
            int start = pos;
            if (Character.isDigit(c) || c == '.') {
                // The token runs over letters, digits and dots, and over a sign right after e or
                // E, so 1.5e-3 stays one token. After a 0x prefix the e is a hex digit, so 0x1e-3
                // lexes as 0x1e minus 3, giving 27. Letters are taken in too, so 2BASE becomes an
                // invalid number rather than 2 times BASE.
                while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.'
                        || ((text.charAt(pos) == '-' || text.charAt(pos) == '+') && "eE".indexOf(text.charAt(pos - 1)) >= 0
                                && !text.substring(start, pos).matches("0[xX].*")))) {
                    pos++;
                }
                return number(text.substring(start, pos));
            }
            // Names start with a letter or underscore. Each name is resolved through the map and
            // evaluated with the same in-progress set, which is how cycles across several
            // constants are caught.
            if (Character.isLetter(c) || c == '_') {
                while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                    pos++;
                }
                String name = text.substring(start, pos);
                Element other = constantsByName.get(name);
                if (other == null) {
                    throw new FesaException("Unknown constant " + name + " in " + text);
                }
                return evaluate(other, inProgress);
            }
            throw error();
        }

        private Number number(String literal) throws FesaException {
            try {
                // Hex digits and plain digits give longs; anything else, such as 4.5, .5 or
                // 1.5E+3, goes to Double.parseDouble. A whole number too large for a long, such as
                // 99999999999999999999, makes parseLong throw, and that becomes a FesaException.
                if (literal.matches("0[xX][0-9a-fA-F]+")) {
                    return Long.parseLong(literal.substring(2), 16);
                }
                if (literal.matches("[0-9]+")) {
                    return Long.parseLong(literal);
                }
                return Double.parseDouble(literal);
            } catch (NumberFormatException e) {
                throw new FesaException("Invalid number " + literal + " in " + text, e);
            }
        }

        private Number apply(char op, Number left, Number right) throws FesaException {
            // Only two longs stay integral; a double on either side converts both, so 9 / 2.0 is
            // 4.5 while 9 / 2 is 4.
            if (left instanceof Long && right instanceof Long) {
                long a = left.longValue();
                long b = right.longValue();
                // The zero check covers long operands only; with a double operand Java yields
                // Infinity or NaN, for example 1 / 0.0 or 1 % 0.0.
                if ((op == '/' || op == '%') && b == 0) {
                    throw new FesaException("Division by zero in " + text);
                }
                switch (op) {
                case '+': return a + b;
                case '-': return a - b;
                case '*': return a * b;
                case '/': return a / b;
                default: return a % b;
                }
            }
            double a = left.doubleValue();
            double b = right.doubleValue();
            switch (op) {
            case '+': return a + b;
            case '-': return a - b;
            case '*': return a * b;
            case '/': return a / b;
            default: return a % b;
            }
        }

        private char peek() {
            skipSpaces();
            return pos < text.length() ? text.charAt(pos) : '\0';
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private FesaException error() {
            return new FesaException("Cannot evaluate \"" + text + "\" at position " + pos);
        }
    }
}
