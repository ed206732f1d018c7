package module.com.callback;

import org.json.JSONObject;

public interface LoginCallback {
    /**
     * 登录成功回调
     *
     * @param user 返回用户对象
     */
    void onLoginSuccess(JSONObject user);

    /**
     * 登录失败回调
     */
    void onLoginFailed(String msg);
}
