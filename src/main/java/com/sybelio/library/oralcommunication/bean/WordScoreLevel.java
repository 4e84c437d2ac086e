/*
 * Plain holder of one key-word score band and the star it maps to.
 */
package com.sybelio.library.oralcommunication.bean;

/** The star a key word gets when its score lies in this range. */
public class WordScoreLevel {
    public float minScore;
    public float maxScore;
    public int star;
}
