/*
 * Stand-in for the host platform's file service: reads files under one folder.
 */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileService {

    private final String root;

    public FileService(String root) {
        this.root = root;
    }

    public InputStream getInputStream(String url) throws IOException {
        return Files.newInputStream(Paths.get(root, url));
    }
}
