/*
 * Turns a view about its vertical axis while moving it along Z, building a fresh camera matrix on
 * every frame from the interpolated time.
 */
package com.welvaRen.ui.common;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D旋转动画：从fromDegrees转到toDegrees，以(centerX, centerY)为中心。
 * depthZ为Z轴方向的最大位移，reverse为true时位移由0增到depthZ，否则由depthZ减到0。
 */
public class Rotate3dAnimation extends Animation {

	private final float m_fromDegrees;
	private final float m_toDegrees;
	private final float m_centerX;
	private final float m_centerY;
	private final float m_depthZ;
	private final boolean m_reverse;
	private Camera m_camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		m_fromDegrees = fromDegrees;
		m_toDegrees = toDegrees;
		m_centerX = centerX;
		m_centerY = centerY;
		m_depthZ = depthZ;
		m_reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, so applyTransformation relies on initialize having run
		// first.
		m_camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: turning from 0 to 90 degrees at time 0.5 gives 45 degrees.
		float degrees = m_fromDegrees + ((m_toDegrees - m_fromDegrees) * interpolatedTime);

		final Matrix matrix = t.getMatrix();

		// save and restore keep each frame's translation and rotation from adding onto the next
		// frame's.
		m_camera.save();
		if (m_reverse) {
			// Example: with depthZ 300 at time 0.5 both branches give 150; at time 1 reverse gives
			// 300 and the other branch gives 0.
			m_camera.translate(0.0f, 0.0f, m_depthZ * interpolatedTime);
		} else {
			m_camera.translate(0.0f, 0.0f, m_depthZ * (1.0f - interpolatedTime));
		}
		m_camera.rotateY(degrees);
		m_camera.getMatrix(matrix);
		m_camera.restore();

		// 以中心点为轴旋转
		matrix.preTranslate(-m_centerX, -m_centerY);
		// preTranslate moves the center to the origin before the camera matrix applies, and
		// postTranslate moves it back, so the turn pivots on (centerX, centerY) instead of the
		// top-left corner.
		matrix.postTranslate(m_centerX, m_centerY);
	}
}
