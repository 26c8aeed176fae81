package cern.fesa.control.synchronization;

import cern.fesa.control.release.RequiredReleaseFiles;
import cern.fesa.control.resource.ClassProjectLocator;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Brings the files of a project in line with its document, for one framework version.
 */
public class Synchronizer {
    private static final Logger LOGGER = LoggerFactory.getLogger(Synchronizer.class);

    private static final String XPATH_SUBSETS = "/equipment-model/interface/subset-interfaces/subset";
    private static final String SUBSET_FOLDER = "subset";
    private static final String XPATH_INSTANCE_CLASSES = "/instantiation-unit/classes/class/@name";

    private final Version fesaVersion;

    Synchronizer(Version fesaVersion) {
        this.fesaVersion = fesaVersion;
    }

    /**
     * Writes the project's generated Makefile, a Makefile.specific when there is none, and for a
     * class project its source folders src/name/Common, src/name/RealTime/UserCode and
     * src/name/Server/UserCode.
     */
    public void synchronize(FesaDocument document) throws FesaException {
        File project = document.getProjectPath();
        String name = document.read().getName();
        try {
            write(new File(project, "Makefile"), "# Generated for " + name + " with framework version " + fesaVersion
                    + ": do not edit, the project's own settings go in " + RequiredReleaseFiles.MAKEFILE_SPECIFIC.getName()
                    + ".\nPROJECT_NAME = " + name + "\nFRAMEWORK_VERSION = " + fesaVersion + "\ninclude "
                    + RequiredReleaseFiles.MAKEFILE_SPECIFIC.getName() + "\n");
            File specific = new File(project, RequiredReleaseFiles.MAKEFILE_SPECIFIC.getName());
            if (!specific.exists()) {
                write(specific, "# Settings of " + name + " for the generated Makefile.\n");
            }
        } catch (IOException e) {
            throw new FesaException("Could not synchronize " + document.getName() + ": " + e.getMessage(), e);
        }
        if (document.isDesignClass()) {
            String sources = "src" + File.separator + name + File.separator;
            for (String folder : new String[] { "Common", "RealTime" + File.separator + "UserCode",
                    "Server" + File.separator + "UserCode" }) {
                new File(project, sources + folder).mkdirs();
            }
        }
        LOGGER.debug("Synchronized {} for framework version {}", document.getName(), fesaVersion);
    }

    /**
     * Writes one .subset file for each subset of the document's classes: a copy of the class
     * design named after the subset. An instance also gets an .instancesubset file for each: a copy
     * of the instance in which that class is named after the subset. A design or deploy unit gets
     * them in the folder "subset" of its project, an instance in the folder "subset" beside it.
     *
     * @return the files written, or null when there are none
     */
    public List<File> synchronizeSubsets(FesaDocument document) throws FesaException {
        FesaEntity entity = document.read();
        File workspace = document.getProjectPath().getParentFile();
        List<FesaDocument> designs = new ArrayList<>();
        File folder = new File(document.getParentFile().getParentFile(), SUBSET_FOLDER);
        if (document.isDesignClass()) {
            designs.add(document);
        } else if (document.isDeployUnit()) {
            for (DesignClassHeader classHeader : ((DeployUnit) entity).getClasses()) {
                designs.add(ClassProjectLocator.getClass(workspace, classHeader.getName(), null));
            }
        } else if (document.isInstantiationClass()) {
            folder = new File(document.getParentFile(), SUBSET_FOLDER);
            for (String className : ((InstantiationClass) entity).getClassNames()) {
                designs.add(ClassProjectLocator.getClass(workspace, className, null));
            }
        }

        List<File> subsets = new ArrayList<>();
        for (FesaDocument design : designs) {
            String className = design.read().getName();
            for (String subsetName : design.read().getAttributeValues(XPATH_SUBSETS, FesaEntity.NAME_ATTR)) {
                FesaEntity subset = design.read();
                subset.setName(subsetName);
                folder.mkdirs();
                FesaDocument subsetFile = new FesaDocument(folder, subsetName + FesaDocument.SUBSET_CLASS_EXTENSION);
                subsetFile.write(subset);
                subsets.add(subsetFile);
                if (document.isInstantiationClass()) {
                    FesaEntity unit = document.read();
                    for (Node classNode : unit.getNodes(XPATH_INSTANCE_CLASSES)) {
                        if (classNode.getTextContent().equals(className)) {
                            classNode.setTextContent(subsetName);
                        }
                    }
                    FesaDocument unitFile = new FesaDocument(folder, subsetName + ".instancesubset");
                    unitFile.write(unit);
                    subsets.add(unitFile);
                }
            }
        }
        return subsets.isEmpty() ? null : subsets;
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
