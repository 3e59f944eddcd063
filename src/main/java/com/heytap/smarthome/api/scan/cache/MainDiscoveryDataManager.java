/*
 * Holds the scan state shared across the process in one lazily created instance: the broadcast
 * discovery list, an ignore list of strings, a score map keyed by string, the scanned device list
 * and two string lists for the current scan. Getters hand out the live collections, so callers add
 * and remove on them directly, and every holder of a reference sees the change. Setters swap in a
 * new collection, after which references taken earlier no longer reach the stored state.
 */
package com.heytap.smarthome.api.scan.cache;

import com.heytap.smarthome.api.scan.db.entity.ScanDeviceItem;
import com.heytap.smarthome.api.scan.entity.DiscoveryBoWrapper;
import com.heytap.smarthome.api.scan.score.ScoreEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 类描述：缓存广播设备
 */
public class MainDiscoveryDataManager {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built object to
     * threads that skip the synchronized block.
     */
    private static volatile  MainDiscoveryDataManager mInstance;

    private MainDiscoveryDataManager() {
    }

    public static MainDiscoveryDataManager getInstance() {
        if (mInstance == null) {
            synchronized (MainDiscoveryDataManager.class) {
                // Checked again under the lock because two threads can both pass the outer null
                // check; only the first one to enter creates the instance.
                if (mInstance == null)
                    mInstance = new MainDiscoveryDataManager();
            }
        }
        return mInstance;
    }

    // 广播数据列表
    private List<DiscoveryBoWrapper> cacheDiscoveryList = new ArrayList<>();

    // 首页扫描忽略的广播数据
    private List<String> mainDiscoveryIgnoreCache = new ArrayList<>();

    //评分缓存
    public Map<String,ScoreEntity> cacheScoreEntity = new ConcurrentHashMap<>();

    public List<DiscoveryBoWrapper> getCacheDiscoveryList() {
        return cacheDiscoveryList;
    }

    public   Map<String,ScoreEntity> getCacheScoreEntity() {
        return cacheScoreEntity;
    }

    public List<String> getCurScanCacheMap() {
        return curScanCacheMap;
    }

    public List<String> getCurScanShowCacheMap() {
        return curScanShowCacheMap;
    }

    public List<String> getMainDiscoveryIgnoreCache() {
        return mainDiscoveryIgnoreCache;
    }

    public List<ScanDeviceItem> getScanList() {
        return scanList;
    }


    // 扫描到的设备列表
    private List<ScanDeviceItem> scanList = new CopyOnWriteArrayList<>();

    //当前扫描的缓存
    private List<String> curScanCacheMap = new CopyOnWriteArrayList<>();
    /**
     * These lists start as CopyOnWriteArrayList, whose iterators work on a snapshot, so one thread
     * can iterate while another adds; a setter may replace them with any List.
     */
    private List<String> curScanShowCacheMap = new CopyOnWriteArrayList<>();

    /**
     * 设置广播过的数据列表
     */
    public void setCacheDiscoveryList(List<DiscoveryBoWrapper> cacheDiscoveryList) {
        this.cacheDiscoveryList = cacheDiscoveryList;
    }

    public void setCacheScoreEntity(Map<String, ScoreEntity> cacheScoreEntity) {
        this.cacheScoreEntity = cacheScoreEntity;
    }


    public void setCurScanCacheMap(List<String> curScanCacheMap) {
        this.curScanCacheMap = curScanCacheMap;
    }

    public void setCurScanShowCacheMap(List<String> curScanShowCacheMap) {
        this.curScanShowCacheMap = curScanShowCacheMap;
    }

    /**
     * 设置忽略显示的数据
     */
    public void setMainDiscoveryIgnoreCache(List<String> mainDiscoveryIgnoreCache) {
        this.mainDiscoveryIgnoreCache = mainDiscoveryIgnoreCache;
    }

    public void setScanList(List<ScanDeviceItem> scanList) {
        this.scanList = scanList;
    }
}
