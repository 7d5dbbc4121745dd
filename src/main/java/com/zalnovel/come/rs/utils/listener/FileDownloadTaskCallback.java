/*
 * Callback that reports a finished download, tagged with an int type.
 */
package com.zalnovel.come.rs.utils.listener;

public interface FileDownloadTaskCallback
{
    /**
     * 下载完成时回调
     */
    public void downloadSuccess(int type);
}
