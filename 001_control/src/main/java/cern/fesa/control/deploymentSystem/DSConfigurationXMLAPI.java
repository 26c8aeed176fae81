package cern.fesa.control.deploymentSystem;

import cern.fesa.control.deploymentSystem.helpers.FEC;
import cern.fesa.control.deploymentSystem.helpers.FECconfigResult;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.dom.ElementImpl;
import org.apache.xpath.XPathAPI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DSConfigurationXMLAPI {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(DSConfigurationXMLAPI.class);

	private static final String DB_FILE = "/common/usr/fesa/binary-repository/db_structure.xml";

	public static final String STATE_DEVELOPMENT = "development";
	public static final String STATE_PRODUCTION = "production";
	public static final String STATE_INUSE = "inUse";

	private static final String NAME_TAG = "name";
	private static final String VERSION_TAG = "version";
	private static final String FESA_VERSION_TAG = "fesaVersion";
	private static final String STATE_TAG = "state";
	private static final String ID_TAG = "id";
	private static final String TIMESTAMP_TAG = "timestamp";
	private static final String DEPLOY_UNIT_TAG = "deploy-unit";
	private static final String PATH_DEPLOY_UNITS = "//root/deploy-units";
	private static final String PATH_DEPLOY_UNIT = PATH_DEPLOY_UNITS + File.separator + DEPLOY_UNIT_TAG;
	private static final String XPATH_FECS = "//root/FECs";
	private static final String FEC_TAG = "FEC";
	private static final String HOST_NAME_TAG = "hostname";
	private static final String CONFIGURATION_TAG = "configuration";
	private static final String OSIMAGE_TAG = "os-image";
	private static final String TIMING_TAG = "timing";
	private static final String TIMING_FIRMWARE_TAG = "timing_firmware";
	private static final String FESA_TAG = "FESA";
	private static final String ENVIRONMENT_TAG = "environment";
	private static final String DRIVERS_TAG = "drivers";
	private static final String DRIVER_TAG = "driver";
	private static final String USERCOMFORT_TAG = "userComfort";
	private static final String VALUE_ATTR = "value";
	private static final String FESASW_TAG = "FESAsoftware";
	private static final String INFORMATION_TAG = "information";
	private static final String STARTTIME_TAG = "starttime";
	private static final String IDREF_ATTR = "idref";
	private static final String EMPTY_STRUCTURE = "<root><deploy-units/><FECs/></root>";
	
	/**
	 * Returns the given value as an XPath 1.0 string literal, so that it is
	 * always compared as text within a predicate.
	 */
	private static String xpathLiteral(String value) {
		// A null value becomes the text "null", so the lookup searches for that text rather than
		// failing.
		String s = String.valueOf(value);
		if (s.indexOf('"') < 0) {
			return "\"" + s + "\"";
		}
		if (s.indexOf('\'') < 0) {
			return "'" + s + "'";
		}
		// XPath 1.0 literals have no escape character, so a value holding both quote kinds is
		// rebuilt with concat around each double quote. For example, a"b'c becomes concat("a",
		// '"', "b'c"). The -1 limit keeps empty trailing parts, so a trailing quote still yields
		// its '"' piece.
		String[] parts = s.split("\"", -1);
		StringBuilder sb = new StringBuilder("concat(");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", '\"', ");
			}
			sb.append('"').append(parts[i]).append('"');
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null on any read or parse failure, logging only the message. Every caller that
	 * dereferences the result then fails inside its own catch block.
	 */
	static public Document getDocument(File file) {
		try {
			return XmlUtils.buildDocument(file);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	/**
	 * A file created here holds the empty structure that the XPaths of this class name. Returns
	 * null only when the file neither existed nor could be created.
	 */
	static public File getOrCreateInfoFile() {

		File file = new File(DB_FILE);

		if (!file.exists()) {
			try {
				Files.write(file.toPath(), EMPTY_STRUCTURE.getBytes(StandardCharsets.UTF_8));

			} catch (Exception e) {
				LOGGER.error(e.getMessage());
			}
		}

		if (file.exists()) {

			return file;
		} else {
			return null;
		}
	}

	/**
	 * Adds or refreshes a deploy-unit entry keyed by name and version. The result's copyBinary
	 * flag tells the caller whether the binary must be copied. Returns null if anything throws,
	 * and the document may already be changed by then.
	 */
	static public DSConfigResult insertDeployUnit(Document document,
			DSDeployUnit deployUnit) {
		try {

			String state = deployUnit.getState();
			DSConfigResult dsConfigResult = new DSConfigResult(document, false);

			Element parent = document.getDocumentElement();

			// A null state throws here and the method returns null. Any other unknown state
			// returns the result with copyBinary false and leaves the document untouched.
			if (state.equals(STATE_DEVELOPMENT)) {

				// checks, if the provided deployunit name + version is already
				// available in the DB_FILE
				Node DUx = XPathAPI
						.selectSingleNode(
								parent,
								PATH_DEPLOY_UNIT + "[@" + NAME_TAG + "="
										+ xpathLiteral(deployUnit.getName()) + "]" + "[@"
										+ VERSION_TAG + "="
										+ xpathLiteral(deployUnit.getVersion()) + "]");

				// In development an existing name and version still sets copyBinary to true, so
				// the binary is copied again. In production and inUse an existing entry sets it to
				// false.
				if (DUx != null) {
					// if it is already available, the timestamp is updated only
					Element duElement = (Element) DUx;
					duElement.setAttribute(TIMESTAMP_TAG,
							deployUnit.getTimestamp());

					LOGGER.info("Deployment System: deploy-unit information updated.");

					// set the copyBinary variable to indicate that the binary
					// should be copied
					dsConfigResult.setCopyBinary(true);
					
					return dsConfigResult;

				} else {
					// if the deploy-unit was not found, we create a new
					// deploy-unit element

					Element deployUnitElement = document
							.createElement(DEPLOY_UNIT_TAG);
					deployUnitElement.setAttribute(NAME_TAG,
							deployUnit.getName());
					deployUnitElement.setAttribute(VERSION_TAG,
							deployUnit.getVersion());
					deployUnitElement.setAttribute(FESA_VERSION_TAG,
							deployUnit.getFesaVersion());
					deployUnitElement.setAttribute(STATE_TAG, state);
					deployUnitElement.setAttribute(ID_TAG,
							String.valueOf(deployUnit.getId()));
					deployUnitElement.setAttribute(TIMESTAMP_TAG,
							deployUnit.getTimestamp());

					// appends this new element to the XML file after the latest
					// deploy-unit element, if no deploy-unit exists the
					// element is appended to the deploy-units element
					NodeList DUs = XPathAPI.selectNodeList(parent,
							PATH_DEPLOY_UNIT);
					if (DUs.getLength() > 0) {

						// Only the last element in document order is acted on. The new unit goes
						// after it, in the same parent.
						for (int i = 0; i < DUs.getLength(); i++) {
							Element duElement = (Element) DUs.item(i); // e.g.
																		// DU5
							if (i == (DUs.getLength() - 1)) {
								String ID = duElement.getAttribute(ID_TAG);
								// The new id is the last unit's id plus one, so a last id of "5"
								// gives 6. It is not the maximum of all ids. A non-numeric id
								// throws, and the method returns null.
								int id = Integer.valueOf(ID);
								// if it is the last element in the list, we
								// assign a new id to the new deploy-unit
								// element and append it to the parent element
								// after the old deploy-unit element
								id = id + 1;
								deployUnitElement.setAttribute(ID_TAG,
										String.valueOf(id));
								duElement.getParentNode().appendChild(
										deployUnitElement);

								// set the copyBinary variable to indicate that
								// the binary should be copied
								dsConfigResult.setCopyBinary(true);

							}
						}
						return dsConfigResult;
					} else if (DUs.getLength() == 0) {
						// if no deploy-unit in xml file, the first deploy-unit
						// us inserted into the xml file in the node
						// PATH_DEPLOY_UNITS
						Node deployUnits = XPathAPI.selectSingleNode(parent,
								PATH_DEPLOY_UNITS);
						// a new deploy-unit received the id 0 and is appended
						// to the deploy-units root element
						deployUnitElement.setAttribute(ID_TAG, "0");
						// If the deploy-units element itself is absent, deployUnits is null and
						// this throws. The method then returns null.
						deployUnits.appendChild(deployUnitElement);

						// set the copyBinary variable to indicate that the
						// binary should be copied
						dsConfigResult.setCopyBinary(true);
					}
					return dsConfigResult;
				}
			} else if (state.equals(STATE_PRODUCTION)) {
				
				// checks, if the provided deployunit name + version is already
				// available in the DB_FILE
				Node DUx = XPathAPI
						.selectSingleNode(
								parent,
								PATH_DEPLOY_UNIT + "[@" + NAME_TAG + "="
										+ xpathLiteral(deployUnit.getName()) + "]" + "[@"
										+ VERSION_TAG + "="
										+ xpathLiteral(deployUnit.getVersion()) + "]");

				if (DUx != null) {
					// if it is already available, the timestamp is updated only
					Element duElement = (Element) DUx;
					duElement.setAttribute(TIMESTAMP_TAG,
							deployUnit.getTimestamp());

					LOGGER.info("Deployment System: deploy-unit information updated.");

					// set the copyBinary variable to indicate that the binary
					// does not need to be copied
					dsConfigResult.setCopyBinary(false);
					
					return dsConfigResult;

				} else {
					// if the deploy-unit was not found, we create a new
					// deploy-unit element

					Element deployUnitElement = document
							.createElement(DEPLOY_UNIT_TAG);
					deployUnitElement.setAttribute(NAME_TAG,
							deployUnit.getName());
					deployUnitElement.setAttribute(VERSION_TAG,
							deployUnit.getVersion());
					deployUnitElement.setAttribute(FESA_VERSION_TAG,
							deployUnit.getFesaVersion());
					deployUnitElement.setAttribute(STATE_TAG, state);
					deployUnitElement.setAttribute(ID_TAG,
							String.valueOf(deployUnit.getId()));
					deployUnitElement.setAttribute(TIMESTAMP_TAG,
							deployUnit.getTimestamp());

					// appends this new element to the XML file after the latest
					// deploy-unit element, if no deploy-unit exists the
					// element is appended to the deploy-units element
					NodeList DUs = XPathAPI.selectNodeList(parent,
							PATH_DEPLOY_UNIT);
					if (DUs.getLength() > 0) {

						for (int i = 0; i < DUs.getLength(); i++) {
							Element duElement = (Element) DUs.item(i); // e.g.
																		// DU5
							if (i == (DUs.getLength() - 1)) {
								String ID = duElement.getAttribute(ID_TAG);
								int id = Integer.valueOf(ID);
								// if it is the last element in the list, we
								// assign a new id to the new deploy-unit
								// element and append it to the parent element
								// after the old deploy-unit element
								id = id + 1;
								deployUnitElement.setAttribute(ID_TAG,
										String.valueOf(id));
								duElement.getParentNode().appendChild(
										deployUnitElement);

								// set the copyBinary variable to indicate that
								// the binary should be copied
								dsConfigResult.setCopyBinary(true);

							}
						}
						return dsConfigResult;
					} else if (DUs.getLength() == 0) {
						// if no deploy-unit in xml file, the first deploy-unit
						// us inserted into the xml file in the node
						// PATH_DEPLOY_UNITS
						Node deployUnits = XPathAPI.selectSingleNode(parent,
								PATH_DEPLOY_UNITS);
						// a new deploy-unit received the id 0 and is appended
						// to the deploy-units root element
						deployUnitElement.setAttribute(ID_TAG, "0");
						deployUnits.appendChild(deployUnitElement);

						// set the copyBinary variable to indicate that the
						// binary should be copied
						dsConfigResult.setCopyBinary(true);
					}
					return dsConfigResult;
				}
				
			} else if (state.equals(STATE_INUSE)) {

				// checks, if the provided deployunit name + version is already
				// available in the DB_FILE
				Node DUx = XPathAPI
						.selectSingleNode(
								parent,
								PATH_DEPLOY_UNIT + "[@" + NAME_TAG + "="
										+ xpathLiteral(deployUnit.getName()) + "]" + "[@"
										+ VERSION_TAG + "="
										+ xpathLiteral(deployUnit.getVersion()) + "]");

				if (DUx == null) {
					// if the deploy-unit was not found, we create a new
					// deploy-unit element

					Element deployUnitElement = document
							.createElement(DEPLOY_UNIT_TAG);
					deployUnitElement.setAttribute(NAME_TAG,
							deployUnit.getName());
					deployUnitElement.setAttribute(VERSION_TAG,
							deployUnit.getVersion());
					deployUnitElement.setAttribute(FESA_VERSION_TAG,
							deployUnit.getFesaVersion());
					deployUnitElement.setAttribute(STATE_TAG, state);
					deployUnitElement.setAttribute(ID_TAG,
							String.valueOf(deployUnit.getId()));
					deployUnitElement.setAttribute(TIMESTAMP_TAG,
							deployUnit.getTimestamp());

					// appends this new element to the XML file after the latest
					// deploy-unit element, if no deploy-unit exists the
					// element is appended to the deploy-units element
					NodeList DUs = XPathAPI.selectNodeList(parent,
							PATH_DEPLOY_UNIT);
					if (DUs.getLength() > 0) {

						for (int i = 0; i < DUs.getLength(); i++) {
							Element duElement = (Element) DUs.item(i); // e.g.
																		// DU5
							if (i == (DUs.getLength() - 1)) {
								String ID = duElement.getAttribute(ID_TAG);
								int id = Integer.valueOf(ID);
								// if it is the last element in the list, we
								// assign a new id to the new deploy-unit
								// element and append it to the parent element
								// after the old deploy-unit element
								id = id + 1;
								deployUnitElement.setAttribute(ID_TAG,
										String.valueOf(id));
								duElement.getParentNode().appendChild(
										deployUnitElement);

								// set the copyBinary variable to indicate that
								// the binary should be copied
								dsConfigResult.setCopyBinary(true);

							}
						}
						return dsConfigResult;
					} else if (DUs.getLength() == 0) {
						// if no deploy-unit in xml file, the first deploy-unit
						// us inserted into the xml file in the node
						// PATH_DEPLOY_UNITS
						Node deployUnits = XPathAPI.selectSingleNode(parent,
								PATH_DEPLOY_UNITS);
						// a new deploy-unit received the id 0 and is appended
						// to the deploy-units root element
						deployUnitElement.setAttribute(ID_TAG, "0");
						deployUnits.appendChild(deployUnitElement);

						// set the copyBinary variable to indicate that the
						// binary should be copied
						dsConfigResult.setCopyBinary(true);
					}
					return dsConfigResult;

				} else {
					// if it is already available, the timestamp is updated only
					Element duElement = (Element) DUx;
					duElement.setAttribute(TIMESTAMP_TAG,
							deployUnit.getTimestamp());
					LOGGER.info("Deployment System: deploy-unit information updated.");

					// set the copyBinary variable to indicate that the binary
					// does not need to be copied
					dsConfigResult.setCopyBinary(false);
					
					return dsConfigResult;
				}
			} else {
				// unknown state, nothing to do
				return dsConfigResult;
			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	
	/**
	 * Unlike the other lookups, this one also requires the state to match. It returns false both
	 * when the unit is not found and when the lookup throws.
	 */
	static public boolean deployUnitExists(Document document, DSDeployUnit deployUnit) {
		boolean duExists = false;
		try {
			Element parent = document.getDocumentElement();
			Node DUx = XPathAPI.selectSingleNode(
					parent,
					PATH_DEPLOY_UNIT + "[@" + NAME_TAG + "="
							+ xpathLiteral(deployUnit.getName()) + "]" + "[@"
							+ VERSION_TAG + "=" + xpathLiteral(deployUnit.getVersion())
							+ "]" + "[@"+STATE_TAG+"=" + xpathLiteral(deployUnit.getState()) + "]");

			if (DUx != null) {
				duExists = true;
			} 
		} catch(Exception e ) {
			LOGGER.error(e.getMessage());
		}
		return duExists;
	}
	
	
	/**
	 * It returns false both when no FEC has this hostname and when the lookup throws.
	 */
	static public boolean fecExists(Document document, String fec) {
		boolean fecExists = false;
		try {
			Element parent = document.getDocumentElement();
			Node fecNode = XPathAPI.selectSingleNode(
					parent,XPATH_FECS+"/"+FEC_TAG+"[@"+HOST_NAME_TAG+"="
							+ xpathLiteral(fec)
							+"]");

			if (fecNode != null) {
				fecExists = true;
			} 
		} catch(Exception e ) {
			LOGGER.error(e.getMessage());
		}
		return fecExists;
	}
	
	
	
	/**
	 * Rebuilds the configuration and FESAsoftware children of the FEC with this hostname, creating
	 * the FEC if it is missing. The result always has copyBinary false.
	 */
	static public DSConfigResult insertFECconfiguration(Document document, String fecName, FECconfigResult fc) {
		try {
			
			DSConfigResult dsConfigResult = new DSConfigResult(document, false);
			Element parent = document.getDocumentElement();
			Node fecsElement = XPathAPI.selectSingleNode(
					parent,XPATH_FECS);
			
			Node fecNode = XPathAPI.selectSingleNode(
					parent,XPATH_FECS+"/"+FEC_TAG+"[@"+HOST_NAME_TAG+"="
							+ xpathLiteral(fecName)
							+"]");
			
			Element fecElement = null;
			Element configuration = null;
			
			if (fecNode == null) {
				// here info about the FEC is created, because the FEC has not been previously configured
				// create a new FEC element
				fecElement = document.createElement(FEC_TAG);
				fecElement.setAttribute(HOST_NAME_TAG, fecName);
				
				configuration = document.createElement(CONFIGURATION_TAG);
				
			} else {
				// or the FEC configuration is updated
				fecElement = (Element) fecNode;
				
				Node fecConfigNode = XPathAPI.selectSingleNode(
						parent,XPATH_FECS+"/"+FEC_TAG+"[@"+HOST_NAME_TAG+"="
								+ xpathLiteral(fecName)
								+"]/"+CONFIGURATION_TAG);
				
				Node fecFSWNode = XPathAPI.selectSingleNode(
						parent,XPATH_FECS+"/"+FEC_TAG+"[@"+HOST_NAME_TAG+"="
								+ xpathLiteral(fecName)
								+"]/"+FESASW_TAG);
				
				if (fecConfigNode != null) {
					// Only the first matching configuration, and below it the first FESAsoftware,
					// is removed. Any further duplicates stay in place.
					fecNode.removeChild(fecConfigNode);
				}
				
				if (fecFSWNode != null) {
					fecNode.removeChild(fecFSWNode);
				}
				
				configuration = document.createElement(CONFIGURATION_TAG);
				
			} 
			
			if (fecElement != null && configuration != null) {
				
				Element osImage = document.createElement(OSIMAGE_TAG);
				osImage.setAttribute(VALUE_ATTR, fc.getOsImage().getName());
				configuration.appendChild(osImage);
				
				Element timing = document.createElement(TIMING_TAG);
				timing.setAttribute(VALUE_ATTR, fc.getTimingVersion().getTimingVersion());
				configuration.appendChild(timing);
				
				Element timingFW = document.createElement(TIMING_FIRMWARE_TAG);
				// (TO BE ADDED)
				timingFW.setAttribute(VALUE_ATTR, "TODO");
				configuration.appendChild(timingFW);
				
				Element fesa = document.createElement(FESA_TAG);
				fesa.setAttribute(VALUE_ATTR, fc.getFesaVersion().getFESAversion());
				configuration.appendChild(fesa);
				
				Element environment = document.createElement(ENVIRONMENT_TAG);
				// Any state other than development or production leaves the environment element
				// without a value attribute.
				if (fc.getState().equals(STATE_DEVELOPMENT)) {
					environment.setAttribute(VALUE_ATTR, STATE_DEVELOPMENT);
				} else if (fc.getState().equals(STATE_PRODUCTION)) {
					environment.setAttribute(VALUE_ATTR, STATE_PRODUCTION);
				}
				configuration.appendChild(environment);
				
				Element drivers = document.createElement(DRIVERS_TAG);
				Element driver = document.createElement(DRIVER_TAG);
				// (TO BE ADDED): multiple drivers -> driver
				driver.setAttribute(VALUE_ATTR, "TODO");
				drivers.appendChild(driver);
				configuration.appendChild(drivers);
				
				Element userComfort = document.createElement(USERCOMFORT_TAG);
				userComfort.setAttribute(VALUE_ATTR, fc.getMisc().isValue() ? "true": "false");
				configuration.appendChild(userComfort);
				
				// The configuration element is appended before FESAsoftware. Both go at the end of
				// the FEC's children.
				fecElement.appendChild(configuration);
				
				Element fesaSoftware = document.createElement(FESASW_TAG);
			
				if (fc.getSelectedDeployUnits() != null) {
					
	    			Set<DSDeployUnit> dus = fc.getSelectedDeployUnits();
	    			if (!dus.isEmpty()) {
		    			for (DSDeployUnit du: dus){
		    				
		    				Element duNode = document.createElement(DEPLOY_UNIT_TAG);
		    				duNode.setAttribute(IDREF_ATTR, String.valueOf(du.getId()));
		    				duNode.setAttribute(NAME_TAG, du.getName());
		    				fesaSoftware.appendChild(duNode);
		    				LOGGER.info("DS: DU "+du.getName()+" (ID: {}) added to configuration of FEC {}.",du.getId(),fecName);
		
		    			}
	    			}
	    		}
				
				fecElement.appendChild(fesaSoftware);
				
				// For an existing FEC, appendChild first detaches the element, so the FEC moves to
				// the end of the FECs list.
				fecsElement.appendChild(fecElement);
		
			}
			
			return dsConfigResult;
			
		}  catch (Exception e) {
			// By the time null is returned, the old configuration may already have been removed
			// from the document.
			LOGGER.error(e.getMessage());
		}
		return null;
		
	}
	
	/**
	 * Returns -1 when no unit matches name and version, when it has no id attribute, when the id
	 * is not numeric, or when the lookup throws.
	 */
	static public int getIDOfDeployUnit(Document document, String deployUnit, String deployUnitVersion) {
		
		int id = -1;
		try {
			Element parent = document.getDocumentElement();
			Node duNode = XPathAPI.selectSingleNode(
					parent,PATH_DEPLOY_UNIT+"[@"+NAME_TAG+"="
							+ xpathLiteral(deployUnit)
							+"][@"+VERSION_TAG+"="+xpathLiteral(deployUnitVersion)+"]");
			
			if (duNode!=null) {
				NamedNodeMap attr = duNode.getAttributes();
				Node idAttr = attr.getNamedItem(ID_TAG);
				if (idAttr !=null) {
					id = Integer.valueOf(idAttr.getNodeValue());
				}
			}
			return id;
		}  catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return id;
	}

	/**
	 * Returns an empty string when nothing matches or the lookup throws.
	 */
	static public String getVersionOfDeployUnit(Document document, String deployUnit, String id) {
		
		String version = "";
		try {
			Element parent = document.getDocumentElement();
			Node duNode = XPathAPI.selectSingleNode(
					parent,PATH_DEPLOY_UNIT+"[@"+NAME_TAG+"="
							+ xpathLiteral(deployUnit)
							+"][@"+ID_TAG+"="+xpathLiteral(id)+"]");
			
			if (duNode!=null) {
				NamedNodeMap attr = duNode.getAttributes();
				Node versionAttr = attr.getNamedItem(VERSION_TAG);
				if (versionAttr !=null) {
					version = versionAttr.getNodeValue();
				}
			}
			return version;
		}  catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return version;
	}
	
	static public String getNameOfDeployUnit(Document document, String id) {
		
		String name = "";
		try {
			Element parent = document.getDocumentElement();
			// The id is compared as text, so "05" does not match a stored "5".
			Node duNode = XPathAPI.selectSingleNode(
					parent,PATH_DEPLOY_UNIT+"[@"+ID_TAG+"="+xpathLiteral(id)+"]");
			
			if (duNode!=null) {
				NamedNodeMap attr = duNode.getAttributes();
				Node nameAttr = attr.getNamedItem(NAME_TAG);
				if (nameAttr !=null) {
					name = nameAttr.getNodeValue();
				}
			}
			return name;
		}  catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return name;
	}


	/**
	 * Makes the FEC's FESAsoftware refer to the unit with this name and version by its id. The FEC
	 * and FESAsoftware elements are created if FESAsoftware is missing. The result always has
	 * copyBinary false, and null means an exception occurred.
	 */
	static public DSConfigResult configureDeployUnitOnFEC(Document document, String fecName, String deployUnit, String deployUnitVersion) {
		try {
			
			DSConfigResult dsConfigResult = new DSConfigResult(document, false);
			Element parent = document.getDocumentElement();
			
			int idLatest = getIDOfDeployUnit(document, deployUnit, deployUnitVersion);
			
			String xpathFEsw = XPATH_FECS+"/"+FEC_TAG+"[@"+HOST_NAME_TAG+"="
							+ xpathLiteral(fecName)
							+"]/"+FESASW_TAG;
			
			Node fesaSWNode = XPathAPI.selectSingleNode(
					parent,xpathFEsw);
			
			if (fesaSWNode!=null) {
				
				// is there already a DU configured?
				String xPathDUref = xpathFEsw+"/"+DEPLOY_UNIT_TAG+"[@"+NAME_TAG+"="+xpathLiteral(deployUnit)+"]";
				Node DUref = XPathAPI.selectSingleNode(
						fesaSWNode,xPathDUref);
				
				if (DUref!=null) {
					
					if (DUref.hasAttributes()) {
						NamedNodeMap attr = DUref.getAttributes();
						Node idref = attr.getNamedItem(IDREF_ATTR);
						Node nameAttr = attr.getNamedItem(NAME_TAG);
						if (idref !=null && nameAttr!=null) {
							String idrefv = idref.getNodeValue();
							String name = nameAttr.getNodeValue();
							// update DU ?
							if (!idrefv.equals(String.valueOf(idLatest)) && name.equals(deployUnit)) {

								// The idref is replaced only when it differs from idLatest and the
								// requested version is greater than the version of the unit the FEC
								// refers to now. Otherwise, or when the requested build has no id,
								// the existing reference stays.
								Version duVersionNew = new Version(deployUnitVersion);
								Version duVersionExisting = new Version(getVersionOfDeployUnit(document, deployUnit, idrefv));
								if (idLatest==-1) {
									LOGGER.error("DS: ID could not be retrieved for deploy-unit {} from DS FEC configuration file.",deployUnit);
								} else if (duVersionNew.greaterThan(duVersionExisting)) {
									idref.setNodeValue(String.valueOf(idLatest));
								}
							}
						}
					}
					
				} else {
					
					// An empty name or an id of -1 adds nothing and only logs an error.
					if (idLatest!=-1 && !deployUnit.isEmpty()) {
						Element deployUnitE = document.createElement(DEPLOY_UNIT_TAG);
						deployUnitE.setAttribute(IDREF_ATTR, String.valueOf(idLatest));
						deployUnitE.setAttribute(NAME_TAG, deployUnit);
						fesaSWNode.appendChild(deployUnitE);
					} else {
						LOGGER.error("DS: ID could not be retrieved for deploy-unit {} from DS FEC configuration file.",deployUnit);
					}
				}
				
			} else {
				
				// is there any DU assigned to this FEC?
				String xPathDUref = xpathFEsw+"/"+DEPLOY_UNIT_TAG+"[@"+IDREF_ATTR+"=\""+String.valueOf(idLatest)+"\"]";
				// idLatest is an int, so plain double quotes form a valid literal here.
				Node DUref = XPathAPI.selectSingleNode(
						parent,xPathDUref);
				
				if (DUref==null) {
				
					Node fecRootNode = XPathAPI.selectSingleNode(
							parent,XPATH_FECS);
				
					Element fecElem = document.createElement(FEC_TAG);
					fecElem.setAttribute(HOST_NAME_TAG, fecName);
					fecRootNode.appendChild(fecElem);
									
					Element fesaSW = document.createElement(FESASW_TAG);
					
					if (idLatest!=-1 && !deployUnit.isEmpty()) {
						Element deployUnitE = document.createElement(DEPLOY_UNIT_TAG);
						deployUnitE.setAttribute(IDREF_ATTR, String.valueOf(idLatest));
						deployUnitE.setAttribute(NAME_TAG, deployUnit);
						fesaSW.appendChild(deployUnitE);
					} else {
						LOGGER.error("DS: ID could not be retrieved for deploy-unit {} from DS FEC configuration file.",deployUnit);
					}
					
					// FESAsoftware is attached even when no deploy-unit could be added, so it may
					// be empty.
					fecElem.appendChild(fesaSW);
				}
			}
			
			return dsConfigResult;
			
		}  catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}

	
	/**
	 * Returns the result only when a start time was written. It returns null when the value is
	 * unchanged, when starttime is missing under an existing information node, or when anything
	 * throws.
	 */
	static public DSConfigResult configureStartTimeOfFEC(Document document, String fecName, String startTime) {
		try {
			
			DSConfigResult dsConfigResult = new DSConfigResult(document, false);
			Element parent = document.getDocumentElement();
			
			Node fecInformationNode = XPathAPI.selectSingleNode(
					parent,XPATH_FECS+"/"+FEC_TAG+"[@"+HOST_NAME_TAG+"="
							+ xpathLiteral(fecName)
							+"]/"+INFORMATION_TAG);
			
			if (fecInformationNode != null) {
				// node is available, start time can be updated
				
				String xpath = XPATH_FECS+"/"+FEC_TAG+"[@"+HOST_NAME_TAG+"="
						+ xpathLiteral(fecName)
						+"]/"+INFORMATION_TAG+"/"+STARTTIME_TAG;
				
				Node startTimeNode = XPathAPI.selectSingleNode(
						parent,xpath);
				
				if (startTimeNode != null) {
					
					NamedNodeMap attr = startTimeNode.getAttributes();
				    Node startV = attr.getNamedItem(VALUE_ATTR);
				    
				    // If starttime has no value attribute, startV is null and this throws, so the
				    // method returns null.
				    if (startTime == null || !startTime.equals(startV.getNodeValue())) {
				    	startV.setNodeValue(startTime);
				    	return dsConfigResult;
				    }
					
				}
				
			} else {
				// node is not available, create complete tree and add it to the FEC
				Element information = document.createElement(INFORMATION_TAG);
				Element startTimeE = document.createElement(STARTTIME_TAG);
				startTimeE.setAttribute(VALUE_ATTR, startTime);
				information.appendChild(startTimeE);
				// With no FEC of that hostname, fecNode is null and this throws, so the method
				// returns null.
				Node fecNode = XPathAPI.selectSingleNode(
						parent,XPATH_FECS+"/"+FEC_TAG+"[@"+HOST_NAME_TAG+"="
								+ xpathLiteral(fecName)
								+"]");
				fecNode.appendChild(information);
				return dsConfigResult;
			}
		}  catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Reads the FEC entry with this hostname from the database file into an FEC object. Any
	 * failure returns an FEC carrying only what was read before the exception.
	 */
	static public FEC readFECconfiguration(String hostName) {
		
		// A null hostName throws here, before the try block, so the exception reaches the caller.
		if (hostName.isEmpty()) {
			LOGGER.info("DS: No hostname available.");
			return null;
		}
		
		FEC fec = new FEC(hostName);
		
		try {
			File file = getOrCreateInfoFile();
			// For a file that could not be created or parsed the document is null. The next line then throws, and
			// only the hostname is set.
			Document document = getDocument(file);
			Element parent = document.getDocumentElement();
			
			String xpath = XPATH_FECS + "/" + FEC_TAG + "[@" + HOST_NAME_TAG
					+ "=" + xpathLiteral(hostName) + "]/" + CONFIGURATION_TAG;

			// reads the operating system image
			// reads the timing version
			// reads the FESA version
			// reads the state (dev or prod)
			// reads the user comfort
			
			Node FECconfig = XPathAPI.selectSingleNode(
					parent,
					xpath);
			if (FECconfig != null) {

				if (FECconfig.hasChildNodes()) {

					NodeList ch = FECconfig.getChildNodes();
					for (int i = 0; i < ch.getLength(); i++) {
						Node n = ch.item(i);
						// Only element children are read. Whitespace text nodes between elements
						// are skipped.
						if (n != null && n instanceof ElementImpl) {

							String nodeName = n.getNodeName();

							if (n.hasAttributes()) {
								NamedNodeMap attr = n.getAttributes();
								Node vAttr = attr.getNamedItem(VALUE_ATTR);
								if (vAttr != null) {
									String v = vAttr.getNodeValue();
									if (v != null) {
										
										// Unknown element names and timing_firmware are ignored.
										switch (nodeName) {
											
										case OSIMAGE_TAG:
												fec.setOs(v);
												break;
										case TIMING_TAG:
												fec.setTiming(v);
												break;
										case FESA_TAG:
												fec.setFesaVersion(v);
												break;
										case ENVIRONMENT_TAG:
												fec.setState(v);
												break;
										case TIMING_FIRMWARE_TAG:
												//TODO
											    break;
										case USERCOMFORT_TAG:
												fec.setUserComfort(v);
												break;
											
										}
									}
								}
							}

						}
					}
				}
			}

			// read the deploy-units installed on the FEC
			Node FECsw = XPathAPI.selectSingleNode(
					parent,
					XPATH_FECS + "/" + FEC_TAG + "[@" + HOST_NAME_TAG
							+ "=" + xpathLiteral(hostName) + "]/" + FESASW_TAG);

			if (FECsw != null) {

				Map<String, String> deployUnits = new HashMap<String, String>();
				
				if (FECsw.hasChildNodes()) {
					NodeList children = FECsw.getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						Node child = children.item(i);
						if (child instanceof ElementImpl) {
							if (child.hasAttributes()) {
								NamedNodeMap attributes = child.getAttributes();
								// A deploy-unit lacking name or idref throws here. setDeployUnits
								// is then never called, so none of the units are kept.
								String name = attributes.getNamedItem(NAME_TAG).getNodeValue();
								String id = attributes.getNamedItem(IDREF_ATTR).getNodeValue();
								// The map is keyed by idref, so a repeated idref keeps the last
								// name read.
								deployUnits.put(id, name);
							}
						}
					}
				}
				
				fec.setDeployUnits(deployUnits);
			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return fec;
	}

	/**
	 * Returns every deploy-unit in the database file. On any failure it returns the units
	 * collected so far, which is an empty set when the file is empty or missing.
	 */
	static public Set<DSDeployUnit> getDeployUnits() {
		
		Set<DSDeployUnit> dus = new HashSet<DSDeployUnit>();
		
		try {
			// reads DB_FILE
			
			// checks, if DB_FILE exits and creates if necessary
			File file = getOrCreateInfoFile();
			// takes DB_FILE and interprets file as XML document
			Document document = getDocument(file);
			Element parent = document.getDocumentElement();
			
			NodeList DUs = XPathAPI.selectNodeList(parent, PATH_DEPLOY_UNIT);
			
			if (DUs.getLength() > 0) {
				for (int i = 0; i < DUs.getLength(); i++) {
					Element duElement = (Element) DUs.item(i); // e.g.
																// DU5
					
					String name = duElement.getAttribute(NAME_TAG);
					String version = duElement.getAttribute(VERSION_TAG);
					String state = duElement.getAttribute(STATE_TAG);
					// A non-numeric or missing id throws and ends the loop at this element.
					int id = Integer.valueOf(duElement.getAttribute(ID_TAG));
					String timestamp = duElement.getAttribute(TIMESTAMP_TAG);
					String fesaVersion = duElement.getAttribute(FESA_VERSION_TAG);
					DSDeployUnit dsdu = new DSDeployUnit(name, version,
							fesaVersion, state, id, timestamp);
					
					dus.add(dsdu);

				}
			}
			
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return dus;
	}

}
