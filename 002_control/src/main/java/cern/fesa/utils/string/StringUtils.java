package cern.fesa.utils.string;

import java.util.Map;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Puts each parameter's value in place of "${name}"; placeholders of unknown names stay.
     */
    public static String replaceParameters(String text, Map<String, String> parameters) {
        String result = text;
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                result = result.replace("${" + parameter.getKey() + "}", String.valueOf(parameter.getValue()));
            }
        }
        return result;
    }
}
