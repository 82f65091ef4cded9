/*
 * Holds a mutable, serializable rectangle (left, top, width, height) with an optional rotation
 * angle, and converts it to the native `UIImageROI`.
 */
package com.torletro.youcammakeup.kernelctrl;

import com.torletro.youcammakeup.jniproxy.UIImageROI;

import java.io.Serializable;

public class ROI implements Serializable {

	private static final long serialVersionUID = 1L;
    private int left, top, width, height;
	
	/**
	 * Defaults to 0. There is no setter, so the angle is fixed at construction.
	 */
	private float angle = 0.0f;

	public ROI(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

    @Override
	public String toString() {
		return "ROI: (left,top,width,height,angle)=("
			 + left + "," + top + "," + width + "," + height + "," + angle + ")";
	}
	
	public ROI(int left, int top, int width, int height, float angle) {
		super();
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.angle = angle;
	}
	
	
    /**
     * Copies all five fields, angle included. A null argument throws `NullPointerException`.
     */
    public ROI(ROI roi)
    {
   	 this.left = roi.left;
   	 this.top = roi.top;
   	 this.width = roi.width;
   	 this.height = roi.height;
   	 this.angle= roi.angle;
   	 
    }
   
    /**
     * The angle is not passed on, so a rotated region becomes axis-aligned.
     */
    public UIImageROI toUiImageRoi() {
        return new UIImageROI(left, top, width, height);
    }
    
    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }
	
	public void setHeight(int height) {
        this.height = height;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
