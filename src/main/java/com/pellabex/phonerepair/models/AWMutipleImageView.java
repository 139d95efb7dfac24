/*
 * A bitmap view that fits its image into the view and lets the user pan with one finger and
 * pinch-zoom with two, all by editing the image matrix. setImageBitmap and onLayout centre the
 * bitmap and scale it by the smaller of the view-to-bitmap width and height ratios. onTouchEvent
 * switches between NONE, DRAG and ZOOM, and rebuilds each move from savedMatrix. After every touch
 * event it recomputes curWidth and curHeight from the matrix's x-scale. The drag limits, the zoom
 * clamping on release and getMutipleImgState all depend on those two sizes.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AWMutipleImageView extends ImageView {  
	  
    /**
     * Matrix being edited during a gesture. It is applied to the view at the end of every touch
     * event.
     */
    Matrix _matrix = new Matrix();  
    /**
     * Snapshot taken when a gesture starts. Each move rebuilds _matrix from it, so offsets are
     * measured from the first touch rather than added up.
     */
    Matrix savedMatrix = new Matrix();  
  
    // 我们可以让matrix直接作用于ImageView，还有一个问题，就是让图片的中心和ImageView的中心一直重合。并且在图片小于ImageView是，自动缩放适应ImageView的大小  
  
    static final int NONE = 0;  
    static final int DRAG = 1;  
    static final int ZOOM = 2;  
    int mode = NONE;  
  
    /**
     * Position of the first finger down. Drag distances are measured from this point.
     */
    PointF start = new PointF();  
    /**
     * Midpoint between the two fingers, used as the pivot for zoom and for the release clamp.
     */
    PointF mid = new PointF();  
    /**
     * Finger spacing when the second finger went down. Zoom scale is the new spacing divided by
     * this value.
     */
    float oldDist;  
  
    public AWMutipleImageView(Context context) {  
        super(context);  
        initial();  
    }  
  
    public AWMutipleImageView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initial();  
    }  
  
    public AWMutipleImageView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        initial();  
    }  
  
    private void initial() {  
  
    }  
  
    /**
     * Displayed image size in view pixels. The two bim fields hold the bitmap's pixel size. All
     * four stay 0 until a bitmap is set, which makes onLayout return early.
     */
    private float curWidth = 0;  
    private float curHeight = 0;  
    private float bimWidth = 0;  
    private float bimHeight = 0;  
  
    @Override  
    public void setImageBitmap(Bitmap bm) {  
        super.setImageBitmap(bm);  
        // bm must be non-null, because its size is read directly.
        bimWidth = bm.getWidth();  
        bimHeight = bm.getHeight();  
  
        curWidth = bimWidth;  
        curHeight = bimHeight;  
  
        // Before the first measure both sizes are 0, so fitting is left to onLayout.
        if (getMeasuredHeight() > 0 && getMeasuredWidth() > 0) {    // 容错  
            // 这里将图片初始居中  
            Matrix matrix = new Matrix();  
            matrix.set(getImageMatrix());  
            RectF rectF = new RectF();  
            // Mapping an empty RectF maps the origin, so rectF.left and rectF.top become the
            // current translation. Subtracting them below cancels any earlier offset.
            matrix.mapRect(rectF);  

            // Example: a 1080x1920 view and a 2160x1080 bitmap. The image is first translated by
            // (-540, 420). The scale is min(0.5, 1.78) = 0.5 around (540, 960), which leaves the
            // image at 1080x540 with its top at 690, centred in the view.
            matrix.postTranslate(getMeasuredWidth() / 2 - curWidth / 2  
                    - rectF.left, getMeasuredHeight() / 2 - curHeight / 2  
                    - rectF.top);
  
            // 防止图片太大，在初始就缩小显示  
            float scaleX = getMeasuredWidth() / bimWidth;  
            float scaleY = getMeasuredHeight() / bimHeight;  
  
            // Picking the smaller ratio makes the whole image fit. Small bitmaps are enlarged,
            // because the scale can exceed 1.
            float scale = scaleX < scaleY ? scaleX : scaleY;  
  
            matrix.postScale(scale, scale, getMeasuredWidth() / 2,  
                    getMeasuredHeight() / 2);
            
            setImageMatrix(matrix);
              
            float[] values = new float[9];  
            matrix.getValues(values);  

            // values[0] is the x-scale. It is also used for the height because only uniform scales
            // are ever applied here.
            curWidth = bimWidth * values[0];  
            curHeight = bimHeight * values[0];  
        }  
    }  
  
    /**
     * Rebuilds the matrix from reset, so any zoom or pan is replaced by the fitted, centred view
     * on every layout pass.
     */
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
        // 在ImageView的大小改变之后，需要修改其matrix使得在新的View中图片依旧居中  
  
        if (bimWidth <= 0 || bimHeight <= 0)  
            return;  
  
        _matrix.reset();  
        RectF rectF = new RectF();  
        _matrix.mapRect(rectF);  
  
        _matrix.postTranslate(getMeasuredWidth() / 2 - bimWidth / 2  
                - rectF.left, getMeasuredHeight() / 2 - bimHeight / 2  
                - rectF.top);  
  
        float scaleX = getMeasuredWidth() / bimWidth;  
        float scaleY = getMeasuredHeight() / bimHeight;  
  
        float scale = scaleX < scaleY ? scaleX : scaleY;  
  
        _matrix.postScale(scale, scale, getMeasuredWidth() / 2,  
                getMeasuredHeight() / 2);  
  
        // 让ImageView使用新的Matrix  
        setImageMatrix( _matrix);  
  
        // 修改缩放后图片的宽高  
        float[] values = new float[9];  
        _matrix.getValues(values);  

        curWidth = bimWidth * values[0];  
        curHeight = bimHeight * values[0];  
    }  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
  
    }  
  
    public boolean onTouchEvent(MotionEvent event) {  
  
        // ACTION_MASK strips the pointer-index bits, so the second finger's down and up events
        // match the POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {  
        case MotionEvent.ACTION_DOWN:   
        {  
            // Starts from the matrix currently shown, so a new drag continues from the last zoom
            // and pan.
            _matrix.set(getImageMatrix());  
            savedMatrix.set( _matrix);  
            start.set(event.getX(), event.getY());  
            mode = DRAG;  
  
            break;  
        }  
        case MotionEvent.ACTION_MOVE:   
            if (mode == DRAG) {  
                _matrix.set(savedMatrix);
                RectF rectF = new RectF();  
                _matrix.mapRect(rectF);  
  
                // Vertical moves apply only when the image is taller than the view. It can move
                // down only while its top is above the view, and up only while its bottom is below
                // it. With a 1000 px view, curHeight 1500 and top -200, a 300 px pull down is cut
                // to 200 and a 400 px push up is cut to -300, so no gap appears.
                if(curHeight > getMeasuredHeight() && ((rectF.top<0&& event.getY() - start.y > 0)||(rectF.top + curHeight> getMeasuredHeight()&& event.getY() - start.y < 0))){//限定上下移动  
                    float dis = event.getY() - start.y;  
                    if( - rectF.top < dis)  
                        dis = - rectF.top;  
                    else if( getMeasuredHeight() - rectF.top - curHeight > dis)  
                        dis = getMeasuredHeight() - rectF.top - curHeight;  
                    _matrix.postTranslate(0, dis);  
                }  
  
                // Same rule horizontally, using the left edge and curWidth.
                if(curWidth>getMeasuredWidth() && ((rectF.left<0 && event.getX() - start.x > 0)|| (rectF.left + curWidth> getMeasuredWidth() && event.getX() - start.x < 0))){//限定左右移动  
                    float dis2 = event.getX() - start.x;  
                    if( - rectF.left < dis2)  
                        dis2 = - rectF.left;  
                    else if( getMeasuredWidth()  - rectF.left - curWidth> dis2)  
                        dis2 = getMeasuredWidth() - rectF.left - curWidth;  
                    _matrix.postTranslate(dis2, 0);  
                }  
  
            } else if (mode == ZOOM) {  
                float newDist = spacing(event);  
  
                if (newDist > 10f) {    // 这里限制一下，防止手指之间距离求得太近，误差太大  
                    _matrix.set(savedMatrix);  
                    // A spacing that grows from 100 to 200 px gives scale 2, applied to the
                    // snapshot around the midpoint.
                    float scale = newDist / oldDist;  
                    _matrix.postScale(scale, scale, mid.x, mid.y);  
                }  
            }  
            break;  
  
        case MotionEvent.ACTION_UP: 
        case MotionEvent.ACTION_POINTER_UP:   
            // Lifting either finger ends the gesture. The finger that stays down does not resume
            // dragging.
            mode = NONE;  
  
            float maxScale = 5f; // 最大放大比例  
            float minScale = 0.5f;  // 最小缩放比例  
  
            float preWidth = curWidth;  
            float preHeight = curHeight;  
  
            // Keeps the width between 0.5 and 5 times the view width, using curWidth from the
            // matrix before this event. For example, with a 1000 px view and a 6000 px image, the
            // width becomes 5000 and both axes scale by 5000/6000.
            if (curWidth > getMeasuredWidth() * maxScale) {  
                curWidth = getMeasuredWidth() * maxScale;  
                curHeight = bimHeight * curWidth / bimWidth;  
  
                float sp = curWidth / preWidth;  
                _matrix.postScale(sp, curHeight / preHeight, mid.x, mid.y);  
            } else if (curWidth < getMeasuredWidth() * minScale) {  
                curWidth = getMeasuredWidth() * minScale;  
                curHeight = bimHeight * curWidth / bimWidth;  
  
                float sp = curWidth / preWidth;  
                _matrix.postScale(sp, curHeight / preHeight, mid.x, mid.y);  
            }  
  
            // rectF again gives the image's top-left corner. Any axis on which the image is
            // smaller than the view is recentred.
            RectF rectF = new RectF();  
            _matrix.mapRect(rectF);  
  
            if (curWidth < getMeasuredWidth())  
                _matrix.postTranslate(getMeasuredWidth() / 2 - curWidth / 2  
                        - rectF.left, 0);  
            if (curHeight < getMeasuredHeight())  
                _matrix.postTranslate(0, getMeasuredHeight() / 2 - curHeight  
                        / 2 - rectF.top);  
  
            break;  
        // Zoom starts only if the two fingers are more than 10 px apart. The spacing, midpoint and
        // snapshot are all recorded at this moment.
        case  MotionEvent.ACTION_POINTER_DOWN:   
            oldDist = spacing(event);  
            if (oldDist > 10f) {    // 防止手指距离求得出错？  
                savedMatrix.set( _matrix);  
                midPoint(mid, event);  
                mode = ZOOM;  
            }  
            break;  
        }  
  
        // Applied after every event, including actions not handled in the switch.
        setImageMatrix( _matrix);  
  
        // 修改缩放后图片的宽高  
        float[] values = new float[9];  
         _matrix.getValues(values);  
  
        curWidth = bimWidth * values[0];  
        curHeight = bimHeight * values[0];  
        // Returning true claims the gesture, so the later MOVE and UP events are delivered here.
        return true;  
    }  
  
    /**
     * Reads pointers 0 and 1, so at least two fingers must be down. It is called only on the
     * second finger down and in ZOOM mode.
     */
    private float spacing(MotionEvent event) {  
        float x = event.getX(0) - event.getX(1);  
        float y = event.getY(0) - event.getY(1);  
  
        return FloatMath.sqrt(x * x + y * y);  
    }  
  
    private void midPoint(PointF point, MotionEvent event) {  
        float x = event.getX(0) + event.getX(1);  
        float y = event.getY(0) + event.getY(1);  
  
        point.set(x / 2, y / 2);  
    }  
    // 拖动中且图片没有超出视图范围时返回true
    public boolean getMutipleImgState(MotionEvent event){
    	// An image larger than the view on an axis cannot have both edges inside it, so this is
    	// true only in DRAG mode when curWidth and curHeight both fit within the view. The
    	// position checked is the one saved when the drag began.
    	boolean isTouchPic=false;
        if (mode == DRAG) {  
            Matrix tempMatrix = new Matrix();  
            tempMatrix.set(savedMatrix);
            RectF rectF = new RectF();  
            tempMatrix.mapRect(rectF);
            isTouchPic=true;
            if(curHeight > getMeasuredHeight()){
                if(rectF.top<0||rectF.top + curHeight> getMeasuredHeight()){
                    isTouchPic=false;
                }
            }
            if(curWidth>getMeasuredWidth() ){
                if(rectF.left<0 ||   rectF.left + curWidth> getMeasuredWidth() ){
                    isTouchPic=false;
                }
            }
        }
        return isTouchPic;
    }
    
}
