package com.calvotor.sdk.agent.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.handler.helper.SGConfigurationHelper;
import com.calvotor.sdk.agent.listener.SGConfigurationListener;
import com.calvotor.sdk.util.SGSharedVars;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.AgentServer;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SGConfigurationHandlerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the test thread polls and copies this list while the listener appends
     * to it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final SGConfigurationListener listener = new SGConfigurationListener() {
        @Override
        public void onDownloadInProgress() {
            heard.add("in progress");
        }

        @Override
        public void onDownloadSuccess() {
            heard.add("success");
        }

        @Override
        public void onError(String description) {
            heard.add("error " + description);
        }
    };
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AgentServer.install(server);
        AgentServer.reset();
    }

    @After
    public void tearDown() throws InterruptedException {
        finished();
    }

    /** The last download has let go of its in-progress flag (it does so after the callback). */
    private static void finished() throws InterruptedException {
        // Waits while the flag is true, for up to 300 × 50 ms (15 s). It returns quietly even if
        // the flag stays set.
        for (int i = 0; i < 300 && SGConfigurationHelper.isCompleted.get(); i++) {
            Thread.sleep(50);
        }
    }

    /** What the listener has heard, once it is count things or 15 s have passed. */
    public static List<String> await(List<String> heard, int count) throws InterruptedException {
        // Returns a copy, so later callbacks cannot change the list a test asserts on. On timeout
        // the copy is shorter than count, and the assertion fails showing what was heard.
        for (int i = 0; i < 300 && heard.size() < count; i++) {
            Thread.sleep(50);
        }
        return new ArrayList<>(heard);
    }

    /** How many of this process's open files are the given file (Linux). */
    private static long openHandles(File file) throws IOException {
        // toRealPath resolves symlinks, so the path compares equal to the targets read from
        // /proc/self/fd. It throws if the file does not exist.
        Path path = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // A descriptor that closes or cannot be read between listing and reading
                    // counts as not matching.
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void configurationComesOverHttpsAndItsValuesAreRead() throws Exception {
        SGAgent.init(app);
        // The key is "segaparams" followed by the stored sg_gameid. Its 16-byte MD5 digest is used
        // as an AES-128 key, so getVal is expected to turn the ciphertext back into "blue".
        String key = "segaparams" + new SGSharedVars(app).getKey("sg_gameid");
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
        // Version 2 of the configuration, whose global colour is the hex text of the AES
        // ciphertext of "blue".
        AgentServer.putConfiguration(2, "{\"global\":{\"colour\":\"" + HexFormat.of().formatHex(aes.doFinal("blue".getBytes())) + "\"}}");
        // only the https server answers
        List<?> running = (List<?>) System.getProperties().remove("stubs.server.running");
        ((HttpServer) running.get(0)).stop(0);
        // Server 0 is already stopped, so a success shows the download came from server 1. The
        // finally block stops that server as well and starts a fresh StandInServer, so later tests
        // have servers again.
        try {
            SGAgent.downloadConfiguration(listener);
            assertEquals("[success]", await(heard, 1).toString());
        } finally {
            ((HttpServer) running.get(1)).stop(0);
            StandInServer.start();
        }
        // The configuration's version, 2, is stored under content_ver.
        assertEquals(2, new SGSharedVars(app).getIntKey("content_ver"));
        assertEquals("blue", new SGConfigurationHandler(app).getVal(new SGSharedVars(app), "colour", "b"));
        // No descriptor for the configuration file may remain open after the download and the
        // read.
        assertEquals(0, openHandles(app.getFileStreamPath("sg_configurationFile")));
    }

    @Test
    public void fileBasedConfigurationIsStoredWithItsVersionThenUnchanged() throws Exception {
        // Turns the file_based metadata flag on before init. With it on, the test expects the raw
        // body to be stored in sg_configurationFile.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("com.calvotor.sdk.file_based", true);
        SGAgent.init(app);
        AgentServer.putConfiguration(5, "{\"global\":{}}");
        SGAgent.downloadConfiguration(listener);
        assertEquals("[success]", await(heard, 1).toString());
        assertEquals(5, new SGSharedVars(app).getIntKey("content_ver"));
        assertEquals("{\"global\":{}}", new String(Files.readAllBytes(app.getFileStreamPath("sg_configurationFile").toPath())));
        // The temporary .tmp file must not remain after the write.
        assertTrue(!app.getFileStreamPath("sg_configurationFile.tmp").exists());

        // the client now has version 5: the server answers 204 and nothing changes
        finished();
        // Same version 5 with a different body. The stored file keeps the old body, and the
        // listener still hears success.
        AgentServer.putConfiguration(5, "{\"global\":{\"k\":\"v\"}}");
        SGAgent.downloadConfiguration(listener);
        assertEquals("[success, success]", await(heard, 2).toString());
        assertEquals("{\"global\":{}}", new String(Files.readAllBytes(app.getFileStreamPath("sg_configurationFile").toPath())));
    }

    @Test
    public void aSecondDownloadWhileOneRunsIsInProgress() throws Exception {
        SGAgent.init(app);
        CountDownLatch reached = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The route blocks the first download inside the server until release opens, for at most 5
        // s, so the second call is made while the first is still running.
        server.route("gc.example", "/sgc", request -> {
            reached.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            return StandInServer.Response.status(204);
        });
        try {
            SGAgent.downloadConfiguration(listener);
            assertTrue(reached.await(5, TimeUnit.SECONDS));
            SGAgent.downloadConfiguration(listener);
            // The second call is answered at once with "in progress", before the first download
            // has its response.
            assertEquals("[in progress]", heard.toString());
            release.countDown();
            assertEquals("[in progress, success]", await(heard, 2).toString());
        } finally {
            release.countDown();
            // Runs even after a failed assertion, so the blocked handler is freed and the server
            // is installed again.
            AgentServer.install(server);
        }
        // back to back: the second call answers at once and the server sees one download
        finished();
        heard.clear();
        // Counts the requests made so far; the two back-to-back calls below must add exactly one.
        int requests = server.log().size();
        SGAgent.downloadConfiguration(listener);
        SGAgent.downloadConfiguration(listener);
        assertEquals("[in progress, success]", await(heard, 2).toString());
        assertEquals(requests + 1, server.log().size());
    }

    @Test
    public void failedDownloadsAreReported() throws Exception {
        SGAgent.init(app);
        // A 500 reply ends the download with the generic failure text.
        server.route("gc.example", "/sgc", request -> StandInServer.Response.status(500));
        try {
            SGAgent.downloadConfiguration(listener);
            assertEquals("[error Failed to download Configuration]", await(heard, 1).toString());
        } finally {
            AgentServer.install(server);
        }
        finished();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the download reports that no network is available.
        shadowOf(cm).setActiveNetworkInfo(null);
        SGAgent.downloadConfiguration(listener);
        // Index 1, because index 0 still holds the first error of this test.
        assertEquals("error No network available, please try later.", await(heard, 2).get(1));
    }
}
