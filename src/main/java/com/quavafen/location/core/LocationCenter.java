/*
 * Wraps a location client as a process-wide singleton that turns each location result into a
 * LocationInfo, matches the reported city against a city repository, and keeps the GPS city, the
 * chosen current city and the last coordinate in SharedPreferences. Callers register one-shot
 * LocationCallbacks with addCallback or queueCallback, and either of them starts the client. The
 * listener stops the client on each non-null result, builds the update on a new worker thread, and
 * delivers it on the main looper, removing each callback as it is notified. Changing the current
 * city broadcasts message type 120000 through a MessageBus that other components join with
 * handlers. destroyInstance stops the client and clears the callbacks, the city list and the bus.
 */
package com.quavafen.location.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.QuavafenApplication;
import com.quavafen.account.service.AccountManager;
import com.quavafen.base.message.MessageBus;
import com.quavafen.data.city.CityCodeStore;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.city.CityRepository;
import com.quavafen.statistics.ClickTracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 位置服务中心
 */
public class LocationCenter {

    /**
     * Set on the first getInstance call and reset to null by destroyInstance, after which the next
     * getInstance builds a fresh client and repository.
     */
    private static LocationCenter instance;

    private LocationClient locationClient;

    /**
     * Each callback is taken out of this set just before it is notified, so a caller must register
     * again to get the next update. The copy-on-write set allows that removal during iteration and
     * stores a callback added twice only once.
     */
    private CopyOnWriteArraySet<LocationCallback> callbacks;

    /**
     * Created on the first result and reused after that; every callback receives this same object,
     * and the worker thread changes it on later results.
     */
    private LocationInfo locationInfo;

    private Context context;

    private CityRepository cityRepository;

    private MessageBus messageBus;

    private Handler mainHandler;
    
    /**
     * getCurrentCity fills this from SharedPreferences when it is first read; volatile so a city
     * set on the worker thread is visible to the main thread.
     */
    private volatile CityInfo currentCity;//用户当前城市
    private CityInfo gpsCity;//gps定位 位置结果

    private ArrayList<CityInfo> cityList; //城市列表

    /**
     * In-memory copy of the coordinate stored as "lat#lng"; it falls back to LocationInfo's
     * default when nothing usable is stored.
     */
    private LatLng lastLatLng; //最后一个坐标

    /**
     * 监听百度地图SDK的定位结果
     */
    private BDLocationListener bdLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // A null result calls requestLocation() on the client and nothing else, so no callback fires for it.
            if (location == null) {
                locationClient.requestLocation();
            } else {
                // A diagnostic report is sent only when getLocType() matches neither TypeGpsLocation nor
                // TypeNetWorkLocation. The location update further down still runs for these
                // results.
                if (!(location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
                    final TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // Registers a signal-strength listener whose first callback builds and sends
                    // the report and then unregisters itself, so each such result produces one
                    // report.
                    telephonyManager.listen(new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                            int signalLevel = -1;
                            try {
                                // 通过反射读取信号等级
                                for (Method m : SignalStrength.class.getMethods()) {
                                    if (m.getName().equals("getLevel")) {
                                        signalLevel = (Integer) m.invoke(signalStrength);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Unregistering here stops later signal changes from sending more
                            // reports for the same result.
                            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);

                            try {
                                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                WifiInfo info = wifiManager.getConnectionInfo();

                                // Users who are not logged in are reported under the literal id
                                // "unlogin".
                                String userId = "unlogin";
                                AccountManager accountManager = AccountManager.getInstance();
                                if (accountManager.isLoggedIn()) {
                                    userId = accountManager.getUserInfo().getUserId();
                                }

                                // Builds a semicolon-separated key=value summary;
                                // calculateSignalLevel with 5 levels buckets the Wi-Fi RSSI into 0
                                // to 4, and NetworkType is the raw integer from TelephonyManager.
                                String dataDetail = "UserId=" + userId
                                        + "; WiFi=" + (wifiManager.isWifiEnabled() ? "Open" : "Close")
                                        + "; Device=" + Build.MODEL // 设备信息
                                        + "; Gps=" + (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "Open" : "Close")
                                        + "; NetGps=" + (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? "Open" : "Close")
                                        + "; Signal Strength=" + signalLevel
                                        + "; Wifi Strength=" + WifiManager.calculateSignalLevel(info.getRssi(), 5)
                                        + "; NetworkType=" + telephonyManager.getNetworkType() // 网络信息
                                        + "; NetworkOperatorName=" + telephonyManager.getNetworkOperatorName(); // 服务信息

                                String dataType = "";
                                // Maps the result type to a Chinese label, with 0 treated as
                                // invalid; a type not listed here is reported without a label.
                                switch (location.getLocType()) {
                                    case 0:
                                        dataType = "无效定位结果";
                                        break;
                                    case BDLocation.TypeGpsLocation:
                                        dataType = "GPS定位结果";
                                        break;
                                    case BDLocation.TypeOffLineLocation:
                                        dataType = "离线定位结果";
                                        break;
                                    case BDLocation.TypeOffLineLocationFail:
                                        dataType = "离线定位失败";
                                        break;
                                    case BDLocation.TypeNetWorkLocation:
                                        dataType = "网络定位结果";
                                        break;
                                    case BDLocation.TypeCacheLocation:
                                        dataType = "缓存定位结果";
                                        break;
                                    case BDLocation.TypeServerError:
                                        dataType = "server定位失败，没有对应的位置信息";
                                        break;
                                    case BDLocation.TypeNetWorkException:
                                        dataType = "网络连接失败";
                                        break;
                                    case BDLocation.TypeCriteriaException:
                                        dataType = "规范错误";
                                        break;
                                    case BDLocation.TypeOffLineLocationNetworkFail:
                                        dataType = "网络请求失败,基站离线定位结果";
                                        break;
                                }

                                // Any exception raised while gathering the state or reporting is
                                // caught below, so a failure drops only this report and does not
                                // reach the location update.
                                ClickTracker.report(context, dataType, dataDetail);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
                // stop() is called on the client for every non-null result before the update is
                // processed.
                locationClient.stop();
                // Each result is processed on its own new thread, where the SharedPreferences
                // commit() calls write synchronously; the callbacks are then posted back to the
                // main looper.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (locationInfo == null) {
                            locationInfo = new LocationInfo();
                        }

                        // Only GPS and network results update the address, city and coordinate.
                        // Other types still notify callbacks, carrying the last saved coordinate
                        // and any fields left over from an earlier result.
                        if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                            String addressStr = location.getAddrStr();
                            locationInfo.setFullAddress(addressStr);
                            if (addressStr != null) {
                                String city = location.getCity();
                                // Trims the address so it starts at the city name; for example,
                                // address "中国北京市海淀区" with city "北京市" gives index 2 and "北京市海淀区".
                                // If the city does not appear in the address, the address is kept
                                // whole, and the untrimmed text was already saved as the full
                                // address.
                                int index = city != null ? addressStr.indexOf(city) : -1;
                                if (index >= 0) {
                                    addressStr = addressStr.substring(index, addressStr.length());
                                }
                            }
                            String cityStr = null;
                            if (location.getCity() != null) {
                                // Removes 市, so "北京市" becomes "北京" before the lookup and before it
                                // is stored as the city.
                                cityStr = location.getCity().replace("市", "");
                                // 城市列表里没有的城市不改GPS城市和当前城市
                                CityInfo foundCity = findCity(cityStr);
                                if (foundCity != null) setGpsCity(foundCity);
                                //当前城市与 R.string.ey 一致时，改用定位到的城市
                                String localCityCode = context.getString(R.string.ey);
                                // The current city is replaced only while its cityId equals the
                                // string resource value; any other stored city is left unchanged.
                                if (foundCity != null && getCurrentCity().cityId.equals(localCityCode)) {
                                    // This persists the city and sends the 120000 city-change
                                    // message from this worker thread.
                                    setCurrentCity(foundCity);
                                }
                            }
                            //缓存最后一次经纬度
                            saveLatLng(location.getLatitude(), location.getLongitude());

                            locationInfo.setAddress(addressStr);
                            locationInfo.setCity(cityStr);
                            locationInfo.setBdLocation(location);
                        }
                        // Runs for every result type, so the coordinate falls back to the stored
                        // or default value when this result did not update it.
                        locationInfo.setLatLng(getLastLatLng());
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Removing each callback before calling it makes it one-shot.
                                    // A callback that registers again inside onLocationUpdated is
                                    // kept for the next result, because the copy-on-write
                                    // iteration does not see additions made during the loop.
                                    if (callbacks != null) {
                                        for (LocationCallback callback : callbacks) {
                                            callbacks.remove(callback);
                                            callback.onLocationUpdated(locationInfo);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };
                new Thread(runnable).start();
            }

        }
    };

    /**
     * Creates the singleton on first use; it takes its context from
     * QuavafenApplication.getContext().
     */
    public static LocationCenter getInstance(Context context) {
        if (instance == null)
            instance = new LocationCenter();
        return instance;
    }

    public static LocationCenter peekInstance() {
        return instance;
    }

    /**
     * Stops and unregisters the client and clears the shared state before dropping the instance.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.stopLocation();
            instance = null;
        }
    }

    /**
     * The client is configured here with battery-saving mode, a 60000 ms scan span and address
     * lookup, but it is not started; addCallback or queueCallback starts it.
     */
    private LocationCenter() {
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = QuavafenApplication.getContext();
        this.locationClient = new LocationClient(this.context);
        this.locationClient.registerLocationListener(this.bdLocationListener);
        this.cityRepository = new CityRepository(this.context);

        LocationClientOption option = new LocationClientOption();
        // 低功耗定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setScanSpan(60000);
        option.setIsNeedAddress(true);
        option.e(true);
        option.d(false);
        option.c(false);
        option.j(true);
        option.i(false);
        locationClient.setLocOption(option);
        this.callbacks = new CopyOnWriteArraySet<LocationCallback>();
        this.messageBus = new MessageBus();
    }

    public interface LocationCallback {
        public void onLocationUpdated(LocationInfo info);
    }

    /**
     * Same effect as queueCallback; only the order of add and start() differs.
     */
    public void addCallback(LocationCallback callback) {
        if (!locationClient.isStarted()) {
            locationClient.start();
            callbacks.add(callback);
        } else {
            callbacks.add(callback);
        }
    }

    /**
     * 注册LocationCallback接口
     */
    public void queueCallback(LocationCallback callback) {
        callbacks.add(callback);
        if (!locationClient.isStarted())
            locationClient.start();
    }

    /**
     * Applies a result supplied from outside. For GPS or network types that carry a city, it
     * records the raw result, updates the GPS city when the repository knows it, and saves the
     * coordinate. It does not change the current city or the address fields, and it notifies no
     * callbacks.
     */
    public void onLocationReceived(final BDLocation location) {
        if ((location.getLocType() == BDLocation.TypeGpsLocation) || (location
                .getLocType() == BDLocation.TypeNetWorkLocation)) {
            String rawCity = location.getCity();

            if (rawCity != null) {
                if (locationInfo == null) {
                    locationInfo = new LocationInfo();
                }
                locationInfo.setBdLocation(location);
                CityInfo foundCity = findCity(rawCity);
                if (foundCity != null) this.setGpsCity(foundCity);
                //缓存最后一次经纬度
                saveLatLng(location.getLatitude(), location.getLongitude());
            }
        }
    }

    /**
     * 当前城市是否就是定位到的城市
     */
    public boolean isSameCity() {
        // Relies on CityInfo.equals; either side may first be parsed from preferences.
        return getCurrentCity().equals(getGpsCity());
    }

    //手动选择的城市
    public CityInfo getCurrentCity() {
        // On first use it parses the stored string, or "" when nothing is stored, and caches
        // whatever CityInfo.parse produces.
        if (currentCity != null) {
            return currentCity;
        }
        currentCity = new CityInfo();
        SharedPreferences sp = context.getSharedPreferences("carlife_cityname", Context.MODE_PRIVATE);
        currentCity.parse(sp.getString("carlife_cur_cityname", ""));
        return currentCity;
    }

    //手动选择的城市
    public synchronized void setCurrentCity(CityInfo city) {
        // Caches the city, writes it synchronously with commit(), updates CityCodeStore, then
        // notifies handlers registered for type 120000, such as LocationPushHandler.
        this.currentCity = city;
        SharedPreferences sp = context.getSharedPreferences("carlife_cityname", Context.MODE_PRIVATE);
        sp.edit().putString("carlife_cur_cityname", city.toString()).commit();

        CityCodeStore.getInstance(context).setCurrentCityCode(currentCity.cityCode);

        //通知城市已经切换（消息类型 120000）
        Message message = new Message();
        message.what = 120000;
        message.obj = city;
        sendMessage(120000, message);
    }

    //GPS 定位的城市
    public CityInfo getGpsCity() {
        if (gpsCity != null) {
            return gpsCity;
        }
        gpsCity = new CityInfo();
        SharedPreferences sp = context.getSharedPreferences("carlife_cityname", Context.MODE_PRIVATE);
        gpsCity.parse(sp.getString("carlife_gps_cityname", ""));
        return gpsCity;
    }

    //GPS 定位的城市
    private void setGpsCity(CityInfo city) {
        // Mirrors setCurrentCity for the GPS city but sends no message.
        this.gpsCity = city;
        SharedPreferences sp = context.getSharedPreferences("carlife_cityname", Context.MODE_PRIVATE);
        sp.edit().putString("carlife_gps_cityname", city.toString()).commit();
        CityCodeStore.getInstance(context).setGpsCityCode(gpsCity.cityCode);
    }

    /**
     * Example: a stored value of "39.9#116.4" yields LatLng(39.9, 116.4). An empty value or one
     * without "#" falls back to LocationInfo.getDefaultLatLng(), and that result is also cached. A
     * non-numeric part makes Double.valueOf throw.
     */
    public LatLng getLastLatLng() {
        if (lastLatLng != null) {
            return lastLatLng;
        } else {
            SharedPreferences sp = context.getSharedPreferences("carlife_latlng", Context.MODE_PRIVATE);
            String lt = sp.getString("carlife_latlng", "");
            if (!lt.isEmpty() && lt.contains("#")) {
                double lat = Double.valueOf(lt.split("#")[0]);
                double lng = Double.valueOf(lt.split("#")[1]);
                lastLatLng = new LatLng(lat, lng);
            }
            if (lastLatLng == null) {
                lastLatLng = LocationInfo.getDefaultLatLng();
            }
            return lastLatLng;
        }
    }

    private void saveLatLng(double lat, double lng) {
        lastLatLng = new LatLng(lat, lng);
        // Writes the coordinate with Java's default double-to-string conversion, in the format
        // that getLastLatLng splits on "#".
        String latLng = (lat + "#" + lng);
        SharedPreferences sp = context.getSharedPreferences("carlife_latlng", Context.MODE_PRIVATE);
        sp.edit().putString("carlife_latlng", latLng).commit();
    }

    public ArrayList<CityInfo> getCityList() {
        // Loaded from the repository on the first call and cached until stopLocation clears it.
        if (cityList == null) {
            cityList = cityRepository.getCityList();
        }
        return cityList;
    }

    public CityInfo findCity(String cityName) {
        // cityName must be non-null; every 市 is removed before the lookup, and callers treat a
        // null result as a city that was not found.
        cityName = cityName.replace("市", "");
        return cityRepository.findCity(cityName);
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * Each handler method ignores a null handler and leaves the registration bookkeeping to the
     * bus.
     */
    public void addHandler(Handler handler) {
        if (handler != null && messageBus != null) {
            messageBus.addHandler(handler);
        }
    }

    public void addHandlerForType(int type, Handler handler) {
        if (handler != null && messageBus != null) {
            messageBus.addHandlerForType(type, handler);
        }
    }

    public void removeHandlerForType(int type, Handler handler) {
        if (handler != null && messageBus != null) {
            messageBus.removeHandlerForType(type, handler);
        }
    }

    public void removeHandler(Handler handler) {
        if (handler != null && messageBus != null) {
            messageBus.removeHandler(handler);
        }
    }

    /**
     * Sends a new Message that carries only what to the handlers registered for the given type.
     */
    public void sendMessageWhat(int type, int what) {
        if (messageBus != null) {
            Message message = new Message();
            message.what = what;
            messageBus.sendMessage(type, message);
        }
    }

    public void sendMessage(int type, Message message) {
        if (message != null && messageBus != null) {
            messageBus.sendMessage(type, message);
        }
    }


    /**
     * Called only from destroyInstance; it clears the shared city list in place and drops the
     * repository.
     */
    private void stopLocation() {
        if (this.locationClient != null) {
            if (this.locationClient.isStarted()) {
                this.locationClient.stop();
            }
            this.locationClient.unRegisterLocationListener(this.bdLocationListener);
        }
        if (this.callbacks != null) {
            this.callbacks.clear();
        }
        if (this.cityList != null) {
            this.cityList.clear();
        }
        cityRepository = null;
        if (this.messageBus != null) {
           this.messageBus.clear();
        }
    }

}
