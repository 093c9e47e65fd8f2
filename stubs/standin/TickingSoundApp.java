package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the ticking-sound app's package: its sound assets (the placeholder WAVs in
 * tickingsound/ beside this file) packed into a package file, stored uncompressed as an APK keeps
 * them, so that once the package is installed with this file as its source the platform opens
 * them through createPackageContext(PACKAGE).getAssets(). The app's settings provider is
 * AppProvider under AppProvider.TICKING_SOUND.
 */
public final class TickingSoundApp {
    public static final String PACKAGE = "com.samsung.android.watch.watchface.tickingsound";
    public static final File ASSETS = new File("stubs/standin/tickingsound");

    private TickingSoundApp() {
    }

    /** Writes the package file into dir and returns it. */
    public static File buildPackage(File dir) throws IOException {
        File apk = new File(dir, PACKAGE + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (File sound : ASSETS.listFiles()) {
                byte[] bytes = Files.readAllBytes(sound.toPath());
                CRC32 crc = new CRC32();
                crc.update(bytes);
                ZipEntry entry = new ZipEntry("assets/" + sound.getName());
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(bytes.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(bytes);
                zip.closeEntry();
            }
        }
        return apk;
    }
}
