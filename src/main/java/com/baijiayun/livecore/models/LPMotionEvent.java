/*
 * Wraps either an Android MotionEvent or a c packet behind one touch-event API, so drawing code
 * can handle screen touches and writing-board input alike. Each query uses motionEvent first when
 * it is set, falls back to the packet's tx, ty, penStatus, pressure, x and y, and otherwise
 * returns a neutral default (0, false or -1). Hover, leave, pressure and board coordinates come
 * only from the packet. The penStatus values map as 0 hover, 1 down, 2 move, 3 up and 4 leave.
 */
package com.baijiayun.livecore.models;

import android.view.MotionEvent;

import android_serialport_api.c;

/**
 * 用来统一广播里的MotionEvent事件
 */
public class LPMotionEvent {
    private MotionEvent motionEvent;
    /**
     * Both sources can be set through the setters; wherever both are checked, motionEvent wins.
     */
    private c xyDataPacket;

    public LPMotionEvent() {
    }

    public LPMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public LPMotionEvent(c xyDataPacket) {
        this.xyDataPacket = xyDataPacket;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    public void setMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public void setXyDataPacket(c xyDataPacket) {
        this.xyDataPacket = xyDataPacket;
    }

    /**
     * Writes into the packet object itself, so anyone else holding that packet sees the new
     * values; does nothing without a packet.
     */
    public void setTxTy(float tx, float ty) {
        if (xyDataPacket != null) {
            xyDataPacket.tx = tx;
            xyDataPacket.ty = ty;
        }
    }

    public int findPointerIndex(int pointerId) {
        if (motionEvent != null) {
            return motionEvent.findPointerIndex(pointerId);
        }
        return 0;
    }

    public int getActionIndex() {
        if (motionEvent != null) {
            return motionEvent.getActionIndex();
        }
        return 0;
    }

    public int getActionMasked() {
        if (motionEvent != null) {
            return motionEvent.getActionMasked();
        }
        return 0;
    }

    /**
     * The packet branch ignores pointerIndex and needs the packet to be set, since no null check
     * guards it.
     */
    public float getX(int pointerIndex) {
        if (motionEvent != null) {
            return motionEvent.getX(pointerIndex);
        }
        return xyDataPacket.tx;
    }

    public float getX() {
        if (motionEvent != null) {
            return motionEvent.getX();
        }
        return xyDataPacket.tx;

    }

    public float getY(int pointerIndex) {
        if (motionEvent != null) {
            return motionEvent.getY(pointerIndex);
        }
        return xyDataPacket.ty;
    }

    public float getY() {
        if (motionEvent != null) {
            return motionEvent.getY();
        }
        return xyDataPacket.ty;
    }

    public int getPointerId(int pointerIndex) {
        if (motionEvent != null) {
            return motionEvent.getPointerId(pointerIndex);
        }
        return 0;
    }

    public boolean isActionCancel() {
        if (motionEvent != null) {
            return motionEvent.getAction() == MotionEvent.ACTION_CANCEL;
        }
        return false;
    }

    public boolean isActionDown() {
        if (motionEvent != null) {
            return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
        }
        if (xyDataPacket != null) {
            return xyDataPacket.penStatus == 1;
        }
        return false;
    }

    /**
     * 悬停
     */
    public boolean isActionHover() {
        if (xyDataPacket != null) {
            return xyDataPacket.penStatus == 0;
        }
        return false;
    }

    /**
     * 画笔离开屏幕
     */
    public boolean isActionLeave() {
        if (xyDataPacket != null) {
            return xyDataPacket.penStatus == 4;
        }
        return false;
    }

    public boolean isActionMove() {
        if (motionEvent != null) {
            return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
        }
        if (xyDataPacket != null) {
            return xyDataPacket.penStatus == 2;
        }
        return false;
    }

    /**
     * Compares the whole action value; for the packet, status 3 counts as up.
     */
    public boolean isActionUp() {
        if (motionEvent != null) {
            return motionEvent.getAction() == MotionEvent.ACTION_UP;
        }
        if (xyDataPacket != null) {
            return xyDataPacket.penStatus == 3;
        }
        return false;
    }

    /**
     * -1 marks that no packet is present.
     */
    public float getPressure() {
        if (xyDataPacket != null) {
            return xyDataPacket.pressure;
        }
        return -1;
    }

    /**
     * 元板上的坐标
     */
    public float getXOnWritingBoard() {
        if (xyDataPacket != null) {
            return xyDataPacket.x;
        }
        return 0;
    }

    /**
     * 板上的坐标
     */
    public float getYOnWritingBoard() {
        if (xyDataPacket != null) {
            return xyDataPacket.y;
        }
        return 0;
    }

    /**
     * 画笔悬停在和下需要显示hover icon
     */
    public boolean isShowHoverIcon() {
        // True only for events without a MotionEvent whose pen status is not up or leave, so
        // hover, down and move show the icon.
        return getMotionEvent() == null && !isActionUp() && !isActionLeave();
    }
}
