/*
 * Binds a dialogue row of unknown type; it shows no data and only sends event 11002 with the
 * bean's customId one second later, at most once per bean.
 */
package com.sybelio.library.dialogue;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.manager.EventCenterManager;

public class UnknownDialogViewHolder extends InteractiveViewHolder {


    public UnknownDialogViewHolder(Context context, ViewGroup parent) {
        super(context, parent,  R.layout.layout_view_interactivesecond_un_known);
    }

    @Override
    public void bind(Object object) {
        final LocalSecondDialogBean.DialogsBean dialogBean = (LocalSecondDialogBean.DialogsBean) object;
        // isPlay is cleared before posting, so binding the same bean again posts nothing. new
        // Handler() attaches to the calling thread's Looper, so bind must run on a thread that has
        // one, such as the main thread.
        if (dialogBean.isPlay) {
            dialogBean.isPlay = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11002, dialogBean.customId));
                }
            }, 1000);
        }
    }
}
