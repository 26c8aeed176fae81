/*
 * Writable deployment metadata; each setter pairs with a getter in Information.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.Information;

public interface MutableInformation extends Information {
    void setDeployUnitName(String deployUnitName);

    void setDeployUnitVersion(String deployUnitVersion);

    void setFecName(String fecName);

    void setServerName(String serverName);

    /**
     * The parameter is named time, but it is the long value that getTimestamp returns.
     */
    void setTimestamp(long time);

    void setFesaVersion(String fesaVersion);
}
