/*
 * Logging helpers of two kinds. The five logcat methods tag each message with the caller's method,
 * file and line, but isDebuggable returns false, so they return without logging. File logging is
 * switched on by setLog, which stores the path and writes a start marker on a background thread.
 * While their flags are set, SetDsLog and SetDsDataLog then append timestamped lines to that path,
 * and SetDsLog with false writes one last line before clearing both flags. printDataLog formats
 * bytes as a hex dump.
 */
package com.fendario.print.utils;

import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogUtils {

    private static final String FENDARIO = "Fendario";

    /**
     * Set by initLogFile and read by both file writers; setLog must run before anything is
     * written.
     */
    static String log_path;

    /**
     * Gates SetDsLog; setLog sets it and SetDsLog(..., false) clears it together with
     * isSetDataLog.
     */
    public static boolean isSetLog = false;

    public static boolean isSetDataLog = false;

    static BufferedOutputStream mLogbos;

    static FileOutputStream mLogOs;

    private static String formatString(final StackTraceElement[] called,
                                       final String label1) {
        // Index 0 is the logging method itself, where the Throwable was made, so index 1 is its
        // caller; output looks like "onCreate -> msg (MainActivity.java:42)".
        String fname = called[1].getFileName();
        String fline = called[1].getLineNumber() + "";
        String output = called[1].getMethodName() + " -> " + label1 + " (" + fname + ":"
                + fline + ")";
        return output;
    }

    public static void e(final String label) {
        if (!isDebuggable()) {
            return;
        }
        final StackTraceElement[] called = new Throwable().getStackTrace();
        Log.e(FENDARIO, formatString(called, label));
    }

    public static void i(final String label) {
        if (!isDebuggable()) {
            return;
        }
        final StackTraceElement[] called = new Throwable().getStackTrace();
        Log.i(FENDARIO, formatString(called, label));
    }

    public static void d(final String label) {
        if (!isDebuggable()) {
            return;
        }
        final StackTraceElement[] called = new Throwable().getStackTrace();
        Log.d(FENDARIO, formatString(called, label));
    }

    public static void v(final String label) {
        if (!isDebuggable()) {
            return;
        }
        final StackTraceElement[] called = new Throwable().getStackTrace();

        Log.v(FENDARIO, formatString(called, label));

    }

    public static void w(final String label) {
        if (!isDebuggable()) {
            return;
        }
        final StackTraceElement[] called = new Throwable().getStackTrace();
        Log.w(FENDARIO, formatString(called, label));
    }

    private static boolean isDebuggable() {
        return false;
    }

    /**
     * Each line is appended as "yyyy-MM-dd HH:mm:ss : text" plus CRLF; with SetLog false the line
     * is still written before logging stops.
     */
    public static void SetDsLog(final String logStr, final boolean SetLog ) {
        Date dNow = new Date();  //当前时间
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //将时间格式转换成符合Timestamp要求的格式.
        String localtime = smf.format(dNow);
        if( isSetLog() ){
            FileIOUtils.writeFileFromString(log_path, localtime+" : "+ logStr+ "\r\n", true);
            if( !SetLog ){
                isSetLog = SetLog ;
                isSetDataLog= SetLog;
                closeLogFile();
            }
        }
    }

    public static void SetDsDataLog(final String logStr) {
        Date dNow = new Date();  //当前时间
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //将时间格式转换成符合Timestamp要求的格式.
        String localtime = smf.format(dNow);
        // Independent of isSetLog here, though switching logging off clears both flags.
        if( isSetDataLog() ){
            FileIOUtils.writeFileFromString(log_path, localtime+" : "+ logStr+ "\r\n", true);
        }
    }

    public static boolean isSetLog(){
        return isSetLog ;
    }
    public static boolean isSetDataLog(){
        return isSetDataLog ;
    }

    /**
     * Always returns true. Turning off writes the end marker only if logging is currently on, and
     * flags are set before initLogFile so the start marker thread sees isSetLog as true.
     */
    public static boolean setLog(boolean setLog ,boolean setDataLog ,String path ) {
        if(!setLog){
            SetDsLog("======end=========",setLog );
        }else{
            isSetLog = setLog ;
            isSetDataLog = setDataLog;
            initLogFile(path);
        }
        return true;
    }
    private static void initLogFile(final String path ) {
        log_path = path ;
        // The start marker is written off the caller's thread, and any exception it throws is
        // swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SetDsLog("======start=======",isSetLog() );
                } catch (Exception e) {
                    e.toString();
                }
            }
        }).start();
    }

    private static void closeLogFile() {
    }

    public static void checkDir(String path){
        // Creates the folder and its parents under external storage if absent; log_path is not
        // changed.
        File file = new File(Environment.getExternalStorageDirectory()+"/FendarioLog/"+path);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    /**
     * Returns null for null or empty input, otherwise two lowercase hex digits plus a space per
     * byte: {0x0A, (byte)0xFF} gives "0a ff ".
     */
    public static String printDataLog(byte[] Data )
    {
        if( Data==null || Data.length<=0 ){
            return null; // 长度错误.
        }
        String[] ss = new String[Data.length];

        for (int i = 0; i < Data.length; i++) {
            // Masking with 0xFF stops sign extension, so (byte)0xFF gives "ff" rather than
            // "ffffffff".
            String ht = Integer.toHexString(Data[i] & 0xFF);
            if (ht.length() < 2) {
                ss[i] = "0";
            }
            ss[i] = ht;
        }
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < ss.length; i++) {

            // Single-digit values are zero-padded here.
            if (ss[i].length() == 1) {
                str.append("0" + ss[i] + " ");
            } else {
                str.append(ss[i] + " ");
            }
        }
        return str.toString();
    }
}
