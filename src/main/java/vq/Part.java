package vq;

/**
 * One downloaded byte range of a file, as kept for resuming: where it starts, how long it is and
 * how much of it is already on disk.
 */
public final class Part {
    public final int startByte;
    public final int fileLength;
    public final int copiedBytes;
    public final String url;
    public final String filePath;

    public Part(int startByte, int fileLength, int copiedBytes, String url, String filePath) {
        this.startByte = startByte;
        this.fileLength = fileLength;
        this.copiedBytes = copiedBytes;
        this.url = url;
        this.filePath = filePath;
    }

    public int getStartByte() {
        return startByte;
    }

    public int getFileLength() {
        return fileLength;
    }

    public int getCopiedBytes() {
        return copiedBytes;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }
}
