package lorlelio.alienattack;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// A GLES 2 surface whose renderer hands each surface event and frame to the native engine
public class GL2JNIView extends GLSurfaceView {

	public GL2JNIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer());
	}

	// A finger on the left half moves the left stick, one on the right half the right stick, by its
	// offset from the centre of its half. A stick with no finger on its half is at 0,0.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float[] sticks = new float[4];
		int action = event.getActionMasked();
		int lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float quarter = getWidth() / 4f;
		float half = getHeight() / 2f;
		for (int pointer = 0; pointer < event.getPointerCount(); pointer++) {
			if (pointer == lifted)
				continue;
			int stick = event.getX(pointer) < 2 * quarter ? 0 : 2;
			sticks[stick] = Math.max(-1f, Math.min(1f, (event.getX(pointer) - quarter * (stick + 1)) / quarter));
			sticks[stick + 1] = Math.max(-1f, Math.min(1f, (event.getY(pointer) - half) / half));
		}
		GL2JNILib.setJoysticks(sticks[0], sticks[1], sticks[2], sticks[3]);
		return true;
	}

	private static class Renderer implements GLSurfaceView.Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GL2JNILib.deviceCreated();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GL2JNILib.init(width, height);
		}

		public void onDrawFrame(GL10 gl) {
			GL2JNILib.step();
		}
	}
}
