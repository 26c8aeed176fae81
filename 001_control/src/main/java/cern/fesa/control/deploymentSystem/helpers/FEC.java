/*
 * Mutable holder filled in piece by piece while the deployment-system file is read. The host name
 * is fixed at construction, and each other value stays null until its setter is called.
 */
package cern.fesa.control.deploymentSystem.helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * A front-end computer's configuration as read from the deployment-system file.
 */
public class FEC {
	/**
	 * The one value fixed at construction; it names the computer that the other fields describe.
	 */
	private final String hostName;
	private String os;
	private String timing;
	private String fesaVersion;
	private String state;
	private String userComfort;
	/**
	 * Starts empty rather than null. getDeployUnits returns this map itself, so a caller can add
	 * to it in place, while setDeployUnits swaps in another map.
	 */
	private Map<String, String> deployUnits = new HashMap<String, String>();

	public FEC(String hostName) {
		this.hostName = hostName;
	}

	public String getHostName() {
		return hostName;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getTiming() {
		return timing;
	}

	public void setTiming(String timing) {
		this.timing = timing;
	}

	public String getFesaVersion() {
		return fesaVersion;
	}

	public void setFesaVersion(String fesaVersion) {
		this.fesaVersion = fesaVersion;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserComfort() {
		return userComfort;
	}

	public void setUserComfort(String userComfort) {
		this.userComfort = userComfort;
	}

	/**
	 * The deploy units installed on the FEC: their names by id.
	 */
	public Map<String, String> getDeployUnits() {
		return deployUnits;
	}

	public void setDeployUnits(Map<String, String> deployUnits) {
		this.deployUnits = deployUnits;
	}
}
