/*
 * Read-only deployment metadata: deploy unit name and version, FEC and server names, FESA version
 * and a long timestamp.
 */
package cern.fesa.model.instance;

/**
 * Instance representation of Information in FESA.
 * 
 */
public interface Information {

    public String getDeployUnitName();

    public String getDeployUnitVersion();

    public String getFecName();

    public String getServerName();

    public long getTimestamp();

    public String getFesaVersion();

}
