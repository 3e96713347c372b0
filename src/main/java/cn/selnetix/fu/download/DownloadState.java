/*
 * States of a DownloadThread; only DOWNLOADING keeps its read loop running.
 */
package cn.selnetix.fu.download;

public enum DownloadState {
    WAITING, DOWNLOADING, PAUSED, FINISHED
}
