/*
 * Builds storage paths and reads or writes whole text files as UTF-8. getSavePath resolves a
 * directory under external storage when it is mounted, or under the platform data directory
 * otherwise, and can create that directory. The save and load methods both pass their directory
 * argument through it and then place the file name inside the result. Errors are printed and
 * swallowed, so a caller learns of failure only from a null read result or a missing file.
 */
package com.bradaria.sdkplay.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * The same charset encodes text on save and decodes bytes on load, so text written here reads
     * back unchanged.
     */
    private static final String FILE_BYTE_ENCODING_TYPE = "utf-8"; // 文件读写编码

    /**
     * 获取SDCARD根目录，不带File.separator
     *
     * @return sdcard根目录地址
     */
    public static String getSDCardBaseDir() {
        // When external storage is not mounted this returns null, where getSavePath falls back to
        // the data directory instead.
        if (isSDCardExists()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /**
     * 返回保存文件的完整路径名（以File.separator结尾），filePath的'/'前缀会被去掉后再拼接
     *
     * @param filePath         传入参数
     * @param checkPathFlag 是否检查并生成路径
     * @return 完整的保存目录路径
     */
    public static String getSavePath(String filePath, boolean checkPathFlag) {
        String saveDir = "";
        // Example: with storage mounted at /storage/emulated/0 and filePath "/foo/bar", the result
        // is "/storage/emulated/0/foo/bar/". Only one leading separator is stripped. A null or
        // empty filePath yields just the root with a trailing separator.
        if (isSDCardExists()) {
            saveDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // 如果SD卡不存在则使用内置存储路径
            saveDir = Environment.getDataDirectory().getAbsolutePath();
        }
        // Without this trailing separator, the root and filePath would be joined into one path
        // segment.
        if (!saveDir.endsWith(File.separator)) {
            saveDir += File.separator;
        }
        if (!TextUtils.isEmpty(filePath)) {
            // 补充保存目录路径
            if (filePath.startsWith(File.separator)) {
                saveDir += filePath.substring(1);
            } else {
                saveDir += filePath;
            }

            if (!saveDir.endsWith(File.separator)) {
                saveDir += File.separator;
            }
        }

        // The result of mkdirs is not checked, so the path string is returned even when the
        // directory cannot be created.
        if (checkPathFlag) {
            File dir = new File(saveDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return saveDir;
    }

    /**
     * 判断当前设备是否有SDCARD存在
     *
     * @return 如果存在返回true, 否则返回false
     */
    public static boolean isSDCardExists() {
        // Only the fully mounted state counts; read-only or absent media give false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 把string保存到指定SDCARD路径下
     *
     * @param customDir 自定义文件夹
     * @param content   文件具体内容
     */
    public static void saveFileToSDCardCustomDir(String content,
                                                 String customDir, String fileName) {
        BufferedOutputStream writeStream = null;
        try {
            // When external storage is not mounted, the method writes nothing and reports nothing.
            if (isSDCardExists()) {
                String rootPath = FileUtil.getSavePath(customDir, true);
                File rootFile = new File(rootPath);
                File subFile = new File(rootFile, fileName);
                if (!subFile.exists()) {
                    rootFile.createNewFile();
                } else {
                    rootFile.delete();
                    rootFile.createNewFile();
                }
                // FileOutputStream truncates an existing file, so earlier content is replaced
                // rather than appended.
                writeStream = new BufferedOutputStream(new FileOutputStream(
                        subFile));
                writeStream.write(content.getBytes(FILE_BYTE_ENCODING_TYPE));
                writeStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writeStream != null) {
                try {
                    writeStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从SDCARD中读取文件
     *
     * @param customDir 自定义文件夹（不包含SDCARD跟路径）
     * @param fileName  文件名称
     * @return 文件内容，文件不存在或读取失败时为null
     */
    public static String loadFileFromSDCard(String customDir, String fileName) {
        // 获取根路径
        String saveDir = FileUtil.getSavePath(customDir, true);
        // Passing true to getSavePath means a read also creates the directory when it is missing.
        // No mount check is made here, so the path falls back to the data directory when storage
        // is unmounted.
        File rootDir = new File(saveDir);
        // 获取最终下载文件
        File downFile = new File(rootDir, fileName);
        if (downFile.exists()) {
            ByteArrayOutputStream outWriteByte = new ByteArrayOutputStream();
            BufferedInputStream bufferedReader = null;
            try {
                bufferedReader = new BufferedInputStream(new FileInputStream(downFile));
                // The file is read in 8 KB chunks and all bytes are collected in memory before
                // decoding. A multibyte UTF-8 character split across two chunks therefore still
                // decodes correctly.
                byte[] buffer = new byte[8 * 1024];
                int readBytes;
                while ((readBytes = bufferedReader.read(buffer)) != -1) {
                    outWriteByte.write(buffer, 0, readBytes);
                    outWriteByte.flush();
                }
                return new String(outWriteByte.toByteArray(), FILE_BYTE_ENCODING_TYPE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    outWriteByte.close();
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the file is absent, or when any read or decode step threw.
        return null;
    }
}
