/*
 * Plain data holder for one photo album: its name, image count and image list.
 */
package com.valrevia.utils;

import java.util.List;

/**
 * 相册目录实体类
 */
public class ImageBucket {
    public String bucketName;          // 相册名称
    public int count = 0;              // 图片数量
    public List<ImageItem> imageList;  // 图片列表
}
