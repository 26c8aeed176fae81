package cern.fesa.control.navigator;

import cern.fesa.control.finder.ClassViewsFinder;
import cern.fesa.control.resource.ClassProjectLocator;
import cern.fesa.control.resource.DeployUnitProjectLocator;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.EnumSet;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@link NavigatorManager}.
 */
public class DefaultNavigatorManager implements NavigatorManager {
  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultNavigatorManager.class);
  protected static final String ZIP_EXTENSION = ".zip";

  protected String navigatorLocation;

  /**
   * Sets the location of the navigator executable.
   * 
   * @param navigatorLocation
   *          the navigator location
   */
  public void setNavigatorLocation(String navigatorLocation) {
    this.navigatorLocation = navigatorLocation;
  }
	
  /**
   * Only instantiation-class documents get a zip written. For other documents the path is returned
   * untouched, so it exists only if something created it earlier.
   */
  @Override
  public File prepare(FesaDocument instanceDoc) throws FesaException {
    LOGGER.debug("Preparing navigator zip file for {}", instanceDoc);
    File instanceFolder;
    // The zip is named after the FEC folder, e.g. folder "fecA" gives "fecA/fecA.zip"; launch()
    // derives the same path.
    File fecAbsoluteLocation = instanceDoc.getParentFile(); // gets the FEC
                                                            // folder
    File zipFile = new File(fecAbsoluteLocation, fecAbsoluteLocation.getName() + ZIP_EXTENSION);
    if (instanceDoc.isInstantiationClass()) {// InstantiationClass
      File deployUnitFolder = instanceDoc.getProjectPath(); // gets the DU
                                                            // folder
      instanceFolder = deployUnitFolder.getParentFile();// gets the folder
                                                        // containing the DU
      InstantiationClass instantiation = (InstantiationClass) instanceDoc.read();
      // The deploy unit is looked up by the DU folder name and the version recorded in the
      // instance.
      FesaDocument deployUnitDocument = DeployUnitProjectLocator.getLocalDeployUnit(instanceFolder, deployUnitFolder.getName(), instantiation.getDeployUnitVersion());
      DeployUnit deployUnit = (DeployUnit) deployUnitDocument.read();
      // Opening the stream truncates any zip left by an earlier call. Every failure inside,
      // including the missing-design case, is rewrapped below.
      try (ZipOutputStream outStream = new ZipOutputStream(new FileOutputStream(zipFile))) {
        // server.properties is always the first entry, before any class folders.
        outStream.putNextEntry(new ZipEntry("server.properties"));
        Properties serverProps = getServerProperties(instanceDoc);
        serverProps.store(outStream, "");
        outStream.closeEntry();// close first entry (=properties)
        // One buffer is reused for every file copied into the zip.
        byte[] buffer = new byte[1024];
        for (String className : instantiation.getClassNames()) {
          DesignClassHeader designHeader = deployUnit.getClassHeader(className);
          FesaDocument designFile = ClassProjectLocator.getClass(instanceFolder, className, designHeader.getVersion());
          LOGGER.debug("Using design " + designFile.getAbsolutePath() + " for class " + className);
          if (designFile.exists()) {
            FesaEntity entity = designFile.read();
            // Each class gets its own folder, e.g. class "Foo" at version "2.1" gives entries
            // under "Foo.2.1/".
            String toAdd = entity.getName() + "." + entity.getVersion();
            outStream.putNextEntry(new ZipEntry(toAdd + "/" + toAdd + ".design"));
            // read byte in buffer and write in file as long as there is things
            // to be read
            try (FileInputStream classDesignReader = new FileInputStream(designFile)) {
              // Copies until read() returns -1 at end of file.
              for (int bytesRead = 0; (bytesRead = classDesignReader.read(buffer)) > 0;) {
                outStream.write(buffer, 0, bytesRead);
              }
            }
            outStream.closeEntry();
            // adding view files
            for (ClassViewsFinder.ViewType viewType : EnumSet.allOf(ClassViewsFinder.ViewType.class)) {
              File viewFile = ClassViewsFinder.getView(instanceFolder, designHeader, viewType);
              if (viewFile.exists() && viewFile.canRead()) {
                LOGGER.debug("Adding view of type " + viewType + " using file " + viewFile);
                outStream.putNextEntry(new ZipEntry(toAdd + "/" + viewFile.getName()));
                // read byte in buffer and write them in file as long as there
                // is
                // something to be read
                try (FileInputStream viewFileReader = new FileInputStream(viewFile)) {
                  for (int bytesRead = 0; (bytesRead = viewFileReader.read(buffer)) > 0;) {
                    outStream.write(buffer, 0, bytesRead);
                  }
                }
                outStream.closeEntry();
              } else {
                LOGGER.debug("Not adding view of type " + viewType + " because " + viewFile + " doesn't exist or isn't readable");
              }
            }
            // adds instance file in zip.
            outStream.putNextEntry(new ZipEntry(toAdd + "/" + fecAbsoluteLocation.getName() + ".instance"));
            // read byte in buffer and write in file as long as there is things
            // to be read
            try (FileInputStream instanceFileReader = new FileInputStream(instanceDoc)) {
              for (int bytesRead = 0; (bytesRead = instanceFileReader.read(buffer)) > 0;) {
                outStream.write(buffer, 0, bytesRead);
              }
            }
            outStream.closeEntry();
          } else {
            // Caught by the handler below, so this message becomes the cause of the generic one.
            throw new FesaException("Could not prepare zip file for navigator. File " + designFile + " not found");
          }
        }
      } catch (Exception e) {
        throw new FesaException("Could not prepare zip file for navigator", e);
      }
    }
    return zipFile;
  }

  /**
   * Launches the navigator that has already been prepared :<br/>
   * {@link NavigatorManager#prepare(cern.fesa.model.document.FesaDocument)
   * NavigatorManager.prepare(fesaDoc)} must have been executed before this
   * method is called.
   * 
   * @throws FesaException
   *           if the zip file is missing or the navigator cannot be launched
   */
  @Override
  public void launch(FesaDocument fesaDoc) throws FesaException {
    File instanceFolder = fesaDoc.getParentFile(); // gets the FEC folder
    File zipFile = new File(instanceFolder, instanceFolder.getName() + ZIP_EXTENSION);
    // Only checks that the file exists; its contents are not verified.
    if (!zipFile.exists()) {
      throw new FesaException("Preparation for " + fesaDoc.getName() + " must be done before launching the navigator");
    }
    // The navigator watches the FEC folder and loads the zip; exec() starts it without waiting for
    // it to finish.
    String[] cmd = { navigatorLocation, "watchdir", fesaDoc.getParentFile().getAbsolutePath(), "load", zipFile.getAbsolutePath() };
    LOGGER.debug("executing {}", String.join(" ", cmd));
    try {
      Runtime.getRuntime().exec(cmd);
    } catch (Exception e) {
      throw new FesaException("Could not launch the navigator: " + e.getMessage(), e);
    }
  }

  /**
   * Provides the properties of the server instance. This method is here to be
   * overridden by subclasses.
   * 
   * @param instanceDoc
   *          the instance document to get the info from, in case it is needed.
   * @return the server instance properties.
   */
  protected Properties getServerProperties(FesaDocument instanceDoc) {
    // Empty by default, so server.properties holds only the comment lines that store() writes.
    return new Properties();
  }
}
