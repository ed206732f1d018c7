package module.com.callback;

public interface ResultCallback {

    /**
     * 成功回调
     * @param msgInfo 回调信息
     */
    void onSuccess(String msgInfo);

    /**
     * 失败回调
     * @param msgInfo 回调信息
     */
    void onFailed(String msgInfo);
}
