/*
 * Reads an input stream fully into memory and decodes it as UTF-8.
 */
package com.elretor.jkty.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具类
 */
public class IOUtils {

	/**
	 * 读取整个流为UTF-8字符串，读完关闭流
	 */
	public static String toString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		// The whole buffer is decoded at once, so a multi-byte character split across two 4 KB
		// reads still decodes correctly. An empty stream gives "".
		return new String(out.toByteArray(), "UTF-8");
	}
}
