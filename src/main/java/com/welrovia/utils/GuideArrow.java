/*
 * Draws a guide line between two corners of the view, with a dot at its start. The constructor
 * reads the color, stroke width and two anchor numbers from layout attributes once. Each onDraw
 * then derives an inset from the stroke width and the current canvas size, turns both anchors into
 * fractional points, and scales them to pixels.
 */
package com.welrovia.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.welrovia.R;

public class GuideArrow extends View
{
    Paint paint;
    PointF handleScale = new PointF(), startPoint = new PointF(), endPoint = new PointF();
    public int startAnchor, endAnchor;

    public GuideArrow(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray typed = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GuideArrow, 0, 0);

        initPaint(typed);
        readAttributes(typed);

        typed.recycle();
    }

    // Anchors 1 and 3 lie on the right edge, anchors 2 and 3 on the bottom edge
    private PointF anchorPoint(int anchor )
    {
        PointF p = new PointF();

        // Anchor 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right, each inset by the
        // handle scale; for example, a 4px stroke on a 200px width gives 0.03, so anchor 1 sits at
        // x 0.97, which is 194px.
        p.x = ( anchor == 1 || anchor == 3 ) ? 1.0f-handleScale.x : handleScale.x;
        p.y = ( anchor == 2 || anchor == 3 ) ? 1.0f-handleScale.y : handleScale.y;

        return p;
    }

    private void updateAnchors()
    {
        startPoint = anchorPoint(startAnchor);
        endPoint = anchorPoint(endAnchor);
    }

    private void readAttributes( TypedArray ta )
    {
        // By default the line starts bottom-left and ends top-left, giving a vertical line along
        // the left side.
        startAnchor = ta.getInt( R.styleable.GuideArrow_startAnchor, 2 );
        endAnchor = ta.getInt( R.styleable.GuideArrow_endAnchor, 0 );
    }

    private void updateHandleScale( Canvas canvas )
    {
        // The inset equals the dot radius (1.5 × stroke) as a fraction of the view's size, so a
        // dot at a corner stays fully inside the view.
        handleScale.x = paint.getStrokeWidth()*1.5f/canvas.getWidth();
        handleScale.y = paint.getStrokeWidth()*1.5f/canvas.getHeight();
    }

    private void drawEndCircle( Canvas canvas, PointF pt )
    {
        canvas.drawCircle( canvas.getWidth()*pt.x, canvas.getHeight()*pt.y, paint.getStrokeWidth()*1.5f, paint );
    }

    private void drawSegment( Canvas canvas, PointF p0, PointF p1 )
    {
        canvas.drawLine( canvas.getWidth()*p0.x, canvas.getHeight()*p0.y, canvas.getWidth()*p1.x, canvas.getHeight()*p1.y, paint );
    }

    private void initPaint ( TypedArray ta )
    {
        paint = new Paint();
        paint.setColor( ta.getColor(R.styleable.GuideArrow_arrowColor, 0xFFFFFFFF) );
        paint.setStrokeWidth(ta.getDimensionPixelSize(R.styleable.GuideArrow_strokeWidth, 0));
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        updateHandleScale(canvas);
        updateAnchors();
        drawSegment( canvas, startPoint, endPoint );
        drawEndCircle( canvas, startPoint );
    }
}
