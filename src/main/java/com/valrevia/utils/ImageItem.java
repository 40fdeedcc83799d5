package com.valrevia.utils;

/**
 * 相册图片实体类
 */
public class ImageItem {
}
