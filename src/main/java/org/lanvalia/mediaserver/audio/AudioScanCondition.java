/*
 * Holds the root directory and the optional depth limit for one audio scan; AudioScanTask clones
 * it so that the scan reads its own copy.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;

public class AudioScanCondition implements Cloneable {
    private File rootFile;
    private boolean controlDepth;
    private int maxDepth;

    public AudioScanCondition(File rootFile, boolean controlDepth, int maxDepth) {
        super();
        this.rootFile = rootFile;
        this.controlDepth = controlDepth;
        this.maxDepth = maxDepth;
        // The fields are set before this check, but a null root still aborts construction with
        // IllegalArgumentException.
        if (rootFile == (null)) {
            throw new IllegalArgumentException("File( rootFile ) is null");
        }
    }

    public File getRootFile() {
        return rootFile;
    }

    public boolean isControlDepth() {
        return controlDepth;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
