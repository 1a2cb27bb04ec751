package com.elretor.jkty.utils;

import java.util.List;

/**
 * 文件名：ImageBucket.java
 * 功能： ImageBucket 相册所有图片
 */
public class ImageBucket {

    /** 相册所有图片列表 */
    public List<ImageItem> imageList;
    /** 相册图片总数 */
    public int count = 0;
    /** 相册名*/
    public String bucketName;
}
