package com.pelvolio.ad.sdk.core.listener;

import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdDatabaseBean;
import com.pelvolio.ad.sdk.core.adnewrequest.bean.AdRequestBean;
import com.pelvolio.ad.sdk.core.log.AdEngineLogServiceImpl;

/**
 * Description:
 * 上报广告各个信息节点的接口
 */
public interface ReportListener {

    /**
     * 上报广告开始播放的接口
     *
     * @param logService 上报日志的  AdEngineLogServiceImpl
     * @param bean       从数据库中查询出的需要播放的广告数据
     * @param adRequestBean 这个广播请求的整体内容 在上报的时候获得客户端的基本信息
     */
    void reportPlayStart(AdEngineLogServiceImpl logService,AdDatabaseBean bean, AdRequestBean adRequestBean);

    /**
     * 上报广告播放结束的接口
     *
     * @param logService 上报日志的  AdEngineLogServiceImpl
     * @param adRequestBean 这个广播请求的整体内容 在上报的时候获得客户端的基本信息
     * @param bean       从数据库中查询出的需要播放的广告数据
     * @param duration   广告播放的时长
     */
    void reportPlayEnd(AdEngineLogServiceImpl logService,AdRequestBean adRequestBean,AdDatabaseBean bean, long duration);

    /**
     * 上报广告播放失败的接口
     *
     * @param logService 上报日志的  AdEngineLogServiceImpl
     * @param adRequestBean 这个广播请求的整体内容 在上报的时候获得客户端的基本信息
     * @param bean       从数据库中查询出的需要播放的广告数据
     * @param errorResId 广告资源有问题时的异常码
     */
    void reportPlayError(AdEngineLogServiceImpl logService,AdRequestBean adRequestBean,AdDatabaseBean bean,int errorResId);
}
