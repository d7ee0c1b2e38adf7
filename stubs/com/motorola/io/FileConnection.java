/*
 * Stand-in for the Motorola handset's file system (com.motorola.io), which no registry serves:
 * a file or folder under the folder named by the system property motorola.fs.root, where each
 * sub-folder is one root ("/a/" is folder a). Only the members FileStorage calls.
 */
package com.motorola.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import javax.microedition.io.StreamConnection;

public class FileConnection implements StreamConnection {

    private final String path;
    private final File file;

    /** path is the whole path with a leading "/", e.g. "/a/dir/x.txt". */
    public FileConnection(String path) {
        this.path = path;
        this.file = new File(System.getProperty("motorola.fs.root"), path);
    }

    public boolean exists() {
        return file.exists();
    }

    public void create() throws IOException {
        if (!file.createNewFile()) {
            throw new IOException("cannot create " + path);
        }
    }

    public void delete() throws IOException {
        if (!file.delete()) {
            throw new IOException("cannot delete " + path);
        }
    }

    public long fileSize() {
        return file.length();
    }

    /** Each child by its whole path, folders ending in "/", in name order. */
    public String[] list() throws IOException {
        String[] names = file.list();
        if (names == null) {
            throw new IOException("not a folder: " + path);
        }
        Arrays.sort(names);
        String folder = path.endsWith("/") ? path : path + "/";
        for (int i = 0; i < names.length; i++) {
            names[i] = folder + names[i] + (new File(file, names[i]).isDirectory() ? "/" : "");
        }
        return names;
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        return openOutputStream(0);
    }

    /** Writing starts at byteOffset, over the bytes there, and goes on past the end. */
    public OutputStream openOutputStream(long byteOffset) throws IOException {
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.seek(byteOffset);
        return new FileOutputStream(out.getFD());
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public void close() {
    }
}
