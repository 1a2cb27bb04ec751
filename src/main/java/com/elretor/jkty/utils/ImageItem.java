package com.elretor.jkty.utils;

/**
 * 相册中的一张图片
 */
public class ImageItem {

	// 图片文件路径
	public String imagePath;
}
