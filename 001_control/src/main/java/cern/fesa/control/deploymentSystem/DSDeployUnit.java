/*
 * Immutable record of one deploy-unit build as the deployment system lists it: every value is set
 * once by the constructor and only read afterwards. It defines no equals or hashCode, so sets of
 * these, such as FECconfigResult's selected deploy units, tell builds apart by object identity.
 */
package cern.fesa.control.deploymentSystem;

/**
 * A build of a deploy unit as the deployment system records it.
 */
public class DSDeployUnit {
	private final String name;
	private final String version;
	private final String fesaVersion;
	private final String state;
	private final int id;
	private final String timestamp;

	public DSDeployUnit(String name, String version, String fesaVersion, String state, int id, String timestamp) {
		this.name = name;
		this.version = version;
		this.fesaVersion = fesaVersion;
		this.state = state;
		this.id = id;
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getFesaVersion() {
		return fesaVersion;
	}

	public String getState() {
		return state;
	}

	public int getId() {
		return id;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
