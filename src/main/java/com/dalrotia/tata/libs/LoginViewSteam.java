package com.dalrotia.tata.libs;

import com.android.volley.Response;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.VolleyManager.RequestManager;
import com.dalrotia.tata.libs.entity.ResponseError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the video-call signature ("Sig") of the signed-in user from the server and keeps it in
 * AppSetting.setVideoStreamSig, so getVideoStreamSig returns it next time; then the caller goes on
 * with the call. An error reply or a failed request reports loginBackError.
 */
public class LoginViewSteam {

    public interface onLoginViewSteamInterface {
        void loginBackComplete();

        void loginBackError();
    }

    public static void requestVideoStreamSig(final onLoginViewSteamInterface callback) {
        final String userId = "" + TataApplication.getTicket().UserId;
        ApiParams apiParams = new ApiParams();
        apiParams.with("userId", userId);
        RequestManager.addApplicationRequest(new Response.Listener<String>() {

            @Override
            public void onLoadingTotal(int progress, int total) {

            }

            @Override
            public void onError(String errorCode) {
                callback.loginBackError();
            }

            @Override
            public void onResponse(String response) {
                if (ResponseError.parseJson(response) != null) {
                    callback.loginBackError();
                    return;
                }
                try {
                    AppSetting.setVideoStreamSig(userId, new JSONObject(response).getString("Sig"));
                    callback.loginBackComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.loginBackError();
                }
            }
        }, "/api/payservice/get_video_live_sig", apiParams);
    }
}
