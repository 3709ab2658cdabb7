/*
 * Wraps common file and folder operations and reads and writes whole text files as UTF-8. All
 * methods except isFileExist, WriteStringsToFile and GetFormater catch and print their exceptions
 * instead of throwing. A failed read returns "", and a failed write, delete or rename simply
 * leaves the files as they were.
 */
package lvz.cwisclient.funcpublics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import lvz.cwisclient.funcglobals.StaticUtils;

/**
 * 文件与路径的常用操作，文本统一使用UTF-8
 */
public class FilePathHelper {
	private static final String CHARSET = "UTF-8";

	// 文件（或文件夹）是否存在，空路径返回false
	public static boolean isFileExist(String path) {
		if (path == null || path.equals(""))
			return false;
		return new File(path).exists();
	}

	// 新建文件夹（含上级文件夹），失败时不做处理
	public static void CreateDir(String dir) {
		try {
			File file = new File(dir);
			if (!file.exists())
				file.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除一个文件
	public static void DeleteFile(String path) {
		try {
			File file = new File(path);
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件；如果是文件夹，则清空其中的所有内容，但保留该文件夹本身，以便之后仍可写入
	 */
	public static void DeleteFile(File file) {
		try {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				if (children != null)
					for (File child : children) {
						// The recursive call empties a child folder first, so the delete right
						// after can remove it, because a folder can be deleted only when it is
						// empty.
						DeleteFile(child);
						child.delete();
					}
			} else if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取整个文件的文本，失败时返回""，不返回null
	public static String ReadStringInfo(String filename) {
		try {
			InputStream in = new FileInputStream(filename);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file. The loop also stops on 0, which a file stream
			// returns only for a zero-length buffer.
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			// Bytes are collected first and decoded once, so a UTF-8 character split across two
			// 1024-byte reads is not broken.
			return out.toString(CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// 用文本覆盖文件
	public static void WriteStringInfo(String filename, String info) {
		WriteString(filename, info, false);
	}

	// 写入文本，append为true时追加到文件末尾
	public static void WriteString(String filename, String content, boolean append) {
		try {
			// false truncates the file and true appends. The file is created if it is missing, but
			// its folder is not.
			FileOutputStream out = new FileOutputStream(filename, append);
			out.write(content.getBytes(CHARSET));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 每个元素写为一行（\r\n），lines为null时不写
	public static void WriteStringsToFile(String[] lines, String filename) {
		if (lines == null)
			return;
		StringBuilder sb = new StringBuilder();
		for (String line : lines)
			sb.append(line).append("\r\n");
		WriteString(filename, sb.toString(), false);
	}

	// 文件改名（移动）
	public static void FileRename(String from, String to) {
		try {
			new File(from).renameTo(new File(to));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 不足两位的数字前面补0，如7返回"07"
	public static String GetFormater(int n) {
		return StaticUtils.GetFormater(n);
	}
}
