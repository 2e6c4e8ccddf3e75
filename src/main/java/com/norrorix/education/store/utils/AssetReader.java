/*
 * Loads an asset text file through the Context's AssetManager and returns all of its lines as one
 * string.
 */
package com.norrorix.education.store.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.res.AssetManager;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * assets文件夹中文本读取类
 */
public class AssetReader {
	public AssetReader() {
	}

	/**
	 * 读取assets文件夹中的文本数据（各行直接拼接）
	 * @param path assets文件夹下的相对路径
	 * @return 文件内容
	 */
	public String readAsset(Context context,String path) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader;
		try {
			AssetManager asssetManager = context.getAssets();
			reader = new BufferedReader(new InputStreamReader(
					asssetManager.open(path)));
			String line;
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped, so "a" and "b" on two lines become "ab".
				sb.append(line);
			}
		} catch (IOException e) {
			// On an I/O error the text read so far is returned, which is empty if the asset could
			// not be opened.
			ThrowableExtension.printStackTrace(e);
		}
		return sb.toString();
	}
}
