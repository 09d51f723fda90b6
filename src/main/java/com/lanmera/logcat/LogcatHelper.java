/*
 * Captures the device's logcat output for the Unity tag and appends the shader-related lines to a
 * file. startCaptureLogs opens the file, starts a logcat process, starts a reader thread and
 * writes a header. The reader thread filters lines and writes matches through the same
 * synchronized writeToFile. stopCaptureLogs writes a footer, then tears everything down through
 * cleanupResources. All state is static, so only one capture runs at a time.
 */
package com.lanmera.logcat;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogcatHelper {
    /**
     * Used only to get the package name for the header; if initialize was never called, the header
     * shows "unknown".
     */
    private static Context context;
    private static Process logcatProcess;
    private static BufferedWriter fileWriter;

    /**
     * Shared by the caller's thread and the reader thread; the reader loop checks it before every
     * line.
     */
    private static AtomicBoolean isCapturing = new AtomicBoolean(false);
    private static Thread logcatReaderThread;

    /**
     * 初始化 Context
     */
    public static void initialize(Context ctx) {
        context = ctx;
    }

    /**
     * The boolean result of startCaptureLogs is discarded here.
     */
    public static void startCapture(String logFilePath, String deviceInfo, String packageVersion) {
        startCaptureLogs(logFilePath, deviceInfo, packageVersion);
    }

    // 开始捕获日志
    public static boolean startCaptureLogs(String logFilePath, String deviceName, String packageVersion) {
        // A second start while a capture is running returns false and leaves the running capture
        // untouched.
        if (isCapturing.get()) {
            return false;
        }
        try {
            // 创建日志文件
            File logFile = new File(logFilePath);
            File parentDir = logFile.getParentFile();
            if (!parentDir.exists()) {
                if (!parentDir.mkdirs()) {
                    return false;
                }
            }
            // 初始化文件写入器
            fileWriter = new BufferedWriter(new FileWriter(logFile, true));
            // 获取当前应用信息
            String currentPackage = getCurrentPackageName();
            // The filter "Unity:D *:S" keeps the Unity tag at debug level and above and silences
            // every other tag; "-v time" puts a timestamp on each line.
            String[] cmd = {"logcat", "-v", "time", "Unity:D", "*:S"};
            logcatProcess = new ProcessBuilder(cmd).start();

            // Set before the reader starts, so the loop's first check of the flag passes.
            isCapturing.set(true);

            logcatReaderThread = new Thread(new LogcatReader());
            logcatReaderThread.start();

            // 写入文件头
            writeToFile("=== Unity Shader Log Capture Started ===");
            writeToFile("Package: " + currentPackage);
            writeToFile("Time: " + getCurrentTime());
            writeToFile("deviceName: " + deviceName);
            writeToFile("packageVersion: " + packageVersion);
            writeToFile("========================================");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Releases whatever was created before the failure: the process, the thread and the
            // writer.
            cleanupResources();
            return false;
        }
    }

    /**
     * 获取当前包名
     */
    private static String getCurrentPackageName() {
        if (context != null) {
            return context.getPackageName();
        }
        return "unknown";
    }

    // 获取当前时间字符串
    private static String getCurrentTime() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; times
        // show milliseconds to three digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return sdf.format(new Date());
    }

    // 写入文件的通用方法
    private static synchronized void writeToFile(String message) {
        if (fileWriter != null) {
            try {
                fileWriter.write(message);
                fileWriter.newLine();
                fileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 日志读取器线程
    private static class LogcatReader implements Runnable {
        @Override
        public void run() {
            BufferedReader reader = null;
            try {
                if (logcatProcess == null) return;
                reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));
                String line;

                // The loop also ends when readLine returns null, which happens once the destroyed
                // process closes its output.
                while (isCapturing.get() && (line = reader.readLine()) != null) {
                    if (isShaderUploadLog(line)) {
                        writeToFile(line);
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                }
            } catch (IOException e) {
                // An IOException after stop has cleared the flag is expected during teardown and
                // is not printed.
                if (isCapturing.get()) {
                    e.printStackTrace();
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // 忽略关闭异常
                    }
                }
            }
        }
        
        /**
         * 判断是否为shader上传日志
         */
        private boolean isShaderUploadLog(String logLine) {
            // && binds tighter than ||. "Shader X not found." matches, "Texture not found." does
            // not, and any line containing "Uploaded shader variant" matches.
            return logLine.contains("Uploaded shader variant") ||
                   logLine.contains("not found.") && logLine.contains("Shader");
        }
    }

    // 停止捕获日志
    public static boolean stopCaptureLogs() {
        if (!isCapturing.get()) {
            return false;
        }

        try {
            // The flag is cleared first so the reader loop exits, then the footer is written while
            // the writer is still open.
            isCapturing.set(false);
            writeToFile("=== Logcat Capture Stopped ===");
            writeToFile("Time: " + getCurrentTime());
            writeToFile("==============================");
            cleanupResources();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shared by stop and by a failed start. The order is: interrupt the reader, kill the process,
     * close the writer, then wait for the reader.
     */
    private static void cleanupResources() {
        // 停止读取线程
        if (logcatReaderThread != null && logcatReaderThread.isAlive()) {
            logcatReaderThread.interrupt();
        }
        
        // 关闭进程
        if (logcatProcess != null) {
            try {
                logcatProcess.destroy();
                // 等待进程结束
                try {
                    // Waits up to 1000 ms for a normal exit before forcing the kill.
                    logcatProcess.waitFor(1000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt status that the catch would otherwise swallow.
                    Thread.currentThread().interrupt();
                }
                if (logcatProcess.isAlive()) {
                    logcatProcess.destroyForcibly();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                logcatProcess = null;
            }
        }
        
        // 关闭文件写入器
        // Under writeToFile's lock, so the reader never finds the writer nulled mid-write.
        synchronized (LogcatHelper.class) {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    fileWriter = null;
                }
            }
        }
        
        // 等待线程结束
        if (logcatReaderThread != null) {
            try {
                // Waits at most 2 seconds; the reference is cleared either way, so the next start
                // creates a fresh thread.
                logcatReaderThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                logcatReaderThread = null;
            }
        }
    }

    // 清空系统日志缓冲区
    public static boolean clearLogcatBuffer() {
        try {
            Process clearProcess = new ProcessBuilder("logcat", "-c").start();
            // Blocks until "logcat -c" finishes; returns true only when the exit code is 0.
            int exitCode = clearProcess.waitFor();
            return exitCode == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 检查是否正在捕获日志
    public static boolean isCapturing() {
        return isCapturing.get();
    }
}
