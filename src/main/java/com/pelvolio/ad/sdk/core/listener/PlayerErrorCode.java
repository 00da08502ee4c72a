/*
 * Negative player error codes; the four HTTP-specific ones are the HTTP status numbers negated,
 * for example -404 for not found.
 */
package com.pelvolio.ad.sdk.core.listener;

public interface PlayerErrorCode {

    int UNKOWN_ERROR = -1;

    int AVERROR_HTTP_OTHER_4XX = -2;

    int AVERROR_HTTP_SERVER_ERROR = -3;

    int AVERROR_HTTP_BAD_REQUEST = -400;

    int AVERROR_HTTP_UNAUTHORIZED = -401;

    int AVERROR_HTTP_FORBIDDEN = -403;

    int AVERROR_HTTP_NOT_FOUND = -404;

}
