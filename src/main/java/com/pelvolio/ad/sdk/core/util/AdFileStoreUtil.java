/*
 * Manages the local ad file store: four directories under the root directory (kaola_ad/pic/,
 * kaola_ad/audio/, kaola_ad/report/pic/, kaola_ad/report/audio/) are created once when the
 * singleton is built. Downloaded bytes or streams are written into the common directory under
 * generated names, and getAdFilePath hands back the first file found as the ad to show. A request
 * and response pair is serialized into the report directory and read back by getAdReport, so a
 * cached ad can be reported later. AdView shows the cached picture and then calls deleteAdFile,
 * which empties the common picture directory.
 */
package com.pelvolio.ad.sdk.core.util;

import android.text.TextUtils;

import com.pelvolio.ad.sdk.core.bean.AdFileDownloadTaskBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地广告文件存储类
 *
 */
public class AdFileStoreUtil {
    /**
     * Ad types (0, 1) and directory types (2, 3) use distinct values, so swapping the whichDir and
     * adType arguments makes getAdFileDir return null.
     */
    public static final int AD_TYPE_PIC = 0x00;
    public static final int AD_TYPE_AUDIO = 0x01;

    public static final int AD_DIR_TYPE_COMMON = 0x02;  // 最新的图片
    public static final int AD_DIR_TYPE_REPORT = 0x03;  // 需要上报的图片


    private static final String AD_FILE_ROOT_DIR = "kaola_ad/";
    private static final String AD_FILE_DIR_PIC = "pic/";
    private static final String AD_FILE_DIR_AUDIO = "audio/";
    private static final String AD_FILE_DIR_REPORT = "report/";

    private static final String AD_FILE_NAME_PREFIX = "pre_";
    private static final String AD_FILE_NAME_PIC_SURFIX = ".jpg";
    private static final String AD_FILE_NAME_AUDIO_SURFIX = ".mp3";

    private static final String AD_FILE_NAME_REPORT_REQUEST = "request";
    private static final String AD_FILE_NAME_REPORT_RESPONSE = "response";

    // 存储文件的目录地址
    private String adFilePicDir;
    private String adFileAUdioDir;

    // 需要上报的文件存放地址
    private String adFilePicReportDir;
    private String adFileAudioReportDir;

    /**
     * All four directories are created inside one try block, so if one createDirs call throws,
     * that field and every later one stay null.
     */
    private AdFileStoreUtil(){
        try {
            adFilePicDir = FileUtil.createDirs(FileUtil.getRootDir(), AD_FILE_ROOT_DIR+ AD_FILE_DIR_PIC);
            adFileAUdioDir = FileUtil.createDirs(FileUtil.getRootDir(), AD_FILE_ROOT_DIR + AD_FILE_DIR_AUDIO);

            adFilePicReportDir = FileUtil.createDirs(FileUtil.getRootDir(), AD_FILE_ROOT_DIR + AD_FILE_DIR_REPORT + AD_FILE_DIR_PIC);
            adFileAudioReportDir = FileUtil.createDirs(FileUtil.getRootDir(), AD_FILE_ROOT_DIR + AD_FILE_DIR_REPORT + AD_FILE_DIR_AUDIO);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    private static class InstanceHolder{
        private static final AdFileStoreUtil INSTANCE = new AdFileStoreUtil();
    }

    public static AdFileStoreUtil getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * 存储图片数据（开屏图片和闪屏图片）
     * @param data 图片字节数组
     * @param adFileName
     * @throws IOException
     */
    public synchronized boolean storeAdFile(byte[] data, String adFileName, int whichDir, int adType) throws IOException{
        if(TextUtils.isEmpty(adFileName)){
            return false;
        }
        // A null or empty array returns false before any file is created.
        if(data == null  || data.length <= 0){
            return false;
        }
        String dir = getAdFileDir(whichDir, adType);
        adFileName = generateAdFileName(adFileName, adType);
        File adFile = new File(dir+ File.separator + adFileName);
        FileOutputStream fileOutputStream = new FileOutputStream(adFile);
        fileOutputStream.write(data);
        if(fileOutputStream != null){
            fileOutputStream.close();
        }
        return true;
    }

    /**
     * 存储广告的音频文件（插播音频广告）
     * @param in
     * @param adFileName
     * @param whichDir
     * @param adType
     * @throws IOException
     */
    public synchronized boolean storeAdFile(InputStream in, String adFileName, int whichDir, int adType) throws IOException{
        if(TextUtils.isEmpty(adFileName)){
            return false;
        }

        String dir = getAdFileDir(whichDir, adType);
        adFileName = generateAdFileName(adFileName, adType);
        File adFile = new File(dir+ File.separator + adFileName);
        FileOutputStream fileOutputStream = new FileOutputStream(adFile);

        int bufferSize = 1024 *8;
        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream, bufferSize);
        int i;
        byte b;
        try {
            while((i = in.read())!= -1){
                b = (byte)i;
                bos.write(b);
            }
        } finally {
            // The buffered stream is closed first so its buffer is flushed into the file stream
            // before that stream closes.
            IoUtil.closeStream(bos);
            IoUtil.closeStream(fileOutputStream);
        }
        return true;
    }

    /**
     * 把需要上报的数据存储到本地
     * @param
     */
    public void storeAdRequestAndResponse(AdFileDownloadTaskBean taskBean) throws  IOException{
        if(taskBean == null){
            return;
        }
        int adType = taskBean.getAdType();
        writeSerializedObject(taskBean.getAdRequest(), new File(getAdFileDir(AD_DIR_TYPE_REPORT, adType) + AD_FILE_NAME_REPORT_REQUEST));
        writeSerializedObject(taskBean.getAdResponse(), new File(getAdFileDir(AD_DIR_TYPE_REPORT, adType) + AD_FILE_NAME_REPORT_RESPONSE));
    }

    /**
     * 取出需要上报的对象
     * @return
     */
    public Object[] getAdReport(int adType){
        // The result is null when either file is missing or cannot be deserialized; otherwise it
        // always has two slots, with the request at index 0 and the response at index 1.
        Object[] adReport = null;

        try {
            Object adRequest = readSerializedObject(new File(getAdFileDir(AD_DIR_TYPE_REPORT, adType) + AD_FILE_NAME_REPORT_REQUEST));
            Object adResponse = readSerializedObject(new File(getAdFileDir(AD_DIR_TYPE_REPORT, adType) + AD_FILE_NAME_REPORT_RESPONSE));
            adReport = new Object[2];
            adReport[0] = adRequest;
            adReport[1] = adResponse;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return adReport;
    }

    /**
     * 返回广告文件的路径(闪屏和开屏图片)
     * @param adType
     * @return
     */
    public synchronized String getAdFilePath(int adType){
        // Returns the path of the first entry that FileUtil.listFiles gives back, so which file is
        // returned depends on that listing's order; an unknown adType or an empty directory gives
        // null.
        File[] adFiles = null;
        switch (adType){
            case AD_TYPE_PIC:
                adFiles = FileUtil.listFiles(adFilePicDir);
                break;
            case AD_TYPE_AUDIO:
                adFiles = FileUtil.listFiles(adFileAUdioDir);
                break;
        }
        if(adFiles != null && adFiles.length > 0){
            return adFiles[0].getPath();
        }else{
            return null;
        }
    }

    /**
     * 返回本地广告存储的目录（闪屏和开屏图片）
     * @param adType
     * @return
     */
    private String getAdFileDir(int whichDir, int adType){

        // Within a known directory type, an unknown adType falls back to the picture directory; an
        // unknown whichDir returns null.
        if(whichDir == AD_DIR_TYPE_COMMON){          // 公共目录
            switch (adType){
                case AD_TYPE_PIC:
                    return adFilePicDir;
                case AD_TYPE_AUDIO:
                    return adFileAUdioDir;
                default:
                    return adFilePicDir;
            }
        }else if(whichDir == AD_DIR_TYPE_REPORT){    // 需要上报的文件目录
            switch (adType){
                case AD_TYPE_PIC:
                    return adFilePicReportDir;
                case AD_TYPE_AUDIO:
                    return adFileAudioReportDir;
                default:
                    return adFilePicReportDir;
            }
        }
        return null;
    }

    /**
     * 根据网络url自动生成广告文件名
     * @return String 自动生成的文件名
     * @param
     */
    public String generateAdFileName(String url, int adType){
        // An adType other than picture or audio leaves fileName null.
        if(TextUtils.isEmpty(url)){
            return null;
        }
        String fileName = null;
        switch (adType){
            case AD_TYPE_PIC:
                fileName = AD_FILE_NAME_PREFIX + url+AD_FILE_NAME_PIC_SURFIX;
                break;
            case AD_TYPE_AUDIO:
                fileName = AD_FILE_NAME_PREFIX + url+AD_FILE_NAME_AUDIO_SURFIX;
                break;
        }
        return fileName;
    }


    /**
     * AdView.showPreload calls this on the common picture directory right after showing a cached
     * picture, so the next call finds no file until a new one is stored.
     */
    public void deleteAdFile(int whichDir, int adType){
        FileUtil.deleteFile(getAdFileDir(whichDir, adType), false);
    }

    /**
     * 序列化对象
     * @param obj
     * @param file
     */
    private void writeSerializedObject(Object obj, File file) throws IOException {
        // A null object or file returns without touching the file; otherwise the file is replaced,
        // and obj must be Serializable or writeObject throws.
        if(obj == null || file == null){
            return;
        }
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
        oos.writeObject(obj);
        oos.close();

    }

    /**
     * 反序列化对象
     * @param file
     */
    private Object readSerializedObject(File file) throws IOException , ClassNotFoundException{
        if(file == null){
            return null;
        }
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
        Object o= ois.readObject();
        ois.close();
        return o;
    }
}
