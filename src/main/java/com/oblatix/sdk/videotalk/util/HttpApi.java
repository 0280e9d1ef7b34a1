/*
 * Static wrappers around the conference, cloud-recording, log-upload and stream-server HTTP
 * endpoints. Each method puts its arguments into the fields of an anonymous BaseInfo, where
 * @HttpParam gives each parameter's name. It passes that object and a path to RestfulUtils, or to
 * EzvizAPI for the server route, together with an anonymous ApiResponse whose parse turns the
 * response body into the return value or throws a BaseException. The earlier methods require a
 * nested meta.code of 200, while the later ones parse into RoomInfoResp and override parseCode so
 * that a top-level code of "200" also counts as success. Apart from the logging tag, the class
 * keeps no state of its own, so the calls can be made in any order.
 */
package com.oblatix.sdk.videotalk.util;

import android.text.TextUtils;

import com.oblatix.sdk.videotalk.EvcErrorMessage;
import com.oblatix.sdk.videotalk.bean.EZConfluenceInfo;
import com.oblatix.sdk.videotalk.bean.EZConfluenceOrderInfo;
import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.bean.UploadParam;
import com.oblatix.sdk.videotalk.util.resp.RoomInfoResp;
import com.google.gson.Gson;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.annotation.HttpParam;
import com.videogo.openapi.bean.BaseHeaderInfo;
import com.videogo.openapi.bean.BaseInfo;
import com.videogo.openapi.model.ApiResponse;
import com.videogo.util.JsonTools;
import com.videogo.util.LogUtil;
import com.videogo.util.ReflectionUtils;
import com.videogo.util.RestfulUtils;

import org.json.JSONException;
import org.json.JSONObject;

public  class HttpApi {

    /**
     * Log tag taken from the simple class name, so it reads "HttpApi".
     */
    private static final String TAG = HttpApi.class.getSimpleName();

    /**
     * 请求日志上传参数
     */
    public static UploadParam getUploadParam(final String appId) throws BaseException {
        final String url = "/api/v3/rtc/datacollect";

        // Unlike most calls below, this one also sends a BaseHeaderInfo, and it passes an explicit
        // trailing false to post.
        Object obj = RestfulUtils.getInstance().post(new BaseHeaderInfo(), new BaseInfo() {
            @HttpParam(name = "appId")
            private String mAppId = appId;
        }, url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                // Success needs meta.code == 200. Any other code, for example 401, is rethrown as
                // a BaseException carrying meta.message and that code, so the caller sees the
                // server's own error.
                JSONObject jsonObject = new JSONObject(response);
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if (code != 200) {
                    throw new BaseException(meta.optString("message"), code);
                }
                // The payload is read as a raw string, which optString turns into "" when the key
                // is absent, and GsonUtils then maps it onto UploadParam.
                String data = jsonObject.optString("data");
                return GsonUtils.fromJson(data, UploadParam.class);
            }
        }, false);
        // If post returns an object that is not an UploadParam, the ClassCastException is caught
        // and null is returned. A null result also comes back as null, so callers must check for
        // null as well as catch BaseException.
        try {
            return (UploadParam) obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 邀约设备入会
     */
    public static boolean deviceEnterRoom(final int roomId, final String deviceSerial, final int channelNo, final int streamType, final int mode,
                                          final int maxActiveSeconds, final int authType, final String token) throws BaseException {
        // The log text names the invite call, not this method, so search logs for
        // "inviteDeviceEnterMeeting".
        LogUtil.i(TAG, "Enter inviteDeviceEnterMeeting");
        final String url = "/api/v3/conference/device/invite";
        // All eight arguments are sent as-is, with no empty-string defaults: a null deviceSerial
        // or token is passed straight into the field.
        Object obj = RestfulUtils.getInstance().post(new BaseHeaderInfo(), new BaseInfo() {
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;
            @HttpParam(name = "deviceSerial")
            private String mDeviceSerial = deviceSerial;
            @HttpParam(name = "channelNo")
            private int mChannelNo = channelNo;
            @HttpParam(name = "streamType")
            private int mStreamType = streamType;
            @HttpParam(name = "mode")
            private int mMode = mode;
            @HttpParam(name = "maxActiveSeconds")
            private int mMaxActiveSeconds = maxActiveSeconds;
            @HttpParam(name = "authType")
            private int mAuthType = authType;
            @HttpParam(name = "token")
            private String mToken = token;

        }, url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                // The full raw response is logged at debug level before it is checked.
                LogUtil.d(TAG, "inviteDeviceEnterMeeting ret " + response);
                JSONObject jsonObject = new JSONObject(response);
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if (code != 200) {
                    throw new BaseException(meta.optString("message"), code);
                }
                // Only the meta code matters; any other content in the body is ignored and a code
                // of 200 always yields true.
                return true;
            }
        });
        // Casting a null result to the primitive boolean unboxes null and throws a
        // NullPointerException. That is caught here, so a null result becomes false, while server
        // errors still reach the caller as BaseException.
        try {
            boolean success = (boolean) obj;
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将设备踢出会议
     */
    public static boolean devicekickoutRoom(final int roomId, final String deviceSerial, final int channelNo, final int authType, final String token) throws BaseException {
        // Logs under the kickout name, in the same way as the invite call above.
        LogUtil.i(TAG, "Enter kickoutDeviceMoveOutRoom");
        final String url = "/api/v3/conference/device/kickout";
        // Sends the same identifying fields as the invite call (room, device serial, channel, auth
        // type and token), but leaves out stream type, mode and active time.
        Object obj = RestfulUtils.getInstance().post(new BaseHeaderInfo(), new BaseInfo() {
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;
            @HttpParam(name = "deviceSerial")
            private String mDeviceSerial = deviceSerial;
            @HttpParam(name = "channelNo")
            private int mChannelNo = channelNo;
            @HttpParam(name = "authType")
            private int mAuthType = authType;
            @HttpParam(name = "token")
            private String mToken = token;
        }, url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                LogUtil.d(TAG, "kickoutDeviceMoveOutRoom ret " + response);
                JSONObject jsonObject = new JSONObject(response);
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if (code != 200) {
                    throw new BaseException(meta.optString("message"), code);
                }
                return true;
            }
        });
        // As in deviceEnterRoom, a non-Boolean or null result from post becomes false and is not
        // thrown.
        try {
            boolean success = (boolean) obj;
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查询已约的会议
     *
     * @return 会议信息
     */
    public static EZConfluenceInfo queryOrderedConfluence(final String appId, final int roomId, final String customId) throws BaseException {
        LogUtil.i(TAG, "Enter queryOrderedConfluence");
        final String url = "/api/v3/conference/query";
        // This post takes no BaseHeaderInfo and no trailing flag. roomId is sent as an int, so
        // there is no way to leave it out.
        Object obj = RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "appId")
            private String mAppId = appId;
            @HttpParam(name = "customId")
            private String custom = customId;
            @HttpParam(name = "roomId")
            private int room = roomId;
        }, url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if (code != 200) {
                    throw new BaseException(meta.optString("message"), code);
                }
                // conferenceInfos is read as a JSON string and decoded with a new Gson, so the
                // EZConfluenceInfo fields must match that object's keys.
                String json = jsonObject.optString("conferenceInfos");
                Gson gson = new Gson();
                EZConfluenceInfo ezConfluenceInfo = gson.fromJson(json, EZConfluenceInfo.class);
                // clientId sits at the top level of the response, not inside conferenceInfos, so
                // it is copied onto the decoded object separately.
                ezConfluenceInfo.clientId = jsonObject.optInt("clientId");
                return ezConfluenceInfo;
            }

        });
        // A result of the wrong type is caught and turned into null.
        try {
            EZConfluenceInfo ezConfluenceInfo = (EZConfluenceInfo) obj;
            return ezConfluenceInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 预约会议
     *
     * @param customId 预约人id
     * @param passwd   密码
     * @return 会议信息
     */
    public static EZConfluenceOrderInfo orderConfluence(final String customId, final String passwd, final int limit) throws BaseException {
        LogUtil.i(TAG, "Enter orderConfluence");
        final String url = "/api/v3/conference/order";
        // The caller's customId is sent as hostCustomId and the limit goes out as an int, unlike
        // genRoomInfoByPassword, which sends limit as a string.
        Object obj = RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "hostCustomId")
            private String hostCustomId = customId;
            @HttpParam(name = "password")
            private String password = passwd;
            @HttpParam(name = "limit")
            private int lmt = limit;
        }, url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject meta = jsonObject.optJSONObject("meta");
                int code = meta.optInt("code");
                if (code != 200) {
                    throw new BaseException(meta.optString("message"), code);
                }
                // Only roomId is taken from the conferenceInfos object; every other field of the
                // new EZConfluenceOrderInfo keeps its default value.
                JSONObject jsonInfo = jsonObject.optJSONObject("conferenceInfos");
                EZConfluenceOrderInfo ezConfluenceInfo = new EZConfluenceOrderInfo();
                // optInt returns 0 when roomId is absent, so a 0 roomId means the server sent
                // none.
                ezConfluenceInfo.roomId = jsonInfo.optInt("roomId");
                return ezConfluenceInfo;
            }
        });
        try {
            EZConfluenceOrderInfo ezConfluenceInfo = (EZConfluenceOrderInfo) obj;
            return ezConfluenceInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * appId goes into the URL path rather than into a parameter object, and the request is a GET
     * through EzvizAPI.
     */
    public static ServerInfo getServerInfo(String appId) throws BaseException {
        String url = "/api/route/streaming/dual/video/" + appId;

        Object obj = EzvizAPI.getInstance().get(url, new ApiResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                // parse calls the overridden parseCode below, so a response that passes only
                // through the top-level "code" fallback is still parsed.
                if (parseCode(response)) {
                    JSONObject ret = new JSONObject(response);
                    JSONObject dataObj = ret.optJSONObject("data");
                    // A missing data or streamServerConfig object makes parse return null, not
                    // throw, so getServerInfo can return null on success.
                    if (dataObj != null) {
                        JSONObject serverObj = dataObj.optJSONObject("streamServerConfig");
                        if (serverObj != null) {
                            ServerInfo server = new ServerInfo();
                            // ReflectionUtils fills the fields of the new ServerInfo from
                            // streamServerConfig.
                            ReflectionUtils.convJSONToObject(serverObj, server);
                            return server;
                        }
                    }

                }
                return null;
            }

            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean success = false;

                try {
                    success = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject ret = new JSONObject(response);
                        String code = ret.optString("code");
                        success = String.valueOf(200).equals(code);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!success) {
                        throw e;
                    }
                }

                return success;
            }

        });

        // There is no try/catch here, so an unexpected result type would throw a
        // ClassCastException to the caller.
        return (ServerInfo) obj;
    }

    /**
     * limit is a String here. Null or empty arguments become "" before they are sent.
     */
    public static String genRoomInfoByPassword(String password, String customId, String limit) throws BaseException {

        Object object = RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "password")
            private String mPassword = TextUtils.isEmpty(password) ? "" : password;
            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;
            @HttpParam(name = "limit")
            private String mLimit = TextUtils.isEmpty(limit) ? "" : limit;

        }, "/api/v3/conference/gen", new ApiResponse() {
            @Override
            public Object parse(String data) throws BaseException, JSONException {

                // Any failure in JsonTools.fromJson is reported as BaseException 400030. A null
                // result becomes the MULTI_CALL_FAILED_TO_GET_ROOM_INFO error, and a meta.code
                // other than 200 is thrown with the server's message.
                RoomInfoResp infoResp = null;
                try {
                    infoResp = JsonTools.fromJson(data, RoomInfoResp.class);
                } catch (Exception e) {

                    throw new BaseException("json 解析出错", 400030);
                }
                if (infoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }
                if (infoResp.meta.code != 200) {
                    throw new BaseException(infoResp.meta.message, infoResp.meta.code);
                }
                // The method returns the raw response body rather than the parsed RoomInfoResp, so
                // callers that want fields must parse it again.
                return data;
            }

            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean success = false;

                try {
                    success = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject ret = new JSONObject(response);
                        String code = ret.optString("code");
                        success = String.valueOf(200).equals(code);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!success) {
                        throw e;
                    }
                }

                return success;
            }
        });

        return (String) object;
    }

    /**
     * roomId is an Integer that is unboxed into an int field when the parameter object is built,
     * so a null roomId throws a NullPointerException before any request is sent.
     */
    public static RoomInfoResp getRoomInfoByRoomId(Integer roomId, String customId, String password) throws BaseException {

        Object object = RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;
            @HttpParam(name = "password")
            private String mPassword = TextUtils.isEmpty(password) ? "" : password;

        }, "/api/v3/conference/join", new ApiResponse() {
            @Override
            public Object parse(String data) throws BaseException, JSONException {

                // Uses the same three-step validation as genRoomInfoByPassword (decode, null
                // check, meta.code 200), but returns the parsed RoomInfoResp instead of the raw
                // text.
                RoomInfoResp infoResp = null;
                try {
                    infoResp = JsonTools.fromJson(data, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }
                if (infoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }
                if (infoResp.meta.code != 200) {
                    throw new BaseException(infoResp.meta.message, infoResp.meta.code);
                }
                return infoResp;
            }

            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean success = false;

                try {
                    success = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject ret = new JSONObject(response);
                        String code = ret.optString("code");
                        success = String.valueOf(200).equals(code);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!success) {
                        throw e;
                    }
                }

                return success;
            }
        });

        return (RoomInfoResp) object;
    }

    /**
     * projectKey is joined directly into the path, while the token, name and expiry go out as
     * parameters. Only accessToken gets the empty-string default.
     */
    public static String createProject(String accessToken, String projectKey, String projectName, int expireDays) throws BaseException {

        final String url = "/api/open/cloud/v1/project/" + projectKey;

        Object object = RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
            @HttpParam(name = "projectName")
            private String mProjectName = projectName;
            @HttpParam(name = "expireDays")
            private int mExpireDays = expireDays;
        }, url, new ApiResponse() {
            @Override
            public String parse(String data) throws BaseException, JSONException {

                // The body is decoded as RoomInfoResp only to check that it is well-formed;
                // meta.code is not inspected, so a non-200 meta passes through unless parseCode
                // rejects it.
                RoomInfoResp infoResp = null;
                try {
                    infoResp = JsonTools.fromJson(data, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }
                if (infoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }
                // The raw body is returned as a String, matching the covariant parse return type.
                return data;
            }

            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean success = false;

                try {
                    success = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject ret = new JSONObject(response);
                        String code = ret.optString("code");
                        success = String.valueOf(200).equals(code);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!success) {
                        throw e;
                    }
                }

                return success;
            }
        });

        return (String) object;
    }

    /**
     * The field argument is sent under the parameter name fileId. Every String argument is
     * normalised from null or empty to "".
     */
    public static String startConRecord(String accessToken, int roomId, String recUsers, String projectId,
                                        String field, String customId) throws BaseException {


        // This post names the path inline and takes no header info, as do the later calls.
        Object object = RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;
            @HttpParam(name = "recUsers")
            private String mRecUsers = TextUtils.isEmpty(recUsers) ? "" : recUsers;
            @HttpParam(name = "projectId")
            private String mProjectId = TextUtils.isEmpty(projectId) ? "" : projectId;
            @HttpParam(name = "fileId")
            private String mField = TextUtils.isEmpty(field) ? "" : field;
            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;
        }, "/api/v3/open/cloud/video/start/real/rec", new ApiResponse() {
            @Override
            public String parse(String data) throws BaseException, JSONException {
                // As in createProject, this only checks that the body decodes and is non-null, and
                // then returns the raw text.
                RoomInfoResp infoResp = null;
                try {
                    infoResp = JsonTools.fromJson(data, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }
                if (infoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }
                return data;
            }

            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean success = false;

                try {
                    success = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject ret = new JSONObject(response);
                        String code = ret.optString("code");
                        success = String.valueOf(200).equals(code);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!success) {
                        throw e;
                    }
                }

                return success;
            }
        });
        return (String) object;
    }

    /**
     * Sends the same token, room and customId as startConRecord, without recUsers, projectId or
     * fileId.
     */
    public static String stopConRecord(String accessToken, int roomId, String customId) throws BaseException {

        Object object = RestfulUtils.getInstance().post(new BaseInfo() {
            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
            @HttpParam(name = "roomId")
            private int mRoomId = roomId;
            @HttpParam(name = "customId")
            private String mCustomId = TextUtils.isEmpty(customId) ? "" : customId;
        }, "/api/v3/open/cloud/video/end/all/real/rec", new ApiResponse() {
            @Override
            public String parse(String data) throws BaseException, JSONException {
                // Decode-and-return-raw validation, identical to startConRecord.
                RoomInfoResp infoResp = null;
                try {
                    infoResp = JsonTools.fromJson(data, RoomInfoResp.class);
                } catch (Exception e) {
                    throw new BaseException("json 解析出错", 400030);
                }
                if (infoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }
                return data;
            }

            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean success = false;

                try {
                    success = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject ret = new JSONObject(response);
                        String code = ret.optString("code");
                        success = String.valueOf(200).equals(code);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!success) {
                        throw e;
                    }
                }

                return success;
            }
        });
        return (String) object;
    }

    /**
     * The three values are written into the query string as given, without encoding, and are also
     * supplied through the BaseInfo below. A null projectId or fileId appears as the text "null"
     * in the URL.
     */
    public static String searchConRecord(String accessToken, String projectId, String fileId) throws BaseException {
        String url = "/api/open/cloud/v1/file/download?accessToken=" + accessToken + "&projectId=" + projectId + "&fileId=" + fileId;

        // This call uses get with the URL first, the parameter object second and a trailing true,
        // unlike the posts above.
        Object object = RestfulUtils.getInstance().get(url, new BaseInfo() {
            @HttpParam(name = "accessToken")
            private String mAccessToken = TextUtils.isEmpty(accessToken) ? "" : accessToken;
            @HttpParam(name = "projectId")
            private String mProjectId = projectId;
            @HttpParam(name = "fileId")
            private String mFileId = fileId;
        }, new ApiResponse() {
            @Override
            public String parse(String data) throws BaseException, JSONException {

                // Validation matches the other recording calls: a decode failure gives 400030, a
                // null result gives the room-info error, and otherwise the raw body is returned.
                RoomInfoResp infoResp = null;
                try {
                    infoResp = JsonTools.fromJson(data, RoomInfoResp.class);
                } catch (Exception e) {

                    throw new BaseException("json 解析出错", 400030);
                }
                if (infoResp == null) {
                    throw new BaseException(EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.desc, EvcErrorMessage.MULTI_CALL_FAILED_TO_GET_ROOM_INFO.code);
                }
                return data;
            }

            @Override
            public boolean parseCode(String response) throws BaseException {
                boolean success = false;

                try {
                    success = super.parseCode(response);
                } catch (BaseException e) {
                    try {
                        JSONObject ret = new JSONObject(response);
                        String code = ret.optString("code");
                        success = String.valueOf(200).equals(code);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (!success) {
                        throw e;
                    }
                }

                return success;
            }

        }, true);

        // The String returned by parse is passed through unchanged, with no catch around the cast.
        return (String) object;
    }

}
