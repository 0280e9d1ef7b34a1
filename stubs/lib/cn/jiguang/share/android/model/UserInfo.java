// Stand-in for JShare's UserInfo (see JShareInterface): the authorised user's open id.
package cn.jiguang.share.android.model;

public class UserInfo extends BaseResponseInfo {
    private final String openid;

    public UserInfo(String openid) {
        this.openid = openid;
    }

    public String getOpenid() {
        return openid;
    }
}
