/*
 * Maps the project-repository operations of RepositoryManager onto git through GitUtils. Each
 * project is a remote repository whose URL is repositoryUrl plus a class or deploy-unit base path
 * plus the project directory name and ".git". shareProject is the main flow: it initializes a
 * local repository, writes ignore settings, synchronizes the design document, stages files,
 * commits, sets the remote and then pushes or creates the remote. doesTagExist and deleteTag treat
 * versions as remote branch names, while createTag makes a real tag and pushes it.
 * credentialProvider must be set before shareProject or createTag, which both read user name and
 * password from it.
 */
package cern.fesa.control.repository;

import cern.fesa.control.release.RequiredReleaseFiles;
import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.control.synchronization.Synchronizer;
import cern.fesa.control.synchronization.SynchronizerFactory;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.URIish;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LabRepositoryManager implements RepositoryManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LabRepositoryManager.class);

    // files and directories that should be ignored for git
    static final String IGNORE="bin\nbuild\nprecompiled\ngenerated\nMakefile\nMakefile.dep\n.settings";

    private static final String TRUNK = "trunk/";
    private static final String BRANCHES = "branches/";
    private static final String TAGS = "tags/";

    private static final String CLASS = "/class";
    private static final String DEPLOY_UNIT = "/deploy-unit";
    
    // Both remote bases are built from the repository URL, the git server's address.
    private static final String GIT_REMOTE_BASE_CLASSES = "/fesa-classes/";
    private static final String GIT_REMOTE_BASE_DEPLOYUNITS = "/fesa-deploy-units/";

    /**
     * Only written by setBeansRepositoryUrl and only read by getBeansRepositoryLocation, so it
     * stays null until set.
     */
    private String beansRepositoryUrl;

    /**
     * Base of every remote URL built here; for example, a class project in directory Foo maps to
     * repositoryUrl + "/fesa-classes/Foo.git".
     */
    private String repositoryUrl = "https://git.lab.example";

    /**
     * Has no default; if it is unset, the calls to it in shareProject and createTag throw
     * NullPointerException, which their catch blocks wrap in FesaException.
     */
    private CredentialProvider credentialProvider;

    public void setRepositoryUrl(String repositoryUrl) {
        this.repositoryUrl = repositoryUrl;
    }

    public void setCredentialProvider(CredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    public CredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    /**
     * A project exists when its expected remote URL answers as a valid remote repository; the
     * URL's base path depends on projectType.
     */
    public boolean doesProjectExist(File projectRoot, String projectName, ProjectType projectType) throws FesaException {
        LOGGER.debug("Check whether project with name {} already exists in repository", projectName);
        try {
            // in this implementation project already exists if there is a remote git repository 
            String remoteRepositoryURL = "";
            if (projectType.equals(ProjectType.CLASS_PROJECT)) {
                remoteRepositoryURL = repositoryUrl + GIT_REMOTE_BASE_CLASSES + projectName + ".git";
            } else if (projectType.equals(ProjectType.DEPLOY_UNIT_PROJECT)) {
                remoteRepositoryURL = repositoryUrl + GIT_REMOTE_BASE_DEPLOYUNITS + projectName + ".git";
            }
            // URIish rejects a malformed URL with an exception, and the catch at 84 turns that,
            // like any other failure, into FesaException.
            URIish remoteUrl = new URIish(remoteRepositoryURL);
            if (GitUtils.isValidRemoteRepository(remoteUrl)) {
                LOGGER.info("Project {} already has a remote repository: {}", projectName, remoteRepositoryURL);
                return true;
            }
            LOGGER.info("Project {} does not have a remote repository: {}", projectName, remoteRepositoryURL);
            return false;
        } catch (Exception e) {
            throw new FesaException("Could not check whether project with name " + projectName
                    + " already exists in repository", e);
        }
    }

    @Override
    public boolean doesTagExist(File projectRoot, ProjectType projectType, Version version) throws FesaException {
    	// The directory name stands for the project name here and is used only in the log
    	// messages.
    	String projectName = projectRoot.getName();
        LOGGER.debug("Check whether project {} is already tagged for version {}", projectName, version);
        // In this implementation git branches represent build versions. So check remote list of branches:
        
    	List<String> remoteBranches = GitUtils.listAllRemoteBranches(projectRoot);
    	// A remote branch named exactly version.toString() counts as a match, as deleteTag removes
    	// it. An empty branch list gives false.
    	for (String branch : remoteBranches) {
    		// TODO Use regular expression to check branch name for version string? 
    		// Is machine/component also relevant?
    		if (branch.equals(version.toString())) {
    			LOGGER.info("Remote branch {} for version {} exists.", branch, version.toString());
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Removes the branch named version.toString(), the same name that doesTagExist matches against
     * remote branches.
     */
    public void deleteTag(File projectRoot, ProjectType projectType, Version version, String message) throws FesaException {
    	String projectName = projectRoot.getName();
        LOGGER.debug("Delete {} project tag with version {}", projectName, version);
        // TODO let user specify whether branch should be deleted as well or just locally?
    	GitUtils.deleteBranch(projectRoot, version.toString(), true);
    }
    
    @Override
    public boolean isProjectWorkingCopy(File projectRoot) throws FesaException {
        LOGGER.debug("Check whether {} is a working copy", projectRoot.getName());
        try {
        	// In this implementation working copy means that a local directory is in relation to a remote one
        	String projectName = projectRoot.getName();
        	// In case it is a local git repository...
        	String localGitRepoDir = GitUtils.getLocalGitDirectory(projectRoot);
        	// The local git directory path is wrapped as a URIish only so it can go through the
        	// same validity check style as the remote URLs.
        	URIish localUrl = new URIish(localGitRepoDir);
            String remoteRepositoryClassesURL = repositoryUrl + GIT_REMOTE_BASE_CLASSES + projectName + ".git";
            String remoteRepositoryDeployUnitsURL = repositoryUrl + GIT_REMOTE_BASE_DEPLOYUNITS + projectName + ".git";
          
            if (GitUtils.isValidLocalRepository(localUrl)){
                LOGGER.info("Project " + projectName + " has a local git repository");
                // A name found under the class base returns true at once, so the deploy-unit URL
                // is only probed when the class URL fails.
                if (GitUtils.isValidRemoteRepository(new URIish(remoteRepositoryClassesURL))){
                	LOGGER.info("Project " + projectName + " has a remote git repository");
                    return true;
                }else if(GitUtils.isValidRemoteRepository(new URIish(remoteRepositoryDeployUnitsURL))){
                	LOGGER.info("Project " + projectName + " has a remote git repository");
                	return true;
                }
            	LOGGER.info("Project " + projectName + " does not have a remote git repository");
                return false;
            } 
            LOGGER.info("Project " + projectName + " does not have a local git repository");
            return false;
        } catch (Exception e) {
            throw new FesaException("Could not check whether " + projectRoot.getName()
                    + " is a working copy", e);
        }
    }

    @Override
    public List<File> projectStatus(File projectRoot) throws FesaException {
        LOGGER.debug("Check status for {}", projectRoot.getName());
        // The GitUtils result is copied into a fresh ArrayList, so the caller gets its own list.
        List<File> fileList = new ArrayList<File>();
        try {
        	fileList.addAll(GitUtils.getStatus(projectRoot));
        	return fileList;
        } catch (Exception e) {
            throw new FesaException("Could not check status for " + projectRoot.getName(), e);
        }
    }

    /**
     * Steps run in a fixed order: the repository must exist before user info and remotes are set,
     * files must be synchronized and staged before the commit, and the commit must exist before
     * anything is pushed.
     */
    public void shareProject(File projectRoot, ProjectType projectType, boolean deep) throws FesaException {
        LOGGER.debug("Share project {} into repository", projectRoot.getName());
        try {
        	String projectName = projectRoot.getName();
            // A null repository is only skipped for logging; the steps that follow still run on
            // projectRoot.
            Repository r = GitUtils.initGitRepository(projectRoot);
            if (r != null) {
                LOGGER.info("Git repository initialized at {}.", r.getDirectory().getAbsolutePath());
            }
            
        	// User name and email come from the credential provider and are set on the repository
        	// before anything is committed.
        	GitUtils.setUserInfo(projectRoot, credentialProvider.getUserName(), credentialProvider.getEmail());
        	GitUtils.getUserInfo(projectRoot);
            String remoteRepositoryURL = "";
            // Same URL rule as doesProjectExist; the URIish is built now but is only used for the
            // remote check after the commit.
            if (projectType.equals(ProjectType.CLASS_PROJECT)) {
                remoteRepositoryURL = repositoryUrl + GIT_REMOTE_BASE_CLASSES + projectName + ".git";
            } else if (projectType.equals(ProjectType.DEPLOY_UNIT_PROJECT)) {
                remoteRepositoryURL = repositoryUrl + GIT_REMOTE_BASE_DEPLOYUNITS + projectName + ".git";
            }
            URIish remoteUrl = new URIish(remoteRepositoryURL);
            
            // create .gitignore file and files that get checked in: E.g. .design (need to be synchronized first)
            GitUtils.configureGitIgnoreSettings(projectRoot);
            
            // The design file sits at src/<name>.design for class projects and src/<name>.deploy
            // for deploy units; for root /w/Foo that gives /w/Foo/src/Foo.design.
            File designFile = null;
            if(projectType == ProjectType.CLASS_PROJECT){
            	designFile = new File(projectRoot.getAbsolutePath()+File.separator+"src"+File.separator+projectName+".design");
            }else if(projectType == ProjectType.DEPLOY_UNIT_PROJECT){
            	designFile = new File(projectRoot.getAbsolutePath()+File.separator+"src"+File.separator+projectName+".deploy");
            }
            if(designFile != null){
            	// Reading the document yields the entity whose FESA version selects the
            	// synchronizer from the factory singleton.
            	FesaDocument fesaDocument = new FesaDocument(designFile);	            
	            FesaEntity entity = fesaDocument.read();
	            // synchronize project files. This should be done upon checkout as well... 
	            Synchronizer synchronizer = SynchronizerFactory.getInstance().getSynchronizer(entity.getFesaVersion());
	            synchronizer.synchronize(fesaDocument);
            }
            
            // add all relevant files.
            // If old git code repo files are available locally they are added as well.
            // This is not perfect... How to make more general?
            List<File> untracked = GitUtils.getUntrackedFiles(projectRoot);
            // Untracked files are added by absolute path, while every later addition uses a path
            // relative to projectRoot.
            for(File file : untracked){
            	GitUtils.addFile(projectRoot, file.getAbsolutePath());
            }
            
            // Important things that need to be added:
			GitUtils.addFile(projectRoot, ".");
            GitUtils.addFile(projectRoot, "src" + File.separator + ".");
            GitUtils.addFile(projectRoot, "src" + File.separator + projectName);
            
            
            // Class projects need Common, RealTime/UserCode and Server/UserCode staged; a .gitkeep
            // file is placed in each because git stores files, not empty directories.
            if(projectType == ProjectType.CLASS_PROJECT){
            	GitUtils.addFile(projectRoot, "src"+File.separator + projectName +".design");
	            // Create dumb files and add them as well:
	            // Indestructible way to create a local path:
	            String commonDir = "src" + File.separator + projectName + File.separator + "Common";
            	// createNewFile throws IOException if the directory does not exist yet, which
            	// aborts the whole share, so these directories must already be on disk.
            	File file = new File(projectRoot.getAbsolutePath() + File.separator + commonDir + File.separator + ".gitkeep");
		        // An existing .gitkeep is left as it is; the log line only fires when this call
		        // actually created the file.
		        if (!file.exists() && file.createNewFile()) {
		            LOGGER.debug("{} file Created", file.getAbsolutePath());
		        }
		        GitUtils.addFile(projectRoot, commonDir);
		        
		        String userCodeDir = "src" + File.separator + projectName + File.separator + "RealTime" + File.separator + "UserCode";
		        file = new File(projectRoot.getAbsolutePath() + File.separator + userCodeDir + File.separator + ".gitkeep");
		        if (!file.exists() && file.createNewFile()) {
		            LOGGER.debug("{} file Created", file.getAbsolutePath());
		        }
		        GitUtils.addFile(projectRoot, userCodeDir);
		        
		        userCodeDir = "src" + File.separator + projectName + File.separator + "Server" + File.separator + "UserCode";
		        file = new File(projectRoot.getAbsolutePath() + File.separator + userCodeDir + File.separator + ".gitkeep");
		        if (!file.exists() && file.createNewFile()) {
		            LOGGER.debug("{} file Created", file.getAbsolutePath());
		        }
		        GitUtils.addFile(projectRoot, userCodeDir);
            } 
            
            // Deploy units stage the RealTime, Server and src/test directories, each given with a
            // trailing separator.
            if(projectType == ProjectType.DEPLOY_UNIT_PROJECT){
            	GitUtils.addFile(projectRoot, "src"+File.separator + projectName +".deploy");
						
				// Add the RealTime, Server and test directories:
				GitUtils.addFile(projectRoot, "src"+File.separator + projectName + File.separator + "RealTime" + File.separator);
				GitUtils.addFile(projectRoot, "src"+File.separator + projectName + File.separator + "Server" + File.separator);
				GitUtils.addFile(projectRoot, "src"+File.separator + "test" + File.separator);
			}
			// These four files are staged for both project types: the specific makefile, the
			// Eclipse .project and .cproject files, and the .gitignore written earlier.
			GitUtils.addFile(projectRoot, RequiredReleaseFiles.MAKEFILE_SPECIFIC.getName());
			GitUtils.addFile(projectRoot, ".project");
			GitUtils.addFile(projectRoot, ".cproject");
	        GitUtils.addFile(projectRoot, ".gitignore");

			
            GitUtils.getStatus(projectRoot);
            // Everything staged above goes into one commit named "Initial commit", which the push
            // below then sends to the remote.
            GitUtils.commit(projectRoot, "Initial commit");
            GitUtils.getStatus(projectRoot);
            // The remote must be configured before pushing; an existing remote gets a plain push,
            // and otherwise GitUtils creates the remote repository and pushes in one call.
            GitUtils.configureGitRemoteSettings(projectRoot, remoteRepositoryURL);
            if (GitUtils.isValidRemoteRepository(remoteUrl)){
                LOGGER.info("Project already has a remote repository: {}", remoteRepositoryURL);
                GitUtils.pushToRemote(projectRoot, credentialProvider.getUserName(), credentialProvider.getPassword());
            }else{
            	// Project does not have a remote git repository yet...
                // TODO Ask user to agree that a remote git repository should be created in gittlab
            	GitUtils.createRemoteAndPush(projectRoot, projectType, remoteRepositoryURL, credentialProvider.getUserName(), credentialProvider.getPassword());
            }
            
        } catch (Exception e) {
            // Steps already done before a failure, such as the local init or the commit, are left
            // in place; the caller only gets this exception.
            throw new FesaException("Could not share project " + projectRoot.getName() + " into repository", e);
        }
    }

    /**
     * Each file is passed to GitUtils by its bare name without its directory; an empty array
     * stages nothing.
     */
    public void add(File projectRoot, File[] files) throws FesaException {
        LOGGER.debug("Add files {} to repository");
        try {
        	for(File file : files){
        		GitUtils.addFile(projectRoot, file.getName());
        	}
        } catch (Exception e) {
        	throw new FesaException("Could not add files to repository", e);
        }
    }

    /**
     * Returns true only when every IGNORE entry appears as a whole line of .gitignore, and false
     * if the file is missing; extra lines do not matter, but a line such as "bin " with a trailing
     * space does not match "bin".
     */
    public boolean isIgnoreConfigured(File projectRoot) throws FesaException {
        try {
        	File gitIgnoreFile = new File(projectRoot.getAbsolutePath() + File.separator + ".gitignore");
        	if(!gitIgnoreFile.exists()){
        		return false;
        	}
        	
        	List<String> list=new ArrayList<String>();
			// The Scanner reads the file line by line so that each entry can be compared exactly
			// with the IGNORE tokens.
			Scanner input = new Scanner(gitIgnoreFile);
			while (input.hasNextLine()){ 
				String line = input.nextLine();
				LOGGER.trace("read from .gitignore: " + line);
	            list.add(line); 
	        } 
	        input.close();

        	for (String token : IGNORE.split("\n")) {
        	   if (!list.contains(token)) {
        	       return false;
        	   }
        	}

            return true;
        } catch (Exception e) {
            throw new FesaException("Could not get ignore settings for "
                    + projectRoot.getName(), e);
        }
    }


    /**
     * A missing .gitignore is created empty and filled by GitUtils.configureIgnore; an existing
     * one keeps its content and only gets the IGNORE entries it lacks appended.
     */
    public void configureIgnore(File projectRoot) throws FesaException {
        try {
        	String gitIgnoreFileName = projectRoot.getAbsolutePath() + File.separator + ".gitignore";
        	File gitIgnoreFile = new File(gitIgnoreFileName);
        	if(!gitIgnoreFile.exists()){
        		gitIgnoreFile.createNewFile();
        		GitUtils.configureIgnore(projectRoot);
        		
        	}else{
        		try {
        			FileReader fr = new FileReader(gitIgnoreFile);
        			BufferedReader br = new BufferedReader(fr);
        			// Keeping the lines in a set makes each membership check constant time and
        			// ignores duplicate lines.
        			Set<String> contents = new HashSet<String>();
        			String line;
        			while ((line = br.readLine()) != null) {
        				contents.add(line);
        			}
        			fr.close();
        			String[] ignored = IGNORE.split("\n");
        			// For example, a file holding only "bin" and "build" yields the other five
        			// IGNORE entries; HashSet iteration fixes no order for them.
        			Set<String> toAdd = new HashSet<String>();
        			for (String i : ignored) {
        				if (!contents.contains(i)) {
        					toAdd.add(i);
        				}
        			}
        			if (toAdd.size() > 0) {
        				// The true flag opens the file in append mode, and the newline written
        				// before each entry keeps it on its own line even if the file lacks a
        				// final newline.
        				FileWriter fileWriter = new FileWriter(gitIgnoreFileName, true);
        				BufferedWriter bw = new BufferedWriter(fileWriter);
        				for (String s : toAdd) {
        					bw.write("\n");
        					bw.write(s);
        				}
        				bw.close();
        			}
        		} catch (IOException e) {
        			// I/O errors in this branch are logged and not rethrown, so the caller sees no
        			// exception for them.
        			LOGGER.error(e.getMessage());
        		}
            }
        } catch (Exception e) {
            throw new FesaException("Could not get ignore settings for "
                    + projectRoot.getName(), e);
        }
    }

    public void connect() throws FesaException {
    	
    }

    /**
     * The result is only logged; invalid credentials neither throw nor return a value to the
     * caller.
     */
    public void checkCredential(File projectRoot, String userName, String password)
            throws FesaException {
        LOGGER.debug("Check credentials for user {}", userName);
        // The credentials are tested against the remote URL configured in the local repository of
        // projectRoot.
        String remoteRepositoryURL = GitUtils.getRemoteRepositoryURL(projectRoot);
        if (GitUtils.checkCredentials(projectRoot, remoteRepositoryURL, userName,
                password)) {
            LOGGER.info("Credentials for user {} are valid.", userName);
        } else {
            LOGGER.info("Credentials for user {} are invalid.", userName);
        }
    }

    public void resetConnection() {
        LOGGER.debug("Reset connection to repository");
    }

    public String getProjectsRepositoryLocation(File projectRoot, ProjectType type) throws FesaException {
        try {
            // The location reported is the remote URL read from the local repository, not one
            // rebuilt from repositoryUrl.
            return GitUtils.getRemoteRepositoryURL(projectRoot);
        } catch (Exception e) {
            throw new FesaException("Could not create repository location",
                    e);
        }
    }

    public boolean isProjectBranchWorkingCopy(File projectRoot) throws FesaException {
        // Always false, whatever the directory holds.
        return false;
    }

    public String getProjectBranch(File projectRoot) throws FesaException {
        try {
            return GitUtils.getCurrentBranch(projectRoot);
        } catch (Exception e) {
            throw new FesaException("Could not get current branch name", e);
        }
    }

    public void configureIgnore(File projectRoot, String svnIgnoreString)
            throws FesaException {
        // The passed string plays no part; the fixed IGNORE list is applied.
        configureIgnore(projectRoot);
    }

    public String getDefaultIgnoreSettings() {
        return IGNORE;
    }

    public boolean isUserAuthenticated(File projectRoot, String projectName) {
        // Delegates to the one-argument GitUtils check for projectRoot.
        return GitUtils.checkCredentials(projectRoot);
    }

    public String getBeansRepositoryLocation() {
        return beansRepositoryUrl;
    }

    public void setBeansRepositoryUrl(String beansRepositoryUrl) {
        this.beansRepositoryUrl = beansRepositoryUrl;
    }

	public boolean doesProjectExist(File projectRoot, String url)
			throws FesaException {
		LOGGER.debug("Check whether URL {} exists in repository", url);
        try {
        	String remoteRepositoryURL = GitUtils.getRemoteRepositoryURL(projectRoot);
        	// Exact string comparison: a URL that differs only by a trailing slash or ".git"
        	// suffix gives false.
        	if(!url.equals(remoteRepositoryURL)){
        		return false;
        	}
        	return true;
        } catch (Exception e) {
            throw new FesaException("Could not check if URL " + url + " exists in repository", e);
        }
	}


	public void checkout(File projectRoot, String url, File destination)
			throws FesaException {
		try {
			// Only projectRoot is passed on; url and destination appear only in the error message.
			GitUtils.checkout(projectRoot); // TODO: What is the additional parameters for repo-url and destination?
        } catch (Exception e) {
            throw new FesaException("Could not checkout URL " + url + " to destination " + destination.getAbsolutePath(), e);
        }
		
	}

	public void commit(File projectRoot, File path, String commitMessage,
			boolean recursive) throws FesaException {
		try{
			// Commits in the repository of projectRoot with the given message; path and recursive
			// appear only in the error message.
			GitUtils.commit(projectRoot, commitMessage);
		} catch (Exception e) {
            throw new FesaException("Could not commit " + path.getAbsolutePath(), e);
        }
	}

	public void addSingleDirectory(File projectRoot, File directory)
			throws FesaException {
        LOGGER.debug("Add directory {} in repository", directory);
        String directoryName = directory.getName();
        try {
        	// The directory is passed by name with a trailing separator, so it is resolved
        	// relative to projectRoot.
        	GitUtils.addFile(projectRoot, directoryName + File.separator);
        } catch (Exception e) {
        	throw new FesaException("Could not add directory " + directoryName + " into repository", e);
        }
	}

	
	public void configureSpecificIgnore(File projectRoot) throws FesaException {
		// Nothing to do...
	}

	public List<File> getMissingFiles(File projectRoot) throws FesaException {
        LOGGER.debug("Get missing files for {}", projectRoot.getName());
        
        try {
        	// Each missing file is logged at info level with its absolute path before the list is
        	// returned.
        	List<File> fileList = GitUtils.getMissingFiles(projectRoot);
            LOGGER.info("Missing files:");
            for(File file : fileList){
            	LOGGER.info(file.getAbsolutePath());
            }
        	return fileList;
        } catch (Exception e) {
            throw new FesaException("Could not check status for " + projectRoot.getName(), e);
        }
	}
	
	public void delete(File projectRoot, File repositoryFile)
			throws FesaException {
		try{
			// The file is removed by its bare name without its directory, as add does.
			GitUtils.removeFile(projectRoot, repositoryFile.getName());
		}catch(Exception e){
			throw new FesaException("Error deleting file "+repositoryFile, e);
		}
	}

	@Override
	public void createTag(File projectRoot, ProjectType projectType, String tagName)
			throws FesaException {
		LOGGER.debug("Create tag {} in {}", tagName, projectRoot.getName());
		
		try{
			// The tag is made locally first and then pushed with the stored user name and
			// password, so both steps need credentialProvider set.
			GitUtils.createTag(projectRoot, tagName);
			GitUtils.pushToRemote(projectRoot, credentialProvider.getUserName(), credentialProvider.getPassword());

		} catch (Exception e) {
			throw new FesaException("Error creating tag "+tagName, e);	
		}
		
	}
}
