/*
 * Network-backed model for hot groups: each method starts one Server request and turns the
 * ResultListener's success and failure callbacks into the matching OnHotGroupListener calls. The
 * activity passed in is handed both to Server and to the ResultListener. No fields are kept, so
 * each request reports only to its own listener.
 */
package com.ixdano.wkw.mvp.model.viewimpl;

import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.model.GroupsBundleEO;
import com.ixdano.wkw.mvp.model.impl.HotGroupLoadModel;
import com.ixdano.wkw.mvp.presener.listener.OnHotGroupListener;
import com.ixdano.wkw.net.ResultListener;
import com.ixdano.wkw.net.Server;

import org.json.JSONObject;

public class HotGroupLoadImpl implements HotGroupLoadModel {
    @Override
    public void loadEntity(BaseAppCompatActivity context, final OnHotGroupListener listener) {
        // OnHotGroupListener is used as a raw type here, so the GroupsBundleEO result reaches
        // onSuccess with no type check.
        Server.getHotGroups(context, new ResultListener<GroupsBundleEO>(context) {
            @Override
            public void onSucc(GroupsBundleEO result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFail(int code) {
                listener.onError(code);
            }
        });
    }

    @Override
    public void followEntity(Long gid, BaseAppCompatActivity context, final OnHotGroupListener listener) {
        // The server reply is passed on as a JSONObject, and a failure code goes to the
        // follow-specific error callback, not onError.
        Server.followGroup(context,gid,new ResultListener<JSONObject>(context) {
            @Override
            public void onSucc(JSONObject result) {
                listener.onFollowSuccess(result);
            }

            @Override
            public void onFail(int code) {
                listener.onFollowError(code);
            }
        });
    }

    @Override
    public void unFollowEntity(Long gid, BaseAppCompatActivity context, final OnHotGroupListener listener) {
        Server.unFollowGroup(context,gid,new ResultListener<JSONObject>(context) {
            @Override
            public void onSucc(JSONObject result) {
                listener.onUnFollowSucceess(result);
            }

            @Override
            public void onFail(int code) {
                listener.onUnFollowError(code);
            }
        });
    }
}
