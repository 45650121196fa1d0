/*
 * Presenter between HotGroupView and the network model, passing itself as the model's listener.
 * Each action shows the loading indicator before starting a request, and each callback hides it
 * before handing the result or error to the view, so a request the model answers once ends with
 * one hideLoading.
 */
package com.ixdano.wkw.mvp.presener.viewimpl;

import com.ixdano.wkw.activity.book.BaseAppCompatActivity;
import com.ixdano.wkw.mvp.model.impl.HotGroupLoadModel;
import com.ixdano.wkw.mvp.model.viewimpl.HotGroupLoadImpl;
import com.ixdano.wkw.mvp.presener.HotGroupPresener;
import com.ixdano.wkw.mvp.presener.listener.OnHotGroupListener;
import com.ixdano.wkw.mvp.ui.view.HotGroupView;

public class HotGroupPresenerImpl implements OnHotGroupListener, HotGroupPresener {
    private HotGroupView entityView ;
    private BaseAppCompatActivity context;
    private HotGroupLoadModel loadModel;

    public HotGroupPresenerImpl(HotGroupView entityView, BaseAppCompatActivity context) {
        this.entityView = entityView;
        this.context = context;
        // The model is created here rather than passed in, so this presenter always uses
        // HotGroupLoadImpl.
        this.loadModel = new HotGroupLoadImpl();
    }

    @Override
    public void onSuccess(Object entity) {
        // Raw listener and view types let the loaded result reach setEntityInfo with no type
        // check.
        entityView.hideLoading();
        entityView.setEntityInfo(entity);
    }

    @Override
    public void onFollowSuccess(Object result) {
        entityView.hideLoading();
        entityView.followGroup(result);
    }

    @Override
    public void onUnFollowSucceess(Object result) {
        entityView.hideLoading();
        entityView.unFollow(result);
    }

    @Override
    public void onFollowError(int code) {
        // The error code is dropped, so all three failure paths show the same error.
        entityView.hideLoading();
        entityView.showError();
    }

    @Override
    public void onUnFollowError(int code) {
        entityView.hideLoading();
        entityView.showError();
    }

    @Override
    public void onError(int code) {
        entityView.hideLoading();
        entityView.showError();
    }

    @Override
    public void getHotGroup() {
        entityView.showLoading();
        loadModel.loadEntity(context,this);
    }

    @Override
    public void followGroup(Long gid) {
        entityView.showLoading();
        loadModel.followEntity(gid,context,this);
    }

    @Override
    public void unFollowGroup(Long gid) {
        entityView.showLoading();
        loadModel.unFollowEntity(gid,context,this);
    }


}
