/*
 * Fetches the user's system messages and post messages, and deletes messages, through the server's
 * message endpoints. Each public method wraps its arguments in a private Runnable and hands it to
 * the inherited RunInThread. The runnable sends form parameters with the inherited post, parses
 * the body with Gson into a response type, and answers the ManagerListener. A success goes to
 * OnSuccess with the response's status, desc and data; anything else goes to OnFailure. One shared
 * instance comes from getManager.
 */
package net.elbenex.bcy.manager.message;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elbenex.bcy.entity.BaseResponse;
import net.elbenex.bcy.entity.message.PostMessageListResponse;
import net.elbenex.bcy.entity.message.SystemMessageListResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.ManagerListener;

public class MessageManager extends BaseManager {

    /**
     * Shared instance created lazily by getManager and kept for the life of the process.
     */
    private static MessageManager manager;

    private Context context;

    MessageManager(Context context) {
        this.context = context;
    }

    /**
     * The Context passed on the first call is the one stored; later calls return the same instance
     * and ignore their argument.
     */
    public static MessageManager getManager(Context context) {
        if (manager == null) {
            manager = new MessageManager(context);
        }
        return manager;
    }

    /**
     * Returns at once; the listener is called later from the runnable, not from this method.
     */
    public void getSystemMessage(String token, ManagerListener listener) {
        RunInThread(new GetSystemMessageImp(token, listener));
    }

    public void getPostMessage(String token, ManagerListener listener) {
        RunInThread(new GetPostMessageImp(token, listener));
    }

    public void delMessage(String token, String messageId, ManagerListener listener) {
        RunInThread(new DelMessageImp(token, messageId, listener));
    }

    /**
     * Requests the first page of system messages and passes the parsed list data to the listener.
     */
    private class GetSystemMessageImp implements Runnable {

        String token;
        /**
         * Page and size are fixed strings, so only the first 100 entries are ever requested;
         * pageSize is sent under the key limitNum.
         */
        String pageNum = "1";
        String pageSize = "100";

        ManagerListener listener;

        public GetSystemMessageImp(String token, ManagerListener listener) {
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/message/getMyMessageList.jhtml";

            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("pageNum", pageNum);
            params.put("limitNum", pageSize);

            // Gson yields null for a null or empty body, and that case takes the branch that
            // reports code "-1" with message "null".
            String result = post(path, params);
            SystemMessageListResponse response = new Gson().fromJson(result, SystemMessageListResponse.class);
            // Both a missing response and a response whose isSuccess is false end in OnFailure;
            // only the second carries the server's own status and desc.
            if(response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else {
                if(response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }

    }

    /**
     * Same flow as GetSystemMessageImp, but it uses the post-message endpoint and parses into
     * PostMessageListResponse.
     */
    private class GetPostMessageImp implements Runnable {

        String token;
        String pageNum = "1";
        String pageSize = "100";

        ManagerListener listener;

        public GetPostMessageImp(String token, ManagerListener listener) {
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/message/getMyBbsMessageList.jhtml";

            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("pageNum", pageNum);
            params.put("limitNum", pageSize);

            String result = post(path, params);
            PostMessageListResponse response = new Gson().fromJson(result, PostMessageListResponse.class);
            if(response != null && response.isSuccess()) {
                listener.OnSuccess(response.getStatus(), response.getDesc(), response.getData());
            } else {
                if(response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }

    }

    /**
     * Deletes by id and reports only status and desc, since the response type carries no data.
     */
    private class DelMessageImp implements Runnable {

        String token;
        String messageId;

        ManagerListener listener;

        public DelMessageImp(String token, String messageId, ManagerListener listener) {
            this.token = token;
            this.messageId = messageId;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/message/delMyMessage.jhtml";

            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            // The single messageId is sent as given under the plural key message_ids.
            params.put("message_ids", messageId);

            String result = post(path, params);
            BaseResponse response = new Gson().fromJson(result, BaseResponse.class);
            if(response != null && response.isSuccess()) {
                // Data is null on success because BaseResponse carries nothing beyond status and
                // desc.
                listener.OnSuccess(response.getStatus(), response.getDesc(), null);
            } else {
                if(response == null) {
                    listener.OnFailure("-1", "null");
                } else {
                    listener.OnFailure(response.getStatus(), response.getDesc());
                }
            }
        }
    }

}
