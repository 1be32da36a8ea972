/* Replacement for the one member of blankj's AndroidUtilCode zip helper that this app calls, under its ProGuard name. */
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class l {
    /** Unzips the archive at zipPath into destDir; an entry that would leave destDir fails it. */
    public static void a(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        String root = dest.getCanonicalPath() + File.separator;
        boolean any = false;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                any = true;
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = zip.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
            }
        }
        if (!any) throw new IOException("Not a zip archive: " + zipPath);
    }
}
