/*
 * Logs a user in and reports the outcome to PictureActivity through a Handler message. Two fixed
 * user/password pairs take an offline path: it loads the bundled location JSON and succeeds at
 * once on the calling thread. Any other pair goes to the server on a new thread, through the API
 * chosen by AppConfig.useNewApi. Both paths end in loginCheck, which saves the user data before it
 * signals success.
 */
package com.welvanex.pac.viewmodel;

import android.os.Handler;

import com.welvanex.pac.activity.PictureActivity;
import com.welvanex.pac.api.ServerApi;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.AppState;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.LocationData;
import com.welvanex.pac.base.LoginInfo;
import com.welvanex.pac.utils.LogUtil;

public class LoginViewModel {

    private PictureActivity context;
    private Handler handler;

    /**
     * Construction starts the login at once, so the handler must already be able to receive
     * MSG_LOGIN_OK or MSG_LOGIN_FAILED.
     */
    public LoginViewModel(PictureActivity context, Handler handler, String user, String pw) {
        this.context = context;
        this.handler = handler;
        login(user, pw);
    }

    public void login(String user, String password) {
        // The values are kept in static AppState because the worker thread, the API calls and
        // saveUserData all read them from there.
        AppState.userId = user;
        AppState.passwordMd5 = password;
        if(("admin".equals(AppState.userId) && "admin".equals(AppState.passwordMd5)) || ("110".equals(AppState.userId) && "110".equals(AppState.passwordMd5))){
            LogUtil.i("LoginViewModel--->","admin login");
            AppConfig.offlineMode = true;
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setStatus(true);
            loginInfo.setErrorInfo("");
            ServerApi.parseLocationJson(LocationData.locationsJson);
            loginCheck(loginInfo);
        }else {
            LogUtil.i("LoginViewModel--->","loginother login");
            // The network login runs off the caller's thread, so loginCheck runs on this worker,
            // and the Handler moves the result onto its own thread.
            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AppConfig.offlineMode = false;
                                    if (AppConfig.useNewApi) {
                                        LoginInfo loginInfo = ServerApi.loginByNewAPI(AppState.userId, AppState.passwordMd5);
                                        loginCheck(loginInfo);
                                    } else {
                                        loginCheck(ServerApi.login(AppState.userId, AppState.passwordMd5));
                                    }

                                }
                            }).start();
        }
    }

    public void loginCheck(LoginInfo loginInfo) {
        LogUtil.i("LoginViewModel--->","loginCheck");
        // A null result counts as a failure, and the failure message then carries a null obj
        // instead of the server's error text.
        if (loginInfo != null && loginInfo.isStatus()) {
            //保存个人信息
            saveUserData();
            //通知登录成功
            handler.sendEmptyMessage(PictureActivity.MSG_LOGIN_OK);
        } else {
            //通知登录失败, obj 为服务器的错误信息
            handler.obtainMessage(PictureActivity.MSG_LOGIN_FAILED, loginInfo == null ? null : loginInfo.getErrorInfo()).sendToTarget();
        }
    }

    /**
     * Persists whatever AppState and AppConfig hold at call time, so it must run only after login
     * has set userId, sessionId and offlineMode.
     */
    public void saveUserData() {
        LogUtil.i("LoginViewModel--->","saveUserData");
        AppConfig.logOut = "N";
        CommonUtil.saveUser(AppState.userId, AppState.passwordMd5, context);
        CommonUtil.saveLogOut(AppConfig.logOut, context);
        CommonUtil.saveSessionId(AppState.sessionId, context);
        CommonUtil.saveIsOffline(AppConfig.offlineMode, context);
    }
}
