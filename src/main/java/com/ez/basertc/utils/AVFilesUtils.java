/*
 * Works out two storage folders beside the app's external Movies directory and deletes both folder
 * trees recursively.
 */
package com.ez.basertc.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AVFilesUtils {

    /**
     * 获取内部采集的音频文件存储路径
     */
    public static String getAVAudioFilePath(Context context) {
        // The suffix is added to the path string, so the folder is a sibling, not a child: a
        // Movies path of /x/files/Movies gives /x/files/Movies_Audio.
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath() + "_Audio";
    }

    /**
     * 获取内部采集的视频文件存储路径
     */
    public static String getAVVideoFilePath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath() + "_Video";
    }

    /**
     * 删除外部路径下内部的音频和视频文件夹
     */
    public static boolean deleteAVFile(Context context) {
        String filePath = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
        String filePathAudio = filePath + "_Audio";
        String filePathVideo = filePath + "_Video";

        File fileAudio = new File(filePathAudio);
        File fileVideo = new File(filePathVideo);
        deleteLocal(fileAudio);
        // Only the video folder's outcome is returned; the result for the audio folder is dropped.
        return deleteLocal(fileVideo);
    }

    /**
     * Deletes children first so each directory is empty when its own delete runs, and returns true
     * whenever the path existed, even if a delete failed.
     */
    private static boolean deleteLocal(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (File f : files) {
                    deleteLocal(f);
                }
            }
            file.delete();
            return true;
        }
        return false;
    }

}
