/*
 * Turns touch events into drag, fling and pinch callbacks. onTouchEvent passes each event first to
 * a ScaleGestureDetector, whose listener reports pinch factors, and then to handleAction, which
 * follows one active pointer. Moves beyond the touch slop become drags, and a fast enough lift
 * after dragging reports a fling through onRotate. lastX/lastY, dragging and the VelocityTracker
 * persist between events. pointerIndex is set at the end of handleAction, and
 * getCurrentX/getCurrentY use it on the next event.
 */
package com.baijiayun.livecore;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class TouchGestureDetector {


  public static final int INVALID_POINTER_ID = -1;

  public int activePointerId = INVALID_POINTER_ID;
  public int pointerIndex;
  public float lastX;
  public float lastY;

  public final float touchSlop;
  public final float minFlingVelocity;

  public GestureCallback listener;
  public VelocityTracker velocityTracker;
  public boolean dragging;
  public boolean disabled;

  public final ScaleGestureDetector scaleDetector;

  public TouchGestureDetector(Context context, GestureCallback listener) {
    final ViewConfiguration configuration = ViewConfiguration
      .get(context);
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    touchSlop = configuration.getScaledTouchSlop();
    this.listener = listener;

    ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

      @Override
      public boolean onScale(ScaleGestureDetector detector) {

        float scaleFactor = detector.getScaleFactor();

        // NaN or infinite factors are not passed on; returning false leaves the event unhandled,
        // so the detector keeps accumulating until a later factor is accepted.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
          return false;

        listener.onPinch(scaleFactor, detector.getFocusX(),
                detector.getFocusY());

        return true;
      }

      @Override
      public boolean onScaleBegin(
              ScaleGestureDetector detector) {


        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {

      }

    };
    scaleDetector = new ScaleGestureDetector(context, scaleListener);
  }

  public final float getCurrentX(MotionEvent ev) {
    // If pointerIndex is out of range for this event, such as -1 from findPointerIndex, the
    // exception falls back to the first pointer's coordinate.
    try {
      return ev.getX(pointerIndex);
    } catch (Exception e) {
      return ev.getX();
    }
  }

  public final float getCurrentY(MotionEvent ev) {
    try {
      return ev.getY(pointerIndex);
    } catch (Exception e) {
      return ev.getY();
    }
  }


  public boolean onTouchEvent(MotionEvent ev) {
    if(disabled){
      return false;
    }
    try {

      scaleDetector.onTouchEvent(ev);

      return handleAction(ev);

    } catch (IllegalArgumentException e) {
      return true;
    }
  }


  // 处理不同的动作类型：按下，拖动，抬起时的滑动，多指抬起
  public final boolean handleAction(MotionEvent ev) {

    final int action = ev.getAction();
    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // 触摸时跟踪指针和速度
        activePointerId = ev.getPointerId(0);
        if (velocityTracker != null) {
          velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        if (null != velocityTracker) {
          velocityTracker.addMovement(ev);
        }
        lastX = getCurrentX(ev);
        lastY = getCurrentY(ev);
        dragging = false;
        break;

      case MotionEvent.ACTION_CANCEL:
        // 行为被中断，重置指针ID和跟踪器
        activePointerId = INVALID_POINTER_ID;

        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;

      case MotionEvent.ACTION_UP:
        // 抬起时重置指针ID，拖动中且速度足够时回调滑动
        activePointerId = INVALID_POINTER_ID;

        if (dragging && velocityTracker != null) {
          lastX =  getCurrentX(ev);
          lastY = getCurrentY(ev);
          // 更新移动量来计算速度
          velocityTracker.addMovement(ev);
          // Units of 1000 give pixels per second, the same unit as the scaled minimum fling
          // velocity.
          velocityTracker.computeCurrentVelocity(1000);
          final float vX = velocityTracker.getXVelocity();
          final float vY = velocityTracker.getYVelocity();
          // The faster axis decides: with vX -300, vY 50 and a minimum of 150, 300 ≥ 150, so
          // onRotate receives 300 and -50, the negated velocities.
          if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
            listener.onRotate(lastX, lastY, -vX, -vY);
          }
        }

        if (velocityTracker != null) {
          // 回收速度跟踪器
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;

      case MotionEvent.ACTION_MOVE:

        float currentX = getCurrentX(ev);
        float currentY = getCurrentY(ev);
        float deltaX = currentX - lastX;
        float deltaY = currentY - lastY;

        // lastX/lastY advance only while dragging, so until the slop is crossed the deltas build
        // up from the down point; for example, deltas 3 and 4 give a distance of 5, which passes a
        // slop of 5 though neither axis alone does.
        if (!dragging) {
          // 使用距离代替单轴来评估阈值
          dragging = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)) >= touchSlop;
        }

        if (dragging) {
          listener.onDrag(deltaX, deltaY);
          lastX = currentX;
          lastY = currentY;
          if (null != velocityTracker) {
            velocityTracker.addMovement(ev);
          }
        }
        break;

      case MotionEvent.ACTION_POINTER_UP:
        final int index = MotionEventUtils.getActionIndex(ev.getAction());
        final int pointerId = ev.getPointerId(index);
        // When the tracked finger lifts, switch to the other of the first two pointers and reset
        // lastX/lastY to its position so the next move does not jump.
        if (pointerId == activePointerId) {
          final int newIndex = index == 0 ? 1 : 0;
          activePointerId = ev.getPointerId(newIndex);
          lastX = ev.getX(newIndex);
          lastY = ev.getY(newIndex);
        }
        break;
    }

    // With no active pointer after UP or CANCEL this looks up pointer id 0; a missing id yields
    // -1, which getCurrentX/getCurrentY handle.
    pointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);


    return true;
  }

  public boolean isScaling() {
    return scaleDetector.isInProgress();
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  public boolean isDragging(){
    return dragging;
  }

}
