/*
 * Checks SimpleResultXmlData, which pairs a settings.xml of items and their selections with a
 * result XML that holds the chosen selection per item. The assets come from a zip built in setUp.
 * The first test loads, edits and saves through one instance and sees a second, monitoring
 * instance reload and report the names of the changed items. The second covers a result held in
 * memory, a SKU-specific default picked from the product code, and a reload triggered by
 * notifyResultXmlUpdated. Indices follow settings.xml order: item 0 is color and item 1 is hand;
 * color's red, blue and green are 0, 1 and 2.
 */
package com.samsung.android.watch.watchface.stylize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SimpleResultXmlDataTest {
    /**
     * The settings give color a blue default and hand a thin default; the result files set only
     * color.
     */
    private static final String SETTINGS = "<Stylize><XMLRevisionVersion>3</XMLRevisionVersion><Settings>"
            + "<Item name=\"color\"><Selection id=\"red\"/><Selection id=\"blue\" default=\"true\"/>"
            + "<Selection id=\"green\"/></Item>"
            + "<Item name=\"hand\"><Selection id=\"thin\" default=\"true\"/><Selection id=\"bold\"/></Item>"
            + "</Settings></Stylize>";

    /**
     * A result that names only a color selection, so hand falls back to its settings default.
     */
    private static String result(String color) {
        return "<root><Result><Item name=\"color\"><Selection id=\"" + color + "\"/></Item></Result></root>";
    }

    private Context context;

    /** The face's assets: settings.xml and default result XMLs, served from a zip like an apk's. */
    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Entries sit under assets/ as in an apk, so the AssetManager opened on this zip serves
        // them by bare name.
        File zip = new File(app.getCacheDir(), "face-assets.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            String[][] entries = {{"settings.xml", SETTINGS}, {"result.xml", result("green")},
                    {"result_sku.xml", result("red")}};
            for (String[] e : entries) {
                out.putNextEntry(new ZipEntry("assets/" + e[0]));
                out.write(e[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(zip.getPath());
        // Only getAssets is replaced; getFilesDir and the rest still come from the application, so
        // saved results land in its files dir.
        context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectionsAreLoadedSetSavedAndReloadedByOtherInstances() throws Exception {
        SimpleResultXmlData editor = new SimpleResultXmlData(context, "settings.xml", "result.xml");
        editor.load();   // no file yet: the default asset is copied first
        assertEquals("green", editor.getSelectedCandidate("color"));
        assertEquals(1, editor.getSelectionId("hand"));
        // Item 0 is color, and the default result picks green, the third selection, so the value
        // is 2.
        assertEquals(2, editor.getSelectedCandidate(0));
        assertEquals(0, editor.getSelectedCandidate(1));   // not in the result: the settings default

        SimpleResultXmlData face = new SimpleResultXmlData(context, "settings.xml", "result.xml");
        face.load();
        List<List<String>> faceUpdates = new ArrayList<>(), editorUpdates = new ArrayList<>();
        face.addResultXmlUpdateListener(faceUpdates::add);
        // Both instances register a listener and monitor; each listener receives the list of item
        // names whose selection changed.
        face.monitorResultXmlChanges(true);
        editor.addResultXmlUpdateListener(editorUpdates::add);
        editor.monitorResultXmlChanges(true);

        assertTrue(editor.setSelectedCandidate("color", "red"));
        // Choosing the value already selected returns false, so true marks a real change.
        assertFalse(editor.setSelectedCandidate("color", "red"));
        // Item 1 is hand and selection 1 is bold; hand had no entry in the result, so this adds
        // one.
        assertTrue(editor.setSelectedCandidate(1, 1));   // adds the missing item
        editor.save();
        // The change reaches other instances through the main looper, so idle runs it before the
        // checks.
        idle();
        String saved = new String(Files.readAllBytes(new File(context.getFilesDir(), "result.xml").toPath()));
        assertTrue(saved, saved.contains("\"bold\"") && saved.contains("\"red\""));
        // face reports color and hand, the two items that differ from what it had loaded.
        assertEquals(Arrays.asList(Arrays.asList("color", "hand")), faceUpdates);
        assertTrue(editorUpdates.isEmpty());   // its own save
        assertEquals("red", face.getSelectedCandidate("color"));
        assertEquals(1, face.getSelectedCandidate(1));

        // With monitoring off, the later save is not reported and face keeps its red in memory.
        face.monitorResultXmlChanges(false);
        editor.setSelectedCandidate("color", "blue");
        editor.save();
        idle();
        assertEquals(1, faceUpdates.size());
        assertEquals("red", face.getSelectedCandidate("color"));
    }

    @Test
    public void bufferSkuDefaultAndCompanionUpdate() throws Exception {
        SimpleResultXmlData buffered = new SimpleResultXmlData(context, "settings.xml",
                new ResultXmlBuffer(result("blue")));
        buffered.load();
        assertEquals("blue", buffered.getSelectedCandidate("color"));
        List<List<String>> updates = new ArrayList<>();
        buffered.addResultXmlUpdateListener(updates::add);
        buffered.setResultXmlBuffer(new ResultXmlBuffer(result("green")));
        // reload compares against the previous selection: blue to green changes only color, and
        // green is index 2.
        buffered.reload();
        assertEquals(Arrays.asList(Arrays.asList("color")), updates);
        assertEquals(2, buffered.getSelectedCandidate(0));

        // a product code whose model starts with Q92 and whose SKU is ZK picks its own default
        ShadowSystemProperties.override("ril.product_code", "XY-Q920NZKAXAR");
        // sku.xml does not exist yet, so load copies a default. Only the candidate matching Q92
        // and ZK applies, which gives result_sku.xml's red instead of result.xml's green.
        SimpleResultXmlData sku = new SimpleResultXmlData(context, "settings.xml", "sku.xml");
        sku.setMoreDefaultResultXmlForSKU(Arrays.asList(
                new SimpleResultXmlData.ResultXmlForModelAndSKU("other", "result.xml", "Q92", "XX"),
                new SimpleResultXmlData.ResultXmlForModelAndSKU("zk", "result_sku.xml", "Q92", "ZK")));
        sku.load();
        assertEquals("red", sku.getSelectedCandidate("color"));

        // the file changed elsewhere: every monitoring instance reloads, forced items included
        updates.clear();
        sku.addResultXmlUpdateListener(updates::add);
        // Names in reloadForceSelections are reported on reload even when unchanged, so hand
        // appears although the new file holds no hand.
        sku.reloadForceSelections.add("hand");
        sku.monitorResultXmlChanges(true);
        // The file is rewritten directly, and notifyResultXmlUpdated then makes monitoring
        // instances reload; idle lets that run.
        Files.write(new File(context.getFilesDir(), "sku.xml").toPath(), result("blue").getBytes());
        SimpleResultXmlData.notifyResultXmlUpdated(context);
        idle();
        assertEquals(Arrays.asList(Arrays.asList("color", "hand")), updates);
        assertEquals("blue", sku.getSelectedCandidate("color"));
    }
}
