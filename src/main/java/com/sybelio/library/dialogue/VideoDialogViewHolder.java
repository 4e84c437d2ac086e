/*
 * Plays a dialogue video through a VideoPlayerController created on each bind, and sends event
 * 11002 for unfinished beans that are flagged isPlay. release and reload let the owner stop or
 * restart the current video. Both do nothing while player is null, so reload after release has no
 * effect until the next bind.
 */
package com.sybelio.library.dialogue;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.sybelio.library.oralcommunication.R;
import com.sybelio.library.oralcommunication.bean.LocalSecondDialogBean;
import com.sybelio.library.oralcommunication.customview.video.OralSimpleVideoPlayerView;
import com.sybelio.library.oralcommunication.customview.video.VideoPlayerController;
import com.sybelio.manager.EventCenterManager;

public class VideoDialogViewHolder extends InteractiveViewHolder {
   private VideoPlayerController player;
   private OralSimpleVideoPlayerView videoView;
   /**
    * Kept from the last bind so reload can load the same URL.
    */
   private LocalSecondDialogBean.DialogsBean dialogBean;
    public VideoDialogViewHolder(Context context, ViewGroup parent) {
        super(context, parent,R.layout.layout_view_interactivesecond_video);
        videoView = itemView.findViewById(R.id.video_view);
    }

    @Override
    public void bind(Object object) {
        if(videoView!=null){
            // Resets the player view before a new controller is attached to it.
            videoView.resetPlayer();
        }
        player = new VideoPlayerController(getContext(),videoView);
        dialogBean = (LocalSecondDialogBean.DialogsBean)object;
        player.loadVideo(dialogBean.content_video_url);
        // Only unfinished beans flagged isPlay send event 11002, after 1000 ms, with the id of the
        // bean bound here; the flag is cleared at bind time, so binding it again posts no second event.
        if(!dialogBean.isFinished&&dialogBean.isPlay){
            dialogBean.isPlay = false;
            final String customId = dialogBean.customId;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventCenterManager.asynSendEvent(new EventCenterManager.EventMessage(11002, customId));
                }
            }, 1000);
        }
    }
    public void release(){
        if(player!=null){
            player.release();
            player = null;
        }
    }
    /**
     * Releases the controller and builds a new one for the last bound URL.
     */
    public void reload(){
        if(player!=null){
            player.release();
            player = new VideoPlayerController(getContext(),videoView);
            player.loadVideo(dialogBean.content_video_url);
        }
    }
}
