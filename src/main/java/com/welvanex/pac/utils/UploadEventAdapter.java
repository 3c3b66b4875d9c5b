/*
 * An abstract base with five empty callbacks for upload, import, tag, auto-upload and barcode
 * events; a subclass overrides only those it handles.
 */
package com.welvanex.pac.utils;

/**
 * 上传相关回调
 */
public abstract class UploadEventAdapter {
    /**
     * 上传操作
     */
    public void uploadListener() {
    }

    ;

    /**
     * 导入操作
     */
    public void importListener() {
    }

    ;

    /**
     * 标签操作
     */
    public void tagListener() {
    }

    ;

    /**
     * 自动上传操作
     */
    public void autoUploadListener() {
    }

    ;

    /**
     * 条码上传操作
     */
    public void barcodeListener() {
    }

    ;
}
