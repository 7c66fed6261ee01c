/*
 * Checks the game-box download layer on its own: ThreadDAOImple's record keeping, and
 * DownloadService fetching a file from a local HTTP server. The first test walks records through
 * insert, update, query and delete. The second starts the service directly, then idles the main
 * looper while polling broadcasts for the end. It then compares the saved file and the record with
 * the served bytes, and checks that progress broadcasts rise to 100.
 */
package com.valrevia.gamebox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valrevia.gamebox.db.ThreadDAO;
import com.valrevia.gamebox.db.ThreadDAOImple;
import com.valrevia.gamebox.entity.FileInfo;
import com.valrevia.gamebox.entity.ThreadInfo;
import com.valrevia.gamebox.service.DownloadService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class GameBoxDownloadTest {

    @Test
    public void threadDaoKeepsDownloadRecords() throws Exception {
        ThreadDAO dao = new ThreadDAOImple(RuntimeEnvironment.getApplication());
        dao.insertThread(new ThreadInfo(0, "http://h/a.apk", "a.pkg", "/x/a.apk", 0, 100, 0, "i", "A"));
        // A URL containing a single quote checks that lookups keyed by URL handle it.
        dao.insertThread(new ThreadInfo(0, "http://h/b'c.apk", "b.pkg", "/x/b.apk", 5, 50, 0, "i", "B"));
        // Both records count as running before either is marked downloaded.
        assertEquals(2, dao.getRuningDownTask().size());
        // Marks a as finished at 100 with isDownloaded 1, leaving only b unfinished.
        dao.updateThread("http://h/a.apk", 100, 100, 1);
        ThreadInfo a = dao.queryThreads("http://h/a.apk").get(0);
        assertEquals(1, a.getIsDownloaded());
        assertEquals(100, a.getFinished());
        List<ThreadInfo> unEnd = dao.queryThreadUnEnd();
        assertEquals(1, unEnd.size());
        // ThreadInfo.toString is parsed as JSON with url and id fields, and the id is then used
        // for the delete by id.
        JSONObject b = new JSONObject(unEnd.get(0).toString());
        assertEquals("http://h/b'c.apk", b.getString("url"));
        dao.deleteThreadById(b.getString("id"));
        dao.deleteThread("http://h/a.apk");
        assertTrue(dao.queryThreads("http://h/a.apk").isEmpty());
        assertTrue(dao.queryThreadUnEnd().isEmpty());
    }

    @Test
    public void serviceDownloadsFileWithProgressInDb() throws Exception {
        // 200 × 1024 = 204800 bytes from seed 7, so every run serves the same body and the byte
        // comparison is repeatable.
        final byte[] body = new byte[200 * 1024];
        new Random(7).nextBytes(body);
        // Port 0 takes a free local port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/box.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Content length is set to the body size, so the response has a fixed length.
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/box.apk";
            Intent intent = new Intent(app, DownloadService.class).setAction("ACTION_START")
                    .putExtra("fileInfo", new FileInfo(0, url, "box.apk", "com.nutgame.app", 0, 0, "icon", "盒子"));
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            Intent end = null;
            // Up to 200 rounds of 50 ms, 10 seconds in all. The main looper is idled each round so
            // posted broadcasts get sent.
            for (int i = 0; i < 200 && end == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // Every broadcast so far is scanned each round, so the end intent is found
                // wherever it sits in the list.
                for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                    if ("ACTION_DOWNLOADEND".equals(sent.getAction())) {
                        end = sent;
                    }
                }
            }
            assertNotNull(end);
            assertEquals(url, end.getStringExtra("downUrl"));
            assertEquals("com.nutgame.app", end.getStringExtra("packageName"));
            ThreadInfo info = new ThreadDAOImple(app).queryThreads(url).get(0);
            assertEquals(1, info.getIsDownloaded());
            assertEquals(body.length, info.getEnd());
            assertEquals(body.length, info.getFinished());
            assertArrayEquals(body, Files.readAllBytes(new File(info.getSavePath()).toPath()));
            float last = -1;
            int updates = 0;
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("ACTION_UPDATE".equals(sent.getAction())) {
                    // finished must never decrease across ACTION_UPDATE broadcasts, and the last
                    // one must be exactly 100.
                    assertTrue(sent.getFloatExtra("finished", -1) >= last);
                    last = sent.getFloatExtra("finished", -1);
                    updates++;
                }
            }
            // More than two updates show that progress was reported during the download, not only
            // at its end.
            assertTrue(updates > 2);
            assertEquals(100f, last, 0f);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
