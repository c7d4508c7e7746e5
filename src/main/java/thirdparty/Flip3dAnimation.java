/*
 * Flips from one view to a second by rotating around a vertical axis through a given point over
 * the set duration. Each frame builds a Camera transform from the interpolated time. Halfway
 * through, it hides the first view and shows the second, so the second view appears as the back
 * face. The Camera is created in initialize, before any frame is drawn.
 */
package thirdparty;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dorletec.system.android.Log;

public class Flip3dAnimation extends Animation
{
    int animationLength;
	private final float centerX;
    private final float centerY;
    private final boolean forward;
    private final View view1;
    private final View view2;
    private Camera camera;
    private boolean visibilitySwapped; 

    /**
     * X and Y are the pivot in the view's coordinates, and forward set to false mirrors the
     * turning direction. fillAfter keeps the last frame's transform after the animation ends.
     */
    public Flip3dAnimation(int animationLength, View  view1, View  view2, int X, int Y, boolean forward)
    {
    	this.view1 = view1;
    	this.view2 = view2;
        this.centerX = X;
        this.centerY = Y;
        this.forward = forward;
        this.animationLength = animationLength;
        Log.debug("animation length: " + animationLength);
        setDuration(this.animationLength);
            setFillAfter(true);
            setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override   
    public void initialize(int width, int height,   
    		int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }

    @Override   
    protected void applyTransformation(float interpolatedTime,   
    		Transformation t) {

    	// Maps time 0..1 onto an angle of 0..π.
    	final double f = interpolatedTime * Math.PI;
    	
        // Depth peaks at the midpoint: at t=0.5, sin(π/2)=1, giving 120. It is 0 at both ends.
        float translateZ = (float)(120 * Math.sin(f));
        // Degrees equal 180·t, for example 45 at t=0.25.
        float rotateY = (float)(180 * f / Math.PI);
        
        // interpolatedTime runs 0..1 whatever the length, so the views swap halfway, at 0.5.
        if (interpolatedTime >= 0.5f) {   

        	// The second half runs from -90 to 0 degrees, so the second view ends face-on: t=0.75
        	// gives 135-180=-45.
        	rotateY = rotateY - 180;

        	// The flag makes the visibility swap happen only once, although every later frame is
        	// also ≥0.5.
        	if(!visibilitySwapped) {
        		view1.setVisibility(View.GONE);
        		
        		view2.setVisibility(View.VISIBLE);
        		Thread.yield();
    			
    			visibilitySwapped = true;
        	}
        }
        
    	if( !this.forward )   
    	{   
    		
    		rotateY = -rotateY;   
    	}

        final Matrix matrix = t.getMatrix();
        camera.save();

        camera.translate(0.0f, 0.0f, translateZ);

        camera.rotateY(rotateY);
        camera.getMatrix(matrix);

        camera.restore();
        // Moving to the pivot before the camera matrix and back after it makes the rotation turn
        // about the centre instead of the top-left corner.
        matrix.preTranslate(-this.centerX, -this.centerY);
        matrix.postTranslate(this.centerX, this.centerY);
    }   
}
