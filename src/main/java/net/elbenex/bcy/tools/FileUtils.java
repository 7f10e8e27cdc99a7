/*
 * Maps folders given relative to the external storage root onto files: it reads and writes UTF-8
 * text there, deletes trees, and builds cache and voice paths. Text files all go through
 * getStrFile, so exists, read and save agree on one name. Path builders create nothing; only
 * createFileDir and saveStrToSDCard make folders.
 */
package net.elbenex.bcy.tools;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具：relDir是相对外部存储根目录的文件夹，例如"bcy/comic/1/2/img"
 */
public class FileUtils {

	private static final String CHARSET = "UTF-8";
	private static final String VOICE_SUFFIX = ".amr";

	private static File getDir(String relDir) {
		return new File(Environment.getExternalStorageDirectory(), relDir);
	}

	/**
	 * 保存的文件名不能含有'|'（FAT存储不允许），exists/read/save都用这里换成'_'
	 */
	private static File getStrFile(String relDir, String name) {
		// For example, "a|b.txt" becomes "a_b.txt", so names that differ only by '|' versus '_'
		// share one file.
		return new File(getDir(relDir), name.replace('|', '_'));
	}

	public static boolean isFileExists(Context ctx, String relDir, String name) {
		return getStrFile(relDir, name).exists();
	}

	/**
	 * 读取UTF-8文本，文件不存在或读取出错时返回null
	 */
	public static String readStrFromSDCard(Context ctx, String relDir, String name) {
		File file = getStrFile(relDir, name);
		// A missing file gives null before any stream is opened.
		if (!file.exists()) {
			return null;
		}
		try {
			// The buffer is sized from the length up front. If the file shrinks first, readFully
			// throws EOFException and the result is null.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return new String(data, CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以UTF-8保存文本，覆盖已有文件
	 */
	public static void saveStrToSDCard(Context ctx, String relDir, String name, String content) {
		File file = getStrFile(relDir, name);
		// Missing parent folders are made first so the stream can open the file; a failure to open
		// is only printed.
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			out.write(content.getBytes(CHARSET));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建文件夹（包括上级文件夹）并返回
	 */
	public static File createFileDir(Context ctx, String relDir) {
		File dir = getDir(relDir);
		dir.mkdirs();
		return dir;
	}

	/**
	 * 删除文件，或递归删除文件夹
	 */
	public static void delFile(File file) {
		// listFiles is null for a plain file, so one method deletes files and folders alike.
		// Children go first, so each folder is empty when it is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delFile(child);
			}
		}
		file.delete();
	}

	/**
	 * url缓存到relDir中的文件的绝对路径，与LoaderManager用同一个文件名
	 */
	public static String getFilePath(Context ctx, String relDir, String url) {
		// Only the path is computed; the file is neither created nor checked.
		return new File(getDir(relDir), getFileName(url)).getAbsolutePath();
	}

	/**
	 * 录音文件的绝对路径，AudioService.startRecord录到这里
	 */
	public static String getVoicePath(Context ctx, String relDir, String name) {
		// For example, name "msg1" gives <root>/relDir/msg1.amr.
		return new File(getDir(relDir), name + VOICE_SUFFIX).getAbsolutePath();
	}

	/**
	 * 由绝对路径得到文件
	 */
	public static File createFile(String absolutePath) {
		return new File(absolutePath);
	}

	/**
	 * 缓存文件名：url的MD5，加上url最后一段的扩展名（如".jpg"，没有则不加）
	 */
	public static String getFileName(String url) {
		// A null url becomes "null", so it still gets a name.
		String str = String.valueOf(url);
		String md5;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(CHARSET));
			// Signum 1 keeps the number positive, and %032x pads to 32 lowercase hex digits,
			// leading zeros included.
			md5 = String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			// If MD5 or UTF-8 is unavailable, the decimal hashCode is used instead, which may be
			// negative.
			md5 = String.valueOf(str.hashCode());
		}
		// The query and fragment are cut off first, so ".../p/a.jpg?w=100" still yields ".jpg".
		String path = str.split("[?#]")[0];
		String last = path.substring(path.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		// "cover.jpg" keeps ".jpg", while a last segment such as "page" (no dot) or "x.longname"
		// (more than 5 characters) gives the bare hash.
		if (dot >= 0 && last.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) {
			return md5 + last.substring(dot);
		}
		return md5;
	}
}
