package cern.fesa.control.configuration;

/**
 * The program's settings. Get the one instance through
 * {@code ServiceLocator.getService(ConfigurationManager.class)}.
 */
public class ConfigurationManager {
    private String customPythonExecutable;

    /**
     * Path of a python executable to run the generators with instead of the "python" on the PATH;
     * null or empty for none.
     */
    public String getCustomPythonExecutable() {
        return customPythonExecutable;
    }

    public void setCustomPythonExecutable(String customPythonExecutable) {
        this.customPythonExecutable = customPythonExecutable;
    }
}
