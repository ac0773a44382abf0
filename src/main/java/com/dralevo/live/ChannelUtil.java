/*
 * Reads a channel string from the end of the app's own package file and caches it for the process.
 * getMarketChannel finds the package path by reflection on the given context. ApkZipReader then
 * reads a length-prefixed comment stored just before a fixed magic sequence at the file's end, and
 * any failure or missing value falls back to the supplied default. The first result is kept in
 * cachedChannel under the class lock, so later calls return it whatever default they pass.
 */
package com.dralevo.live;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ChannelUtil {

	private static final String TAG = ChannelUtil.class.getSimpleName();
	/**
	 * 上次请求的渠道号
	 */
	private static String cachedChannel;

	/**
	 * Uses an empty default when no channel can be read.
	 */
	public static String getMarketChannel(final Object context) {
		return getMarketChannel(context, "");
	}

	public synchronized static String getMarketChannel(final Object context, final String defaultChannel) {
		if (cachedChannel == null) {
			MarketInfo hub = readMarketInfo(context, defaultChannel);
			cachedChannel = hub.channel;
		}
		return cachedChannel;
	}

	/**
	 * Keeps any exception from path lookup or reading in MarketInfo instead of throwing, and uses
	 * defaultChannel when no channel was read.
	 */
	private static MarketInfo readMarketInfo(final Object context, final String defaultChannel) {
		String channel = null;
		Exception exception = null;
		try {
			String apkPath = ApkZipReader.getApkPath(context);
			channel = ApkZipReader.readApkComment(new File(apkPath));
		} catch (Exception e) {
			exception = e;
		}

		if (channel == null) {
			channel = defaultChannel;
		}

		return new MarketInfo(channel, exception);
	}

	/**
	 * APK ZIP读取工具类
	 */
	public static class ApkZipReader {
		/**
		 * Expected final bytes of the file; readZipComment compares them before reading the
		 * length.
		 */
		static final byte[] ZIP_COMMENT_MAGIC = new byte[] { 0x21, 0x5A, 0x58, 0x4B, 0x21 };

		/**
		 * 获取APK路径
		 */
		private static String getApkPath(final Object context) throws ClassNotFoundException, IllegalAccessException,
				NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
			// Works through reflection on Context, trying publicSourceDir, then sourceDir, then
			// getPackageCodePath, and takes the first non-null one.
			Class<?> contextCls = Class.forName("android.content.Context");
			Class<?> applicationInfoCls = Class.forName("android.content.pm.ApplicationInfo");

			Object applicationInfo = contextCls.getMethod("getApplicationInfo").invoke(context);
			String apkPath = (String) applicationInfoCls.getField("publicSourceDir").get(applicationInfo);

			if (apkPath == null) {
				apkPath = (String) applicationInfoCls.getField("sourceDir").get(applicationInfo);
			}
			if (apkPath == null) {
				apkPath = (String) contextCls.getMethod("getPackageCodePath").invoke(context);
			}
			return apkPath;
		}

		/** Magic ZIP EOCD注释 */
		private static boolean isZipCommentMagic(final byte[] magic) {
			if (magic.length != ZIP_COMMENT_MAGIC.length) {
				return false;
			}
			for (int i = 0; i < ZIP_COMMENT_MAGIC.length; i++) {
				if (magic[i] != ZIP_COMMENT_MAGIC[i]) {
					return false;
				}
			}
			return true;
		}

		private static short readShortLE(final DataInput input) throws IOException {
			final byte[] bytes = new byte[2];
			input.readFully(bytes);
			// Decodes the low byte first: 0x10 then 0x00 gives 16.
			return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
		}

		/**
		 * Reads the comment stored in front of the magic bytes and its
		 * little-endian length at the end of the specified file.
		 */
		public static String readZipComment(final File file) throws IOException {
			RandomAccessFile in = null;
			try {
				in = new RandomAccessFile(file, "r");
				long fileLength = in.length();
				byte[] magic = new byte[ZIP_COMMENT_MAGIC.length];

				// Layout from the end: comment, two-byte little-endian length, magic. For a
				// 1000-byte file, 5-byte magic and length 16, the magic starts at 995, the length
				// at 993 and the comment at 977.
				long magicOffset = fileLength - magic.length;
				in.seek(magicOffset);
				in.readFully(magic);
				if (!isZipCommentMagic(magic)) {
					throw new ZipCommentException("Zip comment magic bytes not found");
				}
				// 读取总注释长度
				long commentLengthOffset = magicOffset - 2;
				in.seek(commentLengthOffset);
				short commentLength = readShortLE(in);
				// 读取注释内容
				if (commentLength <= 0) {
					throw new ZipCommentException("Zip comment content not found");
				}
				long commentOffset = commentLengthOffset - commentLength;
				in.seek(commentOffset);
				byte[] data = new byte[commentLength];
				in.readFully(data);
				return new String(data, "UTF-8");
			} finally {
				// Closes the file on both the return and the exception path.
				if (in != null) {
					in.close();

				}
			}
		}

		public static String readApkComment(final File apkFile) throws IOException {
			return readZipComment(apkFile);
		}
	}

	/**
	 * Pairs the channel with the exception caught while reading; error is null when reading
	 * succeeded.
	 */
	public static final class MarketInfo {
		public final String channel;
		public final Exception error;

		public MarketInfo(final String channel, final Exception error) {
			this.channel = channel;
			this.error = error;
		}

		@Override
		public String toString() {
			return "MarketInfo{" + "market='" + channel + '\'' + ", error=" + error + '}';
		}
	}

	/**
	 * Extends IOException so readMarketInfo catches it with other read failures and records it in
	 * MarketInfo.
	 */
	public static class ZipCommentException extends IOException {
		public ZipCommentException() {
		}

		public ZipCommentException(final String message) {
			super(message);
		}
	}
}
