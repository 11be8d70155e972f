/*
 * Reads a file from the app's assets into a String. readAsset opens the asset through AppContext,
 * readStream drains it into a byte array and closes it, and the bytes are decoded with the given
 * charset or, when that is blank, the platform default. Open or read failures print the stack
 * trace and yield null, while an unknown charset name yields an empty string.
 */
package com.proxy.ivan.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

final class AssetLoader {

    /**
     * Example: charsetName "UTF-8" decodes with UTF-8, while null or "  " falls to the
     * default-charset branch.
     */
    public static String readAsset(String fileName, String charsetName) {
        InputStream inputStream;
        try {
            inputStream = AppContext.getContext().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        byte[] bytes = readStream(inputStream);
        if (bytes == null) {
            return null;
        }
        if (isBlank(charsetName)) {
            return new String(bytes);
        }
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String readAssetDefault(String fileName){
        return readAsset(fileName,null);
    }

    /**
     * True for null, empty or all-whitespace input; it returns false at the first non-whitespace
     * char, so " a" stops at index 1.
     */
    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }

        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies in 8 KB chunks until read returns -1; the finally block closes the input on success
     * and on failure alike.
     */
    private static byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        if (inputStream == null) {
            return null;
        }
        try {
            // 读取缓冲区
            byte[] buffer = new byte[8 * 1024];
            // 每次读取的长度，如果为-1，代表全部读取完毕
            int len = 0;
            // 收集读取到的字节
            byteArrayOutputStream = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 完成后关闭流
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

}
