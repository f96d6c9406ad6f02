/*
 * Builds a monitoring snapshot of report sessions and cached images for performance display.
 * getCurrentReportInfo is the entry point: it fills a CurrentReportArrayInfo with a JSON array of
 * sessions still operating, a JSON array of completed sessions, a JSON array of large cached
 * images, and the current time in milliseconds. Session lists come from
 * SessionDealWith.getAllSession and are filtered by status. Image sizes come from the
 * PerformanceManager memory estimator, applied to each entry of IOUtils.getCacheImageMap. No state
 * is kept between calls, and the executing and complete arrays each read the session list with
 * their own call.
 */
package com.fr.performance.utils;

import com.fr.general.IOUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.performance.PerformanceManager;
import com.fr.performance.info.CurrentReportArrayInfo;
import com.fr.performance.info.IReportPerformanceInfo;
import com.fr.performance.info.IRuntimeInfo;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 性能监视中当前session请求信息获取的工具
 */
public class SessionIDInfoUtils {
    //图片内存最小判断阈值,当前为50k
    private static final long MIN_IMAGE_MEMORY = 50*1024;

    public static List<SessionIDInfor> getAllSessionInfo(){
        return SessionDealWith.getAllSession();
    }

    /**
     * Keeps only the sessions whose status reports isCompleteReport, in the order getAllSession
     * returns them; an empty session list gives an empty result.
     */
    public static List<SessionIDInfor> getAllCompleteSessionInfo(){
        List<SessionIDInfor> allSessionInfo = getAllSessionInfo();
        List<SessionIDInfor> completeSessionInfo = new ArrayList<SessionIDInfor>();
        for (SessionIDInfor info : allSessionInfo) {
            if (info.getStatus().isCompleteReport()){
                completeSessionInfo.add(info);
            }
        }
        return completeSessionInfo;
    }
    /**
     * 获取当前正在执行的session
     * @return 正在执行的session列表
     */
    public static List<SessionIDInfor> getOperatingSessionInfo(){
        List<SessionIDInfor> allCurrentReportInfo = getAllSessionInfo();
        List<SessionIDInfor> runningSession = new ArrayList<SessionIDInfor>();
        for (SessionIDInfor info : allCurrentReportInfo) {
            if(info.getStatus().isOperate()){
                runningSession.add(info);
            }
        }
        return runningSession;
    }

    /**
     * 获取当前报表页面信息
     * @return 包含所有当前报表信息的对象
     */
    public static CurrentReportArrayInfo getCurrentReportInfo(){
        // The record time is taken after all three arrays are built, so it marks the end of
        // gathering, not its start.
        CurrentReportArrayInfo reportInfo = new CurrentReportArrayInfo();
        reportInfo.setExecutingInfo(getExecutingInfo());
        reportInfo.setCompleteInfo(getCompleteInfo());
        reportInfo.setImageInfo(getCurrentImageInfo());
        reportInfo.setRecordTime(System.currentTimeMillis());
        return reportInfo;
    }

    /**
     * 获取当前服务器缓存图片占用信息
     * @return json数组
     */
    private static JSONArray getCurrentImageInfo() {
        // The list is sorted by ascending size, so the JSON array lists the smallest qualifying
        // entry first.
        List<Map.Entry<String, Long>> imageMemoryList = getSortImageMemoryList();
        JSONArray imageInfo = new JSONArray();
        for (Map.Entry<String, Long> entry : imageMemoryList) {
            long size = entry.getValue();
            // The same threshold also applies to the summary entry built in
            // getSortImageMemoryList, so that entry appears only when the small images together
            // exceed 51200: two images of 30720 sum to 61440 and are listed, but one alone is not.
            if (size>MIN_IMAGE_MEMORY){
                // A JSONException drops just this image from the array, and the loop goes on with
                // the next one.
                try {
                    JSONObject imageJson = new JSONObject();
                    imageJson.put("path",entry.getKey());
                    imageJson.put("memory",size);
                    imageInfo.put(imageJson);
                } catch (JSONException ignore) {
                }
            }

        }
        return imageInfo;
    }

    /**
     * 获取排序过的图片占用大小map
     * @return 排序后的列表
     */
    private static List<Map.Entry<String, Long>> getSortImageMemoryList() {
        // Keys are treated as String paths and values as BufferedImage; entries of other types
        // fail the casts below.
        Map cacheImageMap = IOUtils.getCacheImageMap();
        Map<String, Long> imageMap = new HashMap<String, Long>();
        Iterator iterator = cacheImageMap.entrySet().iterator();
        long otherSize = 0;
        int otherCount = 0;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            long size = PerformanceManager.getMemoryEstimation().estimateImageMemory((BufferedImage) entry.getValue());
            // An image estimated at exactly 51200 is not above the threshold, so it is counted
            // into the summary entry instead of being listed by its path.
            if (size > MIN_IMAGE_MEMORY) {
                imageMap.put((String) entry.getKey(), size);
            }else {
                otherSize+=size;
                otherCount++;
            }
        }
        // The summary entry is always added, with size 0 and count 0 when every image is large;
        // getCurrentImageInfo later filters it out by size.
        imageMap.put("其他(共" + otherCount + "个)",otherSize);
        List<Map.Entry<String, Long>> imageMemoryList = new ArrayList<Map.Entry<String, Long>>(imageMap.entrySet());
        //根据MemorySize构造comparator排序
        Collections.sort(imageMemoryList, new Comparator<Map.Entry<String, Long>>() {
            // Orders by estimated size, smallest first. Equal sizes compare as 0, so the stable
            // Collections.sort keeps their HashMap iteration order.
            public int compare(Map.Entry<String, Long> o1, Map.Entry<String, Long> o2) {
                return (o1.getValue().longValue() == o2.getValue().longValue() ? 0 : (o1.getValue() > o2.getValue() ? 1 : -1));
            }
        });
        return imageMemoryList;
    }

    private static JSONArray getExecutingInfo() {
        // Each entry carries para, name, time, memory and status. Unlike getCompleteInfo, it has
        // no session id, and its time is the elapsed time so far.
        List<SessionIDInfor> runningSessionInfo = getOperatingSessionInfo();
        JSONArray arrayList = new JSONArray();
        for(SessionIDInfor currentReportInfo : runningSessionInfo) {
            try {
                JSONObject tempInfo = new JSONObject();
                IRuntimeInfo runtimeInfo = currentReportInfo.getRuntimeInfo();
                tempInfo.put("para", currentReportInfo.getParameterMap4Execute());
                tempInfo.put("name", currentReportInfo.getBookPath());
                tempInfo.put("time", calculateTime(currentReportInfo));
                tempInfo.put("memory", calculateMemory(runtimeInfo));
                tempInfo.put("status", currentReportInfo.getStatus().getDescription());
                arrayList.put(tempInfo);
            } catch (JSONException ignore) {
            }
        }
        return arrayList;
    }

    /**
     * 当前时间-session开始时间即为计算时间
     * @param currentReportInfo session的信息，可从session获取开始时间
     * @return 计算的时间差
     */
    private static long calculateTime(SessionIDInfor currentReportInfo) {
        // Subtracts getStartTime from System.currentTimeMillis, so a start time recorded 1500 ms
        // ago yields 1500.
        long time=System.currentTimeMillis();
        long startTime=currentReportInfo.getStartTime();
        return time-startTime;
    }

    /**
     * 获取内存
     * @param runtimeInfo 运行时信息
     * @return 占用内存信息
     */
    private static long calculateMemory(IRuntimeInfo runtimeInfo) {
        return runtimeInfo.getMemory();
    }

    /**
     * 获取已经完成的报表信息
     * @return json
     */
    private static JSONArray getCompleteInfo() {
        List<SessionIDInfor> completeSessionInfo = getAllCompleteSessionInfo();
        JSONArray arrayList = new JSONArray();
        for(SessionIDInfor currentReportInfo : completeSessionInfo){
            try {
                JSONObject tempInfo = new JSONObject();
                IReportPerformanceInfo reportInfo = currentReportInfo.getPerformanceInfo();
                // Completed sessions without performance info are skipped rather than listed with
                // empty fields.
                if(reportInfo == null){
                    continue;
                }
                tempInfo.put("name",currentReportInfo.getBookPath());
                tempInfo.put("para",currentReportInfo.getParameterMap4Execute());
                tempInfo.put("id", currentReportInfo.getSessionID());
                tempInfo.put("time",reportInfo.getTotalCalculateTime());
                tempInfo.put("memory",reportInfo.getTotalMemory());
                // Status here is the fixed text complete, while executing entries take the
                // description from the session status.
                tempInfo.put("status","complete");
                arrayList.put(tempInfo);
            } catch (JSONException ignore) {
            }
        }

        return arrayList;
    }
}
