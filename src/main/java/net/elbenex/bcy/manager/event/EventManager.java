/*
 * Fetches two paged event lists from the server: each public method wraps its arguments in a
 * Runnable handed to RunInThread, whose run() posts a form map, parses the JSON with Gson and
 * reports to the ManagerListener. Both runnables ask for page 1 with up to 100 items and map the
 * result the same way. A successful response goes to OnSuccess with its status, description and
 * data, a null parse result goes to OnFailure with "-1", and any other response goes to OnFailure
 * with the server's status and description.
 */
package net.elbenex.bcy.manager.event;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.elbenex.bcy.entity.event.EventListResponse;
import net.elbenex.bcy.entity.event.EventResultListResponse;
import net.elbenex.bcy.manager.BaseManager;
import net.elbenex.bcy.manager.ManagerListener;

public class EventManager extends BaseManager {
    private static EventManager manager;
    private Context context;

    EventManager(Context context){
        this.context = context;
    }

    public static EventManager getManager(Context context){
        if(manager == null)
            manager = new EventManager(context);
        return  manager;
    }

    public void getEventList(String token, ManagerListener listener){
        RunInThread(new GetEventListImp(token,listener));
    }
    /**
     * Token-less variant: GetEventListImp leaves the token key out of the request map when the
     * token is null.
     */
    public void getEventList(ManagerListener listener){
        RunInThread(new GetEventListImp(null,listener));
    }
    public void getEventResultList(String token, ManagerListener listener){
        RunInThread(new GetEventResultListImp(token,listener));
    }



    private class GetEventResultListImp implements Runnable{
        String token = null;
        ManagerListener listener = null;
        /**
         * Page number and size are fixed, and pageSize is sent under the limitNum key.
         */
        String pageNum = "1";
        String pageSize = "100";
        public GetEventResultListImp(String token, ManagerListener listener){
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/active/getMyPrizeList.jhtml";
            Map<String,String> map = new HashMap<>();
            // Unlike the event list, the token is put in the map even when null, which HashMap
            // accepts.
            map.put("token",token);
            map.put("pageNum",pageNum);
            map.put("limitNum",pageSize);
            String responseText = post(path,map);
            Gson gson = new Gson();
            // Gson returns null for null or empty input, which the second branch below turns into
            // failure "-1".
            EventResultListResponse response = gson.fromJson(responseText,EventResultListResponse.class);
            if(response != null && response.isSuccess()){
                // The listener is called from run(), on whatever thread RunInThread executes it.
                listener.OnSuccess(response.getStatus(),response.getDesc(),response.getData());
            }else if(response == null){
                listener.OnFailure("-1","null");
            }else{
                listener.OnFailure(response.getStatus(),response.getDesc());
            }
        }
    }
    private class GetEventListImp implements Runnable{
        String token = null;
        ManagerListener listener = null;
        String pageNum = "1";
        String pageSize = "100";
        public GetEventListImp(String token, ManagerListener listener){
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void run() {
            String path = "https://203.0.113.10:51001/EightDimension/moblieInterface/active/getActiveInfoList.jhtml";
            Map<String,String> map = new HashMap<>();
            if(token != null)
                map.put("token",token);
            map.put("pageNum",pageNum);
            map.put("limitNum",pageSize);
            String responseText = post(path,map);
            Gson gson = new Gson();
            EventListResponse response = gson.fromJson(responseText,EventListResponse.class);
            if(response != null && response.isSuccess()){
                listener.OnSuccess(response.getStatus(),response.getDesc(),response.getData());
            }else if(response == null){
                listener.OnFailure("-1","null");
            }else{
                listener.OnFailure(response.getStatus(),response.getDesc());
            }
        }
    }
}
