package com.pelvolio.ad.sdk.core.bean;

/**
 * 上报结果: the bean ReportEngineServiceImpl parses the report answer into.
 */
public class ReportResult {
}
