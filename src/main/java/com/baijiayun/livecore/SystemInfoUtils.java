/*
 * Static helpers that gather device and process facts. The OS version and model come from Build,
 * memory and CPU counters are parsed from /proc files, the network type comes from
 * ConnectivityManager and TelephonyManager, and memory use comes from ActivityManager. The methods
 * share no state and can be called in any order. Read failures are printed and turned into
 * fallbacks such as 0, "Unknown" or -1 instead of being thrown.
 */
package com.baijiayun.livecore;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemInfoUtils {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads the first /proc/meminfo line, whose second whitespace-separated token is the total in
     * kB, divides it by 1024*1024 and rounds up. Example: 3841236 kB / 1048576 = 3.66, giving
     * "4GB". If the read fails the result is "0GB".
     */
    public static String getTotalMemoryGB(Context context) {
        String totalMemgb = null;
        try (FileReader fr = new FileReader("/proc/meminfo"); BufferedReader br = new BufferedReader(fr, 8192)) {
            String temp = br.readLine();
            // 获取总内存字符串
            totalMemgb = temp.split("\\s+")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (totalMemgb == null ? 0 : (int) Math.ceil(Float.valueOf(totalMemgb) / (1024 * 1024))) + "GB";
    }

    /**
     * 获取当前应用内存
     */
    public static double getProcessMemoryMB() {
        double total = 0.0;
        int pid = android.os.Process.myPid();
        final String path = "/proc/" + pid + "/status";
        // Scans /proc/<pid>/status for the VmRSS line, resident memory in kB. Spaces are removed
        // and the rest is split on colon or k/K, so "VmRSS:   123456 kB" becomes VmRSS, 123456, B
        // and yields 123456 / 1024 = 120.56 MB. With no VmRSS line totalMem stays null, parsing
        // throws and 0.0 is returned.
        try (FileReader fr = new FileReader(path); BufferedReader br = new BufferedReader(fr, 8192)) {
            String totalMem = null;
            while (true) {
                String s;
                if ((s = br.readLine()) != null) {
                    String[] smap = s.replace(" ", "").split("[: k K]");
                    if (smap[0].equals("VmRSS")) {
                        totalMem = smap[1];
                        break;
                    }
                } else {
                    break;
                }
            }
            total = Double.parseDouble(totalMem) / 1024.0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    //获取手机型号
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Keeps the manufacturer from appearing twice when the model string already begins with
        // it; the check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    //获取cpu空闲时间
    public static long getCpuIdleTime() {
        String[] cpuInfos = null;
        // The first /proc/stat line is the aggregate cpu row, split on single spaces. Because
        // "cpu" is followed by two spaces, index 1 is empty, which puts user time at index 2 and
        // idle at index 5. Example: "cpu  100 20 30 400 5 6 7" gives an idle value of 400.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000)) {
            String load = reader.readLine();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (cpuInfos == null) return 0;
        long cpuIdle = 0;
        try {
            cpuIdle = Long.parseLong(cpuInfos[5]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cpuIdle;
    }

    //获取cpu总时间
    public static long getCpuTotalTime() {
        String[] cpuInfos = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000)) {
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (cpuInfos == null) return 0;
        long totalCpuTime = 0;
        try {
            // Sums indices 2 to 8, i.e. user, nice, system, idle, iowait, irq and softirq. The
            // example row above gives 100+20+30+400+5+6+7 = 568; later columns are not counted.
            totalCpuTime = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                    + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[6])
                    + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return totalCpuTime;
    }

    /**
     * 获取总内存（MB）
     */
    public static double getTotalMemoryMB() {
        String memInfo = null;
        try (FileReader fr = new FileReader("/proc/meminfo"); BufferedReader br = new BufferedReader(fr, 8192)) {
            String text = br.readLine();
            memInfo = text.split("\\s+")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same first-line read as getTotalMemoryGB but divided by 1024 only, so 3841236 kB gives
        // about 3751.2 MB.
        return memInfo == null ? 0 : Double.parseDouble(memInfo) / (1024);
    }

    /**
     * 获取当前网络类型
     */
    public static String getNetworkType(Context context) {
        // The application context is used for the connectivity lookup. A missing manager or no
        // active network leaves "Unknown".
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        String netWorkType = "Unknown";
        if (manager == null) {
            return netWorkType;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netWorkType;
        }
        int networkType = networkInfo.getType();
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            netWorkType = "WI-FI";
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            // A mobile subtype gets a generation label only when not roaming; roaming, or a
            // subtype not listed below, keeps "Unknown".
            int networkTypeValue = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return netWorkType;
            }
            switch (networkTypeValue) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    if (!telephonyManager.isNetworkRoaming()) {
                        netWorkType = "3G";
                    }
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case 19: // LTE_CA, no public constant
                    if (!telephonyManager.isNetworkRoaming()) {
                        netWorkType = "4G";
                    }
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    if (!telephonyManager.isNetworkRoaming()) {
                        netWorkType = "2G";
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Connections that are neither Wi-Fi nor mobile yield an empty string rather than
            // "Unknown".
            netWorkType = "";
        }
        return netWorkType;
    }

    //获取当前进程的cpu时间
    public static long getProcessCpuTime() {
        String[] cpuInfos = null;
        try {
            // Fields 14 to 17 of /proc/<pid>/stat (utime, stime, cutime and cstime, in clock
            // ticks) sit at indices 13 to 16 after the space split. If the read fails, cpuInfos
            // stays null, the parse below throws, and 0 is returned.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        long totalCpuTime = 0;
        try {
            totalCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                    + Long.parseLong(cpuInfos[16]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return totalCpuTime;
    }

    /**
     * 获取内存使用率
     */
    public static int getMemoryUsagePercent(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // Share of total memory in use, truncated to an int: totalMem 4000 and availMem 1000
            // give 75. Any exception yields -1.
            return (int) (((info.totalMem - info.availMem) * 1.0 / info.totalMem) * 100);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
