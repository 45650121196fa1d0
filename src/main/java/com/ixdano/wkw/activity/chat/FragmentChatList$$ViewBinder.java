/*
 * Connects the chat list fragment's four layout views to its fields and clears them again. bind
 * looks up each required view by id in the source and casts it to the field's declared type.
 * unbind sets the same four fields to null, so the fragment keeps no view references once its view
 * is gone.
 */
package com.ixdano.wkw.activity.chat;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.gc.materialdesign.views.ButtonRectangle;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixdano.wkw.R;

public class FragmentChatList$$ViewBinder<T extends FragmentChatList> implements ButterKnife.ViewBinder<T> {

    /**
     * Undoes bind field by field; after this call the four fields are null until the next bind.
     */
    @Override
    public void unbind(T target) {

        target.listView = null;
        target.swipyrefreshlayout = null;
        target.inputEditText = null;
        target.sendButton = null;
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        // The field description names the field in the error raised when the id is absent from the
        // source or the view has the wrong type.
        View view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = (ListView) finder.castView(view, R.id.listView, "field 'listView'");

        view = (View) finder.findRequiredView(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'");
        target.swipyrefreshlayout = (SwipyRefreshLayout) finder.castView(view, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'");

        view = (View) finder.findRequiredView(source, R.id.input_editText, "field 'inputEditText'");
        target.inputEditText = (MaterialEditText) finder.castView(view, R.id.input_editText, "field 'inputEditText'");

        view = (View) finder.findRequiredView(source, R.id.send_button, "field 'sendButton'");
        target.sendButton = (ButtonRectangle) finder.castView(view, R.id.send_button, "field 'sendButton'");
    }
}
