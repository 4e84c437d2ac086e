/*
 * Holds a fixed character range of underlined text, together with the line points, line style and
 * colour that the drawing view uses for it. The range is set in the constructor, and the points
 * are attached later by the view.
 */
package com.sybelio.library.oralcommunication.customview;

import java.util.List;

/** One underlined range [start, end) of a DefineTextLineView; the view fills in the line points. */
public class TextHighlight {

    private final int start;
    private final int end;
    /**
     * Null until setPoints is called.
     */
    private List<float[]> points;
    /** 1: dashed, otherwise solid. */
    private int lineType;
    private int color = 0xFF2EAAF7;

    public TextHighlight(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public List<float[]> getPoints() {
        return points;
    }

    public void setPoints(List<float[]> points) {
        this.points = points;
    }

    public int getLineType() {
        return lineType;
    }

    public int getColor() {
        return color;
    }
}
