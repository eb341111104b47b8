/*
 * Holds one image's file path and bases equality and hashing on that path alone. A deserialized
 * copy therefore equals the original and is found by contains or remove in lists and hash
 * collections.
 */
package com.talmeren.study.utils.picture;

import java.io.Serializable;

/**
 * 相册中的一张图片。两张图片路径相同即视为同一张，
 * 所以传到别的界面再传回来的副本也能在选中列表里找到。
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ImageItem)) {
			return false;
		}
		String other = ((ImageItem) obj).imagePath;
		return imagePath == null ? other == null : imagePath.equals(other);
	}

	@Override
	public int hashCode() {
		return imagePath == null ? 0 : imagePath.hashCode();
	}
}
