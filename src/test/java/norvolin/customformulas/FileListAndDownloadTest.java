package norvolin.customformulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests bulk import of exported group files and downloads of groups. A local HTTP server serves
 * the files under stubs/hub, and the app's HubUrl preference is pointed at it. export writes .cf
 * files into the external files folder for the import list to find. Downloads run off the main
 * thread, so waitFor polls while idling the looper until a condition such as a toast or the loaded
 * catalog appears.
 */
public class FileListAndDownloadTest extends AppTest {

    /**
     * One server per test, stopped after it even when the test fails.
     */
    HttpServer hub;

    @After
    public void stopHub() {
        if (hub != null) hub.stop(0);
    }

    /** Serves stubs/hub on this machine and points the app's HubUrl at it. */
    void serveHub(MainActivity main) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for HubUrl.
        hub = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hub.createContext("/", exchange -> {
            // The request path is resolved under stubs/hub relative to the working directory.
            File file = new File("stubs/hub", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file answers 404. A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        hub.start();
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("HubUrl", "http://127.0.0.1:" + hub.getAddress().getPort() + "/").commit();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Waits at most 500 × 20 ms = 10 s. Idling on each pass lets results posted back to the
        // main thread arrive, and a timeout fails the test at the final assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Serves the hub and opens the download screen once its catalog is read. */
    DownloadActivity openDownload(MainActivity main) throws Exception {
        serveHub(main);
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Download from web");
        final DownloadActivity screen = follow(main, DownloadActivity.class);
        // A non-null categories field signals that the catalog has been read.
        waitFor(() -> screen.categories != null);
        return screen;
    }

    static FileListActivity openFileList(MainActivity main) {
        click(main, R.id.buttonEditFormulaGroups);
        chooseItem("Import multiple");
        return follow(main, FileListActivity.class);
    }

    static void export(MainActivity main, String group, String file) throws Exception {
        MySQLiteHelper db = new MySQLiteHelper(main);
        // Searches only the main screen's current category. A name that is not found writes no
        // file.
        for (FormulaGroup fg : db.getAllFormulaGroupsForCategory(main.currentCategoryID, false))
            if (fg.getName().equals(group)) {
                PrintStream out = new PrintStream(new File(main.getExternalFilesDir(null), file));
                db.exportFormulaGroup(fg.getFormulaGroupID(), out);
                out.close();
            }
    }

    static List<String> groupNames(MainActivity main) {
        List<String> names = new ArrayList<String>();
        for (FormulaGroup fg : new MySQLiteHelper(main).getAllFormulaGroupsForCategory(main.currentCategoryID, false))
            names.add(fg.getName());
        return names;
    }

    @Test
    public void importTwoTickedFiles() throws Exception {
        MainActivity main = launchMain();
        export(main, "Slope percentage", "slope.cf");
        export(main, "Compound interest", "interest.cf");
        FileListActivity screen = openFileList(main);
        // The title counts ticked files against all files listed.
        assertEquals("Choose file(s) : 0 of 2", screen.getTitle().toString());
        click(screen, R.id.buttonSelectAll);
        assertEquals("Choose file(s) : 2 of 2", screen.getTitle().toString());
        click(screen, R.id.buttonImport);
        assertEquals("Are you sure you want to import the 2 ticked items ?", message());
        ok();
        assertEquals("2 files imported.", toast());
        assertTrue(screen.isFinishing());
        // The assertion expects both imported groups after the three existing ones, with Compound
        // interest before Slope percentage.
        assertEquals(list("Slope percentage", "Compound interest", "Point scale factor", "Compound interest", "Slope percentage"),
                groupNames(main));
    }

    @Test
    public void fileListTicksPropertiesAndNothingTicked() throws Exception {
        MainActivity main = launchMain();
        export(main, "Slope percentage", "slope.cf");
        FileListActivity screen = openFileList(main);
        click(screen, R.id.buttonSelectAll);
        // A second Select all unticks everything again.
        click(screen, R.id.buttonSelectAll);
        assertEquals("Choose file(s) : 0 of 1", screen.getTitle().toString());
        click(screen, R.id.buttonImport);
        assertEquals("No items are ticked.", toast());

        row(screen, "slope.cf").performClick();
        idle();
        assertEquals("File properties", shadowOf(dialog()).getTitle().toString());
        long size = new File(main.getExternalFilesDir(null), "slope.cf").length();
        assertTrue(message().startsWith("NAME: slope.cf\n\nDATE: "));
        // The properties message ends with the file's byte length, so it must match the real file
        // size.
        assertTrue(message().endsWith("\n\nSIZE: " + size + " bytes"));
    }

    @Test
    public void filterShowsMatchingNames() throws Exception {
        MainActivity main = launchMain();
        export(main, "Slope percentage", "slope.cf");
        export(main, "Compound interest", "interest.cf");
        FileListActivity screen = openFileList(main);
        // FilterList is called directly and asks for the text in a one-field dialog.
        screen.FilterList();
        assertEquals(android.view.View.VISIBLE, dialog().findViewById(R.id.editTextName).getVisibility());
        enter("slope");
        // m_fileList holds only the names that match, here just slope.cf.
        assertEquals(list("slope.cf"), screen.m_fileList);
        screen.FilterList();
        enter("none");
        assertEquals("There are no matching files in " + main.getExternalFilesDir(null).getPath(), toast());
        assertTrue(screen.m_fileList.isEmpty());
    }

    @Test
    public void emptyFolderHasNoFiles() {
        MainActivity main = launchMain();
        openFileList(main);
        assertEquals("There are no files in " + main.getExternalFilesDir(null).getPath(), toast());
    }

    @Test
    public void downloadFillsTheSpinnersAndImportsAGroup() throws Exception {
        MainActivity main = launchMain();
        DownloadActivity screen = openDownload(main);
        assertEquals(list("Geometry", "Physics"), spinnerItems(screen, R.id.spinnerCategory));
        // The member spinner lists the members of the selected category, first Geometry, then
        // Physics after the change.
        assertEquals(list("Rectangle", "Circle"), spinnerItems(screen, R.id.spinnerMember));
        select(screen, R.id.spinnerCategory, "Physics");
        assertEquals(list("Kinetic energy", "Ohm's law"), spinnerItems(screen, R.id.spinnerMember));

        select(screen, R.id.spinnerMember, "Ohm's law");
        click(screen, R.id.buttonDownload);
        waitFor(() -> "\"Ohm's law\" imported".equals(toast()));
        // The downloaded file is kept under Downloads in the external files folder, and the group
        // is added after the three existing ones.
        assertTrue(new File(main.getExternalFilesDir(null), "Downloads/formula.cf").exists());
        assertEquals("Ohm's law", groupNames(main).get(3));
        assertEquals(list("V = I*R #1", "I;Current (A);true;1;4", "R;Resistance (ohm);true;2;4", "V;Voltage (V);false;1;4"),
                MainActivityTest.describe(new MySQLiteHelper(main),
                        new MySQLiteHelper(main).getAllFormulaGroupsForCategory(main.currentCategoryID, false).get(3).getFormulaGroupID()));
    }

    @Test
    public void downloadFailuresImportNothing() throws Exception {
        MainActivity main = launchMain();
        DownloadActivity screen = openDownload(main);
        // Stopping the server before the download makes it fail, and the group count stays at 3.
        hub.stop(0);
        hub = null;
        click(screen, R.id.buttonDownload);
        waitFor(() -> "Download failed".equals(toast()));
        assertEquals(3, groupNames(main).size());

        File catalog = new File(main.getExternalFilesDir(null), "catalog.txt");
        // A hand-written catalog gives Empty no members, so Download has nothing to fetch.
        Files.write(catalog.toPath(), "Category:Empty\nCategory:Physics\nMember:Short\nFilename:short.cf\n".getBytes());
        screen.ReadCatalogIntoMemory(catalog.getPath());
        select(screen, R.id.spinnerCategory, "Empty");
        click(screen, R.id.buttonDownload);
        assertEquals("Nothing to download", toast());

        File formula = new File(main.getExternalFilesDir(null), "short.cf");
        // A small hand-written group file is imported straight from its path, bypassing the
        // server.
        Files.write(formula.toPath(), "GROUP;Short;\nFORMULA;;1;V=I*R\nINPUT;I;Current;1;4\nOUTPUT;V\n".getBytes());
        screen.ImportFormulaGroup(formula.getPath());
        assertEquals("\"Short\" imported", toast());
        assertEquals("Short", groupNames(main).get(3));
    }
}
