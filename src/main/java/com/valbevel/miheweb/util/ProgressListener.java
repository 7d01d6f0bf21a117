package com.valbevel.miheweb.util;

/**
 * <p>描述：包装进度监听器</p>
 */
public interface ProgressListener {
        /**
         *  @param bytesRead 已经下载或上传字节数
         * @param contentLength 总字节数
         * @param done 是否完成
         */
        void onProgress(long bytesRead, long contentLength, boolean done);
    }
