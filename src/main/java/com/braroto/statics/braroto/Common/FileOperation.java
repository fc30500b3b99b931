/*
 * Walks a folder recursively to total the bytes of its files, formats a byte count as a B, KB, MB
 * or GB string, and deletes a folder with everything inside it.
 */
package com.braroto.statics.braroto.Common;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes and clearing of the cache folder.
 */
public class FileOperation {

    //文件夹下所有文件的字节数
    public long getFileSize(File file) throws Exception {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null for a plain file, so a file stops the recursion and reports its
        // own length.
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += getFileSize(f);
        }
        return size;
    }

    //转换为 B、KB、MB、GB，保留两位小数
    public String FormetFileSize(long size) {
        // The pattern pads to at least two integer digits and two decimals. For example, 1572864
        // bytes is 1.5 MB and prints as "01.50MB".
        DecimalFormat df = new DecimalFormat("00.00");
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        }
        return df.format((double) size / 1073741824) + "GB";
    }

    //删除文件夹及其下所有文件，删除后不存在则返回true
    public boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDirectory(f);
            }
        }
        // Children are deleted first, because File.delete does not remove a directory that still
        // holds entries.
        dir.delete();
        return !dir.exists();
    }
}
