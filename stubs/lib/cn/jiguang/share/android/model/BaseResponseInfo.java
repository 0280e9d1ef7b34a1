// Stand-in for JShare's BaseResponseInfo (see JShareInterface): what an authorisation returns.
package cn.jiguang.share.android.model;

public class BaseResponseInfo {
}
