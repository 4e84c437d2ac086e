/*
 * Pairs the stars given for a recording with the URL of the learner's own recording.
 */
package com.sybelio.library.oralcommunication.bean;

/** A scored recording on a picture book page (event 11014). */
public class PictureBookRecordResultBean {

    public int starNumber;
    public String myRecordUrl;

    public PictureBookRecordResultBean(int starNumber, String myRecordUrl) {
        this.starNumber = starNumber;
        this.myRecordUrl = myRecordUrl;
    }
}
