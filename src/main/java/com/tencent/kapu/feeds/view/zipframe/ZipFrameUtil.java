package com.tencent.kapu.feeds.view.zipframe;

import com.tencent.kapu.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Frame animations come as a zip of numbered images. Each is unpacked once into its own folder
 * under the feeds resource folder, named by the animation's name.
 */
public class ZipFrameUtil {
    public static String getLocalPath(String name) {
        return StoragePaths.feedsDir + "PraiseFrames/" + name + "/";
    }

    /** The frame files of an unpacked animation in name order, or an empty list. */
    public static List<String> listFrames(String localPath) {
        List<String> frames = new ArrayList<>();
        String[] names = new File(localPath).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp")) {
                    frames.add(localPath + name);
                }
            }
        }
        return frames;
    }

    /** Downloads the zip at url and unpacks it into localPath; blocks, so call it off the main thread. */
    public static boolean downloadAndUnzip(String url, String localPath) {
        File dir = new File(localPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(dir, new File(entry.getName()).getName());
                    if (!entry.isDirectory()) {
                        copy(zip, new FileOutputStream(out));
                    }
                }
            } finally {
                connection.disconnect();
            }
            return true;
        } catch (IOException e) {
            File[] partial = dir.listFiles();
            if (partial != null) {
                for (File f : partial) {
                    f.delete();
                }
            }
            dir.delete();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
