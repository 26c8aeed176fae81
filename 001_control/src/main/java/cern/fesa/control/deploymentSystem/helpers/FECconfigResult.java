/*
 * Holds the configuration chosen for one front-end computer, fixed once the constructor has run
 * and only read afterwards. Each chosen value except the state travels in its own small nested
 * holder type, so a value cannot be passed where another kind belongs. The deploy-unit builds to
 * install travel with them as a set.
 */
package cern.fesa.control.deploymentSystem.helpers;

import cern.fesa.control.deploymentSystem.DSDeployUnit;

import java.util.Set;

/**
 * The configuration chosen for a front-end computer, to be written into the deployment-system
 * file.
 */
public class FECconfigResult {

	public static class OsImage {
		private final String name;

		public OsImage(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static class TimingVersion {
		private final String timingVersion;

		public TimingVersion(String timingVersion) {
			this.timingVersion = timingVersion;
		}

		public String getTimingVersion() {
			return timingVersion;
		}
	}

	public static class FesaVersion {
		private final String fesaVersion;

		public FesaVersion(String fesaVersion) {
			this.fesaVersion = fesaVersion;
		}

		public String getFESAversion() {
			return fesaVersion;
		}
	}

	/** The user-comfort flag. */
	public static class Misc {
		private final boolean value;

		public Misc(boolean value) {
			this.value = value;
		}

		public boolean isValue() {
			return value;
		}
	}

	private final OsImage osImage;
	private final TimingVersion timingVersion;
	private final FesaVersion fesaVersion;
	/**
	 * Unlike the other choices, the state is a plain string with no holder type.
	 */
	private final String state;
	private final Misc misc;
	/**
	 * The set is kept as given and not copied, so later changes to the caller's set show here.
	 * Membership goes by object, because DSDeployUnit has no equals.
	 */
	private final Set<DSDeployUnit> selectedDeployUnits;

	public FECconfigResult(OsImage osImage, TimingVersion timingVersion, FesaVersion fesaVersion, String state, Misc misc,
			Set<DSDeployUnit> selectedDeployUnits) {
		this.osImage = osImage;
		this.timingVersion = timingVersion;
		this.fesaVersion = fesaVersion;
		this.state = state;
		this.misc = misc;
		this.selectedDeployUnits = selectedDeployUnits;
	}

	public OsImage getOsImage() {
		return osImage;
	}

	public TimingVersion getTimingVersion() {
		return timingVersion;
	}

	public FesaVersion getFesaVersion() {
		return fesaVersion;
	}

	public String getState() {
		return state;
	}

	public Misc getMisc() {
		return misc;
	}

	public Set<DSDeployUnit> getSelectedDeployUnits() {
		return selectedDeployUnits;
	}
}
