/*
 * Process-wide singleton holding SDK state: context, app id and channel from manifest metadata,
 * package name, app version, user id, device type and models. One of the init overloads must run
 * first, since getContext, getAdActive and destroy all depend on the stored context. initInner
 * brings up the player manager, the statistics manager, a default configuration and the request
 * manager in that order. getAdActive snapshots this state into an AdActive object, and
 * reportActive sends it through AdActiveLogService. The channel and user id getters substitute "0"
 * for empty or "null" values.
 */
package com.pelvolio.ad.sdk.core.personal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelvolio.ad.engine.api.entity.AdActive;
import com.pelvolio.ad.engine.api.entity.Channel;
import com.pelvolio.ad.engine.api.entity.Device;
import com.pelvolio.ad.sdk.core.adnewrequest.AdRequestManager;
import com.pelvolio.ad.sdk.core.adnewrequest.option.AudioOption;
import com.pelvolio.ad.sdk.core.adnewrequest.option.ImageOption;
import com.pelvolio.ad.sdk.core.adnewrequest.util.AdRequestHelper;
import com.pelvolio.ad.sdk.core.log.AdActiveLogService;
import com.pelvolio.ad.sdk.core.statistics.StatisticsManager;
import com.pelvolio.ad.sdk.core.util.DeviceUtil;
import com.pelvolio.ad.sdk.core.util.L;
import com.pelvolio.ad.sdk.core.util.StringUtil;

/**
 * sdk统一初始入口，负责SDk通用规则的处理
 * 1.自动获取APPid
 * 2.负责播放管理器的相关参数的初始化
 */
public class KlAdSdkLoader {

    public static final String TAG = KlAdSdkLoader.class.getSimpleName();
    private Context mContext;
    private String mAppId;
    private String mModels;
    private String mChannel;
    private String mVersion;
    /**
     * Copied from StatisticsManager during init; setActive can change it later.
     */
    private boolean isActive;
    private String mUserId;
    private String mAppPackageName;
    private AdActiveLogService adActiveLogService;
    /**
     * Stays NOT_EXIST until init or setDeviceType supplies a non-null value.
     */
    private Device.DeviceType deviceType = Device.DeviceType.NOT_EXIST;
    /**
     * 初始化warning
     */
    private static final String WARNING_RE_INIT_CONFIG = "KlAdSdkLoader must be initInitialize  AppId";
    /**
     * SDK参数配置（广告参数）
     */
    public KlAdConfiguration klAdConfiguration;

    public String getModels() {
        // Empty models come back as "" rather than as the stored value.
        if (StringUtil.isEmpty(mModels)) {
            return "";
        }
        return mModels;
    }

    public void setModels(String models) {
        this.mModels = models;
    }

    public void setChannelId(String mChannel) {
        this.mChannel = mChannel;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    private KlAdSdkLoader() {
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 双重判断的单例模式
     */
    private static KlAdSdkLoader instance;

    /**
     * Same double-checked locking as the other SDK singletons: the lock is only taken while the
     * instance is still missing.
     */
    public static KlAdSdkLoader getInstance() {
        if (instance == null) {
            synchronized (KlAdSdkLoader.class) {
                if (instance == null) {
                    instance = new KlAdSdkLoader();
                }
            }
        }
        return instance;
    }

    public Device.DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Device.DeviceType deviceType) {
        // A null type is ignored, and the previous value is kept.
        if (deviceType != null) {
            this.deviceType = deviceType;
        }
    }

    public void init(Context appContext, Device.DeviceType deviceType) {
        // Models default to "", so setModels called before this init is overwritten.
        init(appContext, deviceType, "");
    }

    public void init(Context appContext, Device.DeviceType deviceType, String models) {
        // Managers are initialized before device type and models are applied, and init always
        // overwrites models.
        this.initInner(appContext);
        setDeviceType(deviceType);
        setModels(models);
    }

    private void initInner(Context appContext) {
        // A null context fails at once with NullPointerException.
        if (appContext == null) {
            throw new NullPointerException("请传入上下文");
        }

        // An Activity is swapped for its application context so the singleton does not keep it
        // alive; other Context kinds, such as a Service, are stored as given.
        if (!(appContext instanceof Activity)) {
            this.mContext = appContext;
        } else {
            this.mContext = appContext.getApplicationContext();
        }
        //初始化播放管理器
        PlayerManager.getInstance(mContext);
        //初始化appId
        initAppId();
        // Package name and version are read once here, so the getters report values from the last
        // init.
        mAppPackageName = mContext.getPackageName();
        mVersion = DeviceUtil.getVersionName(mContext);
        // Equivalent to setActive(StatisticsManager.getInstance().isActive()).
        if (StatisticsManager.getInstance().isActive()) {
            setActive(true);
        } else {
            setActive(false);
        }
        //统计初始化
        StatisticsManager.getInstance();
        // Defaults are built only when no configuration exists, so one assigned to the public
        // field before init, or left by an earlier init, is kept.
        if (klAdConfiguration == null) {
            KlAdConfiguration.Builder builder = new KlAdConfiguration.Builder(appContext);
            builder.setAdAudioOption(new AudioOption());
            builder.setAdImageOption(new ImageOption());
            klAdConfiguration = builder.build();
        }
        //初始化请求管理器
        AdRequestManager.getInstance().init();
    }

    /**
     * The log service is created on the first report and reused afterwards.
     */
    public void reportActive() {
        if (adActiveLogService == null) {
            adActiveLogService = new AdActiveLogService();
        }
        adActiveLogService.reportActive();
    }

    public AdActive getAdActive() {
        // Values are read at call time: udid and resolution need mContext, and uid and channel go
        // through the getters, so missing values become "0".
        AdActive adActive = new AdActive();
        adActive.setAppid(mAppId);
        adActive.setUdid(DeviceUtil.getUdid(mContext));
        adActive.setUid(getUserId());
        adActive.setChannel(new Channel(getChannel()));
        adActive.setOsType(Device.OsType.ANDROID);
        // The device type field receives Build.MODEL, not the loader's deviceType.
        adActive.setDeviceType(android.os.Build.MODEL);
        adActive.setDeviceVersion(getOsVersion());
        adActive.setDeviceManufacturer(android.os.Build.MANUFACTURER);
        adActive.setResolution(DeviceUtil.getScreenResolution(mContext));
        adActive.setSdkVersion(Constants.SDK_VERSION);
        adActive.setIp(DeviceUtil.getHostIP());
        return adActive;
    }

    /**
     * 获取当前App 的版本号
     */
    public String getAppVersion() {
        return mVersion;
    }

    /**
     * 获取是否初始化了 AppId
     */
    public boolean isInitAppId() {
        return !StringUtil.isEmpty(mAppId);
    }

    private void initAppId() {
        ApplicationInfo info = null;
        try {
            // Any Throwable is printed and swallowed; info stays null, and the warning branch
            // below runs.
            info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (info != null && info.metaData != null) {
            // String.valueOf turns a missing key into the text "null".
            mAppId = String.valueOf(info.metaData.get("kl_ad_app_id"));
            //如果在初始化的时候没有赋值channel 则走metadata 里面的值
            if (StringUtil.isEmpty(mChannel)) {
                mChannel = String.valueOf(info.metaData.get("kl_ad_channel"));
            }
        } else {
            // Only a warning: init continues and mAppId keeps its previous value.
            L.w(WARNING_RE_INIT_CONFIG);
        }
    }

    /**
     * 销毁SDK相关资源
     */
    public void destroy() {
        // Does nothing if init never ran, and it clears none of the loader's fields, so the
        // singleton keeps its state.
        if (mContext != null) {
            //销毁player
            PlayerManager.getInstance(mContext).destroy();
            //销毁请求引擎
            AdRequestHelper.getInstance().clearAllRequest();
        }
    }

    /**
     * 获取APPid
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * 获取组件的PackageName
     */
    public String getAppPackageName() {
        return mAppPackageName;
    }

    public String getChannel() {
        // Example: null, "" or "null" gives "0", while "abc" is returned as is; mChannel itself is
        // not changed.
        if (!StringUtil.isEmpty(mChannel) && !StringUtil.equals("null", mChannel)) {//渠道来源有值，有效
            return mChannel;
        } else {
            return "0";
        }
    }

    /**
     * 获取应用使用者的id
     */
    public String getUserId() {
        // Unlike getChannel, this writes "0" back, so after setUserId(null) the stored value
        // becomes "0" on the next read.
        if (StringUtil.isEmpty(mUserId) || StringUtil.equals("null", mUserId)) {
            mUserId = "0";
        }
        return mUserId;
    }


    public void setUserId(String userId) {
        this.mUserId = userId;

    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

}
