package com.mivaro.babeshow.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.mivaro.babeshow.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * 文件工具。
 * 工作目录（拍照、下载、影集模板等临时文件）在存储卡的 Babeshow 目录，没有存储卡时在应用的 files 目录下。
 */
public class FileUtils {
	private static final String FOLDER_NAME = "Babeshow";

	/**
	 * 取得（必要时创建）工作目录；无法创建时返回 null
	 */
	public static File createFolders() {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = Environment.getExternalStorageDirectory();
		}
		if (root == null || !root.canWrite()) {
			MainApplication app = MainApplication.getInstance();
			if (app == null) {
				return null;
			}
			root = app.getFilesDir();
		}
		File folder = new File(root, FOLDER_NAME);
		if (!folder.exists() && !folder.mkdirs()) {
			return null;
		}
		return folder;
	}

	/**
	 * 工作目录下一个新的下载文件 "download_<毫秒>.jpg"（文件本身不创建）；目录不可用时返回 null
	 */
	public static File getEmptyFile() {
		return getEmptyFile("download_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 工作目录下名为 name 的文件（文件本身不创建）；目录不可用时返回 null
	 */
	public static File getEmptyFile(String name) {
		File folder = createFolders();
		if (folder == null) {
			return null;
		}
		return new File(folder, name);
	}

	/**
	 * 相机输出用的新文件 "IMG_<毫秒>.jpg"，已创建为空文件；目录不可用时返回 null
	 */
	public static File getNextFileName() {
		File file = getEmptyFile("IMG_" + System.currentTimeMillis() + ".jpg");
		if (file != null) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				LogBabyShow.e("getNextFileName: " + e.getMessage());
			}
		}
		return file;
	}

	/**
	 * 删除目录 dir 下（不含子目录）文件名以 suffix 结尾的文件
	 */
	public static void deleteSpecificFiles(String dir, String suffix) {
		if (dir == null || suffix == null) {
			return;
		}
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(suffix)) {
				file.delete();
			}
		}
	}

	/**
	 * 删除文件；是目录时连同其中内容一起删除
	 */
	public static void DeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					DeleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 删除一个文件，接受 "file://" 前缀；任何错误都忽略
	 */
	public static void deleteFileNoThrow(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		try {
			if (path.startsWith("file://")) {
				path = path.substring("file://".length());
			}
			File file = new File(path);
			if (file.isFile()) {
				file.delete();
			}
		} catch (Exception e) {
			LogBabyShow.e("deleteFileNoThrow: " + e.getMessage());
		}
	}

	/**
	 * 文件或目录（含子目录）的总字节数；不存在时为 0
	 */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 字节数格式化：不足 1KB 为 "0KB"，否则按 KB/MB/GB/TB 保留两位小数，例如 1536 → "1.50KB"
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0KB";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return format(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return format(megaByte) + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return format(gigaByte) + "GB";
		}
		return format(teraBytes) + "TB";
	}

	private static String format(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 把位图以 JPEG 存到应用 files 目录下的 name（例如视频封面 "coverimg<毫秒>.jpeg"），返回绝对路径；
	 * 失败返回 null。上传完成后这些 .jpeg 由上传服务统一清理。
	 */
	public static String saveBitmap(String name, Bitmap bitmap) {
		if (bitmap == null || name == null) {
			return null;
		}
		MainApplication app = MainApplication.getInstance();
		if (app == null) {
			return null;
		}
		File file = new File(app.getFilesDir(), name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogBabyShow.e("saveBitmap: " + e.getMessage());
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
