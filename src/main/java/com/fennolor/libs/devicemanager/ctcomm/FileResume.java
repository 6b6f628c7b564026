/*
 * Records where an interrupted file transfer picks up again: which file in the transfer list, the
 * offset within it, and that file's checksum.
 */
package com.fennolor.libs.devicemanager.ctcomm;

import androidx.annotation.Keep;

@Keep
public class FileResume {
    public int fileIndexInTransferFiles;
    public int resumeOffset;
    public int fileCheckSum;

    public FileResume(int fileIndexInTransferFiles, int resumeOffset, int fileCheckSum) {
        this.fileIndexInTransferFiles = fileIndexInTransferFiles;
        this.resumeOffset = resumeOffset;
        this.fileCheckSum = fileCheckSum;
    }

    public int getFileCheckSum() {
        return fileCheckSum;
    }

    public int getFileIndexInTransferFiles() {
        return fileIndexInTransferFiles;
    }

    public int getResumeOffset() {
        return resumeOffset;
    }

    /**
     * The resume offset is the only field with a setter, so it alone is meant to change after
     * construction.
     */
    public void setResumeOffset(int resumeOffset) {
        this.resumeOffset = resumeOffset;
    }
}
