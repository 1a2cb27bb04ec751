package com.elretor.jkty.bean;

import java.util.List;

/**
 * 相册列表 code: 1成功 2登录错误 3无数据
 */
public class AlbumInfo {

	public String code;
	public List<AlbumDetail> result;

	public static class AlbumDetail {
		public String id;
		public String name;
		// 封面
		public String pic;
	}
}
