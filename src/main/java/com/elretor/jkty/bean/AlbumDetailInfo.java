package com.elretor.jkty.bean;

import java.util.List;

/**
 * 相册照片列表 code: 1成功 2登录错误 3无数据
 */
public class AlbumDetailInfo {

	public String code;
	public List<AlbumDetail2> result;

	public static class AlbumDetail2 {
		// 原图
		public String pic;
		// 缩略图
		public String thumb;
	}
}
