/*
 * Runs LabRepositoryManager against an in-process Git HTTP server that is started once for the
 * class in a temporary directory, with one account. Each test builds projects in its own temporary
 * workspace, shares or changes them through the manager and then checks the result twice with
 * JGit. It looks at the local clone and at the bare repository on the server. That repository is
 * found under fesa-classes or fesa-deploy-units by project name. The manager is rebuilt before
 * each test with the server URL and a credential provider, and every remote call depends on both.
 */
package cern.fesa.control.repository;

import static org.junit.jupiter.api.Assertions.*;

import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.GitServer;

class LabRepositoryManagerTest {
    /**
     * These are the entries the manager is expected to put in .gitignore, in the order
     * getDefaultIgnoreSettings joins them with newlines. There are seven, so a fresh file gets
     * seven lines.
     */
    private static final String[] IGNORE = { "bin", "build", "precompiled", "generated", "Makefile", "Makefile.dep", ".settings" };
    /**
     * This is the shared tail of the design and deploy XML built below. It closes the information
     * element that each helper string opens and adds the ownership block.
     */
    private static final String INFO = "<fesa-version>7.3.0</fesa-version></information><ownership><creator login=\"someone\"/></ownership>";

    /**
     * This directory is static, so the server repositories last for the whole class, while each
     * test gets its own ws workspace.
     */
    @TempDir
    static Path serverDir;
    private static GitServer server;
    private static String url;

    @TempDir
    Path ws;
    private LabRepositoryManager manager;

    /**
     * The user name and email are fixed, and only the password varies. The tests expect a provider
     * with the wrong password to make pushes fail on the server.
     */
    private static final class Account implements CredentialProvider {
        private final String password;

        Account(String password) {
            this.password = password;
        }

        public String getUserName() {
            return "alice";
        }

        public String getEmail() {
            return "alice@lab.example";
        }

        public String getPassword() {
            return password;
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        // The server accepts the same password that setUp gives the default Account.
        server = new GitServer(serverDir.resolve("server").toFile(), "alice", "secret");
        // Port 0 lets the system pick a free port, and start returns the port actually bound.
        url = "http://127.0.0.1:" + server.start(0);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void setUp() {
        manager = new LabRepositoryManager();
        manager.setRepositoryUrl(url);
        manager.setCredentialProvider(new Account("secret"));
    }

    /**
     * Creates any missing parent directories and returns the written file, so callers can pass it
     * to the manager.
     */
    private File write(String path, String text) throws Exception {
        Path file = ws.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text).toFile();
    }

    /**
     * Writes a minimal design at name/src/name.design with class version 1.0.0 and returns the
     * project root, not the design file.
     */
    private File classProject(String name) throws Exception {
        write(name + "/src/" + name + ".design", "<equipment-model><information><class-name>" + name + "</class-name>"
                + "<class-major-version>1</class-major-version><class-minor-version>0</class-minor-version>"
                + "<class-tiny-version>0</class-tiny-version>" + INFO + "</equipment-model>");
        return ws.resolve(name).toFile();
    }

    private File sharedClass(String name) throws Exception {
        File root = classProject(name);
        manager.shareProject(root, ProjectType.CLASS_PROJECT, false);
        return root;
    }

    /**
     * setMustExist(true) makes build throw when the server holds no such repository, instead of
     * opening an empty one.
     */
    private static Repository bare(String path) throws Exception {
        return new FileRepositoryBuilder().setGitDir(serverDir.resolve("server/" + path).toFile()).setMustExist(true).build();
    }

    /**
     * TreeWalk.forPath returns null when the path is absent from the tree of the HEAD commit, so
     * this checks committed content and not the working tree.
     */
    private static boolean inHead(Repository repo, String path) throws Exception {
        try (TreeWalk walk = TreeWalk.forPath(repo, path, repo.parseCommit(repo.resolve("HEAD")).getTree())) {
            return walk != null;
        }
    }

    private static <T> List<T> toList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }

    @Test
    void shareProjectCommitsAndPushesClassAndDeployUnit() throws Exception {
        File foo = classProject("Foo");
        // The deploy unit names class Foo at 1.0.0, the version classProject gave it, and is
        // shared only after Foo.
        write("Foo_DU/src/Foo_DU.deploy", "<deploy-unit><information><deploy-unit-name>Foo_DU</deploy-unit-name>"
                + "<deploy-unit-major-version>1</deploy-unit-major-version><deploy-unit-minor-version>0</deploy-unit-minor-version>"
                + "<deploy-unit-tiny-version>0</deploy-unit-tiny-version>" + INFO + "<class><class-name>Foo</class-name>"
                + "<class-major-version>1</class-major-version><class-minor-version>0</class-minor-version>"
                + "<class-tiny-version>0</class-tiny-version><device-instance>required</device-instance></class>"
                + "<executable><rt extension=\"_R\"/><server extension=\"_S\"/></executable></deploy-unit>");
        File du = ws.resolve("Foo_DU").toFile();
        manager.shareProject(foo, ProjectType.CLASS_PROJECT, false);
        manager.shareProject(du, ProjectType.DEPLOY_UNIT_PROJECT, false);

        // Each case lists the project folder, the bare repository path on the server and the
        // descriptor that must be committed.
        String[][] cases = { { "Foo", "fesa-classes/Foo.git", "src/Foo.design" },
                { "Foo_DU", "fesa-deploy-units/Foo_DU.git", "src/Foo_DU.deploy" } };
        for (String[] c : cases) {
            File root = ws.resolve(c[0]).toFile();
            try (Git git = Git.open(root)) {
                List<RevCommit> log = toList(git.log().call());
                // Sharing is expected to produce exactly one commit holding everything, including
                // the generated .gitignore and Makefile.specific.
                assertEquals(1, log.size(), c[0]);
                RevCommit commit = log.get(0);
                assertEquals("Initial commit", commit.getFullMessage());
                assertEquals("alice", commit.getAuthorIdent().getName());
                assertEquals("alice@lab.example", commit.getAuthorIdent().getEmailAddress());
                Repository repo = git.getRepository();
                for (String p : new String[] { c[2], ".gitignore", "Makefile.specific" }) {
                    assertTrue(inHead(repo, p), c[0] + " lacks " + p);
                }
                // The Makefile exists on disk but is one of the IGNORE entries, so it must stay
                // out of the commit.
                assertTrue(new File(root, "Makefile").isFile());
                assertFalse(inHead(repo, "Makefile"), "Makefile is ignored");
                assertTrue(Files.readAllLines(root.toPath().resolve(".gitignore")).containsAll(List.of(IGNORE)));
                // A clean status means that every generated file was either committed or ignored.
                assertTrue(git.status().call().isClean(), c[0]);
                try (Repository server = bare(c[1])) {
                    // The server branch pointing at the same commit shows that the share also
                    // pushed.
                    assertEquals(commit, server.parseCommit(server.resolve("refs/heads/" + repo.getBranch())));
                }
            }
        }
        try (Repository repo = Git.open(foo).getRepository()) {
            // Git does not track empty directories, so the class's source folders are expected to
            // be kept through committed .gitkeep files.
            for (String dir : new String[] { "Common", "RealTime/UserCode", "Server/UserCode" }) {
                assertTrue(inHead(repo, "src/Foo/" + dir + "/.gitkeep"), dir);
            }
        }
    }

    @Test
    void projectQueriesFollowTheRemote() throws Exception {
        File plain = classProject("Bar");
        // Before sharing, the folder has no repository, so both queries are false.
        assertFalse(manager.isProjectWorkingCopy(plain));
        assertFalse(manager.doesProjectExist(plain, "Bar", ProjectType.CLASS_PROJECT));
        manager.shareProject(plain, ProjectType.CLASS_PROJECT, false);
        String location = url + "/fesa-classes/Bar.git";
        assertTrue(manager.isProjectWorkingCopy(plain));
        assertTrue(manager.doesProjectExist(plain, "Bar", ProjectType.CLASS_PROJECT));
        // The deploy-unit type looks under fesa-deploy-units, where Bar does not exist.
        assertFalse(manager.doesProjectExist(plain, "Bar", ProjectType.DEPLOY_UNIT_PROJECT));
        assertEquals(location, manager.getProjectsRepositoryLocation(plain, ProjectType.CLASS_PROJECT));
        assertTrue(manager.doesProjectExist(plain, location));
        // The location has to match exactly; the same URL with a trailing slash is reported as
        // absent.
        assertFalse(manager.doesProjectExist(plain, location + "/"));
        String branch = manager.getProjectBranch(plain);
        try (Repository server = bare("fesa-classes/Bar.git")) {
            assertNotNull(server.exactRef("refs/heads/" + branch), branch);
        }
        // a local repository whose remote does not answer is no working copy
        File local = ws.resolve("Local").toFile();
        // This repository is created with no remote at all.
        Git.init().setDirectory(local).call().close();
        assertFalse(manager.isProjectWorkingCopy(local));
    }

    @Test
    void workingCopyOperations() throws Exception {
        File root = sharedClass("Baz");
        assertEquals(List.of(), manager.projectStatus(root));
        File notes = write("Baz/notes.txt", "n");
        File doc = write("Baz/doc/a.txt", "a");
        // Untracked files are listed one by one, including doc/a.txt inside a new folder, rather
        // than the folder itself.
        assertEquals(Set.of(notes, doc), new HashSet<>(manager.projectStatus(root)));
        manager.add(root, new File[] { notes });
        manager.addSingleDirectory(root, doc.getParentFile());
        manager.commit(root, notes, "more", true);
        // Status is empty after committing only notes, so the commit also took doc/a.txt, which
        // addSingleDirectory had staged.
        assertEquals(List.of(), manager.projectStatus(root));
        assertEquals(List.of(), manager.getMissingFiles(root));

        Files.delete(notes.toPath());
        // A deleted tracked file shows up both as missing and in the status.
        assertEquals(List.of(notes), manager.getMissingFiles(root));
        assertEquals(List.of(notes), manager.projectStatus(root));
        File specific = new File(root, "Makefile.specific");
        String original = Files.readString(specific.toPath());
        Files.writeString(specific.toPath(), "changed");
        manager.add(root, new File[] { specific }); // staged: only a checkout from the branch undoes it
        // Checking out the branch from the server brings back the deleted file and also undoes the
        // staged change to Makefile.specific.
        manager.checkout(root, url, root);
        assertEquals("n", Files.readString(notes.toPath()));
        assertEquals(original, Files.readString(specific.toPath()));
        assertEquals(List.of(), manager.projectStatus(root));

        manager.delete(root, notes);
        assertFalse(notes.exists());
        manager.commit(root, notes, "drop notes", false);
        try (Repository repo = Git.open(root).getRepository()) {
            assertFalse(inHead(repo, "notes.txt"));
            assertTrue(inHead(repo, "doc/a.txt"));
        }
        assertEquals(List.of(), manager.getMissingFiles(root));
    }

    @Test
    void tagsAreRemoteBranches() throws Exception {
        File root = sharedClass("Qux");
        Version version = new Version("1.0.0");
        assertFalse(manager.doesTagExist(root, ProjectType.CLASS_PROJECT, version));
        // A tag is created as a branch named after the version and pushed to the server, which the
        // exactRef check below confirms.
        manager.createTag(root, ProjectType.CLASS_PROJECT, "1.0.0");
        assertTrue(manager.doesTagExist(root, ProjectType.CLASS_PROJECT, version));
        assertFalse(manager.doesTagExist(root, ProjectType.CLASS_PROJECT, new Version("2.0.0")));
        try (Repository server = bare("fesa-classes/Qux.git")) {
            assertNotNull(server.exactRef("refs/heads/1.0.0"));
        }
        // Deleting the tag removes the branch both in the local repository and on the server.
        manager.deleteTag(root, ProjectType.CLASS_PROJECT, version, "gone");
        assertFalse(manager.doesTagExist(root, ProjectType.CLASS_PROJECT, version));
        try (Repository local = Git.open(root).getRepository(); Repository server = bare("fesa-classes/Qux.git")) {
            assertNull(local.exactRef("refs/heads/1.0.0"));
            assertNull(server.exactRef("refs/heads/1.0.0"));
        }
    }

    @Test
    void ignoreSettings() throws Exception {
        assertEquals(String.join("\n", IGNORE), manager.getDefaultIgnoreSettings());
        File fresh = ws.resolve("Fresh").toFile();
        fresh.mkdirs();
        // A folder with no .gitignore counts as not configured.
        assertFalse(manager.isIgnoreConfigured(fresh));
        manager.configureIgnore(fresh);
        // A fresh file holds exactly the seven entries, in order.
        assertEquals(List.of(IGNORE), Files.readAllLines(fresh.toPath().resolve(".gitignore")));
        assertTrue(manager.isIgnoreConfigured(fresh));

        // an existing file keeps its lines and gets only the entries it lacks; "build/" is not "build"
        File partial = write("Partial/.gitignore", "bin\nbuild/\n*.o").getParentFile();
        assertFalse(manager.isIgnoreConfigured(partial));
        manager.configureIgnore(partial, "ignored");
        List<String> lines = Files.readAllLines(partial.toPath().resolve(".gitignore"));
        // The lines already in the file stay first and unchanged.
        assertEquals(List.of("bin", "build/", "*.o"), lines.subList(0, 3));
        for (String entry : IGNORE) {
            // Each entry appears exactly once, so bin, which was already present, is not added
            // again.
            assertEquals(1, lines.stream().filter(entry::equals).count(), entry);
        }
        // 3 existing lines plus 6 added entries (every entry except bin) gives 9.
        assertEquals(9, lines.size(), lines.toString());
        assertTrue(manager.isIgnoreConfigured(partial));
    }

    @Test
    void credentialsAreCheckedByTheServer() throws Exception {
        File root = sharedClass("Cred");
        // The tests expect isUserAuthenticated to report the outcome of the latest checkCredential
        // call, which is true here and false after the wrong password.
        manager.checkCredential(root, "alice", "secret");
        assertTrue(manager.isUserAuthenticated(root, "Cred"));
        manager.checkCredential(root, "alice", "wrong");
        assertFalse(manager.isUserAuthenticated(root, "Cred"));

        manager.setCredentialProvider(new Account("wrong"));
        // With the wrong password the push of the new branch is refused and surfaces as a
        // FesaException, and the check below shows no tag was left on the server.
        assertThrows(FesaException.class, () -> manager.createTag(root, ProjectType.CLASS_PROJECT, "2.0.0"));
        assertFalse(manager.doesTagExist(root, ProjectType.CLASS_PROJECT, new Version("2.0.0")));
    }
}
