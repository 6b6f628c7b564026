/*
 * Holds a file index, a resume offset and a checksum given at construction. Only the offset can
 * change afterward, through setResumeOffset, and every holder of the object sees the new value.
 */
package com.fennolor.sxfidevicesdk;

import androidx.annotation.Keep;

@Keep
public class FileResume {
    private int fileCheckSum;
    private int fileIndexInTransferFiles;
    private int resumeOffset;

    public FileResume(int index, int offset, int checkSum) {
        fileIndexInTransferFiles = index;
        resumeOffset = offset;
        fileCheckSum = checkSum;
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

    public void setResumeOffset(int resumeOffset) {
        this.resumeOffset = resumeOffset;
    }
}
