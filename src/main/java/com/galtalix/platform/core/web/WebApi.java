/*
 * Declares the three game-server calls FCManager makes (login check, order request and payment
 * confirmation), each answering JSON or failing with ServiceException.
 */
package com.galtalix.platform.core.web;

import com.galtalix.platform.core.pay.PayInfo;

import org.json.JSONObject;

/**
 * The game server's API.
 */
public interface WebApi {

    JSONObject loginVerify(String appId, String sdkUserId, String sdkAccessToken, String ext, int sdkChannelId)
            throws ServiceException;

    JSONObject rechargeForOrder(JSONObject paramsJO) throws ServiceException;

    JSONObject requestOrder(PayInfo payInfo, int sdkCode, String ext) throws ServiceException;
}
