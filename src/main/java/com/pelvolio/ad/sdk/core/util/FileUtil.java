package com.pelvolio.ad.sdk.core.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtil {

    /**
     * 获取SD卡的根目录
     *
     * @return path or null if sd are not ready;
     */
    public static String getRootDir() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            if (root != null) {
                String path = root.getPath();
                // Callers append names directly to this path (createDirs joins rootDir + dirName),
                // so the result always ends with "/". For example, "/storage/emulated/0" becomes
                // "/storage/emulated/0/".
                if (path.endsWith("/")) {
                    return path;
                } else {
                    return path + "/";
                }
            }
        }
        // Null means external storage is not mounted or has no directory. createDirs turns a null
        // or empty root into FileNotFoundException.
        return null;
    }

    /**
     * 在SD卡上建立目录
     *
     * @param rootDir sd卡目录
     * @param dirName 要建立的目录名称
     * @return 返回完整路径<br>
     * [全部路径],以{@link File#separator}结尾
     */
    public static String createDirs(String rootDir, String dirName)
            throws FileNotFoundException {
        if (TextUtils.isEmpty(rootDir)) {
            throw new FileNotFoundException("sd root dir is null");
        }
        // No separator is inserted here, so rootDir must already end with one, as getRootDir's
        // result does.
        File file = new File(rootDir + dirName);
        file.mkdirs();
        // The path is returned whether or not mkdirs created anything, and it always ends with
        // File.separator.
        return file.getPath() + File.separator;
    }

    /**
     * 建立SD卡文件
     *
     * @param file      file的绝对路径
     * @param overwrite 是否覆盖 true:覆盖 false:不用覆盖
     * @return 是否建立成功
     * @throws IOException
     */
    public static boolean createFile(File file, boolean overwrite)
            throws IOException {
        // With overwrite false, an existing file counts as success and is left untouched. With
        // true, it is deleted first so createNewFile can create it anew.
        boolean isHas = file.exists();
        if (isHas) {
            if (!overwrite)
                return true;
            deleteFile(file, false);
        }

        // Missing parent directories are created first, or createNewFile would throw IOException.
        File pFile = file.getParentFile();
        if (pFile != null && !pFile.exists()) {
            pFile.mkdirs();
        }

        return file.createNewFile();
    }

    /**
     * 建立文件夹
     *
     * @param path            文件夹路径
     * @param currentFilePath 当前文件名称
     * @return true for ok
     */
    public static boolean createFolder(String path, File currentFilePath) {
        boolean ret = true;
        // An existing directory returns true unchanged. A plain file at that path is deleted and
        // replaced by a directory.
        if (currentFilePath.exists()) {
            if (!currentFilePath.isDirectory()) {
                currentFilePath.delete();
                ret = currentFilePath.mkdirs();
            }
        } else {
            ret = currentFilePath.mkdirs();
        }
        return ret;
    }

    /**
     * 根据文件路径获取文件大小
     *
     * @param path 路径
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        return getFileSize(file);
    }

    /**
     * 根据文件获取文件大小
     * @param file file
     * @return size
     */
    public static long getFileSize(File file) {
        // A missing path gives 0 and a plain file its length. A directory's contents are summed,
        // recursing into subdirectories.
        long size = 0;
        if (file.exists()) {
            File flist[] = file.listFiles();
            if (flist == null) {
                return file.isFile() ? file.length() : size;
            }
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        }
        return size;
    }

    /**
     * 查询某路径下相关文件
     *
     * @param path 某路径
     * @return 文件列表
     */
    public static File[] listFiles(String path) {
        File[] files = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file != null && file.exists()) {
            files = file.listFiles();
        }
        return files;
    }

    /**
     * 删除文件
     *
     * @param path        路径
     * @param delSelfPath 是否删除自己路径
     * @return true for ok
     */
    public static boolean deleteFile(String path, boolean delSelfPath) {
        File file = new File(path);
        return deleteFile(file, delSelfPath);
    }

    /**
     * 删除文件
     *
     * @param file 路径
     * @return true for ok
     */
    public static boolean deleteFile(File file, boolean delSelfPath) {
        // Subdirectories are always passed false, so they are emptied but kept; only the top
        // directory honours delSelfPath. The result is false when the path is missing or cannot be
        // listed, otherwise true only if every delete succeeded.
        boolean ret = true;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] tmp = file.listFiles();
                if (tmp == null) {
                    return false;
                }
                for (File temp : tmp) {
                    ret &= deleteFile(temp, false);
                }
                if (delSelfPath)
                    ret &= file.delete();
            } else {
                ret &= file.delete();
            }
            return ret;
        }
        return false;
    }

    /**
     * 复制文本文件
     *
     * @param source 源文件
     * @param target 目的地文件路径
     */
    public static void copyFile(File source, File target)
            throws IOException {
        FileInputStream in = new FileInputStream(source);
        FileOutputStream out;
        try {
            out = new FileOutputStream(target);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        FileChannel inC = in.getChannel();
        FileChannel outC = out.getChannel();
        try {
            // Copies the whole source, from position 0 to its current size, into the target.
            inC.transferTo(0, inC.size(), outC);
        } finally {
            if (inC != null)
                inC.close();
            if (outC != null)
                outC.close();
        }
    }

    /**
     * 检查文件是否存在
     *
     * @param path 文件路径
     */
    public static boolean isFileExist(String path) {
        if (path == null || "".equals(path)) {
            return false;
        } else {
            File file = new File(path);
            return file.exists();
        }
    }

    /**
     * 关闭流文件, 静默, 不抛出异常
     *
     * @param closeable {@link InputStream},{@link OutputStream},{@link Writer},{@link Reader}
     */
    public static void closeIoSilence(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断文件是存在
     *
     * @param savePath destination path
     * @return 文件存在返回true，否则返回false
     */
    public static boolean isExistFile(String savePath) {
        // Unlike isFileExist, a whitespace-only path counts as missing, and an existing file of
        // length 0 also returns false.
        if (null == savePath || "".equals(savePath.trim())) {
            return false;
        }
        File savefile = new File(savePath);
        return savefile != null && savefile.exists() && savefile.length() > 0;
    }
}
