/*
 * Lets the user draw and edit polygonal detection areas over a view, and turns them into a byte
 * array. All areas share one flat list, `points`, in which an entry whose x and y are both -1
 * separates one area from the next. Only the area after the last separator can be edited: vertex
 * drags, whole-area drags and taps that insert vertices. Touches go from onTouchEvent into a
 * GestureDetectorCompat whose GestureListener changes that list, then calls notifyChanged and
 * invalidate so that onDraw repaints. Vertices hold int pixels in x/y and float pixels in dx/dy;
 * setPoints and getPolygonsData convert these to and from a 0–10000 scale of the view's size.
 */
package com.tg.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.DimenUtil;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.DetectionPoint;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DetectionAreaView extends View {

    public static final String TAG = "DetectionAreaView";

    /**
     * Used both as the half-size of the square hit box in findHitPoint and as the radius of the
     * drawn vertex handles.
     */
    public static final int TOUCH_RADIUS = 30;
    public DetectionAreaChangeListener changeListener;
    public GestureDetectorCompat gestureDetector;

    public Paint fillPaint;
    public Paint dashPaint;

    /**
     * Flat list of every area's vertices; (-1,-1) entries split areas, so [A,B,C,sep,D,E,F,G]
     * holds a triangle followed by a quadrilateral.
     */
    List<DetectionPoint> points = new ArrayList<>();

    int color = Color.parseColor("#FB5D43");
    /**
     * Shared between onTouchEvent and GestureListener: set in onDown when a vertex of the editable
     * area is hit, cleared on ACTION_UP, on multi-touch, or when a dragged vertex leaves the view.
     */
    boolean isSelected = true;
    /**
     * Set in onDown when the touch misses every vertex but falls inside the editable polygon;
     * onScroll then moves the whole area.
     */
    boolean inside = false;
    /**
     * Full-scale value of the serialized coordinates: a pixel at the right or bottom edge maps to
     * 10000.
     */
    float scale = 10000f;

    /**
     * Cached size filled by setInfo, which falls back to estimates when the view has not been laid
     * out yet.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    public DetectionAreaView(@NonNull Context context) {
        super(context);
        initPaints(context);
    }

    public DetectionAreaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public DetectionAreaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Runs from every constructor, so the detector and both paints exist before any touch or draw.
     */
    public final void initPaints(Context context) {
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        fillPaint.setStrokeWidth(10);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dashPaint = new Paint();
        dashPaint.setColor(color);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(10);
        // Dashes of 5 px on and 5 px off, used only for each polygon's closing edge.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5}, 1);
        dashPaint.setPathEffect(dashPathEffect);
    }

    /**
     * 添加新的区域
     */
    public void addNewArea() {
        // A separator is appended only when the list is non-empty and does not already end with
        // one, so the new square starts its own area and no empty area is created.
        if (points.size() > 0 && points.get(points.size() - 1).x != -1 && points.get(points.size() - 1).y != -1) {
            DetectionPoint detectionPoint = new DetectionPoint();
            detectionPoint.x = -1;
            detectionPoint.y = -1;
            detectionPoint.dx = -1;
            detectionPoint.dy = -1;
            points.add(detectionPoint);
        }
        // Adds a square of ±dp2px(30) around the view centre, in top-left, top-right,
        // bottom-right, bottom-left order.
        addCenteredPoint(-DimenUtil.dp2px(getContext(), 30), -DimenUtil.dp2px(getContext(), 30));
        addCenteredPoint(DimenUtil.dp2px(getContext(), 30), -DimenUtil.dp2px(getContext(), 30));
        addCenteredPoint(DimenUtil.dp2px(getContext(), 30), DimenUtil.dp2px(getContext(), 30));
        addCenteredPoint(-DimenUtil.dp2px(getContext(), 30), DimenUtil.dp2px(getContext(), 30));
        notifyChanged();
        invalidate();
    }

    /**
     * 清除数据和视图界面
     */
    public void clear() {
        // Unlike the edit methods, this does not call notifyChanged.
        points.clear();
        invalidate();
    }

    /**
     * 获取区域的数量
     * @return 区域数量
     */
    public int getAreaCount() {
        // An empty list has no areas; otherwise the count is separators plus one, so
        // [A,B,C,sep,D,E,F] gives 2.
        if(points.size() == 0){
            return 0;
        }
        int areaCount = 1; // 至少有一个区域
        for (int i = 0; i < points.size(); i++) {
            DetectionPoint point = points.get(i);
            if (point.x == -1 && point.y == -1) {
                areaCount++;
            }
        }
        return areaCount;
    }

    /**
     * 将绘制的图像转换为字节数组
     * @return 字节数组
     */
    @NonNull
    public byte[] getPolygonsData() {
        // For [A,B,C,sep,D,E,F,G]: count 2, vertices 8-2+1=7, buffer 2+2*4+7*8=66 bytes, laid out
        // as 2-byte count, then 4-byte 3 plus 3*8 bytes, then 4-byte 4 plus 4*8 bytes.
        int count = getAreaCount();
        // 区域数量占2个字节，每个区域的顶点数量占4个字节，每个顶点的x、y各占4个字节
        ByteBuffer buffer = ByteBuffer.allocate(2 + count * 4 + (points.size() - count + 1) * 8);
        // 区域的数量，小端
        buffer.put(Packet.shortToByteArray_Little((short) count));
        // Despite the name, this counts the vertices seen since the last separator, not an index.
        int areaStart = 0;
        for (int i = 0; i < points.size(); i++) {
            DetectionPoint point = points.get(i);
            if (point.x != -1 && point.y != -1) {
                areaStart++;
            } else {
                // 遇到分隔点(-1,-1)，写入当前区域的顶点数量和顶点坐标
                buffer.put(Packet.intToByteArray_Little(areaStart));
                // The area's vertices are the areaStart entries just before the separator at i.
                for (int j = i - areaStart; j < i; j++) {
                    DetectionPoint point1 = points.get(j);
                    // Scales float pixels to 0–10000: dx 540 on a 1080-wide view gives 5000. This
                    // needs a non-zero width and height, since a non-finite quotient makes
                    // BigDecimal throw NumberFormatException.
                    int startX = roundToInt((point1.dx * scale / getWidth()));
                    int startY = roundToInt((point1.dy * scale / getHeight()));
                    byte[] bytesStartX = Packet.intToByteArray_Little(startX);
                    byte[] bytesStartY = Packet.intToByteArray_Little(startY);
                    TGLog.d(TAG, "=》 getWidth(): " + getWidth() + " x: " + point1.x + " y:" + point1.y + " dx: " + startX + " dy: " + startY);
                    buffer.put(bytesStartX);
                    buffer.put(bytesStartY);
                }
                areaStart = 0;
            }
        }
        // The last area has no trailing separator, so its vertices are written after the loop.
        if (areaStart > 0){
            buffer.put(Packet.intToByteArray_Little(areaStart));
            for (int j = points.size() - areaStart; j < points.size(); j++) {
                DetectionPoint point1 = points.get(j);
                int startX = roundToInt((point1.dx * scale / getWidth()));
                int startY = roundToInt((point1.dy * scale / getHeight()));
                byte[] bytesStartX = Packet.intToByteArray_Little(startX);
                byte[] bytesStartY = Packet.intToByteArray_Little(startY);
                TGLog.d(TAG, "=》 getWidth(): " + getWidth() + " x: " + point1.x + " y:" + point1.y + " dx: " + startX + " dy: " + startY);
                buffer.put(bytesStartX);
                buffer.put(bytesStartY);
            }
        }
        return buffer.array();
    }

    /**
     * 判断点是在多边形内
     * @param point 点
     * @param vertices 多边形的顶点们
     * @return 在多边形内返回true，否则false
     */
    public boolean inside(DetectionPoint point, List<DetectionPoint> vertices) {
        // The path is built from the int coordinates and left unclosed; filling it into a Region
        // treats it as closed.
        Path path = new Path();
        for (int i = 0; i < vertices.size(); i++) {
            DetectionPoint vertex = vertices.get(i);
            if (i == 0) {
                path.moveTo(vertex.x, vertex.y);
            } else {
                path.lineTo(vertex.x, vertex.y);
            }
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        // The clip region is the path's bounds truncated to ints; an empty vertex list gives an
        // empty region, so the result is false.
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains(point.x, point.y);
    }

    /**
     * 判断是否有多边形大于6个点
     *
     * @return 大于6个点返回true, 否则false
     */
    public boolean isOverSize() {
        // The count resets at each separator, so only a single area with 7 or more vertices
        // returns true.
        int areaPoints = 0;
        for (int i = 0; i < points.size(); i++) {
            DetectionPoint point = points.get(i);
            if (point.x != -1 && point.y != -1) {
                areaPoints++;
            } else if (areaPoints > 6) {
                return true;
            } else {
                areaPoints = 0;
            }
        }
        return areaPoints > 6;
    }

    /**
     * 是否有多边形的顶点数小于3
     * @return 有小于3的返回true
     */
    public boolean isLessSize() {
        // Fewer than 3 points in total always fails, even before areas are examined.
        if (points.size() < 3) {
            return true;
        }
        int count = 0;
        for (int i = 0; points.size() > i; i++) {
            DetectionPoint point = points.get(i);
            if (point.x != -1 && point.y != -1) {
                count++;
            }else {
                // A count of 0 comes from consecutive separators or a leading one, and is not
                // reported as a too-small area.
                if(count < 3 && count > 0){
                    return true;
                }else {
                    count = 0;
                }
            }
        }
        if(count < 3 && count > 0){
            return true;
        }
        return false;
    }

    /**
     * 多边形的数量是否大于限制
     * @return 数量大于5个返回true, 否则false
     */
    public boolean isOverMax(){
        // Starts at 1, so an empty list counts as one area here, unlike getAreaCount; true means
        // six or more areas.
        int count = 1;
        for (int i = 0; points.size() > i; i++) {
            DetectionPoint point = points.get(i);
            if (point.x == -1 && point.y == -1) {
                count++;
            }
        }
        return count > 5;
    }

    /**
     * 获取最后一个区域的点
     * @return 最后一个区域的点
     */
    private List<DetectionPoint> getLastList() {
        // Walks back to the last separator, then reverses the result into list order; the entries
        // are the same objects held in `points`, so editing them edits the stored area.
        List<DetectionPoint> lastList = new ArrayList<>();
        for (int i = points.size() - 1; i > -1; i--) {
            DetectionPoint point = points.get(i);
            if (point.x == -1 && point.y == -1) {
                break;
            }
            lastList.add(point);
        }
        List<DetectionPoint> pointList = new ArrayList<>();
        for (int i = lastList.size() - 1; i > -1; i--) {
            pointList.add(lastList.get(i));
        }
        return pointList;
    }


    /**
     * 是否有区域的边相交
     * @return 有相交为true
     */
    public boolean isIntersect(){
        boolean hasIntersect = false;
        // Under segmentsIntersect, edges that share an endpoint never count, so a triangle cannot
        // self-intersect; fewer than 4 points is therefore always false.
        if (points.size() < 4) {
            return false;
        }
        List<DetectionPoint> vertices = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            DetectionPoint point = points.get(i);
            if(point.x != -1 || point.y != -1){
                vertices.add(point);
            }else {
                // Groups of 3 or fewer are skipped because hasSelfIntersection would find only
                // adjacent edge pairs in them.
                if(vertices.size() > 3){
                    // 有相交
                    hasIntersect = hasSelfIntersection(vertices);
                    if(hasIntersect){
                        return true;
                    }
                }
                vertices.clear();
            }
        }
        if(vertices.size() > 0){
            return hasSelfIntersection(vertices);
        }
        return false;
    }


    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        drawAreas(canvas, new Path(), points);
        // Finds the last separator so that vertex handles are drawn only for the editable trailing
        // area.
        int index = -1;
        for (int i = points.size() - 1; i > -1; i--) {
            if(points.get(i).x == -1 && points.get(i).y == -1){
                index = i;
                break;
            }
        }
        if(index == -1){
            drawPointCircles(canvas, points);
        }else {
            List<DetectionPoint> linePointList = new ArrayList<>();
            for (int i = index + 1; i < points.size(); i++) {
                linePointList.add(points.get(i));
            }
            drawPointCircles(canvas, linePointList);
        }
    }

    /**
     * 绘制所有的区域
     * @param canvas 画布
     * @param path 用来画区域内的点
     * @param points 所有的点
     */
    public final void drawAreas(Canvas canvas, Path path, List<DetectionPoint> points) {
        // areaStart marks where the current area begins; the same Path object is reset and reused
        // for each polygon.
        int areaStart = 0;
        for (int i = 0; points.size() > i; i++) {
            // The final index has no separator after it, so the last area is drawn up to the list
            // end, including that index.
            if(i == points.size() - 1){
                drawPolygon(canvas, path, points, areaStart, points.size());
                break;
            }
            DetectionPoint detectionPoint = points.get(i);
            if(detectionPoint.x == -1 && detectionPoint.y == -1){
                drawPolygon(canvas, path, points, areaStart, i);
                areaStart = i + 1;
            }
        }
    }

    /**
     * 绘制一个区域
     * @param canvas 画布
     * @param path 用来画区域内的点
     * @param points 区域内的点
     * @param areaStart 区域的开始索引
     * @param areaEnd 区域的结束索引
     */
    public final void drawPolygon(Canvas canvas, Path path, List<DetectionPoint> points, int areaStart, int areaEnd){
        // A fill of the area colour at alpha 76 of 255, so the area shows translucently under its
        // solid edges.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setAlpha(76);
        if(areaEnd > areaStart){
            path.reset();
            for (int i = areaStart; areaEnd > i; i++) {
                DetectionPoint point = points.get(i);
                if (i == areaStart) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
                if (i > areaStart) {
                    DetectionPoint previousPoint = points.get(i - 1);
                    canvas.drawLine(previousPoint.x, previousPoint.y, point.x, point.y, fillPaint);
                    // When the last vertex is reached, the closing edge back to the first vertex
                    // is drawn dashed rather than solid.
                    if (i == areaEnd - 1) {
                        DetectionPoint firstPoint = points.get(areaStart);
                        canvas.drawLine(point.x, point.y, firstPoint.x, firstPoint.y, dashPaint);
                    }
                }
            }
            // The fill is drawn from the unclosed path; filling closes the shape implicitly.
            canvas.drawPath(path, p);
            path.close();
        }
    }

    /**
     * 绘制每个区域的顶点
     * @param canvas 画布
     * @param points 所有点 或者 最后一个区域的点
     */
    public final void drawPointCircles(Canvas canvas, List<DetectionPoint> points) {
        Paint paint = new Paint();
        int touchRadius = 30;
        // The gradient spans 0..60 px diagonally in view coordinates and mirrors beyond that, so
        // handles elsewhere pick up whichever part of the pattern falls at their position.
        LinearGradient gradient = new LinearGradient(
                0, 0,
                touchRadius * 2, touchRadius * 2,
                Color.WHITE,
                Color.parseColor("#F5F8FF"),
                Shader.TileMode.MIRROR
        );
        paint.setShader(gradient);
        for (DetectionPoint point : points) {
            // Separators are skipped because the full list, not only one area, can be passed in
            // when no separator exists.
            if (point.x != -1 || point.y != -1) {
                canvas.drawCircle(point.x, point.y, TOUCH_RADIUS, paint);
            }
        }
    }

    /**
     * Only single-pointer events reach the gesture detector; returning true keeps the following
     * events of the gesture coming to this view.
     */
    @Override
    @SuppressLint({"LogConditional", "ClickableViewAccessibility"})
    public boolean onTouchEvent(@SuppressLint("UnknownNullness") MotionEvent event) {
        // 多个手指按下不触发移动事件
        if (event.getPointerCount() == 1) {
            // The selection is cleared before the detector sees ACTION_UP, so a vertex drag ends
            // when the finger lifts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                isSelected = false;
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }
        // A second finger cancels any vertex drag, and the event is not consumed.
        isSelected = false;
        return false;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The vertex being dragged; it is the same object held in `points`, so onScroll moves it
         * in place.
         */
        public DetectionPoint selectedPoint;

        @Override
        public boolean onDown(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Only the editable area's vertices are hit-tested, so other areas cannot be changed
            // by touch.
            List<DetectionPoint> pointList = getLastList();
            selectedPoint = findHitPoint(pointList, x, y);
            isSelected = selectedPoint != null;
            inside = false;
            if (!isSelected) {
                DetectionPoint point = new DetectionPoint();
                point.dx = x;
                point.dy = y;
                point.x = (int) x;
                point.y = (int) y;
                // The inside test runs only when no vertex was hit, so a vertex drag takes
                // priority over moving the whole area.
                inside = inside(point, pointList); //判断点是否在多边形内
                TGLog.d(TAG, "inside = " + inside + ", point.x = " + point.x + ", point.y = " + point.y);
            }
            return super.onDown(event);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The vertex jumps to the finger position in both int and float fields, keeping x/y
            // and dx/dy in step.
            if (isSelected) {
                selectedPoint.dx = e2.getX();
                selectedPoint.dy = e2.getY();
                selectedPoint.x = (int) e2.getX();
                selectedPoint.y = (int) e2.getY();
                // Dragging a vertex outside the view deletes it and ends the drag.
                if (selectedPoint.x < 0 || selectedPoint.y < 0 || selectedPoint.x > getWidth() || selectedPoint.y > getHeight()) {
                    points.remove(selectedPoint);
                    // If the deletion emptied the trailing area, the list now ends with a
                    // separator, which is removed so no empty area stays.
                    if(points.size() > 0 && points.get(points.size() - 1).x == -1 && points.get(points.size() - 1).y == -1){
                        points.remove(points.size() - 1);
                    }
                    isSelected = false;
                }
                notifyChanged();
                invalidate();
            } else if (inside) {
                // distanceX and distanceY are the previous position minus the current one, so
                // subtracting them moves the area with the finger; the move is refused if any
                // vertex would land within 30 px of an edge.
                if (!isNearBorder(distanceX, distanceY)) {
                    List<DetectionPoint> pointList = getLastList();
                    for (int i = 0; i < pointList.size(); i++) {
                        DetectionPoint point = pointList.get(i);
                        point.dx -= distanceX;
                        point.dy -= distanceY;
                        point.x = (int) point.dx;
                        point.y = (int) point.dy;
                    }
                }
                // The listener is notified even when isNearBorder refused the move.
                notifyChanged();
                invalidate();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            List<DetectionPoint> pointList = getLastList();
            // Tapping when the editable area already has 6 vertices only reports overSize.
            if(pointList.size() >= 6){
                if(changeListener != null){
                    changeListener.overSize();
                }
                return super.onSingleTapConfirmed(event);
            }
            DetectionPoint newDetectionPoint = new DetectionPoint();
            newDetectionPoint.x = (int) event.getX();
            newDetectionPoint.y = (int) event.getY();
            newDetectionPoint.dx = event.getX();
            newDetectionPoint.dy = event.getY();

            // 判断新的点是否和已添加的点重复，重复不添加
            for (int i = 0; i < pointList.size(); i++) {
                // Matching is on int coordinates, so a tap landing exactly on an existing vertex
                // adds nothing.
                DetectionPoint detectionPoint = pointList.get(i);
                if(isSamePoint(newDetectionPoint, detectionPoint)){
                    return super.onSingleTapConfirmed(event);
                }
            }

            // 区域的点少于3，则添加到末尾
            if(pointList.size() < 3){
                // With fewer than 3 vertices there is no polygon to fit into, so the point is
                // appended; since the editable area is at the list end, it joins that area.
                points.add(newDetectionPoint);
            }else {
                // 区域的点不少于3，则添加到合适的位置
                int insertPosition = findInsertPosition(newDetectionPoint, pointList);
                if (insertPosition != -1) {
                    DetectionPoint orientationPoint = pointList.get(insertPosition);
                    // The index is mapped back into `points` by matching coordinates, scanning
                    // from the end so the editable area's vertex is found before any same-place
                    // vertex in an earlier area.
                    for (int i = points.size() - 1; i > -1; i--) {
                        if(orientationPoint.x == points.get(i).x && orientationPoint.y == points.get(i).y){
                            points.add(i, newDetectionPoint);
                            break;
                        }
                    }
                } else {
                    // -1 means after the last vertex, which is on the closing edge back to the
                    // first.
                    points.add(newDetectionPoint);
                }
            }
            notifyChanged();
            invalidate();
            return super.onSingleTapConfirmed(event);
        }

        /**
         * 移动后是否靠近边界
         * @param distanceX x方向的移动距离
         * @param distanceY y方向的移动距离
         * @return 靠近为true
         */
        public final boolean isNearBorder(float distanceX, float distanceY) {
            // setInfo refreshes viewWidth and viewHeight before the bounds test.
            List<DetectionPoint> pointList = getLastList();
            final int edgeThreshold = 30;
            setInfo();
            for (int i = 0; i < pointList.size(); i++) {
                DetectionPoint point = pointList.get(i);
                // Tests where each vertex would be after the move (current minus distance),
                // rejecting positions closer than 30 px to any side.
                if (point.x - distanceX < edgeThreshold ||
                        point.y - distanceY < edgeThreshold ||
                        point.x - distanceX > viewWidth - edgeThreshold ||
                        point.y - distanceY > viewHeight - edgeThreshold) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * 根据触摸点，判断是否触摸到区域的点
     * @param pointList 数据源
     * @param x 触摸点x坐标
     * @param y 触摸点y坐标
     * @return 触摸的点，如果没有触摸到点，则返回null
     */
    public final DetectionPoint findHitPoint(List<DetectionPoint> pointList, float x, float y) {
        // The first vertex, in list order, whose int coordinates lie strictly within ±TOUCH_RADIUS
        // on both axes is returned.
        for (DetectionPoint point : pointList) {
            int pointX = point.x;
            int pointY = point.y;
            if (pointX > (x - TOUCH_RADIUS) && pointX < (x + TOUCH_RADIUS) && pointY > (y - TOUCH_RADIUS) && pointY < (y + TOUCH_RADIUS)) {
                return point;
            }
        }
        return null;
    }

    /**
     * 判断两点是否是同一个点
     * @param point1 第一个点
     * @param point2 第二个点
     * @return 是同一个点，则true
     */
    public final boolean isSamePoint(DetectionPoint point1, DetectionPoint point2) {
        // Only the int coordinates are compared, so points that differ only in their float fields
        // count as the same.
        return point1.x == point2.x && point1.y == point2.y;
    }

    /**
     * 将float四舍五入转换为int
     * @param value 浮点数
     * @return 四舍五入后的整数
     */
    public final int roundToInt(float value) {
        // new BigDecimal(float) takes the float's exact binary value, and HALF_UP rounds halves
        // away from zero: 2.5 gives 3, -2.5 gives -3.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.intValue();
    }

    /**
     * 点是否在线段上
     * @param PointA 线段的一个端点
     * @param PointB 线段的另一个端点
     * @param PointC 第三个点
     * @return 在线段上，true
     */
    public final boolean isOnSegment(DetectionPoint PointA, DetectionPoint PointB, DetectionPoint PointC) {
        // The two absolute-sum tests put C inside the segment's range on each axis, and the final
        // cross-product equality checks collinearity; A(0,0), B(10,10), C(5,5) gives 10==10,
        // 10==10 and 50==50, so true.
        if (Math.abs(PointC.x - PointA.x) + Math.abs(PointC.x - PointB.x) == Math.abs(PointA.x - PointB.x)) {
            if (Math.abs(PointC.y - PointA.y) + Math.abs(PointC.y - PointB.y) == Math.abs(PointA.y - PointB.y)) {
                return ((PointA.x - PointB.x) * (PointC.y - PointB.y) == (PointC.x - PointB.x) * (PointA.y - PointB.y));
            }
        }
        return false;
    }

    /**
     * 找到包含Point的边
     * @param point 点
     * @param pointList 多边形的点们
     * @return 包含的返回边终点的索引，不包含的返回-1
     */
    public final int findContainingEdge(DetectionPoint point, List<DetectionPoint> pointList) {
        // Edge i→i+1 returns i+1, so the point is inserted between its two endpoints; the list
        // must be non-empty.
        for (int i = 0; i < pointList.size() - 1; i++) {
            DetectionPoint p1 = pointList.get(i);
            DetectionPoint p2 = pointList.get(i + 1);
            if (isOnSegment(p1, p2, point)) {
                return i + 1;
            }
        }
        // A point on the closing edge returns 0, so it is placed before the first vertex, which is
        // the same place in the closed loop.
        if (isOnSegment(pointList.get(pointList.size() - 1), pointList.get(0), point)) {
            return 0;
        }
        return -1;
    }

    /**
     * 点是否在直线的左边
     * @param PointA 直线的一个端点
     * @param PointB 直线的另一个端点
     * @param PointC 第三个点
     * @return 在左边，true
     */
    public final boolean isLeftOfLine(DetectionPoint PointA, DetectionPoint PointB, DetectionPoint PointC) {
        // Sign test of the cross product of A-C and B-C; collinear points give false because the
        // comparison is strict.
        return (PointA.x - PointC.x) * (PointB.y - PointC.y) > (PointB.x - PointC.x) * (PointA.y - PointC.y);
    }

    /**
     * 找到新的点的合适插入位置
     * @param detectionPoint 要插入的点
     * @param pointList 多边形的点们
     * @return 插入位置的索引，找不到返回-1
     */
    public final int findInsertPosition(DetectionPoint detectionPoint, List<DetectionPoint> pointList) {
        // A point lying exactly on an edge is inserted into that edge with no further checks.
        int containsPoint = findContainingEdge(detectionPoint, pointList);
        // 查找包含点的边
        if(containsPoint != -1){
            return containsPoint;
        }

        int bestIndex = -1;

        // Each edge is scored by the sum of the point's distances to its two endpoints, starting
        // from the closing edge. For square (0,0),(100,0),(100,100),(0,100) and a tap at (50,-10),
        // the closing edge scores about 171.8 and edge 0→1 about 102, so bestIndex becomes 0 and,
        // as no edge is crossed, 1 is returned.
        double bestDistance = Math.sqrt(Math.pow(detectionPoint.x - pointList.get(0).x, 2) + Math.pow(detectionPoint.y - pointList.get(0).y, 2)) +
                Math.sqrt(Math.pow(detectionPoint.x - pointList.get(pointList.size() - 1).x, 2) + Math.pow(detectionPoint.y - pointList.get(pointList.size() - 1).y, 2));
        for (int i = 0; i < pointList.size() - 1; i++) {
            double distance = Math.sqrt(Math.pow(detectionPoint.x - pointList.get(i).x, 2) + Math.pow(detectionPoint.y - pointList.get(i).y, 2)) +
                    Math.sqrt(Math.pow(detectionPoint.x - pointList.get(i + 1).x, 2) + Math.pow(detectionPoint.y - pointList.get(i + 1).y, 2));
            if (distance < bestDistance) {
                bestIndex = i;
                bestDistance = distance;
            }
        }

        // bestIndex stays -1 only when the closing edge scored lowest and no other edge beat it.
        if (bestIndex == -1) {

            // If splitting the closing edge crosses no other edge, -1 is returned and the caller
            // appends the point onto that edge; otherwise the nearer of the two edges beside it is
            // chosen.
            if(edgeCrossesPolygon(detectionPoint, pointList, pointList.size() - 1)){
                double newDistance = Math.sqrt(Math.pow(detectionPoint.x - pointList.get(0).x, 2) + Math.pow(detectionPoint.y - pointList.get(0).y, 2)) +
                        Math.sqrt(Math.pow(detectionPoint.x - pointList.get(1).x, 2) + Math.pow(detectionPoint.y - pointList.get(1).y, 2));
                double end2Distance = Math.sqrt(Math.pow(detectionPoint.x - pointList.get(pointList.size() - 2).x, 2) + Math.pow(detectionPoint.y - pointList.get(pointList.size() - 2).y, 2)) +
                        Math.sqrt(Math.pow(detectionPoint.x - pointList.get(pointList.size() - 1).x, 2) + Math.pow(detectionPoint.y - pointList.get(pointList.size() - 1).y, 2));

                // Edge 0→1 is compared with edge size-2→size-1; the result is 1 (between vertices
                // 0 and 1) or size-1 (between the last two).
                if(newDistance < end2Distance){
                    if(!edgeCrossesPolygon(detectionPoint, pointList, 0)){
                        return 1;
                    }else {
                        return pointList.size() - 1;
                    }
                }else {
                    if(edgeCrossesPolygon(detectionPoint, pointList, pointList.size() - 2)){
                        return 1;
                    }else {
                        return pointList.size() - 1;
                    }
                }
            }else {
                return -1;
            }
        }else {
            // 判断与最近的边是否交叉
            boolean intersectWithDetectedEdge = edgeCrossesPolygon(detectionPoint, pointList, bestIndex);
            // 不交叉则插入到该边中间
            if (!intersectWithDetectedEdge){
                // The new vertex goes between bestIndex and bestIndex+1, which is the insertion
                // index bestIndex+1.
                return bestIndex + 1;
            } else {
                // When the nearest edge would create a crossing, the next edge
                // (bestIndex+1→bestIndex+2) is scored against the previous one
                // (bestIndex-1→bestIndex), with indices wrapped modulo the size.
                double newDistance = Math.sqrt(Math.pow(detectionPoint.x - pointList.get((bestIndex + 1) % pointList.size()).x, 2) + Math.pow(detectionPoint.y - pointList.get((bestIndex + 1) % pointList.size()).y, 2)) +
                        Math.sqrt(Math.pow(detectionPoint.x - pointList.get((bestIndex + 2) % pointList.size()).x, 2) + Math.pow(detectionPoint.y - pointList.get((bestIndex + 2) % pointList.size()).y, 2));
                double oldDistance = Math.sqrt(Math.pow(detectionPoint.x - pointList.get(bestIndex).x, 2) + Math.pow(detectionPoint.y - pointList.get(bestIndex).y, 2)) +
                        Math.sqrt(Math.pow(detectionPoint.x - pointList.get((bestIndex - 1 + pointList.size()) % pointList.size()).x, 2) + Math.pow(detectionPoint.y - pointList.get((bestIndex - 1 + pointList.size()) % pointList.size()).y, 2));
                // 判断与第二段交叉
                if(newDistance < oldDistance){
                    if(!edgeCrossesPolygon(detectionPoint, pointList, (bestIndex + 1) % pointList.size())){
                        return (bestIndex + 2) % pointList.size();
                    }
                }else {
                    if(!edgeCrossesPolygon(detectionPoint, pointList, (bestIndex - 1 + pointList.size()) % pointList.size())){
                        return bestIndex;
                    }else {
                        // Both the nearest and the previous edge would cross, so -1 makes the
                        // caller append onto the closing edge.
                        return -1;
                    }
                }
            }
        }
        // Reached only when the next edge scored lower but would also cross; the point is then
        // inserted before vertex bestIndex.
        return bestIndex;
    }

    /**
     * 新的点组成的边是否穿过多边形
     * @param detectionPoint 要插入的点
     * @param pointList 多边形的点们
     * @param bestIndex 被替换的边的起点索引
     * @return 穿过多边形，true
     */
    public final boolean edgeCrossesPolygon(DetectionPoint detectionPoint, List<DetectionPoint> pointList, int bestIndex) {
        // These two segments are what replace edge bestIndex→bestIndex+1 if the point is inserted
        // there.
        Segment segment = new Segment(pointList.get(bestIndex % pointList.size()), detectionPoint);
        Segment segment2 = new Segment(detectionPoint, pointList.get((bestIndex + 1) % pointList.size()));
        int j = bestIndex + 1;
        // Walks every other edge j→j+1 around the loop, with j wrapped, until it returns to
        // bestIndex, so the replaced edge itself is never tested; edges sharing an endpoint are
        // excluded by segmentsIntersect.
        while (j != bestIndex) {
            Segment segment3 = new Segment(pointList.get(j % pointList.size()), pointList.get((++j) % pointList.size()));
            if (segmentsIntersect(segment, segment3) || segmentsIntersect(segment2, segment3)) {
                return true;
            }
            j = j % pointList.size();
        }
        return false;
    }

    /**
     * 多边形的边是否自相交
     * @param pointList 多边形的点们
     * @return true: 相交
     */
    public final boolean hasSelfIntersection(List<DetectionPoint> pointList) {
        // Tests every unordered pair of edges, including the closing edge n-1→0; adjacent pairs
        // always pass because they share a vertex.
        int n = pointList.size();
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                Segment segmentA = new Segment(pointList.get(i), pointList.get((i + 1) % n));
                Segment segmentB = new Segment(pointList.get(j), pointList.get((j + 1) % n));
                if (segmentsIntersect(segmentA, segmentB)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 线段是否相交
     * @param segment1 线段1
     * @param segment2 线段2
     * @return true，相交
     */
    public final boolean segmentsIntersect(Segment segment1, Segment segment2) {
        // A shared endpoint is treated as no intersection, which lets neighbouring polygon edges
        // meet at their vertex.
        if (isSamePoint(segment1.start, segment2.start) ||
                isSamePoint(segment1.start, segment2.end) ||
                isSamePoint(segment1.end, segment2.start) ||
                isSamePoint(segment1.end, segment2.end)) {
            return false;
        }

        // The segments cross when each one's endpoints fall on opposite sides of the other's line;
        // an endpoint exactly on a line counts as not-left.
        boolean intersectA = isLeftOfLine(segment1.start, segment2.start, segment2.end) != isLeftOfLine(segment1.end, segment2.start, segment2.end);
        boolean intersectB = isLeftOfLine(segment1.start, segment1.end, segment2.start) != isLeftOfLine(segment1.start, segment1.end, segment2.end);
        return intersectA && intersectB;
    }

    // 辅助类表示线段
    public static class Segment {
        /**
         * Holds references to the polygon's own vertex objects, so the identity-free isSamePoint
         * compares coordinates only.
         */
        public DetectionPoint start;
        public DetectionPoint end;
        public Segment(DetectionPoint start, DetectionPoint end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 视图恢复到一开始的状态
     */
    public void reset() {
        // Drops every area and leaves the single default square that addNewArea would create, then
        // notifies the listener.
        points.clear();
        addCenteredPoint(-DimenUtil.dp2px(getContext(), 30), -DimenUtil.dp2px(getContext(), 30));
        addCenteredPoint(DimenUtil.dp2px(getContext(), 30), -DimenUtil.dp2px(getContext(), 30));
        addCenteredPoint(DimenUtil.dp2px(getContext(), 30), DimenUtil.dp2px(getContext(), 30));
        addCenteredPoint(-DimenUtil.dp2px(getContext(), 30), DimenUtil.dp2px(getContext(), 30));
        notifyChanged();
        invalidate();
    }

    /**
     * 设置为覆盖整个视图的区域
     */
    public void resetToFullArea() {
        // setInfo is called first so the corners use the laid-out size, or its fallback when the
        // view has no size yet.
        setInfo();
        points.clear();
        addVertex(0, 0);
        addVertex(viewWidth, 0);
        addVertex(viewWidth, viewHeight);
        addVertex(0, viewHeight);

        notifyChanged();
        invalidate();
    }

    /**
     * 在不同位置添加顶点
     * @param x 顶点的x坐标
     * @param y 顶点的y坐标
     */
    public final void addVertex(int x, int y) {
        // The same value goes into the int and float fields, keeping both coordinate forms in
        // step.
        DetectionPoint point = new DetectionPoint();
        point.x = x;
        point.y = y;
        point.dx = x;
        point.dy = y;
        points.add(point);
    }

    /**
     * 以视图中心为基准添加顶点
     * @param offsetX 相对中心的x偏移
     * @param offsetY 相对中心的y偏移
     */
    public final void addCenteredPoint(int offsetX, int offsetY) {
        DetectionPoint point = new DetectionPoint();
        int width = getWidth();
        int height = getHeight();

        // Before layout the view reports 0, so the screen width minus dp2px(20) and a dimension
        // resource stand in for the size.
        if (width == 0){
            width = getContext().getResources().getDisplayMetrics().widthPixels - DimenUtil.dp2px(getContext(), 20);
        }
        if (height == 0){
            height = (int) getContext().getResources().getDimension(R.dimen.detection_area_height);
        }

        // With a 1000×600 size and offset (-60,-60), the point lands at (440, 240).
        point.x = width / 2 + offsetX;
        point.y = height / 2 + offsetY;
        point.dx = point.x;
        point.dy = point.y;
        points.add(point);
    }

    /**
     * Called after every edit made through touch, addNewArea, reset and resetToFullArea, but not
     * by clear or setPoints.
     */
    public final void notifyChanged() {
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * 设置数据源
     */
    public void setPoints(@NonNull List<DetectionPoint> points){
        // Appends to the existing list rather than replacing it, and then converts the caller's
        // objects in place, so the stored entries and the caller's list both end up in pixels.
        this.points.addAll(points);
        for(DetectionPoint point : points){
            int x = point.x;
            int y = point.y;
            if(x != -1 && y != -1){
                // Turns 0–10000 values into pixels: x 5000 on a 1000-wide view gives dx 500.0 and
                // x 500. Separators keep their -1 values.
                point.dx = getWidth() * x / scale;
                point.dy = getHeight() * y / scale;

                point.x = roundToInt(point.dx);
                point.y = roundToInt(point.dy);
                TGLog.d(TAG, "=》 " + this.getWidth() + "  " + getWidth() * x + " x: " + point.x + " y:" + point.y + " dx: " + x + " dy: " + y);
            }
        }
        invalidate();
    }

    /**
     * Counts separator entries along with vertices.
     */
    public int size(){
        return this.points.size();
    }

    /**
     * Falls back to the same estimated size as addCenteredPoint when the view has not been laid
     * out.
     */
    public void setInfo(){
        viewWidth = getWidth();
        viewHeight = getHeight();

        if (viewWidth == 0){
            viewWidth = getContext().getResources().getDisplayMetrics().widthPixels - DimenUtil.dp2px(getContext(), 20);
        }
        if (viewHeight == 0){
            viewHeight = (int) getContext().getResources().getDimension(R.dimen.detection_area_height);
        }
    }

    public void setDetectionAreaChangeListener(DetectionAreaChangeListener changeListener){
        this.changeListener = changeListener;
    }

    /**
     * onChanged follows each edit that calls notifyChanged; overSize is raised when a tap would
     * give the editable area more than 6 vertices.
     */
    public interface DetectionAreaChangeListener {
        void onChanged();
        void overSize();
    }
}
