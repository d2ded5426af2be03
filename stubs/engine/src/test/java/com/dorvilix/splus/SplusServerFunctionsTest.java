package com.dorvilix.splus;

import static org.junit.Assert.*;

import com.dorvilix.splus.eclipse.server.UiProperties;
import com.dorvilix.splus.eclipse.server.util.RemoteResults;
import com.dorvilix.splus.util.StringUtilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jobserver.JobServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine stand-in's splusserver package (R/splusserver) through the pipe session: the
 * splusServer.* calls as part 005's RemoteUtils builds them from its ui.properties, run by part
 * 006's clients in this JVM against the job-server stand-in started here, and read back with
 * 005's RemoteResults. Shares the engine of SplusSessionImplTest (one engine per JVM).
 */
public class SplusServerFunctionsTest {
    static JobServer server;
    static String url;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("jobserver.users", "test:test");
        server = JobServer.start(0);
        url = "http://localhost:" + server.getPort();
        SplusSessionImplTest.start();
        assertFalse(query(UiProperties.getString("MonitorJobsDialog.SplusFunction_Library_SPXML")).hasError());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static SplusDataResult query(String s) throws Exception {
        return SplusSessionImplTest.session.evalDataQuery(s);
    }

    /** RemoteUtils' call of function fn: the key's Call_Server text, then each argument after its key's text. */
    static String call(String fn, String... keysAndArgs) {
        String prefix = "RemoteUtils.SplusFunction_" + fn + "_";
        StringBuilder b = new StringBuilder(UiProperties.getString(prefix + "Call_Server")).append(esc(url));
        for (int i = 0; i < keysAndArgs.length; i += 2)
            b.append(UiProperties.getString(prefix + keysAndArgs[i])).append(keysAndArgs[i + 1]);
        return b.append(UiProperties.getString(prefix + "Suffix")).toString();
    }

    static String esc(String s) {
        return StringUtilities.escapeSpecialCharacters(s);
    }

    static RemoteResults getJob(String jobId) throws Exception {
        return new RemoteResults(query(call("QueryExpressionService", "Username", "test", "Password", "test", "JobId", jobId)));
    }

    @Test
    public void runRemotelyThenMonitorTheJob() throws Exception {
        String code = "# submitted\nx <- c(3, 1, 2)\nsort(x)";
        String wrapped = UiProperties.getString("RemoteUtils.SplusFunction_SourcePrefix") + esc(code)
            + UiProperties.getString("RemoteUtils.SplusFunction_SourceSuffix");
        SplusDataResult submitted = query(call("ExpressionService", "Username", "test", "Password", "test",
                                               "ExpressionString", wrapped, "Async", "T"));
        assertFalse(submitted.getError(), submitted.hasError());
        RemoteResults job = new RemoteResults(submitted);
        assertTrue(job.constructInput(code).contains("Job Id: " + job.jobId));

        RemoteResults done = getJob(job.jobId);
        for (int i = 0; i < 100 && !"Done".equals(done.status); i++) {
            Thread.sleep(200);
            done = getJob(job.jobId);
        }
        assertEquals("Done", done.status);
        assertTrue(done.constructOutput(), done.constructOutput().endsWith("\n\n[1] 1 2 3"));
        assertTrue(done.resultsDir, done.resultsDir.startsWith(url + "/SplusServer/webdav/"));

        RemoteResults[] jobs = RemoteResults.getRemoteResults(
            query(call("GetJobs", "Username", "test", "Password", "test")).getStringData());
        assertTrue(jobs.length > 0);
        assertEquals(job.jobId, jobs[jobs.length - 1].jobId);
        assertEquals("test", jobs[jobs.length - 1].createdBy);
    }

    @Test
    public void uploadListAndDownloadFiles() throws Exception {
        File local = tmp.newFile("data.txt");
        Files.write(local.toPath(), "1 2 3\n".getBytes(StandardCharsets.UTF_8));
        String folder = url + "/SplusServer/webdav";
        SplusDataResult up = query(call("UploadFile", "Username", "test", "Password", "test",
                                        "RemoteDest", esc(folder + "/data.txt"), "LocalLoc", esc(local.getPath())));
        assertTrue(up.getBooleanData()[0]);
        String[] files = query(call("GetFolderContents", "Username", "test", "Password", "test",
                                    "RemoteLoc", esc(folder))).getStringData();
        assertTrue(Arrays.toString(files), Arrays.asList(files).contains("data.txt"));
        File back = new File(tmp.getRoot(), "back.txt");
        SplusDataResult down = query(call("DownloadFile", "Username", "test", "Password", "test",
                                          "RemoteLoc", esc(folder + "/data.txt"), "LocalDest", esc(back.getPath())));
        assertTrue(down.getBooleanData()[0]);
        assertEquals("1 2 3\n", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
        assertFalse(query(call("DownloadFile", "Username", "test", "Password", "test", "RemoteLoc",
                               esc(folder + "/none.txt"), "LocalDest", esc(back.getPath()))).getBooleanData()[0]);
    }

    @Test
    public void resultSavedAsAnObject() throws Exception {
        RemoteResults job = new RemoteResults(query("splusServer.eval(server=\"" + esc(url)
            + "\", username=\"test\", password=\"test\", expression=c(a = 2L, b = 5L), async=F)"));
        assertEquals("Done", job.status);
        SplusDataResult saved = query("{\n" + UiProperties.getString("MonitorJobsDialog.SplusFunction_Library_SPXML")
            + "\nsaved <- " + UiProperties.getString("MonitorJobsDialog.SplusFunction_ParseXmlString_Call")
            + esc(job.resultSpxml) + UiProperties.getString("MonitorJobsDialog.SplusFunction_ParseXmlString_Suffix") + "\n}");
        assertFalse(saved.getError(), saved.hasError());
        assertArrayEquals(new long[] {2, 5}, query("saved").getLongData());
        assertArrayEquals(new String[] {"a", "b"}, query("names(saved)").getStringData());
    }

    @Test
    public void refusedLoginIsAnError() throws Exception {
        SplusDataResult r = query(call("ExpressionService", "Username", "test", "Password", "wrong",
                                       "ExpressionString", "1", "Async", "T"));
        assertTrue(r.hasError());
        assertTrue(r.getError(), r.getError().contains("Invalid credentials"));
    }
}
