/*
 * Wraps a File so wrappers sort by file name.
 */
package com.ixdelin.tools;

import java.io.File;

public class FileWrapper implements Comparable {
    private File file;

    public FileWrapper(File file) {
        this.file = file;
    }

    /**
     * Clamps the name comparison to -1, 0 or 1, e.g. "a.jpg" before "b.jpg"; a non-FileWrapper
     * fails the cast.
     */
    @Override
    public int compareTo(Object obj) {
        assert obj instanceof FileWrapper;
        FileWrapper castObj = (FileWrapper) obj;
        return (this.file.getName().compareTo(castObj.getFile().getName())) > 0 ? 1
                : ((this.file.getName().compareTo(castObj.getFile().getName())) < 0 ? -1 : 0);
    }

    public File getFile() {
        return file;
    }

}
