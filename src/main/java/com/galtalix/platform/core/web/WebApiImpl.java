/*
 * Sends login, order and recharge requests to the server at CommonData.url as POSTs and returns
 * each parsed JSON reply. Each public method builds a PostMethod whose path starts with a channel
 * id, fills its parameters and passes it to execute. execute calls HttpConnection.syncConnect,
 * repairs stray percent signs, URL-decodes and parses the reply, and throws ServiceException when
 * the code field is not 0. One eagerly created instance is shared through instance(). Server and
 * role ids, and other session values, are read from the UserSession singleton at call time.
 */
package com.galtalix.platform.core.web;

import android.util.Log;

import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.platform.core.utils.JSONUtils;
import com.galtalix.platform.core.utils.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WebApiImpl implements WebApi {

	private static final String TAG = "WebApiImpl";

	/**
	 * Created when the class loads, so instance() needs no locking and always returns this same
	 * object.
	 */
	private static WebApiImpl instance = new WebApiImpl();

	/**
	 * Private, so no second instance can be built.
	 */
	private WebApiImpl() {
	}

	public static WebApiImpl instance() {
		return instance;
	}

	/**
	 * 登录验证
	 */
	@Override
	public JSONObject loginVerify(String appId, String sdkUserId,
			String sdkAccessToken, String ext, int sdkChannelId)
			throws ServiceException {

		// With sdkChannelId 7 the URL is CommonData.url followed by "/7/login".
		PostMethod method = new PostMethod(CommonData.url + "/" + sdkChannelId
				+ "/login");
		// Only the access token and ext are URL-encoded here; appId and sdkUserId are sent as
		// given.
		method.setRequestBody(new NameValuePair[] {
				new BasicNameValuePair("sdkAppId", appId),
				new BasicNameValuePair("sdkUserId", sdkUserId),
				new BasicNameValuePair("sdkAccessToken",
						urlEncode(sdkAccessToken)),
				new BasicNameValuePair("channelId", String
						.valueOf(sdkChannelId)),
				new BasicNameValuePair("serverId", UserSession.instance()
						.getRoleInfo().getServerId()),
				new BasicNameValuePair("ext", urlEncode(ext)) });

		// 请求参数含访问令牌，只记录地址
		Log.e("WebApiImpl:loginverify", method.getUrl());
		return execute(method);
	}

	/**
	 * 发送充值数据到服务端验证
	 */
	@Override
	public JSONObject rechargeForOrder(JSONObject paramsJO)
			throws ServiceException {
		// The channel id comes from the same JSON that supplies the parameters, so it is also sent
		// as a parameter.
		String channelId = JSONUtils.getString(paramsJO, "channelId");
		PostMethod method = new PostMethod(CommonData.url + "/" + channelId
				+ "/recharge/" + CommonData.coreId);
		List<NameValuePair> paramAl = new ArrayList<NameValuePair>();
		// Every key of paramsJO becomes one parameter with its value URL-encoded, in the order the
		// JSONObject iterates its keys.
		Iterator<String> keyIt = paramsJO.keys();
		while (keyIt.hasNext()) {
			String key = keyIt.next();
			String value = JSONUtils.getString(paramsJO, key);
			paramAl.add(new BasicNameValuePair(key, urlEncode(value)));
		}
		method.setRequestParamList(paramAl);
		return execute(method);
	}

	/**
	 * 上传支付信息
	 * 
	 * @param payInfo
	 * @param sdkCode 渠道号
	 * @param ext
	 * @throws ServiceException
	 */
	@Override
	public JSONObject requestOrder(PayInfo payInfo, int sdkCode, String ext)
			throws ServiceException {

		PostMethod method = new PostMethod(CommonData.url + "/" + sdkCode
				+ "/order");
		// The user id comes from the session, not from payInfo, and is not encoded.
		NameValuePair sdkUserIdNV = new BasicNameValuePair("sdkUserId",
				UserSession.instance().getSdkUserId());
		// 游戏订单号 -gameOrderNO
		NameValuePair gameOrderNONV = new BasicNameValuePair("gameOrderNO",
				urlEncode(payInfo.getGameOrderNO()));

		// 产品 id-productId
		NameValuePair productIdNV = new BasicNameValuePair("productId",
				urlEncode(payInfo.getProductId()));
		// 产品 名字 -productName
		NameValuePair productNameNV = new BasicNameValuePair("productName",
				urlEncode(payInfo.getProductName()));
		// 产品数量 -productNum
		NameValuePair productNumNV = new BasicNameValuePair("productNum", String
				.valueOf(1));
		// 产品价格 -price
		NameValuePair priceNV = new BasicNameValuePair("price", String
				.valueOf(payInfo.getPrice()));
		// 交易金额 -amount
		NameValuePair amountNV = new BasicNameValuePair("amount", String
				.valueOf(payInfo.getAmount()));
		NameValuePair serverIdNV = new BasicNameValuePair("serverId",
				UserSession.instance().getRoleInfo().getServerId());
		NameValuePair roleIdNV = new BasicNameValuePair("roleId",
				UserSession.instance().getRoleInfo().getRoleId());
		// 网易相关参数
		NameValuePair neteaseChannelNV = new BasicNameValuePair(
				"neteaseChannel", UserSession.instance().getNetEaseChannel());
		NameValuePair neteaseAppChannelNV = new BasicNameValuePair(
				"neteaseAppChannel", UserSession.instance()
						.getNetEaseAppChannel());
		NameValuePair neteasePayChannelNV = new BasicNameValuePair(
				"neteasePayChannel", UserSession.instance()
						.getNetEasePayChannel());
		NameValuePair neteasePlatformNV = new BasicNameValuePair(
				"neteasePlatform", UserSession.instance().getNetEasePlatform());
		NameValuePair neteaseUsernameNV = new BasicNameValuePair(
				"neteaseUsername", UserSession.instance().getNetEaseUsername());
		NameValuePair neteaseAidNV = new BasicNameValuePair("neteaseAid",
				String.valueOf(UserSession.instance().getNetEaseAid()));

		NameValuePair extNV = new BasicNameValuePair("ext", urlEncode(ext));

		Log.e("requestOrder", "ext:" + ext);
		Log.e("requestOrder", "sdkUserIdNV:" + sdkUserIdNV);
		Log.e("requestOrder", "gameOrderNONV:" + gameOrderNONV);
		Log.e("requestOrder", "productNameNV:" + productNameNV);
		Log.e("requestOrder", "productNumNV:" + productNumNV);
		Log.e("requestOrder", "priceNV:" + priceNV);
		Log.e("requestOrder", "amountNV:" + amountNV);
		Log.e("requestOrder", "serverIdNV:" + serverIdNV);
		Log.e("requestOrder", "roleIdNV:" + roleIdNV);
		Log.e("requestOrder", "neteaseChannelNV:" + neteaseChannelNV);
		Log.e("requestOrder", "neteaseAppChannelNV:" + neteaseAppChannelNV);
		Log.e("requestOrder", "neteasePayChannelNV:" + neteasePayChannelNV);
		Log.e("requestOrder", "neteasePlatformNV:" + neteasePlatformNV);
		Log.e("requestOrder", "neteaseUsernameNV:" + neteaseUsernameNV);
		Log.e("requestOrder", "neteaseAidNV:" + neteaseAidNV);
		Log.e("requestOrder", "extNV:" + extNV);

		// Sixteen pairs go into the body: nine order and role fields, six session channel fields,
		// then ext.
		method.setRequestBody(new NameValuePair[] { sdkUserIdNV, gameOrderNONV,
				productIdNV, productNameNV, productNumNV, priceNV, amountNV,
				serverIdNV, roleIdNV, neteaseChannelNV, neteaseAppChannelNV,
				neteasePayChannelNV, neteasePlatformNV, neteaseUsernameNV,
				neteaseAidNV, extNV });

		return execute(method);
	}

	/**
	 * 执行请求
	 */
	private JSONObject execute(PostMethod method) throws ServiceException {
		// Sends the parameter list the method itself holds.
		return execute(method, method.getRequestParamList());
	}

	/**
	 * 发送请求并解析返回的 JSON，code 不为 0 时抛出异常
	 */
	private JSONObject execute(PostMethod method, List<NameValuePair> params)
			throws ServiceException {
		JSONObject jsonObj = new JSONObject();
		try {
			String responseString = HttpConnection.syncConnect(method.getUrl(),
					params);
			Log.e("JSONObject execute", "原始responseString:" + responseString);

			// 把不构成转义序列的 % 替换为 %25，避免解码失败
			responseString = responseString.replaceAll(
					"%(?![0-9a-fA-F]{2})", "%25");
			// For example "50%off%2B" becomes "50%25off%2B", because "of" is not a hex pair, while
			// "%2B" is kept.
			Log.e("JSONObject execute", "%25替换%后responseString:" + responseString);
			
			// Decoding then gives "50%off+". A literal plus sign in the reply would turn into a
			// space here.
			responseString = URLDecoder.decode(responseString, "utf-8");
			
			Log.e("JSONObject execute", "解密后responseString:" + responseString);

			// A reply whose code is not 0 is raised as a ServiceException that carries the
			// server's code and message.
			jsonObj = JSONUtils.build(responseString);
			if (!isOK(jsonObj)) {
				throw new ServiceException(JSONUtils.getInt(jsonObj, "code"),
						JSONUtils.getString(jsonObj, "message"));
			}
		} catch (UnknownHostException e) {
			// UnknownHostException is a subclass of IOException, so both branches give the same
			// CONNECT error.
			throw ServiceException.CONNECT;
		} catch (IOException e) {
			throw ServiceException.CONNECT;
		} catch (ServiceException e) {
			// Rethrown as is, so the catch-all below does not wrap the server's own error.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a parse error, is wrapped with its message only.
			throw new ServiceException(e.getMessage());
		}
		return jsonObj;
	}

	/**
	 * 判断是否成功
	 */
	private boolean isOK(JSONObject json) {
		// Success means the code field equals exactly 0.
		return JSONUtils.getInt(json, "code") == 0;
	}

	/**
	 * 编码
	 */
	private String urlEncode(String str) {
		// Input that StringUtils.isEmpty reports as empty is sent as an empty string.
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		// The one-argument encode uses the platform default charset and turns spaces into plus
		// signs.
		return URLEncoder.encode(str);
	}
}
