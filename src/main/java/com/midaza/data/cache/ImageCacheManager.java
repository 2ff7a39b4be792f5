/*
 * Two-level bitmap cache reached through a lazily created singleton. init must run before
 * getBitmap or putBitmap, because it creates the memory LruCache and sets the disk folder, byte
 * limit and compression settings. Reads check memory first, then decode the file named by the hex
 * MD5 of the url, and copy any disk hit into memory. Writes always go to memory; on request they
 * are also compressed to a temp file, renamed into place, and the folder is trimmed back under the
 * byte limit.
 */
package com.midaza.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存: 内存(LruCache, 最大内存的1/8) + 磁盘(文件夹, 文件名为url的MD5)
 */
public class ImageCacheManager {
	private static ImageCacheManager mImageCacheManager;

	private LruCache<String, Bitmap> mMemoryCache;
	private File mFolder;
	private int mDiskBytes;
	private Bitmap.CompressFormat mCompressFormat;
	private int mQuality;

	public static synchronized ImageCacheManager getInstance() {
		if (mImageCacheManager == null) {
			mImageCacheManager = new ImageCacheManager();
		}
		return mImageCacheManager;
	}

	/**
	 * 设置磁盘缓存; 可重复调用, 内存缓存只建一次
	 */
	public synchronized void init(Context context, String folder, int diskBytes,
			Bitmap.CompressFormat compressFormat, int quality) {
		if (mMemoryCache == null) {
			// The capacity is in bytes because sizeOf returns each bitmap's byte count. For
			// example, a 256 MB heap limit gives about 32 MB of pixels before the least recently
			// used entry is evicted.
			mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
		mFolder = new File(folder);
		mFolder.mkdirs();
		mDiskBytes = diskBytes;
		mCompressFormat = compressFormat;
		mQuality = quality;
	}

	/**
	 * 先查内存再查磁盘, 磁盘命中时放回内存; 都没有返回null
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = mMemoryCache.get(url);
		File file = getFile(url);
		if (bitmap == null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				mMemoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 放入内存, toDisk为true时同时写入磁盘
	 */
	public void putBitmap(String url, Bitmap bitmap, boolean toDisk) {
		mMemoryCache.put(url, bitmap);
		if (toDisk) {
			writeToDisk(url, bitmap);
		}
	}

	/**
	 * Synchronized because the temp file name depends only on the url, so two writes of one url at
	 * the same time would otherwise share one file.
	 */
	private synchronized void writeToDisk(String url, Bitmap bitmap) {
		File file = getFile(url);
		// 先写临时文件再改名, 读的一方不会读到写了一半的文件
		File tmpFile = new File(mFolder, file.getName() + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmpFile);
			bitmap.compress(mCompressFormat, mQuality, out);
			out.close();
		} catch (IOException e) {
			tmpFile.delete();
			return;
		}
		tmpFile.renameTo(file);
		trimDisk();
	}

	/**
	 * 文件夹超过mDiskBytes时从最旧的文件开始删除
	 */
	private void trimDisk() {
		File[] files = mFolder.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(lhs.lastModified(), rhs.lastModified());
			}
		});
		// The loop deletes the oldest files first until total is at or under the limit. For
		// example, with a limit of 100 and files of 60, 50 and 30 bytes (oldest first), total is
		// 140; removing the 60-byte file leaves 80 and the loop stops.
		for (int i = 0; i < files.length && total > mDiskBytes; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private File getFile(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// Signum 1 makes the digest a positive number, and toString(16) drops leading zeros,
			// so some names are shorter than 32 hex digits.
			return new File(mFolder, new BigInteger(1, digest).toString(16));
		} catch (Exception e) {
			// MD5和UTF-8总是可用
			throw new RuntimeException(e);
		}
	}
}
