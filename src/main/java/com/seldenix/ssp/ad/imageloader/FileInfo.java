package com.seldenix.ssp.ad.imageloader;

/**
 * One download: its URL and file name, the file's length and the bytes written so far (kept by
 * DbHelper), and the running task's state flags (not kept).
 */
public class FileInfo {
    private String url;
    private String fileName;
    /**
     * Bytes written so far, kept in DbHelper's finished column next to length.
     */
    private int finished;
    private int length;
    /**
     * The running task's flags. DbHelper does not store them, so a FileInfo read back by queryData
     * starts with both false.
     */
    private boolean downLoading;
    private boolean stop;

    public FileInfo(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
