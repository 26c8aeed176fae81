package cern.fesa.control.repository;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The git operations of the repository manager, on JGit. A project folder is a git working tree
 * whose remote "origin" is the project's repository on the git server. The credentials last given
 * (to checkCredentials or a push) are kept for the calls that are given none.
 */
public final class GitUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(GitUtils.class);

    private static final String REMOTE = "origin";
    private static final String GITIGNORE = ".gitignore";

    private static String lastUserName;
    private static String lastPassword;

    private GitUtils() {
    }

    private static Git open(File projectRoot) throws FesaException {
        try {
            return Git.open(projectRoot);
        } catch (IOException e) {
            throw new FesaException(projectRoot + " is not a git working tree", e);
        }
    }

    private static UsernamePasswordCredentialsProvider credentials(String userName, String password) {
        lastUserName = userName;
        lastPassword = password;
        return new UsernamePasswordCredentialsProvider(userName, password == null ? "" : password);
    }

    public static Repository initGitRepository(File projectRoot) throws GitAPIException {
        try (Git git = Git.init().setDirectory(projectRoot).call()) {
            return git.getRepository();
        }
    }

    public static void setUserInfo(File projectRoot, String userName, String email) throws FesaException, IOException {
        try (Git git = open(projectRoot)) {
            StoredConfig config = git.getRepository().getConfig();
            config.setString("user", null, "name", userName);
            config.setString("user", null, "email", email);
            config.save();
        }
    }

    /**
     * "name &lt;email&gt;" as the project's git configuration holds it.
     */
    public static String getUserInfo(File projectRoot) throws FesaException {
        try (Git git = open(projectRoot)) {
            StoredConfig config = git.getRepository().getConfig();
            String userInfo = config.getString("user", null, "name") + " <" + config.getString("user", null, "email") + ">";
            LOGGER.debug("Git user of {}: {}", projectRoot.getName(), userInfo);
            return userInfo;
        }
    }

    public static void configureGitIgnoreSettings(File projectRoot) throws IOException {
        configureIgnore(projectRoot);
    }

    /**
     * Appends to .gitignore, which is created when missing, the repository manager's ignore
     * entries that it lacks.
     */
    public static void configureIgnore(File projectRoot) throws IOException {
        File gitIgnore = new File(projectRoot, GITIGNORE);
        String text = gitIgnore.exists() ? new String(Files.readAllBytes(gitIgnore.toPath()), StandardCharsets.UTF_8) : "";
        List<String> lines = Arrays.asList(text.split("\\R"));
        StringBuilder missing = new StringBuilder();
        for (String entry : LabRepositoryManager.IGNORE.split("\n")) {
            if (!lines.contains(entry)) {
                missing.append(entry).append('\n');
            }
        }
        if (!text.isEmpty() && !text.endsWith("\n")) {
            text += "\n";
        }
        Files.write(gitIgnore.toPath(), (text + missing).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stages a path of the project: relative to the project folder, or absolute inside it. "." or a
     * folder stages all that it holds; a path that matches nothing stages nothing.
     */
    public static void addFile(File projectRoot, String path) throws FesaException, GitAPIException {
        String pattern = path;
        if (new File(path).isAbsolute()) {
            pattern = projectRoot.getAbsoluteFile().toPath().relativize(new File(path).toPath()).toString();
        }
        pattern = pattern.replace(File.separatorChar, '/');
        while (pattern.endsWith("/") || pattern.endsWith("/.")) {
            pattern = pattern.substring(0, pattern.lastIndexOf('/'));
        }
        if (pattern.isEmpty()) {
            pattern = ".";
        }
        try (Git git = open(projectRoot)) {
            git.add().addFilepattern(pattern).call();
        }
    }

    /**
     * Removes the file from the working tree and stages its removal.
     */
    public static void removeFile(File projectRoot, String path) throws FesaException, GitAPIException {
        try (Git git = open(projectRoot)) {
            git.rm().addFilepattern(path.replace(File.separatorChar, '/')).call();
        }
    }

    public static void commit(File projectRoot, String message) throws FesaException, GitAPIException {
        try (Git git = open(projectRoot)) {
            git.commit().setMessage(message).call();
        }
    }

    private static List<File> files(File projectRoot, Collection<String> paths) {
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            files.add(new File(projectRoot, path));
        }
        return files;
    }

    /**
     * The files that differ from the last commit: staged, changed, missing, untracked or in
     * conflict.
     */
    public static List<File> getStatus(File projectRoot) throws FesaException, GitAPIException {
        try (Git git = open(projectRoot)) {
            Status status = git.status().call();
            Set<String> paths = new LinkedHashSet<>();
            paths.addAll(status.getAdded());
            paths.addAll(status.getChanged());
            paths.addAll(status.getRemoved());
            paths.addAll(status.getModified());
            paths.addAll(status.getMissing());
            paths.addAll(status.getUntracked());
            paths.addAll(status.getConflicting());
            LOGGER.debug("Status of {}: {}", projectRoot.getName(), paths);
            return files(projectRoot, paths);
        }
    }

    public static List<File> getUntrackedFiles(File projectRoot) throws FesaException, GitAPIException {
        try (Git git = open(projectRoot)) {
            return files(projectRoot, git.status().call().getUntracked());
        }
    }

    /**
     * The files that git keeps and the working tree lacks.
     */
    public static List<File> getMissingFiles(File projectRoot) throws FesaException, GitAPIException {
        try (Git git = open(projectRoot)) {
            return files(projectRoot, git.status().call().getMissing());
        }
    }

    /**
     * Restores the files of the working tree from the current branch.
     */
    public static void checkout(File projectRoot) throws FesaException, GitAPIException {
        try (Git git = open(projectRoot)) {
            git.checkout().setStartPoint(Constants.HEAD).setAllPaths(true).call();
        }
    }

    public static String getCurrentBranch(File projectRoot) throws FesaException, IOException {
        try (Git git = open(projectRoot)) {
            return git.getRepository().getBranch();
        }
    }

    /**
     * Sets the address of the remote "origin".
     */
    public static void configureGitRemoteSettings(File projectRoot, String url) throws FesaException, IOException {
        try (Git git = open(projectRoot)) {
            StoredConfig config = git.getRepository().getConfig();
            config.setString("remote", REMOTE, "url", url);
            config.setString("remote", REMOTE, "fetch", "+refs/heads/*:refs/remotes/" + REMOTE + "/*");
            config.save();
        }
    }

    /**
     * The address of the remote "origin", or null.
     */
    public static String getRemoteRepositoryURL(File projectRoot) throws FesaException {
        try (Git git = open(projectRoot)) {
            return git.getRepository().getConfig().getString("remote", REMOTE, "url");
        }
    }

    /**
     * The path of the project's git folder.
     */
    public static String getLocalGitDirectory(File projectRoot) {
        return new File(projectRoot, Constants.DOT_GIT).getAbsolutePath();
    }

    public static boolean isValidLocalRepository(URIish gitDirectory) {
        try (Repository repository = new FileRepositoryBuilder().setGitDir(new File(gitDirectory.getPath()))
                .setMustExist(true).build()) {
            return repository.getObjectDatabase().exists();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Whether a repository answers at the address; reading needs no account.
     */
    public static boolean isValidRemoteRepository(URIish remoteUrl) {
        try {
            Git.lsRemoteRepository().setRemote(remoteUrl.toString()).call();
            return true;
        } catch (GitAPIException e) {
            LOGGER.debug("No repository at {}: {}", remoteUrl, e.getMessage());
            return false;
        }
    }

    /**
     * The branches of the project's remote, by short name.
     */
    public static List<String> listAllRemoteBranches(File projectRoot) throws FesaException {
        try (Git git = open(projectRoot)) {
            List<String> branches = new ArrayList<>();
            for (Ref ref : git.lsRemote().setRemote(REMOTE).setHeads(true).call()) {
                branches.add(Repository.shortenRefName(ref.getName()));
            }
            return branches;
        } catch (GitAPIException e) {
            throw new FesaException("Could not list the remote branches of " + projectRoot.getName(), e);
        }
    }

    /**
     * Pushes every branch to the remote "origin".
     */
    public static void pushToRemote(File projectRoot, String userName, String password) throws FesaException, GitAPIException {
        try (Git git = open(projectRoot)) {
            check(git.push().setRemote(REMOTE).setPushAll().setCredentialsProvider(credentials(userName, password)).call());
        }
    }

    /**
     * Pushes to a repository the server does not hold yet; the server creates it on the push.
     */
    public static void createRemoteAndPush(File projectRoot, ProjectType projectType, String url, String userName,
            String password) throws FesaException, GitAPIException, IOException {
        LOGGER.info("Creating {} repository {}", projectType, url);
        configureGitRemoteSettings(projectRoot, url);
        pushToRemote(projectRoot, userName, password);
    }

    private static void check(Iterable<PushResult> results) throws FesaException {
        for (PushResult result : results) {
            for (RemoteRefUpdate update : result.getRemoteUpdates()) {
                if (update.getStatus() != RemoteRefUpdate.Status.OK && update.getStatus() != RemoteRefUpdate.Status.UP_TO_DATE) {
                    throw new FesaException("Push of " + update.getRemoteName() + " refused: " + update.getStatus()
                            + (update.getMessage() == null ? "" : " " + update.getMessage()));
                }
            }
        }
    }

    /**
     * Makes a branch of that name at the current commit.
     */
    public static void createTag(File projectRoot, String name) throws FesaException, GitAPIException {
        try (Git git = open(projectRoot)) {
            git.branchCreate().setName(name).call();
        }
    }

    /**
     * Deletes the branch here and, when remote is set, on the remote with the credentials last
     * given.
     */
    public static void deleteBranch(File projectRoot, String name, boolean remote) throws FesaException {
        try (Git git = open(projectRoot)) {
            git.branchDelete().setBranchNames(name).setForce(true).call();
            if (remote) {
                check(git.push().setRemote(REMOTE).setRefSpecs(new RefSpec(":" + Constants.R_HEADS + name))
                        .setCredentialsProvider(credentials(lastUserName, lastPassword)).call());
            }
        } catch (GitAPIException e) {
            throw new FesaException("Could not delete branch " + name + " of " + projectRoot.getName(), e);
        }
    }

    /**
     * Whether the server takes pushes from this account at the address.
     */
    public static boolean checkCredentials(File projectRoot, String url, String userName, String password) {
        UsernamePasswordCredentialsProvider provider = credentials(userName, password);
        try (Repository repository = Git.open(projectRoot).getRepository();
                Transport transport = Transport.open(repository, new URIish(url))) {
            transport.setCredentialsProvider(provider);
            transport.openPush().close();
            return true;
        } catch (Exception e) {
            LOGGER.debug("Credentials of {} refused at {}: {}", userName, url, e.getMessage());
            return false;
        }
    }

    /**
     * Checks the credentials last given against the project's remote; false when none were given.
     */
    public static boolean checkCredentials(File projectRoot) {
        if (lastUserName == null) {
            return false;
        }
        try {
            return checkCredentials(projectRoot, getRemoteRepositoryURL(projectRoot), lastUserName, lastPassword);
        } catch (FesaException e) {
            return false;
        }
    }
}
