/*
 * Exports design, deploy-unit and instance documents of a laboratory installation into one of
 * three configuration databases: development, integration or production. setReleaseDatabase picks
 * the target by setting a static environment string that every export branch compares, so all
 * instances of this class share one target. Both export methods fetch the three per-database
 * service handles again before use. Classes that define subsets go through a synchronizer that
 * writes subset files, and these are exported with class designs first and units after. Before
 * integration and production inserts of designs and deploy units, designVersionDBCheck asks a
 * version-check REST service whether an equal or newer version is already stored and fails the
 * export if so, and after an instance insert the database copy is read back so its device IDs can
 * be copied into the local file.
 */
package cern.fesa.control.database;

import cern.configdb.fesa.FesaDataManagementService;
import cern.configdb.fesa.client.FesaDataManagementClient;
import cern.configdb.fesa.client.FesaDataManagementClient.DbEnvironment;
import cern.fesa.control.instantiation.InstantiationDefinition;
import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.control.synchronization.Synchronizer;
import cern.fesa.control.synchronization.SynchronizerFactory;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.ConstantsView;
import cern.fesa.model.xml.XmlUtils;
import cern.fesa.utils.file.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Data base manager for the laboratory installation.
 *
 */
public class LabDataBaseManager implements DataBaseManager, InitializingBean {


   /**
    * global logger
    */
   private static final Logger LOGGER = LoggerFactory.getLogger(LabDataBaseManager.class);

   /**
    * database environment.
    */
   private DbEnvironment dbEnvironment;

   /**
    * Source of the user name sent with every database insert; each insert calls it, so it has to
    * be set before any export runs.
    */
   private CredentialProvider credentialProvider;

   /**
    * Passed with each instantiation-unit insert; design and deployment inserts pass the cpu name
    * in that position instead.
    */
   private static final String MODE = "NORMAL";

   /**
    * Constant: evaluated-value.
    */
   private static final String EVALUATED_VALUE_ATTR = "evaluated-value";

   /**
    * Handles for the development, integration and production databases. The export methods refetch
    * all three, but exportAllSubsets uses them as they are, so it depends on an earlier export or
    * setReleaseDatabase call having set them.
    */
   private FesaDataManagementService dataManagementServiceDev;

   private FesaDataManagementService dataManagementServiceInt;

   private FesaDataManagementService dataManagementServicePro;

   /**
    * Constant: XPATH expression for the server name.
    */
   private static final String XPATH_SERVER_NAME = "instantiation-unit/information/server-name";

   /**
    * Constant: XPATH expression for the Deploy Unit Name.
    */
   private static final String XPATH_DU_NAME = "instantiation-unit/information/deploy-unit-name";

   /**
    * Constant: XPATH expression to check if a class is subsetted
    */
   private static final String XPATH_SUBSETS = "equipment-model/interface/subset-interfaces/subset";

   /**
    * Upload environment
    */
   private static String environment = "Development";

   /**
    * Addresses of the version-check service of the integration and the production database.
    */
   private static String versionCheckIntegrationUrl = "https://dbcheck-int.example";

   private static String versionCheckProductionUrl = "https://dbcheck-pro.example";

   /**
    * Asks the version-check service which version of the design or deploy unit is stored and
    * throws when that version is equal to or newer than the local one, so the insert that follows
    * only happens for a newer local version. Development returns before any request; Integration
    * uses the integration address; Production and inUse use the production address; any other
    * value leaves the base address empty. Every exception, including the one it throws itself, is
    * caught and rethrown as a new FesaException carrying the message.
    */
   private static void designVersionDBCheck(FesaDocument fesaDocument, String environment) throws FesaException {
      String baseURL = "";
      if (environment ==  "Development") {
         LOGGER.info("No REST API for database checks in development available.");
         return;
      } else if (environment == "Integration") {
         baseURL = versionCheckIntegrationUrl;
      } else if (environment == "inUse" || environment == "Production") {
         baseURL = versionCheckProductionUrl;
      }
      try {
         String url = baseURL;
         DesignClass fesaClass = null;
         DeployUnit fesaDU = null;
         FesaEntity entity = fesaDocument.read();
         // get current version
         Version currentVersion = entity.getVersion();
         // A class "Foo" at version 1.2.3 gives baseURL +
         // "/fesa/client/v1/equipment-model/Foo/1/2/3". The entity decides, so a .subset is checked
         // as a class and a .deploysubset as a deploy unit; any other document queries baseURL alone.
         if (entity instanceof DesignClass) {
            fesaClass = (DesignClass) entity;
            url += "/fesa/client/v1/equipment-model/";
            url += fesaClass.getName();
            url += "/";
            url += Integer.toString(fesaClass.getVersion().major);
            url += "/";
            url += Integer.toString(fesaClass.getVersion().minor);
            url += "/";
            url += Integer.toString(fesaClass.getVersion().tiny);
         } else if (entity instanceof DeployUnit) {
            fesaDU = (DeployUnit) entity;
            url += "/fesa/client/v1/deploy-unit/";
            url += fesaDU.getName();
            url += "/";
            url += Integer.toString(fesaDU.getVersion().major);
            url += "/";
            url += Integer.toString(fesaDU.getVersion().minor);
            url += "/";
            url += Integer.toString(fesaDU.getVersion().tiny);
         }
         String body = "";
         LOGGER.info("Check FESA database REST API: " + url);
         // A new client is made for each check, and its connection manager is shut down on both
         // the error path and the success path.
         HttpClient client = new DefaultHttpClient();
         HttpGet request = new HttpGet(url);

         // Any status other than 200, a not-found answer included, fails the check; the connection
         // manager is shut down first because the method leaves by throwing.
         HttpResponse response = client.execute(request);
         int statusCode = response.getStatusLine().getStatusCode();
         LOGGER.info("Status code: " + statusCode);
         if( statusCode != 200) {
            client.getConnectionManager().shutdown();
            LOGGER.error("REST server connection problem: {}", statusCode);
            throw new FesaException("REST server connection problem: " + statusCode);
         }
         // Lines are joined without separators; JSON treats the dropped line breaks as whitespace
         // between tokens.
         BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
         String line = "";
         while ((line = reader.readLine()) != null ) {
            body += line;
         }
         reader.close();
         client.getConnectionManager().shutdown();

         // Only the last JSON object of the response is kept for the comparison
         LOGGER.debug(body);
         // Starting at -1 means an empty array leaves an empty name and a stored version of
         // -1.-1.-1 for the comparison below.
         String name = "";
         String fesaVersion = "";
         int versionMajor = -1;
         int versionMinor = -1;
         int versionTiny = -1;
         // The body must be a JSON array of objects with name, versionMajor, versionMinor,
         // versionTiny and fesaVersion; a body that is not an array, or a missing key, throws a
         // JSONException that the catch turns into a FesaException.
         JSONArray jsonArray = new JSONArray(body);
         for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            name = jsonObject.getString("name");
            versionMajor = jsonObject.getInt("versionMajor");
            versionMinor = jsonObject.getInt("versionMinor");
            versionTiny = jsonObject.getInt("versionTiny");
            fesaVersion = jsonObject.getString("fesaVersion");
            LOGGER.info("Found in DB: " + name + " (" + versionMajor + "." + versionMinor + "." + versionTiny + "), " + "FESA version: " + fesaVersion);
         }
         // Compare versions
         Version versionInDB = new Version(versionMajor, versionMinor, versionTiny);
         // Example: a stored 1.2.3 against a local 1.2.3 or 1.2.2 throws, while a local 1.3.0
         // passes and the caller goes on to insert.
         if (versionInDB.greaterOrEqual(currentVersion)) {
            LOGGER.error("FESA design {} ({}.{}.{}) is already in the database ({}).", name, versionMajor, versionMinor, versionTiny, environment);
            LOGGER.error("Please adapt the versions in the current FESA design in the workspace prior to the database export.");
            throw new FesaException("FESA design " + name + " (" + versionMajor + "." + versionMinor + "." + versionTiny + ") is already in the database (" + environment + ").");
         }
		}  catch (Exception e) {
         LOGGER.error(e.getMessage());
         throw new FesaException(e.getMessage());
		}
   }


   /**
    * Maps a release database name to a database constant and to the environment string that the
    * export methods compare. The semi-production name selects the same production target as the
    * production name. An unknown name selects the development constant and leaves the environment
    * string unchanged.
    */
   public void setReleaseDatabase(String releaseDatabase) {
      DbEnvironment newEnv = null;

      switch (releaseDatabase) {
         case "PRO_GSI":
            newEnv = DbEnvironment.PRO_GSI;
            environment = "Production";
            break;
         case "SEMI_PRO_GSI":
            newEnv = DbEnvironment.PRO_GSI;
            environment = "Production";
            break;
         case "INT_GSI":
            newEnv = DbEnvironment.INT_GSI;
            environment = "Integration";
            break;
         case "DEV_GSI":
            newEnv = DbEnvironment.DEV_GSI;
            environment = "Development";
            break;
         default:
            newEnv = DbEnvironment.DEV_GSI;
            break;
		}

      // dbEnvironment starts as null, so the first call always refreshes the handles; later calls
      // refresh only when the constant changes, for example when switching from the integration
      // name to the production name.
      if (newEnv != dbEnvironment) {
         dbEnvironment = newEnv;
         updateDataManagementService();
      }
   }
   

   /**
    * Fetches all three handles, not only the selected one, so any later branch can use whichever
    * handle the environment string names.
    */
   protected void updateDataManagementService() {
      dataManagementServiceDev = FesaDataManagementClient.getInstance(DbEnvironment.DEV_GSI).getDataManagementService();
      dataManagementServiceInt = FesaDataManagementClient.getInstance(DbEnvironment.INT_GSI).getDataManagementService();
      dataManagementServicePro = FesaDataManagementClient.getInstance(DbEnvironment.PRO_GSI).getDataManagementService();
   }

   public void setCredentialProvider(CredentialProvider credentialProvider) {
      this.credentialProvider = credentialProvider;
   }

   /**
    * Both address setters write static fields, so a call on one instance changes the address that
    * every instance uses.
    */
   public void setVersionCheckIntegrationUrl(String url) {
      versionCheckIntegrationUrl = url;
   }

   public void setVersionCheckProductionUrl(String url) {
      versionCheckProductionUrl = url;
   }


   /**
    * Exports without a cpu name. A class with subsets goes to generateSubsetsAndExport. An
    * instance is inserted and then synchronised with the database copy. An .instancesubset file is
    * inserted only, and any other document fails. Every failure on the main path ends up wrapped
    * in a FesaException that names the document.
    */
   @Override
   public boolean export(FesaDocument fesaDocument) throws FesaException {

      // The handles are refetched on every call; the target database is chosen only by the static
      // environment string compared below.
      dataManagementServiceDev = FesaDataManagementClient.getInstance(DbEnvironment.DEV_GSI).getDataManagementService();
      dataManagementServiceInt = FesaDataManagementClient.getInstance(DbEnvironment.INT_GSI).getDataManagementService();
      dataManagementServicePro = FesaDataManagementClient.getInstance(DbEnvironment.PRO_GSI).getDataManagementService();

      // Classes with subsets take the subset route and return true there. The DEV version check
      // below is reached on this route through the export of the .instancesubset files.
      if (isSubsetDefined(fesaDocument)) {
         // The empty cpu name is passed on to the inserts of any .subset and .deploysubset files
         // found.
         generateSubsetsAndExport(fesaDocument, "");
         return true;
      }

      LOGGER.debug("Exporting {} to FESA3 database", fesaDocument.getName());
      try {
         if (fesaDocument.isInstantiationClass()) {
            InstantiationClass entity = (InstantiationClass) fesaDocument.read();

            // DEV check
            if (entity.getVersion().isDev()) {
               throw new FesaException("Could not export " + fesaDocument.getName() + " to database because FESA version is DEV");
            }

            // The file text is sent as it is on disk. IDs that the database assigns to devices
            // only reach the local file through the read-back below.
            String xml = FileUtils.readFile(fesaDocument);

            // The FEC name is only used in the final log line. It is the text after the last dot
            // of the server name: "a.b.fec07" gives "fec07", a name without a dot stays whole, and
            // a missing server-name node gives an empty name.
            List<Node> nodes = entity.getNodes(XPATH_SERVER_NAME);
            String fecName = "";
            if (nodes.size() > 0) {
               fecName = nodes.get(0).getTextContent();
               int pos = fecName.lastIndexOf(".");
               fecName = fecName.substring(pos + 1, fecName.length());
            }

            // The insert must succeed or the outer catch fails the export. The read-back runs in
            // its own try, so a failure there is only logged and the export still returns true.
            if ("Production".equals(environment) || "inUse".equals(environment)) {
            	LOGGER.debug("Exporting {} to operational FESA3 database", fesaDocument.getName());
               dataManagementServicePro.insertInstantiationUnit(xml, credentialProvider.getUserName(), MODE);
               try {
                  // The unit is read back by deploy-unit and server name so the device IDs held in
                  // the database can be copied locally; the file is rewritten only when at least
                  // one ID was added.
                  String extractedXml = dataManagementServicePro.extractInstantiationUnit(entity.getDeployUnitName(),entity.getServerName());
                  // An empty answer only produces a warning and is still passed on; if it cannot
                  // be parsed, the inner catch logs the error.
                  if(extractedXml == null || extractedXml.isEmpty()) {
                     LOGGER.warn("Unable to extract instantiation unit {} for deploy unit {} (empty response from db)", entity.getServerName(), entity.getDeployUnitName());
                  }
                  if(updateLocalEntity(entity, extractedXml)) {
                     fesaDocument.write(entity);
                  }
               } catch (Exception e) {
                  LOGGER.error(e.getMessage());
                  LOGGER.error("Error synchronizing local instance file with database information.",e);
               }
            } else if ("Development".equals(environment)) {
               // The development and integration branches repeat the production steps, each
               // against its own handle.
               LOGGER.debug("Exporting {} to development FESA3 database", fesaDocument.getName());
               dataManagementServiceDev.insertInstantiationUnit(xml, credentialProvider.getUserName(), MODE);
               try {
                  String extractedXml = dataManagementServiceDev.extractInstantiationUnit(entity.getDeployUnitName(),entity.getServerName());
                  if(extractedXml == null || extractedXml.isEmpty()) {
                     LOGGER.warn("Unable to extract instantiation unit {} for deploy unit {} (empty response from db)", entity.getServerName(), entity.getDeployUnitName());
                  }
                  if(updateLocalEntity(entity, extractedXml)) {
                     fesaDocument.write(entity);
                  }
               } catch (Exception e) {
                  LOGGER.error(e.getMessage());
                  LOGGER.error("Error synchronizing local instance file with database information.",e);
               }
            } else if ("Integration".equals(environment)) {
            	LOGGER.debug("Exporting {} to integration system FESA3 database", fesaDocument.getName());
               dataManagementServiceInt.insertInstantiationUnit(xml, credentialProvider.getUserName(), MODE);
               try {
                  String extractedXml = dataManagementServiceInt.extractInstantiationUnit(entity.getDeployUnitName(),entity.getServerName());
                  if(extractedXml == null || extractedXml.isEmpty()) {
                     LOGGER.warn("Unable to extract instantiation unit {} for deploy unit {} (empty response from db)", entity.getServerName(), entity.getDeployUnitName());
                  }
                  if(updateLocalEntity(entity, extractedXml)) {
                     fesaDocument.write(entity);
                  }
               } catch (Exception e) {
                  LOGGER.error(e.getMessage());
                  LOGGER.error("Error synchronizing local instance file with database information.",e);
               }
            }

            LOGGER.info("FESA instance " + fesaDocument.getName() + " for FEC " + fecName + " inserted into DB.");
         } else
            if (fesaDocument.getName().endsWith(".instancesubset")) {
               // The entity is read generically and cast afterwards, so a file that does not parse
               // as an instantiation class fails with a ClassCastException, which the outer catch
               // wraps.
               FesaEntity entity = fesaDocument.read();

               // DEV check
               if (entity.getVersion().isDev()) {
                  throw new FesaException("Could not export " + fesaDocument.getName() + " to database because FESA version is DEV");
               }

               String xml = FileUtils.readFile(fesaDocument);
               InstantiationClass instance = (InstantiationClass) entity;
               // Unlike the plain instance branch, nothing is read back here, so device IDs are
               // not copied into subset instance files; the FEC name comes from the entity itself.
               String fecName = instance.getFecName();

               if ("Production".equals(environment) || "inUse".equals(environment)) {
            	   LOGGER.info("Exporting {} to operational FESA3 database", fesaDocument.getName());
            	   dataManagementServicePro.insertInstantiationUnit(xml, credentialProvider.getUserName(), MODE);
               } else if ("Development".equals(environment)) {
            	   LOGGER.info("Exporting {} to development FESA3 database", fesaDocument.getName());
            	   dataManagementServiceDev.insertInstantiationUnit(xml, credentialProvider.getUserName(), MODE);
               } else if ("Integration".equals(environment)) {
            	   LOGGER.info("Exporting {} to integration system FESA3 database", fesaDocument.getName());
            	   dataManagementServiceInt.insertInstantiationUnit(xml, credentialProvider.getUserName(), MODE);
               }

               LOGGER.info("Subset FESA instance " + fesaDocument.getName() + " for FEC " + fecName + " inserted into DB.");
            } else {
               throw new FesaException("Could not export " + fesaDocument.getName() + ". Document is not an instantiation class");
            }
      } catch (Exception e) {
         // This catch also receives the FesaExceptions thrown above and wraps them again under the
         // document name, keeping them as the cause.
         LOGGER.error("Could not export to database: " + fesaDocument.getName());
         LOGGER.error(e.getMessage());
         throw new FesaException("Could not export to database: " + fesaDocument.getName(), e);
      }

      return true;
   }

   /**
    * Exports a design class, deploy unit, .subset or .deploysubset file for the given cpu. Unlike
    * the other export, the DEV check runs first for every document, before the subset route, so a
    * DEV class with subsets is rejected before any subset file is generated. A document matching
    * none of the branches passes through without an insert and still returns true.
    */
   @Override
   public boolean export(FesaDocument fesaDocument, String cpu) throws FesaException {
      LOGGER.debug("Exporting {} for cpu {} to FESA3 database", fesaDocument.getName(), cpu);

      // DEV check
      FesaEntity entity = fesaDocument.read();
      if (entity.getVersion().isDev()) {
         throw new FesaException("Could not export " + fesaDocument.getName() + " to database because FESA version is DEV");
      }

      dataManagementServiceDev = FesaDataManagementClient.getInstance(DbEnvironment.DEV_GSI).getDataManagementService();
      dataManagementServiceInt = FesaDataManagementClient.getInstance(DbEnvironment.INT_GSI).getDataManagementService();
      dataManagementServicePro = FesaDataManagementClient.getInstance(DbEnvironment.PRO_GSI).getDataManagementService();

      // With subsets, the class itself is not inserted; only the generated subset files are.
      if (isSubsetDefined(fesaDocument)) {
         generateSubsetsAndExport(fesaDocument, cpu);
         return true;
      }

      try {
         // The raw file text is used for deploy units and subset files; design classes send the
         // prepared text with evaluated constants instead.
         String xml = FileUtils.readFile(fesaDocument);
         if (fesaDocument.isDesignClass()) {
            String xmlDesign = prepareForExport(fesaDocument);
            try {
               boolean isExported = false;

               // Development inserts without a version check; integration and production run
               // designVersionDBCheck first, and an equal or newer stored version stops the
               // insert.
               if ("Production".equals(environment) || "inUse".equals(environment)) {
                  designVersionDBCheck(fesaDocument, environment);
            	   LOGGER.info("Exporting {} to operational FESA3 database", fesaDocument.getName());
                  dataManagementServicePro.insertClassDesign(xmlDesign, credentialProvider.getUserName(), cpu);
               } else if ("Development".equals(environment)) {
            	   LOGGER.info("Exporting {} to development FESA3 database", fesaDocument.getName());
            	   dataManagementServiceDev.insertClassDesign(xmlDesign, credentialProvider.getUserName(), cpu);
               } else if ("Integration".equals(environment)) {
                  designVersionDBCheck(fesaDocument, environment);
            	   LOGGER.info("Exporting {} to integration system FESA3 database", fesaDocument.getName());
            	   dataManagementServiceInt.insertClassDesign(xmlDesign, credentialProvider.getUserName(), cpu);
               }
            } catch (Exception e) {
               LOGGER.error(e.getMessage());
               throw new FesaException("Could not export to database: " + fesaDocument.getName() + " for cpu " + cpu, e);
            }
            LOGGER.info("Class " + fesaDocument.getName() + " inserted into database.");
         } else
            if (fesaDocument.isDeployUnit()) {
               try {
                  if ("Production".equals(environment) || "inUse".equals(environment)) {
                     // Below FESA 4.2.0 nothing is inserted into production: an error is logged
                     // and the export fails.
                     if (entity.getFesaVersion().greaterOrEqual(new Version("4.2.0"))) {
                        designVersionDBCheck(fesaDocument, environment);
		                  LOGGER.info("Exporting {} to operational FESA3 database", fesaDocument.getName());
		                  dataManagementServicePro.insertDeployment(xml, credentialProvider.getUserName(), cpu);
                     } else {
                        LOGGER.error("Could not export {} to productive FESA3 database because of wrong FESA3 version. Must be FESA3 4.2.0 or above.", fesaDocument.getName());
                        throw new FesaException("Could not export " + fesaDocument.getName() + " to productive FESA3 database because of wrong FESA3 version. Must be FESA3 4.2.0 or above.");
                     }
                  } else if ("Development".equals(environment)) {
                	  LOGGER.info("Exporting {} to development FESA3 database", fesaDocument.getName());
                	  dataManagementServiceDev.insertDeployment(xml, credentialProvider.getUserName(), cpu);
                  } else if ("Integration".equals(environment)) {
                	  designVersionDBCheck(fesaDocument, environment);
                	  LOGGER.info("Exporting {} to integration system FESA3 database", fesaDocument.getName());
                	  dataManagementServiceInt.insertDeployment(xml, credentialProvider.getUserName(), cpu);
                  }
               } catch (Exception e) {
                  LOGGER.error(e.getMessage());
                  throw new FesaException("Could not export to database: " + fesaDocument.getName() + " for cpu " + cpu, e);
               }
               LOGGER.info("Deploy-unit " + fesaDocument.getName() + " inserted into database.");
            } else
               if (fesaDocument.getName().endsWith(".subset")) {
                  // .subset files are sent as raw file text, without going through
                  // prepareForExport.
                  try {
                     if ("Production".equals(environment) || "inUse".equals(environment)) {
                        designVersionDBCheck(fesaDocument, environment);
	                     LOGGER.info("Exporting {} to operational FESA3 database", fesaDocument.getName());
	                     dataManagementServicePro.insertClassDesign(xml, credentialProvider.getUserName(), cpu);
                     } else if ("Development".equals(environment)) {
                    	 LOGGER.info("Exporting {} to development FESA3 database", fesaDocument.getName());
                    	 dataManagementServiceDev.insertClassDesign(xml, credentialProvider.getUserName(), cpu);
                     } else if ("Integration".equals(environment)) {
                        designVersionDBCheck(fesaDocument, environment);
                    	 LOGGER.info("Exporting {} to integration system FESA3 database", fesaDocument.getName());
                    	 dataManagementServiceInt.insertClassDesign(xml, credentialProvider.getUserName(), cpu);
                     }
                  } catch (Exception e) {
                     LOGGER.error(e.getMessage());
                     throw new FesaException("Could not export to database: " + fesaDocument.getName() + " for cpu " + cpu, e);
                  }

                  LOGGER.info("Subset class " + fesaDocument.getName() + " inserted into database.");
               } else
                  if (fesaDocument.getName().endsWith(".deploysubset")) {
                     // .deploysubset files are inserted as deployments; unlike plain deploy units,
                     // they have no minimum version requirement for production.
                     try {
                        if ("Production".equals(environment) || "inUse".equals(environment)) {
                           designVersionDBCheck(fesaDocument, environment);
   	                     LOGGER.info("Exporting {} to operational FESA3 database", fesaDocument.getName());
   	                     dataManagementServicePro.insertDeployment(xml, credentialProvider.getUserName(), cpu);
                        } else if ("Development".equals(environment)) {
                       	 LOGGER.info("Exporting {} to development FESA3 database", fesaDocument.getName());
                       	 dataManagementServiceDev.insertDeployment(xml, credentialProvider.getUserName(), cpu);
                        } else if ("Integration".equals(environment)) {
                           designVersionDBCheck(fesaDocument, environment);
                       	 LOGGER.info("Exporting {} to integration system FESA3 database", fesaDocument.getName());
                       	 dataManagementServiceInt.insertDeployment(xml, credentialProvider.getUserName(), cpu);
                        }
                     } catch (Exception e) {
                        LOGGER.error(e.getMessage());
                        throw new FesaException("Could not export to database: " + fesaDocument.getName() + " for cpu " + cpu, e);
                     }

                     LOGGER.info("Subset deploy-Unit " + fesaDocument.getName() + " inserted into database.");
                  }

         return true;
      } catch (Exception e) {
         // Branch failures are already wrapped with the document and cpu, so this catch wraps them
         // a second time.
         LOGGER.error(e.getMessage());
         throw new FesaException("Could not export to database: " + fesaDocument.getName() + " for cpu " + cpu, e);
      }
   }

   /**
    * Exports a list of subset class designs for one cpu. A document that fails preparation stops
    * the export before anything is inserted.
    */
   public boolean exportAllSubsets(List<FesaDocument> fesaDocuments, String cpu) throws FesaException {
	   LOGGER.debug("Exporting FESA class designs for cpu {} to FESA3 database", cpu);
	   
      List<String> xmls = new ArrayList<String>();
      // The documents whose xml was prepared, at the same positions as their xml strings
      List<FesaDocument> preparedDocuments = new ArrayList<FesaDocument>();
      // Preparing the xml strings for the export
      for (FesaDocument fesaClass : fesaDocuments) {
         try {
            xmls.add(prepareForExport(fesaClass));
            preparedDocuments.add(fesaClass);
            LOGGER.info("{} prepared for DB export.", fesaClass.getName());
         } catch (FesaException e) {
            throw new FesaException("Could not prepare " + fesaClass.getName() + " for the database export", e);
         } catch (IOException e) {
            throw new FesaException("Could not prepare " + fesaClass.getName() + " for the database export", e);
         }
      }
      // i follows the position in xmls, so preparedDocuments.get(i) is the document that xml came
      // from. It only advances after a successful insert, because any failure leaves the method.
      int i = 0;
      // Exporting the xml strings to the DB
      for (String xml : xmls) {
         try {
            // Inserts run one at a time with the handles last fetched, since this method does not
            // refetch them. If the third of five documents fails, the first two stay in the
            // database and the rest are not sent.
            if ("Production".equals(environment) || "inUse".equals(environment)) {
               designVersionDBCheck(preparedDocuments.get(i), environment);
	            LOGGER.info("Exporting several FESA class designs to operational FESA3 database");
   	         dataManagementServicePro.insertClassDesign(xml, credentialProvider.getUserName(), cpu);
            } else if ("Development".equals(environment)) {
           	 LOGGER.info("Exporting several FESA class designs to development FESA3 database");
           	 dataManagementServiceDev.insertClassDesign(xml, credentialProvider.getUserName(), cpu);
            } else if ("Integration".equals(environment)) {
               designVersionDBCheck(preparedDocuments.get(i), environment);
           	 LOGGER.info("Exporting several FESA class designs to integration FESA3 database");
           	 dataManagementServiceInt.insertClassDesign(xml, credentialProvider.getUserName(), cpu);
            }
         } catch (Exception e) {
            LOGGER.error(e.getMessage());
            throw new FesaException("Could not export FESA class designs to database for cpu " + cpu, e);
         }
         i++;
      }

      return true;
   }


   public void afterPropertiesSet() throws Exception {
       //does nothing here.
   }

   /**
    * Checks whether the class behind the given document defines subsets.
    * @param document the FESA document
    * @return true if a subset definition exists.
    */
   private boolean isSubsetDefined(FesaDocument document) {
      try {
         FesaEntity entity = document.read();

         // A design class is checked directly; deploy units and instances are followed to the
         // class they name, which is looked for in a sibling project folder.
         if (document.isDesignClass()) {
            String path2Class = document.getAbsolutePath();
            return getSubsetDefinition(path2Class);
         } else
            if (document.isDeployUnit()) {
               // Example: a deploy unit in project folder P that lists class Foo leads to the path
               // "P/../Foo/src/Foo.design".
               DeployUnit deployUnit = (DeployUnit) entity;
               // The name of the last listed class is used
               List<DesignClassHeader> classHeaders = deployUnit.getClasses();
               String className = "";
               for (DesignClassHeader header : classHeaders) {
                  className = header.getName();
               }
               String path2Class = document.getProjectPath() + "/../" + className + File.separator + "src" + File.separator + className
                     + ".design";

               return getSubsetDefinition(path2Class);
            } else
               if (document.isInstantiationClass()) {
                  // Read the instance file, get deployment unit name, read the deploy file, get the class name, read the class file, check the subset
                  List<Node> nodes = entity.getNodes(XPATH_DU_NAME);
                  String duName = "";
                  if (nodes.size() > 0) {
                     duName = nodes.get(0).getTextContent();
                  }
                  // The deploy file is looked for under the instance project's src folder, named
                  // after the deploy-unit-name node, for example "P/src/MyDU.deploy". Its last
                  // listed class is then resolved in the same way as for a deploy unit.
                  String duFile = document.getProjectPath() + File.separator + "src" + File.separator + duName + ".deploy";

                  FesaDocument duDesign = new FesaDocument(duFile);
                  FesaEntity duEntity = duDesign.read();

                  DeployUnit deployUnit = (DeployUnit) duEntity;
                  // The name of the last listed class is used
                  List<DesignClassHeader> classHeaders = deployUnit.getClasses();
                  String className = "";
                  for (DesignClassHeader header : classHeaders) {
                     className = header.getName();
                  }
                  String path2Class = document.getProjectPath() + "/../" + className + File.separator + "src" + File.separator + className + ".design";

                  return getSubsetDefinition(path2Class);
               } else {
                  return false;
               }
      } catch (Exception e) {
         // Any failure, such as an unreadable file or a failed cast, is logged and treated as no
         // subsets, so the caller continues on the normal export route.
         LOGGER.error(e.getMessage());
      }
      return false;
   }
   
   /**
    * Help method that checks if there is a subset definition in the given design file
    * @param path2Class path of the design file
    * @return true if the design file defines at least one subset
    */
   boolean getSubsetDefinition(String path2Class) {
      // Read errors are logged and give false, the same answer as a design without subset nodes.
      try {
         FesaDocument classDesign = new FesaDocument(path2Class);
         FesaEntity classEntity = classDesign.read();
         List<Node> subsetNodes = classEntity.getNodes(XPATH_SUBSETS);
         if (subsetNodes.size() > 0) {
            return true;
         }
      } catch (Exception e) {
         LOGGER.error(e.getMessage());
      }
      return false;
   }


   /**
    * Synchronize (generate the subset if it is not generated yet) the subsets and export them into database
    * 
    * @param fesaDocument it can be class (.design), instance (.instance), or deployment unit (.deploy)
    * @param cpu the CPU name
    * @throws FesaException the FESA exception
    */
   private void generateSubsetsAndExport(FesaDocument fesaDocument, String cpu) throws FesaException {
      // Runs the synchronizer for the document's FESA version, then exports every generated
      // .subset file through exportAllSubsets, and each .deploysubset and .instancesubset file
      // through export.
      FesaEntity entity = fesaDocument.read();

      // The synchronizer is picked by the version that getFesaVersion reports for the document. A
      // null result from synchronizeSubsets skips all exports and the method returns without
      // error.
      Synchronizer synchronizer = SynchronizerFactory.getInstance().getSynchronizer(entity.getFesaVersion());

      if (synchronizer.synchronizeSubsets(fesaDocument) != null) {

         // Checking if there are subset files generated
         String path = fesaDocument.getParentFile().getParentFile().getAbsolutePath() + File.separator + "subset";
         // Instance subsets are expected in a subset folder beside the instance file; all others
         // in a subset folder beside the document's parent folder, so "P/src/Foo.design" gives
         // "P/subset".
         if (fesaDocument.getName().endsWith(".instance")) {
            path = fesaDocument.getParentFile().getAbsolutePath() + File.separator + "subset";
            LOGGER.trace("Path of instance subset: {} " + path);
         } else {
            LOGGER.trace("Path of subset file: {}" + path);
         }

         LOGGER.info("Subset(s) for {} are created in {}.", fesaDocument.getName(), path); 

         File subsetDirectory = new File(path);

         // The filter accepts any name containing "subset"; the loop below keeps only the three
         // subset extensions and skips other matches.
         FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
               // Accept only subset files
               if (name.contains("subset")) {
                  return true;
               } else {
                  return false;
               }
            }
         };

         File[] subsetFiles = subsetDirectory.listFiles(filter);

         if (subsetFiles.length != 0) {
            List<FesaDocument> subsetDesigns = new ArrayList<FesaDocument>();
            // The .deploysubset and .instancesubset files, exported after the class designs
            List<FesaDocument> unitSubsets = new ArrayList<FesaDocument>();
            for (File subsetFile : subsetFiles) {
               FesaDocument f = new FesaDocument(subsetFile);
               if (f.getName().endsWith(".subset")) {
                  subsetDesigns.add(f);
               } else if (f.getName().endsWith(".deploysubset") || f.getName().endsWith(".instancesubset")) {
                  unitSubsets.add(f);
               }
            }
            // And exporting all the subsetFiles
            if (subsetDesigns.size() > 0) {
               // Class designs are inserted first as one batch, then each unit subset on its own.
               // A failure in the batch throws before any unit subset is exported. Unit subsets
               // are handled in the order listFiles returns, which is not guaranteed.
               exportAllSubsets(subsetDesigns, cpu);
            }
            for (FesaDocument unitSubset : unitSubsets) {
               // .instancesubset files go through the cpu-less export, whose subset branch inserts
               // them; .deploysubset files go through the cpu export.
               if (unitSubset.getName().endsWith(".instancesubset")) {
                  export(unitSubset);
               } else {
                  export(unitSubset, cpu);
               }
            }
         }
      }
   }
   
   /**
    * Delegates to getLabSpecificCriticalWarnings and wraps any exception in a FesaException that
    * names the document.
    */
   public String[] getLabSpecificWarnings(FesaDocument fesaDocument) throws FesaException {
      try {
         return getLabSpecificCriticalWarnings(fesaDocument);
      } catch (Exception exception) {
         throw new FesaException("Could not export " + fesaDocument.getName(), exception);
      }
   }

   public String[] getLabSpecificCriticalWarnings(FesaDocument fesaDocument) throws FesaException {
      try {
      	List<String> specificCriticalWarnings = new ArrayList<String>();
         if (specificCriticalWarnings.isEmpty()) {
            return new String[0];
         }
         return specificCriticalWarnings.toArray(new String[specificCriticalWarnings.size()]);
      } catch (Exception exception) {
         throw new FesaException("Could not export " + fesaDocument.getName(), exception);
      }
   }

   public List<InstantiationDefinition> getInstantiationDefinitions(String deployUnitName) {
     return null;
   }

    public String extractFesa210Class(String className, String classVersion) {
      return null;
    }
   
	public FesaDocument extractInstantiation(InstantiationDefinition instantiationDef, File fecFolder) throws FesaException {
      return null;
	}

	/**
	 * Copies device IDs from the database copy of an instance into the local instance and returns
	 * whether any was added. Devices that already carry an ID keep it; the others are matched by
	 * name anywhere in the database instance. Example: a local device "dev1" without an ID and a
	 * database device "dev1" with ID "42" gets ID "42", and the method returns true. Entities that
	 * are not instantiation classes are left alone and give false.
	 */
	private boolean updateLocalEntity(FesaEntity localEntity, String databaseDocument) throws Exception {
      boolean modified = false;

      if(localEntity instanceof InstantiationClass) {
         InstantiationClass localInstance = (InstantiationClass)localEntity;
         InstantiationClass databaseInstance = new InstantiationClass(XmlUtils.buildDocument(databaseDocument));

         // Retrieve all FESA devices existing in local instance.
         List<Element> localDevices = localInstance.getAllDeviceElements();

         for (Element localDevice: localDevices) {
            if(localDevice.hasAttribute("ID")) {
               continue;
            }

            // For laboratory installation, the existing method that searches for "any" class is used.
            String deviceName = localDevice.getAttribute("name");
            Element databaseDevice = databaseInstance.getAnyDeviceElement(deviceName);
            String databaseId = "";
            if (databaseDevice != null) {
               databaseId = databaseDevice.getAttribute("ID");
               // DOM getAttribute returns an empty string for a missing attribute, so this test
               // also catches database devices stored without an ID.
               if(databaseId != null && !databaseId.isEmpty()) {
                  localDevice.setAttribute("ID",  databaseId);
                  modified = true;
                  LOGGER.info("Set device \"{}\" ID to {}",deviceName,databaseId);
               } else {
                  LOGGER.warn("Device \"{}\" has no ID in database instance",deviceName);
               }
            } else {
               LOGGER.warn("Device \"{}\" not found in database instance",deviceName);
            }
         }
      }

      return modified;
    }

	public void removeInstantiationUnit(String serverName) {
	}

    public void promoteInstance(String serverName, String targetVersion, boolean allowUnusedMapping, boolean allowDefaultEvent, boolean allowChangeCustomTypes) {
    }

    /**
    * Prepares the xml for the export to the database. Inserts evaluated value of design constants.
    *
    * @param fesaDocument the original FESA document
    *
    * @return the xml serialized as the string value.
    */
   private String prepareForExport(FesaDocument fesaDocument) throws FesaException, IOException {
      if (fesaDocument.isDesignClass()) {
         DesignClass designClass = (DesignClass) fesaDocument.read();
         
         ConstantsView constantsView = null;
         try {
            // If the constants view cannot be built, the error is only logged and the file text is
            // exported unchanged, without evaluated values.
            constantsView = new ConstantsView(designClass, fesaDocument.getProjectPath());
         } catch (Exception e) {
            LOGGER.error(e.getMessage());
         }
         if (constantsView != null) {
			// set the evaluated value for all constants that have not string values
            for (Element constant : constantsView.getDesignConstants()) {
                if (constantsView.getType(constant).equals(DesignClass.ConstantType.STRING.toString())) {
				   // string value constants are exported unmodified
                   continue;
                }
				// The constant element keeps its existing content and gains the evaluated value as
				// an extra attribute.
				constant.setAttribute(EVALUATED_VALUE_ATTR, constantsView.getEvaluatedValue(constant));
            }
         	// Only the in-memory document was changed; the file on disk is not rewritten here.
         	try {
            	return XmlUtils.nodeToString(designClass.getXmlDocument());
         	} catch (Exception e) {
            	// A serialisation failure becomes a FesaException with an empty message and the
            	// original error as its cause.
            	throw new FesaException("", e);
         	}
         } else {
            return FileUtils.readFile(fesaDocument);
         }
      } else {
         // Documents that are not design classes are exported as their file text.
         return FileUtils.readFile(fesaDocument);
      }
   }
}
